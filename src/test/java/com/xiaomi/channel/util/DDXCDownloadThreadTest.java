package com.xiaomi.channel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.xiaomi.channel.common.network.LocalHttpServer;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A buddy's streamed audio is served from 127.0.0.1 while its upload grows: the download fetches
 * what is there, then appends the rest by range once the finished message tells the size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class DDXCDownloadThreadTest {
    private LocalHttpServer server;
    private final byte[] audio = new byte[3000];
    private volatile int uploaded;
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        server = new LocalHttpServer("/down", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(String.valueOf(range));
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
                int to = uploaded;
                exchange.sendResponseHeaders(range == null ? 200 : 206, to - from);
                OutputStream out = exchange.getResponseBody();
                out.write(audio, from, to - from);
                out.close();
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsWhileUploadingThenAppendsTheRest() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String downUrl = "http://" + server.host() + "/down";
        uploaded = 1000;
        DDXCDownloadThread thread = new DDXCDownloadThread(context, "audio", "tmp-1", downUrl);
        assertEquals(downUrl, DDXCDownloadThread.getDownloadUrl("tmp-1"));
        thread.start();
        File partFile = new File(MediaTypes.getMediaDirectory(3), CommonUtils.toFileName("tmp-1") + ".tmp");
        long deadline = System.currentTimeMillis() + 10000;
        while (partFile.length() < 1000 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(1000, partFile.length());

        // the upload is finished and its message arrives with the same temporary id
        uploaded = audio.length;
        Attachment attachment = new Attachment(0, "audio/x-speex", "a.spx", "res-1", null, audio.length, 2, 3);
        attachment.setExtra("tmp-1");
        assertEquals(downUrl, attachment.getDownloadUrl());
        DDXCDownloadThread.enqueue(attachment);
        DDXCDownloadThread.joinDownload("tmp-1");

        File tempFile = new File(MediaTypes.getMediaDirectory(10), CommonUtils.toFileName("res-1") + ".tmp");
        assertArrayEquals(audio, FileUtils.readFileToByteArray(tempFile));
        assertEquals(Arrays.asList("null", "bytes=1000-"), ranges.subList(0, 2));
        assertNull(attachment.getDownloadUrl());
    }
}
