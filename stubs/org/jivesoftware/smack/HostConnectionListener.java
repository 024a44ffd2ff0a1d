package org.jivesoftware.smack;

/**
 * Replaces the wider ConnectionCreationListener of the Smack fork: besides Smack 3.2.1's
 * connectionCreated, it hears of each attempt to reach a host and of its outcome (a null exception
 * means the host was reached). ChannelConnection reports these.
 */
public interface HostConnectionListener extends ConnectionCreationListener {
    void connectingHost(String host);

    void hostConnected(String host, Exception exception);
}
