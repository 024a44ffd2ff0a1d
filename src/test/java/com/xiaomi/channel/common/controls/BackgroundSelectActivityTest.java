/*
 * Runs the app against a test server. It publishes two backgrounds with a picture, logs a new user
 * in, opens the background choice from the fifth tab and switches to its online tab. It then waits
 * until the grid shows both entries with their pictures set, checks that the progress view is
 * hidden and saves a screenshot. Start.closeAll closes the opened screens after the test.
 */
package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.util.stream.IntStream;

import standin.SettingsPart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ChannelTestApplication.class)
public class BackgroundSelectActivityTest {

    @After
    public void closeScreens() {
        Start.closeAll();
    }

    // From the me tab's wallpaper, the online tab of the background choice lists the backgrounds
    // that the service offers, with their pictures.
    @Test
    public void theOnlineTabListsTheServicesBackgrounds() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // A 60 by 60 solid blue PNG, used as the picture for both backgrounds.
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, picture);
        SettingsPart settings = Start.server().part(SettingsPart.class);
        settings.publishBackground(1, "/mfsv2/download/bg/sea.png", picture.toByteArray());
        settings.publishBackground(1, "/mfsv2/download/bg/hills.png", picture.toByteArray());
        XMTabActivity tabs = Start.logIn(Start.newUser("Alice", "13800000001", "secret1"), "secret1");
        // Index 4 is the fifth tab; Start.step lets it finish opening before its view is clicked.
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.stretch_image).performClick();
        BackgroundSelectActivity choice = Start.waitForScreen(BackgroundSelectActivity.class);
        choice.findViewById(R.id.whTab).performClick();
        // Both children must exist and each image view must hold a BitmapDrawable. The check
        // therefore passes only once both pictures are set, not as soon as the grid first fills.
        Start.waitFor("both backgrounds' pictures", () -> choice.gridView.getChildCount() == 2
                && IntStream.of(0, 1).allMatch(i -> ((ImageView) choice.gridView.getChildAt(i)
                        .findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable));
        assertEquals(View.GONE, choice.progressView.getVisibility());
        Start.shot(choice, "background_online");
    }
}
