/*
 * Shows the bump-chat settings from a preferences XML and reacts to changes. onCreate sets the
 * enable checkbox from the saved bump_enable value, defaulting to true, and registers this
 * activity for change events on both preferences and click events on the notification list.
 * Turning bump off logs the change, records a statistic and hands the work to SettingSaveTask.
 * Turning it on sets the checkbox and shows a success toast at once.
 */
package com.xiaomi.channel.ppl;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

public class PPLSettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    CheckBoxPreference bumpPreference;

    ListPreference bumpNotificationPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.ppl_preferences);
        bumpPreference = (CheckBoxPreference) findPreference("bump_enable");
        // The stored value overrides the XML default, so the checkbox shows the saved state each
        // time the screen opens.
        bumpPreference.setChecked(MLPreferenceUtils.getBoolean(this, "bump_enable", true));
        bumpPreference.setOnPreferenceChangeListener(this);
        bumpNotificationPref = (ListPreference) findPreference("pref_bump_notification");
        bumpNotificationPref.setOnPreferenceChangeListener(this);
        bumpNotificationPref.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (key.equals("bump_enable")) {
            if ((Boolean) newValue == false) {
                // 注销
                MyLog.info("注销碰碰聊");
                MiliaoStatistic.recordAction(this, 2356);
                new SettingSaveTask(this, newValue).execute();
            } else {
                bumpPreference.setChecked((Boolean) newValue);
                ToastUtil.showToastText(this, getString(R.string.ppl_setting_success));
            }
        }
        // Returning true accepts the change for every key, including the off case that
        // SettingSaveTask handles.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves the list preference's normal click handling, which opens its
        // choice dialog, in place.
        return false;
    }
}
