/*
 * Abstract base activity that inflates a layout holding a TabHost and a ViewPager and links the
 * two through a TabPagerAdapter, which its constructor registers as the pager's adapter and as
 * listener on both views. Subclasses add their tabs through tabsAdapter after super.onCreate
 * returns. The current tab's tag is written to the saved-state bundle under "tab".
 */
package com.xiaomi.channel.common.pager_tabs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

public abstract class FragmentTabsPager extends FragmentActivity {

    /** The view pager. */
    ViewPager viewPager;
    /** The tab host. */
    TabHost tabHost;
    /** the tabs adapter. */
    TabPagerAdapter tabsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.fragment_tabs_pager);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById needs setup() before any tab is added through
        // tabsAdapter.addTab.
        tabHost.setup();
        
        viewPager = (ViewPager) findViewById(IdRes.pager);
        tabsAdapter = new TabPagerAdapter(this, tabHost, viewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", tabHost.getCurrentTabTag());
    }
}
