package com.xiaomi.channel.common.network;

/**
 * Selects whether a request may switch to a fallback strategy.
 */
public enum FallbackMode {
    /**
     * Use fallback.
     */
    USE_FALLBACK,

    /**
     * Do not use fallback strategy.
     */
    NOT_USE_FALLBACK
}
