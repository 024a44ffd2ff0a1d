/*
 * Three storage states that AnimEmojiDownloadClickListener checks before a download.
 */
package com.xiaomi.channel.common.smiley;

/**
 * Whether downloaded smileys can be stored: the card is usable, full, or missing or read-only.
 */
public enum SmileyAvailability {
    AVAILABLE, FULL, UNAVAILABLE
}
