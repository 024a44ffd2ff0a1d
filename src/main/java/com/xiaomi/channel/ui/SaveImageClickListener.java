/*
 * Copies the shown image file into a miliao/saved folder on external storage under a unique name
 * and asks the media scanner to index it. A toast then reports either the saved path or a failure.
 */
package com.xiaomi.channel.ui;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.IOException;

class SaveImageClickListener implements View.OnClickListener {
    final ImageViewAndDownloadActivity activity;

    SaveImageClickListener(ImageViewAndDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final File src = new File(activity.imagePath);
        final File dest = new File(
                Environment.getExternalStorageDirectory(),
                "miliao" + File.separator
                        + "saved");
        // Creates the folder and any parent folders when the path is missing or is not a
        // directory.
        if (!dest.exists() || !dest.isDirectory()) {
            dest.mkdirs();
        }
        // getUniqueFilePath derives the target path inside dest from the source file's name.
        String target = CommonUtils.getUniqueFilePath(dest, src.getName());
        File targetFile = new File(target);
        // An IOException from the copy or the scan is logged with the source path and shown as the
        // failure toast; the success toast appears only after both finish.
        try {
            CommonUtils.copyFile(src, targetFile);
            CommonUtils.scanMediaFile(activity, target);
            Toast.makeText(
                    activity,
                    activity.getString(R.string.save_image_succeeded,
                            targetFile.getPath()), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            MyLog.error("failed to copy file:" + activity.imagePath, e);
            Toast.makeText(activity,
                    activity.getString(R.string.save_image_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
