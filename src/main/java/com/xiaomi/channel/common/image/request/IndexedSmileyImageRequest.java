/*
 * Requests a built-in animemoji resource at full size, with the same key and decoding as
 * AnimemojiIndexImage.
 */
package com.xiaomi.channel.common.image.request;

import com.xiaomi.channel.common.image.source.AnimemojiIndexImage;
import com.xiaomi.channel.common.smiley.model.SmileyPack;

/**
 * The picker's request for a built-in animemoji.
 */
public class IndexedSmileyImageRequest extends AnimemojiIndexImage {
    public IndexedSmileyImageRequest(SmileyPack pack) {
        super(pack);
    }
}
