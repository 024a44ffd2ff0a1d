/*
 * A preference dialog that explains the benefits of uploading the address book and, on the
 * positive button, starts an UploadAddressBookTask that receives this dialog. showNotification
 * posts through NotificationManager with the fixed id 3, so a later call replaces the earlier
 * notification.
 */
package com.xiaomi.channel.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.xiaomi.channel_mface.R;

public class UploadAddressBookDialog extends DialogPreference {
    final Context context;

    public UploadAddressBookDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setPositiveButtonText(R.string.ok_button);
        this.setNegativeButtonText(R.string.cancel);
        this.setDialogMessage(R.string.upload_address_book_benifits);
    }

    public void showNotification(Notification notification, PendingIntent contentIntent, CharSequence statusText, CharSequence titleText) {
        notification.setLatestEventInfo(this.context, statusText, titleText, contentIntent);
        notification.flags |= 16;
        NotificationManager nm = (NotificationManager)this.context.getSystemService("notification");
        nm.notify(3, notification);
    }

    /**
     * The upload task starts only for the positive button. The base class onClick runs for every
     * button.
     */
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE||which==DialogInterface.BUTTON_POSITIVE) {
            (new UploadAddressBookTask(this)).execute(new Void[0]);
        }

        super.onClick(dialog, which);
    }

}
