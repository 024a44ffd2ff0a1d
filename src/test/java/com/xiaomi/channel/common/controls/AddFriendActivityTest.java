/*
 * Starts the add-friend screen with the extras the search results use. It checks that the screen
 * closes at once with a toast, both for the user's own account and for a buddy already added as a
 * friend. The same intent is reused: account, nick and type are overwritten for the second case,
 * while refer stays b.
 */
package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class AddFriendActivityTest {

    @After
    public void tearDown() {
        XiaoMiJID.reset();
    }

    @Test
    public void refusesOneselfAndAFriendAlreadyAdded() {
        Context context = RuntimeEnvironment.getApplication();
        // Stores the account the screen compares against; per the toast asserted below, 10086
        // counts as the user's own.
        Start.storeAccount(context);

        // as the search results send it, for one's own account
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.putExtra("account", "10086");
        intent.putExtra("nick", "me");
        intent.putExtra("type", 5);
        intent.putExtra("refer", "b");
        AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(context.getString(com.xiaomi.channel.common.ResourceIds.cannot_add_self),
                ShadowToast.getTextOfLatestToast());

        // a buddy of type 1 is a friend already: no request goes out
        intent.putExtra("account", "10010");
        intent.putExtra("nick", "Bob");
        intent.putExtra("type", 1);
        activity = Robolectric.buildActivity(AddFriendActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        // friend_already_added is formatted with the nick, so the toast names the buddy.
        assertEquals(context.getString(com.xiaomi.channel.common.ResourceIds.friend_already_added, "Bob"),
                ShadowToast.getTextOfLatestToast());
    }
}
