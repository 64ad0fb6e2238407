/*
 * Checks two failures on the way to the PIPS server: user handling when this class has started no
 * server, and a cut-off answer fed to PipsClientUtil's parseResponse. For the second, a raw
 * ServerSocket on the loopback address plays the server; a latch makes it break the connection
 * only after the client has read the headers.
 */
package com.dordenia.framework.launch.user;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.junit.jupiter.api.Test;

import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;

/**
 * A local PIPS server that does not answer: the user handling fails (the program then shows its
 * error and ends) and no account is logged in.
 */
class PipsDownTest {

	@Test
	void userHandlingFailsWhenThePipsServerDoesNotAnswer() throws Exception {
		StartupDialog dialog = new StartupDialog(16);
		try {
			// This class starts no PipsServer, so handleUser must report failure and leave no
			// current user.
			assertFalse(new UserHandler(dialog).handleUser());
			assertNull(PipsUserManageService.getInstance().getCurrentUser());
		} finally {
			dialog.dispose();
		}
	}

	/** an answer with status 200 whose connection drops halfway through the body is no success */
	@Test
	void anAnswerWhoseBodyBreaksOffIsNoSuccess() throws Exception {
		CountDownLatch headRead = new CountDownLatch(1);
		// Port 0 picks a free port; a backlog of 1 is enough for the single request.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread answer = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
					// The request's headers are read up to the blank line before anything is
					// answered.
					while (!in.readLine().isEmpty()) {
					}
					// Content-Length promises 100 bytes, but only five bytes of the body are sent.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"a\":".getBytes(StandardCharsets.US_ASCII));
					s.getOutputStream().flush();
					headRead.await();
					// A linger time of 0 makes the close at the end of the try reset the
					// connection. Any exception in this thread, such as readLine giving null on an
					// early close, ends it silently.
					s.setSoLinger(true, 0);
				} catch (Exception ex) {
				}
			});
			answer.start();
			GetMethod get = new GetMethod("http://127.0.0.1:" + server.getLocalPort() + "/pips");
			get.getParams().setSoTimeout(5000);
			// The call returns once the status line and headers are read; the body is still left
			// on the socket.
			new HttpClient().executeMethod(get);
			headRead.countDown();
			// Joining makes sure the reset has happened before parseResponse reads the body.
			answer.join();
			// parseResponse is reached through reflection, with its access check turned off.
			Method parse = PipsClientUtil.class.getDeclaredMethod("parseResponse", HttpMethod.class);
			parse.setAccessible(true);
			assertNotEquals(200, ((PipsResponse) parse.invoke(null, get)).getReturnCode());
			get.releaseConnection();
		}
	}
}
