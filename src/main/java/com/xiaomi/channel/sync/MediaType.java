/*
 * Lists the three media kinds: picture, audio and video.
 */
package com.xiaomi.channel.sync;

enum MediaType {
    pic,
    audio,
    video
}
