/*
 * Text processor that maps phone numbers to hashes and hashes back to numbers through the contact
 * cache, gated on the contact-matching preference.
 */
package com.xiaomi.channel;

import com.xiaomi.channel.caches.ContactCache;
import com.xiaomi.channel.caches.ContactPhoneInfo;
import com.xiaomi.channel.common.data.TextProcessor;
import com.xiaomi.channel.common.utils.PreferenceUtils;

class ContactMatcher implements TextProcessor {

    final ChannelApplication application;

    ContactMatcher(ChannelApplication application) {
        this.application = application;
    }

    @Override
    public String convert(String from) {
        // The preference defaults to true, so matching stays on until the user turns it off; while
        // it is off, every input yields an empty string.
        if (PreferenceUtils.getBooleanSetting(application.getApplicationContext(), "pref_match_contacts", true)) {
            return ContactCache.getPhoneHash(from);
        }
        return "";
    }

    @Override
    public String normalize(String from) {
        String phone = "";
        if (PreferenceUtils.getBooleanSetting(application.getApplicationContext(), "pref_match_contacts", true)) {
            // An empty string is also returned when no cached contact has this hash.
            ContactPhoneInfo contact = ContactCache.getPhoneInfoByHash(from);
            if (contact != null) {
                phone = contact.getPhoneNumber();
            }
        }
        return phone;
    }
}
