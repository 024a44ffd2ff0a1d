/*
 * Orders name-value pairs by name with String.compareTo, so sorting is case-sensitive ("Z" before
 * "a") and a null name throws NullPointerException.
 */
package com.xiaomi.channel.common.network;

import java.util.Comparator;

import org.apache.http.NameValuePair;

final class NameValuePairComparator implements Comparator<NameValuePair> {
      public int compareByName(NameValuePair pair, NameValuePair otherPair) {
          return pair.getName().compareTo(otherPair.getName());
      }
	@Override
	public int compare(NameValuePair pair, NameValuePair otherPair) {
        return compareByName(pair, otherPair);
    }
}
