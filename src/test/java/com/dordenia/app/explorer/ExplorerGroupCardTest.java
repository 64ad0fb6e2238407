/*
 * Checks that the card list of a folder open in the explorer follows items created and deleted
 * through OISEditorProcessor. Setup runs once: a fresh machine, a local PIPS server, the desktop,
 * the app services and the explorer cache. openFolder launches the explorer and moves it to the
 * folder, then waits for the folder's table. newItem creates an item there. Each test then polls
 * that table's data list until the expected cards appear or are gone.
 */
package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.stubs.pips.PipsServer;

/** cards of a folder open in the explorer follow what is made and deleted there */
class ExplorerGroupCardTest {

	/**
	 * Folder used by the serial-group test.
	 */
	private static final String FOLDER = "1330";

	private static PipsServer pips;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		// The desktop must be up before app services load and before the explorer can be launched
		// from it.
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
		ServiceBus.loadAppServices();
		ExplorerCache.getInstance();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	/** the explorer, opened from the desktop, shows the folder's cards */
	private static TableShowPane openFolder(String group, String folder) throws Exception {
		SwingUtilities.invokeAndWait(() -> OAppManager.getInstance().execApplication("OriExplorer", null));
		// waitFor keeps polling while the lambda returns null, for up to 30 s. The frame is
		// accepted only once it is showing and no move animation runs.
		PerceptFrame frame = LocalStart.waitFor(() -> PerceptFrame.getPerceptFrame() != null
				&& PerceptFrame.getPerceptFrame().isShowing() && !ExplorerUIModel.isRunning() ? PerceptFrame.getPerceptFrame() : null, 30000);
		assertNotNull(frame, "the explorer is open");
		// The path nests the group and folder under the fixed first two levels: group 1139 with
		// folder 1417 gives "[1][1007][1139][1417]".
		String path = "[1][1007][" + group + "][" + folder + "]";
		SwingUtilities.invokeAndWait(() -> frame.location(new Object[] { path }));
		TableShowPane pane = (TableShowPane) frame.getDataShowPane();
		// The move is done only when the model's path equals the requested one, no animation runs
		// and the folder's table exists. The table is read from the pane, so it must exist before
		// a caller uses it.
		assertNotNull(LocalStart.waitFor(() -> path.equals(frame.getModel().getPath()) && !ExplorerUIModel.isRunning()
				&& pane.getTableByLabelName(folder) != null ? true : null, 30000), "the folder is open");
		return pane;
	}

	/**
	 * Fills the folder, folder list and title the way the editor does before saving, and returns
	 * the new id from createInfoSnippet.
	 */
	private static String newItem(String folder, String title) {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet(folder);
		is.setNodeid(folder);
		is.setNodeIdList("[" + folder + "]");
		is.setLocaltitle(title);
		is.getMainstruct().put("localtitle", title);
		return OISEditorProcessor.createInfoSnippet(is);
	}

	/** a serial group made while its folder is open in the explorer shows there as one card */
	@Test
	void aNewSerialGroupShowsInTheOpenFolder() throws Exception {
		TableShowPane pane = openFolder("1139", FOLDER);
		String first = newItem(FOLDER, "周报");
		// Adds a second member, with a temporary file attached, to the first item. Its serial
		// group id is then read from the stored second item.
		String second = OISEditorProcessor.createSerialnoInfo(first, null, File.createTempFile("week2", ".txt").getPath());
		String group = OISEditorProcessor.getInfoSnippet(second, "", false).getSerialGroupId();
		assertNotNull(group, "the second item joined a serial group");

		Boolean card = LocalStart.waitFor(() -> {
			List<IsView> rows = pane.getTableByLabelName(FOLDER).getModel().getDataList();
			// Passes only when one row carries the group's id with both items and no row is left
			// with the first item's own id. The first item's card must be replaced, not shown
			// beside the group.
			return rows.stream().anyMatch(r -> group.equals(r.getId()) && r.getIsViews().size() == 2)
					&& rows.stream().noneMatch(r -> first.equals(r.getId())) ? true : null;
		}, 20000);
		assertTrue(card != null, "one card for the group, holding both items");
	}

	/** an item deleted from its own editor (删除 › 确定: a soft delete by its id) leaves the open folder's list at once */
	@Test
	void anItemDeletedFromItsEditorLeavesTheOpenFolder() throws Exception {
		deletedFromItsEditor("1139", "1417", "zipsaved quince");
	}

	/** a notice (template 21601, no inhertitle) deleted from its own editor leaves 事务 › 通知 › 通知通告 at once */
	@Test
	void aNoticeDeletedFromItsEditorLeavesTheOpenFolder() throws Exception {
		deletedFromItsEditor("1142", "1418", "notice lime");
	}

	/**
	 * Shared by both delete tests. The card must appear before the delete, so its later absence
	 * comes from the delete and not from a slow refresh.
	 */
	private static void deletedFromItsEditor(String group, String folder, String title) throws Exception {
		TableShowPane pane = openFolder(group, folder);
		String id = newItem(folder, title);
		assertNotNull(LocalStart.waitFor(() -> pane.getTableByLabelName(folder).getModel().getDataList().stream()
				.anyMatch(r -> id.equals(r.getId())) ? true : null, 20000), "its card shows");
		// The delete call itself must report success before the list is checked.
		assertTrue(OISEditorProcessor.deleteInfoSnippet(id, false));
		assertNotNull(LocalStart.waitFor(() -> pane.getTableByLabelName(folder).getModel().getDataList().stream()
				.noneMatch(r -> id.equals(r.getId())) ? true : null, 20000), "its card is gone");
	}
}
