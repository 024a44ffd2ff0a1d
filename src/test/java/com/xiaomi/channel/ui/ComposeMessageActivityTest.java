/*
 * Robolectric tests drive ComposeMessageActivity against a real SmsContentProvider, with one
 * cached buddy that every test opens. setUp must run before each test: it registers the provider,
 * network globals, the shared thread pool, the stored account and the buddy cache, so creating the
 * screen can resolve the buddy. The tests then wait on the screen's adapter through waitFor, or
 * query the provider through outgoing() to check what a send stored.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.xiaomi.channel.Start;
import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.SmsContentProvider;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel_mface.LayoutTestApplication;
import com.xiaomi.channel_mface.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class ComposeMessageActivityTest {
    /**
     * BUDDY is the account the cache maps to row id BUDDY_ID, and outgoing() filters on that id,
     * so the two must stay paired.
     */
    private static final String BUDDY = "20000@xiaomi.com";
    private static final long BUDDY_ID = 5;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SmsContentProvider.class, SmsContentProvider.AUTHORITY);
        // the downloads the main process sets up; the screen's smiley picker asks them
        AppGlobals.initNetwork(context, null);
        // the pool that ChannelApplication's main process makes; the screen's list refreshes run on it
        if (ChannelApplication.getThreadPool() == null) {
            // Set only when no pool exists, so later tests in the same JVM reuse the first pool;
            // it holds three fixed threads with an unbounded queue.
            ReflectionHelpers.setStaticField(ChannelApplication.class, "threadPool",
                    new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
        }
        Start.storeAccount(context);
        BuddyEntry entry = new BuddyEntry();
        entry.rowId = BUDDY_ID;
        entry.accountId = BUDDY;
        entry.nickname = "Alice";
        entry.buddyType = 1;
        ArrayList<BuddyEntry> entries = new ArrayList<BuddyEntry>();
        entries.add(entry);
        // Caching BUDDY is what keeps open(BUDDY) alive, while the uncached account in the third
        // test makes the screen finish.
        BuddyCache.putEntries(entries);
    }

    /**
     * The screen is created but not shown: binding rows needs the bubble layouts' ids, which the
     * generated layouts do not carry yet.
     */
    private ComposeMessageActivity open(String account) {
        return Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(context, account)).create().get();
    }

    private void waitFor(ComposeMessageActivity activity, int count) throws InterruptedException {
        // Polls at most 250 times at 20 ms, about five seconds. Sleeping lets pool threads post
        // their results, and idling the main looper runs them. It returns silently on timeout, so
        // the asserts that follow report the failure. With count 0 it only waits for the adapter
        // to exist.
        for (int i = 0; i < 250 && (activity.messageAdapter == null || activity.messageAdapter.getCount() < count); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Drains anything posted after the last check, so a count already reached still has its
        // pending UI work run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor outgoing() {
        // Keeps only outbound rows (is_inbound = 0) for this buddy; the column order fixes the
        // indexes 0, 1 and 2 used by the getters.
        return context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI,
                new String[] { "body", "outbound_status", "type" }, "sender_id = ? AND is_inbound = 0",
                new String[] { String.valueOf(BUDDY_ID) }, null);
    }

    @Test
    public void opensTheBuddysChatAndSendsTheTypedText() throws InterruptedException {
        long now = System.currentTimeMillis();
        WifiMessage$Sms.insertMessage(new MessageData("hi there", true, false, 0, now, now, BUDDY_ID, "s1", 0L, 1,
                null, 0L, 0L, null), context);

        // What ChannelLauncherActivity sends to open a chat.
        ComposeMessageActivity activity = open(BUDDY);
        waitFor(activity, 1);
        assertFalse(activity.isFinishing());
        assertEquals("Alice", activity.getTitle().toString());
        assertEquals(1, activity.messageAdapter.getCount());

        // Padded with spaces: the check below expects "see you at five", so the send trims the
        // text before storing it.
        activity.messageEditor.setText("  see you at five ");
        activity.sendButton.performClick();
        // Two rows means the stored incoming message plus the one just sent.
        waitFor(activity, 2);

        assertEquals("", activity.messageEditor.getText().toString());
        assertEquals(2, activity.messageAdapter.getCount());
        Cursor c = outgoing();
        try {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals("see you at five", c.getString(0));
            // stored unsent until the server's ack marks it sent
            assertEquals(WifiMessage$Sms.STATUS_UNSENT, c.getInt(1));
            assertEquals(ComposeMessageActivity.TYPE_TEXT, c.getInt(2));
        } finally {
            c.close();
        }
    }

    @Test
    public void theBuddysTypingShowsAndOthersDoNot() {
        ComposeMessageActivity activity = open(BUDDY);
        Intent typing = new Intent("com.xiaomi.channel.composing_received").putExtra("from", "30000@xiaomi.com/phone");
        context.sendBroadcast(typing);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(context.getString(R.string.is_typing).equals(activity.statusText.getText().toString()));

        // Replacing the extra with BUDDY plus "/phone" shows the part after the slash is ignored
        // when matching the sender.
        context.sendBroadcast(typing.putExtra("from", BUDDY + "/phone"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.is_typing), activity.statusText.getText().toString());
    }

    @Test
    public void anUnknownAccountClosesTheScreenAndBlankTextIsNotSent() throws InterruptedException {
        // The account is not in BuddyCache, so create finishes the screen.
        ComposeMessageActivity unknown = open("99999@xiaomi.com");
        assertTrue(unknown.isFinishing());

        ComposeMessageActivity activity = open(BUDDY);
        waitFor(activity, 0);
        // Whitespace only trims to nothing, and the query below asserts that no outbound row was
        // stored.
        activity.messageEditor.setText("   ");
        activity.sendButton.performClick();
        waitFor(activity, 0);
        Cursor c = outgoing();
        try {
            assertEquals(0, c.getCount());
        } finally {
            c.close();
        }
    }

    @Test
    public void aSavedDraftIsKeptOnceAndStaysOutOfTheChat() throws Exception {
        ComposeMessageActivity activity = open(BUDDY);
        waitFor(activity, 0);

        // get() blocks until each task ends, so the second save runs after the first. Finding a
        // single draft holding "second words" shows that a newer draft replaces the older one.
        new SmsSendTask(activity, "first words").execute().get();
        new SmsSendTask(activity, "second words").execute().get();

        Cursor c = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] { "body" },
                WifiMessage$Sms.SELECTION_SENDER_DRAFT, new String[] { String.valueOf(BUDDY_ID) }, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("second words", c.getString(0));
        } finally {
            c.close();
        }
        // After the requery the adapter stays at 0, so draft rows are left out of the chat list.
        activity.requeryMessages();
        waitFor(activity, 0);
        assertEquals(0, activity.messageAdapter.getCount());
    }
}
