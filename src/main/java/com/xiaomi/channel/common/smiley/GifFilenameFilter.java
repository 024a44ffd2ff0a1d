/*
 * FilenameFilter for listing a folder that accepts names ending in ".gif" in any letter case.
 */
package com.xiaomi.channel.common.smiley;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the gif files of a smiley group folder.
 */
class GifFilenameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        // The directory argument is ignored, and toLowerCase uses the default locale.
        return filename.toLowerCase().endsWith(".gif");
    }
}
