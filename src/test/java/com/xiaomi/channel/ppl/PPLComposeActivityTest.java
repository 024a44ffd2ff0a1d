/*
 * Tests the bump chat screen on its own, without sign-in or server. setUp registers the SMS
 * content provider and stores an account, storeBuddy and insert write a partner and messages
 * through WifiMessage$Buddy and WifiMessage$Sms, and open starts PPLComposeActivity with the
 * intent its callers send. One test checks which messages the screen lists and in what order, the
 * guide step and the edit mode's selection. The other checks that an unknown buddy id closes the
 * screen.
 */
package com.xiaomi.channel.ppl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.xiaomi.channel.Start;
import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.SmsContentProvider;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Sms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class PPLComposeActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registered under its authority so the WifiMessage helpers' content-resolver calls reach
        // it.
        Robolectric.setupContentProvider(SmsContentProvider.class, SmsContentProvider.AUTHORITY);
        Start.storeAccount(context);
    }

    /** A bump partner as the bump stores it; its row id. */
    private long storeBuddy(String account, String nickname) {
        BuddyEntry entry = new BuddyEntry(account);
        entry.nickname = nickname;
        entry.buddyType = 19;
        WifiMessage$Buddy.insertEntry(entry, context, false);
        // The row id is read back by account name, not taken from the insert.
        return WifiMessage$Buddy.getIdByAccountName(account, context);
    }

    private long insert(String body, boolean inbound, long buddyId, int type, long time) {
        // time fills both time fields; the body, direction, buddy row and type vary by call.
        return WifiMessage$Sms.insertMessage(new MessageData(body, inbound, true, 2, time, time, buddyId, null, 0L,
                type, null, 0L, 0L, null), context);
    }

    /** What PPLItemClickListener and PPLCompleteRecordingActivity send. */
    private ActivityController<PPLComposeActivity> open(long buddyId) {
        Intent intent = new Intent(context, PPLComposeActivity.class);
        // The flags of the real callers, so the screen starts as it does for them.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("buddyIdFromIntent", buddyId);
        // setup() runs create, start and resume, so the assertions see the screen after its first
        // load.
        return Robolectric.buildActivity(PPLComposeActivity.class, intent).setup();
    }

    @Test
    public void opensTheBumpChatListsItsBumpMessagesAndEditsASelection() {
        long id = storeBuddy("20041@xiaomi.com", "Stranger");
        long now = System.currentTimeMillis();
        long tip = insert("001$Say hello first", true, id, 25, now - 3000);
        long heard = insert("20041.spx", true, id, 23, now - 2000);
        long said = insert("me.spx", false, id, 23, now - 1000);
        // neither a plain text of the buddy nor another buddy's voice belongs to the bump chat
        insert("plain text", true, id, 1, now);
        insert("other.spx", true, id + 1, 23, now);

        ActivityController<PPLComposeActivity> controller = open(id);
        PPLComposeActivity activity = controller.get();

        assertFalse(activity.isFinishing());
        // currentBuddyId is static and names the open chat's buddy while the screen is resumed;
        // pause sets it back to 0, as checked at the end.
        assertEquals(id, PPLComposeActivity.currentBuddyId);
        // exchangeId is the account's part before @xiaomi.com.
        assertEquals("20041", activity.exchangeId);
        // Three rows: the tip of type 25 and the two voices of type 23; the plain text and the
        // other buddy's voice are left out.
        assertEquals(3, activity.adapter.getCount());
        // newest at the bottom
        assertEquals(said, activity.adapter.getItemId(2));
        // Sorted by time: the tip at now - 3000 comes first and the own voice at now - 1000 last.
        assertEquals(tip, activity.adapter.getItemId(0));
        // one voice message each way makes one step of the guide
        assertEquals(1, activity.guideStep);

        // The edit button toggles checkable mode; delete stays disabled until a row is selected.
        activity.editButton.performClick();
        assertTrue(activity.adapter.isCheckable());
        assertEquals(View.VISIBLE, activity.editPanel.getVisibility());
        assertFalse(activity.deleteButton.isEnabled());
        // Drives the row's check listener directly, with no button, to select the heard voice by
        // its id.
        new SelectionCheckListener(activity.adapter, heard).onCheckedChanged(null, true);
        assertTrue(activity.deleteButton.isEnabled());
        HashSet<Long> picked = activity.adapter.getSelectedIds();
        assertEquals(1, picked.size());
        assertTrue(picked.contains(heard));
        // after a pending refresh the set keeps the rows that stay, so nothing kept is everything
        activity.adapter.markNeedsRefresh();
        // After markNeedsRefresh the selected set holds all three rows.
        assertEquals(3, activity.adapter.getSelectedIds().size());
        activity.editButton.performClick();
        assertFalse(activity.adapter.isCheckable());
        assertEquals(View.GONE, activity.editPanel.getVisibility());

        controller.pause();
        assertEquals(0, PPLComposeActivity.currentBuddyId);
    }

    @Test
    public void anUnknownBuddyClosesTheScreen() {
        // Buddy row 99 doesn't exist, so the screen is already finishing after setup.
        assertTrue(open(99).get().isFinishing());
    }
}
