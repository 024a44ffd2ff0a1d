package com.xiaomi.channel;

import static org.junit.Assert.assertEquals;

import com.xiaomi.channel.ui.XMTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void logsIn() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        Start.shot(tabs, "tabs");
    }
}
