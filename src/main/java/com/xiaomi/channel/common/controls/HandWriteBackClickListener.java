package com.xiaomi.channel.common.controls;

import android.text.TextUtils;
import android.view.View;

import com.xiaomi.channel.common.ResourceIds;

class HandWriteBackClickListener implements View.OnClickListener {
	final AbstractHandWriteActivity activity ;

	HandWriteBackClickListener(AbstractHandWriteActivity paramAbstractHandWriteActivity) {
		this.activity = paramAbstractHandWriteActivity;
		
	}

	@Override
	public void onClick(View paramView) {
		this.activity.setResult(0);
		
		// Drawing is checked before text, so when both exist only the drawing prompt is shown.
		if ((this.activity.graffitiView.hasItems())
				|| (this.activity.graffitiView.isDirty()))
			this.activity.showConfirmDialog(ResourceIds.discardDrawingPrompt);
		else if (!TextUtils.isEmpty(this.activity.textInput.getText()
				.toString()))
			this.activity.showConfirmDialog(ResourceIds.discardTextPrompt);
		else
			this.activity.finish();
	}
}
