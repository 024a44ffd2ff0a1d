/*
 * Holder of a wall message and its view; both fields are public and start null.
 */
package com.xiaomi.channel.sync;

import android.view.View;

/**
 * Pairs a wall message with the view showing it, if any.
 */
public class WallMessageItem {

    public WallMessage message;

    public View view; // the ui view of this item;

}
