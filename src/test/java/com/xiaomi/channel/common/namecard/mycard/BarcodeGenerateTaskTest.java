package com.xiaomi.channel.common.namecard.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.LocalHttpServer;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The card's QR code, read back with ZXing, leads to the user's id: through the link the card
 * server gives, or through the local tag when the server cannot be reached. The API hosts point at
 * this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class BarcodeGenerateTaskTest {

    private LocalHttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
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

        server = new LocalHttpServer("{\"S\":\"OK\",\"R\":\"http://mili.im/card7#10086\"}").pointApiHosts(activity);
        Result result = makeAndRead(activity, "10086");
        assertEquals("http://mili.im/card7#10086", result.getText());
        assertEquals("10086", ThemeUtils.parseThemeCode(result).first);

        // an answer that is not a card link, then no server at all: the local tag is used
        server.answer = "{\"S\":\"Err\",\"R\":\"busy\"}";
        assertEquals("2#miliao#10086", makeAndRead(activity, "10086").getText());
        LocalHttpServer.setApiHosts(activity, "127.0.0.1:1");
        result = makeAndRead(activity, "10086");
        assertEquals("2#miliao#10086", result.getText());
        assertEquals("10086", ThemeUtils.parseThemeCode(result).first);
    }

}
