/*
 * Checks that MD5Cache.getMd5 returns the hash already stored in the MD5 cache provider for a
 * known value, and computes CommonUtils.md5 for a value that has no stored row.
 */
package com.xiaomi.channel.providers;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.xiaomi.channel.common.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MD5CacheTest {

    @Test
    public void storedHashesAreUsedAndNewOnesWorkedOut() throws Exception {
        // the cache is read once a process, and another test may have read it already
        Field cache = MD5Cache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        // Clearing the static field by reflection makes the next getMd5 load from the provider, so
        // the row inserted below is actually seen.
        cache.set(null, null);
        Robolectric.setupContentProvider(MD5CacheContentProvider.class, MD5CacheContentProvider.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        ContentValues stored = new ContentValues();
        stored.put("original_value", "13800000000");
        stored.put("md5_value", "0123456789abcdef0123456789abcdef");
        context.getContentResolver().insert(MD5CacheContentProvider.CONTENT_URI, stored);

        // The stored hash is a fixed string rather than the digest of the value, so getting it
        // back proves the stored row was used instead of a computed one.
        assertEquals("0123456789abcdef0123456789abcdef", MD5Cache.getMd5("13800000000", context));
        assertEquals(CommonUtils.md5("someone@example.com"), MD5Cache.getMd5("someone@example.com", context));
    }
}
