/*
 * Static helpers for local network addresses. getLocalIpAddress and getLocalIpv4Int both walk
 * every interface's addresses in enumeration order and return the first non-loopback match. The
 * first returns it as text; the second returns it as an int packed with the first octet in the low
 * byte. Each returns null or 0 when nothing matches or the interface list cannot be read.
 * toSocketAddress builds a socket address from an int address and a short port.
 */
package com.duowan.mobile.util;

import static com.duowan.mobile.util.YYLogger.BIZ_TAG;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class NetUtils {

	/**
	 * 获得设备ip
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress().toString();
						if (ip.length() < 16)
						return ip;
					}
				}
			}
		} catch (SocketException e) {
			YYLogger.error(BIZ_TAG, "socket exception:", e);
		}

		return null;
	}

	// the address bytes are taken in reverse order of the int's big-endian bytes
    public static SocketAddress toSocketAddress(int ip, short port) {
        byte[] addrBuffer = BigInteger.valueOf(ip).toByteArray();
        byte[] reverse = new byte[addrBuffer.length];
        for (int i=0; i<reverse.length; i++) {
            reverse[i] = addrBuffer[reverse.length - 1 - i];
        }

        InetSocketAddress socketAddress = null;
        try {
            InetAddress addr = InetAddress.getByAddress(reverse);

            // The mask reads the short as unsigned, so a port of (short) -1 becomes 65535 rather
            // than a negative value.
            socketAddress = new InetSocketAddress(addr, port & 0xFFFF);
        } catch (UnknownHostException e) {
            // If getByAddress rejects the byte array, the trace is printed and null is returned.
            e.printStackTrace();
        }

        return socketAddress;

    }

    public static int getLocalIpv4Int() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        byte[] addr = inetAddress.getAddress();
                        int ipInt = 0;

                        ipInt += addr[0] & 0xFF;
                        ipInt += (addr[1] << 8) & 0xFF00;
                        ipInt += (addr[2] << 16) & 0xFF0000;
                        ipInt += (addr[3] << 24) & 0xFF000000;

                        return ipInt;
					}
				}
			}
		} catch (SocketException e) {
			YYLogger.error(BIZ_TAG, "socket exception:", e);
		}

		// 0 means no non-loopback IPv4 address was found or the enumeration failed.
		return 0;
	}
}
