/*
 * Starts the annotation server, then drops one client mid-message by closing with linger 0. A
 * second client must still get a reply line starting with "dordenia" within 10 s.
 */
package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.widget.iseditor.socket.OAnnotationServer;

/**
 * The word editors' annotation server (loopback port 8181) keeps answering after a client drops
 * its connection in the middle of a message.
 */
class ExplorerAnnotationServerTest {

	@Test
	void theServerAnswersAfterAClientDropsItsConnection() throws Exception {
		OAnnotationServer.getInstance().startReceive();
		try (Socket dropped = new Socket(InetAddress.getLoopbackAddress(), 8181)) {
			dropped.getOutputStream().write("1::note".getBytes());
			// Linger 0 makes the close send a reset instead of a normal end of stream, cutting
			// "1::note" off abruptly.
			dropped.setSoLinger(true, 0);
		}
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 8181)) {
			s.setSoTimeout(10000);
			s.getOutputStream().write("hello\n".getBytes());
			// Ends the output so the server sees end of input after "hello".
			s.shutdownOutput();
			String reply = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
			assertTrue(reply != null && reply.startsWith("dordenia"), "reply: " + reply);
		}
	}
}
