package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Closes the group manager activity.
 */
public class CloseClickListener2 implements View.OnClickListener {

	final GroupManagerActivity activity;
	
	CloseClickListener2(GroupManagerActivity ctx) { this.activity = ctx; }
	
	@Override
	public void onClick(View v) { activity.finish(); }
	
}
