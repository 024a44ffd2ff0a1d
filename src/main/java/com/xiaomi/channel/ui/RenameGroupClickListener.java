/*
 * Opens an edit dialog filled with the group's current name, and keeps the soft keyboard up and
 * the window resized while it shows. RenameGroupConfirmListener receives the text field and
 * applies the change when OK is pressed.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.xiaomi.channel_mface.R;

public class RenameGroupClickListener implements View.OnClickListener {
	
	final GroupManagerActivity activity;
	
	RenameGroupClickListener(GroupManagerActivity ctx) { this.activity = ctx; }

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater factory = LayoutInflater.from(activity);
        final View view = factory.inflate(R.layout.namecard_edit_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_content);
        editText.setText(activity.groupEntry.nickname);
        editText.setHint(R.string.group_name_title);
        builder.setTitle(R.string.group_name_modify);
        builder.setView(view);
        // The EditText is handed over directly, so the confirm listener reads whatever text is in
        // it when OK is pressed.
        builder.setPositiveButton(R.string.ok_button, new RenameGroupConfirmListener(this, editText));
        builder.setNegativeButton(R.string.cancel, null);
        // The soft input mode can only be set on the window that show() returns, so it comes after
        // the dialog is built.
        builder.show().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
	
}
