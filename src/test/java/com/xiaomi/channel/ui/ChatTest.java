/*
 * Robolectric tests of the one-to-one chat. They run against a test server whose XMPP side records
 * every stanza the program sends into the sent list. setUp gives each test a mounted card, wifi, a
 * camera and gallery handler, three friends and a signed-in "Me". Helpers open a chat, drive the
 * attach menu and rows, build incoming messages and attachments from Alice, and read back what the
 * server took or what the program stored. Several tests send a file, check its uploaded bytes,
 * then send the same message back as Alice's to check the download. Other tests cover voice,
 * pop-ups, push items, reminders, row states, receipts, forwarding, calls and handwriting.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.xiaomi.media.Encoder;
import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.controls.gif_record.GIFDataModel;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.FilesPart;
import standin.Store;
import standin.Xmpp;

/**
 * The one-to-one chat from the start: signed in with two friends, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
    /**
     * The application context, used for system services, the package manager and content queries.
     */
    private Context context;
    /**
     * The signed-in user. alice and bob are its friends, and chats are opened with them.
     */
    private Store.Account me;
    private Store.Account alice;
    private Store.Account bob;
    /** What the server took from the program. */
    private final List<Element> sent = new CopyOnWriteArrayList<Element>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the device: a mounted card with room, on wifi
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 blocks of which 50000 are free and available. At 4096 bytes a block that is about
        // 195 MiB of room, enough for the attachments these tests write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network, so sending and downloading go ahead.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        me = Start.newUser("Me", "13800000001", "secret");
        alice = Start.newUser("Alice", "13800000002", "secret");
        bob = Start.newUser("Bob", "13800000003", "secret");
        Start.server().store.befriend(me, alice);
        Start.server().store.befriend(me, bob);
        // a camera and a gallery on the device
        for (Intent handled : new Intent[] { new Intent("android.media.action.IMAGE_CAPTURE"),
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*") }) {
            android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = "camera";
            info.activityInfo.name = "Camera";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(handled, info);
        }
        // Declares a camera, so the camera entry is offered.
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        // Registers MediaScanner under the "media" authority, so the program's calls to the media
        // store reach it.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        // A list's add always returns true, so the handler records each stanza and returns false.
        Start.server().xmpp.addHandler((from, stanza) -> !sent.add(stanza));
        // Signs in last, after the device, the friends and the handler are in place, so nothing
        // sent at sign-in is missed.
        Start.logIn(me, "secret");
    }

    /** The chat with a friend, opened as the program's screens open it. */
    private ComposeMessageActivity chatWith(Store.Account friend) {
        // Started from whatever screen is on top, with the friend's full JID.
        Start.top().startActivity(ComposeMessageActivity.createIntent(context, friend.jid()));
        ComposeMessageActivity chat = Start.waitForScreen(ComposeMessageActivity.class);
        // The adapter is set only once the chat has loaded, and the tests read it right away.
        Start.waitFor("its messages", () -> chat.messageAdapter != null);
        return chat;
    }

    /** The first message for that user that carries that child element. */
    private Element waitForMessageTo(Store.Account to, String child) {
        Start.waitFor("a message with " + child + " for " + to.nickname, () -> !messagesTo(to, child).isEmpty());
        // messagesTo is run again, so the returned element is the first match at the time the wait
        // ends.
        return messagesTo(to, child).get(0);
    }

    /** The messages for that user that carry that child element, as the server took them. */
    private List<Element> messagesTo(Store.Account to, String child) {
        List<Element> result = new java.util.ArrayList<Element>();
        for (Element stanza : sent) {
            // Matching by prefix also takes full JIDs with a resource, such as the friend's JID
            // followed by "/phone".
            if (stanza.getAttribute("to").startsWith(to.jid()) && Xmpp.child(stanza, child) != null) {
                result.add(stanza);
            }
        }
        return result;
    }

    /** Puts that program's task in front, as the device reports it. */
    private void inFront(String program) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(program, program + ".Main");
        // One running task whose top activity belongs to the given program. The program then sees
        // itself as not in front, which makes incoming messages pop up.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** A message from Alice's phone: its id, its body and what more it carries. */
    private void fromAlice(String id, String body, String more) throws Exception {
        // The extra XML goes right after the body, inside the message. Alice sends from her
        // "/phone" resource.
        Start.server().xmpp.sendFrom(alice.jid() + "/phone", "<message to='" + me.jid() + "' type='chat' id='" + id
                + "'><body>" + body + "</body>" + more + "</message>");
    }

    /** The attachment of a file that Alice uploaded. */
    private String attachment(String mimeType, String name, byte[] data) throws Exception {
        // Uploads the bytes as Alice and puts the returned resid into the element. play_time is
        // always 3, which a voice shows as 3" (see aMessageArrivingOverAnotherProgram…).
        return "<attachment xmlns='xm:chat_att' mime_type='" + mimeType + "' resid='" + Start.uploadAs(alice, data, name)
                + "' filename='" + name + "' filesize='" + data.length + "' play_time='3'/>";
    }

    /** The rows of that table that match. */
    private int count(Uri table, String where) {
        // The cursor is closed by try-with-resources. A null projection asks for every column.
        try (Cursor cursor = context.getContentResolver().query(table, null, where, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aSmileyGoesOutAndShowsAsItsPicture() {
        ComposeMessageActivity chat = chatWith(alice);
        chat.smileyButton.performClick();
        ListView smileys = (ListView) chat.smileyPanel.findViewById(R.id.anim_emoji_list);
        Start.waitFor("the animated smileys", () -> smileys.getAdapter() != null && smileys.getAdapter().getCount() > 0);
        Start.shot(chat, "chat_smiley_panel");
        // the group's package from the server: its gifs come into the group's folder
        chat.smileyPanel.findViewById(R.id.anim_emoji_status).performClick();
        Start.waitFor("the package of group 16", () -> com.xiaomi.channel.common.smiley.AnimemojiManager.getGroupState(context, 16)
                == com.xiaomi.channel.common.smiley.SmileyDownloadState.COMPLETE);
        Start.shot(chat, "chat_smiley_panel");
        // The first cell of the first row sends that group's first smiley, which the ext element
        // names "16_01".
        smileys.getChildAt(0).findViewById(R.id.animemojiCell1).performClick();

        // The message for Alice carries an ext child typed "smiley" whose smiley child holds the
        // id.
        Element ext = Xmpp.child(waitForMessageTo(alice, "ext"), "ext");
        assertEquals("smiley", ext.getAttribute("type"));
        assertEquals("16_01", Xmpp.child(ext, "smiley").getAttribute("id"));
        Start.waitFor("the smiley's row", () -> chat.messageAdapter.getCount() == 1);
        chat.smileyButton.performClick();
        // Waits until exactly one message row matches type 33 with outbound status 2.
        Start.waitFor("the sent ack", () -> count(WifiMessage$Sms.CONTENT_URI,
                "type = 33 AND outbound_status = 2") == 1);
        Start.shot(chat, "chat_smiley_sent");
    }

    /** Opens the More menu and taps its entry at that place. */
    private void tapAttachEntry(ComposeMessageActivity chat, int entry) {
        // The dialog that the attach button opens holds the entries in its grid.
        chat.attachButton.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView entries = (GridView) menu.findViewById(R.id.mi_apps_grid);
        // Each entry's view is built afresh from the adapter, so a tap works even before the grid
        // is laid out.
        entries.getAdapter().getView(entry, null, entries).performClick();
    }

    private Intent nextStarted() {
        // Robolectric removes the intent it returns. Each tap that starts a screen must be read by
        // exactly one call, or later reads return stale intents.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theAttachEntriesOpenWhatTheyName() {
        ComposeMessageActivity chat = chatWith(alice);
        tapAttachEntry(chat, 0);
        assertEquals("android.media.action.IMAGE_CAPTURE", nextStarted().getAction());
        tapAttachEntry(chat, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().getAction());
        tapAttachEntry(chat, 2);
        assertEquals(com.xiaomi.channel.common.controls.gif_record.XMGIFRecorderActivity.class.getName(),
                nextStarted().getComponent().getClassName());
        tapAttachEntry(chat, 3);
        // Entry 3 starts no screen but shows a progress dialog. It is dismissed before the next
        // tap.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tapAttachEntry(chat, 4);
        assertEquals(HandWriteActivity.class.getName(), nextStarted().getComponent().getClassName());
        tapAttachEntry(chat, 5);
        Intent remind = nextStarted();
        assertEquals(RemindActivity.class.getName(), remind.getComponent().getClassName());
        // The reminder screen gets the chat's friend as its target account.
        assertEquals(alice.jid(), remind.getStringExtra(RemindActivity.TARGET_ACCOUNT_NAME));
        tapAttachEntry(chat, 6);
        assertEquals(com.xiaomi.channel.common.controls.BackgroundSelectActivity.class.getName(),
                nextStarted().getComponent().getClassName());
        tapAttachEntry(chat, 7);
        assertEquals(RecipientsSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The device's media store, as far as starting the camera asks it: a file it is shown is scanned as itself. */
    public static class MediaScanner extends com.xiaomi.channel.providers.StatusProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows are ever returned. Only call answers.
            return null;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg == null ? "/" : arg)));
            return out;
        }
    }

    /**
     * Writes a 160×120 picture in one colour. Names ending in ".png" are saved as PNG and all
     * others as JPEG at quality 90. Missing parent folders are created first.
     */
    private static File writePicture(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Waits for the attachment message for Alice after the ones already seen, checks that the file
     * host keeps the bytes of the file sent, then hands the same message to the program as Alice's
     * and waits until the program has downloaded the same bytes.
     */
    private void sendsAndComesBack(int seen, String mimeType, File sent) throws Exception {
        // seen counts the attachment messages already checked. The wait needs one more, and
        // get(seen) takes the newest: with seen 1 it waits for two and reads the second.
        Start.waitFor("attachment " + (seen + 1) + " for Alice", () -> messagesTo(alice, "attachment").size() > seen);
        // A deep clone, so the edits below leave the recorded stanza unchanged.
        Element message = (Element) messagesTo(alice, "attachment").get(seen).cloneNode(true);
        Element attachment = Xmpp.child(message, "attachment");
        assertEquals(mimeType, attachment.getAttribute("mime_type"));
        FilesPart files = Start.server().part(FilesPart.class);
        // The resid in the message is resolved to the file host's key, and the stored bytes are
        // compared with the file sent.
        byte[] uploaded = files.files.get(files.resolve(attachment.getAttribute("resid"))).data;
        assertArrayEquals(Files.readAllBytes(sent.toPath()), uploaded);

        // Readdressed to Me with a new id "back" plus seen, and without its properties child, then
        // sent from Alice's phone.
        message.setAttribute("to", me.jid());
        message.setAttribute("id", "back" + seen);
        message.removeChild(Xmpp.child(message, "properties"));
        Start.server().xmpp.sendFrom(alice.jid() + "/phone", Xmpp.toXml(message));
        // A one-slot array, because the lambda cannot assign a local variable but can fill an
        // array.
        String[] path = new String[1];
        Start.waitFor("the program downloading Alice's copy", () -> {
            // Finds the attachment row whose message row has the sender id given above, and reads
            // where its file was saved.
            Cursor c = context.getContentResolver().query(WifiMessage$Sms.ATTACHMENT_URI, new String[] { "local_path" },
                    "ext_id IN (SELECT _id FROM sms WHERE sender_sms_id = ?)", new String[] { "back" + seen }, null);
            try {
                path[0] = c != null && c.moveToFirst() ? c.getString(0) : null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // A path alone is not enough: the file must exist, or the download has not finished.
            return path[0] != null && new File(path[0]).isFile();
        });
        assertArrayEquals(uploaded, Files.readAllBytes(new File(path[0]).toPath()));
    }

    @Test
    public void aPictureAGifAndAHandwritingReachTheFriendWithTheirBytes() throws Exception {
        ComposeMessageActivity chat = chatWith(alice);
        File pictures = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File picture = writePicture(new File(pictures, "beach.jpg"), Color.rgb(255, 140, 0));
        // Entry 1 is the gallery. Its result returns the picture's file URI.
        tapAttachEntry(chat, 1);
        shadowOf(chat).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        sendsAndComesBack(0, "image/jpg", picture);

        tapAttachEntry(chat, 2);
        Intent recorder = nextStarted();
        // The gif recorder's output path is read from its shared model. The program reads the gif
        // from there, which is why the result below carries no data.
        File gif = new File(GIFDataModel.getInstance().outputPath);
        Files.copy(new File("src/main/res/drawable/animemoji9_02.gif").toPath(), gif.toPath());
        shadowOf(chat).receiveResult(recorder, Activity.RESULT_OK, null);
        sendsAndComesBack(1, "image/gif", gif);

        tapAttachEntry(chat, 4);
        Intent handwriting = nextStarted();
        File drawn = writePicture(new File(pictures, "drawn.png"), Color.rgb(30, 120, 200));
        // The handwriting screen reports its picture's path in an extra, not as data.
        shadowOf(chat).receiveResult(handwriting, Activity.RESULT_OK,
                new Intent().putExtra(HandWriteActivity.extPath, drawn.getAbsolutePath()));
        sendsAndComesBack(2, "image/png", drawn);
        // The handwriting's attachment is sent with type "1".
        assertEquals("1", Xmpp.child(messagesTo(alice, "attachment").get(2), "attachment").getAttribute("type"));

        // Three attachments sent and each sent back as Alice's: 3 + 3 = 6 rows.
        Start.waitFor("the rows", () -> chat.messageAdapter.getCount() == 6);
        Start.shot(chat, "chat_pictures");
    }

    /** The device's speech codec, which can't be had: each 20 ms frame goes into the file as it came. */
    @Implements(Encoder.class)
    public static class PassThroughEncoder {
        @RealObject
        Encoder encoder;

        @Implementation
        protected int encode(byte[] lin, int offset, int size) {
            // Copies the whole input and marks it all as written, so the recorded file holds the
            // raw samples. Returning 0 reports success.
            encoder.result = lin.clone();
            encoder.bufIdx = lin.length;
            return 0;
        }
    }

    /** What the microphone hears: a steady tone. */
    static class Tone implements ShadowAudioRecord.AudioRecordSource {
        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            // Byte i becomes (byte) (i * 7): at i = 40 that is 280, which wraps to 24.
            for (int i = offsetInBytes; i < offsetInBytes + sizeInBytes; i++) {
                audioData[i] = (byte) (i * 7);
            }
            // Every read is filled in full, so recording never runs short.
            return sizeInBytes;
        }
    }

    private static MotionEvent touch(int action, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // A touch at the centre of the view in screen coordinates, with zero times and meta state.
        return MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2, 0);
    }

    @Test
    @Config(instrumentedPackages = "com.duowan.mobile.xiaomi.media", shadows = PassThroughEncoder.class)
    public void aVoiceGoesToTheFriendAsAnAudioMessage() throws Exception {
        ShadowAudioRecord.setSource(new Tone());
        ComposeMessageActivity chat = chatWith(alice);
        Start.shot(chat, "chat_before_voice");
        chat.talkButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, chat.talkButton));
        // The talk button is held for 1.5 s of wall-clock time, enough for a play time of at least
        // one second.
        long end = System.currentTimeMillis() + 1500;
        Start.waitFor("a second and a half of talk", () -> System.currentTimeMillis() > end);
        chat.talkButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, chat.talkButton));

        Element attachment = Xmpp.child(waitForMessageTo(alice, "attachment"), "attachment");
        assertEquals("audio/x-speex", attachment.getAttribute("mime_type"));
        assertTrue(Integer.parseInt(attachment.getAttribute("play_time")) >= 1);
        FilesPart files = Start.server().part(FilesPart.class);
        byte[] uploaded = files.files.get(files.resolve(attachment.getAttribute("resid"))).data;
        // The local copy of the recorded voice must match the uploaded bytes exactly.
        Cursor c = context.getContentResolver().query(WifiMessage$Sms.ATTACHMENT_URI, new String[] { "local_path" },
                "mime_type = 'audio/x-speex'", null, null);
        assertTrue(c.moveToFirst());
        assertArrayEquals(Files.readAllBytes(new File(c.getString(0)).toPath()), uploaded);
        c.close();
        // Both a single row and one sent voice row are required before the screenshot.
        Start.waitFor("the voice row sent", () -> chat.messageAdapter.getCount() == 1 && count(WifiMessage$Sms.CONTENT_URI,
                "type = 10 AND outbound_status = 2") == 1);
        Start.shot(chat, "chat_voice");
    }

    @Test
    public void aMessageArrivingOverAnotherProgramPopsUpWithItsVoiceAndTheRepliesGoOut() throws Exception {
        // Another program is in front, so Alice's message should pop up instead of opening the
        // chat.
        inFront("com.example.maps");
        fromAlice("t1", "Train delayed, arriving 19:40", "");
        PopMessageActivity pop = Start.waitForScreen(PopMessageActivity.class);
        Start.waitFor("the text in the pop-up", () -> pop.getListAdapter().getCount() == 1);
        reply(pop, "No problem, I'll wait at exit B");
        Start.shot(pop, "pop_message_text");

        // 4000 zero bytes uploaded as a voice. With play_time 3 it shows as 3".
        fromAlice("v1", "hello.spx", attachment("audio/x-speex", "hello.spx", new byte[4000]));
        // The voice may show in a new pop-up, so the wait checks whatever screen is on top instead
        // of the first pop-up.
        Start.waitFor("the voice in a pop-up", () -> Start.top() instanceof PopMessageActivity
                && ((PopMessageActivity) Start.top()).getListAdapter().getCount() > 0 && audioRow((PopMessageActivity) Start.top()) != null);
        PopMessageActivity voice = (PopMessageActivity) Start.top();
        Start.shot(voice, "pop_message_voice");
        View row = audioRow(voice);
        assertEquals(View.VISIBLE, row.findViewById(R.id.play).getVisibility());
        assertEquals("3\"", ((TextView) row.findViewById(R.id.audio_len)).getText().toString());
        reply(voice, "Got your voice");
    }

    /** The payloads of the push items that the program handed on to other programs. */
    private List<String> pushed() {
        List<String> result = new java.util.ArrayList<String>();
        // Only broadcasts with the push action count, and each gives its payload extra.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.ACTION_MIUI_PUSH".equals(intent.getAction())) {
                result.add(intent.getStringExtra("payload"));
            }
        }
        return result;
    }

    // A push item for another program goes on to it when the server sent it, not when a friend did.
    @Test
    public void aPushItemGoesOnToItsProgramOnlyFromTheServer() throws Exception {
        // An exported receiver in another package, with a filter for the push action, so the
        // program has a receiver to hand the item to.
        android.content.pm.ActivityInfo receiver = new android.content.pm.ActivityInfo();
        receiver.packageName = "com.example.news";
        receiver.name = "com.example.news.PushReceiver";
        receiver.exported = true;
        shadowOf(context.getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(new ComponentName(receiver.packageName, receiver.name),
                new android.content.IntentFilter("android.intent.action.ACTION_MIUI_PUSH"));
        // One event template, with the payload filled into %s for each sender.
        String event = "<event><items node='miui'><item>"
                + "<notify package='com.example.news' class='com.example.news.PushReceiver'>%s</notify></item></items></event>";
        // Alice's copy travels through the server as a normal chat from her phone.
        Start.server().xmpp.sendFrom(alice.jid() + "/phone", "<message to='" + me.jid() + "' type='chat' id='p1'>"
                + String.format(event, "from Alice") + "</message>");
        // The server's copy is delivered straight to Me, from the server's own domain.
        Start.server().xmpp.deliver(me.jid(), Xmpp.parse("<message from='" + Store.DOMAIN + "' to='" + me.jid()
                + "' type='chat' id='p2'>" + String.format(event, "from the server") + "</message>"));
        Start.waitFor("the server's push item", () -> pushed().contains("from the server"));
        // Only the server's payload went out; Alice's was not handed on.
        assertEquals(List.of("from the server"), pushed());
    }

    /** Types a reply in the pop-up and sends it: it reaches Alice and shows in the pop-up. */
    private void reply(PopMessageActivity pop, String text) {
        // The count before sending: the wait needs exactly one more row and a body to Alice with
        // the same text.
        int rows = pop.getListAdapter().getCount();
        pop.editor.setText(text);
        pop.sendButton.performClick();
        Start.waitFor("the reply at the server and on the screen", () -> pop.getListAdapter().getCount() == rows + 1
                && messagesTo(alice, "body").stream().anyMatch(m -> text.equals(Xmpp.child(m, "body").getTextContent())));
    }

    /** The pop-up's row that shows a voice, once laid out. */
    private static View audioRow(PopMessageActivity pop) {
        // The screenshot lays the list out, so its children exist before they are searched.
        Start.shot(pop, "pop_message_voice");
        for (int i = 0; i < pop.getListView().getChildCount(); i++) {
            // A row counts as a voice when it holds a play view. The first such child is returned.
            if (pop.getListView().getChildAt(i).findViewById(R.id.play) != null) {
                return pop.getListView().getChildAt(i);
            }
        }
        return null;
    }

    /** Types a reminder's text on the reminder screen and sets it for the next day. */
    private void setReminder(RemindActivity remind, String text) {
        remind.findViewById(R.id.input_text_remind).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) input.findViewById(R.id.input_text)).setText(text);
        input.findViewById(R.id.send_btn).performClick();
        RemindSetTimeActivity time = Start.waitForScreen(RemindSetTimeActivity.class);
        // dayKeys[1] is the day after today.
        time.selectedDay = time.dayKeys[1];
        time.findViewById(R.id.remind_set_ok_btn).performClick();
    }

    @Test
    public void twoRemindersSetFromTheChatAndTheAlarmShowsTheText() throws Exception {
        ComposeMessageActivity chat = chatWith(alice);
        tapAttachEntry(chat, 5);
        RemindActivity remind = Start.waitForScreen(RemindActivity.class);
        Start.shot(remind, "remind");
        setReminder(remind, "drink water");
        Start.waitForScreen(ComposeMessageActivity.class);
        tapAttachEntry(Start.waitForScreen(ComposeMessageActivity.class), 5);
        setReminder(Start.waitForScreen(RemindActivity.class), "call mum");
        Start.waitForScreen(ComposeMessageActivity.class);

        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE));
        List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // One alarm for each reminder set.
        assertEquals(2, scheduled.size());
        assertTrue(scheduled.get(0).triggerAtTime > System.currentTimeMillis());
        // Firing the first alarm's pending intent opens the reminder pop-up.
        scheduled.get(0).operation.send();
        PopRemindActivity pop = Start.waitForScreen(PopRemindActivity.class);
        Start.shot(pop, "remind_alarm");
        String shown = ((TextView) pop.findViewById(R.id.remind_text)).getText().toString();
        // Either text is accepted, so the test does not depend on which reminder's alarm is listed
        // first.
        assertTrue(shown, shown.equals("drink water") || shown.equals("call mum"));
        assertEquals(View.VISIBLE, pop.findViewById(R.id.remind_text).getVisibility());
    }

    // The list of reminders, left for a friend's card and come back to, hands the system no closed
    // cursor to requery when it comes back again (on a device that throws).
    @Test
    public void theReminderListCanBeLeftAndComeBackToAgain() throws Exception {
        tapAttachEntry(chatWith(alice), 5);
        setReminder(Start.waitForScreen(RemindActivity.class), "drink water");
        tapAttachEntry(Start.waitForScreen(ComposeMessageActivity.class), 5);
        Start.waitForScreen(RemindActivity.class).findViewById(R.id.show_remind_list_btn).performClick();
        ShowRemindActivity list = Start.waitForScreen(ShowRemindActivity.class);
        android.widget.ExpandableListView groups = list.getExpandableListView();
        // Opens group position 1 of the reminder list before the screenshot.
        groups.performItemClick(groups.getChildAt(1), 1, groups.getItemIdAtPosition(1));
        Start.shot(list, "remind_list");
        list.findViewById(R.id.sender_avatar).performClick();
        Start.waitForScreen(com.xiaomi.channel.common.namecard.NameCardActivity.class).finish();
        Start.waitForScreen(ShowRemindActivity.class);
        // The upcoming cursor still holds the one reminder set above after the name card is
        // closed.
        assertEquals(1, list.upcomingCursor.getCount());
        // None of the screen's managed cursors may be closed, since the system requeries them when
        // the screen comes back.
        for (Cursor managed : shadowOf(list).getManagedCursors()) {
            assertTrue(!managed.isClosed());
        }
    }

    private long row(long buddy, String body, boolean inbound, int status, long sentTime, int type,
            com.xiaomi.channel.data.Attachment attachment) {
        // Inbound rows get the sender id "in" plus their time, and outbound rows get none. The
        // send time is also used as the second time value.
        return WifiMessage$Sms.insertMessage(new com.xiaomi.channel.data.MessageData(body, inbound, false, status, sentTime,
                sentTime, buddy, inbound ? "in" + sentTime : null, 0L, type, attachment, 0L, 0L, null), context);
    }

    @Test
    public void rowsOfEveryKindShowTheirContentAndState() throws Exception {
        long buddy = com.xiaomi.channel.caches.BuddyCache.getByAccount(alice.jid(), context).rowId;
        File picture = writePicture(new File(Environment.getExternalStorageDirectory(), "DCIM/row.jpg"), Color.rgb(0, 150, 0));
        // Rows start 100 s in the past and are 1 s apart, so their order is fixed. The last row
        // uses the current time.
        long t = System.currentTimeMillis() - 100000;
        row(buddy, "a text that came in", true, 0, t, 1, null);
        row(buddy, "16_02", true, 0, t + 1000, 33, null);
        row(buddy, "row.jpg( link )", true, 0, t + 2000, 2, new com.xiaomi.channel.data.Attachment(0, "image/jpeg", "row.jpg",
                "7100001", picture.getAbsolutePath(), picture.length(), 2, 0, ""));
        row(buddy, "v.spx", true, 0, t + 3000, 10, new com.xiaomi.channel.data.Attachment(0, "audio/x-speex", "v.spx",
                "7100002", null, 4000, 2, 5, ""));
        row(buddy, "a text that never got its ack", false, WifiMessage$Sms.STATUS_UNSENT, t + 4000, 1, null);
        row(buddy, "a text that failed", false, WifiMessage$Sms.STATUS_SMS_FAIL, t + 5000, 1, null);
        row(buddy, "a text that is read", false, WifiMessage$Sms.STATUS_READ, t + 6000, 1, null);
        row(buddy, "a text that was received", false, WifiMessage$Sms.STATUS_RECEIVED, t + 7000, 1, null);
        row(buddy, "a text that was sent", false, WifiMessage$Sms.STATUS_SENT, t + 8000, 1, null);
        // Unsent like the row at t + 4000, but sent just now. The older unsent row is the one
        // expected to offer a resend.
        row(buddy, "a text being sent", false, WifiMessage$Sms.STATUS_UNSENT, System.currentTimeMillis(), 1, null);

        ComposeMessageActivity chat = chatWith(alice);
        Start.waitFor("the rows", () -> chat.messageAdapter.getCount() == 10);
        // the rows bind when they are laid out, and their smiley loads and plays meanwhile
        for (int i = 0; i < 3; i++) {
            Start.shot(chat, "chat_rows");
            long loaded = System.currentTimeMillis() + 700;
            Start.waitFor("the pictures to load", () -> System.currentTimeMillis() > loaded);
        }
        Start.shot(chat, "chat_rows");
        ListView rows = chat.messageList;
        int first = rows.getFirstVisiblePosition();
        // Children are indexed from the first visible row. Position 4 is the old unsent row, 5 is
        // the failed one and 3 is the voice.
        MessageListItem resend = (MessageListItem) rows.getChildAt(4 - first);
        assertEquals(View.VISIBLE, resend.findViewById(R.id.resend_btn).getVisibility());
        MessageListItem failed = (MessageListItem) rows.getChildAt(5 - first);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.msg_status_sim_fail).getVisibility());
        MessageListItem audio = (MessageListItem) rows.getChildAt(3 - first);
        assertEquals("5\"", ((TextView) audio.findViewById(R.id.audio_len_desc)).getText().toString());
    }

    /** Taps that row of the chat, or long-presses it and picks that entry of its menu. */
    private static void tapRow(ComposeMessageActivity chat, int position, int menuEntry) {
        // The screenshot lays the rows out. The position is used as a child index, so it assumes
        // the list starts at its first row.
        Start.shot(chat, "chat_rows");
        ListView rows = chat.messageList;
        View row = rows.getChildAt(position);
        if (menuEntry < 0) {
            rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        } else {
            // A long press opens the row's menu, and the entry is picked from the latest alert
            // dialog.
            rows.getOnItemLongClickListener().onItemLongClick(rows, row, position, rows.getItemIdAtPosition(position));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuEntry);
        }
    }

    @Test
    public void aTappedVoicePlaysAndATappedPictureOpens() throws Exception {
        // the device's player takes the voice as three seconds of sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ComposeMessageActivity chat = chatWith(alice);
        byte[] picture = Files.readAllBytes(writePicture(new File(Environment.getExternalStorageDirectory(), "sunset.jpg"),
                Color.rgb(250, 120, 40)).toPath());
        fromAlice("p1", "sunset.jpg", attachment("image/jpeg", "sunset.jpg", picture));
        fromAlice("v1", "hi.spx", attachment("audio/x-speex", "hi.spx", new byte[4000]));
        PlaybackManager player = PlaybackManager.getInstance(context);
        // Both rows are shown, the player is idle and the voice row is read. The playing below
        // then comes from the tap alone.
        Start.waitFor("the voice's own play over", () -> chat.messageAdapter.getCount() == 2 && !player.isPlaying()
                && count(WifiMessage$Sms.CONTENT_URI, "type = 10 AND is_read = 1") == 1);
        // Row 1 is the voice, since it came after the picture.
        tapRow(chat, 1, -1);
        Start.waitFor("the voice playing", player::isPlaying);
        tapRow(chat, 0, -1);
        Activity viewer = Start.waitForScreen(ImageViewAndDownloadActivity.class);
        Start.shot(viewer, "chat_tapped_picture");
        // The viewer opens a file with the same bytes as the picture Alice sent.
        assertArrayEquals(picture, Files.readAllBytes(Path.of(viewer.getIntent().getData().getPath())));
    }

    @Test
    public void messagesThatCameBeforeTheChatOpenedAreReadInIt() throws Exception {
        fromAlice("u1", "Did the parcel arrive?", "");
        fromAlice("u2", "It has a blue label", "");
        // Both messages arrive while no chat is open, so two rows stay unread.
        Start.waitFor("two unread", () -> count(WifiMessage$Sms.CONTENT_URI, "is_read = 0") == 2);
        Start.shot(chatWith(alice), "chat_read");
        // Opening the chat sends one read receipt per message, 2 in all, and leaves no
        // conversation with unread messages.
        Start.waitFor("the receipts at the server and the thread read", () -> messagesTo(alice, "read").size() == 2
                && count(WifiMessage.Threads.CONVERSATIONS_URI, "unread_count > 0") == 0);
    }

    @Test
    public void aLongPressedMessageIsDeletedOrForwarded() throws Exception {
        ComposeMessageActivity chat = chatWith(alice);
        fromAlice("d1", "Lunch at noon?", "");
        fromAlice("d2", "Bring the map", "");
        Start.waitFor("two rows", () -> chat.messageAdapter.getCount() == 2);
        // Entry 1 of row 0's menu selects the row for deleting. The delete button and the confirm
        // dialog remove it.
        tapRow(chat, 0, 1);
        chat.deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One row is left and the bottom view shows again before the next menu opens.
        Start.waitFor("one row left", () -> chat.messageAdapter.getCount() == 1 && chat.bottomView.isShown());
        // Entry 0 forwards the remaining row, which is now "Bring the map".
        tapRow(chat, 0, 0);
        Activity picker = Start.waitForScreen(RecipientsSelectActivity.class);
        // The picker returns Bob as the only recipient, so the forwarded body goes to Bob.
        picker.setResult(Activity.RESULT_OK, new Intent().putExtra(RecipientsSelectActivity.EXTRA_SELECTED_RECIPIENTS,
                new String[] { bob.jid() }));
        picker.finish();
        assertEquals("Bring the map", Xmpp.child(waitForMessageTo(bob, "body"), "body").getTextContent());
        Start.waitForScreen(XMTabActivity.class);
    }

    @Test
    public void theCallButtonShowsAndOffersVideoWhenTheFriendsPhoneTakesIt() throws Exception {
        // Binds a session for Alice that reports voice and video support. The socket closes when
        // the test ends.
        try (java.net.Socket pad = Start.bindPad(alice, "voip='true' vd='true'")) {
            ComposeMessageActivity chat = chatWith(alice);
            Start.waitFor("Alice's status", () -> chat.statusText.getText().length() > 0);
            Start.shot(chat, "chat_call_button");
            assertTrue(chat.voipButton.getWidth() > 0);
            chat.voipButton.performClick();
            ((ViewGroup) chat.voipPopup.getContentView()).getChildAt(1).performClick();
            assertTrue(nextStarted().getBooleanExtra("is_enable_video", false));
        }
    }

    // A closed shape drawn on the handwriting's canvas, lifted near where it began, can be sent.
    @Test
    public void aClosedShapeDrawnInTheHandwritingCanBeSent() {
        tapAttachEntry(chatWith(alice), 4);
        HandWriteActivity hand = Start.waitForScreen(HandWriteActivity.class);
        hand.findViewById(R.id.gesture_mode_text).performClick();
        View canvas = hand.findViewById(R.id.graffiti_view);
        assertTrue(canvas.isShown());
        // A square that returns to within one pixel of its start before the finger lifts.
        float[][] loop = { { 100, 100 }, { 200, 100 }, { 200, 200 }, { 100, 200 }, { 101, 101 } };
        for (int i = 0; i < loop.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, loop[i][0], loop[i][1], 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 101, 101, 0));
        // The redo button is enabled after the shape, which shows that it was taken as a stroke.
        assertTrue(hand.findViewById(R.id.redo_button).isEnabled());
    }

    @Test
    public void theHandwritingsModeLabelsSetTheModesTheyName() {
        tapAttachEntry(chatWith(alice), 4);
        HandWriteActivity hand = Start.waitForScreen(HandWriteActivity.class);
        for (int id : new int[] { R.id.graffiti_mode_text, R.id.gesture_mode_text }) {
            TextView label = hand.findViewById(id);
            label.performClick();
            Start.shot(hand, "hand_write_mode");
            // For each label, the graffiti view is shown exactly when the tapped label reads as
            // the graffiti mode.
            assertEquals(label.getText().equals(hand.getString(R.string.hand_write_graffiti_mode)),
                    hand.findViewById(R.id.graffiti_view).isShown());
        }
    }
}
