package com.xiaomi.channel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.StartTest;
import com.xiaomi.channel.ui.LoginActivity;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.SettingsPart;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ChannelTestApplication.class)
public class XMChannelVersionCheckerTest {
    @After
    public void closeScreens() {
        Start.closeAll();
    }


    // A program older than a release that the service forces is asked to upgrade when its user
    // logs in again; the check then downloads the release published at the stand-in.
    @Test
    public void logInAsksForTheForcedUpgradeAndTheCheckDownloadsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        StartTest.logOff(Start.logIn(alice, "secret1"), alice);
        byte[] apk = "the package of version 2".getBytes("UTF-8");
        Start.server().part(SettingsPart.class).publish(2, "Faster chats", apk).forced = true;

        LoginActivity login = Start.tapLogIn(alice, "secret1");
        Start.waitFor("the upgrade question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Faster chats".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File downloaded = new File(login.getExternalCacheDir(), login.getPackageName() + "_2.apk");
        Start.waitFor("the release downloaded", downloaded::exists);
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }
}
