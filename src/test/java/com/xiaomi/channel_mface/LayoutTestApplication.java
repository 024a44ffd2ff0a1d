package com.xiaomi.channel_mface;

import com.xiaomi.channel.common.CommonApplication;

/**
 * The common library's application, set up the way the program's application starts it, so that
 * views that read AppGlobals (smiley text in BuddyNameView) can be inflated in a test.
 */
public class LayoutTestApplication extends CommonApplication {
    @Override
    public String getAppName() {
        return "Channel";
    }
}
