package org.jivesoftware.smack;

/**
 * Replaces the wider ConnectionListener of the Smack fork that the program was written for: the
 * five callbacks of Smack 3.2.1 plus the connection and channel events that the fork reported.
 * Smack's two close callbacks are handed to the fork's single one, with reason 0 for a normal close
 * and REASON_ERROR when an error closed the connection.
 */
public interface ChannelConnectionListener extends ConnectionListener {
    int REASON_ERROR = 1;

    void connectionClosed(int reason, Exception exception);

    void connectionStarted();

    void beginConnect();

    void userLoggedIn(String user);

    void channelBindBegin(String channelId);

    void channelBound(String channelId);

    void channelBindFailed(String channelId, XMPPException exception);

    @Override
    default void connectionClosed() {
        connectionClosed(0, null);
    }

    @Override
    default void connectionClosedOnError(Exception exception) {
        connectionClosed(REASON_ERROR, exception);
    }
}
