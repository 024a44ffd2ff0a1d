/*
 * Opens the bind screen for an email that is already bound, with the extras the click listener
 * sends. It checks that the address appears in a disabled input, that submit is hidden, and that
 * only the cancel button shows, with its bound-state text.
 */
package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class BindAccessActivityTest {

    @Test
    public void showsABoundEmailReadOnlyWithOnlyCancel() {
        // as BindAccessClickListener sends it for the user's first email
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindAccessActivity.class);
        // ext_type "EM" with ext_binded true is the bound-email case; the BuddyEntry carries the
        // account's own id.
        intent.putExtra("ext_type", "EM");
        intent.putExtra("ext_id", "me@mail.example");
        intent.putExtra("ext_binded", true);
        intent.putExtra("ext_entry", new BuddyEntry("10086@xiaomi.com"));
        BindAccessActivity activity = Robolectric.buildActivity(BindAccessActivity.class, intent).setup().get();

        assertEquals("me@mail.example", activity.input.getText().toString());
        assertFalse(activity.input.isEnabled());
        assertEquals(View.GONE, activity.findViewById(IdRes.submit_button).getVisibility());
        TextView cancel = (TextView) activity.findViewById(IdRes.cancel_button);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(activity.getString(ResourceIds.binded_cancel), cancel.getText().toString());
    }
}
