/*
 * An empty final class with no fields, methods or constructors.
 */
package com.xiaomi.channel.common.audio;

public final class AudioPlaceholder {
}
