/*
 * Queues dialogs so they show one at a time: enqueue attaches a shared dismiss listener and stores
 * the dialog, and showNext removes the oldest one and shows it, doing nothing when the queue is
 * empty.
 */
package com.xiaomi.channel.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;

public class DialogListManager {
    private static DialogListManager instance = null;

    ArrayList<Dialog> dialogs = null;
    private DialogInterface.OnDismissListener dismissListener = null;

    private DialogListManager() {
        dialogs = new ArrayList<Dialog>(3);
        dismissListener = new DialogQueueDismissListener(this);
    }

    /**
     * One instance per process, created lazily under the class lock.
     */
    public static synchronized DialogListManager getInstance() {
        if (instance == null) {
            instance = new DialogListManager();
        }
        return instance;
    }

    public void enqueue(Dialog aDialog) {
        aDialog.setOnDismissListener(dismissListener);
        dialogs.add(aDialog);
    }

    public void showNext() {
        if (!dialogs.isEmpty()) {
            Dialog dlg = dialogs.remove(0);
            dlg.show();
        }
    }
}
