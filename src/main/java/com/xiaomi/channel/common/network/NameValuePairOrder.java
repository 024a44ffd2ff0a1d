/*
 * Sorts name-value pairs by name alone using String.compareTo, ignoring values; equal names
 * compare as 0 and a null name throws NullPointerException.
 */
package com.xiaomi.channel.common.network;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class NameValuePairOrder implements Comparator<NameValuePair> {
    public int compareByName(NameValuePair pair, NameValuePair otherPair) {
        return pair.getName().compareTo(otherPair.getName());

    }

    @Override
    public int compare(NameValuePair pair, NameValuePair otherPair) {
        return compareByName(pair, otherPair);
    }
}
