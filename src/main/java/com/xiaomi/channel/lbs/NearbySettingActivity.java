/*
 * Settings screen for the nearby feature: three tabs choose the nearby range (all, seven days,
 * today), and a SwitchButton sits beside them. updateSelection is the single path for a choice: it
 * shows the check mark, disables the chosen tab and saves the duration to preferences. When the
 * views are set up, a background NearbySettingToggleTask is started and then the switch's listener
 * is attached. Leaving with Back returns RESULT_OK.
 */
package com.xiaomi.channel.lbs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.channel.common.controls.SwitchButton;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

public class NearbySettingActivity extends Activity {

    /**
     * 86,400,000 ms; seven days is 604,800,000 ms.
     */
    private final long oneDayMillis = 1 * 24 * 60 * 60 * 1000L;

    /**
     * -1 is the stored value for the all tab, not a real duration.
     */
    private final long allDurationMillis = -1L;

    private final long sevenDaysMillis = 7 * oneDayMillis;

    private View allTab;

    private View sevenDaysTab;

    private View todayTab;

    private ImageView allCheck;

    private ImageView sevenDaysCheck;

    private ImageView todayCheck;

    SwitchButton visibilitySwitch;

    private View.OnClickListener tabClickListener = new NearbySettingRangeClickListener(this);

    private void initViews() {
        allTab = findViewById(R.id.tab_all);
        sevenDaysTab = findViewById(R.id.tab_sevendays);
        todayTab = findViewById(R.id.tab_today);

        allCheck = (ImageView)findViewById(R.id.checked_all);
        sevenDaysCheck = (ImageView)findViewById(R.id.checked_sevendays);
        todayCheck = (ImageView)findViewById(R.id.checked_today);

        allTab.setOnClickListener(tabClickListener);
        sevenDaysTab.setOnClickListener(tabClickListener);
        todayTab.setOnClickListener(tabClickListener);
        TitleBarCommon titleBar = (TitleBarCommon)findViewById(R.id.title_bar);
        titleBar.setLeftIconClickListener(new NearbySettingClickListener(this));

        visibilitySwitch = (SwitchButton)findViewById(R.id.switch_visibility);

        AsyncTaskUtils.executeTask(new NearbySettingToggleTask(this, this));
        visibilitySwitch.setOnCheckedChangeListener(new NearbySettingCheckedListener(this));

        // The saved duration is applied at startup, which also writes it back to preferences.
        updateSelection(MLPreferenceUtils.getNearbyDuration());
    }

    final void updateSelection(long durationMillis) {
        // Every tab is re-enabled and every check cleared first, so only one tab ends up marked.
        allTab.setEnabled(true);
        sevenDaysTab.setEnabled(true);
        todayTab.setEnabled(true);

        allCheck.setImageBitmap(null);
        sevenDaysCheck.setImageBitmap(null);
        todayCheck.setImageBitmap(null);

        if (durationMillis == allDurationMillis) {
            // The chosen tab is disabled, so tapping it again does nothing.
            allTab.setEnabled(false);
            allCheck.setImageResource(R.drawable.wall_choose_icon_ok);
        } else if (durationMillis == sevenDaysMillis) {
            sevenDaysTab.setEnabled(false);
            sevenDaysCheck.setImageResource(R.drawable.wall_choose_icon_ok);
        } else {
            todayTab.setEnabled(false);
            todayCheck.setImageResource(R.drawable.wall_choose_icon_ok);
        }
        MLPreferenceUtils.setNearbyDuration(durationMillis);
    }

    final void finishWithResult() {
        // RESULT_OK is set on every exit through Back, whatever was changed.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.nearby_setting_activity);
        super.onCreate(savedInstanceState);
        initViews();
    }
}
