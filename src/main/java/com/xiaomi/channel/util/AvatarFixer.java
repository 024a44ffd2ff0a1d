package com.xiaomi.channel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.ui.FixAvatarsActivity;

import java.util.ArrayList;
import java.util.Map;

public class AvatarFixer {

    /**
     * Get list of ids of all cached buddies.
     * 
     * @param context
     *            Context object.
     * @return List of buddies' ids.
     */
    public static ArrayList<String> listBuddyAvatars(Context context) {

        // The cache is initialized before its map is read, so the list never comes from an
        // unloaded cache.
        BuddyCache.initialize(context);
        Map<String, BuddyEntry> accMap = BuddyCache.getAccountMap();
        ArrayList<String> result = new ArrayList<String>();
        // Locks the map first returned, then reads it again inside the lock and iterates that
        // second copy.
        synchronized (accMap) {
            accMap = BuddyCache.getAccountMap();

            for (BuddyEntry entry : accMap.values()) {
                result.add(entry.accountId);
            }
        }

        return result;
    }

    public static void showFixDialog(Activity activity) {
        AvatarFixerDialog dialog = new AvatarFixerDialog(activity, activity);
        dialog.show();
    }

    public static void openFixAvatarsActivity(Activity activity) {
        Intent i = new Intent(activity, FixAvatarsActivity.class);
        activity.startActivity(i);
    }

}
