/*
 * Tests the group list reached from the friends tab's group entry: listing the user's groups,
 * making a group, showing and leaving one, a group chat's messages, and leaving a search.
 * openGroupList switches to the friends tab and opens the list, and rowName reads a row's name
 * from an adapter view built for that position. Each test makes accounts and groups at the
 * server's GroupsPart before logging in. It then waits on the list's mGroupAdapter, since the list
 * fills after it opens.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.GroupsPart;
import standin.Store;

/**
 * The group chats of a few friends, from the friends tab's group entry: the list shows the groups
 * that the server holds for the user, and a group made there with a name and two friends is made at
 * the server, stored and opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupListActivityTest {

    private static GroupListActivity openGroupList(XMTabActivity tabs) {
        // Index 1 is the friends tab; step lets the tab host start its page before
        // getCurrentActivity is read.
        tabs.getTabHost().setCurrentTab(1);
        Start.step();
        FriendActivity friends = (FriendActivity) tabs.getLocalActivityManager().getCurrentActivity();
        // The clickable part of the group entry is its system_item.
        friends.findViewById(R.id.friend_list_group).findViewById(R.id.system_item).performClick();
        return Start.waitForScreen(GroupListActivity.class);
    }

    /** The name of the group row at a position of the list (the search box heads it). */
    private static String rowName(GroupListActivity list, int row) {
        ListView listView = list.getListView();
        // Row 0 is the first group, after the search box header. The view comes from the adapter,
        // so the row need not be on screen.
        int position = listView.getHeaderViewsCount() + row;
        return ((TextView) listView.getAdapter().getView(position, null, listView)
                .findViewById(R.id.group_item_name)).getText().toString();
    }

    @Test
    public void listsTheGroupsThatTheServerHoldsForTheUser() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        Store.Account bob = Start.newUser("Bob", "13800000003", "secret3");
        // Two groups exist at the server, and me is only in Hikers, so exactly one row is
        // expected.
        Start.server().part(GroupsPart.class).createGroup("Hikers", me, ann, bob);
        Start.server().part(GroupsPart.class).createGroup("Others", ann, bob);

        GroupListActivity list = openGroupList(Start.logIn(me, "secret1"));

        Start.waitFor("the group listed", () -> list.mGroupAdapter.getCount() == 1);
        assertEquals("Hikers", rowName(list, 0));
        // The group row's account id leads to its BuddyCache entry, which is stored as TYPE_LINKED
        // with the other members as external ids.
        BuddyEntry group = BuddyCache.getByAccount(list.mCursor.getEntry(0).accountId, list);
        assertEquals(BuddyEntry.TYPE_LINKED, group.buddyType);
        assertTrue(group.getExternalIds().contains(ann.jid()) && group.getExternalIds().contains(bob.jid()));
        Start.shot(list, "group_list");
    }

    @Test
    public void aGroupMadeWithANameAndTwoFriendsIsMadeAtTheServerStoredAndOpened() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        Store.Account bob = Start.newUser("Bob", "13800000003", "secret3");
        Start.server().store.befriend(me, ann);
        Start.server().store.befriend(me, bob);
        GroupListActivity list = openGroupList(Start.logIn(me, "secret1"));

        // create_group opens the friend picker first, then the name dialog.
        list.findViewById(R.id.create_group).performClick();
        // the friend picker (another part's screen) answers with the two friends picked
        Activity picker = Start.waitForScreen(RecipientsSelectActivity.class);
        // The test answers the picker itself with RESULT_OK and both jids under ext_sel_recips,
        // and finish hands the result to the group list.
        picker.setResult(Activity.RESULT_OK, new Intent().putExtra("ext_sel_recips", new String[] {ann.jid(), bob.jid()}));
        picker.finish();
        // The name dialog counts only once it is the latest AlertDialog and is showing.
        Start.waitFor("the name asked", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("Climbers");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ComposeMessageActivity chat = Start.waitForScreen(ComposeMessageActivity.class);
        // No group existed at the server before, so the first one in groups is the one just made.
        GroupsPart.Group made = Start.server().part(GroupsPart.class).groups.values().iterator().next();
        assertEquals("Climbers", made.name);
        assertTrue(made.members.contains(me.id) && made.members.contains(ann.id) && made.members.contains(bob.id));
        // The group is stored locally under made.guid with the chosen name.
        BuddyEntry stored = BuddyCache.getByAccount(made.guid, chat);
        assertNotNull(stored);
        assertEquals("Climbers", stored.getDisplayName());
        // Closing the chat returns to the group list, which must then list the new group.
        chat.finish();
        Start.waitForScreen(GroupListActivity.class);
        Start.waitFor("the new group listed", () -> list.mGroupAdapter.getCount() == 1);
        assertEquals("Climbers", rowName(list, 0));
    }

    @Test
    public void theGroupsMembersShowAndTheUserLeavesIt() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        Store.Account bob = Start.newUser("Bob", "13800000003", "secret3");
        // hikers is kept so that its member set can be checked after leaving.
        GroupsPart.Group hikers = Start.server().part(GroupsPart.class).createGroup("Hikers", me, ann, bob);
        GroupListActivity list = openGroupList(Start.logIn(me, "secret1"));
        Start.waitFor("the group listed", () -> list.mGroupAdapter.getCount() == 1);

        ListView listView = list.getListView();
        // Clicking the avatar of the first group row, not the row itself, opens the member screen.
        listView.getAdapter().getView(listView.getHeaderViewsCount(), null, listView)
                .findViewById(R.id.group_item_avatar).performClick();
        GroupManagerActivity members = Start.waitForScreen(GroupManagerActivity.class);
        // The member screen lists the others, not the user: ann, then bob.
        Start.waitFor("Ann and Bob shown", () -> members.members.size() == 2);
        assertEquals("[Ann, Bob]", "[" + members.members.get(0).getDisplayName() + ", "
                + members.members.get(1).getDisplayName() + "]");
        Start.shot(members, "group_members");

        // Quit asks for confirmation, and the positive button of the latest dialog gives it.
        members.findViewById(R.id.group_manager_quit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server drops me from hikers' members; then the list is back on top with no groups.
        Start.waitFor("the group left at the server", () -> !hikers.members.contains(me.id));
        Start.waitFor("the group gone from the list", () -> Start.top() == list && list.mGroupAdapter.getCount() == 0);
    }

    @Test
    public void membersMessagesShowInTheGroupChat() throws Exception {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account uma = Start.newUser("Uma", "13800000002", "secret2");
        Store.Account victor = Start.newUser("Victor", "13800000003", "secret3");
        GroupsPart.Group board = Start.server().part(GroupsPart.class).createGroup("Board", me, uma, victor);
        XMTabActivity tabs = Start.logIn(me, "secret1");
        // their clients send to the group as the program sends
        for (Store.Account member : new Store.Account[] {uma, victor}) {
            // Each member sends to the group's guid followed by .group, with id b plus its own id
            // and a body ending in its nickname: for uma, Board at 7? Uma.
            Start.server().xmpp.sendFrom(member.jid() + "/phone", "<message to='" + board.guid + ".group@xiaomi.com' id='b"
                    + member.id + "' type='chat'><group><body txt='Board at 7? " + member.nickname + "'/></group></message>");
        }
        // Opens the group's thread from the conversations tab once it shows there.
        ConversationThreads.open(tabs, board.guid);
        ComposeMessageActivity chat = Start.waitForScreen(ComposeMessageActivity.class);
        // messageAdapter may be null until the chat sets it up, hence the null check.
        Start.waitFor("the messages shown", () -> chat.messageAdapter != null && chat.messageAdapter.getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Each row's text must end with the sender name shown in that same row, so the check
            // holds whatever order the two messages arrive in.
            View row = chat.messageAdapter.getView(i, null, chat.messageList);
            String name = ((TextView) row.findViewById(R.id.sender_name)).getText().toString();
            assertEquals("Board at 7? " + name, ((TextView) row.findViewById(R.id.text_view)).getText().toString());
        }
        Start.shot(chat, "group_chat_message");
    }

    // Back from the search that a tap on the search box opened closes it, with the keyboard,
    // while no view of the screen holds the focus.
    @Test
    public void backFromASearchShowsTheGroupsAgain() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        Store.Account ann = Start.newUser("Ann", "13800000002", "secret2");
        Store.Account bob = Start.newUser("Bob", "13800000003", "secret3");
        Start.server().part(GroupsPart.class).createGroup("Hikers", me, ann, bob);
        GroupListActivity list = openGroupList(Start.logIn(me, "secret1"));
        Start.waitFor("the group listed", () -> list.mGroupAdapter.getCount() == 1);

        // Clicking the search field enters search mode, and step lets the screen process it.
        list.findViewById(R.id.search_src_text).performClick();
        Start.step();
        assertTrue(list.mInSearchMode);
        // Back while searching hides the search container, and the group rows show again.
        list.onBackPressed();
        Start.step();
        assertEquals(View.GONE, list.findViewById(R.id.search_container).getVisibility());
        assertEquals("Hikers", rowName(list, 0));
    }
}
