/*
 * Holds one snapshot of contact email addresses, indexed by address and by MD5 hash, plus parallel
 * lists. ContactCache builds a fresh one on each reload.
 */
package com.xiaomi.channel.caches;

import com.xiaomi.channel.providers.MD5Cache;

import java.util.ArrayList;
import java.util.HashMap;

class ContactEmailCache {

    public HashMap<String, ContactEmailInfo> emailByHash;
    public HashMap<String, ContactEmailInfo> emailByAddress;
    public ArrayList<ContactEmailInfo> emailInfos;
    public ArrayList<String> emailAddresses;
    public ArrayList<String> emailHashes;

    public ContactEmailCache() {
        emailByHash = new HashMap<String, ContactEmailInfo>();
        emailByAddress = new HashMap<String, ContactEmailInfo>();
        emailInfos = new ArrayList<ContactEmailInfo>();
        emailAddresses = new ArrayList<String>();
        emailHashes = new ArrayList<String>();
    }

    /**
     * Addresses are not de-duplicated: a repeat overwrites both map entries while the lists keep
     * every copy. Hashing needs ContactCache.appContext, so init must have run.
     */
    public void addEmail(String emailAddress, String contactName,  int photoId) {

        String emailHash = MD5Cache.getMd5(emailAddress, ContactCache.appContext);
        ContactEmailInfo info = new ContactEmailInfo(emailHash, emailAddress, contactName);
        emailByHash.put(emailHash, info);
        emailByAddress.put(emailAddress, info);
        emailInfos.add(info);
        emailAddresses.add(emailAddress);
        emailHashes.add(emailHash);
    }
}
