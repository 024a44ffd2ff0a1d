package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class WebShareActivityTest {

    @Test
    public void loadsTheSharedUrl() {
        // as WebShareClickListener sends it, with this machine as the host
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebShareActivity.class);
        intent.putExtra(WebShareActivity.EXTRA_SHARE_URL, "http://127.0.0.1/share");
        WebShareActivity activity = Robolectric.buildActivity(WebShareActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(IdRes.webView);
        assertEquals("http://127.0.0.1/share", shadowOf(webView).getLastLoadedUrl());
    }
}
