/*
 * Static helpers that build, show and return alert dialogs: a two-button confirm dialog, and a
 * text edit dialog whose confirm button passes the text to a callback.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.xiaomi.channel.ui.bigGroup.IEvent;
import com.xiaomi.channel_mface.R;

public class AlertDialogUtil {
    public static AlertDialog showConfirmDialog(Context context, String title, String msg, String cancelText, String okText, IEvent<Void> cancelEvent, IEvent<Void> okEvent) {
        // Labels and events are paired as written. The positive button shows cancelText and gets a
        // CancelEventListener around okEvent. The negative button shows okText and gets an
        // EventDialogClickListener around cancelEvent.
        AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(cancelText, new CancelEventListener(okEvent))
                    .setNegativeButton(okText, new EventDialogClickListener(cancelEvent))
                    .show();
        return dialog;
    }
    
    public static Dialog showEditDialog(Activity activityHost, String title, String content, String hint, 
                                        IEvent<String> okEvent, String okText, int maxLength) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activityHost);
        View layout = LayoutInflater.from(activityHost).inflate(
                R.layout.namecard_edit_dialog, null);
        EditText editText = (EditText) layout
                .findViewById(R.id.edit_content);
        editText.setText(content);
        editText.setHint(hint);
        alertDialogBuilder.setTitle(title);
        // setFilters replaces any filters the layout put on the view, leaving only this length
        // cap. With maxLength 20, anything typed or pasted past 20 characters is cut off.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filters);

        alertDialogBuilder.setView(layout);
        // Both listeners receive the host activity and the EditText. The dialog is also
        // cancelable, so back dismisses it without either button firing.
        alertDialogBuilder.setPositiveButton(okText,
                new TextInputConfirmListener(activityHost,  editText, okEvent));
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new CancelInputListener(activityHost, editText)).setCancelable(true);
        return alertDialogBuilder.show();
    }
}
