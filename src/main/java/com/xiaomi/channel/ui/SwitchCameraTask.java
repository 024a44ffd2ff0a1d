package com.xiaomi.channel.ui;

import android.os.AsyncTask;

/**
 * Task to switch camera in background and remember the new camera index
 * when switching succeeded.
 */
class SwitchCameraTask extends AsyncTask<Void, Integer, Boolean> {
    final SwitchCameraListener switcher;

    /**
     * Constructor with switcher.
     * @param switcher The switcher hosting the task.
     */
    SwitchCameraTask(SwitchCameraListener switcher) {
        super();
        this.switcher = switcher;
    }

    /** {@inheritDoc} */
    @Override
    protected Boolean doInBackground(Void... params) {
        // Next camera index wraps around, e.g. id 1 with 2 cameras gives (1+1)%2 = 0.
        return switcher.activity.videoCallController.videoSdk.
                switchCamera((switcher.activity.frontCameraId + 1)
                        % switcher.activity.cameraCount);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // frontCameraId advances only on success, using the same formula as the switch request.
        if (result) {
            switcher.activity.frontCameraId =
                    (switcher.activity.frontCameraId + 1)
                    % switcher.activity.cameraCount;
        }
    }
}
