/*
 * Checks ExplorerPipsManager against a local PIPS server started once for the whole class, with a
 * local account logged in before any test runs. One test stores an item in folder 1101 with an
 * attached text file, then reads back its title, the properties the server computes and the file
 * itself. Another makes three titled items and fetches one page of a title search. A third adds a
 * user-defined folder and checks the existing children's order. The server and its data are shared
 * by every test and stopped after the last one.
 */
package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The information base as the explorer keeps it through the local PIPS server (ExplorerPipsManager ->
 * PipsClientUtil -> the server -> the account's pips tables): an item made in a folder with an attached file,
 * read back with the property the server computes from its template, and its file.
 */
class ExplorerPipsTest {

	private static PipsServer pips;

	@BeforeAll
	static void localAccount() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		StartupDialog dialog = new StartupDialog(16);
		assertTrue(new UserHandler(dialog).handleUser());
		// LocalStart.waitFor retries the supplier until it returns non-null, for up to 30000 ms; a
		// null result here means no user appeared in time and fails the setup.
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
		dialog.dispose();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	@Test
	void anItemWithAFileIsKeptAndReadBack() throws Exception {
		ExplorerPipsManager epm = ExplorerPipsManager.getInstance();
		InfoSnippet is = epm.initInfoSnippet("1101");
		assertNotNull(is);
		// A freshly initialised item already carries an update time as a Date, before anything is
		// stored.
		assertTrue(is.getMainstruct().get("updatedtime") instanceof Date);
		File file = File.createTempFile("report", ".txt");
		Files.writeString(file.toPath(), "周报内容", StandardCharsets.UTF_8);
		UnstruData data = new UnstruData();
		data.setPath(file.getPath());
		data.setFormat("txt");
		// The size is the file's byte length: 4 characters of 3 UTF-8 bytes each give 12.
		data.setSize(file.length());
		is.setUnstruData(data);
		is.setNodeid("1101");
		is.setNodeIdList("[1101]");
		is.setLocaltitle("周报");
		// The title goes into both the field and the mainstruct map, because each holds its own
		// copy.
		is.getMainstruct().put("localtitle", "周报");
		String id = epm.createInfoSnippet(is, "test");
		assertNotNull(id);

		InfoSnippet back = epm.getInfoSnippet(id, "");
		assertEquals("周报", back.getLocaltitle());
		// Only [1101] was given, yet the server derives the full path {[1][1101]} from the
		// folder's place under root 1.
		assertEquals("{[1][1101]}", back.getProperty().get("inhertitle"));
		assertEquals("txt", back.getProperty().get("dformat"));
		// The file is loaded into a separate copy, so matching content proves it came from the
		// server.
		File copy = new File(file.getParentFile(), "copy-" + file.getName());
		assertTrue(epm.loadUnstruData(id, copy.getPath()));
		assertEquals("周报内容", Files.readString(copy.toPath(), StandardCharsets.UTF_8));
	}

	@Test
	void aTitleSearchWithPagingGivesOnePage() throws Exception {
		ExplorerPipsManager epm = ExplorerPipsManager.getInstance();
		for (int i = 1; i <= 3; i++) {
			InfoSnippet is = epm.initInfoSnippet("1101");
			is.setNodeid("1101");
			is.setNodeIdList("[1101]");
			is.setLocaltitle("月报" + i);
			is.getMainstruct().put("localtitle", "月报" + i);
			assertNotNull(epm.createInfoSnippet(is, "test"));
		}
		// The arguments 1 and 2 request page 1 with two rows, so three 月报 matches still yield only
		// two results.
		JSONObject found = epm.searchInfoSnippets("月报", "localtitle", "", "", 1, 2, "");
		assertEquals(1, found.getInt("returncode"));
		assertEquals(2, found.getJSONArray("result").length());
	}

	@Test
	void aNewFolderLeavesItsSiblingsInOrder() throws Exception {
		List<String> before = ExplorerDataCache.getInstance().getNodeChildren("1");
		Percnode node = new Percnode();
		node.setId("u1");
		node.setRootId("1");
		node.setName("新建");
		node.setDispName("新建");
		node.setHeight(2);
		node.setIsUserDefined(true);
		node.getParentIdList().add("1");
		node.getFullPathList().add("[1][u1]");
		ExplorerPipsManager.getInstance().addPercNode(node);
		List<String> after = ExplorerDataCache.getInstance().getNodeChildren("1");
		// remove succeeds only if u1 was added; once it is taken out, the list must equal the
		// earlier snapshot, so the old siblings keep their order.
		assertTrue(after.remove("u1"));
		assertEquals(before, after);
	}
}
