/*
 * A final class with no fields or methods.
 */
package com.xiaomi.channel.common;

public final class EmptyHolder {
}
