/*
 * A plain holder with public fields set by the constructor without checks. The two getters return
 * the same fields that direct access reads.
 */
package com.xiaomi.channel.caches;

/**
 * One phone number of a local contact, with the md5 hash the server knows it by.
 */
public final class ContactPhoneInfo {
    public String phoneNumber;
    public String phoneHash;
    public String contactName;
    public int photoId;

    public ContactPhoneInfo(String phoneNumber, String phoneHash, String contactName, int photoId) {
        this.phoneNumber = phoneNumber;
        this.phoneHash = phoneHash;
        this.contactName = contactName;
        this.photoId = photoId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneHash() {
        return phoneHash;
    }
}
