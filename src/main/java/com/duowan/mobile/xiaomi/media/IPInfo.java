/*
 * Holds one server's address and two port lists, each with a use counter and a repeat-last flag;
 * the getters turn these into a rotating port sequence. The port methods share this object's lock,
 * and equality ignores the counters and flags.
 */
package com.duowan.mobile.xiaomi.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A media server address: the IP as an int in network byte order (as Utils.intToIpString reads it),
 * the ISP type, and its TCP and UDP ports. getTcpPort and getUdpPort hand out the ports one after
 * another, so a failed login moves on to the next port; allTcpPortsUsed and allUdpPortsUsed tell
 * when every port has been tried, and the reset methods start again from the first one.
 * Sent to the service inside a Bundle, so it is Serializable.
 */
public class IPInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ip;
    private int ispType;
    /**
     * The setters store the list as given, so the caller's list is shared, not copied.
     */
    private List<Integer> tcpPorts = new ArrayList<Integer>();
    private List<Integer> udpPorts = new ArrayList<Integer>();

    /**
     * Ports handed out since the last reset; the index of the next port is this count modulo the
     * list size.
     */
    private int tcpPortsUsedCount = 0;
    private int udpPortsUsedCount = 0;
    /**
     * One-shot: the next getter call repeats the last port and clears the flag.
     */
    private boolean useLastTcpPort = false;
    private boolean useLastUdpPort = false;

    /** how many times ConnectionManager picked this server for a slave check */
    public int usedCount = 0;

    public int getIP() {
        return ip;
    }

    public void setIP(int ip) {
        this.ip = ip;
    }

    public int getIspType() {
        return ispType;
    }

    public void setIspType(int ispType) {
        this.ispType = ispType;
    }

    public List<Integer> getTcpPorts() {
        return tcpPorts;
    }

    public void setTcpPorts(List<Integer> ports) {
        tcpPorts = ports;
        // Resets the counter but keeps the repeat flag.
        tcpPortsUsedCount = 0;
    }

    public List<Integer> getUdpPorts() {
        return udpPorts;
    }

    public void setUdpPorts(List<Integer> ports) {
        udpPorts = ports;
        udpPortsUsedCount = 0;
    }

    /**
     * The next TCP port to try; after setUseLastTcpPort(true) the port handed out last is given
     * once more. Wraps round to the first port when all have been handed out.
     */
    public synchronized Integer getTcpPort() {
        if (tcpPorts.isEmpty()) {
            // An empty list yields 0 rather than null, and the counter does not move.
            return 0;
        }
        if (useLastTcpPort && tcpPortsUsedCount > 0) {
            useLastTcpPort = false;
            // Example: ports [80, 443] with count 1 and the flag set return 80 again and leave the
            // count at 1.
            return tcpPorts.get((tcpPortsUsedCount - 1) % tcpPorts.size());
        }
        // Also clears a flag that was set before any port was handed out, so it never applies
        // later.
        useLastTcpPort = false;
        // Example: ports [80, 443] give 80, 443, then 80 again, because count 2 maps to index 0.
        Integer port = tcpPorts.get(tcpPortsUsedCount % tcpPorts.size());
        tcpPortsUsedCount++;
        return port;
    }

    public synchronized Integer getUdpPort() {
        if (udpPorts.isEmpty()) {
            return 0;
        }
        if (useLastUdpPort && udpPortsUsedCount > 0) {
            useLastUdpPort = false;
            return udpPorts.get((udpPortsUsedCount - 1) % udpPorts.size());
        }
        useLastUdpPort = false;
        Integer port = udpPorts.get(udpPortsUsedCount % udpPorts.size());
        udpPortsUsedCount++;
        return port;
    }

    public synchronized boolean allTcpPortsUsed() {
        // True at once for an empty list, since 0 >= 0; stays true after wrapping until a reset.
        return tcpPortsUsedCount >= tcpPorts.size();
    }

    public synchronized boolean allUdpPortsUsed() {
        return udpPortsUsedCount >= udpPorts.size();
    }

    public synchronized void resetTcpPortsUsedCount() {
        tcpPortsUsedCount = 0;
    }

    public synchronized void resetUdpPortsUsedCount() {
        udpPortsUsedCount = 0;
    }

    public synchronized void setUseLastTcpPort(boolean useLast) {
        useLastTcpPort = useLast;
    }

    public synchronized void setUseLastUdpPort(boolean useLast) {
        useLastUdpPort = useLast;
    }

    /**
     * Two entries are the same server when IP, ISP and port lists match; the used counts are left
     * out, so an entry is found again in a map while its ports are being tried.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IPInfo)) {
            return false;
        }
        IPInfo other = (IPInfo) o;
        return ip == other.ip && ispType == other.ispType && tcpPorts.equals(other.tcpPorts)
                && udpPorts.equals(other.udpPorts);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; int overflow only wraps.
        return ((ip * 31 + ispType) * 31 + tcpPorts.hashCode()) * 31 + udpPorts.hashCode();
    }

    @Override
    public String toString() {
        // Prints the lowest-order byte of ip first, which is the first octet for the network-order
        // int the class describes.
        return "IPInfo ip=" + (ip & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "."
                + ((ip >>> 24) & 0xFF) + " isp=" + ispType + " tcp=" + tcpPorts + " udp=" + udpPorts;
    }
}
