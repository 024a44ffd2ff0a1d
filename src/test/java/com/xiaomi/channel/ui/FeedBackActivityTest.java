/*
 * Sends feedback from the me tab and checks what the server got. The test logs in, opens the
 * feedback screen from the fifth tab, picks the net_pro category, types into the input dialog and
 * sends. The server's SettingsPart then holds one entry with that text, category code and user id,
 * and the screen finishes.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.SettingsPart;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ChannelTestApplication.class)
public class FeedBackActivityTest {
    /**
     * Closes every screen after each test so that none carries into the next.
     */
    @After
    public void closeScreens() {
        Start.closeAll();
    }


    // From the me tab: a category is picked, a text written and sent; the stand-in keeps both.
    @Test
    public void feedbackReachesTheServer() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        // Index 4 is the fifth tab; step lets its page start before it is read.
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.yijianfankui).performClick();
        FeedBackActivity feedback = Start.waitForScreen(FeedBackActivity.class);
        Start.shot(feedback, "feedback");

        feedback.findViewById(R.id.net_pro).performClick();
        // Send is disabled while the input is empty and enabled once text is in it.
        assertFalse(feedback.inputDialog.findViewById(R.id.send_btn).isEnabled());
        ((EditText) feedback.inputDialog.findViewById(R.id.input_text)).setText("Messages arrive late");
        assertTrue(feedback.inputDialog.findViewById(R.id.send_btn).isEnabled());
        feedback.inputDialog.findViewById(R.id.send_btn).performClick();

        SettingsPart settings = Start.server().part(SettingsPart.class);
        // The entry may arrive after the click returns, so the test waits for it.
        Start.waitFor("the feedback at the server", () -> settings.feedback.size() == 1);
        assertEquals("Messages arrive late", settings.feedback.get(0).content);
        assertEquals(FeedBackActivity.ProblemType.NetPro.getCode(), settings.feedback.get(0).problemType);
        assertEquals(alice.id, settings.feedback.get(0).userId);
        Start.waitFor("the feedback screen closed", feedback::isFinishing);
    }
}
