/*
 * Uses the pack's index as the resource id with sample size 1, so it is keyed and decoded at full
 * size.
 */
package com.xiaomi.channel.common.image.source;

import com.xiaomi.channel.common.smiley.model.SmileyPack;

/**
 * A built-in animemoji: its index is the id of the gif resource, read at full size.
 */
public class AnimemojiIndexImage extends ResourceImageSource {
    public AnimemojiIndexImage(SmileyPack pack) {
        super(pack.getIndex(), 1);
    }
}
