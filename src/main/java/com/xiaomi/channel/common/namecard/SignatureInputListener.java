/*
 * Listener for the floating input dialog: cancelling does nothing, while confirming cleans the
 * typed text and runs an EditAliasTask in the background, built with the activity and the callback
 * and given the item and the cleaned text.
 */
package com.xiaomi.channel.common.namecard;

import android.app.Activity;

import com.xiaomi.channel.common.controls.FloatInputDialog;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

/**
 * Saves the text typed into the shared item dialog as the item's field of the own profile, then
 * hands the saved text to the caller's callback.
 */
class SignatureInputListener implements FloatInputDialog.OnFloatActionListener {
    final CardKey item;
    final Activity activity;
    final ResultCallback callback;

    SignatureInputListener(CardKey item, Activity activity, ResultCallback callback) {
        this.item = item;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onCancel(CharSequence text) {
    }

    @Override
    public void onConfirm(CharSequence text, int value) {
        // Symbols are replaced and newlines folded into spaces, as for the card's own items.
        String newValue = SmileyParser.getInstance().replaceSymbols(text.toString(), 1).toString();
        EditAliasTask task = new EditAliasTask(activity, callback);
        task.item = item;
        // e.g. "hi\n\nthere" is sent as "hi there".
        task.newValue = newValue.replaceAll("\n+", " ");
        AsyncTaskUtils.executeTask(task, new Void[0]);
    }
}
