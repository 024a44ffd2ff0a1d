/*
 * Handler that forwards message code 1000 to the drawer's advanceAnimation and ignores any other
 * code.
 */
package com.xiaomi.channel.common.controls;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DrawerHandler extends Handler {
    /**
     * Weak reference, so queued messages don't keep the drawer alive; once it is collected, the
     * messages are dropped.
     */
    private WeakReference<UniqueDrawer> drawerRef;

    public DrawerHandler(UniqueDrawer _drawer) {
        this.drawerRef = new WeakReference<UniqueDrawer>(_drawer);
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000: {
                UniqueDrawer uDrawer = (UniqueDrawer) this.drawerRef.get();
                if (uDrawer != null) {
                    uDrawer.advanceAnimation();
                }
                break;
            }
        }
    }
}
