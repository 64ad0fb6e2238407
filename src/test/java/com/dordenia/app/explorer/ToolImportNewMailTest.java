/*
 * Opens the import tool's 新的邮件 toolbar button on a started desktop and checks that the mail editor
 * comes up. The one-time setup starts the local stub server, launches the program, loads the app
 * services and switches to the "desktop" pane, in that order. The test then registers a mail
 * account, fires the button found by its action command, and polls every open window until a
 * showing MessageEditorPane turns up.
 */
package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.main.message.editor.MessageEditorPane;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.explorer.widget.toolimport.comp.InfoToolPanel;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.stubs.pips.PipsServer;
import com.dordenia.sysplat.common.data.ChannelType;

/** The import tool's 新的邮件 runs the channel's openMessageEditor action, which opens the mail editor */
class ToolImportNewMailTest {

	private static PipsServer pips;

	/**
	 * Each step needs the one before it: the services load only after waitForDesktop has returned
	 * a desktop.
	 */
	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
		ServiceBus.loadAppServices();
		SwingUtilities.invokeAndWait(() -> FrameManager.getInstance().switchToDesktopPane("desktop"));
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	@Test
	void newMailOpensTheMailEditor() throws Exception {
		UserAccount account = new UserAccount(); // the editor opens on a mail account; with none the app asks for one
		account.setAccount("ann@dordenia.test");
		account.setName("ann");
		account.setPassword("secret");
		account.setChannelType(ChannelType.EMAIL);
		account.setConfig(new HashMap<String, Object>(Map.of("Mail_Received_Type", "POP3")));
		ChannelProcessor.initService(); // as the desktop's start does; its poll timer is made on a pool thread
		assertNotNull(LocalStart.waitFor(() -> ChannelProcessor.addAccount(account) ? account : null, 10000));
		// A new InfoToolPanel is searched for the button whose action command is "new_email"; the
		// cast holds because find only returns an OToolBarButton when a command is given.
		SwingUtilities.invokeAndWait(() -> ((OToolBarButton) find(new InfoToolPanel(), "new_email")).fireEvent());
		// An editor found but not yet showing does not end the wait.
		assertNotNull(LocalStart.waitFor(() -> {
			for (Window window : Window.getWindows()) {
				Component editor = find(window, null);
				if (editor != null && editor.isShowing()) {
					return editor;
				}
			}
			return null;
		}, 30000), "the mail editor is showing");
	}

	/** the button of the given command, or with none the mail editor */
	private static Component find(Container c, String command) {
		// Depth-first in component order: a child is tested before its own children, and the first
		// match wins.
		for (Component child : c.getComponents()) {
			if (command == null ? child instanceof MessageEditorPane
					: child instanceof OToolBarButton && command.equals(((OToolBarButton) child).getActionCommand())) {
				return child;
			}
			Component found = child instanceof Container ? find((Container) child, command) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
