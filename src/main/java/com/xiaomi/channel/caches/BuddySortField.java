/*
 * Six sort keys: nick or local name, each as text, pinyin or first letter.
 */
package com.xiaomi.channel.caches;

enum BuddySortField {
    BUDDY_NICK_NAME,
    BUDDY_NICK_PINYIN,
    BUDDY_NICK_FIRST_LETTER,
    BUDDY_LOCAL_NAME,
    BUDDY_LOCAL_PINYIN,
    BUDDY_LOCAL_FIRST_LETTER
}
