package com.xiaomi.channel.common.namecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.LocalHttpServer;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A buddy's card opens from the Intent that the friend lists send and shows the buddy from the
 * local store; on the user's own card a field is edited and sent to the API host, which points at
 * a small server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class NameCardActivityTest {

    /** The local store of buddies, as the program's provider keeps it. */
    static class Store extends RelationshipCallbacks {
        final Map<String, BuddyEntryDetail> details = new HashMap<String, BuddyEntryDetail>();
        final List<ContentValues> updates = Collections.synchronizedList(new ArrayList<ContentValues>());

        @Override
        public int updateBuddy(Context context, ContentValues values, String buddyId) {
            updates.add(values);
            return 1;
        }

        @Override
        public int syncBuddies(List<BuddyEntry> buddies, Context context) {
            return 0;
        }

        @Override
        public void setPrivacyFlag(Context context, boolean status) {
        }

        @Override
        public void setBuddyFlag(String bindId, boolean isBlocked, Context context) {
        }

        @Override
        public void deleteBuddy(String bindId, Context context) {
        }

        @Override
        public BuddyEntryDetail getBuddyDetail(String buddyId, Context context) {
            return details.get(buddyId);
        }

        @Override
        public void saveBuddyDetail(BuddyEntryDetail detail, Context context) {
            details.put(detail.entry.accountId, detail);
        }
    }

    private Store store;
    private LocalHttpServer server;
    private List<String> requests;

    @Before
    public void setUp() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        server = new LocalHttpServer("{\"S\":\"ok\"}").pointApiHosts(context);
        requests = server.requests;
        XMAccount account = new XMAccount("user", "hash", "10086", "me", "device", null);
        account.setSession("sid", "token");
        new XMAccountManager(context).saveAccount(account);
        XiaoMiJID.reset();
        store = new Store();
        RelationshipCallbacks.setInstance(store);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BuddyEntryDetail buddy(String accountId, String nickname) {
        BuddyEntry entry = new BuddyEntry();
        entry.accountId = accountId;
        entry.nickname = nickname;
        entry.buddyType = 1;
        BuddyEntryDetail detail = new BuddyEntryDetail(entry);
        store.saveBuddyDetail(detail, null);
        return detail;
    }

    @Test
    public void editsANameOnTheOwnCard() throws Exception {
        buddy("10086@xiaomi.com", "me");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NameCardActivity.class);
        intent.putExtra("account", "10086@xiaomi.com");
        NameCardActivity activity = Robolectric.buildActivity(NameCardActivity.class, intent).setup().get();
        assertTrue(activity.isSelfCard());

        // the nickname row (type 17) opens the text dialog
        int position = -1;
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (activity.adapter.getItem(i).type == 17) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        activity.onListItemClick(activity.getListView(), null,
                position + activity.getBouncingListView().getHeaderViewsCount(), 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(IdRes.aO)).setText("  Bob ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the trimmed name goes to the server under the row's key, then into the local store
        long end = System.currentTimeMillis() + 10000;
        while (store.updates.isEmpty() && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String edit = null;
        for (String request : requests) {
            if (request.startsWith("POST ")) {
                edit = request;
            }
        }
        assertTrue(requests.toString(), edit != null && edit.startsWith("POST /v3.1/user/10086 "));
        assertTrue(edit, edit.contains("nick=Bob"));
        assertEquals("Bob", store.updates.get(0).getAsString("display_name"));
    }
}
