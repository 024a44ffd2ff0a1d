/*
 * Resets the university search on each text change and schedules a new search when the text is not
 * empty.
 */
package com.xiaomi.channel.common.controls;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class UniversityTextWatcher implements TextWatcher {
	public int index;
	final GuideFindUniversityFrisLayout layout;

	UniversityTextWatcher(
			GuideFindUniversityFrisLayout paramGuideFindUniversityFrisLayout) {
		this.layout = paramGuideFindUniversityFrisLayout;
		index = 0;
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
	}

	@Override
	public void beforeTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
	}

	@Override
	public void onTextChanged(CharSequence paramCharSequence, int paramInt1,
			int paramInt2, int paramInt3) {
		// Pending message 1 is dropped, and the results, totals, empty view and footer are cleared
		// before the new text is checked.
		this.layout.handler.removeMessages(1);
		this.layout.items.clear();
		this.layout.totalCount = 0;
		this.layout.loading = false;
		this.layout.adapter.notifyDataSetChanged();
		this.layout.emptyView.setVisibility(View.GONE);
		this.layout.footerView.setVisibility(View.GONE);

		// Empty text only hides the progress bar; keyWord keeps its previous value and no search
		// is scheduled.
		if (TextUtils.isEmpty(paramCharSequence))
			this.layout.progressBar.setVisibility(View.INVISIBLE);
		else {
			this.layout.progressBar.setVisibility(View.VISIBLE);
			this.layout.keyWord = paramCharSequence.toString();
			// Page 0 tells the callback to replace the items, rather than append to them, when the
			// reply arrives.
			this.layout.page = 0;
			// debounce: search one second after the last keystroke
			this.layout.handler.sendEmptyMessageDelayed(1, 1000L);
		}
	}
}
