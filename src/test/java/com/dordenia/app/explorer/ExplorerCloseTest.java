/*
 * Starts the program once against a local pips server, then checks the explorer's close prompt and
 * the version-naming frame's 下一个 step. Each close test opens the explorer on a freshly created
 * item and types into that item's title, so its editor refuses to close and closing the explorer
 * raises an OConfirmFrame. The tests then click a prompt button and check which frames end up
 * closed. All Swing calls go through `invokeAndWait` on the event thread, while the
 * `frames`/`find` helpers walk every window's component tree for showing frames of a type.
 */
package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.CreateVersionFrame;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.stubs.pips.PipsServer;

/** The explorer's "1 window not closed" prompt, answered 关闭 or 取消, leaves the explorer closable */
class ExplorerCloseTest {

	/**
	 * Started once in `start` and stopped in `stop`, so every test in the class shares one pips
	 * server.
	 */
	private static PipsServer pips;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
		ServiceBus.loadAppServices();
		// Its result is unused; the call is made here in setup, before any explorer is opened.
		ExplorerCache.getInstance();
		// frames open on the desktop's own pane, as after a first run ends (ODeskTopAction), where the explorer looks for its editors
		SwingUtilities.invokeAndWait(() -> FrameManager.getInstance().switchToDesktopPane("desktop"));
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	/** 关闭 closes the changed editor and the explorer */
	@Test
	void closeInThePromptClosesTheExplorer() throws Exception {
		PerceptFrame frame = openExplorerWithAChangedItem("close plum");
		// The explorer's close does not close it directly here, because its editor holds a changed
		// item; it raises the prompt that `prompt()` waits for.
		SwingUtilities.invokeAndWait(frame::close);
		SwingUtilities.invokeAndWait(prompt().getBtnYes()::doClick);
		assertTrue(frame.isClosed(), "the explorer is closed");
	}

	/** 取消 keeps the explorer; once its editor is closed, the explorer's close box closes it */
	@Test
	void cancelInThePromptLeavesTheExplorerClosable() throws Exception {
		PerceptFrame frame = openExplorerWithAChangedItem("cancel plum");
		SwingUtilities.invokeAndWait(frame::close);
		// The prompt's 否 button answers 取消.
		SwingUtilities.invokeAndWait(prompt().getBtnNo()::doClick);
		assertFalse(frame.isClosed(), "取消 keeps the explorer");
		// Takes the first showing OISEditor; this fails with an index error if the editor was
		// closed along with the prompt.
		OISEditor editor = (OISEditor) frames(OISEditor.class).get(0);
		// the editor's own close box, and 否 to its question whether to save
		SwingUtilities.invokeAndWait(editor::close);
		SwingUtilities.invokeAndWait(prompt().getBtnNo()::doClick);
		assertTrue(editor.isClosed(), "the editor is closed");
		// No changed editor is left at this point, so no prompt is expected and this close alone
		// must close the explorer.
		SwingUtilities.invokeAndWait(frame::close);
		assertTrue(frame.isClosed(), "the explorer is closed");
	}

