/*
 * Plays whole voice calls between the logged-in user and a friend whose client the test acts out.
 * setUp befriends the two, gives the friend tokens, records every stanza addressed to the friend
 * into toFriend, logs in and stores the friend as a buddy. received polls toFriend for the
 * friend's first call message of a subtype and decrypts it. friendSends encrypts and injects the
 * friend's messages, and callRecord reads the stored record of the call. Each test follows the
 * signalling order request, ack, invite, accept or reject, drop, and most end by waiting until
 * VoipDataModel holds no session.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.Start;
import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.util.XMEncryptUtils;
import com.xiaomi.channel_mface.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.CallsPart;
import standin.HttpApi;
import standin.StandInServer;
import standin.Store;
import standin.Xmpp;

/**
 * Voice calls between the signed-in user and a friend, whose client is played through the push
 * stand-in (what reaches the friend is read off the stand-in, what the friend sends goes in with
 * sendFrom) and the relay stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallTest {
    /**
     * Every stanza routed to any resource of the friend, in arrival order; the copy-on-write list
     * lets the XMPP handler add while received is iterating.
     */
    private final List<Element> toFriend = new CopyOnWriteArrayList<Element>();
    private Context context;
    private StandInServer server;
    private Store.Account me;
    private Store.Account friend;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = Start.server();
        me = Start.newUser("Mia", "13800000001", "secret");
        friend = Start.newUser("Alice", "13800000002", "secret");
        server.store.befriend(me, friend);
        // The friend's token is sent later with incomingCall's channel request, as the friend's
        // own client would send it.
        server.store.issueTokens(friend);
        // The prefix match on the friend's JID catches every resource, including the /phone one
        // used by friendSends.
        server.xmpp.addHandler((session, stanza) -> {
            if (stanza.getAttribute("to").startsWith(friend.jid())) {
                toFriend.add(stanza);
            }
            // Returning false leaves the stanza to the server's normal handling, so recording it
            // does not stop delivery.
            return false;
        });
        Start.logIn(me, "secret");
        // The buddy row lets the call screens show the friend's nickname, which the callee_name
        // asserts check.
        storeBuddy(friend.jid(), friend.nickname, 1);
    }

    /** A buddy (1: a friend) as the buddy sync stores it: the friends part of the stand-in is another developer's. */
    public static void storeBuddy(String account, String name, int type) {
        BuddyEntry entry = new BuddyEntry(account);
        entry.accountId = account;
        entry.nickname = name;
        entry.buddyType = type;
        WifiMessage$Buddy.insertEntry(entry, RuntimeEnvironment.getApplication(), true);
    }

    /** The content of the friend's first call message of that type, as the friend's client reads it. */
    private String received(String type) {
        // A one-element array lets the lambda hand the decrypted content out, because a lambda
        // cannot assign a local variable.
        String[] content = new String[1];
        Start.waitFor("a " + type + " for the friend", () -> {
            for (Element stanza : toFriend) {
                Element ext = Xmpp.child(stanza, "ext");
                if (ext != null && type.equals(ext.getAttribute("subtype"))) {
                    // The scan always starts at the oldest stanza, so asking twice for the same
                    // subtype returns the same first message; the content is decrypted with the
                    // class that friendSends encrypts with.
                    content[0] = XMEncryptUtils.decrypt(Xmpp.child(ext, "voip").getAttribute("content"));
                    return true;
                }
            }
            return false;
        });
        return content[0];
    }

    /** A call message of the friend's client to the signed-in user. */
    private void friendSends(String type, String content) throws Exception {
        // The stanza is assembled as text, with the payload encrypted into the content attribute
        // and a fresh id from nextId, so each injected message is distinct.
        server.xmpp.sendFrom(friend.jid() + "/phone", "<message to='" + me.jid() + "' id='" + server.xmpp.nextId()
                + "' type='chat'><ext type='voip' subtype='" + type + "'><voip content='"
                + XMEncryptUtils.encrypt(content) + "'/></ext></message>");
    }

    private String status(AudioCallActivity call) {
        return ((TextView) call.findViewById(R.id.call_status)).getText().toString();
    }

    /** The call records of the conversation: "outgoing;answered;seconds;video". */
    private String callRecord() {
        // Only the first row of type 21 is read, and a missing row gives null, which makes the
        // callers' startsWith throw rather than pass.
        Cursor c = context.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] {"body"}, "type = 21", null, null);
        String body = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return body;
    }

    @Test
    public void callToAFriendConnectsAndHangingUpStoresTheCall() throws Exception {
        // The chat is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(ComposeMessageActivity.createIntent(context, friend.jid()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Start.waitForScreen(ComposeMessageActivity.class).voipButton.performClick();
        AudioCallActivity call = Start.waitForScreen(AudioCallActivity.class);
        assertEquals(friend.nickname, ((TextView) call.findViewById(R.id.callee_name)).getText().toString());
        assertEquals(context.getString(R.string.voip_calling), status(call));

        // The request's content is the session id, and every later message of the call carries it.
        String session = received("request");
        // The ack payload is 180, a semicolon and the session; after it the caller's status must
        // change from calling to ringing.
        friendSends("ack", "180;" + session);
        Start.waitFor("ringing", () -> context.getString(R.string.voip_ringing).equals(status(call)));
        // the relay channel, asked for with the address that the STUN stand-in saw, holds both
        String invite = received("invite");
        // An invite is the session, a semicolon, then a JSON object, which the next lines parse
        // after the separator.
        assertTrue(invite.startsWith(session + ";"));
        // This test opens only one channel, so the first one the relay holds is this call's.
        CallsPart.Channel channel = server.part(CallsPart.class).channels.values().iterator().next();
        // uid2 in the invite must equal the friend's member id in that channel, which ties the
        // invite to the channel the relay made.
        assertEquals(new JSONObject(invite.substring(session.length() + 1)).getInt("uid2"), (int) channel.members.get(friend.id));
        // The accept below is sent only after remoteRinging is set, so it cannot come in before
        // the media channel is up.
        Start.waitFor("the media channel connected", () -> call.remoteRinging);

        friendSends("accept", session);
        // The status turning into a 00:0N clock shows that talking time started, and the pattern
        // allows its first ten seconds.
        Start.waitFor("talking", () -> call.talking && status(call).matches("00:0\\d"));
        Start.shot(call, "call_outgoing");

        call.findViewById(R.id.call_hangup).performClick();
        // The drop sent on hang-up carries only the session.
        assertEquals(session, received("drop"));
        Start.waitFor("the call left at the relay", () -> !channel.members.containsKey(me.id));
        // The record starts outgoing;answered, so true;true; means an outgoing, answered call; the
        // record itself is the failure message.
        assertTrue(callRecord(), callRecord().startsWith("true;true;"));
        // The session is cleared after the hang-up has been handled, so it is polled rather than
        // checked at once.
        Start.waitFor("the call state cleared", () -> !VoipDataModel.getInstance().hasSession());
        // the call's feedback screen takes a rating and closes
        VoIPFeedbackActivity feedback = Start.waitForScreen(VoIPFeedbackActivity.class);
        Start.shot(feedback, "call_feedback");
        feedback.ratingBar.setRating(4);
        feedback.findViewById(R.id.confirm_btn).performClick();
        // The quit toast shows that confirm took its closing path, and isFinishing shows the
        // screen went away.
        assertEquals(context.getString(R.string.voip_feedback_quit_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    // The first call from the friend's card, while the friend's pad takes calls, opens the call
    // guide, which starts the call.
    @Test
    public void theFirstCallFromTheCardGoesThroughTheGuide() throws Exception {
        // bindPad's socket presents another device of the friend that offers voip, and
        // try-with-resources closes it when the test ends.
        try (java.net.Socket pad = Start.bindPad(friend, "voip='true'")) {
            context.startActivity(new Intent(context, NameCardActivity.class).putExtra("account", friend.jid())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            View button = Start.waitForScreen(NameCardActivity.class).findViewById(R.id.action_button);
            // The card can show its button before it is enabled, so isEnabled is polled before the
            // click.
            Start.waitFor("the call button on", button::isEnabled);
            Start.shot(Start.top(), "call_card");
            button.performClick();
            // The guide's i_know button leads on to the call screen, and the request that follows
            // shows the call really started.
            Start.waitForScreen(VoIPGuideActivity.class).findViewById(R.id.i_know_btn).performClick();
            AudioCallActivity call = Start.waitForScreen(AudioCallActivity.class);
            // Only the arrival of the request matters here, so its content is ignored.
            received("request");
            call.findViewById(R.id.call_hangup).performClick();
            Start.waitFor("the call state cleared", () -> !VoipDataModel.getInstance().hasSession());
        }
    }

    /** The friend calls: request, the channel asked for by the friend's client, the invite into it. */
    private AudioCallActivity incomingCall(String session) throws Exception {
        friendSends("request", session);
        // The program's first answer to a request is an ack of 180, a semicolon and the session.
        assertEquals("180;" + session, received("ack"));
        // The friend's client asks the server's HTTP API for a channel itself, posting its id, the
        // callee, fixed public addresses, the session and its token from setUp.
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + server.httpHost() + "/v3/user/" + friend.id
                + "/voip/channel/add").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("uuid=" + friend.id + "&fid=" + me.id + "&publicip=127.0.0.1&publicip2=0.0.0.0&sid=" + session
                    + "&token=" + friend.token).getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner return the whole body as a single token.
        String answer = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The object under R in the channel answer is forwarded as the invite, after the session
        // and a semicolon, in the same form the program sends.
        friendSends("invite", session + ";" + new JSONObject(answer).getJSONObject("R"));
        AudioCallActivity call = Start.waitForScreen(AudioCallActivity.class);
        assertEquals(friend.nickname, ((TextView) call.findViewById(R.id.callee_name)).getText().toString());
        // Before any tap, the screen shows the incoming status and its accept and reject panel.
        assertEquals(context.getString(R.string.voip_incoming_call), status(call));
        assertEquals(View.VISIBLE, call.findViewById(R.id.incoming_panel).getVisibility());
        return call;
    }

    @Test
    public void incomingCallAcceptedTalksUntilTheFriendHangsUp() throws Exception {
        // A random session keeps each call's messages apart from any other's.
        String session = UUID.randomUUID().toString();
        AudioCallActivity call = incomingCall(session);
        Start.shot(call, "call_incoming");

        call.findViewById(R.id.phone_accept_calling).performClick();
        // The program's accept carries only the session.
        assertEquals(session, received("accept"));
        Start.waitFor("talking", () -> call.talking && status(call).matches("00:0\\d"));

        friendSends("drop", session);
        Start.waitFor("the call screen closed", () -> call.isFinishing());
        // false;true; means an incoming, answered call.
        assertTrue(callRecord(), callRecord().startsWith("false;true;"));
        Start.waitFor("the call state cleared", () -> !VoipDataModel.getInstance().hasSession());
    }

    @Test
    public void incomingCallRejected() throws Exception {
        String session = UUID.randomUUID().toString();
        AudioCallActivity call = incomingCall(session);

        call.findViewById(R.id.phone_reject_calling).performClick();
        assertEquals(session, received("reject"));
        // This is checked right after the click, so reject must finish the screen at once.
        assertTrue(call.isFinishing());
        assertFalse(call.talking);
        // A rejected incoming call has a fixed record: not outgoing, not answered, 0 seconds, no
        // video.
        assertEquals("false;false;0;false", callRecord());
        Start.waitFor("the call state cleared", () -> !VoipDataModel.getInstance().hasSession());
    }

    // The phone rings during a call: the system's phone state reaches the program, which drops the call.
    @Test
    public void aPhoneCallDropsTheVoipCall() throws Exception {
        String session = UUID.randomUUID().toString();
        AudioCallActivity call = incomingCall(session);
        call.findViewById(R.id.phone_accept_calling).performClick();
        assertEquals(session, received("accept"));
        Start.waitFor("talking", () -> call.talking);

        // The platform's phone-state broadcast in RINGING state is sent straight to the program's
        // receivers, and a drop for the session must follow.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(session, received("drop"));
        Start.waitFor("the call screen closed", () -> call.isFinishing());
        assertTrue(callRecord(), callRecord().startsWith("false;true;"));
        Start.waitFor("the call state cleared", () -> !VoipDataModel.getInstance().hasSession());
    }

    // The call's statistics reach the server whole, with the rating, though the relay stand-in
    // carries no audio to sample.
    @Test
    public void theCallStatisticsGoWithTheRating() throws Exception {
        List<String> stats = new CopyOnWriteArrayList<String>();
        // Registered before the call, so no statistics post is missed; every match is answered OK,
        // but only posts whose t is 1067 are kept.
        server.http.on("POST", "/v3/user/[^/]+/statistic", request -> {
            if ("1067".equals(request.param("t"))) {
                stats.add(request.param("addition"));
            }
            return HttpApi.ok(null);
        });
        AudioCallActivity call = incomingCall(UUID.randomUUID().toString());
        call.findViewById(R.id.phone_accept_calling).performClick();
        Start.waitFor("talking", () -> call.talking);
        call.findViewById(R.id.call_hangup).performClick();
        VoIPFeedbackActivity feedback = Start.waitForScreen(VoIPFeedbackActivity.class);
        feedback.ratingBar.setRating(4);
        feedback.findViewById(R.id.confirm_btn).performClick();
        Start.waitFor("the statistics sent", () -> !stats.isEmpty());
        // addition is JSON whose score must equal the 4 stars set on the rating bar exactly, since
        // the delta is 0.
        assertEquals(4.0, new JSONObject(stats.get(0)).getDouble("score"), 0);
    }
}
