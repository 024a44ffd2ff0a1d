package com.duowan.mobile.xiaomi.media.channel;

import com.duowan.mobile.xiaomi.media.IPInfo;
import com.duowan.mobile.xiaomi.media.MediaProto;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;

public class MediaChannel {
    private static final int DEFAULT_FLAG = 1;

    private DataChannel transport = new DataChannel(new ConnectionEventHandler(this));
    ProtoRegistry callbacks = new ProtoRegistry();
    private SessionState session = null;
    BrokenListener brokenListener = null;

    private VoiceDataListener dataListener;
    private int sequence = 1000;
    public  int sentPackets = 0;

    private int packetCount = 0;
    private int byteCount = 0;
    private int lastPacketCount;
    private int lastByteCount;

    /**
     * TCP登陆
     */
    private SessionState loginTcp(InetSocketAddress address, IPInfo info,
                                  int uid, int sid, int subSid, byte[] cookie, int loginStamp, int cookieKeyVersion) {
        assert transport.isTcpClosed();

        MediaLog.logInfo(this, "TCP Login to " + formatAddress(info));
        SessionState state = new SessionState(this);
        state.setSid(0);
        state.setUid(0);
        state.setIpInfo(info);
        state.tcpResult = 0;

        ConnectResult connectResult = transport.connectTcp(info, address);
        if(!connectResult.connected) {
            state.setLoggedIn(false);
            state.tcpResult = connectResult.port;
            MediaLog.logDebug(this, "Login FAILED, can not connect to server");
            return state;
        }
        byte[] loginProto = MediaProto.toLoginMediaProxy2(uid, subSid, cookie, loginStamp, 1);
        if(!transport.writeTcp(loginProto)) {
            MediaLog.logDebug(this, "Login FAILED, can not write login proto");
            transport.closeTcp();
            state.setLoggedIn(false);
            state.tcpResult = connectResult.port;
            return state;
        }

        byte[] proto;
        try {
            proto = transport.readTcp();
        } catch (IOException e) {
            MediaLog.logDebug(this, "Login FAILED, exception " + e.toString());

            transport.closeTcp();
            state.setLoggedIn(false);
            state.tcpResult = connectResult.port;
            return state;
        }
        if(PacketReader.readType(proto) == ChannelDataListener.LOGIN_OK_TCP) {
            MediaProto.LoginMediaProxyRes mediaProxyRes = new MediaProto.LoginMediaProxyRes();
            if(mediaProxyRes.parse(proto)) {
                MediaLog.logDebug(this, "Login Succeed " + formatAddress(info));
                state.setLoggedIn(true);
                state.setSid(mediaProxyRes.sid);
                state.setUid(mediaProxyRes.uid);
                state.setIpInfo(info);
                state.tcpResult = connectResult.port;
                return state;
            }
            MediaLog.logDebug(this, "Login FAILED, error server response");
            transport.closeTcp();
            state.setLoggedIn(false);
            return state;
        }

        MediaLog.logDebug(this, "Login to TCP " + formatAddress(info)
                + " FAILED, invalid server response");
        transport.closeTcp();
        state.tcpResult = connectResult.port;
        state.setLoggedIn(false);
        return state;
    }

    private String formatAddress(IPInfo info) {
        return Utils.intToIpString(info.getIP());
    }

    public int getPendingCount() {
        return transport.getTcpSentDelta();
    }

    public SessionState loginMedia(int uid, int sid, int subSid, byte[] cookie, int loginStamp,
                          int cookieKeyVersion, InetSocketAddress addr, IPInfo ip) {
        if((uid == 0 || sid == 0))
        {
            session = new SessionState(this);
            session.setLoggedIn(false);
        }
        else
        {
            MediaLog.logInfo(this,"Try login to media with uid "+uid+" ,sid "+sid);
            switchDataChannel(uid, sid, true);
            session = loginTcp(addr,ip,uid,sid,subSid,cookie,loginStamp, cookieKeyVersion);
        }
        return session;
    }

