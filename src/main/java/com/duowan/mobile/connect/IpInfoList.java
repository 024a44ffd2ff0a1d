/*
 * Holds the list of candidate server addresses and edits it by an action code: set replaces the
 * list, add appends to it and remove deletes matching entries. The three edit methods lock on this
 * object. getIps returns the live list, so later updates show through it.
 */
package com.duowan.mobile.connect;

import com.duowan.mobile.xiaomi.videosdk.IPInfo;

import java.util.ArrayList;
import java.util.List;

class IpInfoList {
    private static final int ACTION_SET = 1201;
    private static final int ACTION_ADD = 1202;
    private static final int ACTION_REMOVE = 1203;
    private ArrayList<IPInfo> ips = new ArrayList<IPInfo>();

    public final List<IPInfo> getIps() {
        return ips;
    }

    public void update(int action, List<IPInfo> newValue) {
        switch (action) {
        case ACTION_ADD:
            addIps(newValue);
            break;
        case ACTION_REMOVE:
            removeIps(newValue);
            break;
        case ACTION_SET:
            setIps(newValue);
            // An action code other than the three constants does nothing.
            break;
        }
    }

    /**
     * A null list leaves the address list empty.
     */
    public synchronized void setIps(List<IPInfo> goodIps) {
        ips.clear();
        if (goodIps != null) {
            ips.addAll(goodIps);
        }
    }

    /**
     * Duplicates are kept. Passing a null list throws, because ArrayList.addAll rejects null.
     */
    public synchronized void addIps(List<IPInfo> newIps) {
        ips.addAll(newIps);
    }

    public synchronized void removeIps(List<IPInfo> removeIps) {
        for (IPInfo info : removeIps) {
            // ArrayList.remove deletes only the first equal entry for each item given.
            ips.remove(info);
        }
    }
}
