/*
 * Starts a fresh local machine with stub PIPS and cloud servers and then the program itself. It
 * clicks the recycle bin's desktop icon as a user who has never paid, and waits until a
 * CounterFrame appears in some window. The setup must run in order: the cloud stub's port and push
 * host are read from configuration after freshMachine, and the desktop must be up before the
 * click. counter and find walk each window's component tree depth-first and return the first
 * CounterFrame they meet.
 */
package com.dordenia.app.recyclebin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.recyclebin.shortcut.RecycleBinShortCut;
import com.dordenia.app.vip.view.CounterFrame;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The recycle bin is a paid ability (003001001): for a user who has not paid, its desktop icon opens
 * the VIP counter instead of the bin.
 */
class RecycleBinShortcutTest {

	private static PipsServer pips;
	private static CloudServer cloud;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		// The stub listens on the port of the configured cloud server URL, so the client reaches
		// it without any further setup.
		int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
		// The push address is the configured PushMqHost with port 1883 appended.
		cloud = new CloudServer(port, null, "tcp://" + ParamConfigService.getInstance().getParamConfig("PushMqHost").getValue() + ":1883");
		cloud.start();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
	}

	@AfterAll
	static void stop() {
		cloud.stop();
		pips.stop();
	}

	@Test
	void unpaidIconOpensTheVipCounter() throws Exception {
		// There must be no counter before the click, so the later wait can only pass because of
		// the click.
		assertNull(counter(), "no VIP counter before the click");
		// The icon is built and clicked on the event thread, and the test waits only for that
		// dispatch to finish; the counter may open later, so it is polled below.
		SwingUtilities.invokeAndWait(() -> {
			RecycleBinShortCut icon = new RecycleBinShortCut();
			icon.getShortcut().dispatchEvent(new MouseEvent(icon.getShortcut(), MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1));
		});
		// The poll has a limit of 20000; assertNotNull fails if waitFor yields null.
		assertNotNull(LocalStart.waitFor(RecycleBinShortcutTest::counter, 20000), "the VIP counter is open");
	}

	private static Component counter() {
		for (Window window : Window.getWindows()) {
			Component counter = find(window, CounterFrame.class);
			if (counter != null) {
				return counter;
			}
		}
		return null;
	}

	/**
	 * The search is pre-order, so a match is returned before its own children are searched; it
	 * returns null when nothing in the tree matches.
	 */
	private static Component find(Container c, Class<?> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
