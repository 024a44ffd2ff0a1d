/*
 * TabHost asks a content factory for each tab. This one answers every tag alike, with a blank view
 * built from the stored context.
 */
package com.xiaomi.channel.common.pager_tabs;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty, zero-sized view; the ViewPager shows the real page.
 */
class DummyTabFactory implements TabHost.TabContentFactory {
    private final Context context;

    DummyTabFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        // Builds a new view on every call, so no two tabs share one.
        View v = new View(context);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }
}
