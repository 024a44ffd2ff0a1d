package com.xiaomi.channel.common.controls.gif_record;

/**
 * Record state description.
 */
enum RecordState {
    /**
     * Pressed on record, LongPressed once the sound plays, Released on pause.
     */
    Pressed, Released, LongPressed
}
