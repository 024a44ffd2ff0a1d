/*
 * Consumes sync-response JSON objects from a queue on its own thread and applies each one to local
 * friend data. Producers call enqueue, shutdown sets the stop flag and interrupts a blocked take,
 * and run notifies waiters on this thread object once it exits.
 */
package com.xiaomi.channel.sync;

import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Run in a separate thread for map and update local friends.
 * 
 */
public class FriendUpdateThread extends Thread {
    private final LinkedBlockingQueue<JSONObject> queue;
    private final Context context;
    private final boolean fullSync;
    private volatile boolean stopped;
    private boolean finished;

    public FriendUpdateThread(Context context, boolean fullSync) {
        queue = new LinkedBlockingQueue<JSONObject>();
        stopped = false;
        finished = false;
        this.context = context;
        this.fullSync = fullSync;
    }

    public void enqueue(JSONObject json) {
        if (json != null) {
            queue.add(json);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void shutdown() {
        stopped = true;
        interrupt();
    }

    @Override
    public void run() {
        // After shutdown the loop keeps running until the queue is empty, so objects enqueued
        // earlier still get applied; an interrupt from take is ignored and the condition is
        // rechecked.
        while (!stopped || !queue.isEmpty()) {
            try {
                JSONObject json = queue.take();
                if (json != null) {
                    JSONArray friends = json.optJSONArray("friend");
                    JSONArray infoUpdate = json.optJSONArray("infoupdate");
                    JSONArray bindUpdate = json.optJSONArray("bindupdate");
                    // ts is required: without it a JSONException is logged and the object is
                    // skipped before any processing, while the three arrays are read with opt and
                    // may be null.
                    long ts = json.getLong("ts");
                    BuddySyncer.processFriends(context, fullSync, friends, ts);
                    BuddySyncer.processInfoUpdates(infoUpdate, context);
                    BuddySyncer.processBindUpdates(bindUpdate, context);
                    // The relation time is stored only after all three updates have run.
                    SyncManager.setRelationTime(context, ts);
                }
            } catch (InterruptedException e) {
                // ignore
            } catch (JSONException e) {
                MyLog.logException(e);
            }
        }
        finished = true;
        synchronized(this) {
            notifyAll();
        }
    }
}
