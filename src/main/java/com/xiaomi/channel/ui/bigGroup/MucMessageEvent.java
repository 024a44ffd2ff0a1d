/*
 * The only event the message cache dispatches for a changed group.
 */
package com.xiaomi.channel.ui.bigGroup;

enum MucMessageEvent {
    dataSetChanged
}
