/*
 * Creates a user with one friend through the WallListActivityTest helpers, posts two of the user's
 * own and one of the friend's, logs in and opens the wall entry on the me tab. The personal wall
 * must list only the two own posts, the newer first. The test then opens a row's detail, deletes
 * the post through the confirmation dialog and, once the list is on top again, checks that the
 * post's text is gone.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;
import standin.WallPart;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalWallListActivityTest {

    // The personal wall, opened from the me tab, shows the user's own posts (not the friends'), and drops one deleted in its detail.
    @Test
    public void showsOwnPosts() {
        // users[0] is the one who logs in, and users[1] is the friend whose post must not appear.
        Store.Account[] users = WallListActivityTest.meAndFriends("Alice");
        Store.Account me = users[0];
        Store.Account alice = users[1];
        WallPart wall = Start.server().part(WallPart.class);
        wall.newPost(me, "My first post", "");
        wall.newPost(alice, "Hello from Alice", "");
        wall.newPost(me, "My second post", "");
        XMTabActivity tabs = Start.logIn(me, "secret1");
        // Tab index 4 is the one whose activity is MeActivity.
        MeActivity meTab = WallListActivityTest.openTab(tabs, 4, MeActivity.class);

        meTab.findViewById(R.id.my_wall).performClick();
        PersonalWallListActivity personal = Start.waitForScreen(PersonalWallListActivity.class);
        Start.waitFor("my two posts", () -> personal.wallItems.size() == 2);
        // A step after wallItems fills lets the adapter catch up before its count is checked.
        Start.step();
        // Newest first: the post created last sits at index 0.
        assertEquals("My second post", personal.wallItems.get(0).content);
        assertEquals("My first post", personal.wallItems.get(1).content);
        assertEquals(2, personal.adapter.getCount());
        Start.shot(personal, "personal_wall");

        // one of them deleted from its detail: gone from the list on return
        WallListActivityTest.tapRow(personal.getListView(), 1);
        Start.waitForScreen(WallDetailActivity.class).findViewById(R.id.wall_detail_report_or_delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list is on top again only after the detail has closed following the delete; the step
        // below lets the refreshed list draw before its texts are read.
        Start.waitFor("the list again", () -> Start.top() == personal);
        Start.step();
        assertFalse(Start.texts(personal.getListView()).contains("My second post"));
    }
}
