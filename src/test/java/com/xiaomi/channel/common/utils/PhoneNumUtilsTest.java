/*
 * Checks PhoneNumUtils against a country. It normalizes numbers to their "+" form, gives null for
 * numbers too short or empty, and maps calling codes and country codes to country data. The first
 * test runs with the zh-rCN qualifier so the local country comes from the locale; the second needs
 * no context.
 */
package com.xiaomi.channel.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumUtilsTest {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void normalizesToInternationalFormAgainstTheLocalCountry() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // a local number takes the country of the phone, here the locale's CN
        assertEquals("+8613800138000", PhoneNumUtils.normalizePhoneNumber(context, "138 0013 8000"));
        // Spaces, dashes and an explicit +86 are removed the same way, giving the same result as
        // the local form.
        assertEquals("+8613800138000", PhoneNumUtils.normalizePhoneNumber(context, "+86 138-0013-8000"));
        // a number with its own country code keeps it
        assertEquals("+14155552671", PhoneNumUtils.normalizePhoneNumber(context, "+1 (415) 555-2671"));
        // too short to be a number of any country
        assertNull(PhoneNumUtils.formatPhoneNumber(context, "12345"));
        // An empty string gives null rather than an empty result.
        assertNull(PhoneNumUtils.normalizePhoneNumber(context, ""));
    }

    @Test
    public void findsTheCountryOfACallingCode() {
        assertEquals("CN", PhoneNumUtils.extractCountryCode("+8613800138000"));
        // the longest calling code wins: +1876 is Jamaica, the rest of +1 reads as US
        assertEquals("JM", PhoneNumUtils.extractCountryCode("+18765550123"));
        assertEquals("US", PhoneNumUtils.extractCountryCode("+14155552671"));
        // Without a leading "+" no calling code is read, so the country is null.
        assertNull(PhoneNumUtils.extractCountryCode("13800138000"));
        // Country codes are looked up regardless of case, "cn" as "CN". getCountryData's
        // countryCode has no "+", while getCountryPhoneNumData's areaCode carries it, and an
        // unknown code gives null.
        assertEquals("86", PhoneNumUtils.getCountryData("cn").countryCode);
        assertEquals("+852", PhoneNumUtils.getCountryPhoneNumData("HK").areaCode);
        assertNull(PhoneNumUtils.getCountryData("XX"));
    }
}
