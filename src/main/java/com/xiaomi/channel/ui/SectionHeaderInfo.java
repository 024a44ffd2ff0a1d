/*
 * Pairs a tab's selection mode with its header view. RecipientsSelectAdapter treats mode 1 as
 * multi-select.
 */
package com.xiaomi.channel.ui;

import android.widget.TextView;

class SectionHeaderInfo {
	public int mode;
	public TextView textView;

	public SectionHeaderInfo(int mode, TextView textView) {
		this.mode = mode;
		this.textView = textView;
	}
}
