package com.xiaomi.channel.common.namecard.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.network.HostManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The card's QR code, read back with ZXing, leads to the user's id: through the link the card
 * server gives, or through the local tag when the server cannot be reached. The API hosts point at
 * this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BarcodeGenerateTaskTest.TestApplication.class)
public class BarcodeGenerateTaskTest {
    /** The common library's application, as the program's own application extends it. */
    public static class TestApplication extends CommonApplication {
        @Override
        public String getAppName() {
            return "test";
        }
    }

    private ServerSocket server;

    @After
    public void tearDown() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    private void setApiHost(Context context, String host) {
        for (String name : new String[] {"api_hosts", "api_hosts_wap"}) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.putInt(host, 0);
            editor.commit();
        }
        HostManager.loadHostsFromPrefs(context);
    }

    /** Answers every request with one JSON body. */
    private String serve(final String answer) throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                        String line;
                        while ((line = reader.readLine()) != null && line.length() > 0) {
                        }
                        byte[] body = answer.getBytes("UTF-8");
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                                + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                        out.write(body);
                        out.flush();
                        socket.close();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "127.0.0.1:" + server.getLocalPort();
    }

    private Result makeAndRead(Activity activity, String uuid) throws Exception {
        ImageView imageView = new ImageView(activity);
        BarcodeGenerateTask task = new BarcodeGenerateTask(uuid, imageView, 120, 2, activity);
        Bitmap bitmap = task.doInBackground();
        assertNotNull(bitmap);
        task.onPostExecute(bitmap);
        assertTrue(imageView.getDrawable() != null);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new QRCodeReader().decode(binary);
    }

    @Test
    public void codeLeadsBackToTheUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the card is the logged-in user's own
        XMAccount account = new XMAccount("user", "hash", "10086", "nick", "device", null);
        account.setSession("sid", "token");
        new XMAccountManager(activity).saveAccount(account);
        XiaoMiJID.reset();

        setApiHost(activity, serve("{\"S\":\"OK\",\"R\":\"http://mili.im/card7#10086\"}"));
        Result result = makeAndRead(activity, "10086");
        assertEquals("http://mili.im/card7#10086", result.getText());
        assertEquals("10086", ThemeUtils.parseThemeCode(result).first);

        // an answer that is not a card link, then no server at all: the local tag is used
        server.close();
        setApiHost(activity, serve("{\"S\":\"Err\",\"R\":\"busy\"}"));
        assertEquals("2#miliao#10086", makeAndRead(activity, "10086").getText());
        server.close();
        setApiHost(activity, "127.0.0.1:1");
        result = makeAndRead(activity, "10086");
        assertEquals("2#miliao#10086", result.getText());
        assertEquals("10086", ThemeUtils.parseThemeCode(result).first);
    }

    @Test
    public void myCardOpensFromTheNameCardWithTheUsersFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XMAccount account = new XMAccount("user", "hash", "10086", "nick", "device", null);
        account.setSession("sid", "token");
        new XMAccountManager(activity).saveAccount(account);
        XiaoMiJID.reset();
        BuddyEntry entry = new BuddyEntry();
        entry.accountId = "10086@xiaomi.com";
        entry.nickname = "Alice";
        // the Intent that the name card's button sends
        Intent intent = new Intent(activity, MyCardActivity.class);
        intent.putExtra("MY_BED", new BuddyEntryDetail(entry));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class, intent).setup().get();

        LinearLayout container = (LinearLayout) card.findViewById(IdRes.mycard_container);
        StringBuilder texts = new StringBuilder();
        collectTexts(container, texts);
        assertTrue(texts.toString(), texts.toString().contains("Alice"));
    }

    private void collectTexts(android.view.View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
