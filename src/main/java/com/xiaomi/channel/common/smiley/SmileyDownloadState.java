/*
 * Progress states of a smiley group download; SmileyDownloadPanel.updateStatus shows text only for
 * DOWNLOADING and NOT_DOWNLOADED.
 */
package com.xiaomi.channel.common.smiley;

/**
 * How far the gifs of a smiley group are on the card.
 */
public enum SmileyDownloadState {
    NOT_DOWNLOADED, DOWNLOADING, INCOMPLETE, COMPLETE, DOWNLOAD_FAILED
}
