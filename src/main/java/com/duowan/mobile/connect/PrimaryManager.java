/*
 * Builds a candidate list from the ip list and walks it once, in order, with a single index; each
 * channel that connects fills the empty primary slot first and the standby slot after. All
 * switching runs as tasks on a single-thread executor that connect replaces and disconnect shuts
 * down. Before storing a channel, the tasks check the thread's interrupt flag under this object's
 * lock, so a channel opened by a stopped worker is closed instead of kept. post drops tasks once
 * no worker is set.
 */
package com.duowan.mobile.connect;

import com.duowan.mobile.transport.PacketNetChannel;
import com.duowan.mobile.transport.TcpConnection;
import com.duowan.mobile.transport.UdpConnection;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.utils.Utils;
import com.duowan.mobile.xiaomi.videosdk.IPInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps a primary channel to the video servers and a connected standby. The candidates are every
 * UDP port and then every TCP port of each server in the ip list, tried in that order. The first
 * that connects becomes the primary and the next one the secondary; when the primary breaks or
 * fails to log in, the secondary takes its place, or else the following candidates are tried.
 * All of it runs on one worker thread, so the callbacks (which log in and block) never overlap.
 */
class PrimaryManager {
    private final AwardCallback callback;
    private ExecutorService worker = null;
    /**
     * Example: a server with UDP ports 1 and 2 and TCP port 3 gives three entries, UDP :1, UDP :2,
     * TCP :3; the array length picks the transport in connectNext.
     */
    private final List<InetSocketAddress[]> candidates = new ArrayList<InetSocketAddress[]>();
    /**
     * Only grows until the next connect, so each candidate is tried at most once; read and written
     * under the candidates lock.
     */
    private int next = 0;
    /**
     * Volatile because getPrimary and getSecondary may be read from other threads while the worker
     * and disconnect write these fields.
     */
    private volatile PacketNetChannel primary = null;
    private volatile PacketNetChannel secondary = null;

    PrimaryManager(AwardCallback callback) {
        this.callback = callback;
    }

    public PacketNetChannel getPrimary() {
        return primary;
    }

    public PacketNetChannel getSecondary() {
        return secondary;
    }

    /**
     * Starts over with the servers now in the list; channels already open are closed.
     */
    public synchronized void connect(final IpInfoList ips) {
        // Stops the old worker first, interrupting its task, so it cannot store a channel into the
        // fields filled by the new one; false keeps the callback quiet.
        disconnect(false);
        worker = Executors.newSingleThreadExecutor();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (candidates) {
                    candidates.clear();
                    next = 0;
                    synchronized (ips) {
                        for (IPInfo info : ips.getIps()) {
                            String host = Utils.intToIpString(info.getIP());
                            for (Integer port : info.getUdpPorts()) {
                                // a UDP candidate has no proxy: {address}
                                candidates.add(new InetSocketAddress[] { new InetSocketAddress(host, port) });
                            }
                            for (Integer port : info.getTcpPorts()) {
                                // a TCP candidate: {address, proxy}
                                candidates.add(new InetSocketAddress[] { new InetSocketAddress(host, port), null });
                            }
                        }
                    }
                }
                fillPrimary();
            }
        });
    }

    /**
     * The primary could not log in: it is dropped and the next channel takes its place.
     */
    public void onLoginFail() {
        post(new Runnable() {
            @Override
            public void run() {
                // The field is cleared before close, so a break reported for c afterwards no
                // longer matches primary and is ignored by handleConnBreak.
                PacketNetChannel c = primary;
                primary = null;
                if (c != null) {
                    c.close();
                }
                fillPrimary();
            }
        });
    }

    public void handleConnBreak(final PacketNetChannel c) {
        post(new Runnable() {
            @Override
            public void run() {
                // Identity check: a break from a channel that is no longer primary or secondary,
                // because it was already replaced or closed, matches neither branch and does
                // nothing.
                if (c == primary) {
                    YYLogger.warn("yy-connect", "primary broken " + c.getRemoteAddress());
                    primary = null;
                    c.close();
                    fillPrimary();
                } else if (c == secondary) {
                    YYLogger.warn("yy-connect", "secondary broken " + c.getRemoteAddress());
                    secondary = null;
                    c.close();
                    // Only the standby is refilled; the primary is left untouched.
                    fillSecondary();
                }
            }
        });
    }

    /**
     * Closes both channels and stops the worker; with notify, the callback is told that no primary
     * is left.
     */
    public synchronized void disconnect(boolean notify) {
        if (worker != null) {
            // shutdownNow interrupts the running task and discards queued ones, so breaks and
            // login failures posted earlier are never handled.
            worker.shutdownNow();
            worker = null;
        }
        PacketNetChannel p = primary;
        PacketNetChannel s = secondary;
        primary = null;
        secondary = null;
        if (p != null) {
            p.close();
        }
        if (s != null) {
            s.close();
        }
        if (notify) {
            callback.onPrimaryEmpty();
        }
    }

    /**
     * Synchronized with connect and disconnect, so a task lands only on the current worker; after
     * disconnect it is dropped.
     */
    private synchronized void post(Runnable r) {
        if (worker != null) {
            worker.execute(r);
        }
    }

    /**
     * Promotes the secondary, or connects the next candidate, then tells the callback; runs on the
     * worker.
     */
    private void fillPrimary() {
        // Taking the secondary clears it, so one channel never sits in both fields.
        PacketNetChannel c = secondary;
        secondary = null;
        if (c == null) {
            // Blocks while the remaining candidates are tried in turn.
            c = connectNext();
        }
        synchronized (this) {
            // disconnect interrupts the worker while holding this lock, so either the channel is
            // stored first and disconnect closes it, or the flag is seen here and the channel is
            // closed now.
            if (Thread.currentThread().isInterrupted()) {
                if (c != null) {
                    c.close();
                }
                return;
            }
            primary = c;
        }
        if (c == null) {
            // Every candidate has been tried and none is connected.
            callback.onPrimaryEmpty();
            return;
        }
        callback.onPrimaryConnect();
        // the login may have failed and moved on already
        if (primary == c && secondary == null) {
            fillSecondary();
        }
    }

    private void fillSecondary() {
        // A null result, when the list is used up, leaves the secondary empty and calls no
        // callback.
        PacketNetChannel c = connectNext();
        if (c != null) {
            synchronized (this) {
                if (Thread.currentThread().isInterrupted()) {
                    c.close();
                    return;
                }
                secondary = c;
            }
            callback.onSecondaryChange();
        }
    }

    /**
     * The next candidate that connects, or null when none is left.
     */
    private PacketNetChannel connectNext() {
        while (true) {
            InetSocketAddress[] candidate;
            synchronized (candidates) {
                // The interrupt check ends the loop once the worker is shut down, even with
                // candidates left.
                if (next >= candidates.size() || Thread.currentThread().isInterrupted()) {
                    return null;
                }
                candidate = candidates.get(next++);
            }
            // One element means UDP; two mean TCP with the second element as proxy, which is null
            // for every candidate connect builds.
            PacketNetChannel c = candidate.length == 1 ? new UdpConnection(candidate[0])
                    : new TcpConnection(candidate[0], candidate[1]);
            if (c.connect()) {
                return c;
            }
            c.close();
        }
    }
}
