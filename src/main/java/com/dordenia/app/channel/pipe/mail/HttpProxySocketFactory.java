/*
 * Creates mail sockets that reach their target through an HTTP proxy taken from the network
 * settings. Every overload starts from the no-argument createSocket, so each socket gets a new
 * Proxy built from the current settings; it is then optionally bound to a local address and
 * connected.
 */
package com.dordenia.app.channel.pipe.mail;

import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.net.ProxyConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Opens the mail connections through the HTTP proxy of the network settings (CONNECT tunnel).
 */
public class HttpProxySocketFactory extends SocketFactory {

	private Proxy getProxy() {
		// The settings are read on every call, so a changed proxy applies to the next socket
		// opened.
		ProxyConfig config = NetWorkManager.getProxyConfig();
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getHostname(), config.getPort()));
	}

	@Override
	public Socket createSocket() throws IOException {
		return new Socket(getProxy());
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		Socket socket = createSocket();
		// The address stays unresolved, so the host name itself goes to the proxy and no local DNS
		// lookup happens.
		socket.connect(InetSocketAddress.createUnresolved(host, port));
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		Socket socket = createSocket();
		// Binding has to come before connect, because connecting binds the socket implicitly.
		socket.bind(new InetSocketAddress(localHost, localPort));
		socket.connect(InetSocketAddress.createUnresolved(host, port));
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket socket = createSocket();
		// Here the target is already resolved, so the proxy is given the IP address, not a name.
		socket.connect(new InetSocketAddress(host, port));
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		Socket socket = createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(address, port));
		return socket;
	}
}
