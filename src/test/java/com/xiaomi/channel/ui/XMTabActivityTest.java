package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelApplication.class)
public class XMTabActivityTest {

    // The tab screen the application opens after log-in: five tabs, the conversations tab first.
    @Test
    public void opensOnTheConversationsTab() {
        XMTabActivity activity = Robolectric.buildActivity(XMTabActivity.class).setup().get();

        assertEquals(5, activity.getTabWidget().getTabCount());
        assertEquals(2, activity.getTabHost().getCurrentTab());
        assertEquals(activity.getString(R.string.main_tab_conersation), activity.getTabHost().getCurrentTabTag());
        assertTrue(activity.getCurrentActivity() instanceof ConversationListActivity);
    }

    // The new-notifications notice opens the tab screen with this extra; it shows the centre.
    @Test
    public void notificationNoticeOpensTheNotificationCentre() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XMTabActivity.class);
        intent.putExtra("extra_open_notification_center", true);
        XMTabActivity activity = Robolectric.buildActivity(XMTabActivity.class, intent).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationCenterActivity.class.getName(), next.getComponent().getClassName());
    }
}
