/*
 * Float input dialog listener for RemindActivity: confirming turns the typed text into a text
 * remind and opens RemindSetTimeActivity to pick its time. Cancel does nothing.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;

import com.xiaomi.channel.common.controls.FloatInputDialog.OnFloatActionListener;
import com.xiaomi.channel.common.smiley.SmileyParser;

class RemindTextInputListener
    implements OnFloatActionListener
{

    RemindTextInputListener(RemindActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(CharSequence text)
    {
    }

    @Override
    public void onConfirm(CharSequence text, int imageResId)
    {
        // Smiley symbols in the typed text are replaced before it is passed on as
        // remind_text_content.
        String content = SmileyParser.getInstance().replaceSymbols(text.toString() == null ? "" : text.toString(), 1).toString();
        Intent intent = new Intent(activity, RemindSetTimeActivity.class);
        intent.putExtra("remind_content_type", 0);
        intent.putExtra("remind_text_content", content);
        // Recipient settings are copied from RemindActivity's own intent, and the recipient screen
        // is shown by default when that extra is absent.
        intent.putExtra("is_show_recipient_activity", activity.getIntent().getBooleanExtra("is_show_recipient_activity", true));
        intent.putExtra("target_account_name", activity.getIntent().getStringExtra("target_account_name"));
        activity.startActivity(intent);
        activity.textInputDialog.dismiss();
    }

    final RemindActivity activity;
}
