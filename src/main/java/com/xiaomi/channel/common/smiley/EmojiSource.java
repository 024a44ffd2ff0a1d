/*
 * Where AnimemojiAdapter.setSource takes its items: built-in resources, a cached downloaded group,
 * or the recent list.
 */
package com.xiaomi.channel.common.smiley;

public enum EmojiSource {RESOURCE,SDCARD,RECENT_USED}
