/*
 * Decodes one preview frame off the UI thread, then acts on the result on the UI thread. The pair
 * returned by CaptureActivity.decodeFrame holds an account and a refer value. A non-empty account
 * opens NameCardActivity for that user and closes the scanner; otherwise the scanner warns if only
 * refer is set and restarts autofocus, which requests another frame.
 */
package com.xiaomi.channel.common.namecard.mycard.barcodescanner;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.JIDUtils;

class DecodeFrameTask extends AsyncTask<Void, Void, Pair<String, String>> {
    final PreviewFrameListener listener;
    final byte[] frameData;
    
    DecodeFrameTask(PreviewFrameListener listener, byte[] frameData) {
        super();
        this.listener = listener;
        this.frameData = frameData;
    }
    
    /**
     * Uses the activity's preview size, which must match the frame buffer set by
     * configurePreviewSize for the crop check to pass.
     */
    protected Pair<String, String> decodeFrame(Void... v) {
        return this.listener.activity.decodeFrame(frameData,
                this.listener.activity.previewWidth,
                this.listener.activity.previewHeight);
    }
    
    /**
     * The result pair itself must be non-null, because both fields are read directly.
     */
    protected void publishResult(Pair<String, String> result) {
        String account = result.first;
        String refer = result.second;
        if (!TextUtils.isEmpty(account)) {
            Intent intent = new Intent(listener.activity, NameCardActivity.class);
            intent.putExtra("account", JIDUtils.toXiaomiJid(account));
            // The extra is always "m", whatever refer value the code carried.
            intent.putExtra("refer", "m");
            listener.activity.startActivity(intent);
            listener.activity.finish();
        } else {
            // Non-empty refer without an account means a QR code was read but not accepted as a
            // card, so only that case shows a toast.
            if (!TextUtils.isEmpty(refer)) {
                Toast.makeText(listener.activity, ResourceIds.unrecognizedQrCode,
                        Toast.LENGTH_SHORT).show();
            }
            
            // Continue scan.
            if (listener.activity.camera != null) {
                listener.activity.camera
                        .autoFocus(listener.activity.autoFocusCallback);
            }
        }
    }
    
    @Override
    protected Pair<String, String> doInBackground(Void... v) {
        return decodeFrame(v);
    }
    
    @Override
    protected void onPostExecute(Pair<String, String> result) {
        publishResult(result);
    }
}
