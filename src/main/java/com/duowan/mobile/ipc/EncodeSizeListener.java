/*
 * Receives the encoder's frame-size changes and recomputes RateController's shared scaleFactor,
 * which frameRateFor then applies to its bitrate thresholds.
 */
package com.duowan.mobile.ipc;

import com.duowan.mobile.codec.SizeListener;
import com.duowan.mobile.util.YYLogger;

class EncodeSizeListener implements SizeListener {
    final RateController owner;

    EncodeSizeListener(RateController owner) {
        this.owner = owner;
    }

    // Scales the bitrate thresholds by the encoded area relative to 320x240.
    @Override
    public void onSizeChanged(int encodeWidth, int encodeHeight) {
        // The factor sits halfway between 1 and the area ratio: 640x480 gives ratio 4, so (4 - 1)
        // * 0.5 + 1 = 2.5, while 160x120 gives ratio 0.25 and a factor of 0.625.
        owner.scaleFactor = (encodeWidth * encodeHeight * 1.0f / (float) RateController.REFERENCE_PIXELS - 1) * 0.5f + 1f;
        YYLogger.info("yy-control", "onEncodeSizeChange encodeWidth " + encodeWidth + ", encodeHeight " + encodeHeight
            + ", new param " + owner.scaleFactor);
    }
}
