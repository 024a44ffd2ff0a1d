/*
 * Plain holder of one recipient row's child views, with no behaviour of its own. Every field is
 * public and stays null until the code that builds the row assigns it.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.namecard.BuddyNameView;

/**
 * Caches the row's child views so getView does not repeat findViewById on recycled rows.
 */
class SectionedRecipientViewHolder {
	public View subHeader;
	public TextView firstLetter;
	public ImageView firstLetterImage;
	public SmartImageView avatar;
	public BuddyNameView nameView;
	public TextView miid;
	public CheckBox checkBox;
	public View scrollerBlank;
}
