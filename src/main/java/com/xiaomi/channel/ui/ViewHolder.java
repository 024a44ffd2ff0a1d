/*
 * Holds the views of one group list row, so recycled rows can be rebound without findViewById.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;

class ViewHolder {
	
	public SmartImageView avatar;
	public TextView nameText;
	public TextView memberNumText;
	public View shieldIcon;
	
}
