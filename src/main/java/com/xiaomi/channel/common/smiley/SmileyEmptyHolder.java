/*
 * Declares a package-private class with no fields or methods.
 */
package com.xiaomi.channel.common.smiley;

class SmileyEmptyHolder {
}
