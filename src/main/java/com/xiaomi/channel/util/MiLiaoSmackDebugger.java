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

/**
 * Smack debugger that wraps the connection's reader and writer in observable streams and logs
 * traffic.
 */
public class MiLiaoSmackDebugger implements SmackDebugger {

    public static boolean debugEnabled = false;

    Connection connection = null;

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
    public void a(String type) {
        // An empty StringUtils.a result leaves the first part of the logged address blank.
        boolean anonymous = "".equals(StringUtils.a(type));
        MyLog.c("User logged (" + this.connection.hashCode() + "): "
                + (anonymous ? "" : StringUtils.d(type)) + "@"
                + this.connection.b() + ":"
                + this.connection.f() + "/"
                + StringUtils.c(type));
    }

    @Override
    public Reader a() {
        return reader;
    }

    /**
     * Detaches the listener from the previous wrapper before wrapping the new reader, so one
     * listener is never attached to two streams.
     */
    @Override
    public Reader a(Reader reader) {
        ((ObservableReader) this.reader).b(readerListener);
        ObservableReader debugReader = new ObservableReader(reader);
        debugReader.a(readerListener);
        this.reader = debugReader;
        return this.reader;
    }

    @Override
    public Writer b() {
        return writer;
    }

    @Override
    public Writer a(Writer writer) {
        ((ObservableWriter) this.writer).b(writerListener);
        ObservableWriter debugWriter = new ObservableWriter(writer);
        debugWriter.a(writerListener);
        this.writer = debugWriter;
        return this.writer;
    }

    @Override
    public PacketListener c() {
        return packetListener;
    }

    @Override
    public PacketListener d() {
        return null;
    }

    /**
     * Streams must be wrapped before the reader and writer fields are replaced, since the getters
     * hand these fields to Smack.
     */
    private void installListeners() {
        ObservableReader debugReader = new ObservableReader(reader);
        readerListener = new DebugReaderListener(this);
        debugReader.a(readerListener);

        ObservableWriter debugWriter = new ObservableWriter(writer);
        writerListener = new DebugWriterListener(this);
        debugWriter.a(writerListener);

        reader = debugReader;
        writer = debugWriter;

        packetListener = new DebugPacketListener(this);
        connectionListener = new DebugConnectionListener(this);
        connectionCreationListener = new DebugConnectionCreationListener(this);

        connection.a(connectionListener);
        // Registered on the static Connection, so it applies to every connection created
        // afterwards, not only this one.
        Connection.a(connectionCreationListener);
    }

    // Makes Smack use this class as the debugger for new connections.
    public static void install(Context context) {
        System.setProperty("smack.debuggerClass",
                "com.xiaomi.channel.util.MiLiaoSmackDebugger");
        appContext = context;
    }

}
