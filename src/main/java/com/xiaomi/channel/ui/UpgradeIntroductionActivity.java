/*
 * Full-screen, title-less activity that reuses introduction_activity. It hides that layout's
 * loading view, user-preference view and loading button, and fills the remaining horizontal pager
 * with UpgradePagerAdapter pages. The pager is resized in code to the display after the layout is
 * set.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xiaomi.channel.common.controls.HorizontalPagingControl;
import com.xiaomi.channel_mface.R;

/**
 * Shown once after an upgrade: pages through what is new (UpgradePagerAdapter) and finishes from
 * its last page. Reuses the introduction layout's pager and hides the rest of that layout.
 */
public class UpgradeIntroductionActivity extends Activity {

    HorizontalPagingControl pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.introduction_activity);
        findViewById(R.id.introduction_loading).setVisibility(View.GONE);
        findViewById(R.id.introduction_user_pref).setVisibility(View.GONE);
        findViewById(R.id.introduction_loading_btn).setVisibility(View.GONE);

        pager = (HorizontalPagingControl) findViewById(R.id.hor_slip_cmp);
        pager.setIndicatorResources(R.drawable.newhand_icon_02, R.drawable.newhand_icon_01);
        pager.setAdapter(new UpgradePagerAdapter(this, this, 1, 1));
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        // Width and height come from the default display in pixels, so the pager covers the whole
        // screen whatever the layout file declares.
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        params.height = getWindowManager().getDefaultDisplay().getHeight();
        pager.setLayoutParams(params);
    }

}
