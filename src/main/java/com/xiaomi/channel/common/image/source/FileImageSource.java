/*
 * Names a file and a sample size. Both go into the key, so the same file decoded two ways is two
 * cache entries.
 */
package com.xiaomi.channel.common.image.source;

/**
 * An image decoded from a file; size is the sample size to decode it with (1 for full size).
 */
public class FileImageSource extends ImageSource {
    private final String path;
    private final int size;

    public FileImageSource(String path, int size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String getKey() {
        // E.g. path /a.gif at size 1 gives file_/a.gif_1.
        return "file_" + path + "_" + size;
    }
}
