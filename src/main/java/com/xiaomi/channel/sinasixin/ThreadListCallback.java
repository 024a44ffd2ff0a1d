/*
 * Callback that receives the loaded list of conversation threads.
 */
package com.xiaomi.channel.sinasixin;

import java.util.List;

public interface ThreadListCallback {
    public void onThreadListLoaded(List<Conversation> lst);
}
