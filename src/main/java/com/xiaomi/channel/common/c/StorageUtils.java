/*
 * Holds two static helpers: one creates a folder under external storage, and one reverse-geocodes
 * a point into a LocationInfo. Both log or swallow their failures instead of throwing.
 */
package com.xiaomi.channel.common.c;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;

import com.xiaomi.channel.common.utils.MyLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Folders on external storage, and the place names of coordinates.
 */
public class StorageUtils {

    /**
     * Makes the folder, given relative to the external storage root, if it is not there.
     */
    public static File ensureDirectory(String relativePath) {
        File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
        // The result of mkdirs is not checked, so the returned File may name a folder that does
        // not exist.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The place at the coordinates as the platform geocoder names it; null when it names none
     * or cannot be reached.
     */
    public static LocationInfo queryLocation(Context context, Double latitude, Double longitude) {
        try {
            // Asks for at most one result. Geocoder.getFromLocation blocks on a network lookup and
            // throws IOException when the service cannot be reached.
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address a = addresses.get(0);
            LocationInfo info = new LocationInfo();
            info.latitude = latitude;
            info.longitude = longitude;
            // The feature name may be null, and then title is null.
            info.title = a.getFeatureName();
            StringBuilder sb = new StringBuilder();
            // getMaxAddressLineIndex is -1 when there are no lines, so the loop is skipped and
            // address is "". The lines "A" and "B" give "A B".
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(a.getAddressLine(i));
            }
            info.address = sb.toString();
            return info;
        } catch (IOException e) {
            MyLog.error(e);
            return null;
        }
    }
}
