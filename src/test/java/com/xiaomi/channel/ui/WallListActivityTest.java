/*
 * Checks the wall tab. Posts are made on the server's WallPart before login and must be listed,
 * and posts written on the phone must reach the server, pictures included. The helpers are shared
 * with other tests. meAndFriends makes befriended accounts, openTab gives a tab's page, tapRow
 * clicks a list row, and pickPicture plays a gallery pick. Because pages live inside
 * XMTabActivity, handBack must pass a finished input screen's result to the page by hand.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import standin.FilesPart;
import standin.Store;
import standin.WallPart;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallListActivityTest {

    // The wall tab lists the friends' posts, on screen as it opens, a reply shown with the replier's name and the likes.
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void wallTabListsFriendsPosts() {
        Store.Account[] users = meAndFriends("Alice", "Bob");
        Store.Account me = users[0];
        Store.Account alice = users[1];
        Store.Account bob = users[2];
        WallPart wall = Start.server().part(WallPart.class);
        WallPart.Post post = wall.newPost(alice, "Hello from Alice", "");
        wall.reply(post, bob, "nice one");
        wall.like(post, bob);
        wall.newPost(bob, "Bob was here", "");

        XMTabActivity tabs = Start.logIn(me, "secret1");
        WallListActivity wallList = openTab(tabs, 3, WallListActivity.class);
        Start.waitFor("two posts", () -> wallList.wallItems.size() == 2);
        // One step before the screenshot lets the list finish its layout.
        Start.step();
        Start.shot(tabs, "wall_list");
        ListView list = wallList.getListView();
        // More children than header views plus one means at least two post rows were drawn on
        // screen as the tab opened.
        assertTrue(list.getChildCount() > list.getHeaderViewsCount() + 1);
        // Bob's post is newer, so the newest-first list puts it at index 0.
        assertEquals("Bob was here", wallList.wallItems.get(0).content);
        // newerReply is the replier's nickname, a full-width colon, then the reply text.
        assertEquals("Bob\uff1anice one", wallList.wallItems.get(1).newerReply);
        assertEquals(1, wallList.wallItems.get(1).likeCount);
    }

    // A new post, text and then a picture, reaches the stand-in (the picture through the file host), for the friends.
    @Test
    public void newPostsReachTheStandIn() throws Exception {
        Store.Account[] users = meAndFriends("Alice");
        Store.Account me = users[0];
        WallPart wall = Start.server().part(WallPart.class);
        XMTabActivity tabs = Start.logIn(me, "secret1");
        WallListActivity wallList = openTab(tabs, 3, WallListActivity.class);

        // add_iv reveals the operation area. Its text button opens the post input screen.
        wallList.findViewById(R.id.add_iv).performClick();
        wallList.findViewById(R.id.wall_list_activity_operation_area_text).performClick();
        FloatInputActivity input = Start.waitForScreen(FloatInputActivity.class);
        ((EditText) input.findViewById(R.id.input_edit)).setText("Hello friends");
        input.findViewById(R.id.ok_btn).performClick();
        // The wall page lives inside the tab screen, so the input screen's result is delivered to
        // it with REQUEST_POST here.
        handBack(wallList, WallListActivity.REQUEST_POST, input);
        Start.waitFor("the post at the stand-in", () -> wall.postsOf(me).size() == 1);
        assertEquals("Hello friends", wall.postsOf(me).get(0).message);
        // the friend's wall sync, as her program asks for it, gives her the post
        Start.server().store.issueTokens(users[1]);
        // Calls the server over real HTTP, as the friend's program would. The JSON body carries
        // the post's message in an "m" field.
        try (InputStream sync = new URL("http://" + Start.server().httpHost() + "/v3/user/" + users[1].id
                + "/wall/sync?token=" + users[1].token).openStream()) {
            assertTrue(new String(sync.readAllBytes(), "UTF-8").contains("\"m\":\"Hello friends\""));
        }

        // A small JPEG is written to the app's files directory so that the gallery result can
        // point at a real file.
        File picture = new File(wallList.getFilesDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3080c0);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        input = pickPicture(wallList, picture);
        ((EditText) input.findViewById(R.id.input_edit)).setText("A picture");
        Start.shot(input, "wall_post_picture");
        input.findViewById(R.id.ok_btn).performClick();
        // The picture post's result comes back under FloatInputActivity.APP_SETTING, not
        // REQUEST_POST.
        handBack(wallList, FloatInputActivity.APP_SETTING, input);
        Start.waitFor("the picture post at the stand-in", () -> wall.postsOf(me).size() == 2);
        // Index 0 is the picture post made second, so postsOf lists newest first.
        WallPart.Post post = wall.postsOf(me).get(0);
        assertEquals("A picture", post.message);
        // The post's attachment key finds the uploaded file. Its byte count must equal the JPEG
        // written above.
        FilesPart.StoredFile file = Start.server().part(FilesPart.class).files.get(post.attachment);
        assertEquals(picture.length(), file.data.length);
        // Both posts must also reach status 2 on the phone's own page, not just arrive at the
        // server.
        Start.waitFor("both posts sent", () -> sent(wallList) == 2);
        Start.shot(wallList, "wall_new_posts");
    }

    // A picture whose file name has no extension is posted all the same.
    @Test
    public void aPictureNamedWithoutAnExtensionIsPosted() throws Exception {
        Store.Account me = meAndFriends("Alice")[0];
        WallPart wall = Start.server().part(WallPart.class);
        WallListActivity wallList = openTab(Start.logIn(me, "secret1"), 3, WallListActivity.class);
        // The file name has no extension, so any type detection has to work without a file suffix.
        File picture = new File(wallList.getFilesDir(), "picture");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FloatInputActivity input = pickPicture(wallList, picture);
        ((EditText) input.findViewById(R.id.input_edit)).setText("No extension");
        input.findViewById(R.id.ok_btn).performClick();
        handBack(wallList, FloatInputActivity.APP_SETTING, input);
        Start.waitFor("the picture post at the stand-in", () -> wall.postsOf(me).size() == 1);
        assertEquals("No extension", wall.postsOf(me).get(0).message);
    }

    /**
     * On a device with a card and a gallery, the wall's photo button picks the picture from the
     * gallery; the post's input screen that opens for it.
     */
    static FloatInputActivity pickPicture(WallListActivity wallList, File picture) {
        // Mounted storage and a resolver for the image pick intent are both set, so the photo
        // button finds a gallery to start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(wallList.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        wallList.findViewById(R.id.add_iv).performClick();
        wallList.findViewById(R.id.wall_list_activity_operation_area_photo).performClick();
        // getNextStartedActivity gives the pick intent the photo button sent. A RESULT_OK carrying
        // the file's URI is then returned as if the gallery answered.
        shadowOf(wallList).receiveResult(shadowOf(wallList).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        return Start.waitForScreen(FloatInputActivity.class);
    }

    /** The posts on the page that were sent (status 2). */
    static int sent(WallListActivity wallList) {
        // Counts the wall items whose status is 2. Items in any other status are not counted.
        int n = 0;
        for (WallUtils$WallItemData item : wallList.wallItems) {
            n += item.status == 2 ? 1 : 0;
        }
        return n;
    }

    /** Taps the list's row at that position, scrolled into view as the user would. */
    static void tapRow(ListView list, int position) {
        // Selecting the row and stepping scrolls it into the visible children first. The child
        // index is the position minus the first visible position, because ListView only holds
        // views for visible rows.
        list.setSelection(position);
        Start.step();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** Hands a finished screen's result to the tab page that started it, as the tab host does. */
    static void handBack(Activity page, int requestCode, Activity screen) {
        // Waiting until the screen is no longer on top ensures it has finished, so its result code
        // and intent are final.
        Start.waitFor("the screen closed", () -> Start.top() != screen);
        shadowOf(page).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** "Me" (password secret1) and friends of theirs with these names, at the stand-in. */
    public static Store.Account[] meAndFriends(String... names) {
        // Index 0 is "Me" and index i is names[i - 1]. For example, ("Alice", "Bob") gives Alice
        // the password secret2 and Bob secret3. Each friend is befriended with "Me" only, not with
        // each other. The phone number ends in i + 1, so a ninth name gives a number one digit
        // longer.
        Store.Account[] users = new Store.Account[names.length + 1];
        users[0] = Start.newUser("Me", "13800000001", "secret1");
        for (int i = 1; i < users.length; i++) {
            users[i] = Start.newUser(names[i - 1], "1380000000" + (i + 1), "secret" + (i + 1));
            Start.server().store.befriend(users[0], users[i]);
        }
        return users;
    }

    /** Taps a tab of the tab screen (its index in the tab bar) and gives the page the tab host opened. */
    static <T extends Activity> T openTab(XMTabActivity tabs, int index, Class<T> page) {
        // Stepping lets the tab host start the page. The cast throws ClassCastException if that
        // tab holds a different page class.
        tabs.getTabHost().setCurrentTab(index);
        Start.step();
        return page.cast(tabs.getLocalActivityManager().getCurrentActivity());
    }
}
