/*
 * Holds one page of a topic's activities from WallManager.fetchTopicDetail, plus topic info when
 * that was requested.
 */
package com.xiaomi.channel.sync;

import java.util.ArrayList;

public class TopicDetail {

    public Topic topic;

    public boolean joined;

    public boolean hasMore;

    public long freshTimestamp;

    public ArrayList<WallMessageItem> messages;

}
