/*
 * Drives the notification centre through three friend requests: two made as notices through
 * NoticesPart and one through FriendsPart. The test waits until the program has counted three new
 * notices, opens the centre from the tab screen's left title-bar button and waits for three rows.
 * It accepts one request and ignores another from the batch screen, which is reached through the
 * options dialog. After each action it checks the toast, the server's notice and friend lists, and
 * the local provider row. Finally it accepts the third request with its row's own button and waits
 * for that row's text to change.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.providers.NotificationMessageProvider;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FriendsPart;
import standin.NoticesPart;
import standin.Store;

/** Friend requests in the notification centre: listed from the stand-in and the push, accepted and ignored. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationCentreTest {
    /**
     * The application context serves both the content resolver queries and the string lookups for
     * expected texts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The stored notice's status, or null when it is gone. */
    private Integer storedStatus(long id) {
        // Only the status column is asked for, matched by id; an empty cursor gives null, so a
        // deleted notice reads as null rather than failing.
        Cursor c = context.getContentResolver().query(NotificationMessageProvider.CONTENT_URI, new String[] {"status"},
                "id = ?", new String[] {String.valueOf(id)}, null);
        Integer status = c.moveToFirst() ? c.getInt(0) : null;
        c.close();
        return status;
    }

    /** The list's row of that user's request, laid out at the screen's size. */
    private static View row(ListView list, Store.Account asker) {
        // Measuring and laying out at 480 by 800 makes the ListView create its child rows; without
        // it getChildCount can be 0. Only rows that fit on screen become children and can be
        // found.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getChildAt(i).getTag();
            // Rows are matched by their tag: the first user's uuid, as a string, must equal the
            // account id. Tags of any other type are skipped.
            if (item instanceof NotificationCenterActivity.NotificationMessageItemData && String.valueOf(
                    ((NotificationCenterActivity.NotificationMessageItemData) item).users.get(0).uuid).equals(asker.id)) {
                return list.getChildAt(i);
            }
        }
        // With no matching row the callers dereference null, so a missing row fails the test with
        // a NullPointerException.
        return null;
    }

    /** Opens the batch screen from the centre's options and handles the request of that user. */
    private void handle(NotificationCenterActivity centre, Store.Account asker, int button) {
        // The options button opens a dialog, and clicking its item at position 0 leads to the
        // batch screen.
        centre.findViewById(R.id.operation_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        NotificationCenterBatchHandleActivity batch = Start.waitForScreen(NotificationCenterBatchHandleActivity.class);
        ListView list = batch.getListView();
        View row = row(list, asker);
        assertEquals(asker.nickname, ((TextView) row.findViewById(R.id.text_1)).getText().toString());
        // Clicking the row selects it before the action button is pressed.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The screenshot is taken only on the accept path, before the button, so the selection is
        // still shown.
        if (button == R.id.btn_agree) {
            Start.shot(batch, "notification_batch");
        }
        batch.findViewById(button).performClick();
        // Ignoring asks for confirmation; the positive button confirms it.
        if (button == R.id.btn_disagree) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Returns only once the centre is back on screen, so callers can check the latest toast.
        Start.waitForScreen(NotificationCenterActivity.class);
    }

    @Test
    public void friendRequestsAreListedAcceptedAndIgnored() throws Exception {
        Store.Account me = Start.newUser("Mia", "13800000001", "secret");
        Store.Account alice = Start.newUser("Alice", "13800000002", "secret");
        Store.Account bob = Start.newUser("Bob", "13800000003", "secret");
        Store.Account hugo = Start.newUser("Hugo", "13800000004", "secret");
        NoticesPart notices = Start.server().part(NoticesPart.class);
        XMTabActivity tabs = Start.logIn(me, "secret");

        NoticesPart.Notice fromAlice = notices.friendRequest(alice, me, "Hi, it's Alice");
        NoticesPart.Notice fromBob = notices.friendRequest(bob, me, "Bob here");
        Start.server().part(FriendsPart.class).request(hugo, me, "Hugo here");
        // the push's alerts make the program count the new notices at the stand-in
        Start.waitFor("the new notices counted", () -> MLPreferenceUtils.getInt2(context, "last_new_notification_count", 0) == 3);
        tabs.findViewById(R.id.titlebar_left_btn).performClick();
        NotificationCenterActivity centre = Start.waitForScreen(NotificationCenterActivity.class);
        Start.waitFor("the notices listed", () -> centre.adapter.getCount() == 3);
        Start.shot(centre, "notification_centre");

        handle(centre, alice, R.id.btn_agree);
        assertEquals(context.getString(R.string.notification_center_batch_accept_tip, 1), ShadowToast.getTextOfLatestToast());
        // The status is read from the server's own Notice object, so it shows what the program
        // sent.
        assertEquals(NoticesPart.ACCEPTED, fromAlice.status);
        assertTrue(me.friends.contains(alice.id));
        assertEquals(Integer.valueOf(NoticesPart.ACCEPTED), storedStatus(fromAlice.id));

        handle(centre, bob, R.id.btn_disagree);
        assertEquals(context.getString(R.string.notification_center_batch_ignore_tip, 1), ShadowToast.getTextOfLatestToast());
        // An ignored request is removed from the server's notice list, and its local row too, so
        // storedStatus gives null.
        assertFalse(notices.notices.contains(fromBob));
        assertFalse(me.friends.contains(bob.id));
        assertEquals(null, storedStatus(fromBob.id));

        // Hugo's request, accepted with its own button: a friend, his notice handled at the stand-in
        row(centre.getListView(), hugo).findViewById(R.id.agree_btn).performClick();
        String accepted = context.getString(R.string.notification_center_add_friend_success, "Hugo");
        Start.waitFor("Hugo's row accepted", () -> accepted.equals(
                ((TextView) row(centre.getListView(), hugo).findViewById(R.id.text_1)).getText().toString()));
        // By now the second notice has been removed, so every notice left, the first and the
        // third's, must be ACCEPTED.
        assertTrue(me.friends.contains(hugo.id) && notices.notices.stream().allMatch(n -> n.status == NoticesPart.ACCEPTED));
    }
}
