/*
 * Refreshes the binder's text whenever the one preference key it watches changes.
 */
package com.xiaomi.channel.util;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	final PreferenceTextViewBinder binder;

	PreferenceChangeListener(PreferenceTextViewBinder binder) {
		this.binder = binder;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Changes to any other key are ignored.
		if (key.equals(binder.prefKey)) {
			binder.updateText();
		}
	}
}
