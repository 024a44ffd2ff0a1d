/*
 * A plain holder. All three fields are public and set by the constructor without checks, so any of
 * them may be null.
 */
package com.xiaomi.channel.caches;

/**
 * One email address of a local contact, with the md5 hash the server knows it by.
 */
public final class ContactEmailInfo {
    public String emailHash;
    public String emailAddress;
    public String contactName;

    public ContactEmailInfo(String emailHash, String emailAddress, String contactName) {
        this.emailHash = emailHash;
        this.emailAddress = emailAddress;
        this.contactName = contactName;
    }
}
