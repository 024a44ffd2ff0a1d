/*
 * Tests the bump chat (ppl) end to end against the test server, with the microphone, the speex
 * encoder and the SD card replaced. device() prepares storage and audio; bumpingPartner makes
 * another user who uploads a voice sign and bumps through raw HTTP requests signed with that
 * user's token, using as(). bumpScreen takes a new user through the info screen to the bump
 * screen, and bump taps its button and steps animations until the chat opens. voice() sends a
 * partner's voice message through the push server and stored() reads the row it became. The tests
 * check the opening line, two partners' voices kept apart, and a recorded voice sent to the
 * partner.
 */
package com.xiaomi.channel.ppl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.duowan.mobile.xiaomi.media.Encoder;
import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel.util.XMEncryptUtils;
import com.xiaomi.channel_mface.R;

import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketFields;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.FilesPart;
import standin.Store;
import standin.Xmpp;

/**
 * shadows registers SpeexEncoder, and instrumentedPackages lets Robolectric apply it inside the
 * encoder's package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class, qualifiers = "w480dp-h800dp-mdpi",
        instrumentedPackages = { "com.duowan.mobile.xiaomi.media" }, shadows = PplTest.SpeexEncoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PplTest {
    @After
    public void closeScreens() {
        Start.closeAll();
    }


    /**
     * Stands in for the native speex encoder, which the tests can't load: each frame of speech
     * comes out as 70 bytes, the size of a wideband frame.
     */
    @Implements(Encoder.class)
    public static class SpeexEncoder {
        @RealObject
        Encoder encoder;

        @Implementation
        protected int encode(byte[] lin, int offset, int size) {
            // offset and size are ignored, so the output is always the first 70 bytes of lin,
            // zero-padded when lin is shorter; bufIdx is set to the same 70.
            encoder.result = Arrays.copyOf(lin, 70);
            encoder.bufIdx = 70;
            return 0;
        }
    }

    /** A voice at the microphone, in real time: 16 bit samples at 16 kHz. */
    static class Voice implements ShadowAudioRecord.AudioRecordSource {
        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            try {
                // 16-bit samples at 16 kHz come to 32 bytes per millisecond, so a read of 3200
                // bytes sleeps 100 ms and audio arrives no faster than real time.
                Thread.sleep(sizeInBytes / 32);
            } catch (InterruptedException e) {
                // An interrupted read returns 0 bytes and leaves the buffer untouched.
                return 0;
            }
            // Only the high byte of each little-endian sample is written, switching between two
            // values every 10 samples; i + 1 must stay inside the request, so an odd trailing byte
            // is skipped.
            for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
                audioData[i + 1] = (byte) ((i / 2) % 20 < 10 ? 0x4e : 0xb1);
            }
            // Always reports the whole request as read.
            return sizeInBytes;
        }
    }

    /** A device with its SD card and a microphone that hears a voice. */
    static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2^18 blocks are registered as total, free and available, so the card shows as empty.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        ShadowAudioRecord.setSource(new Voice());
    }

    /** A request of another user's client to the stand-in, signed with that user's token. */
    static String as(Store.Account user, String method, String path, String query, byte[] file) throws Exception {
        URL url = new URL("http://" + Start.server().httpHost() + path + "?token=" + user.token
                + (query.isEmpty() ? "" : "&" + query));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (file != null) {
            connection.setDoOutput(true);
            // A one-part multipart body with boundary b0 carries the file as voice.spx.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"voice.spx\"\r\n"
                        + "Content-Type: audio/x-speex\r\n\r\n").getBytes("UTF-8"));
                out.write(file);
                out.write("\r\n--b0--\r\n".getBytes("UTF-8"));
            }
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // getInputStream throws IOException on an HTTP error status, so a refused request fails
        // the test.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(answer);
        }
        return answer.toString("UTF-8");
    }

    /** A partner who recorded a voice sign (uploaded, then named to the bump service) and bumps now. */
    static Store.Account bumpingPartner(String name, String phone) throws Exception {
        Store.Account partner = Start.newUser(name, phone, "secret9");
        // Tokens are issued at the server so as() can sign this user's requests.
        Start.server().store.issueTokens(partner);
        // The upload's R object holds the link the sign must name, so the upload comes first;
        // datasize 3000 matches the bytes uploaded.
        JSONObject upload = new JSONObject(as(partner, "POST", "/mms/user/" + partner.id + "/upload",
                "st=2&fn=sign.spx&mt=audio/x-speex", new byte[3000])).getJSONObject("R");
        String sign = new JSONObject().put("ext", upload.getString("link")).put("datasize", "3000")
                .put("mimetype", "audio/x-speex").put("playtime", "3").toString();
        String ppl = "/sns/v3/user/" + partner.id + "/ppl/";
        as(partner, "POST", ppl + "updateVoiceSignURL", "vsurl=" + URLEncoder.encode(sign, "UTF-8"), null);
        // The @users request with first=true is the bump itself; it comes last, once the sign is
        // named.
        as(partner, "GET", ppl + "@users", "first=true", null);
        return partner;
    }

    /** Holds a view down for that long, as a finger does, and lets it go. */
    static void hold(View view, long millis) {
        // Both events share one down time, as a single gesture does.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        long end = System.currentTimeMillis() + millis;
        // Waits on the wall clock because Voice sleeps in real time: a 3000 ms hold gives about
        // 96000 bytes of audio at 32 bytes per millisecond.
        Start.waitFor("the voice recorded", () -> System.currentTimeMillis() > end);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The bump screen's button, its animations run frame by frame, until the chat opens. */
    static PPLComposeActivity bump(PPLCompleteRecordingActivity screen) {
        // The click starts animations that advance only when stepped, so animate runs on every
        // poll until the chat is on top.
        screen.bumpButton.performClick();
        Start.waitFor("the bump chat", () -> {
            animate(screen.getWindow().getDecorView());
            return Start.top() instanceof PPLComposeActivity;
        });
        return (PPLComposeActivity) Start.top();
    }

    /** One frame of the views' animations, as the screen's drawing pass steps them. */
    static void animate(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            if (!animation.isInitialized()) {
                // Initialized with the view's size and the 480 by 800 screen as parent size, as a
                // layout pass would.
                animation.initialize(view.getWidth(), view.getHeight(), 480, 800);
            }
            // Stepping to the current animation time lets a finished animation end and call its
            // listener's end callback.
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        // Recurses into every child, so animations anywhere under the decor view advance.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                animate(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void theVoiceSignIsUploadedAndABumpOpensTheChatWithThePartnersOpeningLine() throws Exception {
        device();
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        Store.Account bob = bumpingPartner("Bob", "13800000002");
        PPLCompleteRecordingActivity bumpScreen = bumpScreen(alice);
        Start.shot(bumpScreen, "ppl_bump");
        // rightButton opens a popup whose setting entry opens the settings screen, which is closed
        // again before the bump.
        bumpScreen.rightButton.performClick();
        bumpScreen.popupWindow.getContentView().findViewById(R.id.ppl_setting).performClick();
        Start.shot(Start.waitForScreen(PPLSettingActivity.class), "ppl_settings");
        Start.top().finish();
        Start.waitForScreen(PPLCompleteRecordingActivity.class);
        PPLComposeActivity chat = bump(bumpScreen);
        // Bob is the only partner bumping, so the chat is his.
        assertEquals(bob.jid(), chat.buddyEntry.accountId);
        Start.waitFor("the opening line", () -> chat.adapter.getCount() >= 1);
        Start.shot(chat, "ppl_chat");
        Cursor line = chat.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] { "_id" },
                "sender_id = ? AND type = 28", new String[] { String.valueOf(chat.buddyEntry.rowId) }, null);
        assertTrue(line.moveToFirst());
        assertEquals(3, WifiMessage$Sms.getAttachmentByExtId(line.getLong(0), chat).height);
        line.close();
    }

    /** A voice of a partner's client: its file uploaded, then the message through the push server. */
    static void voice(Store.Account partner, Store.Account to, String packetId) throws Exception {
        String resId = new JSONObject(as(partner, "POST", "/mms/user/" + partner.id + "/upload",
                "st=2&fn=" + packetId + ".spx&mt=audio/x-speex", new byte[4000])).getJSONObject("R").getString("resid");
        Message message = PacketFields.newMessage(to.jid(), "ppl");
        message.setBody(packetId + ".spx");
        // The packet id serves as both message id and file name; stored() finds the row by it as
        // sender_sms_id.
        message.setPacketID(packetId);
        message.addExtension(new CommonPacketExtension("attachment", "xm:chat_att",
                new String[] { "mime_type", "resid", "filename", "filesize", "play_time" },
                new String[] { "audio/x-speex", XMEncryptUtils.encrypt(resId), packetId + ".spx", "4000", "2" }));
        // Sent through the push server's XMPP, from the partner's jid.
        Start.server().xmpp.sendFrom(partner.jid(), message.toXML());
    }

    /** The stored voice that a partner's message of that id became: its row id and whether it was heard. */
    static long[] stored(Activity activity, String packetId) {
        Cursor c = activity.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] { "_id", "is_read" },
                "sender_sms_id = ? AND type = 23", new String[] { packetId }, null);
        try {
            // Returns null while no row matches, so it can be polled; the cursor is closed on both
            // paths.
            return c.moveToFirst() ? new long[] { c.getLong(0), c.getLong(1) } : null;
        } finally {
            c.close();
        }
    }

    /** Signs in on a device in China, where the find friends tab offers the bump chat, and taps it. */
    static XMTabActivity bumpChatEntry(Store.Account user) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso("cn");
        XMTabActivity tabs = Start.logIn(user, "secret1");
        // Tab 0 holds the bumper_chat entry.
        tabs.getTabHost().setCurrentTab(0);
        Start.step();
        tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.bumper_chat).performClick();
        return tabs;
    }

    /**
     * Signs in and taps the bump chat's entry; the user has no voice sign yet, so the info screen
     * asks for one, and the sex: female, then male, each kept at the stand-in; the voice is recorded
     * and uploaded; then the bump screen opens as launch() opens it.
     */
    static PPLCompleteRecordingActivity bumpScreen(Store.Account user) {
        XMTabActivity tabs = bumpChatEntry(user);
        PPLCompleteInfoActivity info = Start.waitForScreen(PPLCompleteInfoActivity.class);
        Start.shot(info, "ppl_info");
        info.findViewById(R.id.female).performClick();
        // The wait also needs the male button enabled again before it is clicked.
        Start.waitFor("female kept and chosen", () -> user.sex == 2 && info.findViewById(R.id.male).isEnabled());
        info.findViewById(R.id.male).performClick();
        Start.waitFor("male kept", () -> user.sex == 1);
        // A 3-second hold records the voice sign; the uploaded file must then hold at least 1000
        // bytes.
        hold(info.recordingButtonText, 3000);
        Start.waitFor("the voice sign uploaded", () -> info.audioAttachment != null
                && Start.server().part(FilesPart.class).files.containsKey(info.audioAttachment.thumbnail));
        assertTrue(Start.server().part(FilesPart.class).files.get(info.audioAttachment.thumbnail).data.length >= 1000);
        info.finish();
        // The info screen is closed and the bump screen started directly, as launch() does.
        tabs.startActivity(new Intent(tabs, PPLCompleteRecordingActivity.class));
        return Start.waitForScreen(PPLCompleteRecordingActivity.class);
    }

    @Test
    public void twoPartnersVoicesArriveUnderTheirOwnIdsAndTheOpenChatPlaysItsOwn() throws Exception {
        device();
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        Store.Account bob = bumpingPartner("Bob", "13800000002");
        PPLCompleteRecordingActivity screen = bumpScreen(alice);
        // Bob's chat is closed at once; Carol then bumps, and the new bump opens her chat, so the
        // open chat is Carol's.
        bump(screen).finish();
        Store.Account carol = bumpingPartner("Carol", "13800000003");
        PPLComposeActivity chat = bump(Start.waitForScreen(PPLCompleteRecordingActivity.class));
        assertEquals(carol.jid(), chat.buddyEntry.accountId);

        voice(bob, alice, "bob1");
        voice(carol, alice, "carol1");
        Start.waitFor("both voices stored", () -> stored(chat, "bob1") != null && stored(chat, "carol1") != null);
        long bobs = stored(chat, "bob1")[0];
        long carols = stored(chat, "carol1")[0];
        // The two voices get different row ids, each keeping its own file name.
        assertTrue(bobs != carols);
        assertEquals("bob1.spx", WifiMessage$Sms.getAttachmentByExtId(bobs, chat).location);
        assertEquals("carol1.spx", WifiMessage$Sms.getAttachmentByExtId(carols, chat).location);
        // the open chat is Carol's: her voice is fetched and played, Bob's waits
        Start.waitFor("Carol's voice played", () -> stored(chat, "carol1")[1] == 1);
        // is_read stays 0 for Bob's voice, which isn't in the open chat.
        assertEquals(0, stored(chat, "bob1")[1]);
        Start.shot(chat, "ppl_chat_voices");

        // the bump chats' list, from the conversation list's bump row
        chat.startActivity(new Intent(chat, PPLConversationActivity.class));
        PPLConversationActivity list = Start.waitForScreen(PPLConversationActivity.class);
        // conversations is a static list, one entry per partner's chat.
        Start.waitFor("both chats listed", () -> PPLConversationActivity.conversations.size() == 2);
        Start.shot(list, "ppl_list");
    }

    @Test
    public void aRecordedVoiceIsUploadedAndSentToThePartner() throws Exception {
        device();
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        Store.Account bob = bumpingPartner("Bob", "13800000002");
        List<Element> toBob = new CopyOnWriteArrayList<Element>();
        // Collects stanzas to Bob's bare jid that carry an attachment, and returns false for every
        // stanza.
        Start.server().xmpp.addHandler((session, stanza) -> {
            if (bob.jid().equals(Xmpp.bareJid(stanza.getAttribute("to"))) && Xmpp.child(stanza, "attachment") != null) {
                toBob.add(stanza);
            }
            return false;
        });
        PPLComposeActivity chat = bump(bumpScreen(alice));

        hold(chat.speakButton, 3000);
        Start.waitFor("the voice sent to Bob", () -> !toBob.isEmpty());
        Element attachment = Xmpp.child(toBob.get(0), "attachment");
        assertEquals("audio/x-speex", attachment.getAttribute("mime_type"));
        // The resid is decrypted back into the server's file key; the file must exist with at
        // least 1000 bytes.
        FilesPart.StoredFile file = Start.server().part(FilesPart.class).files.get(
                XMEncryptUtils.decrypt(attachment.getAttribute("resid")));
        assertNotNull(file);
        assertTrue(file.data.length >= 1000);
    }
}
