/*
 * Performs a one-shot login on a packet channel. It builds a login request from the FrameInfo
 * fields, writes it, reads one reply, and accepts the reply only if the type matches and the body
 * parses. Whether the channel reports isOpen selects the TCP or the UDP path, and the UDP path
 * accepts more reply types. One LoginResult object is reused, so the value returned by login is
 * overwritten by the next call on the same helper.
 */
package com.duowan.mobile.connect;

import com.duowan.mobile.ipc.FrameInfo;
import com.duowan.mobile.transport.PacketNetChannel;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.media.MediaProto;
import com.duowan.mobile.xiaomi.media.channel.PacketReader;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.nio.ByteBuffer;

public class LoginHelper {
    private PacketNetChannel connection;
    private FrameInfo channel;
    private LoginResult loginResult = new LoginResult();

    private boolean tcpLogin() {
        boolean succeed = false;
        // width and height are logged as uid and sid, masked so that the ints print as unsigned
        // 32-bit values.
        YYLogger.info("yy-connect", "tcpLogin uid=" + (channel.width & 0xFFFFFFFFL)
                + ", sid=" + (channel.height & 0xFFFFFFFFL));
        byte[] loginBuf = MediaProto.toLoginMediaProxy2(channel.width, channel.height,
                channel.payload, channel.flags, 1);
        if (loginBuf == null) {
            YYLogger.error("yy-connect",
                    "MediaProto.toLoginMediaProxy2 return null");
            return succeed;
        }

        connection.write(ByteBuffer.wrap(loginBuf));
        // A single read is expected to hold the whole reply. A null result ends the attempt as a
        // failure.
        ByteBuffer readed = connection.read();
        if (readed == null) {
            YYLogger.warn("yy-connect",
                    "tcpLogin read fail");
            return succeed;
        }

        byte[] loginRespBuf = Utils.toByteArray(readed);
        int responseType = PacketReader.readType(loginRespBuf);
        // Only this one reply type is accepted on TCP. A matching type whose body fails to parse
        // still fails the login.
        if (responseType == 205826) {
            MediaProto.LoginMediaProxyRes resp = new MediaProto.LoginMediaProxyRes();
            if (resp.parse(loginRespBuf)) {
                YYLogger.info("yy-connect", "Login Succeed " + connection.getRemoteAddress());
                // The uid and sid come from the server reply, not from the request.
                loginResult.sid = resp.sid;
                loginResult.uid = resp.uid;
                succeed = true;
            }
        }

        return succeed;
    }

    private boolean udpLogin() {
        boolean succeed = false;
        YYLogger.info("yy-connect", "udpLogin uid=" + (channel.width & 0xFFFFFFFFL)
                + ", sid=" + (channel.height & 0xFFFFFFFFL));
        byte[] loginBuf = MediaProto.toLoginMediaProxy2(channel.width, channel.height,
                channel.payload, channel.flags, 1);
        if (loginBuf == null) {
            YYLogger.error("yy-connect",
                    "MediaProto.toLoginUdp2Packet return null");
            return succeed;
        }

        connection.write(ByteBuffer.wrap(loginBuf));
        ByteBuffer readed = connection.read();
        if (readed == null) {
            YYLogger.warn("yy-connect",
                    "udpLogin read fail");
            return succeed;
        }

        byte[] loginRespBuf = Utils.toByteArray(readed);
        int responseType = PacketReader.readType(loginRespBuf);
        // UDP accepts three reply types beyond the TCP one, and all of them are parsed with the
        // same LoginMediaProxyRes.
        if ((responseType == 205826)
                || (responseType == 46082)
                || (responseType == 9218)
                || (responseType == 9730)) {
            MediaProto.LoginMediaProxyRes resp = new MediaProto.LoginMediaProxyRes();
            if (resp.parse(loginRespBuf)) {
                YYLogger.info("yy-connect", "Login to UDP "
                        + connection.getRemoteAddress() + " Succeed");
                loginResult.sid = resp.sid;
                loginResult.uid = resp.uid;
                succeed = true;
            }
        }
        return succeed;
    }

    private boolean tryLogin() {
        // elapsedMs first holds the start time and is replaced by the duration after the attempt.
        // For example, a start of 5000 and an end of 5120 store 120.
        loginResult.elapsedMs = System.currentTimeMillis();
        boolean success;
        // An open channel is treated as TCP and any other channel as UDP. LoginResult.isUdp uses
        // the same test.
        if (connection.isOpen()) {
            success = tcpLogin();
        } else {
            success = udpLogin();
        }
        if (!success) {
            // The failed channel is closed here, so callers get a closed channel on a null result.
            connection.close();
        }
        loginResult.elapsedMs = System.currentTimeMillis() - loginResult.elapsedMs;
        // isUdp and address are read after the attempt, so they reflect the channel's state once
        // the attempt has ended.
        loginResult.isUdp = !connection.isOpen();
        loginResult.address = connection.getRemoteAddress();
        return success;
    }

    /**
     * Stores the channel and FrameInfo in fields for the private helpers. It returns the shared
     * result on success and null on failure.
     */
    public LoginResult login(FrameInfo channel, PacketNetChannel connection) {
        this.channel = channel;
        this.connection = connection;
        if (tryLogin())
            return loginResult;
        else
            return null;
    }
}
