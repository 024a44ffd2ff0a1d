/*
 * Runnable posted by prepare() that copies the session identity and cookie into the manager on the
 * handler thread, in queue order with the join tasks that read these fields when they build
 * connectors.
 */
package com.duowan.mobile.xiaomi.media;

import com.duowan.mobile.xiaomi.utils.MediaLog;

class ConnectionManager$1PrepareTask
    implements Runnable
{

    public void run()
    {
        MediaLog.logDebug(this, (new StringBuilder()).append("Prepare : uid: ").append(uid).append(" sid: ").append(sid).append(" subSid: ").append(subSid).toString());
        manager.mUid = uid;
        manager.mSid = sid;
        manager.mSubSid = subSid;
        manager.mCookie = cookie;
        manager.mTimestamp = timestamp;
        manager.mCookiekeyver = cookiekeyver;
        // Clearing the flag lets ConnectorStatusHandlerMC report the next successful connection
        // once more for this session.
        manager.CONNECTION_SUCCESS_MSG_SENT = false;
    }

    final int uid;
    final int sid;
    final int subSid;
    final byte cookie[];
    final int timestamp;
    final int cookiekeyver;
    final ConnectionManager manager;

    ConnectionManager$1PrepareTask(ConnectionManager manager, int uid, int sid, int subSid, byte cookie[], int timestamp, 
            int cookiekeyver)
    {
        this.manager = manager;
        this.uid = uid;
        this.sid = sid;
        this.subSid = subSid;
        // The array is kept by reference, so changes the caller makes to it later show through.
        this.cookie = cookie;
        this.timestamp = timestamp;
        this.cookiekeyver = cookiekeyver;
    }
}
