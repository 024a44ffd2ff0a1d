/*
 * Drives the nearby feature end to end under Robolectric against the test server. openNearby signs
 * in a user with two friends who have a sex, birthday and photo, places the friends at fixed
 * coordinates, launches the launcher's nearby shortcut and feeds one network location, then
 * returns the list screen that opens. The tests build on that screen to check the grid and list
 * modes, the visibility setting and the city and district picker. One test skips openNearby to
 * reach the profile screen that asks for the missing fields. Each step waits through Start.waitFor
 * and saves screenshots with Start.shot.
 */
package com.xiaomi.channel.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.ui.ChannelLauncherActivity;
import com.xiaomi.channel.ui.WallListActivityTest;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.LbsPart;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class, qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearbyListActivityTest {
    /**
     * Set by openNearby for the tests that call it; profileCompletedFirst sets only me, and alice
     * and bob stay null there.
     */
    Store.Account me;
    Store.Account alice;
    Store.Account bob;

    // From the nearby shortcut, at the device's position, the users near it show in the grid and the list with their distance; one opens their card.
    @Test
    public void nearbyUsersInGridAndList() {
        NearbyListActivity nearby = openNearby();
        // Alice is 0.01 degree of latitude north of the device and Bob 0.12 degree south, at the
        // same longitude, so Alice is nearer and comes first; the expected 11 and 133 keep about
        // the same 1 to 12 ratio.
        assertEquals(2, nearby.data.keys.size());
        assertEquals(alice.id, nearby.data.getUser(0).jid);
        assertEquals(11, nearby.data.getUser(0).distance);
        assertEquals("Bob", nearby.data.getUser(1).nickname);
        assertEquals(133, nearby.data.getUser(1).distance);
        Start.shot(nearby, "nearby_grid");

        // The header title opens a popup whose list entry switches the mode; the adapter's type
        // shows when the switch has happened.
        nearby.findViewById(R.id.nearby_header_title).performClick();
        nearby.popupWindow.getContentView().findViewById(R.id.nearby_popup_list).performClick();
        Start.waitFor("the list mode", () -> nearby.adapter instanceof NearbyListAdapter);
        // One more step so the new adapter's rows are laid out before the screenshot and the row
        // lookup.
        Start.step();
        Start.shot(nearby, "nearby_list");

        ListView list = nearby.getListView();
        // Child views count from the first visible position and headers come first, so with one
        // header and the list at its top this is child 1, the first user row, which is Alice.
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick();
        NameCardActivity card = Start.waitForScreen(NameCardActivity.class);
        assertEquals(alice.jid(), card.getIntent().getStringExtra("account"));
    }

    // The nearby setting hides the user from others' nearby lists.
    @Test
    public void visibility() {
        NearbyListActivity nearby = openNearby();
        nearby.findViewById(R.id.nearby_setting).performClick();
        NearbySettingActivity setting = Start.waitForScreen(NearbySettingActivity.class);
        // The switch stays disabled until the current visibility has been read; checked means
        // visible.
        Start.waitFor("the visibility read", () -> setting.visibilitySwitch.isEnabled());
        assertTrue(setting.visibilitySwitch.isChecked());
        Start.shot(setting, "nearby_setting");
        setting.visibilitySwitch.performClick();
        LbsPart lbs = Start.server().part(LbsPart.class);
        // Both waits are needed: the server records the change first, and the switch is enabled
        // again only when the answer is back, by then unchecked.
        Start.waitFor("hidden at the stand-in", () -> lbs.hidden.containsKey(me.id));
        Start.waitFor("the switch answered", () -> setting.visibilitySwitch.isEnabled());
        assertFalse(setting.visibilitySwitch.isChecked());
    }

    // Places: a city and its district are chosen; the district's users show with their distance hidden.
    @Test
    public void places() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("cn");
        NearbyListActivity nearby = openNearby();
        nearby.findViewById(R.id.btn_go).performClick();
        NearbyLocationListActivity places = Start.waitForScreen(NearbyLocationListActivity.class);
        // Two cities come from the server; the step afterwards lays the list out so getChildAt(0)
        // exists.
        Start.waitFor("the cities", () -> places.cities.size() == 2);
        Start.step();
        Start.shot(places, "places_cities");
        places.cityList.performItemClick(places.cityList.getChildAt(0), 0, 0);
        // Districts load per city into poiCache; the wait asks for both the cache entry and the
        // adapter's two rows before a district is clicked.
        Start.waitFor("the districts", () -> places.poiCache.containsKey(1L) && places.poiAdapter.getCount() == 2);
        Start.step();
        Start.shot(places, "places_districts");
        ListView districts = (ListView) places.findViewById(R.id.list_right);
        districts.getChildAt(0).performClick();
        // the loading screen may hand on to the place's list within one step, before it is seen on top
        Start.waitFor("the place loading or loaded", () -> Start.top() instanceof NearbyLoadingActivity
                || Start.top() instanceof NearbyListActivity && Start.top() != nearby);
        // The loading screenshot is taken only when that screen was caught on top.
        if (Start.top() instanceof NearbyLoadingActivity) {
            Start.shot(Start.top(), "places_loading");
        }
        // The place's list is a second NearbyListActivity, told apart from the first by identity.
        Start.waitFor("the place's list", () -> Start.top() instanceof NearbyListActivity && Start.top() != nearby);
        NearbyListActivity haidian = (NearbyListActivity) Start.top();
        // showNearby is false for a place's list, which holds only Alice.
        assertFalse(haidian.showNearby);
        assertEquals(1, haidian.data.keys.size());
        assertEquals(alice.id, haidian.data.getUser(0).jid);
        Start.step();
        Start.shot(haidian, "places_users");
    }

    // Without sex, birthday and photo nearby asks for them first: the sex and the signature chosen
    // are kept at the stand-in and shown.
    @Test
    public void profileCompletedFirst() {
        // This test skips openNearby and profile(), so the account has no sex, birthday or photo,
        // and the shortcut leads to the profile screen instead of the loading screen.
        me = Start.newUser("Me", "13800000001", "secret1");
        Start.logIn(me, "secret1");
        Robolectric.buildActivity(ChannelLauncherActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChannelLauncherActivity.class)
                .putExtra(ChannelLauncherActivity.EXTRA_FROM_SHORTCUT, ChannelLauncherActivity.SHORTCUT_NEARBY)).setup();
        LBSCompleteUserProfileActivity profile = Start.waitForScreen(LBSCompleteUserProfileActivity.class);
        profile.findViewById(R.id.female).performClick();
        // Clicking the female button ends with sex 2 on the account, the same value profile(alice,
        // 2, ...) sets.
        Start.waitFor("her sex kept", () -> me.sex == 2);
        profile.findViewById(R.id.choose_signature).performClick();
        NearbyChooseSignatureActivity choose = Start.waitForScreen(NearbyChooseSignatureActivity.class);
        ((ListView) choose.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        TextView signature = (TextView) profile.findViewById(R.id.signature);
        Start.waitFor("the signature kept and shown", () -> me.signature.equals(choose.signatures[1])
                && signature.getText().toString().equals(me.signature));
        Start.shot(profile, "nearby_profile");
    }

    /** Signs in a user with two friends placed near, and opens nearby from its shortcut at the device's position. */
    NearbyListActivity openNearby() {
        // Returns the signed-up user first, then Alice and Bob in the order of the names given.
        Store.Account[] users = WallListActivityTest.meAndFriends("Alice", "Bob");
        me = users[0];
        alice = users[1];
        bob = users[2];
        // Each user gets a sex, a birthday and a photo first; without them the shortcut opens the
        // profile screen, as profileCompletedFirst shows.
        profile(me, 1, "1990-05-01");
        profile(alice, 2, "1995-03-02");
        profile(bob, 1, "1988-11-20");
        // Friends' positions are stored at the server; the device is placed later at 39.97,
        // 116.30.
        LbsPart lbs = Start.server().part(LbsPart.class);
        lbs.place(alice, 39.98, 116.30);
        lbs.place(bob, 39.85, 116.30);
        Start.logIn(me, "secret1");

        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off and the network provider on, so the location simulated below through
        // the network provider is the only source.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), ChannelLauncherActivity.class)
                .putExtra(ChannelLauncherActivity.EXTRA_FROM_SHORTCUT, ChannelLauncherActivity.SHORTCUT_NEARBY);
        Robolectric.buildActivity(ChannelLauncherActivity.class, shortcut).setup();
        // The loading screen is awaited before the location is sent, so it is on top when the
        // location arrives and hands on to the list.
        Start.shot(Start.waitForScreen(NearbyLoadingActivity.class), "nearby_loading");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.97);
        here.setLongitude(116.30);
        // A current timestamp keeps the location recent rather than dated at time zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        NearbyListActivity nearby = Start.waitForScreen(NearbyListActivity.class);
        // One step so the list is laid out before callers read or click its rows.
        Start.step();
        return nearby;
    }

    /** A user's gender, birthday and photo, as their profile holds them at the stand-in. */
    static void profile(Store.Account user, int sex, String birthday) {
        // Writes straight into the server's account, so no request from the app is involved.
        user.sex = sex;
        user.settings.put("birthday", birthday);
        // The photo URL points at the server's file endpoint for the user's id.
        user.icon = "http://" + Start.server().httpHost() + "/mms/file/get?id=" + user.id;
    }
}