	/** 下一个 in naming two imported files as versions moves on to the second, the last, whose button imports */
	@Test
	void nextNamesTheSecondOfTwoImportedFiles() throws Exception {
		HashMap<String, Object> data = new HashMap<>();
		data.put(CreateVersionFrame.CREATE_TYPE, CreateVersionFrame.CreateVersionType.LOAD_LOCAL_FILE);
		// The two names are passed as a modifiable ArrayList copy rather than the fixed `List.of`
		// list.
		data.put(CreateVersionFrame.FILEPATHS, new ArrayList<>(List.of("plum.docx", "pear.docx")));
		// A one-element array lets the lambda hand the frame built on the event thread back to
		// this method, since lambdas can capture only effectively final locals.
		CreateVersionFrame[] frame = new CreateVersionFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new CreateVersionFrame(data);
			// Sends the same "next" action command the button would, while the first of the two
			// files is being named.
			frame[0].actionPerformed(new ActionEvent(frame[0], 0, "next"));
		});
		// After one step past the first of two files, the button's command has become "ok", which
		// marks the last file.
		assertEquals("ok", frame[0].getBtnNo().getActionCommand(), "the second file is named next");
	}

	/** Opens the explorer and in it a new text item, whose title then gets a typed letter. */
	private static PerceptFrame openExplorerWithAChangedItem(String title) throws Exception {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
		is.setNodeid("1101");
		is.setNodeIdList("[1101]");
		is.setLocaltitle(title);
		// The title is set both on the item and in its main structure under "localtitle".
		is.getMainstruct().put("localtitle", title);
		String id = OISEditorProcessor.createInfoSnippet(is);
		// as the query app opens an item in the explorer
		HashMap<String, String> tpids = new HashMap<>();
		// Maps the new id to the tpid read back from storage for that id.
		tpids.put(id, OISEditorProcessor.getInfoSnippet(id, "", false).getTpid());
		HashMap<String, Object> data = new HashMap<>();
		data.put("ids", new ArrayList<>(List.of(id)));
		data.put("tpids", tpids);
		HashMap<String, Object> msg = new HashMap<>();
		msg.put("percpath", "[1][1101]");
		msg.put("actiontype", "open");
		msg.put("data", data);
		SwingUtilities.invokeAndWait(() -> {
			OAppManager.getInstance().execApplication("OriExplorer", new Object[] { false });
			OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);
		});
		// Polls until the explorer frame exists and is showing, for up to 30000 ms; a null result
		// means it never appeared.
		PerceptFrame frame = LocalStart.waitFor(() -> PerceptFrame.getPerceptFrame() != null
				&& PerceptFrame.getPerceptFrame().isShowing() ? PerceptFrame.getPerceptFrame() : null, 30000);
		assertNotNull(frame, "the explorer is open");
		// Waits for an editor whose view is an initialised OISEditorBatchPanel, which shows that
		// the item from `msg` has loaded.
		OISEditorBatchPanel view = LocalStart.waitFor(() -> frames(OISEditor.class).stream()
				.map(f -> ((OISEditor) f).getView()).filter(v -> v instanceof OISEditorBatchPanel && ((OISEditorBatchPanel) v).isInit())
				.map(OISEditorBatchPanel.class::cast).findFirst().orElse(null), 30000);
		assertNotNull(view, "the item is open in an editor");
		SwingUtilities.invokeAndWait(() -> {
			// The title field is looked up by the key "localtitle" in the component map of this
			// item's content panel.
			JTextComponent field = (JTextComponent) view.getMapMainContentPanel().get(id).getParser().getCompMap().get("localtitle");
			try {
				// Appends one letter, so "close plum" becomes "close plumx" and the editor counts
				// the item as changed.
				field.getDocument().insertString(field.getDocument().getLength(), "x", null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// This refusal is what makes the later `frame.close` ask a question instead of closing.
		assertFalse(view.canClose(), "the changed editor refuses to close");
		return frame;
	}

	private static OConfirmFrame prompt() throws Exception {
		// Returns the first showing OConfirmFrame found within 10000 ms; the assertion fails the
		// test if none appears.
		OConfirmFrame prompt = (OConfirmFrame) LocalStart.waitFor(() -> frames(OConfirmFrame.class).stream().findFirst().orElse(null), 10000);
		assertNotNull(prompt, "a question is asked");
		return prompt;
	}

	/** The showing frames of the type, on every window. */
	private static List<OBaseFrame> frames(Class<?> type) {
		List<OBaseFrame> found = new ArrayList<>();
		for (Window window : Window.getWindows()) {
			find(window, type, found);
		}
		return found;
	}

	/**
	 * Depth-first search; a matching frame is added without searching inside it, and the cast
	 * fails unless `type` is an OBaseFrame kind.
	 */
	private static void find(Container in, Class<?> type, List<OBaseFrame> found) {
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && c.isShowing()) {
				found.add((OBaseFrame) c);
			} else if (c instanceof Container) {
				find((Container) c, type, found);
			}
		}
	}
}
