/*
 * Opens the details screen with only a department name, as for a department without years. It
 * checks that the name is shown and that confirm stays disabled while no start year has been
 * picked.
 */
package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class CompleteDetailsInfoActivityTest {

    @Test
    public void showsTheDepartmentWithConfirmOffUntilAStartYearIsPicked() {
        // as GuideFindBlurActivity opens it for a department without years
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteDetailsInfoActivity.class);
        // Only the department extra is given; no year list or picked year is passed.
        intent.putExtra(CompleteDetailsInfoActivity.DEPARTMENT_NAME_EXTRA, "Physics");
        CompleteDetailsInfoActivity activity = Robolectric.buildActivity(CompleteDetailsInfoActivity.class, intent)
                .setup().get();
        assertEquals("Physics", ((TextView) activity.findViewById(IdRes.department)).getText().toString());
        assertFalse(activity.confirmButton.isEnabled());
    }
}
