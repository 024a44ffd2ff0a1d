/*
 * Returns the current XiaoMiJID for a context; AppGlobals holds the active provider.
 */
package com.xiaomi.channel.common.data;

import android.content.Context;

import com.xiaomi.channel.common.account.XiaoMiJID;

public abstract interface JidProvider {
    public abstract XiaoMiJID getJid(Context paramContext);
}
