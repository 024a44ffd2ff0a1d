/*
 * Tests MucComposeMessageActivity and MucMessageCache with no server. setUp registers the SMS and
 * buddy content providers and stores an account. storeGroup writes a group to BuddyCache, and
 * messages go straight into the database with bulkInsertMucMessages. open starts the activity as
 * other screens do, and waitFor pumps the main looper until the adapter has enough rows. The last
 * test drives the MucMessageCache singleton directly to check ordering, redelivery and the
 * acknowledgment that replaces an own message's local id with the server's sequence.
 */
package com.xiaomi.channel.ui.bigGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.Start;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.providers.BuddyProvider;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class MucComposeMessageActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric registers no content providers by itself, so both must be set up before the
        // activity or the bulk insert queries them.
        Robolectric.setupContentProvider(SmsContentProvider.class, SmsContentProvider.AUTHORITY);
        Robolectric.setupContentProvider(BuddyProvider.class, BuddyProvider.AUTHORITY);
        Start.storeAccount(context);
    }

    /** A group the user is a member of, stored with the given last sequence. */
    private void storeGroup(String account, long rowId, long lastSeq) {
        // The group's info travels as JSON in the entry's external ids; BuddyCache.putEntries then
        // makes it findable by account.
        BigGroupInfo info = new BigGroupInfo();
        info.setGroupId(account);
        info.setGroupName("Hikers");
        info.setLastMsgSeq(lastSeq);
        BuddyEntry entry = new BuddyEntry();
        entry.accountId = account;
        entry.rowId = rowId;
        entry.buddyType = BuddyEntry.TYPE_EXTENDED;
        entry.setExternalIds(info.toJson());
        ArrayList<BuddyEntry> entries = new ArrayList<BuddyEntry>();
        entries.add(entry);
        BuddyCache.putEntries(entries);
    }

    /**
     * Builds an inbound message whose msg id is the group sequence, sent from 20000.
     */
    private MucMessage message(String group, long seq, String body) {
        MucMessage m = new MucMessage();
        m.setMsgId(seq);
        m.setGroupId(group);
        m.setFromId("20000");
        m.setFromRes("20000");
        m.setInbound(true);
        m.setOutboundStatus(0);
        m.setSendTime(System.currentTimeMillis());
        m.setBody(body);
        return m;
    }

    /**
     * Builds an outgoing message with status 1; no msg id is set, so getMsgId returns the one
     * MucMessage gave it, which the cache test treats as the local id.
     */
    private MucMessage outgoing(String group, String body) {
        MucMessage m = new MucMessage();
        m.setGroupId(group);
        m.setToId(group);
        m.setFromId("10086");
        m.setInbound(false);
        m.setOutboundStatus(1);
        m.setSendTime(System.currentTimeMillis());
        m.setBody(body);
        return m;
    }

    /** What MucChatClickListener and BigGroupListActivity send. */
    private MucComposeMessageActivity open(String group) {
        Intent intent = new Intent(context, MucComposeMessageActivity.class);
        intent.putExtra("account_name", group);
        // setup() runs create, start and resume, so the activity starts loading at once.
        return Robolectric.buildActivity(MucComposeMessageActivity.class, intent).setup().get();
    }

    /**
     * Tries up to 250 rounds of 20 ms, about 5 s, idling the main looper each time so that posted
     * work runs; a final idle runs whatever was queued after the count was reached. It never fails
     * on a timeout; the assertions after it do.
     */
    private void waitFor(MucComposeMessageActivity activity, int count) throws InterruptedException {
        for (int i = 0; i < 250 && activity.messageAdapter.getCount() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensTheGroupAndShowsItsStoredMessage() throws InterruptedException {
        // The last sequence of 7 matches the sequence of the one stored message.
        storeGroup("301.muc", 31, 7);
        List<MucMessage> stored = new ArrayList<MucMessage>();
        stored.add(message("301.muc", 7, "see you at the lake"));
        WifiMessage$Sms.bulkInsertMucMessages(stored, context);

        MucComposeMessageActivity activity = open("301.muc");
        waitFor(activity, 1);

        // The activity not finishing shows that it accepted the stored group.
        assertFalse(activity.isFinishing());
        assertEquals("Hikers", activity.titleView.getText().toString());
        assertEquals(1, activity.messageAdapter.getCount());
        View row = activity.messageAdapter.getView(0, null, activity.listView);
        assertEquals("see you at the lake", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void aTapOnALocationWithoutItsMapShowsItsAddress() throws InterruptedException {
        storeGroup("302.muc", 32, 8);
        // The message is stored with type 6, and its body is the text expected back in
        // receive_address after the tap.
        MucMessage place = message("302.muc", 8, "West Lake");
        place.setMessageType(6);
        WifiMessage$Sms.bulkInsertMucMessages(java.util.Collections.singletonList(place), context);
        MucComposeMessageActivity activity = open("302.muc");
        waitFor(activity, 1);

        // the list's first row is its pull-down header
        View row = activity.messageAdapter.getView(0, null, activity.listView);
        // The item click uses position 1 because of the header, and id 8, the message's sequence.
        activity.listView.performItemClick(row, 1, 8);
        assertEquals("West Lake", ((TextView) row.findViewById(R.id.receive_address)).getText().toString());
    }

    @Test
    public void theGroupListStaysInSequenceOrderAndTakesTheServerSequenceOnAck() {
        // The cache is a process-wide singleton, so each test uses its own group id to keep the
        // lists apart.
        MucMessageCache cache = MucMessageCache.getInstance();
        // appendMessage returns true when it adds; appending 12 and then 10 still leaves them
        // ordered 10, 12.
        assertTrue(cache.appendMessage(message("303.muc", 12, "second")));
        assertTrue(cache.appendMessage(message("303.muc", 10, "first")));
        // the same sequence again is a redelivery
        assertFalse(cache.appendMessage(message("303.muc", 12, "second again")));
        List<MucMessage> list = cache.getMessages("303.muc");
        assertEquals(2, list.size());
        assertEquals("first", list.get(0).getBody());
        assertEquals("second", list.get(1).getBody());

        // an own message waits under its local id until the server's "sent" gives it a sequence
        MucMessage own = outgoing("303.muc", "mine");
        // The local id is read before caching, since updateSentMessage finds the message by it.
        long localId = own.getMsgId();
        cache.cacheMessage(own, context);
        // An acknowledgment with sequence 13 and time 5000 gives the message id 13, status 3 and
        // the server's send time.
        assertTrue(cache.updateSentMessage(String.valueOf(localId), 13, 5000L, context));
        assertEquals(13, own.getMsgId());
        assertEquals(3, own.getOutboundStatus());
        assertEquals(5000L, own.getSendTime());
        // a sequence already in the group is refused
        MucMessage other = outgoing("303.muc", "again");
        cache.cacheMessage(other, context);
        // Sequence 12 is already in the group's list, so the acknowledgment is refused and the
        // message keeps status 1.
        assertFalse(cache.updateSentMessage(String.valueOf(other.getMsgId()), 12, 6000L, context));
        assertEquals(1, other.getOutboundStatus());
    }
}
