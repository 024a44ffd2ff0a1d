package com.xiaomi.channel.common.namecard.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BarcodeGenerateTaskTest.TestApplication.class)
public class MyCardChooseThemeActivityTest {

    @Test
    public void confirmingGivesTheChosenThemeBack() {
        BuddyEntry entry = new BuddyEntry();
        entry.accountId = "10086@xiaomi.com";
        // as ChooseThemeClickListener sends it from the card
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCardChooseThemeActivity.class);
        intent.putExtra("MY_BED", new BuddyEntryDetail(entry));
        intent.putExtra("currentThemeIndex", 0);
        MyCardChooseThemeActivity activity = Robolectric.buildActivity(MyCardChooseThemeActivity.class, intent)
                .setup().get();
        assertEquals("1/" + MyCardActivity.loadThemes(activity).length(),
                ((TextView) activity.findViewById(IdRes.mycard_theme_indicator)).getText().toString());

        activity.findViewById(IdRes.mycard_theme_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("themeIndex", -1));
    }
}
