/*
 * Applies the language chosen in the locale list. The checked row's key is saved under key_locale
 * and looked up in localeMap, and the Locale found there is passed to a LocaleSwitchTask.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;
import android.widget.Button;

import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.util.Locale;

class LocaleConfirmListener implements View.OnClickListener {
	final LocaleManagementActivity activity;

	final Button button;

	LocaleConfirmListener(LocaleManagementActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onClick(View v) {
		String key = activity.localeAdapter.getKey(activity.listView.getCheckedItemPosition());
		PreferenceUtils.putString2(activity, "key_locale", key);
		// A key that is missing from the map yields null, which the task replaces with the default
		// locale.
		final Locale locale = LocaleManagementActivity.localeMap.get(key);

		new LocaleSwitchTask(this, locale).execute();
	}
}
