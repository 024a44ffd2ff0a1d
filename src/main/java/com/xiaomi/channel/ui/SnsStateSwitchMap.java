/*
 * Maps each LoadState ordinal to a case number for switches: loading 1, empty 2, loaded 3. This
 * order differs from the phone-contacts map. A constant missing at run time leaves its slot at 0.
 */
package com.xiaomi.channel.ui;

class SnsStateSwitchMap {
    static final int[] $SwitchMap$com$xiaomi$channel$ui$LoadState = new int[LoadState.values().length];

    static {
        try {
            $SwitchMap$com$xiaomi$channel$ui$LoadState[LoadState.E_LOADING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$xiaomi$channel$ui$LoadState[LoadState.E_EMPTY.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$xiaomi$channel$ui$LoadState[LoadState.E_LOADED.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
