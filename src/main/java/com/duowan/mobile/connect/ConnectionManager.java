/*
 * Tracks whether a logged-in primary media channel exists and tells registered listeners when it
 * is first connected, replaced or lost. PrimaryManager is built with this object. These callbacks
 * read the current primary or secondary channel back from PrimaryManager. On a primary connect,
 * the channel is logged in through LoginHelper and tuned. The connected flag then decides whether
 * listeners get a "connected" or a "changed" notice. connect hands the shared IpInfoList to
 * PrimaryManager, and updateIpList edits that same list.
 */
package com.duowan.mobile.connect;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.transport.PacketNetChannel;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.util.ObserverList;
import com.duowan.mobile.xiaomi.videosdk.IPInfo;

import java.util.List;

public class ConnectionManager implements AwardCallback, ConnectionBreakListener
{
    /**
     * Set only after a successful login and cleared on empty or disconnect. It is volatile so that
     * readers on other threads see the latest value.
     */
    private volatile boolean connected = false;
    private ObserverList<PrimaryConnectionListener> listeners = new ObserverList<PrimaryConnectionListener>();
    private IpInfoList ipList = new IpInfoList();
    private LoginHelper loginHelper = new LoginHelper();
    private PrimaryManager primaryManager = new PrimaryManager(this);
    
    private void notifyPrimaryChange()
    {
        listeners.notifyListeners(new PrimaryChangeNotifier(this));
    }

    private void notifyPrimaryConnected()
    {
        listeners.notifyListeners(new PrimaryConnectedNotifier(this));
    } 

    private void notifyPrimaryEmpty()
    {
        listeners.notifyListeners(new PrimaryEmptyNotifier(this));
    }

    @Override
    public void onPrimaryConnect()
    {
        PacketNetChannel c = primaryManager.getPrimary();
        YYLogger.info("yy-connect", "onPrimaryChange " + c.getRemoteAddress());
        // Logs in with the FrameInfo that ConnectionHub exposes. A null result means the login
        // failed and LoginHelper has already closed the channel.
        LoginResult loginResult = loginHelper.login(ConnectionHub.getConnProber(), c);
        if (loginResult != null) {
            // The primary is made non-blocking with no-delay on and keep-alive off, which is the
            // opposite of the secondary settings in onSecondaryChange.
            c.setBlocking(false);
            c.setKeepAlive(false);
            c.setNoDelay(true);
            // Only the first successful login since the last empty or disconnect sends
            // "connected". Later logins send "primary changed" instead.
            if (!connected) {
                connected = true;
                notifyPrimaryConnected();
                // A UDP login also asks the VideoClient to connect to the same server address, but
                // only when its P2P setting is enabled.
                if (loginResult.isUdp && ConnectionHub.getConnState().isP2pEnabled()) {
                    ConnectionHub.getConnState().connectTo(loginResult.address);
                }
            } else {
                notifyPrimaryChange();
            }
            YYLogger.info("yy-connect", "Join Channel SUCCESSFUL, use " + loginResult.elapsedMs + "ms" + ", addr " +
                    (c.isOpen() ? "tcp " : "udp ") + c.getRemoteAddress().toString());
        } else {
            // The failure is handed back to PrimaryManager. Listeners are not told, and the
            // connected flag is left as it was.
            primaryManager.onLoginFail();
            YYLogger.error("yy-connect", "Join Channel FAIL, addr " +
                    (c.isOpen() ? "tcp " : "udp ") + c.getRemoteAddress().toString());
        }
    }

    public void updateIpList(int op, List<IPInfo> goodIps) {
        ipList.update(op, goodIps);
    }

    public void addListener(PrimaryConnectionListener listener)
    {
        listeners.addListener(listener);
    }

    @Override
    public void onConnBreak(PacketNetChannel c)
    {
        YYLogger.error("yy-connect", "connBreak");
        primaryManager.handleConnBreak(c);
    }

    @Override
    public void onPrimaryEmpty()
    {
        YYLogger.error("yy-connect", "onPrimaryEmpty");
        // Listeners hear "empty" at most once per connected period, because the flag is cleared
        // here.
        if (connected) {
            connected = false;
            notifyPrimaryEmpty();
        }
    }

    public void removeListener(PrimaryConnectionListener listener)
    {
        listeners.removeListener(listener);
    }

    @Override
    public void onSecondaryChange()
    {
        PacketNetChannel c = primaryManager.getSecondary();
        YYLogger.info("yy-connect", "onSecondaryChange " + c.getRemoteAddress());
        c.setBlocking(false);
        c.setKeepAlive(true);
        c.setNoDelay(false);
    }

    public boolean isPrimaryConnected()
    {
        return connected;
    }

    public PacketNetChannel getPrimaryConnection()
    {
        return primaryManager.getPrimary();
    }

    public void connect()
    {
        primaryManager.connect(ipList);
    }

    public void disconnect()
    {
        // The flag is cleared before disconnecting, so an onPrimaryEmpty that follows sends no
        // notice.
        connected = false;
        primaryManager.disconnect(true);
    }
}
