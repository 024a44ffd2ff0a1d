/*
 * Passes the url unchanged to AttachmentUtils.toResourceId and returns its result.
 */
package com.xiaomi.base;

import com.xiaomi.common.AttachmentUtils;

/**
 * Resource ids of files on the file servers.
 */
public class ResourceIdUtils {

    /**
     * The resource id of a file url.
     */
    public static String fromUrl(String url) {
        return AttachmentUtils.toResourceId(url);
    }
}
