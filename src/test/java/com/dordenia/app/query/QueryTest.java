/*
 * Starts the whole program against the local stub server, then drives the OriQuery app as a user
 * would. Items are made under node "1101" with a title word, searched for through the query field,
 * and read back as ids from the pane's data loader. The first test also reads the search history
 * back from QueryService. The second double-clicks a result and waits for the explorer frame and
 * its item editor to show. Both tests share one started program and one node, so each uses its own
 * title word.
 */
package com.dordenia.app.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconView;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.query.data.QueryRecord;
import com.dordenia.app.query.service.QueryService;
import com.dordenia.app.query.view.QueryPane;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.stubs.pips.PipsServer;

/** The query app finds the information base's items by a word, keeps the words in its history and opens a result in the explorer */
class QueryTest {

	private static PipsServer pips;

	@BeforeAll
	static void start() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
		// The app services load only after waitForDesktop has returned a desktop.
		ServiceBus.loadAppServices();
		// the explorer's cache, which the item editor reads, as the explorer's desktop start notice makes it
		ExplorerCache.getInstance();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	@Test
	void searchFindsTheItemsOfAWordAndKeepsTheWords() throws Exception {
		// The title goes both into the item's localtitle and into its mainstruct map under the
		// same key.
		InfoSnippet info = OISEditorProcessor.initInfoSnippet("1101");
		info.setNodeid("1101");
		info.setNodeIdList("[1101]");
		info.setLocaltitle("quarterly alpha report");
		info.getMainstruct().put("localtitle", "quarterly alpha report");
		// A null id means the item was not made, and the searches below would then find nothing.
		String id = OISEditorProcessor.createInfoSnippet(info);
		assertNotNull(id, "the item is made");

		SwingUtilities.invokeAndWait(() -> OAppManager.getInstance().execApplication("OriQuery", null));
		// QueryPane is looked for in every open window, for up to 20000 ms, since the app opens
		// asynchronously.
		QueryPane pane = LocalStart.waitFor(() -> find(QueryPane.class), 20000);
		assertNotNull(pane, "the query app is open");
		// The list must hold exactly this one id; a word from the other test's item would not
		// match here.
		assertEquals(List.of(id), search(pane, "alpha"));
		assertTrue(search(pane, "zzqx").isEmpty(), "a word no item holds finds nothing");

		List<String> words = new ArrayList<>();
		// Both words count, including "zzqx", which found no item.
		for (QueryRecord record : QueryService.getRecords(10)) {
			words.add(record.getContent());
		}
		assertTrue(words.containsAll(List.of("alpha", "zzqx")), "both words are in the history: " + words);
	}

	/** a result double-clicked in the query list opens in the explorer */
	@Test
	void aResultOpensInTheExplorer() throws Exception {
		InfoSnippet info = OISEditorProcessor.initInfoSnippet("1101");
		info.setNodeid("1101");
		info.setNodeIdList("[1101]");
		info.setLocaltitle("budget gamma sheet");
		info.getMainstruct().put("localtitle", "budget gamma sheet");
		// "gamma" appears only in this item's title, so its search yields just this id, even with
		// the first test's item under the same node.
		String id = OISEditorProcessor.createInfoSnippet(info);
		SwingUtilities.invokeAndWait(() -> OAppManager.getInstance().execApplication("OriQuery", null));
		QueryPane pane = LocalStart.waitFor(() -> find(QueryPane.class), 20000);
		assertEquals(List.of(id), search(pane, "gamma"));

		SwingUtilities.invokeAndWait(() -> {
			IconTable table = ((IconView) pane.getListViewPane().getCurrentView()).getTable();
			// Row 0 is selected first, then a press and a release with click count 2 are sent at a
			// point inside that cell, making a left double-click.
			table.doChangeSelection(0, 0, false, false);
			Rectangle cell = table.getCellRect(0, 0, false);
			for (int type : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				table.dispatchEvent(new MouseEvent(table, type, System.currentTimeMillis(), 0, cell.x + cell.width / 2,
						cell.y + cell.height / 3, 2, false, MouseEvent.BUTTON1));
			}
		});
		assertNotNull(LocalStart.waitFor(() -> {
			PerceptFrame explorer = find(PerceptFrame.class);
			return explorer != null && explorer.isShowing() ? explorer : null;
		}, 20000), "the explorer is open");
		// The explorer frame showing is not enough; the item itself must also open in an
		// OISEditor.
		assertNotNull(LocalStart.waitFor(() -> {
			OISEditor editor = find(OISEditor.class);
			return editor != null && editor.isShowing() ? editor : null;
		}, 20000), "the item is open in the explorer's editor");
	}

	/**
	 * Posting the action event on the query field is what runs the search, as pressing Enter in it
	 * would.
	 */
	private static List<String> search(QueryPane pane, String word) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			pane.getQueryField().setText(word);
			pane.getQueryField().postActionEvent();
		});
		// The list view pane becoming visible is taken as the end of the search; the ids are then
		// read from the loader's rows in their order.
		assertNotNull(LocalStart.waitFor(() -> pane.getListViewPane().isVisible() ? true : null, 20000), "the search ended");
		List<String> ids = new ArrayList<>();
		for (IsView row : pane.getDataLoader().getData()) {
			ids.add(row.getId());
		}
		return ids;
	}

	private static <T> T find(Class<T> type) {
		for (Window window : Window.getWindows()) {
			Component found = find(window, type);
			if (found != null) {
				// The cast cannot fail, because the match was tested with isInstance.
				return type.cast(found);
			}
		}
		return null;
	}

	/**
	 * Depth-first: returns the first component of the given type in component order, or null when
	 * there is none.
	 */
	private static Component find(Container c, Class<?> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return child;
			}
			Component found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
