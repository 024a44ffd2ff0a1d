/*
 * Logs XMPP traffic for Smack connections by wrapping a connection's reader and writer in
 * observable streams whose listeners log received and sent text. It also registers connection,
 * connection-creation and packet loggers that each receive this instance. install names this class
 * in a system property so Smack can instantiate it as its debugger, and the constructor wires
 * every listener at once. When Smack supplies new streams, the listeners move from the old
 * wrappers to new ones.
 */
package com.xiaomi.channel.util;

import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;

import java.io.Reader;
import java.io.Writer;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.ObservableWriter;
import org.jivesoftware.smack.util.ReaderListener;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.WriterListener;

public class MiLiaoSmackDebugger implements SmackDebugger {

    public static boolean debugEnabled = false;

    /**
     * Used for listener registration and for the service name and port in the login log line.
     */
    Connection connection = null;

    /**
     * Static, so it is set once by install and shared by every instance.
     */
    static Context appContext;

    private Writer writer;

    private Reader reader;

    private ReaderListener readerListener;

    private WriterListener writerListener;

    private PacketListener packetListener = null;

    private ConnectionListener connectionListener = null;

    private ConnectionCreationListener connectionCreationListener;

    public MiLiaoSmackDebugger(Connection connection, Writer writer, Reader reader) {
        this.connection = connection;
        this.writer = writer;
        this.reader = reader;
        installListeners();
    }

    @Override
    public void userHasLogged(String type) {
        // An empty StringUtils.parseName result leaves the first part of the logged address blank.
        boolean anonymous = "".equals(StringUtils.parseName(type));
        // The line has the form address@service:port/resource and carries the connection's hash
        // code, so separate connections can be told apart.
        MyLog.c("User logged (" + this.connection.hashCode() + "): "
                + (anonymous ? "" : StringUtils.parseBareAddress(type)) + "@"
                + this.connection.getServiceName() + ":"
                + this.connection.getPort() + "/"
                + StringUtils.parseResource(type));
    }

    @Override
    public Reader getReader() {
        return reader;
    }

    @Override
    public Reader newConnectionReader(Reader reader) {
        ((ObservableReader) this.reader).removeReaderListener(readerListener);
        ObservableReader debugReader = new ObservableReader(reader);
        debugReader.addReaderListener(readerListener);
        this.reader = debugReader;
        return this.reader;
    }

    @Override
    public Writer getWriter() {
        return writer;
    }

    @Override
    public Writer newConnectionWriter(Writer writer) {
        ((ObservableWriter) this.writer).removeWriterListener(writerListener);
        ObservableWriter debugWriter = new ObservableWriter(writer);
        debugWriter.addWriterListener(writerListener);
        this.writer = debugWriter;
        return this.writer;
    }

    @Override
    public PacketListener getReaderListener() {
        return packetListener;
    }

    @Override
    public PacketListener getWriterListener() {
        // No packet-level logger is offered for outgoing packets; sent data is logged only through
        // writerListener at the stream level.
        return null;
    }

    private void installListeners() {
        ObservableReader debugReader = new ObservableReader(reader);
        readerListener = new SmackReceivedLogger(this);
        debugReader.addReaderListener(readerListener);

        ObservableWriter debugWriter = new ObservableWriter(writer);
        writerListener = new SmackSentLogger(this);
        debugWriter.addWriterListener(writerListener);

        // The fields now hold the wrappers, so getReader and getWriter hand Smack the observed
        // streams.
        reader = debugReader;
        writer = debugWriter;

        packetListener = new SmackPacketLogger(this);
        connectionListener = new SmackConnectionLogger(this);
        connectionCreationListener = new SmackConnectionCreationLogger(this);

        connection.addConnectionListener(connectionListener);
        Connection.addConnectionCreationListener(connectionCreationListener);
    }

    // Makes Smack use this class as the debugger for new connections.
    public static void install(Context context) {
        // The class is named by its full string name, so moving or renaming it means changing this
        // value.
        System.setProperty("smack.debuggerClass",
                "com.xiaomi.channel.util.MiLiaoSmackDebugger");
        appContext = context;
    }

}
