package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.xiaomi.media.YYMediaService;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.LocalHttpServer;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.providers.SmsContentProvider;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.service.VoipMsgReceiverService;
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

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = AudioCallActivityTest.TestApplication.class)
public class AudioCallActivityTest {
    /** The common library's application, as the program's own application extends it. */
    public static class TestApplication extends CommonApplication {
        @Override
        public String getAppName() {
            return "test";
        }
    }

    private static final String BUDDY = "20000@xiaomi.com";

    private final VoipDataModel dataModel = VoipDataModel.getInstance();
    private Context context;
    private ActivityController<AudioCallActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the relay channel request and the leave report go to this machine
        LocalHttpServer.setApiHosts(context, "127.0.0.1:9");
        XMAccount account = new XMAccount("user", "hash", "10086", "me", "device", null);
        account.setSession("sid", "token");
        new XMAccountManager(context).saveAccount(account);
        XiaoMiJID.reset();
        Robolectric.setupContentProvider(SmsContentProvider.class, SmsContentProvider.AUTHORITY);
        // the media service runs native code; here it takes the engine's commands and answers none
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, YYMediaService.class), new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        BuddyEntry entry = new BuddyEntry();
        entry.rowId = 5;
        entry.accountId = BUDDY;
        entry.nickname = "Alice";
        entry.buddyType = 1;
        ArrayList<BuddyEntry> entries = new ArrayList<BuddyEntry>();
        entries.add(entry);
        BuddyCache.putEntries(entries);
    }

    @After
    public void tearDown() {
        // a call left open would keep its timer running into the next test
        controller.pause().stop().destroy();
        dataModel.sessionId = null;
        dataModel.inCall = false;
    }

    /** What NameCardActivity sends to call a buddy. */
    private AudioCallActivity startOutgoingCall() {
        Intent intent = new Intent(context, AudioCallActivity.class);
        intent.putExtra("buddy_account", BUDDY);
        intent.putExtra("remote_public_ip", "127.0.0.1");
        intent.putExtra("remote_codec", "silk");
        intent.putExtra("extra_remote_is_split_voice", true);
        intent.putExtra("is_remote_peer_alive_detected_supported", true);
        controller = Robolectric.buildActivity(AudioCallActivity.class, intent).setup();
        return controller.get();
    }

    private void sendVoipMessage(String type, String msg) {
        Intent intent = new Intent(VoipMsgReceiverService.ACTION_VOIP_MSG_RECEIVED);
        intent.putExtra("voip_msg_type", type);
        intent.putExtra("voip_msg", msg);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void outgoingCallShowsTheCallingState() {
        AudioCallActivity activity = startOutgoingCall();

        assertFalse(activity.isFinishing());
        assertEquals(context.getString(R.string.voip_calling), ((TextView) activity.findViewById(R.id.call_status)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.incoming_panel).getVisibility());
        assertTrue(dataModel.isInCall());
        assertEquals(BUDDY, dataModel.peerId);
    }

    @Test
    public void hangingUpEndsTheCallAndRecordsIt() throws InterruptedException {
        AudioCallActivity activity = startOutgoingCall();

        activity.findViewById(R.id.call_hangup).performClick();

        assertTrue(activity.isFinishing());
        Cursor c = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] {"body", "type"}, null, null, null);
        assertTrue(c.moveToFirst());
        // an outgoing voice call that nobody answered
        assertEquals("true;false;0;false", c.getString(0));
        assertEquals(21, c.getInt(1));
        c.close();
        // the session is cleared once the relay channel is left
        for (int i = 0; i < 250 && dataModel.hasSession(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dataModel.hasSession());
    }

    @Test
    public void peerMessagesEndOnlyTheirOwnSession() {
        AudioCallActivity activity = startOutgoingCall();

        sendVoipMessage("ack", "180;" + dataModel.sessionId);
        assertTrue(activity.remoteReplied);
        assertEquals(context.getString(R.string.voip_ringing), ((TextView) activity.findViewById(R.id.call_status)).getText().toString());

        // a reject of an older session is not this call's
        sendVoipMessage("reject", "another-session");
        assertFalse(activity.isFinishing());

        sendVoipMessage("reject", dataModel.sessionId);
        assertTrue(activity.isFinishing());
        assertTrue(activity.callEnded);
    }
}
