/*
 * Default JidProvider installed by AppGlobals; it loads the JID from the stored account for the
 * given context.
 */
package com.xiaomi.channel.common.data;

import android.content.Context;

import com.xiaomi.channel.common.account.XiaoMiJID;

final class DefaultJidProvider
        implements JidProvider {
    @Override
    public XiaoMiJID getJid(Context context) {
        return XiaoMiJID.loadFromAccount(context);
    }
}
