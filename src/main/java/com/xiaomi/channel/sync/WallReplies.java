/*
 * Result of WallManager.fetchReplies: the optional root post and the parsed replies.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.util.WallUtils$WallReplyData;

import java.util.ArrayList;

public class WallReplies {
    public WallMessage rootMessage;

    public ArrayList<WallUtils$WallReplyData> replies;
}
