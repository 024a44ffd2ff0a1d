/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.xiaomi.channel.mili;

class PlaceholderHolder2 {
}
