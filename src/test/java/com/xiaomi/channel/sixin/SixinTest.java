package com.xiaomi.channel.sixin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.ui.ConversationThreads;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.SixinPart;
import standin.Store;

/**
 * Stranger messages, from the stranger-message thread of the conversation list: the conversations
 * that the server holds are listed, one opens with its messages, and a reply goes to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SixinTest {


    /** The button that shows that text (the compose screen builds its buttons in code, without ids). */
    private static View button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void strangerMessagesAreListedReadAndAnswered() throws Exception {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        SixinPart sixin = Start.server().part(SixinPart.class);
        sixin.send(ann.id, me.id, "Hello from a stranger");
        XMTabActivity tabs = Start.logIn(me, "secret1");

        ConversationThreads.open(tabs, "500@xiaomi.com");
        SixinConversationActivity list = Start.waitForScreen(SixinConversationActivity.class);
        Start.waitFor("Ann's conversation", () -> list.conversationCount == 1);
        View row = list.adapter.getView(0, null, list.listView);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.target)).getText().toString());
        assertEquals("Hello from a stranger", ((TextView) row.findViewById(R.id.new_message)).getText().toString());
        Start.shot(list, "sixin_conversations");

        list.openConversation(list.conversations.get(0));
        SixinComposeActivity chat = Start.waitForScreen(SixinComposeActivity.class);
        Start.waitFor("Ann's message", () -> chat.messages.size() == 1);
        chat.inputEdit.setText("Hello Ann");
        button(chat.getWindow().getDecorView(), chat.getString(R.string.sendText)).performClick();
        Start.waitFor("the reply at the server", () -> sixin.messages.size() == 2);
        SixinPart.Message reply = sixin.messages.get(1);
        assertEquals(me.id + ">" + ann.id + ":Hello Ann", reply.from + ">" + reply.to + ":" + reply.msg);
        Start.waitFor("the reply shown", () -> chat.messages.size() == 2 && "Hello Ann".equals(chat.messages.get(1).msg));

        // two more replies at once: each one's refresh of the conversation runs beside the other's
        for (String text : new String[] {"Are you there?", "Hello?"}) {
            chat.inputEdit.setText(text);
            button(chat.getWindow().getDecorView(), chat.getString(R.string.sendText)).performClick();
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Start.waitFor("the replies at the server", () -> sixin.messages.size() == 4 && tasks.getActiveCount() == 0
                && tasks.getQueue().isEmpty() && "Hello?".equals(chat.messages.get(chat.messages.size() - 1).msg));
        Start.step();
        assertEquals(4, chat.messages.size());
        Start.shot(chat, "sixin_chat");
    }

    // A message that the server refuses comes out of the chat again, also when the user left the
    // chat before the answer came.
    @Test
    public void aRefusedMessageIsTakenBackAfterTheChatIsLeft() throws Exception {
        // the messages and conversations that an earlier test's program cached
        ReflectionHelpers.setStaticField(SixinManager.class, "instance", null);
        SixinManager.messageCache.clear();
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        Start.server().part(SixinPart.class).send(ann.id, me.id, "Hello from a stranger");
        XMTabActivity tabs = Start.logIn(me, "secret1");
        ConversationThreads.open(tabs, "500@xiaomi.com");
        SixinConversationActivity list = Start.waitForScreen(SixinConversationActivity.class);
        Start.waitFor("Ann's conversation", () -> list.conversationCount == 1);
        list.openConversation(list.conversations.get(0));
        SixinComposeActivity chat = Start.waitForScreen(SixinComposeActivity.class);
        Start.waitFor("Ann's message", () -> chat.messages.size() == 1);

        // an empty message, which the server refuses, and back at once
        button(chat.getWindow().getDecorView(), chat.getString(R.string.sendText)).performClick();
        chat.finish();
        Start.waitFor("the conversations on top", () -> Start.top() == list);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Start.waitFor("the answer", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        Start.step();
        assertEquals(1, SixinManager.getInstance().getMessages(chat.targetId).size());
        assertEquals("Hello from a stranger", SixinManager.getInstance().getMessages(chat.targetId).get(0).msg);
    }

    /** Ann's conversation in the list. */
    private static ConversationItem ann(SixinConversationActivity list) {
        return list.conversations.get("Ann".equals(list.conversations.get(0).targetNickname) ? 0 : 1);
    }

    // Conversations deleted together go from the server's list and from the screen.
    @Test
    public void selectedConversationsAreDeletedTogether() throws Exception {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        SixinConversationActivity list = openConversations(me);
        ConversationItem ann = ann(list);
        pickMore(list, 0);
        int position = list.listView.getHeaderViewsCount() + list.conversations.indexOf(ann);
        list.listView.performItemClick(null, position, position);
        list.deleteButton.performClick();
        confirm();
        Start.waitFor("Ann's conversation gone at the server", () -> !listed(me.id, ann.targetId));
        Start.waitFor("Ann's conversation gone from the screen", () -> list.conversationCount == 1
                && list.conversations.size() == 1 && "Bob".equals(list.conversations.get(0).targetNickname));
    }

    // Clearing the conversations empties the server's list and the screen.
    @Test
    public void allConversationsAreCleared() throws Exception {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        SixinConversationActivity list = openConversations(me);
        String first = list.conversations.get(0).targetId;
        String second = list.conversations.get(1).targetId;
        pickMore(list, 1);
        confirm();
        Start.waitFor("the conversations gone at the server", () -> !listed(me.id, first) && !listed(me.id, second));
        Start.waitFor("the list empty", () -> list.conversationCount == 0 && list.conversations.isEmpty());
    }

    // A conversation deleted from its menu goes from the server's list and from the screen.
    @Test
    public void aConversationIsDeletedFromItsMenu() throws Exception {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        SixinConversationActivity list = openConversations(me);
        ConversationItem ann = ann(list);
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null,
                list.listView.getHeaderViewsCount() + list.conversations.indexOf(ann), 0);
        list.onContextItemSelected(new RoboMenuItem(SixinConversationActivity.MENU_DELETE) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        confirm();
        Start.waitFor("Ann's conversation gone at the server", () -> !listed(me.id, ann.targetId));
        Start.waitFor("Ann's conversation gone from the screen", () -> list.conversationCount == 1
                && list.conversations.size() == 1 && "Bob".equals(list.conversations.get(0).targetNickname));
    }

    /** Signs in Me, to whom Ann and Bob wrote, and opens the stranger conversations with theirs listed. */
    private static SixinConversationActivity openConversations(Store.Account me) throws Exception {
        // the messages and conversations that an earlier test's program cached
        ReflectionHelpers.setStaticField(SixinManager.class, "instance", null);
        SixinManager.messageCache.clear();
        // the list's loads: the screen's own and one for each message's alert, which may answer
        // later than the screen's; the tests act once all three have answered
        AtomicInteger loads = new AtomicInteger();
        SixinManager.getInstance().addListener(new LoadCallback() {
            @Override
            public void onLoadStarted() {
                loads.incrementAndGet();
            }

            @Override
            public void onLoadFinished() {
            }
        });
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        Store.Account bob = Start.newUser("Bob", "13800000003", "secret3");
        SixinPart sixin = Start.server().part(SixinPart.class);
        sixin.send(ann.id, me.id, "Hello from Ann");
        sixin.send(bob.id, me.id, "Hello from Bob");
        XMTabActivity tabs = Start.logIn(me, "secret1");
        ConversationThreads.open(tabs, "500@xiaomi.com");
        SixinConversationActivity list = Start.waitForScreen(SixinConversationActivity.class);
        Start.waitFor("the two conversations", () -> loads.get() >= 3 && list.conversationCount == 2);
        return list;
    }

    /** Picks an entry of the list's "more" menu. */
    private static void pickMore(SixinConversationActivity list, int which) {
        list.moreButton.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Whether the server still lists the user's conversation with the other user. */
    private static boolean listed(String user, String other) {
        for (SixinPart.Message m : Start.server().part(SixinPart.class).messages) {
            if (m.from.equals(other) && m.to.equals(user) && !m.deletedBy.contains(user)) {
                return true;
            }
        }
        return false;
    }
}
