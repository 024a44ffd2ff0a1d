/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

class EmptyHolder {
}
