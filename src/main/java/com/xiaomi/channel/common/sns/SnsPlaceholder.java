/*
 * Empty package-private class with no fields or methods.
 */
package com.xiaomi.channel.common.sns;

class SnsPlaceholder {
}
