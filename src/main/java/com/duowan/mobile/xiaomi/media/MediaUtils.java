/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.duowan.mobile.xiaomi.media;

class MediaUtils {
}
