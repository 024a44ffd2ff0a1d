package com.xiaomi.channel.ui;

/**
 * Load states a list can be in: still loading, loaded with nothing, and loaded with data.
 */
enum LoadState {
    E_LOADING,
    E_EMPTY,
    E_LOADED
}
