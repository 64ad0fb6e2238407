/*
 * Writes one HTML draft into the temporary ISDATA folder before the program starts, then starts
 * the stub PIPS server and the program, and waits for a current PIPS user. The tests drive the
 * unsaved-draft flow: the start notice puts a "-load" copy in the unsaved folder, FindUnsavedFrame
 * lists a folder, Yes views the selected draft and No deletes it after a confirmation, and a
 * viewer's editor button restores its draft. Only the first test uses the draft written at start.
 * Tests that use the real temp folders delete their files in finally, and the others use @TempDir.
 * find, all, editorButtons and editorsShowing walk each Frame's component tree.
 */
package com.dordenia.app.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.setting.controller.PipsOperationPageController;
import com.dordenia.app.setting.shortcut.SettingShortCut;
import com.dordenia.app.setting.shortcut.SettingShortCutController;
import com.dordenia.app.setting.view.comp.findunsaved.FindUnsavedFrame;
import com.dordenia.app.setting.view.comp.findunsaved.FindUnsavedManager;
import com.dordenia.app.setting.view.comp.findunsaved.FindUnsavedUtils;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.sysmanage.util.BackupAndRestoreUtil;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.stubs.pips.PipsServer;
import com.dordenia.tool.html.OHtmlEditorPanel;
import com.dordenia.tool.html.OHtmlToolPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A document left in the temporary folder by a crash is told of when the desktop starts, listed by
 * the settings page's find button and reopened in the tool of its extension; a restore folder is
 * checked before the program exits for the restore; 编辑 in a draft's viewer restores that draft.
 */
class FindUnsavedTest {

