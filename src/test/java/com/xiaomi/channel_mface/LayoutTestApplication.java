package com.xiaomi.channel_mface;

import android.os.AsyncTask;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.common.CommonApplication;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The common library's application, set up the way the program's application starts it, so that
 * views that read AppGlobals (smiley text in BuddyNameView) can be inflated in a test.
 */
public class LayoutTestApplication extends CommonApplication implements TestLifecycleApplication {
    @Override
    public String getAppName() {
        return "Channel";
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** A screen's background task ends with its test, as in ChannelTestApplication.afterTest. */
    @Override
    public void afterTest(Method method) {
        ChannelTestApplication.awaitIdle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
