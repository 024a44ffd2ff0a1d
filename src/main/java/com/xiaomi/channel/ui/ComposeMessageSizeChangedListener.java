/*
 * Forwards size changes of the compose layout to the activity's static handleSizeChanged, passing
 * the new and old width and height unchanged.
 */
package com.xiaomi.channel.ui;

class ComposeMessageSizeChangedListener implements ComposeLinearLayout.OnSizeChangedListener {
	final ComposeMessageActivity activity;
	
	ComposeMessageSizeChangedListener(ComposeMessageActivity $activity) {
		activity = $activity;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
        ComposeMessageActivity.handleSizeChanged(activity, w, h, oldw, oldh);
    }
}
