package com.xiaomi.channel.common.controls;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class GuideFindBlurTextWatcher implements TextWatcher {
	public int index;
	final GuideFindBlurActivity activity ;

	GuideFindBlurTextWatcher(GuideFindBlurActivity paramGuideFindBlurActivity) {
		this.activity = paramGuideFindBlurActivity;
		index = 0;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
	}

	@Override
	public void beforeTextChanged(CharSequence paramCharSequence,int paramInt1, int paramInt2, int paramInt3) {
	}

	@Override
	public void onTextChanged(CharSequence paramCharSequence,int paramInt1, int paramInt2, int paramInt3) {
		// Pending message 1 is removed first, so only the latest text is searched. Results are
		// then reset and the list is redrawn before any new reply arrives.
		this.activity.handler.removeMessages(1);
		this.activity .items.clear();
		this.activity.totalCount  = 0;
		this.activity.loading = false;
		this.activity.resultAdapter.notifyDataSetChanged();
		this.activity.emptyView.setVisibility(View.GONE);

		// Empty text only hides the progress bar. No search is scheduled, and lastQuery keeps its
		// old value.
		if (TextUtils.isEmpty(paramCharSequence))this.activity.progressBar.setVisibility(View.INVISIBLE);
		else {
			this.activity.progressBar.setVisibility(View.VISIBLE);
			this.activity.lastQuery = paramCharSequence.toString();
			this.activity.page = 0;
			// debounce: search one second after the last keystroke
			this.activity.handler.sendEmptyMessageDelayed(1, 1000L);
		}
	}
}
