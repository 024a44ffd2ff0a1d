/*
 * Requests a downloaded animemoji file at full size, with the same key and decoding as
 * AnimemojiFileImage.
 */
package com.xiaomi.channel.common.image.request;

import com.xiaomi.channel.common.image.source.AnimemojiFileImage;
import com.xiaomi.channel.common.smiley.model.SmileyPack;

/**
 * The picker's request for a downloaded animemoji.
 */
public class FileSmileyImageRequest extends AnimemojiFileImage {
    public FileSmileyImageRequest(SmileyPack pack) {
        super(pack);
    }
}
