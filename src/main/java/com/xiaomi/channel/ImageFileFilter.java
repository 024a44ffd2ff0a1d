/*
 * File filter that accepts names containing lower-case "png" or "jpg" anywhere, so "a.png.bak"
 * passes and "A.PNG" does not.
 */
package com.xiaomi.channel;

import java.io.File;
import java.io.FileFilter;

class ImageFileFilter implements FileFilter {

    final VersionManager manager;

    ImageFileFilter(VersionManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean accept(File pathname) {
        return (pathname != null) && (pathname.getName().contains("png") || pathname.getName().contains("jpg"));
    }
}
