package com.xiaomi.channel.common.utils;

/**
 * E_NETWORK_ERROR means no response or an I/O failure; E_OTHER_ERROR means the server rejected the
 * request or the reply could not be parsed.
 */
public enum SchoolSubmitUtils$ReturnCode {
    E_GOOD, E_NETWORK_ERROR, E_OTHER_ERROR
}
