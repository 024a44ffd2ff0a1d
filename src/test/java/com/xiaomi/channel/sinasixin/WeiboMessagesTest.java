/*
 * Runs the path for a private message from a bound SNS account from start to finish. The user's
 * SNS setting is stored before login. SnsPart then pushes a message from peer 7700. The thread
 * opened from the conversation list must show it, and a reply typed in the compose screen must
 * reach SnsPart again. Every step polls screen or server state before the next one, so the steps
 * have to run in this order.
 */
package com.xiaomi.channel.sinasixin;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.ui.ConversationThreads;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.SnsPart;
import standin.Store;

/**
 * Weibo private messages of a user who bound Weibo, from the Weibo messages' thread of the
 * conversation list: a Weibo user's message comes over XMPP, is stored and listed, and a reply goes
 * out through the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeiboMessagesTest {


    @Test
    public void aWeiboUsersMessageIsListedAndAnswered() throws Exception {
        // a new process starts without the Weibo manager that an earlier test's program made (it
        // keeps that program's context and its observer on that program's threads)
        ReflectionHelpers.setStaticField(SinaSixinManager.class, "instance", null);
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        SnsPart sns = Start.server().part(SnsPart.class);
        // The setting is written before logIn, so it is already present when the program starts
        // its session for this user.
        me.settings.put("sns.SINA_WEIBO", "5500");
        XMTabActivity tabs = Start.logIn(me, "secret1");

        // Sent only after login so that it arrives over the program's live connection.
        sns.sendWeiboMessage("7700", me, "Hi from Weibo");
        ConversationThreads.open(tabs, "502@xiaomi.com");
        SinaConversationActivity list = Start.waitForScreen(SinaConversationActivity.class);
        ListView listView = list.getListView();
        // getView below needs a row, and the adapter fills after the screen opens, so the count is
        // polled until the single message is there.
        Start.waitFor("the Weibo user's conversation", () -> listView.getAdapter().getCount() == 1);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Hi from Weibo", ((TextView) row.findViewById(R.id.new_message)).getText().toString());
        Start.shot(list, "weibo_conversations");

        // The row taken from the adapter is clicked at position 0 with id 0, the only row, which
        // opens its compose screen.
        listView.performItemClick(row, 0, 0);
        SinaComposeActivity chat = Start.waitForScreen(SinaComposeActivity.class);
        // adapter stays null until the compose screen has loaded its messages, so the null check
        // must come first in the poll.
        Start.waitFor("the message shown", () -> chat.adapter != null && chat.adapter.getCount() == 1);
        chat.editor.setText("Hello Weibo");
        chat.sendButton.performClick();
        Start.waitFor("the reply at the service", () -> sns.weiboMessages.size() == 1);
        SnsPart.Post reply = sns.weiboMessages.get(0);
        // Joining user, peer and text into one string makes a failure show all three fields at
        // once.
        assertEquals(me.id + ">7700:Hello Weibo", reply.user + ">" + reply.peer + ":" + reply.text);
        Start.shot(chat, "weibo_chat");
    }
}
