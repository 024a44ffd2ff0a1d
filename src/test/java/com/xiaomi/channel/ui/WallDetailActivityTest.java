/*
 * Drives the wall's detail screen under Robolectric against the server object from Start. Each
 * test puts accounts and posts on the server's WallPart, logs in, opens the wall tab and taps
 * through to WallDetailActivity. The checks read both the screen's own lists and the server's Post
 * objects, so the two must stay in step. Each wait is a named condition passed to Start.waitFor,
 * because the screens load their data in the background. The third test replaces the process-wide
 * default ProxySelector for one call and puts the old one back in a finally block.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.widget.EditText;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.util.WallUtils;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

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
public class WallDetailActivityTest {

    // A reply and a like on a friend's post, from its detail: kept at the stand-in, shown in the detail and the like list.
    @Test
    public void replyAndLikeAFriendsPost() {
        // The first account returned is the one that logs in; the named friends follow in the
        // order given.
        Store.Account[] users = WallListActivityTest.meAndFriends("Alice", "Bob");
        Store.Account me = users[0];
        Store.Account alice = users[1];
        Store.Account bob = users[2];
        WallPart wall = Start.server().part(WallPart.class);
        WallPart.Post post = wall.newPost(alice, "Hello from Alice", "");
        // Bob's reply goes in before login, so the detail opens with exactly one reply; the later
        // wait for two replies depends on this count.
        wall.reply(post, bob, "nice one");
        XMTabActivity tabs = Start.logIn(me, "secret1");
        WallListActivity wallList = WallListActivityTest.openTab(tabs, 3, WallListActivity.class);
        Start.waitFor("the post", () -> wallList.wallItems.size() == 1);

        // With a single post listed, position 1 is the row that opens it.
        WallListActivityTest.tapRow(wallList.getListView(), 1);
        WallDetailActivity detail = Start.waitForScreen(WallDetailActivity.class);
        Start.waitFor("bob's reply", () -> detail.replyList.size() == 1);
        // The comment input opens a separate FloatInputActivity, and the reply typed there comes
        // back to the detail, which then lists it.
        detail.findViewById(R.id.input_comment).performClick();
        FloatInputActivity input = Start.waitForScreen(FloatInputActivity.class);
        ((EditText) input.findViewById(R.id.input_edit)).setText("thanks");
        input.findViewById(R.id.ok_btn).performClick();
        Start.waitFor("my reply shown", () -> detail.replyList.size() == 2);
        // Index 1 is the new reply because Bob's reply already holds index 0 in the post's list.
        assertEquals("thanks", post.replies.get(1).message);
        assertEquals(me, post.replies.get(1).replier);

        detail.findViewById(R.id.wall_detail_like_btn).performClick();
        Start.waitFor("the like kept", () -> post.likes.containsKey(me.id));
        // The server-side wait comes first, and then the screen's disabled like button shows that
        // the detail reflects the like.
        Start.waitFor("the like shown", () -> !detail.likeButton.isEnabled());
        Start.shot(detail, "wall_detail");
        // The like count area sits in the detail's header view, so it is looked up there rather
        // than in the activity's content.
        detail.headerView.findViewById(R.id.like_count_display_area).performClick();
        LikeListActivity likes = Start.waitForScreen(LikeListActivity.class);
        Start.waitFor("my like listed", () -> likes.likes.size() == 1);
        // Only the user's like exists, so the single entry must carry the user's nickname.
        assertEquals("Me", likes.likes.get(0).likerNickname);
        Start.shot(likes, "wall_like_list");
    }

    // Deleting one's own post from its detail: gone at the stand-in and from the wall.
    @Test
    public void deleteOwnPost() {
        Store.Account[] users = WallListActivityTest.meAndFriends("Alice");
        Store.Account me = users[0];
        Store.Account alice = users[1];
        WallPart wall = Start.server().part(WallPart.class);
        // The user's own post is kept so that its deleted flag can be read at the server after
        // confirming.
        WallPart.Post mine = wall.newPost(me, "Mine to delete", "");
        wall.newPost(alice, "Hello from Alice", "");
        XMTabActivity tabs = Start.logIn(me, "secret1");
        WallListActivity wallList = WallListActivityTest.openTab(tabs, 3, WallListActivity.class);
        Start.waitFor("the posts", () -> wallList.wallItems.size() == 2);

        // Row 2 opens the user's own post here, as the content check just below confirms before
        // anything is deleted.
        WallListActivityTest.tapRow(wallList.getListView(), 2);
        WallDetailActivity detail = Start.waitForScreen(WallDetailActivity.class);
        assertEquals("Mine to delete", detail.wallItem.content);
        // For the user's own post this button asks for confirmation in an AlertDialog, which is
        // confirmed through Robolectric's latest-dialog shadow.
        detail.findViewById(R.id.wall_detail_report_or_delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail leaving the top marks the end of the delete, and the deleted flag is read
        // only after that.
        Start.waitFor("the detail closed", () -> Start.top() != detail);
        assertTrue(mine.deleted);
        // The wall list drops the post on its own schedule, so it gets its own wait rather than a
        // direct size check.
        Start.waitFor("the post gone from the wall", () -> wallList.wallItems.size() == 1);
        assertEquals("Hello from Alice", wallList.wallItems.get(0).content);
    }

    // A post by someone who is no buddy here yet opens with the author's name; the author is asked for off the UI thread,
    // as a device, which refuses network there, needs.
    @Test
    public void aNonBuddysPostShowsItsAuthor() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account alice = Start.newUser("Alice", "13800000002", "secret2");
        XMTabActivity tabs = Start.logIn(me, "secret1");
        // friends at the server after the sign-in's sync, so not yet a buddy of the program's
        Start.server().store.befriend(me, alice);
        WallPart.Post post = Start.server().part(WallPart.class).newPost(alice, "Hello from Alice", "");
        // The item is built from the post id alone; the assertion checks that it comes without a
        // poster id of its own (-1), so the screen has to fetch the author.
        WallUtils$WallItemData item = WallUtils.fetchItemsByActivityIds(new String[] {post.id}, tabs).get(0);
        assertEquals(-1, item.posterId);
        // The old selector is kept so that requests off the main thread still route as before, and
        // so the finally block can put it back for later tests.
        ProxySelector plain = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Any connection that picks a proxy on the main looper throws the exception a
                // device raises, so a lookup made on the UI thread fails here as it would there.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw new NetworkOnMainThreadException();
                }
                return plain.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                plain.connectFailed(uri, address, e);
            }
        });
        // The finally block restores the default even when the wait times out, because the
        // selector is global to the process.
        try {
            NotificationCenterActivity.openWallItem(item, tabs);
            WallDetailActivity detail = Start.waitForScreen(WallDetailActivity.class);
            // The wait passes only once the header's collected text holds the author's name
            // followed by a bar.
            Start.waitFor("Alice named", () -> Start.texts(detail.headerView).contains("Alice|"));
        } finally {
            ProxySelector.setDefault(plain);
        }
    }
}
