package com.xiaomi.channel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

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


    // The phone's storage is there. When sign-in says that the program must be upgraded, the tab screen asks; the check finds no
    // newer release at first, then downloads the one published at the stand-in and offers to
    // install it.
    @Test
    public void upgradeCheckShowsTheServersAnswer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        XMTabActivity tabs = Start.logIn(alice, "secret1");

        confirmUpgrade(tabs);
        Start.waitFor("no newer version", () -> tabs.getString(R.string.app_upgradeFailed).equals(ShadowToast.getTextOfLatestToast()));

        byte[] apk = "the package of version 2".getBytes("UTF-8");
        Start.server().part(SettingsPart.class).publish(2, "Faster chats", apk);
        confirmUpgrade(tabs);
        Start.waitFor("the install offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_text) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(tabs.getString(R.string.upgrade_download_succeeded),
                ((TextView) offer.findViewById(R.id.upgrade_text)).getText().toString());
        File downloaded = new File(tabs.getExternalCacheDir(), tabs.getPackageName() + "_2.apk");
        assertTrue(downloaded.exists());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    /** The answer of sign-in that asks for an upgrade, and the user's yes in the tab screen's dialog. */
    private static void confirmUpgrade(XMTabActivity tabs) {
        tabs.sendBroadcast(new Intent(AccountApi.FORCE_UPGRADE_ACTION).putExtra(AccountApi.DESC_EXTRA, "Please upgrade"));
        Start.waitFor("the upgrade question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.step();
    }
}
