/*
 * A mutable value class whose equals and hashCode cover all four fields, so two entries built
 * separately with the same data count as the same entry.
 */
package com.duowan.mobile.xiaomi.videosdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A video server address as the video service takes it: the IP as an int in network byte order,
 * the ISP type and the TCP and UDP ports. Sent to the service inside a Bundle, so it is
 * Serializable; IpInfoList removes entries by equals.
 */
public class IPInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ip;
	private int ispType;
	/**
	 * The lists start empty, never null. The setters store the caller's list itself, so later
	 * changes to that list show up here and in equals.
	 */
	private List<Integer> tcpPorts = new ArrayList<Integer>();
	private List<Integer> udpPorts = new ArrayList<Integer>();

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
	}

	public List<Integer> getUdpPorts() {
		return udpPorts;
	}

	public void setUdpPorts(List<Integer> ports) {
		udpPorts = ports;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof IPInfo)) {
			return false;
		}
		IPInfo other = (IPInfo) o;
		// Lists compare element by element in order, so ports 80,443 and 443,80 make two unequal
		// entries.
		return ip == other.ip && ispType == other.ispType && tcpPorts.equals(other.tcpPorts)
				&& udpPorts.equals(other.udpPorts);
	}

	@Override
	public int hashCode() {
		// Combines the same fields that equals compares, keeping the two consistent. Overflow in
		// the int arithmetic just wraps.
		return ((ip * 31 + ispType) * 31 + tcpPorts.hashCode()) * 31 + udpPorts.hashCode();
	}
}
