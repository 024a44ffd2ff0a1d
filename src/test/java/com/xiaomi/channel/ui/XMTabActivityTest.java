package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class XMTabActivityTest {

    // The tab screen the application opens after log-in: five tabs, on the conversations tab.
    @Test
    public void opensOnTheConversationsTab() {
        XMTabActivity activity = Robolectric.buildActivity(XMTabActivity.class).setup().get();

        int[] labels = { R.string.main_tab_search_friend, R.string.main_tab_friends, R.string.main_tab_conersation,
                R.string.main_tab_wall, R.string.me };
        for (int label : labels) {
            assertNotNull(shadowOf(activity.getTabHost()).getSpecByTag(activity.getString(label)));
        }
        assertEquals(2, activity.getTabHost().getCurrentTab());
        assertEquals(activity.getString(R.string.main_tab_conersation), activity.getTabHost().getCurrentTabTag());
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