    public SessionState loginUdp(IPInfo info, int uid, int sid, byte[] cookie,
                                 int loginStamp) {
        MediaLog.logInfo(this, "Login to UDP");
        final SessionState state = new SessionState(this);
        ConnectResult connectResult = transport.connectUdp(info);
        if (!connectResult.connected) {
            MediaLog.logDebug(this, "Login to UDP "
                    + formatAddress(info) + " FAILED, can't connect to server");
            state.setLoggedIn(false);
            return state;
        }

        byte[] loginProto = MediaProto.toLoginUdp2Packet(uid, sid, cookie, loginStamp, 1);
        if(!transport.writeUdp(loginProto)) {
            MediaLog.logDebug(this, "Login to UDP " + formatAddress(info)
                    + " FAILED, write loginProto to server failed");
            transport.closeUdp();
            state.setLoggedIn(false);
            return state;
        }

        byte[] proto;
        try {
            proto = transport.readUdp();
        } catch (EOFException e) {
            MediaLog.logDebug(this, "Login to UDP " +
                    formatAddress(info)+ " FAILED because of excepton:" + e.toString());
            transport.closeUdp();
            state.setLoggedIn(false);
            return state;
        } catch (IOException e) {
            MediaLog.logDebug(this, "Login to UDP " +
                    formatAddress(info) + " FAILED because of exception:" + e.toString());
            transport.closeUdp();
            state.setLoggedIn(false);
            return state;
        }

        int type = PacketReader.readType(proto);
        if(type != ChannelDataListener.LOGIN_OK_TCP &&
                type != ChannelDataListener.LOGIN_OK_UDP_A &&
                type != ChannelDataListener.LOGIN_OK_UDP_C &&
                type != ChannelDataListener.LOGIN_OK_UDP_B) {
            MediaLog.logDebug(this, "Login to UDP "
                    + formatAddress(info) + " FAILED, invalid server response");
            transport.closeUdp();
            state.setLoggedIn(false);
            return state;
        }

        MediaProto.LoginMediaProxyRes mediaProxyRes = new MediaProto.LoginMediaProxyRes();
        if(!mediaProxyRes.parse(proto)) {
            MediaLog.logDebug(this, "Login to UDP "
                    + formatAddress(info) + " FAILED, phase proto error");
            transport.closeUdp();
            state.setLoggedIn(false);
            return state;
        }

        MediaLog.logDebug(this, "Login to UDP "
                + formatAddress(info) + " Succeed");
        state.setLoggedIn(true);
        state.setSid(mediaProxyRes.sid);
        state.setUid(mediaProxyRes.uid);
        state.udpResult = connectResult.port;

        return state;
    }

    public void setPacketCount(int count) {
        packetCount = count;
    }

    public void switchDataChannel(int uid, int sid, boolean tcp) {
        if(tcp) {
            transport.closeTcp();
        } else {
            transport.closeUdp();
        }

        if(transport.isTcpClosed()) {
            MediaLog.logDebug(this, "DataChannel with uid " + uid + ", sid:" + sid + " closed");
        } else {
            MediaLog.logDebug(this, "DataChannel with uid " + uid + ", sid:" + sid + " is still alive");
        }
    }

    public void registerHandler(int id, ChannelDataListener cb) {
        callbacks.putHandler(id, cb);
    }

    public void connectTo(IPInfo info) {
        transport.connectUdp(info);
    }

    public void addCallback(ChannelDataListener listener) {
        callbacks.setCurrent(listener);
    }

    public void setBrokenListener(BrokenListener listener) {
        brokenListener = listener;
    }

    public void setDataListener(VoiceDataListener listener) {
        dataListener = listener;
    }

    public boolean sendStopVoice(int uid, int sid) {
        synchronized (transport) {
            if(transport.isUdpClosed() && transport.isTcpClosed()) {
                return false;
            }
        }
        byte[] proto = MediaProto.toStopVoice(uid, sid);
        boolean result;
        synchronized (transport) {
            if(!transport.isUdpClosed()) {
                result = transport.writeUdp(proto);
            } else {
                result = transport.writeTcp(proto);
            }
        }

        return result;
    }

    public boolean sendPing(int sid, int seq, int flag) {
        boolean result = false;
        if (!transport.isTcpClosed()) {
            int timestamp = (int)System.currentTimeMillis();
            byte[] proto = MediaProto.toPingPacket(sid, seq, timestamp, flag, 0);
            result = transport.writeTcp(proto);
        }
        return result;
    }

    public boolean sendP2pPing(int peerUid, int cookie, int randomKey, int uid) {
        boolean isWriteOk = false;
        synchronized (transport) {
            if(transport.isUdpClosed() && transport.isTcpClosed()) {
                return false;
            }
        }
        // send
        int index = 1;
        byte[] sendData = MediaProto.toP2pPing3(uid, randomKey, cookie, index + 0, new long[]{0}, new int[]{peerUid});
        if (!transport.isUdpClosed()) {
            isWriteOk = transport.writeUdp(sendData);
        } else {
            isWriteOk = transport.writeTcp(sendData);
        }
        return isWriteOk;
    }

    public boolean sendChatQualityVoice(int uid, int sid, byte[] data,
                                        int len, int cookie, int protocolId, int flag, int type, int size) {
        synchronized (transport) {
            if(transport.isUdpClosed() && transport.isTcpClosed()) {
                return false;
            }
        }
        byte[] proto = MediaProto.toChatQualityVoice(uid, sid, data, len, cookie, protocolId, flag,
                type, size);
        boolean result = false;
        synchronized (transport) {
            if(!transport.isUdpClosed()) {
                result = transport.writeUdp(proto);
                if(result) {
                    sentPackets++;
                    packetCount++;
                    if (dataListener != null) {
                        dataListener.onVoiceData(proto, protocolId, type);
                    }
                }
            } else {
                result = transport.writeTcp(proto);
                if(result) {
                    sentPackets++;
                    packetCount++;
                    if (dataListener != null) {
                        dataListener.onVoiceData(proto, protocolId, type);
                    }
                }
            }
        }
        return result;
    }

