/*
 * Runs the encoding activity's frame encoding off the UI thread, then back on the UI thread marks
 * the activity's result as OK and finishes it.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.app.Activity;
import android.os.AsyncTask;

class EncodingTask extends AsyncTask<Boolean, Integer, Void> {

    final GIFEncodingActivity activity;

    EncodingTask(GIFEncodingActivity activity) {
        this.activity = activity;
    }


    @Override
    protected Void doInBackground(Boolean... params) {
        activity.encodeFrames();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Skipped when the activity is already finishing, so a screen that is closing gets no
        // result.
        if (activity.isFinishing() == false) {
            super.onPostExecute(result);

            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

}
