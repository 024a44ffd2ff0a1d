/*
 * Exercises the friend features against the server after log-in: the sync into BuddyCache, the
 * friend list and its counters, the added-me list, server search, the blacklist, a block that
 * fails, and phone-book matching. users creates five accounts, makes alice and bob friends of me,
 * adds carol's request and installs two phone contacts. Each test then logs in and uses tabPage to
 * open pages of the tab screen held in tabs. typeOf reads the buddy type that the cache keeps,
 * which most checks compare, and settle waits out background tasks after each test.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.sync.SyncManager;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import standin.FriendsPart;
import standin.Store;

/**
 * Friends from the start: signed in with two friends and a request at the stand-in, the sync, the
 * friend list and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsTest {
    private Context context;
    private Store.Account me;
    private Store.Account alice;
    private Store.Account bob;
    private Store.Account carol;
    private Store.Account dan;
    /**
     * Set by each test at log-in; tabPage passes it as the parent of the pages it builds.
     */
    private XMTabActivity tabs;

    @Before
    public void users() throws Exception {
        context = RuntimeEnvironment.getApplication();
        me = Start.newUser("Me", "13800000001", "secret1");
        alice = Start.newUser("Alice", "13800000002", "secret2");
        bob = Start.newUser("Bob", "13800000003", "secret3");
        carol = Start.newUser("Carol", "13800000004", "secret4");
        dan = Start.newUser("Dan", "13800000005", "secret5");
        bob.signature = "Hello from Bob";
        Start.server().store.befriend(me, alice);
        Start.server().store.befriend(me, bob);
        // carol's request, with its message, is at the server before any log-in.
        part().request(carol, me, "Hi, I am Carol");
        // the phone book holds Alice and Dan, who uses the service and is no friend yet
        PhoneContacts.install("Alice", "+8613800000002", "Dan", "+8613800000005");
    }

    /** Lets the background work that the test started end, so that none of it reaches the next test. */
    @After
    public void settle() {
        // Idle means no running task and an empty queue; checking either one alone could miss work
        // that is about to start.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Start.waitFor("the background tasks done", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
    }

    /**
     * The server's FriendsPart, where requests, invites and phone matches are kept.
     */
    private static FriendsPart part() {
        return Start.server().part(FriendsPart.class);
    }

    /** Opens a page of the tab screen, which the tab host opens with the tab screen as parent. */
    private <T extends Activity> T tabPage(Class<T> type) {
        // buildActivity creates the activity without running its life cycle, so the parent is set
        // before setup creates and resumes it.
        ActivityController<T> controller = Robolectric.buildActivity(type);
        shadowOf(controller.get()).setParent(tabs);
        controller.setup();
        return controller.get();
    }

    private int typeOf(Store.Account user) {
        // Looks the user up by jid in the local BuddyCache, not at the server.
        return BuddyCache.getByAccount(user.jid(), context).buddyType;
    }

    // The sync at log-in stores the friends, the request and the robots; the friend list shows the
    // friends with their signatures and avatars, the request and the robots in its counters.
    @Test
    public void syncStoresFriendsRequestAndRobotsAndTheListShowsThem() throws Exception {
        // An 8 by 8 all-red PNG is uploaded as alice's icon before log-in, so the sync brings her
        // a link to load.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        alice.icon = Start.uploadAs(alice, "upload?st=2&fn=a.png", png.toByteArray(), "a.png").getString("link");
        tabs = Start.logIn(me, "secret1");
        // Each cached account holds the buddy type that the sync gave it. 114@ and 500@ are the
        // robot accounts, which the sync stores even though nobody befriended them.
        assertEquals(1, typeOf(alice));
        assertEquals("Hello from Bob", BuddyCache.getByAccount(bob.jid(), context).signature);
        assertEquals(16, typeOf(carol));
        assertEquals(114, BuddyCache.getByAccount("114@xiaomi.com", context).buddyType);
        assertEquals(114, BuddyCache.getByAccount("500@xiaomi.com", context).buddyType);

        FriendActivity friends = tabPage(FriendActivity.class);
        Start.waitFor("the two friends listed", () -> friends.cursor.getCount() == 2);
        ListView list = friends.getListView();
        // The first row after the headers is alice's, since the list orders alice before bob.
        ImageView avatar = ((FriendListSystemItemView) list.getChildAt(list.getHeaderViewsCount())).getAvatar();
        // getPixel reads at x = intrinsic width / 2 and y = 4; for an 8 px wide image that is
        // pixel 4,4.
        Start.waitFor("Alice's avatar in her row", () -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable)
                avatar.getDrawable()).getBitmap().getPixel(avatar.getDrawable().getIntrinsicWidth() / 2, 4) == Color.RED);
        Start.shot(friends, "friends-list");
        assertEquals(View.GONE, friends.findViewById(R.id.friend_list_search_on_server).getVisibility());
        assertEquals("Alice", friends.cursor.getDisplayName(0));
        assertEquals("Bob", friends.cursor.getDisplayName(1));
        // The added-me counter reads 1, for carol's request.
        assertEquals("1", ((TextView) friends.findViewById(R.id.friend_list_added_me).findViewById(R.id.count_text))
                .getText().toString());

        // The click goes to the system_item inside the robot entry, which opens the robot list.
        friends.findViewById(R.id.friend_list_robot).findViewById(R.id.system_item).performClick();
        RobotFamilyListActivity robots = Start.waitForScreen(RobotFamilyListActivity.class);
        Start.shot(robots, "friends-robots");
    }

    // Carol's and Dan's requests show their messages in the added-me list; Carol's is accepted
    // there: she is a friend on both sides.
    @Test
    public void acceptedRequestMakesFriendsOnBothSides() throws Exception {
        // dan's request is also made before log-in, so the sync brings both requests.
        part().request(dan, me, "Dan here");
        tabs = Start.logIn(me, "secret1");
        FriendActivity friends = tabPage(FriendActivity.class);
        friends.findViewById(R.id.friend_list_added_me).findViewById(R.id.system_item).performClick();
        AddedMeListActivity addedMe = Start.waitForScreen(AddedMeListActivity.class);
        ListView list = (ListView) addedMe.findViewById(R.id.buddy_list);
        // Both request rows must be laid out after the header rows.
        Start.waitFor("both requests listed", () -> list.getChildCount() == list.getHeaderViewsCount() + 2);
        Start.shot(addedMe, "friends-added-me");
        int top = list.getHeaderViewsCount();
        // carol's request was made first, in users, and it sits in the first row.
        assertEquals("Hi, I am Carol", ((TextView) list.getChildAt(top).findViewById(R.id.subtitle_2)).getText().toString());
        assertEquals("Dan here", ((TextView) list.getChildAt(top + 1).findViewById(R.id.subtitle_2)).getText().toString());

        // Accepting on carol's row makes her type 1 in the cache and puts each of them on the
        // other's friend list at the server.
        list.getChildAt(top).findViewById(R.id.add_btn).performClick();
        Start.waitFor("Carol a friend here", () -> typeOf(carol) == 1);
        assertTrue(me.friends.contains(carol.id));
        assertTrue(carol.friends.contains(me.id));
    }

    // The search finds users by name from the friend list's server search; an empty field is
    // refused without a request.
    @Test
    public void searchFindsUsersByNameAndRefusesAnEmptyField() {
        tabs = Start.logIn(me, "secret1");
        FriendActivity friends = tabPage(FriendActivity.class);
        // Sets car as the footer's search text before its button is clicked.
        friends.updateSearchFooter("car");
        friends.findViewById(R.id.find_more_friends_button).performClick();
        SearchFriendActivity search = Start.waitForScreen(SearchFriendActivity.class);
        // Of Me, Alice, Bob, Carol and Dan, only Carol contains car, so there is one result and
        // totalHits is 1.
        Start.waitFor("Carol found", () -> search.results.size() == 1);
        Start.shot(search, "friends-search");
        assertEquals(carol.id, search.results.get(0).username);
        assertEquals(1, search.totalHits);

        EditText input = search.searchInput;
        // Two spaces count as empty: the field shows please_input_keywords, and the results still
        // hold the one earlier hit.
        input.setText("  ");
        search.headerView.findViewById(R.id.search_friend).performClick();
        assertEquals(search.getString(R.string.please_input_keywords), input.getError().toString());
        assertEquals(1, search.results.size());
    }

    // Blocking Alice from her card puts her on the blacklist; taking her off it leaves her a
    // stranger.
    @Test
    public void blockAndUnblockMoveAFriendToAndFromTheBlacklist() {
        tabs = Start.logIn(me, "secret1");
        // Taken before the block, so that the wait below can tell a relation sync that ran after
        // it.
        long blocked = System.currentTimeMillis();
        Intent card = new Intent(context, NameCardActivity.class).putExtra("account", alice.jid());
        // The card's confirm dialog is shown directly, and its positive button confirms the block.
        Robolectric.buildActivity(NameCardActivity.class, card).setup().get().showConfirmDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.waitFor("Alice blocked", () -> typeOf(alice) == 14);
        // the block's relation alert starts a friend sync, which would set her row back if it came after the unblock
        Start.waitFor("the block synced", () -> SyncManager.getRelationTime(context) >= blocked);
        // At the server, alice has left me's friends.
        assertTrue(!me.friends.contains(alice.id));

        FriendActivity friends = tabPage(FriendActivity.class);
        friends.findViewById(R.id.friend_list_blocked).findViewById(R.id.system_item).performClick();
        BlacklistManagementActivity blacklist = Start.waitForScreen(BlacklistManagementActivity.class);
        ListView list = blacklist.getBuddyListView();
        Start.waitFor("Alice on the blacklist", () -> blacklist.buddyCursor.getCount() == 1);
        Start.shot(blacklist, "friends-blacklist");

        // Menu info that points at position getHeaderViewsCount, the first row after the headers,
        // with id 0.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null,
                list.getHeaderViewsCount(), 0);
        // The item returns that info from getMenuInfo, as a long press would attach it.
        blacklist.onContextItemSelected(new RoboMenuItem(R.id.opt_delete_from_blacklist) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // After the delete, alice's type changes to 5 and the blacklist cursor empties.
        Start.waitFor("Alice off the blacklist", () -> typeOf(alice) == 5);
        Start.waitFor("the blacklist empty", () -> blacklist.buddyCursor.getCount() == 0);
    }

    // A block that can't reach the server tells of the failure and leaves the card open.
    @Test
    public void aBlockThatCannotReachTheServerIsReportedAsFailed() throws Exception {
        tabs = Start.logIn(me, "secret1");
        Intent card = new Intent(context, NameCardActivity.class).putExtra("account", alice.jid());
        NameCardActivity activity = Robolectric.buildActivity(NameCardActivity.class, card).setup().get();
        // Port 0 binds a free local port. Closing it leaves an address where nothing listens, so
        // connections to it are refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String dead = "127.0.0.1:" + closed.getLocalPort();
        closed.close();
        // The test edits the map that getHostMap returns so that only the dead address is used.
        // kept holds the old entries, which finally puts back even if the wait fails, so later
        // calls reach the server again.
        Map<String, Integer> hosts = HostManager.getHostMap(context, HostGroup.API);
        Map<String, Integer> kept = new HashMap<String, Integer>(hosts);
        hosts.clear();
        hosts.put(dead, 0);
        try {
            activity.showConfirmDialog();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Ends once the card finishes or a dialog other than the progress dialog shows; the
            // asserts below expect that dialog to be the failure message.
            Start.waitFor("the block's outcome", () -> activity.isFinishing()
                    || (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            hosts.clear();
            hosts.putAll(kept);
        }
        assertTrue(!activity.isFinishing());
        assertEquals(context.getString(R.string.update_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The failed block left alice a friend at the server.
        assertTrue(me.friends.contains(alice.id));
    }

    // At log-in the user lets the program match the phone book: the contacts go up, Alice's row
    // learns her number, and Dan, who uses the service, is one the user knows, added by the user.
    @Test
    public void phoneContactsAreMatchedAndUploaded() {
        // Starts from the launch screen so that the introduction page, where contact upload is
        // chosen, follows the log-in.
        Start.launch();
        Start.waitForScreen(WelcomeRegisterOrLoginActivity.class).findViewById(R.id.login_btn).performClick();
        LoginActivity login = Start.waitForScreen(LoginActivity.class);
        ((EditText) login.findViewById(R.id.my_account)).setText(me.id);
        ((EditText) login.findViewById(R.id.my_password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        IntroductionActivity intro = Start.waitForScreen(IntroductionActivity.class);
        ((android.widget.CheckBox) intro.findViewById(R.id.upload_contact)).setChecked(true);
        // upload_contact was checked before entering, which lets the phone book go up.
        intro.findViewById(R.id.introduction_enter).performClick();
        tabs = Start.waitForScreen(XMTabActivity.class);

        // The server matched alice by the MD5 of her number as the phone book holds it, with +86.
        assertEquals(Store.md5("+8613800000002"), part().matchedHash(me, alice));
        // dan is not befriended, so the wait accepts a missing cache entry until the match brings
        // his row with type 6.
        Start.waitFor("Dan known", () -> BuddyCache.getByAccount(dan.jid(), context) != null && typeOf(dan) == 6);
        Start.waitFor("Alice's number matched", () -> Store.md5("+8613800000002")
                .equals(BuddyCache.getByAccount(alice.jid(), context).phoneHash));
        FriendActivity friends = tabPage(FriendActivity.class);
        // The added-by-me counter reads 1, for dan.
        Start.waitFor("Dan counted", () -> "1".equals(((TextView) friends.findViewById(R.id.friend_list_added_by_me)
                .findViewById(R.id.count_text)).getText().toString()));
    }
}