    public boolean sendVoiceEx(int uid, byte[] data, byte[] extra, int len, int cookie,
                               int protocolId, int flag, boolean isCdnMode) {
        synchronized (transport) {
            if(transport.isUdpClosed() && transport.isTcpClosed()) {
                return false;
            }
        }
        boolean notEmtpyPkt = true;
        if (extra == null) {
            notEmtpyPkt = false;
        }
        int seqIncrease = notEmtpyPkt ? 2 : 1;
        short channelId = (short) uid;
        sequence += seqIncrease;
        if(sequence < 0)
        {
            sequence = 1000;
        }
        char headFlag = '\0';
        char dataFlag = notEmtpyPkt ? '\u0001' : '\uffff';
        if(isCdnMode) {
            headFlag = (char) 64;
            if (notEmtpyPkt) {
                dataFlag |= 64;
            }
        }
        byte[] proto = MediaProto.toChatQualityVoiceEx('\u0001', (char) seqIncrease, channelId, sequence, headFlag, data, dataFlag, extra, len,
                cookie, protocolId, flag);
        boolean result = false;
        synchronized (transport) {
            if(!transport.isUdpClosed()) {
                result = transport.writeUdp(proto);
                if(result) {
                    if (dataListener != null) {
                        dataListener.onVoiceData(proto, len, protocolId);
                    }
                    sentPackets++;
                    packetCount++;
                }
            } else {
                result = transport.writeTcp(proto);
                if(result) {
                    if (dataListener != null) {
                        dataListener.onVoiceData(proto, len, protocolId);
                    }
                    sentPackets++;
                    packetCount++;
                }
            }
        }
        return result;
    }

    public boolean sendVoiceFec(MediaProto.VoiceFecData data) {
        synchronized (transport) {
            if(transport.isUdpClosed() && transport.isTcpClosed()) {
                return false;
            }
        }
        byte[] proto = MediaProto.toVoiceFecDataPacket(data.rowCount,
                data.colCount, data.fromUid, data.seq, data.type, data.resetFlag, data.payload);

        boolean result;
        synchronized (transport) {
            if(!transport.isUdpClosed()) {
                result = transport.writeUdp(proto);
            } else {
                result = transport.writeTcp(proto);
            }
        }
        return result;
    }

    public boolean sendSwitchAudio(boolean isRem, int sid) {
        synchronized (transport) {
            if(transport.isUdpClosed() && transport.isTcpClosed()) {
                return false;
            }
        }
        MediaLog.logInfo(this, "Send switchAudio data to media server");
        int tag = 1;
        byte[] proto = MediaProto.toMobileVoiceTextSwitch(sid, isRem, true, tag);
        boolean result = false;
        if(!transport.isUdpClosed()) {
            result = transport.writeUdp(proto);
        } else {
            result = transport.writeTcp(proto);
        }
        return result;
    }

    public boolean sendData(byte[] data) {
        byte[] proto = data;
        synchronized (transport) {
            if(transport.isUdpClosed() && transport.isTcpClosed()) {
                return false;
            }
        }
        MediaLog.logDebug(this,"send writeData proto data to Media server");
        boolean result;
        if(!transport.isUdpClosed()) {
            result = transport.writeUdp(proto);
        } else {
            result = transport.writeTcp(proto);
        }

        return result;
    }

    public int getSentBytes() {
        return transport.getUdpSentDelta();
    }

    public void setByteCount(int count) {
        byteCount = count;
    }

    public void connectToServer(IPInfo info) {
        transport.connectTcp(info, null);
    }

    public boolean sendResendVoice(int mySid, int flag) {
        synchronized (transport) {
            if(transport.isUdpClosed() && transport.isTcpClosed()) {
                return false;
            }
        }
        byte[] proto = MediaProto.toResendVoicePacket(mySid, flag);
        boolean result = false;
        synchronized (transport) {
            if(!transport.isUdpClosed()) {
                result = transport.writeUdp(proto);
            } else {
                result = transport.writeTcp(proto);
            }
        }
        return result;
    }

    public boolean sendUdpPing(int head, int dwSessionId, int mySid) {
        boolean result = false;
        if (!transport.isUdpClosed()) {
            int flag = (int)System.currentTimeMillis();
            byte[] proto = MediaProto.toPingPacket(head, dwSessionId, flag, mySid, transport.getUdpSentPackets());
            result = transport.writeUdp(proto);
        }
        return result;
    }

