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
public class GuideFindBlurActivityTest {

    @Test
    public void startsWithTheGivenCompanyAsQuery() {
        // as NameCardActivity sends it to look up a company (type 2)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideFindBlurActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("extra_default", "Acme");
        GuideFindBlurActivity activity = Robolectric.buildActivity(GuideFindBlurActivity.class, intent).setup().get();
        assertEquals("Acme", activity.searchInput.getText().toString());
    }
}
