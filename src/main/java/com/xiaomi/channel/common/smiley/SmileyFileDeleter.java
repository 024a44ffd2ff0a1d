/*
 * Abstract TransferListener base whose onMessage unpacks a finished zip into the folder of group
 * type, then deletes the zip. Subclasses supply the remaining callbacks, and setType must run
 * before the transfer ends.
 */
package com.xiaomi.channel.common.smiley;

import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;

/**
 * Transfer listener for the zip of a smiley group, the group id being its type: when the zip has
 * come, its gifs are unpacked into the group's folder and the zip is deleted.
 */
public abstract class SmileyFileDeleter implements TransferListener {
    /**
     * Stays 0 until setType is called, so without that call the zip is unpacked into the folder of
     * group 0.
     */
    protected int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onMessage(String path) {
        File zip = new File(path);
        // The zip is deleted only when unzip returns true, so a failed unpack leaves it on disk.
        if (CommonUtils.unzip(path, AnimemojiManager.getGroupDir(type))) {
            zip.delete();
        }
    }
}
