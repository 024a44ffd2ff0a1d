package com.xiaomi.channel.mili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.webkit.WebView;

import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class GetMiliRulesActivityTest {

    @Test
    public void loadsTheRulesPageFromTheUrlExtra() {
        Intent intent = new Intent(RuntimeEnvironment.application, GetMiliRulesActivity.class);
        intent.putExtra("url", "http://127.0.0.1/mili/rules");
        GetMiliRulesActivity activity = Robolectric.buildActivity(GetMiliRulesActivity.class, intent)
                .setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.mili_rules_show);
        assertEquals("http://127.0.0.1/mili/rules", Shadows.shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getJavaScriptEnabled());
    }
}
