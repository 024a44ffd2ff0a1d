/*
 * Checks that both open-application tables of the SMS provider delete the rows matching a
 * selection and keep the rest.
 */
package com.xiaomi.channel.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsProvidersTest {
    /**
     * The resolver is taken when the test object is built, before the provider is registered; the
     * registration only has to happen before the first call on it.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    // Both open-application tables give up their rows by selection, as the other tables do.
    @Test
    public void openApplicationRowsAreDeleted() {
        Robolectric.setupContentProvider(SmsContentProvider.class, SmsContentProvider.AUTHORITY);
        // Each URI gets the same steps: two rows go in and the row for one app id is deleted, so
        // delete must return 1 and exactly one row must remain.
        for (Uri uri : new Uri[] {SmsContentProvider.OPEN_APPLICATION_URI, SmsContentProvider.OPEN_APPLICATION2_URI}) {
            for (String app : new String[] {"a1", "a2"}) {
                ContentValues values = new ContentValues();
                values.put("app_id", app);
                resolver.insert(uri, values);
            }

            assertEquals(1, resolver.delete(uri, "app_id = ?", new String[] {"a1"}));
            assertEquals(1, count(uri));
        }
    }
}
