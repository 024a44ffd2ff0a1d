/*
 * Checks big group chat under Robolectric. A member's message goes into the group through the XMPP
 * side of the server from Start, the user opens the group's thread through
 * ConversationThreads.open, and MucComposeMessageActivity must show, send and acknowledge
 * messages. The first test follows a text round trip, from arrival to the reply's acknowledgement
 * and the sequence stored in the group's BuddyCache entry. The second marks external storage as
 * mounted and sends a voice attachment. It then checks through the content provider that the file
 * was downloaded, and through PlaybackManager that it was played.
 */
package com.xiaomi.channel.ui.bigGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.ui.ConversationThreads;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.GroupsPart;
import standin.Store;

/**
 * A big group's messages over XMPP, from the group's thread in the conversations tab: a member's
 * message arrives, is stored and shown, and the reply goes to the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MucChatTest {

    @Test
    public void aMembersMessageArrivesAndTheReplyGoesToTheOthers() throws Exception {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        Store.Account bob = Start.newUser("Bob", "13800000003", "secret3");
        // Ann makes the group with Me and Bob, so Ann's message reaches Me as one member's message
        // to the others.
        GroupsPart.Muc muc = Start.server().part(GroupsPart.class).createMuc(ann, "Hikers", me, bob);
        XMTabActivity tabs = Start.logIn(me, "secret1");

        // The message is addressed to the group, its gid plus .muc at xiaomi.com, from a resource
        // of Ann's jid.
        Start.server().xmpp.sendFrom(ann.jid() + "/phone", "<message to='" + muc.gid + ".muc@xiaomi.com' id='a1'>"
                + "<body>see you at the lake</body></message>");
        // the group's thread comes into the conversation list, and opens the group chat
        String account = muc.gid + ".muc";
        ConversationThreads.open(tabs, account);
        MucComposeMessageActivity chat = Start.waitForScreen(MucComposeMessageActivity.class);
        // Only Ann's message exists, so the adapter must hold exactly one row.
        Start.waitFor("the message shown", () -> chat.messageAdapter.getCount() == 1);
        // The row is built from the adapter so that its text and sender views can be read.
        View row = chat.messageAdapter.getView(0, null, chat.listView);
        assertEquals("see you at the lake", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
        // The sender is shown by nickname, not by account id.
        assertEquals("Ann", ((TextView) row.findViewById(R.id.sender_name)).getText().toString());

        chat.inputEditText.setText("on my way");
        chat.sendButton.performClick();
        // The reply is checked at the server first and on screen second, so both sides must hold
        // it.
        Start.waitFor("the reply at the server", () -> muc.bodies.contains("on my way"));
        Start.waitFor("the reply shown", () -> chat.messageAdapter.getCount() == 2);
        // the server's "sent" gives the reply the group's sequence
        Start.waitFor("the reply acknowledged", () -> chat.messageList.get(1).getOutboundStatus() == 3
                && chat.messageList.get(1).getMsgId() == muc.seq.get());
        Start.shot(chat, "group_chat");
        // The cached group info also records the sequence, and the check allows it to be 1 or
        // higher.
        BigGroupInfo info = new BigGroupInfo(BuddyCache.getByAccount(account, chat).getExternalIds());
        assertTrue(info.getLastMsgSeq() >= 1);
    }

    @Test
    public void aVoiceToTheOpenGroupChatIsFetchedForPlaying() throws Exception {
        // External storage is marked mounted first, since the fetched voice is later checked as a
        // file on disk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        GroupsPart.Muc muc = Start.server().part(GroupsPart.class).createMuc(ann, "Singers", me);
        XMTabActivity tabs = Start.logIn(me, "secret1");
        Start.server().xmpp.sendFrom(ann.jid() + "/phone", "<message to='" + muc.gid + ".muc@xiaomi.com' id='a1'>"
                + "<body>listen</body></message>");
        ConversationThreads.open(tabs, muc.gid + ".muc");
        MucComposeMessageActivity chat = Start.waitForScreen(MucComposeMessageActivity.class);
        // The text message is waited for first, so the chat is open before the voice arrives.
        Start.waitFor("the text shown", () -> chat.messageAdapter.getCount() == 1);

        // off Wi-Fi nothing downloads by itself: the open chat's audio receiver fetches the voice
        String resId = Start.uploadAs(ann, new byte[3000], "la.spx");
        Start.server().xmpp.sendFrom(ann.jid() + "/phone", "<message to='" + muc.gid + ".muc@xiaomi.com' id='a2'>"
                + "<body>la.spx</body><attachment xmlns='xm:chat_att' mime_type='audio/x-speex' resid='" + resId
                + "' filename='la.spx' filesize='3000' play_time='2'/></message>");
        Start.waitFor("the voice fetched", () -> {
            // The attachment row is found by resource id; it counts as fetched only when
            // local_path is not empty and that file holds all 3000 bytes.
            Cursor c = chat.getContentResolver().query(WifiMessage$Sms.ATTACHMENT_URI, new String[]{"local_path"},
                    "resource_id = ?", new String[]{resId}, null);
            boolean fetched = c.moveToFirst() && !TextUtils.isEmpty(c.getString(0)) && new File(c.getString(0)).length() == 3000;
            // The cursor is closed on every poll, whether or not the fetch has finished.
            c.close();
            return fetched;
        });
        Start.waitFor("the voice shown", () -> chat.messageAdapter.getCount() == 2);
        Start.shot(chat, "group_chat_voice");
        // nothing was playing, so the fetched voice plays by itself
        Start.waitFor("the fetched voice played", () -> {
            // The player and its source are read by reflection from PlaybackManager; a null player
            // means nothing has started playing yet.
            Object player = ReflectionHelpers.getField(PlaybackManager.getInstance(chat), "mediaPlayer");
            String played = player == null ? null : ReflectionHelpers.<String>getField(player, "source");
            return played != null && new File(played).length() == 3000;
        });
    }
}
