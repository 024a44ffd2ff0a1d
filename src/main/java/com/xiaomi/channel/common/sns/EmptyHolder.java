/*
 * Class with no fields and no behaviour beyond its no-argument constructor.
 */
package com.xiaomi.channel.common.sns;

class EmptyHolder {

    EmptyHolder() {
        super();
    }
}
