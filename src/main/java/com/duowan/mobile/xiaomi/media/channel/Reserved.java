/*
 * Package-private class with no members and no behavior.
 */
package com.duowan.mobile.xiaomi.media.channel;

class Reserved {
}
