/*
 * Holds one snapshot of contact phone numbers, indexed by number and by MD5 hash, plus lists in
 * which the same index refers to the same entry.
 */
package com.xiaomi.channel.caches;

import com.xiaomi.channel.providers.MD5Cache;

import java.util.ArrayList;
import java.util.HashMap;

class ContactPhoneCache {

    public HashMap<String, ContactPhoneInfo> phoneByHash;
    public HashMap<String, ContactPhoneInfo> phoneByNumber;
    public ArrayList<ContactPhoneInfo> phoneInfos;
    public ArrayList<String> phoneNumbers;
    public ArrayList<String> phoneHashes;

    public ContactPhoneCache() {
        phoneByHash = new HashMap<String, ContactPhoneInfo>();
        phoneByNumber = new HashMap<String, ContactPhoneInfo>();
        phoneInfos = new ArrayList<ContactPhoneInfo>();
        phoneNumbers = new ArrayList<String>();
        phoneHashes = new ArrayList<String>();
    }

    public void addPhone(String phoneNum, String contactName, int photoId) {
        // The first add wins: a repeated number keeps the name and photo id of its first row.
        // ContactCache adds device rows before SIM rows, so the device entry takes precedence.
        if (phoneByNumber.containsKey(phoneNum)) {
            /* 过滤掉重复号码 */
            return;
        }

        String phoneHash = MD5Cache.getMd5(phoneNum, ContactCache.appContext);
        ContactPhoneInfo info = new ContactPhoneInfo(phoneNum, phoneHash, contactName, photoId);
        phoneByHash.put(phoneHash, info);
        phoneByNumber.put(phoneNum, info);
        phoneInfos.add(info);
        phoneNumbers.add(phoneNum);
        phoneHashes.add(phoneHash);
    }
}
