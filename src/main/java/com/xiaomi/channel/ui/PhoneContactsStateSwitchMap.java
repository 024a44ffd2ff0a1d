/*
 * Maps each PhoneContactsState ordinal to a fixed case number from 1 to 3, so a switch on the
 * state keeps working if the enum is reordered. A constant missing at run time throws
 * NoSuchFieldError. The error is caught, that slot stays 0, and the other slots still fill.
 */
package com.xiaomi.channel.ui;

class PhoneContactsStateSwitchMap {
    static final int[] $SwitchMap$com$xiaomi$channel$ui$PhoneContactsState = new int[PhoneContactsState.values().length];

    static {
        try {
            $SwitchMap$com$xiaomi$channel$ui$PhoneContactsState[PhoneContactsState.E_LOADING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$xiaomi$channel$ui$PhoneContactsState[PhoneContactsState.E_LOADED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$xiaomi$channel$ui$PhoneContactsState[PhoneContactsState.E_EMPTY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
