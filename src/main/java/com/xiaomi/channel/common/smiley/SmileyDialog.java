/*
 * Alert dialog that hosts the smiley picker. onCreate inflates the smiley_dialog layout and lets
 * SmileyUtils.setupPanel wire it to the target EditText. contentView and confirmListener are
 * assigned from outside, and performConfirm uses them to replay a click.
 */
package com.xiaomi.channel.common.smiley;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.data.AppGlobals;

public class SmileyDialog extends AlertDialog {

	private Context context;
	private EditText editText;

	public View contentView;
	public View.OnClickListener confirmListener;

	public SmileyDialog(Context context, EditText editText) {
		super(context);
		this.context = context;
		this.editText = editText;
	}

	/**
	 * Does nothing until both the listener and the view are set; TabClickListener sets contentView
	 * to the selected tab.
	 */
	public void performConfirm() {
		if (confirmListener != null && contentView != null)
			confirmListener.onClick(contentView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		// set its contents;
		if (AppGlobals.networkManager == null) {
			throw new RuntimeException("there must be a downloadManager " + "here, each App need to give a pointer here");
		}
		LayoutInflater flater = getLayoutInflater();
		View view = flater.inflate(LayoutIds.smiley_dialog, null);
		setContentView(view);
		// Runs after setContentView so the panel setup can find views inside the inflated layout.
		SmileyUtils.setupPanel(this, view, editText, context);
	}
}
