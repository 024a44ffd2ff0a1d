/*
 * Builds paths under a miliao folder on external storage, with images and audio subfolders. The
 * path getters only build strings, while the File getters also create the folder and return null
 * when CommonUtils reports the SD card unavailable.
 */
package com.xiaomi.channel.common.utils;

import android.os.Environment;

import java.io.File;

public class CommonFsUtils
{
    protected static final String APP_DIR_NAME = "miliao";

    public File ensureDir(String path)
    {
        if (CommonUtils.isSdCardUnavailable()) {
            return null;
        }

        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    public String getBaseDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "miliao";
    }

    public File getBaseDir()
    {
        return ensureDir(getBaseDirPath());
    }

    public String getImagesDirPath()
    {
        return getBaseDirPath() + File.separator + "images";
    }

    public File getImagesDir()
    {
        return ensureDir(getImagesDirPath());
    }

    public String getAudioDirPath()
    {
        return getBaseDirPath() + File.separator + "audio";
    }

    public File getAudioDir()
    {
        return ensureDir(getAudioDirPath());
    }
}
