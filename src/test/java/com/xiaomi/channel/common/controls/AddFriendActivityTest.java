package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ControlsTestApplication.class)
public class AddFriendActivityTest {

    @Test
    public void opensForTheChosenAccount() {
        // as AddFriendClickListener4 sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class);
        intent.putExtra("account", "12345");
        intent.putExtra("nick", "Nick");
        intent.putExtra("type", 5);
        intent.putExtra("refer", "b");
        AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
    }
}
