/*
 * Holds the three views of one contact row so that bindView can reach them without looking them up
 * again.
 */
package com.xiaomi.channel.common.controls;

import android.widget.CheckBox;
import android.widget.TextView;

class ContactViewHolder {
	public CheckBox checkBox;
	public TextView primaryText;
	public TextView secondaryText;
}
