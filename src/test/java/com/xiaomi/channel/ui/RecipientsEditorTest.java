/*
 * Checks how the recipients editor splits its text. Finished entries are chips, which
 * getRecipients returns in the order they were added. The unfinished trailing word is what
 * getSearchText returns. Typing a comma makes that word a chip of its own, and removeRecipient
 * drops one chip by its exact text.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;

import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class RecipientsEditorTest {

    @Test
    public void chipsAreTheRecipientsAndTheRestIsTheSearchText() {
        // The editor is built on the application context with no attribute set and outside any
        // activity, so only its own text handling is exercised.
        RecipientsEditor editor = new RecipientsEditor(RuntimeEnvironment.getApplication(), null);
        editor.addRecipient("100@xiaomi.com");
        editor.appendRecipient("200@xiaomi.com");
        editor.getText().append("ali");
        assertEquals(Arrays.asList("100@xiaomi.com", "200@xiaomi.com"), editor.getRecipients());
        assertEquals("ali", editor.getSearchText());

        // a typed separator makes the typed word a chip of its own
        editor.getText().append(",");
        assertEquals(Arrays.asList("100@xiaomi.com", "200@xiaomi.com", "ali"), editor.getRecipients());
        assertEquals("", editor.getSearchText());

        editor.removeRecipient("100@xiaomi.com");
        assertEquals(Arrays.asList("200@xiaomi.com", "ali"), editor.getRecipients());
        assertEquals(2, editor.getRecipientCount());
    }
}
