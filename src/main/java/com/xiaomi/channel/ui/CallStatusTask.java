package com.xiaomi.channel.ui;

import android.os.AsyncTask;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.sync.VoipSessionManager;

/**
 * Task to report call status in background.
 */
class CallStatusTask extends AsyncTask<Void, Integer, Boolean> {
    final AudioCallActivity activity;

    /**
     * Create a call status task.
     * @param activity The audio call activity hosting the task.
     */
    CallStatusTask(AudioCallActivity activity) {
        super();
        this.activity = activity;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs off the UI thread; the result is always TRUE, whatever the report outcome.
        VoipSessionManager.removeVoipSession(activity.context, activity.dataModel.relaySession,
                XiaoMiAccount.getInstance(activity.context).getUserId());
        return Boolean.TRUE;
    }
}
