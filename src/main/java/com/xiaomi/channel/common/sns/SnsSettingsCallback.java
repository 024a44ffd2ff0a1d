/*
 * Reacts to task outcomes for the settings screen: an unbind closes it with RESULT_CANCELED, and a
 * failed flag update restores the checkboxes from the cached entry, both posted to the UI thread.
 */
package com.xiaomi.channel.common.sns;

class SnsSettingsCallback extends SnsActionListener {
	final SnsSettingsActivity activity;

	SnsSettingsCallback(SnsSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onUnbound(String bindType) {
		super.onUnbound(bindType);
		this.activity.runOnUiThread(new FinishIfAliveRunnable(this));
	}

	@Override
	protected void onFlagsFailed(String bindType) {
		super.onFlagsFailed(bindType);
		this.activity.runOnUiThread(new RefreshSettingsRunnable(this));
	}
}
