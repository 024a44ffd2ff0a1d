/*
 * Callback that receives a loaded list of SinaUser contacts.
 */
package com.xiaomi.channel.sinasixin;

import java.util.List;

public interface MessageListCallback {
    public void onMessageListLoaded(List<SinaUser> lst);
}
