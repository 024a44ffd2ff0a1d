package com.xiaomi.channel.common.account.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

class TaskCancelListener2 implements DialogInterface.OnCancelListener {

    final InputNameActivity activity;
    final AsyncTask<?, ?, ?> task;

    TaskCancelListener2(InputNameActivity activity, AsyncTask<?, ?, ?> task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