	private static PipsServer pips;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		File temp = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
		// mkdirs lets the write succeed when the folder is absent and does nothing when it exists.
		temp.mkdirs();
		Files.write(new File(temp, "1754000000000.html").toPath(), "<html><body>draft</body></html>".getBytes(StandardCharsets.UTF_8));
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		// The wait of up to 120000 for a current PIPS user keeps every test from running before
		// the program has logged in.
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 120000));
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	@Test
	void crashedDraftIsFoundAndReopenedInItsTool() throws Exception {
		// what the desktop's start tells the settings' shortcut (the first run's wizard stays open here)
		SwingUtilities.invokeAndWait(() -> new SettingShortCutController(new SettingShortCut()).desktopStartNotice());
		// The expected name is the draft's name with "-load" put before its extension, inside the
		// unsaved folder.
		File told = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA_UNSAVED, "1754000000000-load.html");
		assertNotNull(LocalStart.waitFor(told::exists, 120000), "the draft, marked as told, in the unsaved folder");
		// This presses the settings page's find button by sending its "startFind" command straight
		// to the controller; the JButton is only an event source.
		SwingUtilities.invokeAndWait(() -> new PipsOperationPageController().actionPerformed(new ActionEvent(new JButton(), 0, "startFind")));
		FindUnsavedFrame list = LocalStart.waitFor(() -> find(FindUnsavedFrame.class), 30000);
		assertNotNull(list, "the list of unsaved files");
		SwingUtilities.invokeAndWait(() -> {
			// The first column of row 0 holds the file name; mouseReleased(null) makes the frame
			// react to the new selection, which is what enables its Yes button.
			OTable table = find(OTable.class, list);
			assertEquals("1754000000000-load.html", table.getValueAt(0, 0));
			table.setRowSelectionInterval(0, 0);
			list.mouseReleased(null);
			list.getBtnYes().doClick();
		});
		// This is checked right after the click, with no wait, so the "-load-check" marker must
		// exist once doClick returns on the event thread.
		assertTrue(new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA_UNSAVED, "1754000000000-load-check.html").exists());
		assertNotNull(LocalStart.waitFor(() -> find(OHtmlToolPane.class), 30000), "the draft in the HTML tool");
	}

	@Test
	void editorOfTheViewerRestoresItsOwnDraft(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "1755000000000-load.html").toPath(), "<html><body>alpha</body></html>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "1755000060000-load.html").toPath(), "<html><body>beta</body></html>".getBytes(StandardCharsets.UTF_8));
		ServiceBus.loadAppServices(); // the explorer's, which the restore calls (the first run's wizard stays open here)
		// Editor buttons that already exist are recorded, so the ones the new viewer adds can be
		// isolated by removeAll below.
		List<JButton> before = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> before.addAll(editorButtons()));
		// A one-element array lets the lambda on the event thread hand the frame back.
		FindUnsavedFrame[] list = new FindUnsavedFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			list[0] = new FindUnsavedFrame(dir.getPath());
			OTable table = find(OTable.class, list[0]);
			// Row order is not assumed: alpha is row 0 if its name is there, else row 1, which
			// takes exactly two rows.
			int alpha = "1755000000000-load.html".equals(table.getValueAt(0, 0)) ? 0 : 1;
			table.setRowSelectionInterval(alpha, alpha);
			list[0].mouseReleased(null);
			list[0].getBtnYes().doClick();
			// the reloaded list's selected row may hold the other draft
			int beta = "1755000060000-load.html".equals(table.getValueAt(0, 0)) ? 0 : 1;
			// With beta selected in the list, the checks below tell the viewer's own draft apart
			// from the list's selection: alpha must show in two editors and beta in none.
			table.setRowSelectionInterval(beta, beta);
		});
		SwingUtilities.invokeAndWait(() -> {
			List<JButton> viewer = editorButtons();
			viewer.removeAll(before);
			// The first editor button that was not present before belongs to the viewer just
			// opened.
			viewer.get(0).doClick();
		});
		// The restore asks for the item's place; OK accepts the window's preselected folder.
		OPipsSelectFilesWindow place = LocalStart.waitFor(() -> find(OPipsSelectFilesWindow.class), 30000);
		assertNotNull(place, "the place of the restored item");
		SwingUtilities.invokeAndWait(place.getBtnOK()::doClick);
		// the viewer and the new item's editor show the viewed draft; the other draft shows nowhere
		assertNotNull(LocalStart.waitFor(() -> editorsShowing("alpha").size() == 2, 60000), "the viewed draft in the item editor");
		assertEquals(0, editorsShowing("beta").size());
		List<OHtmlEditorPanel> shown = editorsShowing("alpha");
		SwingUtilities.invokeAndWait(() -> { // the item editor, the viewer and the list
			// Each editor is closed through its enclosing OBaseFrame, together with the list, so
			// later tests meet no frames from this one.
			shown.forEach(p -> ((OBaseFrame) SwingUtilities.getAncestorOfClass(OBaseFrame.class, p)).close());
			list[0].close();
		});
	}

	@Test
	void checkWaitsForANewChoiceAfterADelete(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "1756000000000-load.html").toPath(), "<html><body>one</body></html>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "1756000060000-load.html").toPath(), "<html><body>two</body></html>".getBytes(StandardCharsets.UTF_8));
		FindUnsavedFrame[] list = new FindUnsavedFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			list[0] = new FindUnsavedFrame(dir.getPath());
			OTable table = find(OTable.class, list[0]);
			// Either row will do here; the test only counts what is left in the folder.
			table.setRowSelectionInterval(0, 0);
			list[0].mouseReleased(null);
			// No is the delete, and it opens a confirmation.
			list[0].getBtnNo().doClick();
			List<OConfirmFrame> confirms = new ArrayList<>();
			for (Frame f : Frame.getFrames()) {
				all(OConfirmFrame.class, f, confirms);
			}
			// Of every open confirmation, only the one whose Yes command is "delete_yes" is kept,
			// so another dialog that is open cannot be clicked instead.
			confirms.removeIf(c -> !"delete_yes".equals(c.getBtnYes().getActionCommand()));
			confirms.get(0).getBtnYes().doClick();
		});
		// dir.list() counts the files, so exactly one of the two drafts must be gone.
		assertEquals(1, dir.list().length, "one draft deleted, one left");
		SwingUtilities.invokeAndWait(() -> {
			// the reloaded list has no row chosen, so there is nothing to view
			assertFalse(list[0].getBtnYes().isEnabled());
			list[0].close();
		});
	}

	@Test
	void draftsInTheTempFolderAreKeptAsUnsaved() throws Exception {
		// These are the program's real folders, so every file the test makes is listed in mine and
		// deleted in finally.
		File temp = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
		File unsaved = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA_UNSAVED);
		unsaved.mkdirs();
		// a copy of the same draft from an earlier start, and a told draft whose name begins with another's
		File[] mine = { new File(temp, "memo.html"), new File(unsaved, "memo.html"), new File(temp, "plan.html"),
				new File(unsaved, "plan2-load.html"), new File(unsaved, "plan.html") };
		try {
			// The unsaved memo is written before the temp one, so the temp copy is the later of
			// the two.
			Files.write(mine[1].toPath(), "<html><body>old memo</body></html>".getBytes(StandardCharsets.UTF_8));
			Files.write(mine[0].toPath(), "<html><body>new memo</body></html>".getBytes(StandardCharsets.UTF_8));
			Files.write(mine[3].toPath(), "<html><body>plan two</body></html>".getBytes(StandardCharsets.UTF_8));
			Files.write(mine[2].toPath(), "<html><body>plan</body></html>".getBytes(StandardCharsets.UTF_8));
			// The sweep is run directly, with no program start.
			FindUnsavedUtils.getUnsavedISData();
			assertTrue(mine[1].exists(), "the newer memo in the unsaved folder");
			// The unsaved memo now holds the temp copy's text, so the later copy replaced the
			// earlier one.
			assertTrue(new String(Files.readAllBytes(mine[1].toPath()), StandardCharsets.UTF_8).contains("new memo"));
			// plan.html still reaches the unsaved folder although plan2-load.html starts with
			// "plan", so a name prefix alone is not taken as a copy.
			assertTrue(mine[4].exists(), "the plan in the unsaved folder");
		} finally {
			for (File f : mine) {
				// delete's result is ignored; a file that was never made is simply skipped.
				f.delete();
			}
		}
	}

	/** a draft whose name has no extension is marked as told, and the list shows and views it */
	@Test
	void draftWithoutExtensionIsMarkedAndListed(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "1757000000000").toPath(), "notes".getBytes(StandardCharsets.UTF_8));
		SwingUtilities.invokeAndWait(() -> {
			FindUnsavedManager.getInstance().detectProcess(dir.getPath());
			// With no extension, "-load" is added to the end of the whole name.
			assertTrue(new File(dir, "1757000000000-load").exists());
			FindUnsavedFrame list = new FindUnsavedFrame(dir.getPath());
			try {
				OTable table = find(OTable.class, list);
				// The first cell is rendered here, so any failure to render the extensionless name
				// shows up in this test.
				table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
				table.setRowSelectionInterval(0, 0);
				list.mouseReleased(null);
				list.getBtnYes().doClick();
				assertTrue(new File(dir, "1757000000000-load-check").exists(), "viewed");
			} finally {
				// The list is closed in finally, so a failed assertion does not leave it open for
				// later tests.
				list.close();
			}
		});
	}

	@Test
	void restoreFolderIsChecked(@org.junit.jupiter.api.io.TempDir File dir) throws Exception {
		UIAdapterUtil text = UIAdapterUtil.getInstance();
		// An empty folder gives the DataNotIntact text, and a cybak.properties with version 99.0.0
		// gives the Version_Higher text. The same call gives an empty string for 1.0.0 and for the
		// four-part 3.2.1.100.
		assertEquals(text.getGlobalString("BackupAndRestore_Recover_Dir_DataNotIntact"), BackupAndRestoreUtil.checkRecoverPath(dir.getPath()));
		Files.write(new File(dir, "cybak.properties").toPath(), "version=99.0.0\n".getBytes(StandardCharsets.UTF_8));
		assertEquals(text.getGlobalString("BackupAndRestore_Recover_Version_Higher"), BackupAndRestoreUtil.checkRecoverPath(dir.getPath()));
		Files.write(new File(dir, "cybak.properties").toPath(), "version=1.0.0\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("", BackupAndRestoreUtil.checkRecoverPath(dir.getPath()));
		Files.write(new File(dir, "cybak.properties").toPath(), "version=3.2.1.100\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("", BackupAndRestoreUtil.checkRecoverPath(dir.getPath()), "an older version with a long fourth part");
	}

	/**
	 * This reads Swing components without switching threads, so callers run it inside
	 * invokeAndWait.
	 */
	private static List<JButton> editorButtons() {
		List<JButton> found = new ArrayList<>();
		for (Frame f : Frame.getFrames()) {
			all(JButton.class, f, found);
		}
		found.removeIf(b -> !"editor".equals(b.getActionCommand()));
		return found;
	}

	/**
	 * The collection runs through invokeAndWait, so it must be called off the event thread, as it
	 * is here from the test thread and from waitFor's poll.
	 */
	private static List<OHtmlEditorPanel> editorsShowing(String text) throws Exception {
		List<OHtmlEditorPanel> panes = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) {
				all(OHtmlEditorPanel.class, f, panes);
			}
			panes.removeIf(p -> !p.getDocumentText().contains(text));
		});
		return panes;
	}

	/**
	 * The component itself is included, and the walk keeps descending below a match, so nested
	 * instances are all collected in pre-order.
	 */
	private static <T> void all(Class<T> type, Component c, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				all(type, child, found);
			}
		}
	}

	/**
	 * Only Frame.getFrames is searched, so components inside the program's internal frames are
	 * found through the Frame that holds them.
	 */
	private static <T> T find(Class<T> type) {
		for (Frame f : Frame.getFrames()) {
			T found = find(type, f);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * c itself is tested first and then its children depth-first, so the first match in pre-order
	 * is returned, or null when nothing matches.
	 */
	private static <T> T find(Class<T> type, Component c) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(type, child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
