/*
 * Buddy list cursor that, when constructed, restricts its visible buddy types to the given
 * mapping.
 */
package com.xiaomi.channel.buddy;

import android.content.Context;
import android.util.SparseIntArray;

import com.xiaomi.channel.ui.BuddyListCursor;

public class BuddyCursor extends BuddyListCursor {

    public BuddyCursor(Context context, SparseIntArray groups) {
        super(context);
        setVisibleTypes(groups);
    }
}
