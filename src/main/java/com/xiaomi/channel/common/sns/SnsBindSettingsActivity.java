/*
 * Shows rows built from the intent's entryDetail at once, then starts a BindingsLoadTask. The same
 * task runs again after a bind flow that returns RESULT_OK and whenever the activity restarts.
 * refreshBindings reads only entryDetail and the SnsUtils maps and rebuilds every row, so it can
 * be called again whenever entryDetail changes.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.data.BuddyEntryDetail;

/**
 * Lists the SNS accounts that can be bound to the user (extra "BED": the user's
 * BuddyEntryDetail), each with whether it is bound. Tapping a bound one opens its settings,
 * an unbound one starts its binding.
 */
public class SnsBindSettingsActivity extends Activity {
    /**
     * The SNS types in the order they are listed.
     */
    static final String[] SNS_TYPES = { SnsUtils.TYPE_SINA_WEIBO, SnsUtils.TYPE_RENREN,
            SnsUtils.TYPE_QQ, SnsUtils.TYPE_FACEBOOK, SnsUtils.TYPE_TWITTER, SnsUtils.TYPE_KAIXIN };

    BuddyEntryDetail entryDetail;
    ViewGroup listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.sns_bind_settings);
        // Null when the extra is absent; every row then reads unbound.
        entryDetail = (BuddyEntryDetail) getIntent().getParcelableExtra("BED");
        TitleBarCommon titleBar = (TitleBarCommon) findViewById(IdRes.title_bar);
        titleBar.setNameTextResource(ResourceIds.sns_bind_settings_title);
        listView = (ViewGroup) findViewById(IdRes.sns_list);
        refreshBindings();
        // The intent's copy may be old; the server's bindings replace it when they arrive.
        new BindingsLoadTask(this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful bind reloads the list; a cancelled flow leaves it as it is.
        if (requestCode == SnsBinder.REQUEST_CODE && resultCode == RESULT_OK) {
            new BindingsLoadTask(this).execute();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from an SNS's settings, where it may have been unbound.
        new BindingsLoadTask(this).execute();
    }

    /**
     * Rebuilds one row per SNS type from entryDetail.
     */
    final void refreshBindings() {
        // All rows are removed first, so calling this again never duplicates them.
        listView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (String type : SNS_TYPES) {
            // The row is inflated with the list as parent but not attached, so it keeps its layout
            // parameters until addView. Every type in SNS_TYPES must be present in iconIds and
            // titleIds, because those lookups are unboxed to int resource ids.
            View item = inflater.inflate(LayoutIds.sns_bind_item, listView, false);
            ((ImageView) item.findViewById(IdRes.sns_icon)).setImageResource(SnsUtils.iconIds.get(type));
            ((TextView) item.findViewById(IdRes.sns_name)).setText(SnsUtils.titleIds.get(type));
            boolean bound = entryDetail != null && SnsUtils.isSnsBound(entryDetail, type);
            ((TextView) item.findViewById(IdRes.sns_status)).setText(bound ? ResourceIds.sns_bound
                    : ResourceIds.sns_unbound);
            // A type missing from enabledMap counts as disabled. The row still gets a listener,
            // which receives that flag.
            Boolean enabled = SnsUtils.enabledMap.get(type);
            item.setOnClickListener(new BindButtonListener(this, enabled != null && enabled, type));
            listView.addView(item);
        }
    }
}
