/*
 * Starts the whole desktop in-process with the stub server, opens the browser through another
 * app's action and then drives the frame through its model on the Swing event thread. After each
 * step the test polls until the embedded browser reaches the expected address; typed addresses
 * without a scheme come back with http added.
 */
package com.dordenia.app.webbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.webbrowser.util.WebBrowserCache;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.stubs.pips.PipsServer;

/**
 * Another app's visitPage opens the browser on the page in a tab of its own; the address
 * box loads a page in it, back and forward return through them.
 */
class WebBrowserFrameTest {

	private static PipsServer pips;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
		// The app services are loaded only after the desktop is up, before any test runs its
		// action.
		ServiceBus.loadAppServices();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	@Test
	void visitPageThenBrowseBackAndForward() throws Exception {
		// invokeAndWait returns once the call has run on the event thread, but the frame appears
		// later, so it is polled for up to 20 seconds.
		SwingUtilities.invokeAndWait(() -> OAppManager.getInstance().execAction("OriWebBrowser", "visitPage",
				new Object[] { "www.one.example" }, true));
		WebBrowserFrame frame = LocalStart.waitFor(WebBrowserCache::getWebBrowserFrame, 20000);
		assertNotNull(frame, "the browser opened");
		assertEquals("http://www.one.example", location(frame, "http://www.one.example"));

		SwingUtilities.invokeAndWait(() -> {
			// The address is set before the load action is set, on the event thread.
			frame.getModel().setUrlText("www.two.example");
			frame.getModel().setActionType("action_load");
		});
		assertEquals("http://www.two.example", location(frame, "http://www.two.example"));
		SwingUtilities.invokeAndWait(() -> frame.getModel().setActionType("action_back"));
		assertEquals("http://www.one.example", location(frame, "http://www.one.example"));
		SwingUtilities.invokeAndWait(() -> frame.getModel().setActionType("action_forward"));
		assertEquals("http://www.two.example", location(frame, "http://www.two.example"));
	}

	private static String location(WebBrowserFrame frame, String expected) throws Exception {
		// Polls for up to 10 seconds; on a timeout it returns the current location, so a failed
		// assertion shows where the browser actually is.
		String at = LocalStart.waitFor(() -> expected.equals(frame.getWebBrowser().getResourceLocation()) ? expected : null, 10000);
		return at != null ? at : frame.getWebBrowser().getResourceLocation();
	}
}
