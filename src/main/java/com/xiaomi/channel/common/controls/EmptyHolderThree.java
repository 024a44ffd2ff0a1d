/*
 * Empty class with only a package-private no-argument constructor and no state.
 */
package com.xiaomi.channel.common.controls;

class EmptyHolderThree {
    EmptyHolderThree() {
    }
}
