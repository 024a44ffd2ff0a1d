package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.providers.BuddyProvider;
import com.xiaomi.channel.providers.RemindContentProvider;
import com.xiaomi.channel.providers.SmsContentProvider;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class RemindSetTimeActivityTest {

    // A text reminder set for one chat (no recipient picker): OK stores the reminder at the chosen
    // time with its text and goes back to that chat.
    @Test
    public void okStoresTheReminderAndReturnsToTheChat() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(RemindContentProvider.class, RemindContentProvider.AUTHORITY);
        Robolectric.setupContentProvider(SmsContentProvider.class, SmsContentProvider.AUTHORITY);
        Robolectric.setupContentProvider(BuddyProvider.class, BuddyProvider.AUTHORITY);
        XMAccount account = new XMAccount("user", "hash", "10086", "me", "device", null);
        account.setSession("sid", "token");
        new XMAccountManager(context).saveAccount(account);
        XiaoMiJID.reset();

        Intent intent = new Intent(context, RemindSetTimeActivity.class);
        intent.putExtra("remind_content_type", 0);
        intent.putExtra("remind_text_content", "drink water");
        intent.putExtra("is_show_recipient_activity", false);
        intent.putExtra("target_account_name", "20000@xiaomi.com");
        RemindSetTimeActivity activity = Robolectric.buildActivity(RemindSetTimeActivity.class, intent).setup().get();
        activity.selectedDay = activity.dayKeys[1];
        activity.findViewById(R.id.remind_set_ok_btn).performClick();

        Cursor c = context.getContentResolver().query(WifiMessage$Remind.CONTENT_URI, WifiMessage$Remind.PROJECTION,
                null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("drink water", c.getString(WifiMessage$Remind.INDEX_REMIND_TEXT));
            assertEquals(activity.remindTime, c.getLong(WifiMessage$Remind.INDEX_REMIND_TIME));
            assertTrue(activity.remindTime > System.currentTimeMillis());
        } finally {
            c.close();
        }
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), next.getComponent().getClassName());
    }
}
