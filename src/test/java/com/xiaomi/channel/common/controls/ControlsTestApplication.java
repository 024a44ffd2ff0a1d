package com.xiaomi.channel.common.controls;

import com.xiaomi.channel.common.CommonApplication;

/**
 * The common library's application for the screen tests of this package.
 */
public class ControlsTestApplication extends CommonApplication {
    @Override
    public String getAppName() {
        return "test";
    }
}
