package com.xiaomi.channel.caches;

/**
 * Selects which entry field findByMatch compares against the key.
 */
public enum BuddyCache$EntryMatchType {
    Account,
    Email, 
    PhoneMd5, 
    EmailMd5,
}
