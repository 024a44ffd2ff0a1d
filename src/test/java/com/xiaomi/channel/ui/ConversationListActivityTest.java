package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.providers.SmsContentProvider;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class ConversationListActivityTest {
    private static final String BUDDY = "20000@xiaomi.com";
    private static final long BUDDY_ID = 5;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SmsContentProvider.class, SmsContentProvider.AUTHORITY);
        XMAccount account = new XMAccount("user", "hash", "10086", "me", "device", null);
        account.setSession("sid", "token");
        new XMAccountManager(context).saveAccount(account);
        XiaoMiJID.reset();
        BuddyEntry entry = new BuddyEntry();
        entry.rowId = BUDDY_ID;
        entry.accountId = BUDDY;
        entry.nickname = "Alice";
        entry.buddyType = 1;
        ArrayList<BuddyEntry> entries = new ArrayList<BuddyEntry>();
        entries.add(entry);
        BuddyCache.putEntries(entries);
    }

    @Test
    public void theQueryListsTheStoredConversation() throws InterruptedException {
        long now = System.currentTimeMillis();
        WifiMessage$Sms.insertMessage(new MessageData("hi there", true, false, 0, now, now, BUDDY_ID, "s1", 0L, 1,
                null, 0L, 0L, null), context);

        // What the tab screen's content observer does when the threads change; the list screen
        // shows sConversationList.
        ConversationListActivity.sConversationList = null;
        ConversationListActivity.queryConversations(false);
        for (int i = 0; i < 250 && ConversationListActivity.sQueryRunning; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(ConversationListActivity.sConversationList);
        assertEquals(1, ConversationListActivity.sConversationList.size());
        ConversationListItemData data = ConversationListActivity.sConversationList.get(0);
        assertEquals(BUDDY_ID, data.getBuddyId());
        assertEquals(BUDDY, data.getAccount());
    }
}
