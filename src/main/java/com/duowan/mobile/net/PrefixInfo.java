/*
 * Plain holder for an id, one boolean flag and an int timestamp.
 */
package com.duowan.mobile.net;

// used to get id and flag, etc
public class PrefixInfo {
    public int id;

    public boolean flagA;

    public int timestamp;
}
