package com.xiaomi.channel.ui.bigGroup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.ui.CallTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.CallsPart;
import standin.Store;

/** A group call started from the group chat, which a member then joins from that member's client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupCallTest {
    @Test
    public void groupCallStartsAndAMemberJoins() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store.Account me = Start.newUser("Mia", "13800000001", "secret");
        Store.Account alice = Start.newUser("Alice", "13800000002", "secret");
        Start.server().store.issueTokens(alice);
        String group = "900001@muc.xiaomi.com";
        Start.logIn(me, "secret");
        CallTest.storeBuddy(alice.jid(), alice.nickname, 1);
        // the group as the group sync stores it (the groups part of the stand-in is another developer's)
        CallTest.storeBuddy(group, "Hikers", BuddyEntry.TYPE_EXTENDED);

        context.startActivity(MucComposeMessageActivity.createIntent(context, group).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MucComposeMessageActivity chat = Start.waitForScreen(MucComposeMessageActivity.class);
        ViewGroup top = (ViewGroup) chat.topBar;
        top.getChildAt(top.getChildCount() - 1).performClick();
        CallsPart calls = Start.server().part(CallsPart.class);
        Start.waitFor("the group's channel joined", () -> calls.groupChannel(group) != null
                && calls.groupChannel(group).members.containsKey(me.id));
        Start.waitFor("the media channel connected", () -> VoipDataModel.getInstance().sessionState == 105);

        HttpURLConnection http = (HttpURLConnection) new URL("http://" + Start.server().httpHost() + "/v3/user/" + alice.id
                + "/voip/groupchannel/add").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("uuid=" + alice.id + "&gid=" + group + "&publicip=127.0.0.1&sid=s1&token=" + alice.token).getBytes("UTF-8"));
        }
        assertTrue(http.getResponseCode() == 200);
        Start.waitFor("the member shown in the call", () -> chat.voipSummaryView.getText().toString().contains(alice.nickname));
        // the call bar folded shows who is in the call
        chat.expandButton.performClick();
        Start.shot(chat, "group_call");

        // leaving, as the screen's quit dialog does: out of the channel, the call state cleared
        chat.quitVoip();
        Start.waitFor("the channel left", () -> !calls.groupChannel(group).members.containsKey(me.id));
        assertFalse(VoipDataModel.getInstance().hasSession());
    }
}
