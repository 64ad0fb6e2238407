/*
 * Holds a proxy type, host, port and credentials, and converts them to and from key=value text
 * joined by '&', with host and credentials URL-encoded as UTF-8. The text constructor skips pairs
 * that have no key or no '=', ignores unknown keys, and leaves any field it does not find at its
 * default.
 */
package com.dordenia.framework.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * <p>
 * Description: [网络代理配置: 类型、主机、端口、用户名与密码. toString()的文本可由 ProxyConfig(String) 读回, 用于保存到系统参数]
 * </p>
 */
public class ProxyConfig {

	/** 代理类型 */
	public enum Type {
		HTTP, SOCKS
	}

	private Type type;

	private String hostname;

	private int port;

	private String username;

	private String password;

	public ProxyConfig() {
	}

	public ProxyConfig(String hostname, int port, Type type, String username, String password) {
		this.hostname = hostname;
		this.port = port;
		this.type = type;
		this.username = username;
		this.password = password;
	}

	/**
	 * 描 述: [由 toString() 的文本读出配置, 读不出的项保持默认]
	 */
	public ProxyConfig(String text) {
		if (text == null) {
			return;
		}
		// For example, hostname "a b" and port 80 are written as hostname=a+b&port=80 and read
		// back as "a b"; a null string comes back as an empty string.
		for (String pair : text.split("&")) {
			// URLEncoder turns '&' and '=' inside values into %26 and %3D, so splitting on '&' and
			// taking the first '=' keeps keys and values intact.
			int i = pair.indexOf('=');
			if (i <= 0) {
				continue;
			}
			String key = pair.substring(0, i);
			String value = decode(pair.substring(i + 1));
			if ("type".equals(key)) {
				// An unrecognised type name makes Type.valueOf throw IllegalArgumentException.
				type = value.isEmpty() ? null : Type.valueOf(value);
			} else if ("hostname".equals(key)) {
				hostname = value;
			} else if ("port".equals(key)) {
				// A port that is not numeric throws NumberFormatException.
				port = value.isEmpty() ? 0 : Integer.parseInt(value);
			} else if ("username".equals(key)) {
				username = value;
			} else if ("password".equals(key)) {
				password = value;
			}
		}
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String toString() {
		return "type=" + (type == null ? "" : type.name()) + "&hostname=" + encode(hostname) + "&port=" + port
				+ "&username=" + encode(username) + "&password=" + encode(password);
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
