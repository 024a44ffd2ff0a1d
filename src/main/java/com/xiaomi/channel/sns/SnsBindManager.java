/*
 * Binds third-party accounts by sending each request, whether QQ, Facebook or a named OAuth type,
 * to SnsBindActivity.start.
 */
package com.xiaomi.channel.sns;

import android.content.Context;

import com.xiaomi.channel.common.sns.SnsBinder;

/**
 * SNS绑定管理者.
 */
public class SnsBindManager extends SnsBinder {

    private SnsBindManager() {
    }

    public static SnsBinder getInstance2() {
        // The shared instance field from SnsBinder is filled lazily; if it is already set, that
        // object is returned whatever its class.
        if (instance == null) {
            instance = new SnsBindManager();
        }
        return instance;
    }

    @Override
    protected void bindQq(Context context) {
        SnsBindActivity.start(context, "OPEN_QQ");
    }

    @Override
    protected void bindFacebook(Context context) {
        SnsBindActivity.start(context, "FB");
    }

    @Override
    protected void startOAuthActivity(Context context, String bindType) {
        SnsBindActivity.start(context, bindType);
    }
}
