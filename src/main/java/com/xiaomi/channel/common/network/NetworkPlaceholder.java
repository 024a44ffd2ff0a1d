package com.xiaomi.channel.common.network;

/**
 * Has no members, and nothing here refers to it.
 */
class NetworkPlaceholder {
}
