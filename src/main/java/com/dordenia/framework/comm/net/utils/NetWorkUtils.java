/*
 * Reads local network facts from the JVM and the OS: the first usable IPv4 address and its text, a
 * subnet mask parsed from Windows ipconfig output, the first formatted MAC address, and whether a
 * fixed HTTP URL answers. The interface lookups skip adapters whose display name contains any of
 * four excluded markers. They log a SocketException instead of throwing it. Every method is
 * static, and the only shared state is the logger.
 */
package com.dordenia.framework.comm.net.utils;

import com.dordenia.framework.common.process.StreamWatch;
import com.dordenia.platform.util.log.OriLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 本机网络信息工具类
 * 
 *
 */
public class NetWorkUtils {

	private static Logger logger = OriLog.getLogger(NetWorkUtils.class);

	/**
	 * 获得本机网络地址
	 * 
	 * @return IPV4网络地址
	 */
	public static InetAddress getLocalNetAddress() {
		InetAddress retAddress = null;
		try {
			// Stops at the first interface that yields an address, so the result follows the
			// platform's enumeration order. Returns null when no interface qualifies or
			// enumeration fails.
			Enumeration enumInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (enumInterfaces.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface) enumInterfaces
						.nextElement();
				String disName = ni.getDisplayName();
				boolean isConnected = ni.isUp();
				List<InterfaceAddress> list = ni.getInterfaceAddresses();
				if (isConnected && (!list.isEmpty())
						&& (!disName.contains("VMware"))
						&& (!disName.contains("Bluetooth"))
						&& (!disName.contains("Virtual"))
						&& (!disName.contains("TAP-Windows"))) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i) != null) {
							InetAddress address = (list
									.get(i)).getAddress();
							// Loopback is excluded by text prefix, so any address whose text
							// starts with 127 is skipped.
							if ((address instanceof Inet4Address)
									&& (!address.getHostAddress()
											.startsWith("127"))) {
								retAddress = address;
								break;
							}
						}
					}
				}
				if (retAddress != null) {
					break;
				}
			}
		} catch (SocketException ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retAddress;
	}

	/**
	 * 获取IP字符串
	 * 
	 * @return 本机ip
	 */
	public static String getLocalIP(InetAddress address) {
		// A null address logs an error and yields the empty string instead of throwing.
		String ip = "";
		try {
			if (address != null) {
				ip = address.getHostAddress();
			} else
				logger.error("getlocalip address is null");
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ip;
	}

	/**
	 * 获取子网掩码
	 * 
	 * @param address
	 * @return
	 */
	public static String getIPv4SubNetMask(InetAddress address) {
		String netMask = "255.255.255.0";
		// This is read outside the try, so a null address throws here instead of falling back to
		// the default mask.
		String ip = address.getHostAddress();
		try {
			List<String> list = new ArrayList<String>();
			ProcessBuilder pb = null;
			Process p = null;
			list.add("CMD.EXE");
			list.add("/C");
			list.add("ipconfig /all");
			pb = new ProcessBuilder(list);
			p = pb.start();
			StreamWatch outputWatch = new StreamWatch(p.getInputStream(),
					"OUTPUT");
			outputWatch.start();// 等待命令输出
			p.waitFor();// 等待命令执行完
			List<String> outStrList = outputWatch.getOutput();
			for (int i = 0; i < outStrList.size(); i++) {
				if (outStrList.get(i).contains(ip)) {
					i++;
					String tmpMask = outStrList.get(i);
					tmpMask = tmpMask.replaceAll(" ", "");
					netMask = tmpMask.substring(tmpMask.indexOf(":") + 1,
							tmpMask.length());
					break;
				}
			}
		} catch (Throwable t) {
			// Any throwable is only logged, and the mask stays at the default unless it was
			// already parsed.
			logger.error(OriLog.logStack(t));
		}
		return netMask;
	}

	/**
	 * 获取MAC地址列表(返回formatted的MAC地址)
	 * 
	 * @return 地址列表
	 */
	private static List<String> getMacAddresses() {
		List<String> addressList = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces
						.nextElement();
				String disName = ni.getDisplayName();
				byte[] mac = ni.getHardwareAddress();
				if ((mac != null) && (mac.length == 6)
						&& (!disName.contains("VMware"))
						&& (!disName.contains("Bluetooth"))
						&& (!disName.contains("Virtual"))
						&& (!disName.contains("TAP-Windows"))) {
					StringBuilder builder = new StringBuilder();
					// Each byte becomes two lowercase hex digits, from its high nibble and then
					// its low nibble, joined by dashes. Masking first keeps negative bytes
					// correct, so bytes 0x0A and 0xFF give 0a-ff.
					for (byte b : mac) {
						builder.append(Integer.toHexString((b & 0xF0) >> 4));
						builder.append(Integer.toHexString(b & 0xF));
						builder.append("-");
					}
					// Drops the trailing dash; the six-byte check above means the builder is never
					// empty here.
					builder.deleteCharAt(builder.length() - 1);
					addressList.add(builder.toString());
				}
			}
		} catch (SocketException ex) {
			logger.error(OriLog.logStack(ex));
		}
		return addressList;
	}

	/**
	 * 取第一个mac地址
	 * 
	 * @return 第一个mac地址
	 */
	public static String getMacAddress() {
		String mac = "";
		List<String> macs = getMacAddresses();
		// Returns an empty string when no interface passes the filter.
		if (!macs.isEmpty()) {
			mac = macs.get(0);
		}
		return mac;
	}

	public static Boolean isInternetReachable() {
		try {
			URL url = new URL("http://www.baidu.com");

			HttpURLConnection urlConnect = (HttpURLConnection) url
					.openConnection();

			// Three-second connect and read limits bound the wait. Any IO failure, including an
			// unresolvable host, yields false; true means getContent returned.
			urlConnect.setConnectTimeout(3 * 1000);
			urlConnect.setReadTimeout(3 * 1000);
			try {
				urlConnect.getContent();
			} finally {
				urlConnect.disconnect();
			}
		} catch (UnknownHostException unknownHostException) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

}
