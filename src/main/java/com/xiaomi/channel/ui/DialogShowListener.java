package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A class implementing OnClickListener interface. When it is clicked, the
 * dialog of the given builder will be displayed in XMTabActivity.
 */
class DialogShowListener implements DialogInterface.OnClickListener {
    final XMTabActivity activity;
    final AlertDialog.Builder dialogBuilder;
    /**
     * Constructor with a XMTabActivity and an AlertDialog.Builder as arguments.
     *
     * @param activity The activity to perform the show dialog.
     * @param builder The builder to create dialog.
     */
    DialogShowListener(XMTabActivity activity,
            AlertDialog.Builder builder) {
        this.activity = activity;
        this.dialogBuilder = builder;
    }

    /**
     * {@inheritDoc}
     * When the listener is clicked, the target dialog will be shown.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shows the builder's dialog and hands it to XMTabActivity.showDialog, ignoring which
        // button was clicked.
        XMTabActivity.showDialog(activity, dialogBuilder.show());
    }
}
