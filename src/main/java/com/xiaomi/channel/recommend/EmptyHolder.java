/*
 * Package-private class with only an empty constructor and no other members.
 */
package com.xiaomi.channel.recommend;

class EmptyHolder {
    EmptyHolder() {
    }
}
