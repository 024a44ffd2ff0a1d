/*
 * Calls SinaWeibo.share directly with the logged-in tab activity and reads SnsPart.published to
 * see what the server got. The Weibo binding is the account's sns.SINA_WEIBO setting, added
 * partway through. So the first share fails and publishes nothing, while the later two succeed.
 */
package com.xiaomi.channel.util;

import static org.junit.Assert.assertEquals;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.ui.XMTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SnsPart;
import standin.Store;

/**
 * Publishing to the user's Weibo (what the wall and the call feedback share there): a text reaches
 * the bound Weibo account, a text over Weibo's 140 characters goes cut and says so, and a user who
 * bound no Weibo is told that sharing failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class SinaWeiboTest {

    @Test
    public void publishesToTheBoundWeiboCutToItsLengthAndFailsWithoutOne() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        SnsPart sns = Start.server().part(SnsPart.class);
        XMTabActivity tabs = Start.logIn(me, "secret1");
        SinaWeibo weibo = new SinaWeibo(tabs);

        assertEquals(SinaWeibo.SHARE_FAILED, weibo.share(7, "Out hiking"));
        assertEquals(0, sns.published.size());

        // Binding after login still takes effect for the next share, so share must look up the
        // binding on each call.
        me.settings.put("sns.SINA_WEIBO", "5500");
        assertEquals(SinaWeibo.SHARE_OK, weibo.share(7, "Out hiking"));
        StringBuilder longText = new StringBuilder();
        // Fifteen copies of ten digits give 150 characters, over Weibo's 140, so the share is cut
        // to MAX_LENGTH and reports SHARE_TRUNCATED.
        for (int i = 0; i < 15; i++) {
            longText.append("0123456789");
        }
        assertEquals(SinaWeibo.SHARE_TRUNCATED, weibo.share(7, longText.toString()));
        assertEquals(2, sns.published.size());
        // The first published entry pairs the bound id 5500 with the text.
        assertEquals("5500:Out hiking", sns.published.get(0).peer + ":" + sns.published.get(0).text);
        assertEquals(longText.substring(0, SinaWeibo.MAX_LENGTH), sns.published.get(1).text);
    }
}
