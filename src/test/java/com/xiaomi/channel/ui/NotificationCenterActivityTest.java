package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.xiaomi.channel.providers.NotificationMessageProvider;
import com.xiaomi.channel.providers.WifiMessage$NotificationMessage;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class NotificationCenterActivityTest {

    // The centre lists the stored notifications, newest first, with their text.
    @Test
    public void listsTheStoredNotifications() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(NotificationMessageProvider.class, NotificationMessageProvider.AUTHORITY);
        WifiMessage$NotificationMessage.insertMessages(new JSONArray(
                "[{\"id\":7,\"create_time\":1000,\"msg_type\":1,\"status\":0,\"resource\":\"r\",\"msg_data\":{\"msg\":\"older\"}},"
                + "{\"id\":8,\"create_time\":2000,\"msg_type\":1,\"status\":0,\"resource\":\"s\",\"msg_data\":{\"msg\":\"newer\"}}]"),
                context);

        NotificationCenterActivity activity = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        for (int i = 0; i < 250 && activity.adapter.getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(2, activity.adapter.getCount());
        assertEquals("newer", NotificationCenterActivity.notificationItems.get(0).msgData);
        assertEquals(View.GONE, activity.noContentArea.getVisibility());
    }
}
