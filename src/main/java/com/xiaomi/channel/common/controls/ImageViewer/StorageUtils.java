/*
 * getMimeType reads up to twelve leading bytes and compares them with the GIF, JPEG, PNG, BMP and
 * WebP signatures. It falls back to MimeTypeMap by file extension, and then to
 * application/octet-stream.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the image viewer.
 */
public final class StorageUtils {
    private static final String UNKNOWN_TYPE = "application/octet-stream";

    private StorageUtils() {
    }

    /**
     * The MIME type of the file at path, from its first bytes for the image formats (cached images
     * have no extension), else from its extension.
     */
    public static String getMimeType(String path) {
        // A null or empty path gives the unknown type without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return UNKNOWN_TYPE;
        }
        byte[] head = new byte[12];
        int n = 0;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // One read may return fewer than 12 bytes, or -1 for an empty file. Each check below
            // requires enough bytes so the unfilled zeros of head are never matched, and -1 fails
            // them all.
            n = in.read(head);
        } catch (IOException e) {
            // A missing or unreadable file leaves only the extension to decide.
            n = 0;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // Requires six bytes read although only four are compared.
        if (n >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "image/gif";
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return "image/jpeg";
        }
        if (n >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "image/png";
        }
        if (n >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "image/bmp";
        }
        // WebP needs both the RIFF header and the WEBP tag at offset 8.
        if (n >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "image/webp";
        }
        int dot = path.lastIndexOf('.');
        // A dot at the very end leaves no extension, and the lookup is skipped.
        if (dot >= 0 && dot < path.length() - 1) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    path.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return UNKNOWN_TYPE;
    }
}
