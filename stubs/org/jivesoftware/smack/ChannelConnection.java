package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.PacketFields;
import org.jivesoftware.smack.packet.Presence;

import java.io.IOException;

/**
 * Replaces the members that the Smack fork's XMPPConnection had beyond Smack 3.2.1: whether a
 * connect is under way, whether the socket is still open, a whitespace ping for the heartbeat, the
 * status of one channel, listeners added before connecting, and the host events of
 * HostConnectionListener and ChannelConnectionListener.
 */
public class ChannelConnection extends XMPPConnection {
    private volatile boolean connecting = false;

    public ChannelConnection(ConnectionConfiguration config) {
        super(config);
    }

    /**
     * Unlike Smack 3.2.1, which takes connection listeners only once connected, listeners may be
     * added before connect(), as the fork allowed: the service and the debugger add theirs then.
     */
    @Override
    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public void connect() throws XMPPException {
        connecting = true;
        String host = getHost();
        for (ConnectionListener listener : getConnectionListeners()) {
            if (listener instanceof ChannelConnectionListener) {
                ((ChannelConnectionListener) listener).beginConnect();
            }
        }
        for (ConnectionCreationListener listener : getConnectionCreationListeners()) {
            if (listener instanceof HostConnectionListener) {
                ((HostConnectionListener) listener).connectingHost(host);
            }
        }
        XMPPException error = null;
        try {
            super.connect();
        } catch (XMPPException e) {
            error = e;
            throw e;
        } finally {
            connecting = false;
            for (ConnectionCreationListener listener : getConnectionCreationListeners()) {
                if (listener instanceof HostConnectionListener) {
                    ((HostConnectionListener) listener).hostConnected(host, error);
                }
            }
        }
    }

    public boolean isSocketAlive() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    // A single space between stanzas keeps the stream alive without a reply from the server.
    public void ping() {
        if (writer == null) {
            return;
        }
        try {
            synchronized (writer) {
                writer.write(" ");
                writer.flush();
            }
        } catch (IOException e) {
            notifyClosedOnError(e);
        }
    }

    public void sendChannelStatus(String channelId, String status) {
        Presence presence = new Presence(Presence.Type.available);
        presence.setStatus(status);
        PacketFields.setChannelId(presence, channelId);
        sendPacket(presence);
    }

    private void notifyClosedOnError(Exception e) {
        shutdown(new Presence(Presence.Type.unavailable));
        for (ConnectionListener listener : getConnectionListeners()) {
            listener.connectionClosedOnError(e);
        }
    }
}
