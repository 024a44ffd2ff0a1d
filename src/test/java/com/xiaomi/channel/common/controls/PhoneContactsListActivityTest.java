package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class PhoneContactsListActivityTest {

    @Test
    public void opensWithNothingTicked() {
        PhoneContactsListActivity activity = Robolectric.buildActivity(PhoneContactsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhoneContactsListActivity.class)).setup().get();
        assertEquals(0, activity.selectedUnits.size());
        assertEquals(0, activity.adapter.getCount());
    }
}
