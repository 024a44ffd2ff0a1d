/*
 * Finishes GroupManagerActivity on any click; the clicked view is not checked, so any view it is
 * set on closes the screen.
 */
package com.xiaomi.channel.ui;

import android.view.View;

/**
 * Closes the group manager activity.
 */
public class GroupManagerCloseClickListener implements View.OnClickListener {

	final GroupManagerActivity activity;
	
	GroupManagerCloseClickListener(GroupManagerActivity ctx) { this.activity = ctx; }
	
	@Override
	public void onClick(View v) { activity.finish(); }
	
}
