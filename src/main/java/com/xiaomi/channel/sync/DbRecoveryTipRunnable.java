/*
 * Shows the database recovery tip as a long toast with the stored context when run; Toast needs a
 * thread with a Looper.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

final class DbRecoveryTipRunnable implements Runnable {
    final Context context;
    DbRecoveryTipRunnable(Context context) {
        this.context = context;
    }
    @Override
    public void run() {
        Toast.makeText(context, context.getString(R.string.db_recovery_tip), Toast.LENGTH_LONG).show();
    }
}
