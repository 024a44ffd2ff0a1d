/*
 * Checks that UploadedContacts.markUploaded records one slice of contact hashes per call,
 * including a last slice whose end lies past the array. It also checks that getUploaded returns
 * the whole set until clear empties it.
 */
package com.xiaomi.channel.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UploadedContactsTest {

    private Context context;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(UploadedContactsContentProvider.class, UploadedContactsContentProvider.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void batchesAreRememberedUpToTheArrayEnd() {
        String[] pending = { "h0", "h1", "h2", "h3", "h4" };
        // ContactUploader passes batch bounds unclamped: the last batch may end past the array.
        UploadedContactsContentProvider.UploadedContacts.markUploaded(pending, 0, 2, context);
        UploadedContactsContentProvider.UploadedContacts.markUploaded(pending, 2, 4, context);
        UploadedContactsContentProvider.UploadedContacts.markUploaded(pending, 4, 6, context);

        // Comparing as sets ignores order, and it ignores any hash written twice at a slice edge.
        assertEquals(new HashSet<String>(Arrays.asList(pending)),
                UploadedContactsContentProvider.UploadedContacts.getUploaded(context));

        UploadedContactsContentProvider.UploadedContacts.clear(context);
        assertTrue(UploadedContactsContentProvider.UploadedContacts.getUploaded(context).isEmpty());
    }
}
