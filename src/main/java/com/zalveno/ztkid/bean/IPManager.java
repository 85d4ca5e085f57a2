package com.zalveno.ztkid.bean;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * The phone's IP address, sent as spbill_create_ip with a tuition payment.
 */
public class IPManager {

	/**
	 * The first IPv4 address of an active network interface other than loopback, e.g.
	 * "192.168.1.23"; null when there is none. It reads the interfaces only and asks no outside
	 * service, so behind NAT this is the private address. May block briefly; call it off the
	 * main thread.
	 */
	public static String GetNetIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
