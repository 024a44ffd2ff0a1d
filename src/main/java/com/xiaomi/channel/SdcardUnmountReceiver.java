/*
 * Broadcast receiver that shows a long-duration toast built from the SD card unmount layout for
 * any intent it receives.
 */
package com.xiaomi.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class SdcardUnmountReceiver extends BroadcastReceiver {

    final ChannelApplication application;

    SdcardUnmountReceiver(ChannelApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent i) {
        Toast toast = new Toast(context);
        // The layout is inflated with a null parent because the view becomes the toast's own
        // content.
        View view = LayoutInflater.from(context).inflate(R.layout.sdcard_unmount_toast, null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
