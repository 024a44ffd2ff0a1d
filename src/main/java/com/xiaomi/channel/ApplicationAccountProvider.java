/*
 * Account provider that answers JID requests by loading the stored account for the context the
 * caller passes.
 */
package com.xiaomi.channel;

import android.content.Context;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.AccountProvider;

class ApplicationAccountProvider implements AccountProvider {

    final ChannelApplication application;

    ApplicationAccountProvider(ChannelApplication application) {
        this.application = application;
    }

    @Override
    public XiaoMiJID getJid(Context context) {
        // Loads from the context passed in rather than from the stored application.
        return XiaoMiAccount.load(context);
    }
}
