/*
 * Exercises AnimemojiManager on one animated smiley group. It parses a saved group detail into a
 * group item and its packs, reports the group's download state, and unpacks a delivered zip
 * through SmileyFileDeleter. The first test seeds the preference named by getPrefKey, builds a
 * two-entry zip by hand and feeds its path to the listener as a finished download. It then removes
 * one unpacked gif to change the state. The second test checks how a key such as "16_03" splits
 * into a group id and a file, and which keys are rejected.
 */
package com.xiaomi.channel.common.smiley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.DownloadTaskManager;
import com.xiaomi.channel.common.smiley.model.SmileyItem;
import com.xiaomi.channel.common.smiley.model.SmileyPack;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class AnimemojiManagerTest {
    /**
     * Must equal the pid inside DETAIL and the prefix of its smiley names, since the group is
     * found by this id and the packs by those names.
     */
    private static final int GROUP = 77;
    /**
     * Group detail JSON in the shape getCachedGroup reads: info gives the group id and zip URL,
     * and list gives the smileys in order, so the second entry's desc is "nod". None of the URLs
     * is fetched by these tests.
     */
    private static final String DETAIL = "{\"code\":0,\"data\":{\"info\":{\"pid\":77,\"url\":\"http://127.0.0.1/77.zip\"},"
            + "\"list\":[{\"name\":\"77_01\",\"desc\":\"wave\",\"url\":\"http://127.0.0.1/77_01.gif\"},"
            + "{\"name\":\"77_02\",\"desc\":\"nod\",\"url\":\"http://127.0.0.1/77_02.gif\"}]}}";


    private CommonApplication app;

    @Before
    public void setUp() {
        app = AppGlobals.getApplication();
        // A fresh DownloadTaskManager becomes the global network manager before each test, so the
        // static field never holds the manager of an earlier test.
        AppGlobals.networkManager = new DownloadTaskManager(app, 3, "", null);
    }

    @Test
    public void listDownloadAndCheckAGroup() throws Exception {
        // the group detail as fetched and saved lists the group's smileys
        PreferenceUtils.putString(app, AnimemojiManager.getPrefKey(GROUP), DETAIL);
        Pair<SmileyItem, List<SmileyPack>> group = AnimemojiManager.getCachedGroup(app, GROUP);
        assertEquals(GROUP, group.first.getId());
        assertEquals(2, group.second.size());
        assertEquals("nod", group.second.get(1).getDescription());
        // The detail is known but nothing is unpacked yet, so the state is NOT_DOWNLOADED.
        assertEquals(SmileyDownloadState.NOT_DOWNLOADED, AnimemojiManager.getGroupState(app, GROUP));

        // the group's zip has come: its gifs go into the group folder and the zip is deleted
        File zip = new File(app.getCacheDir(), "77.zip");
        // Entries are named by the part of each key after the underscore ("01.gif" for "77_01"),
        // which is the file name the packs look for in the group folder. Three bytes suffice,
        // since only the files' existence is checked.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : new String[] {"01.gif", "02.gif"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write(new byte[] {'G', 'I', 'F'});
            out.closeEntry();
        }
        out.close();
        // Only the progress callbacks are stubbed. The unpacking and the zip's deletion come from
        // SmileyFileDeleter's own onMessage, which is given the zip's path.
        SmileyFileDeleter listener = new SmileyFileDeleter() {
            public void onStart2() {
            }

            public void onProgress(long progress, long max) {
            }

            public void onComplete() {
            }
        };
        // The group id is set before onMessage, so the gifs land in group 77's folder and that
        // group becomes COMPLETE.
        listener.setType(GROUP);
        listener.onMessage(zip.getAbsolutePath());
        assertFalse(zip.exists());
        assertEquals(SmileyDownloadState.COMPLETE, AnimemojiManager.getGroupState(app, GROUP));

        SmileyPack pack = AnimemojiManager.findAnimemoji(app, "77_02");
        assertNotNull(pack);
        assertTrue(pack.fileExists());
        assertTrue(AnimemojiManager.isCached(app, "77_02"));

        // one gif missing makes the group incomplete
        new File(pack.getFilePath()).delete();
        // With one of its two gifs gone the group is partly present, which getGroupState reports
        // as INCOMPLETE rather than NOT_DOWNLOADED.
        assertEquals(SmileyDownloadState.INCOMPLETE, AnimemojiManager.getGroupState(app, GROUP));
    }

    @Test
    public void keysOfAnimatedSmileys() {
        // The key is split at the underscore: 16 is the group id, and "03" names 03.gif in that
        // group's folder. A pack built from the key alone has a file path but no index, unlike the
        // one findAnimemoji returns for the same key.
        SmileyPack pack = new SmileyPack("16_03");
        assertTrue(pack.hasFile());
        assertEquals(16, pack.getPid());
        assertEquals(AnimemojiManager.getGroupDir(16) + "03.gif", pack.getFilePath());
        assertFalse(pack.hasIndex());
        // built-in ones carry their gif resource
        assertTrue(AnimemojiManager.findAnimemoji(app, "16_03").hasIndex());
        // plain text is no key
        assertFalse(new SmileyPack("hello").hasFile());
        assertNull(AnimemojiManager.findAnimemoji(app, "hello"));
        // A key whose part before the underscore is not a number finds nothing, and group 99,
        // never unpacked, is not cached.
        assertNull(AnimemojiManager.findAnimemoji(app, "x_01"));
        assertFalse(AnimemojiManager.isCached(app, "99_01"));
    }
}
