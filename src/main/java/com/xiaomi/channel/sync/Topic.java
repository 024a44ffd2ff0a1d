/*
 * Serializable record for one topic. WallManager.parseTopic fills it from server JSON, and
 * fetchTopicDetail fills only its id, name and poi. Its fields are public and mutable, and
 * WallManager.updateMemberCount changes memberCount in place.
 */
package com.xiaomi.channel.sync;

import java.io.Serializable;

/**
 * Equality and hashCode use only topicId, so hash-based collections treat equal topics as the same
 * key.
 */
public class Topic implements Serializable {

    private static final long serialVersionUID = -300416498781571243L;

    public String topicId;

    public String topicName;

    public String poi;

    public int status;

    public int type;

    public int memberCount;

    public int fresh;

    public int distance;

    public static int TYPE_NORMAL = 0;

    public static int TYPE_LOCAL = 1;

    public static int TYPE_CITY = 2;

    public Topic() {

    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Topic)) {
            return false;
        } else {
            return ((Topic) o).topicId.equals(topicId);
        }
    }

    @Override
    public int hashCode() {
        // A topic with a null id hashes to 0.
        return topicId == null ? 0 : topicId.hashCode();
    }

}
