/*
 * Declares an empty package-private class with no members.
 */
package com.xiaomi.channel.common.controls.gif_record;

class GIFEmptyHolder {
}
