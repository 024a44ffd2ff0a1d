/*
 * Supplies the hand-writing screen with two folders under external storage, creating each one on
 * first use.
 */
package com.xiaomi.channel.ui;

import android.os.Environment;

import com.xiaomi.channel.common.controls.AbstractHandWriteActivity;

import java.io.File;

public class HandWriteActivity extends AbstractHandWriteActivity {

    @Override
    protected File getSaveDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "miliao/handwritings");
        // The File is returned whether or not mkdirs managed to create the folder.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    @Override
    protected File getTempDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "miliao/images");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
