/*
 * Drives the find-friends page through three flows against the server: inviting phone-book
 * contacts, adding a suggested friend's friend, and shaking hands. signIn sets up the accounts,
 * two phone contacts and the log-in, then builds the page with the tab screen as its parent. Each
 * test clicks an entry of that page and follows the screens it opens, checking the server's
 * FriendsPart or NoticesPart. The tests read rows with getChildAt, so they rely on those rows
 * being laid out on the fixed 480 by 800 mdpi screen.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.mili.MyMiliListActivity;
import com.xiaomi.channel_mface.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import standin.FriendsPart;
import standin.NoticesPart;
import standin.Store;

/**
 * The find-friends tab from the start: people the user may know, invites to the phone book's
 * contacts and shaking hands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindFriendsTest {
    /**
     * The signed-in user. alice is its friend and carol is only alice's, so carol is the one
     * offered.
     */
    private Store.Account me;
    private Store.Account alice;
    private Store.Account carol;
    private FindFriendActivity find;

    @Before
    public void signIn() {
        me = Start.newUser("Me", "13800000001", "secret1");
        // a friend, and a friend of hers whom the user may know
        alice = Start.newUser("Alice", "13800000002", "secret2");
        carol = Start.newUser("Carol", "13800000004", "secret4");
        Start.server().store.befriend(me, alice);
        Start.server().store.befriend(alice, carol);
        // Two phone-book contacts without accounts; they are the ones that the SMS invites pick.
        PhoneContacts.install("Dave", "+8613900000005", "Erin", "+8613900000006");
        XMTabActivity tabs = Start.logIn(me, "secret1");
        // the tab host opens its pages with the tab screen as their parent
        ActivityController<FindFriendActivity> page = Robolectric.buildActivity(FindFriendActivity.class);
        shadowOf(page.get()).setParent(tabs);
        // setup runs the life cycle through resume, so the list is laid out before a test reads
        // it.
        find = page.setup().get();
    }

    // From the tab's invite entry the phone contacts are offered; an invite that the phone sends
    // itself earns points; the free SMS invites pick the phone book's two contacts and the stand-in
    // sends them an invite each.
    @Test
    public void twoPickedContactsGetAnInvite() {
        Start.shot(find, "find-friends");
        find.getListView().findViewById(R.id.add_friends).performClick();
        InviteFriendActivity invite = Start.waitForScreen(InviteFriendActivity.class);
        Start.shot(invite, "find-invite");
        invite.findViewById(R.id.phone).performClick();
        InvitePhoneContactsActivity phones = Start.waitForScreen(InvitePhoneContactsActivity.class);
        ListView list = phones.listView;
        // With two contacts installed, the list is expected to hold three rows.
        Start.waitFor("the contacts listed", () -> list.getCount() == 3);
        // The second row's action button sends an invite from the phone itself. Its report runs on
        // the AsyncTask pool, so the test waits until the pool is idle.
        list.getChildAt(1).findViewById(R.id.btn_action).performClick();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Start.waitFor("the invite reported", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        // A tap on the first row opens the free SMS invites.
        list.performItemClick(list.getChildAt(0), 0, 0);

        InviteLocalFriendActivity local = Start.waitForScreen(InviteLocalFriendActivity.class);
        Start.shot(local, "find-invite-sms");
        // Both phone-book contacts come already picked.
        assertEquals(2, local.selectedNumbers.size());
        // the footer row, picked itself rather than its button, picks nobody
        ListView rows = local.getListView();
        // getCount() - 1 is the footer's adapter position, and getChildCount() - 1 is its view.
        rows.performItemClick(rows.getChildAt(rows.getChildCount() - 1), rows.getCount() - 1, 0);
        assertEquals(2, local.selectedNumbers.size());
        local.findViewById(R.id.confirm).performClick();
        Start.waitFor("the invites sent", () -> local.isFinishing());
        // Each invite is recorded as user id, number, name and a trailing comma, and Erin's came
        // before Dave's.
        assertEquals(Arrays.asList(me.id + ",+8613900000006,Erin,", me.id + ",+8613900000005,Dave,"),
                Start.server().part(FriendsPart.class).invites);

        // signIn gave find the tab screen as its parent, so getParent returns it.
        XMTabActivity tabs = (XMTabActivity) find.getParent();
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.my_mili).performClick();
        // The my_mili entry of the fifth tab opens the points screen.
        TextView score = (TextView) Start.waitForScreen(MyMiliListActivity.class).findViewById(R.id.mili_score_id);
        // the bound phone's points and the invite's
        Start.waitFor("the points", () -> "25".equals(score.getText().toString()));
    }

    // A friend's friend is offered as someone the user may know; adding her sends a request.
    @Test
    public void aFriendsFriendIsOfferedAndAdded() {
        // The check allows a null list while the suggestions load; only carol is expected.
        Start.waitFor("Carol offered", () -> find.recommendedUsers != null && find.recommendedUsers.size() == 1);
        assertEquals(carol.id, find.recommendedUsers.get(0).uuid);
        Start.shot(find, "find-may-know");
        ListView list = find.getListView();
        View add = null;
        // The loop ends at the first visible row that has an add button.
        for (int i = 0; i < list.getChildCount() && add == null; i++) {
            add = list.getChildAt(i).findViewById(R.id.add_btn);
        }
        add.performClick();
        NoticesPart notices = Start.server().part(NoticesPart.class);
        // The request shows as a notice to carol of type FRIEND_REQUEST.
        Start.waitFor("the request at the stand-in", () -> notices.notices.stream()
                .anyMatch(n -> n.to.equals(carol.id) && n.msgType == NoticesPart.FRIEND_REQUEST));
    }

    // A shake sends the phone's position; the stand-in answers with who shook near it, and the
    // list shows them.
    @Test
    public void shakeListsWhoShookNearby() {
        Store.Account bob = Start.newUser("Bob", "13800000003", "secret3");
        bob.signature = "Shaking";
        Store.Account far = Start.newUser("Far", "13800000007", "secret7");
        FriendsPart friends = Start.server().part(FriendsPart.class);
        // bob shakes 0.0008 degrees of latitude from where the phone will be, which is under 100
        // metres. far shakes hundreds of kilometres away, so only bob should be listed.
        friends.shake(bob, 39.9042, 116.4074);
        friends.shake(far, 31.2304, 121.4737);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is left on, matching the provider of the simulated fix.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        find.getListView().findViewById(R.id.shake_hands).performClick();
        ShakeHandsActivity shake = Start.waitForScreen(ShakeHandsActivity.class);
        Start.shot(shake, "find-shake");
        shake.findViewById(R.id.click_area).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9050);
        here.setLongitude(116.4080);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        ShakeHandsListActivity met = Start.waitForScreen(ShakeHandsListActivity.class);
        Start.waitFor("Bob listed", () -> met.getListView().getChildCount() == 1);
        Start.shot(met, "find-shake-list");
        // userJids is static on ShakeHandsListActivity, and it must hold bob alone, not far.
        assertEquals(Arrays.asList(bob.id), ShakeHandsListActivity.userJids);
        // The server also recorded the user's own shake.
        assertTrue(friends.shakes.containsKey(me.id));
    }
}
