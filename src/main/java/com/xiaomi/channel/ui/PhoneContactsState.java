/*
 * Screen states for the phone-contacts list: loading, loaded, or empty after a load.
 */
package com.xiaomi.channel.ui;

enum PhoneContactsState {
    E_LOADING,
    E_LOADED,
    E_EMPTY
}
