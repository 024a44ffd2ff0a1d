/*
 * Immutable record of one upload. The package-private constructor means only classes in this
 * package build it, and the fields are final with plain getters.
 */
package com.xiaomi.channel.common.network;

/**
 * What FileUploader knows of the upload of one file: the url and resource id it got, and the
 * bytes the server has.
 */
public class UploadInfo {
    private final String fileUrl;
    private final String resourceId;
    /**
     * Held as a long, so counts past 2^31-1 bytes still fit.
     */
    private final long uploadedLength;

    UploadInfo(String fileUrl, String resourceId, long uploadedLength) {
        this.fileUrl = fileUrl;
        this.resourceId = resourceId;
        this.uploadedLength = uploadedLength;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getResourceId() {
        return resourceId;
    }

    public long getUploadedLength() {
        return uploadedLength;
    }
}
