/*
 * Closes the PPLCompleteInfoActivity it was built with when its view is tapped.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

class CompleteInfoBackListener implements View.OnClickListener{
	final PPLCompleteInfoActivity activity;
	
	CompleteInfoBackListener( PPLCompleteInfoActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		
	}
}
