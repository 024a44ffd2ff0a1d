/*
 * Checks the subscriptions screen. Follows are recorded in the server's WallPart before login, and
 * the test waits until SubscriptionUtils reports them synced. Only then is
 * SubscriptionListActivity started, and its adapter rows are checked against the server.
 * Unfollowing from a row, or following the robot account found through the friends search, must
 * change both the server's follow records and the list.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.sync.SubscriptionUtils;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Store;
import standin.WallPart;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionListActivityTest {

    // The subscriptions, list the accounts followed; one is unfollowed.
    @Test
    public void listsAndUnfollows() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account news = Start.newUser("Daily news", "13800000002", "secret2");
        Store.Account weather = Start.newUser("Weather", "13800000003", "secret3");
        news.signature = "The day's headlines";
        WallPart wall = Start.server().part(WallPart.class);
        wall.follow(me, news);
        wall.follow(me, weather);
        // Logging in only after both follows exist lets the first sync bring them down.
        XMTabActivity tabs = Start.logIn(me, "secret1");
        // The list screen reads what the phone has synced, so opening it before both accounts are
        // known locally could show fewer rows.
        Start.waitFor("the followed accounts synced", () -> SubscriptionUtils.isBuddySubscribed(tabs, news.jid())
                && SubscriptionUtils.isBuddySubscribed(tabs, weather.jid()));
        // as the invite screen's subscriptions row opens it (the screens before it are the friends part's)
        tabs.startActivity(new Intent(tabs, SubscriptionListActivity.class));
        SubscriptionListActivity list = Start.waitForScreen(SubscriptionListActivity.class);
        // Waits until both rows are in the adapter and loaded reads false. The rows are expected
        // in the order the accounts were followed.
        Start.waitFor("two accounts followed", () -> list.adapter.getCount() == 2 && !list.loaded);
        assertEquals("Daily news", list.adapter.items.get(0).optString("nickname"));
        assertEquals("Weather", list.adapter.items.get(1).optString("nickname"));
        // One more step lets the rows lay out before the screenshot is taken.
        Start.step();
        Start.shot(list, "subscriptions");

        // Child 1 is the second row, Weather's, given the order asserted above.
        list.listView.getChildAt(1).findViewById(R.id.subscription_button).performClick();
        Start.waitFor("one account left", () -> list.adapter.getCount() == 1);
        // The unfollow must reach the server, and it must leave the other follow untouched.
        assertFalse(wall.follows(me, weather));
        assertTrue(wall.follows(me, news));
    }

    // The robot account found by the search is followed with its add button, and the
    // subscriptions list it.
    @Test
    public void followsTheRobotFoundBySearch() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        // The robot account is found in the server's store without newUser, so the server already
        // holds it under ROBOT_USERNAMES[0].
        Store.Account robot = Start.server().store.find(SubscriptionUtils.ROBOT_USERNAMES[0]);
        XMTabActivity tabs = Start.logIn(me, "secret1");
        // the friends tab's search box, and its row that searches the server for what was typed
        FriendActivity friends = WallListActivityTest.openTab(tabs, 1, FriendActivity.class);
        // Tapping the list's first row opens the search box. The typed id is then sent to the
        // server with the find-more button.
        friends.getListView().getChildAt(0).performClick();
        friends.searchEdit.setText(robot.id);
        friends.findViewById(R.id.find_more_friends_button).performClick();
        SearchFriendActivity search = Start.waitForScreen(SearchFriendActivity.class);
        // Waits for exactly one result and for loading to have finished, so the rows are final
        // before they are read.
        Start.waitFor("the robot found", () -> search.results.size() == 1 && !search.isLoading);
        Start.step();
        // Child 1 is the robot's row, one place past the list's first child.
        View row = search.getListView().getChildAt(1);
        // The found account is shown as its nickname followed by its id in parentheses.
        assertEquals(robot.nickname + "(" + robot.id + ")",
                ((TextView) row.findViewById(R.id.buddy_name_view)).getText().toString());
        Start.shot(search, "subscription-search");

        row.findViewById(R.id.search_fri_add).performClick();
        // The follow must show up both in the phone's subscriptions and at the server before the
        // list is opened.
        Start.waitFor("the robot followed", () -> SubscriptionUtils.isBuddySubscribed(tabs, robot.jid()));
        assertTrue(Start.server().part(WallPart.class).follows(me, robot));
        tabs.startActivity(new Intent(tabs, SubscriptionListActivity.class));
        SubscriptionListActivity list = Start.waitForScreen(SubscriptionListActivity.class);
        // The robot is the only account followed here, so it fills the single row.
        Start.waitFor("the robot listed", () -> list.adapter.getCount() == 1 && !list.loaded);
        assertEquals(robot.nickname, list.adapter.items.get(0).optString("nickname"));
    }
}