    public boolean sendResendVoiceEx(int mySid, int index, int length, int flag) {
        synchronized (transport) {
            if(transport.isUdpClosed() && transport.isTcpClosed()) {
                return false;
            }
        }
        byte[] proto = MediaProto.toResendVoiceExPacket(mySid, index, length, flag);
        boolean result = false;
        synchronized (transport) {
            if(!transport.isUdpClosed()) {
                result = transport.writeUdp(proto);
            } else {
                result = transport.writeTcp(proto);
            }
        }
        return result;
    }

    public int getReceivedCount() {
        return transport.getTcpReceived();
    }

    public boolean sendCheck(int cookie, int key, int iResend) {
        boolean result = false;
        if (!transport.isUdpClosed()) {
            int timestamp = (int)System.currentTimeMillis();
            byte[] proto = MediaProto.toCheckPacket(cookie, key, timestamp, iResend);
            result = transport.writeUdp(proto);
        }
        return result;
    }

    public boolean sendMediaProxyRtt(int uid, int cookie, int key, int numPacket) {
        boolean result = false;
        if (!transport.isUdpClosed()) {
            byte[] proto = MediaProto.toMediaProxyRealRtt2(uid, cookie, key, numPacket);
            result = transport.writeUdp(proto);
        }
        return result;
    }

    public int getAvailableCount() {
        return transport.getUdpReceived();
    }

    public boolean sendCheckTcp(int cookie, int ipList, int idx) {
        boolean result = false;
        if (!transport.isTcpClosed()) {
            int timestamp = (int)System.currentTimeMillis();
            byte[] proto = MediaProto.toCheckPacket(cookie, ipList, timestamp, idx);
            result = transport.writeTcp(proto);
        }
        return result;
    }

    public int getRtt() {
        return transport.getTcpSent();
    }

    public boolean sendLeaveUdp(int mySid, int flag, int iLostRate) {
        synchronized (transport) {
            if(transport.isUdpClosed() && transport.isTcpClosed()) {
                return false;
            }
        }
        MediaLog.logDebug(this,"send LeaveUdp proto data to Media server");
        byte[] proto = MediaProto.toLeaveUdpPacket(mySid, flag, iLostRate);
        boolean result = false;
        if(!transport.isUdpClosed()) {
            result = transport.writeUdp(proto);
        } else {
            result = transport.writeTcp(proto);
        }

        return result;
    }

    public int getDataCount() {
        return transport.getUdpSent();
    }

    public boolean sendNotifyPkgNum(int head, int dwSessionId, int mySid) {
        boolean result = false;
        if (!transport.isUdpClosed()) {
            int numPacket = (int)transport.getUdpSentPackets();
            byte[] proto = MediaProto.toNotifyVoicePkgNum2(numPacket, head, dwSessionId, mySid, sentPackets);
            result = transport.writeUdp(proto);
        }
        return result;
    }

    public int getBufferedCount() {
        return transport.getUdpReceivedPackets();
    }

    public boolean sendNotifyPkgLoss(int dwSessionId, int key, int mySid) {
        boolean result = false;
        if (!transport.isUdpClosed()) {
            int numRecv = (int)transport.getUdpReceivedPacketsDelta();
            int lossRate = mySid - numRecv;
            byte[] proto = MediaProto.toNotifyVoicePkgLoss(lossRate, numRecv, key, dwSessionId);
            result = transport.writeUdp(proto);
        }
        return result;
    }

    public int getWaitingCount() {
        return transport.getUdpSentPacketCount();
    }

    public int getSid() {
        return transport.getUdpSentPackets();
    }

    public int getRecvBytes() {
        return transport.getUdpReceivedPacketsDelta();
    }

    public int getSendIndex() {
        return transport.getUdpSentPackets();
    }

    public int getLastActive() {
        return transport.getUdpReceivedPackets();
    }

    public int takeSentPacketDelta() {
        int pc = packetCount;
        int delta = pc - lastPacketCount;
        lastPacketCount = pc;
        return delta;
    }

    public int takeByteDelta() {
        int byteCnt = byteCount;
        int delta = byteCnt - lastByteCount;
        lastByteCount = byteCnt;
        return delta;
    }

    public int getPacketCount() {
        return packetCount;
    }

    public int getByteCount() {
        return byteCount;
    }

    public boolean isChannelAlive() {
        return transport.isTcpClosed();
    }

    public boolean isTcpMode() {
        return transport.isUdpClosed();
    }

    public long getTcpTimestamp() {
        return transport.getTcpTimeout();
    }

    public long getUdpTimestamp() {
        return transport.getUdpTimeout();
    }

    public void startChannel() {
        transport.startTcpReader();
    }

    public void stopChannel() {
        transport.startUdpReader();
    }
}
