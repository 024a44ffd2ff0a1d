/*
 * Exercises the big group screens under Robolectric against the server object from Start. Groups
 * are made on its GroupsPart, the user logs in, and the tests walk from BigGroupListActivity into
 * GroupSettingActivity, BigGroupMemberActivity or CreateGroupActivity. The private helpers fix the
 * shared order of steps: log in, open the list, wait for the single group, tap its avatar, then
 * wait for settings whose group info has the expected role. Results are checked on the server's
 * Muc objects and on the BuddyCache entry that the program stores for the group. The last test
 * also installs a Geocoder shadow and feeds in a simulated network location, so the creation
 * request carries a known address.
 */
package com.xiaomi.channel.ui.bigGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.data.BigGroupInfo;
import com.xiaomi.channel.data.GroupMember;
import com.xiaomi.channel_mface.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import standin.GroupsPart;
import standin.Store;

/**
 * Big groups against the stand-in: their list, their settings (name, nickname, admins), leaving,
 * and one made with a name and two friends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigGroupTest {

    /** Nothing in the program opens the big group list (see README); it is started as the system would. */
    private static BigGroupListActivity openBigGroupList() {
        // The start comes from the application context, which has no task of its own, so Android
        // requires FLAG_ACTIVITY_NEW_TASK for it.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                BigGroupListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return Start.waitForScreen(BigGroupListActivity.class);
    }

    private static View row(BigGroupListActivity list, int position) {
        ListView listView = list.getListView();
        // Header rows are skipped, so position 0 is the first group even when the list has
        // headers; the view is newly built by the adapter, not the one on screen.
        return listView.getAdapter().getView(listView.getHeaderViewsCount() + position, null, listView);
    }


    /** Logs the user in and opens the settings of the one big group in the list, as the user's role there shows. */
    private static GroupSettingActivity openSettings(Store.Account user, int role) {
        // The password is fixed at secret1, so only accounts made with that password can be passed
        // in.
        Start.logIn(user, "secret1");
        BigGroupListActivity list = openBigGroupList();
        Start.waitFor("the big group listed", () -> list.allGroups.size() == 1);
        row(list, 0).findViewById(R.id.group_item_avatar).performClick();
        GroupSettingActivity settings = Start.waitForScreen(GroupSettingActivity.class);
        // Waits until groupInfo is loaded and reports the given role, so a wrong role fails here
        // rather than at a later click.
        Start.waitFor("the group's info", () -> settings.groupInfo != null && settings.groupInfo.getRole() == role);
        return settings;
    }

    /** Types text into the edit dialog that is showing and confirms it. */
    private static void answerEditDialog(String text) {
        // Both checks are needed: the latest dialog may be an earlier one no longer showing, or
        // may not be an AlertDialog at all.
        Start.waitFor("the edit dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText(text);
        // The positive button confirms the text; the caller then waits on the server for the
        // change.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theListShowsTheBigGroupsThatTheServerHoldsForTheUser() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        // Me belongs to Hikers but not to Runners, so Me's list must show exactly one group, named
        // Hikers.
        Start.server().part(GroupsPart.class).createMuc(ann, "Hikers", me);
        Start.server().part(GroupsPart.class).createMuc(ann, "Runners");
        Start.logIn(me, "secret1");

        BigGroupListActivity list = openBigGroupList();

        Start.waitFor("the big group listed", () -> list.allGroups.size() == 1);
        assertEquals("Hikers", ((TextView) row(list, 0).findViewById(R.id.group_item_name)).getText().toString());
        Start.shot(list, "big_group_list");
    }

    @Test
    public void theOwnerRenamesTheGroupSetsANicknameAndMakesAMemberAdmin() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        // Me makes the group here, and openSettings is told to expect role 4 for the account that
        // made it.
        GroupsPart.Muc muc = Start.server().part(GroupsPart.class).createMuc(me, "Hikers", ann);
        GroupSettingActivity settings = openSettings(me, 4);
        settings.findViewById(R.id.group_setting_group_name_area).performClick();
        answerEditDialog("Mountain hikers");
        // The rename is confirmed at the server before the nickname row is clicked, so
        // answerEditDialog then finds the nickname's dialog as the latest one.
        Start.waitFor("the group renamed at the server", () -> "Mountain hikers".equals(muc.name));
        settings.findViewById(R.id.group_setting_my_nickname_area).performClick();
        answerEditDialog("Leader");
        // The nickname is kept per member at the server, keyed by the member's account id.
        Start.waitFor("the nickname at the server", () -> "Leader".equals(muc.members.get(me.id).nick));
        // The screen's name and nickname fields are checked only after both changes have reached
        // the server.
        Start.waitFor("the new name and nickname shown", () -> "Mountain hikers".equals(settings.nameView.getText().toString())
                && "Leader".equals(settings.nicknameValue.getText().toString()));
        Start.shot(settings, "group_setting");

        settings.findViewById(R.id.group_setting_set_admin_area).performClick();
        BigGroupMemberActivity members = Start.waitForScreen(BigGroupMemberActivity.class);
        // Ann is the only candidate offered, since the group holds just Me and Ann and Me is not
        // listed.
        Start.waitFor("Ann offered", () -> members.candidates.size() == 1);
        GroupMember annMember = members.candidates.get(0);
        assertEquals(ann.id, annMember.getAccount());
        // Ann is marked by calling selectMember directly rather than through a row tap, with null
        // for the first two arguments and Ann's member as the third.
        members.selectMember(null, null, annMember);
        members.findViewById(R.id.big_group_member_right_btn).performClick();
        // The test takes role 3 at the server as Ann having been made admin.
        Start.waitFor("Ann made admin at the server", () -> muc.members.get(ann.id).role == 3);
    }

    @Test
    public void aMemberLeavesTheGroup() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        GroupsPart.Muc muc = Start.server().part(GroupsPart.class).createMuc(ann, "Hikers", me);
        // Ann made this group, so Me joins it as an ordinary member and openSettings expects role
        // 2.
        GroupSettingActivity settings = openSettings(me, 2);
        // The group id is read before leaving, because the settings screen closes afterwards and
        // the id is still needed to check the local cache.
        String account = settings.groupId;
        settings.findViewById(R.id.group_setting_exit_group).performClick();
        // The confirmation is taken at once, with no wait, so the click itself must already have
        // shown it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Returning to the list screen marks the end of the leave.
        Start.waitFor("the settings closed", () -> Start.top() instanceof BigGroupListActivity);
        assertFalse(muc.members.containsKey(me.id));
        // The group's entry is gone from the local BuddyCache, not only from the membership kept
        // at the server.
        assertNull(BuddyCache.getByAccount(account, Start.top()));
    }

    @Test
    public void aBigGroupMadeWithANameAndTwoFriendsIsMadeAtTheServerAndStored() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        Store.Account bob = Start.newUser("Bob", "13800000003", "secret3");
        Start.logIn(me, "secret1");
        BigGroupListActivity list = openBigGroupList();

        list.findViewById(R.id.create_group).performClick();
        CreateGroupActivity create = Start.waitForScreen(CreateGroupActivity.class);
        // The form's fields are reached by child index, 1 for the name and 2 for a checkbox, so
        // reordering the layout breaks these lines.
        Start.waitFor("the create form", () -> create.createArea.getVisibility() == View.VISIBLE);
        ((EditText) ((android.view.ViewGroup) create.createArea).getChildAt(1)).setText("Climbers");
        ((android.widget.CheckBox) ((android.view.ViewGroup) create.createArea).getChildAt(2)).setChecked(true);
        // Here committing opens the friend picker, whose result supplies the members, instead of
        // making the group at once.
        create.commitButton.performClick();
        // the friend picker (another part's screen) answers with the two friends picked
        android.app.Activity picker = Start.waitForScreen(com.xiaomi.channel.ui.RecipientsSelectActivity.class);
        // The picker's result is set by hand, giving the two friends' jids under the
        // ext_sel_recips extra before the picker finishes.
        picker.setResult(android.app.Activity.RESULT_OK,
                new Intent().putExtra("ext_sel_recips", new String[] {ann.jid(), bob.jid()}));
        picker.finish();

        // CreateGroupActivity finishing marks that the group has been made.
        Start.waitFor("the group made", () -> create.isFinishing());
        // Only one Muc exists at the server in this test, so the first value is the new group.
        GroupsPart.Muc made = Start.server().part(GroupsPart.class).mucs.values().iterator().next();
        assertEquals("Climbers", made.name);
        // The check fixes the member order as the creator, then Ann, then Bob, so it depends on
        // the order in which members are kept.
        assertEquals("[" + me.id + ", " + ann.id + ", " + bob.id + "]", made.members.keySet().toString());
        // The stored group is found under its gid plus .muc, and its external ids are parsed into
        // a BigGroupInfo whose name and member count must match the server.
        BigGroupInfo stored = new BigGroupInfo(BuddyCache.getByAccount(made.gid + ".muc", create).getExternalIds());
        assertEquals("Climbers", stored.getGroupName());
        assertEquals(3, stored.getMemberCount());
    }

    /** The platform geocoder, which names every position by one street. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every position resolves to one Address with a single line, so the test can expect
            // that exact text whatever coordinates are simulated.
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "Zhongguancun Street");
            return Collections.singletonList(address);
        }
    }

    // A group made where the device has found its place is sent with that place's address.
    @Test
    @Config(shadows = StreetGeocoder.class)
    public void aBigGroupMadeAfterThePlaceIsFoundIsSentWithItsAddress() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Start.logIn(me, "secret1");
        BigGroupListActivity list = openBigGroupList();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS is off and the network provider is on, so a position can only come from the network
        // provider, which is the one the simulated location names.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        list.findViewById(R.id.create_group).performClick();
        CreateGroupActivity create = Start.waitForScreen(CreateGroupActivity.class);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.98);
        here.setLongitude(116.31);
        here.setTime(System.currentTimeMillis());
        // The location is fed in after CreateGroupActivity is on screen, and the wait below shows
        // that the geocoded line reached AppGlobals.address.
        shadowOf(locations).simulateLocation(here);
        Start.waitFor("the place found", () -> "Zhongguancun Street".equals(AppGlobals.address));
        Start.waitFor("the create form", () -> create.createArea.getVisibility() == View.VISIBLE);
        ((EditText) ((android.view.ViewGroup) create.createArea).getChildAt(1)).setText("Climbers");
        ((android.widget.CheckBox) ((android.view.ViewGroup) create.createArea).getChildAt(2)).setChecked(true);
        create.commitButton.performClick();

        GroupsPart groups = Start.server().part(GroupsPart.class);
        Start.waitFor("the group made", () -> !groups.mucs.isEmpty());
        // The geocoded line arrives at the server as the new group's locationInfo.
        assertEquals("Zhongguancun Street", groups.mucs.values().iterator().next().locationInfo);
    }
}
