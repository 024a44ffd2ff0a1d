/*
 * Callbacks for a finished upgrade result and for a cancelled upgrade.
 */
package com.xiaomi.channel.util;

interface UpgradeListener {
    public abstract void onResult();

    public abstract void onUpgradeCancelled();
}
