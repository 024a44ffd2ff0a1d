package com.xiaomi.channel.ui;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.sync.ResultCallback;

class ImageTaskCallback implements ResultCallback {
    final ImageViewAndDownloadActivity activity;

    ImageTaskCallback(ImageViewAndDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(int code, long id) {
        // A nonzero code is used as a string resource id for the error toast; zero means success,
        // and id names the group just made, whose chat opens with the image.
        if (code != 0)
            CommonUtils.showToast(activity.getString(code), activity);
        else {
            activity.openChatWithBuddy(id);
        }
    }

    @Override
    public void onCancel() {

    }
}
