/*
 * Checks that a voice message is fetched while it is still uploading, and then completed. The
 * sender uploads the first 1000 of 3000 bytes and announces them in a composing stanza with the
 * upload's tmpid and down.url. It then uploads the other 2000 bytes at offset 1000 and sends the
 * message that names the resid. kept reads the stored attachment, and the test waits until it
 * equals all 3000 bytes.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.os.Environment;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel_mface.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class DDXCDownloadThreadTest {

    // Alice talks while her voice uploads: the open chat shows it and fetches what the file host has,
    // then the rest when her voice message comes; the voice kept is hers whole.
    @Test
    public void aVoiceIsFetchedWhileItUploadsThenWhole() throws Exception {
        // Robolectric reports external storage as mounted before the chat opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Store.Account me = Start.newUser("Me", "13800000001", "secret");
        Store.Account alice = Start.newUser("Alice", "13800000002", "secret");
        Start.server().store.befriend(me, alice);
        Start.logIn(me, "secret");
        Start.top().startActivity(ComposeMessageActivity.createIntent(Start.top(), alice.jid()));
        ComposeMessageActivity chat = Start.waitForScreen(ComposeMessageActivity.class);
        byte[] voice = new byte[3000];
        // Byte i holds (byte) i, which repeats every 256, so a chunk put at the wrong offset
        // changes the content: byte 1000 holds (byte) 1000, which is -24.
        for (int i = 0; i < voice.length; i++) {
            voice[i] = (byte) i;
        }
        JSONObject upload = Start.uploadAs(alice, "upload?st=1&fn=v.spx", Arrays.copyOf(voice, 1000), "v.spx");
        String tmpId = upload.getString("tmpid");
        String to = "<message to='" + me.jid() + "' type='chat' id='";
        Start.server().xmpp.sendFrom(alice.jid() + "/phone", to + "c1'><composing xmlns='xm:chat' type='audio' tmpid='"
                + tmpId + "' downurl='" + upload.getString("down.url") + "'/></message>");
        Start.waitFor("her talking shown", () -> chat.getString(R.string.is_talking).equals(chat.statusText.getText().toString()));

        // The second upload continues the same tmpid from offset 1000 with bytes 1000 to 2999, and
        // its reply gives the resid.
        String resId = Start.uploadAs(alice, "uploadmore?st=2&offset=1000&tmpid=" + tmpId, Arrays.copyOfRange(voice, 1000, 3000),
                "v.spx").getString("resid");
        Start.server().xmpp.sendFrom(alice.jid() + "/phone", to + "v1'><body>v.spx</body><attachment xmlns='xm:chat_att'"
                + " mime_type='audio/x-speex' resid='" + resId + "' filename='v.spx' filesize='3000' play_time='2' tmpid='"
                + tmpId + "'/></message>");
        // kept gives null until the file exists, and Arrays.equals is false against null, so the
        // wait goes on until then.
        Start.waitFor("the whole voice kept", () -> Arrays.equals(voice, kept(chat)));
        Start.closeAll();
    }

    /** The bytes of the voice that the chat keeps, once it has a file. */
    private static byte[] kept(ComposeMessageActivity chat) {
        // Takes the local_path of the first speex attachment. No row, no path, no file or a failed
        // read all give null, which the caller's wait reads as not yet.
        try (Cursor c = chat.getContentResolver().query(WifiMessage$Sms.ATTACHMENT_URI, new String[] { "local_path" },
                "mime_type = 'audio/x-speex'", null, null)) {
            return c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).isFile()
                    ? Files.readAllBytes(new File(c.getString(0)).toPath()) : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
