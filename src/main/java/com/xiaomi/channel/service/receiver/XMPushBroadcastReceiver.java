/*
 * Handles the push channel's broadcasts by their action string. It keeps the connection and
 * service-start flags in static fields, reports connection changes to registered listeners with a
 * numeric type, and passes decoded IQ, message and presence packets to shared handlers. Packets
 * and kicks are dropped while the user is logged off. All state is static, so it is shared by
 * every receiver instance. releaseHandlers can be called at any time; the next broadcast creates
 * the handlers again.
 */
package com.xiaomi.channel.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.service.PacketTimeoutController;
import com.xiaomi.channel.service.ReceiveHandler.XmppIQHanlder;
import com.xiaomi.channel.service.ReceiveHandler.XmppMessageHandler;
import com.xiaomi.channel.tongUi.service.ResendMessageService;
import com.xiaomi.channel.util.MLPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketFields;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * Receives the broadcasts of the push channel.
 */
public class XMPushBroadcastReceiver extends BroadcastReceiver {

    /**
     * Created on the first broadcast from the application context, so they outlive any single
     * receiver instance. They stay null after releaseHandlers until the next onReceive.
     */
    private static XmppMessageHandler messageHandler;
    private static XmppIQHanlder iqHandler;

    /**
     * Becomes true only after a successful channel_opened. It is cleared on channel_closed and on
     * a multi-login kick, and is read without a lock.
     */
    private static boolean channelConnected = false;
    /**
     * Guarded by synchronizing on the list itself in the add, remove and notify methods.
     */
    private static List<ChannelConnListener> connListeners = new ArrayList<ChannelConnListener>();

    /**
     * Set only through markServiceStarted, and reset when an open attempt ends or the channel
     * closes.
     */
    private static boolean serviceStarted = false;

    /**
     * Listeners run while the list lock is held. A callback that adds or removes a listener would
     * change the list mid-iteration and throw ConcurrentModificationException.
     */
    private void notifyConnListeners(boolean isConnectded, int type) {
        synchronized (connListeners) {
            for (ChannelConnListener listener : connListeners) {
                listener.onConnectionChanged(isConnectded, type);
            }
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice until it is removed
     * twice.
     */
    public static void addConnListener(ChannelConnListener listener) {
        synchronized (connListeners) {
            connListeners.add(listener);
        }
    }

    public static void removeConnListener(ChannelConnListener listener) {
        synchronized (connListeners) {
            connListeners.remove(listener);
        }
    }

    public static boolean isChannelConnected() {
        return channelConnected;
    }

    public static boolean isServiceStarted() {
        return serviceStarted;
    }

    public static void markServiceStarted() {
        serviceStarted = true;
    }

    /**
     * Works when neither handler exists yet; each non-null handler is destroyed before its
     * reference is dropped.
     */
    public static void releaseHandlers() {
        if (messageHandler != null) {
            messageHandler.destroy();
            messageHandler = null;
        }
        if (iqHandler != null) {
            iqHandler.destroy();
            iqHandler = null;
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast, whatever its action, first cancels the pending packet timeout.
        PacketTimeoutController.getInstance().cancelTimeout();
        if (messageHandler == null) {
            messageHandler = new XmppMessageHandler(context.getApplicationContext());
        }
        if (iqHandler == null) {
            iqHandler = new XmppIQHanlder(context.getApplicationContext());
        }
        String action = intent.getAction();
        if ("com.xiaomi.push.service_started".equals(action)) {
           
        } else if ("com.xiaomi.push.channel_opened".equals(action)) {
            serviceStarted = false;
            // the open attempt has finished, reset service started
            boolean isSucceeded = intent.getBooleanExtra("ext_succeeded", false);
            // On success, listeners get type 0 and ResendMessageService is started.
            if (isSucceeded) {
                MyLog.info("Miliao channel connected!");
                channelConnected = true;
                notifyConnListeners(true, 0);
                context.startService(new Intent(context, ResendMessageService.class));
            } else {
                String reason = intent.getStringExtra("ext_reason_msg");
                MyLog.warn("Miliao channel connect failed, reason=" + reason);
                if ("token-expired".equals(reason)) {
                    // the token is fetched anew off the main thread, which may not use the network
                    final Context appContext = context.getApplicationContext();
                    ChannelApplication.execute(new Runnable() {
                        @Override
                        public void run() {
                            ChannelApplication.networkCallbacks.hasPendingTransfers(appContext);
                        }
                    });
                }
                // Type 3 is sent for every failed open, whether or not the token expired.
                notifyConnListeners(false, 3);
            }
        } else if ("com.xiaomi.push.channel_closed".equals(action)) {
            MyLog.info("Miliao channel disconnected!");
            channelConnected = false;
            serviceStarted = false;
            // The type comes from the ext_reason extra, or 0 when the extra is absent.
            notifyConnListeners(false, intent.getIntExtra("ext_reason", 0));
        } else if ("com.xiaomi.push.new_iq".equals(action)) {
            Bundle bundle = intent.getBundleExtra("ext_packet");
            IQ message = PacketFields.iqFromBundle(bundle);
            // The packet is logged before the logoff check, so dropped packets still appear in the
            // log.
            MyLog.info("RECV:" + message.toXML());
            // While logged off, the packet is logged but never reaches a handler.
            if (MLPreferenceUtils.isLoggedOff(context)) {
                MyLog.info("drop packet because logoff");
                return;
            }
            iqHandler.processPacket(message);
        } else if ("com.xiaomi.push.new_msg".equals(action)) {
            Message message = PacketFields.messageFromBundle(intent.getBundleExtra("ext_packet"));
            MyLog.info("RECV:" + message.toXML());
            if (MLPreferenceUtils.isLoggedOff(context)) {
                MyLog.info("drop packet because logoff");
                return;
            }
            messageHandler.processPacket(message);
        } else if ("com.xiaomi.push.new_pres".equals(action)) {
            Presence pres = PacketFields.presenceFromBundle(intent.getBundleExtra("ext_packet"));
            MyLog.info("RECV:" + pres.toXML());
            if (MLPreferenceUtils.isLoggedOff(context)) {
                MyLog.info("drop packet because logoff");
                return;
            }
            // Presence packets go to the message handler, not the IQ handler.
            messageHandler.processPacket(pres);
        } else if ("com.xiaomi.push.kicked".equals(action)) {
            String type = intent.getStringExtra("ext_kick_type");
            String reason = intent.getStringExtra("ext_kick_reason");
            MyLog.info("kicked by server, type=" + type + " reason=" + reason);
            // A kick that arrives while already logged off is ignored.
            if (MLPreferenceUtils.isLoggedOff(context)) {
                MyLog.info("drop packet because logoff");
                return;
            }
            // Only the cancel type with reason multi-login acts; any other kick is just logged.
            // Marking the user logged off first makes later packets fail the checks above. Unlike
            // channel_closed, serviceStarted is left unchanged.
            if ("cancel".equals(type) && "multi-login".equals(reason)) {
                MLPreferenceUtils.setLoggedOff(context, true);
                MLServiceClient.disconnectChannel(context);
                channelConnected = false;
                notifyConnListeners(false, 6);
            }
        } else if ("com.xiaomi.channel.PUSH_STARTED".equals(action)) {
            // A PUSH_STARTED broadcast makes the client start the channel.
            MLServiceClient.startChannel(context.getApplicationContext());
        }
    }

    /**
     * The type values sent are 0 on a successful open, 3 on a failed open, 6 on a multi-login
     * kick, and the ext_reason value on close.
     */
    public interface ChannelConnListener {

        void onConnectionChanged(boolean isConnected, int type);
    }
}
