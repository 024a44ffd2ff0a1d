/*
 * Points at the pack's file path with sample size 1, so the file is keyed and decoded at full
 * size.
 */
package com.xiaomi.channel.common.image.source;

import com.xiaomi.channel.common.smiley.model.SmileyPack;

/**
 * A downloaded animemoji, read from its gif file at full size.
 */
public class AnimemojiFileImage extends FileImageSource {
    public AnimemojiFileImage(SmileyPack pack) {
        super(pack.getFilePath(), 1);
    }
}
