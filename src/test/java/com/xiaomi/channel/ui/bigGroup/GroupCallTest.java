package com.xiaomi.channel.ui.bigGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Instrumentation;
import android.os.PowerManager;
import android.view.ViewGroup;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.ui.GVoIPRemindActivity;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel.util.XMEncryptUtils;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CallsPart;
import standin.GroupsPart;
import standin.Store;
import standin.Xmpp;

/**
 * A group call started from the group chat, which a member of the group (no buddy of the user) then
 * joins from that member's client, and which the chat's back button leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupCallTest {
    @Test
    public void groupCallStartsAMemberJoinsAndBackLeavesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store.Account me = Start.newUser("Mia", "13800000001", "secret");
        Store.Account zeke = Start.newUser("Zeke", "13800000002", "secret");
        Start.server().store.issueTokens(zeke);
        String group = Start.server().part(GroupsPart.class).createMuc(me, "Hikers", zeke).gid + ".muc";
        Start.logIn(me, "secret");

        context.startActivity(MucComposeMessageActivity.createIntent(context, group).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        MucComposeMessageActivity chat = Start.waitForScreen(MucComposeMessageActivity.class);
        ViewGroup top = (ViewGroup) chat.topBar;
        top.getChildAt(top.getChildCount() - 1).performClick();
        CallsPart calls = Start.server().part(CallsPart.class);
        Start.waitFor("the group's channel joined", () -> calls.groupChannel(group) != null
                && calls.groupChannel(group).members.containsKey(me.id));
        Start.waitFor("the media channel connected", () -> VoipDataModel.getInstance().sessionState == 105);

        HttpURLConnection http = (HttpURLConnection) new URL("http://" + Start.server().httpHost() + "/v3/user/" + zeke.id
                + "/voip/groupchannel/add").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("uuid=" + zeke.id + "&gid=" + group + "&publicip=127.0.0.1&sid=s1&token=" + zeke.token).getBytes("UTF-8"));
        }
        assertTrue(http.getResponseCode() == 200);
        Start.waitFor("the member shown in the call", () -> chat.voipSummaryView.getText().toString().contains(zeke.nickname));
        // the call bar folded shows who is in the call
        chat.expandButton.performClick();
        Start.shot(chat, "group_call");

        top.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.waitFor("the channel and the chat left", () -> !calls.groupChannel(group).members.containsKey(me.id)
                && !(Start.top() instanceof MucComposeMessageActivity));
        assertFalse(VoipDataModel.getInstance().hasSession());
    }

    // A group call's invitation for a group that the program holds no entry of: the ringing screen
    // closes at once (it went on and crashed on the missing entry).
    @Test
    public void anInvitationForAGroupNotHeldClosesTheRingingScreen() throws Exception {
        Store.Account me = Start.newUser("Mia", "13800000001", "secret");
        Store.Account zeke = Start.newUser("Zeke", "13800000002", "secret");
        String group = Start.server().part(GroupsPart.class).createGroup("Hikers", me, zeke).guid + ".group@" + Store.DOMAIN;
        Start.logIn(me, "secret");

        List<Activity> ringing = new CopyOnWriteArrayList<Activity>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                        (callbacks, method, args) -> {
                            if (method.getName().equals("onActivityCreated") && args[0] instanceof GVoIPRemindActivity) {
                                ringing.add((Activity) args[0]);
                            }
                            return null;
                        }));
        invite(me, group + "/" + zeke.id, group);
        Start.waitFor("the ringing screen opened", () -> !ringing.isEmpty());
        assertTrue(ringing.get(0).isFinishing());
        assertTrue(Start.top() instanceof XMTabActivity);
        // the invitation's session ends with it, so that later calls are not refused as busy
        assertFalse(VoipDataModel.getInstance().hasSession());
    }

    /** A friend's invitation to a call of a big group that the user has opened: the ringing screen on top. */
    private static GVoIPRemindActivity ring() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store.Account me = Start.newUser("Mia", "13800000001", "secret");
        Store.Account zeke = Start.newUser("Zeke", "13800000002", "secret");
        Start.server().store.befriend(me, zeke);
        String group = Start.server().part(GroupsPart.class).createMuc(me, "Hikers", zeke).gid + ".muc";
        Start.logIn(me, "secret");
        context.startActivity(MucComposeMessageActivity.createIntent(context, group).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Start.waitForScreen(MucComposeMessageActivity.class);
        Start.waitFor("the group and the friend held", () -> BuddyCache.getByAccount(group, context) != null
                && BuddyCache.getByAccount(zeke.jid(), context) != null);
        invite(me, zeke.jid() + "/pad", group);
        return Start.waitForScreen(GVoIPRemindActivity.class);
    }

    /** The invitation to the group's call from that sender, as the server hands it to the user. */
    private static void invite(Store.Account me, String from, String group) throws Exception {
        Xmpp xmpp = Start.server().xmpp;
        xmpp.deliver(me.jid(), "<message from='" + from + "' to='" + me.jid() + "' id='" + xmpp.nextId()
                + "' type='chat'><group verb='ext'><ext type='voip' subtype='invite'><voip content='"
                + XMEncryptUtils.encrypt("s1;" + group) + "'/></ext></group></message>");
    }

    // The user leaves the ringing screen and comes back to it, then rejects the call: the screen's
    // wake lock is released (it was taken again on each return and released once).
    @Test
    public void aRingingScreenLeftAndComeBackToLetsItsWakeLockGo() throws Exception {
        GVoIPRemindActivity ringing = ring();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("VOIP", shadowOf(wakeLock).getTag());
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(ringing);
        system.callActivityOnStop(ringing);
        system.callActivityOnRestart(ringing);
        system.callActivityOnStart(ringing);
        system.callActivityOnResume(ringing);
        ringing.findViewById(R.id.phone_reject_calling).performClick();
        Start.waitFor("the ringing screen closed", () -> !(Start.top() instanceof GVoIPRemindActivity));
        assertFalse(wakeLock.isHeld());
    }

    // The device is turned while the screen rings: the screen destroyed lets its wake lock and its
    // receiver go, so that only the screen made anew rings, and rejecting there leaves nothing held.
    @Test
    public void aRingingScreenTurnedRingsOnceAndLeavesNothingHeld() throws Exception {
        GVoIPRemindActivity ringing = ring();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("VOIP", shadowOf(wakeLock).getTag());
        int receivers = phoneStateReceivers();
        ringing.recreate();
        Start.waitFor("the screen made anew", () -> Start.top() instanceof GVoIPRemindActivity && Start.top() != ringing);
        assertFalse(wakeLock.isHeld());
        assertEquals(receivers, phoneStateReceivers());
        Start.top().findViewById(R.id.phone_reject_calling).performClick();
        Start.waitFor("the ringing screen closed", () -> !(Start.top() instanceof GVoIPRemindActivity));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(receivers - 1, phoneStateReceivers());
    }

    /** The receivers registered for the phone's state (the ringing screen's and the call screens'). */
    private static int phoneStateReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("com.xiaomi.channel.phone_state_received")) {
                count++;
            }
        }
        return count;
    }
}
