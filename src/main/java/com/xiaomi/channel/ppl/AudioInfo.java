/*
 * Holds a text and a count tied to an owning PplManager.
 */
package com.xiaomi.channel.ppl;

class AudioInfo {
    String text;
    int count;
    final PplManager owner;

    AudioInfo(PplManager owner) {
        this.owner = owner;
    }
}
