package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The explorer's jobs as its frame and editor make them: OISEditorProcessor -> Service.execute
 * ("OriExplorerService.op") -> ExplorerPipsManager -> the local PIPS server and the account's tables,
 * with the local account logged in and the registry's app services loaded as at start.
 */
class ExplorerJobsTest {

	private static PipsServer pips;

	@BeforeAll
	static void loggedIn() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		StartupDialog dialog = new StartupDialog(16);
		assertTrue(new UserHandler(dialog).handleUser());
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
		dialog.dispose();
		ServiceBus.loadAppServices();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	/** an item of folder 工作 (1101) as the whole-item editor fills it before saving */
	private static String newItem(String title, File attached) {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
		assertNotNull(is);
		is.setNodeid("1101");
		is.setNodeIdList("[1101]");
		is.setLocaltitle(title);
		is.getMainstruct().put("localtitle", title);
		if (attached != null) {
			UnstruData data = new UnstruData();
			data.setPath(attached.getPath());
			data.setFormat("txt");
			data.setSize(attached.length());
			is.setUnstruData(data);
		}
		String id = OISEditorProcessor.createInfoSnippet(is);
		assertNotNull(id, "created " + title);
		return id;
	}

	/** E5: an item made with an attached file is read back with its title and the file */
	@Test
	void anItemIsCreatedWithItsFile() throws Exception {
		File file = File.createTempFile("plan", ".txt");
		Files.writeString(file.toPath(), "季度计划", StandardCharsets.UTF_8);
		String id = newItem("季度计划", file);
		InfoSnippet back = OISEditorProcessor.getInfoSnippet(id, "", true);
		assertEquals("季度计划", back.getLocaltitle());
		assertNotNull(back.getUnstruData());
		assertEquals("季度计划", Files.readString(new File(back.getUnstruData().getPath()).toPath(), StandardCharsets.UTF_8));
	}

	/** E2: a folder lists its items with the condition ExplorerModel builds for it */
	@Test
	void aFolderListsItsItems() {
		String id = newItem("会议纪要", null);
		List<IsView> views = OISEditorProcessor.lookISLists("fullpathlist like '%[1101]%' and deleteflag=0 order by createdate asc", "", 0, 0);
		assertTrue(views.stream().anyMatch(v -> id.equals(v.getId())), "listed in 工作");
	}

	/** E4: the search field finds an item by a word of its title */
	@Test
	void aSearchFindsAnItemByTitle() {
		String id = newItem("出差报销单", null);
		List<IsView> views = OISEditorProcessor.searchInfoSnippets("报销", "", "", "", 0, 0, "");
		assertTrue(views.stream().anyMatch(v -> id.equals(v.getId())), "found by 报销");
	}

	/** E6: an item opened, retitled and saved reads back with its new title */
	@Test
	void anEditedItemIsSaved() {
		String id = newItem("草稿", null);
		InfoSnippet is = OISEditorProcessor.getInfoSnippet(id, "", false);
		is.setLocaltitle("定稿");
		is.getMainstruct().put("localtitle", "定稿");
		assertNotNull(OISEditorProcessor.updateInfoSnippet(is));
		assertEquals("定稿", OISEditorProcessor.getInfoSnippet(id, "", false).getLocaltitle());
	}

	/** E10: a deleted item goes to the recycle bin (trashed, not removed) */
	@Test
	void aDeletedItemGoesToTheRecycleBin() {
		String id = newItem("旧通知", null);
		assertTrue(OISEditorProcessor.deleteInfoSnippet(id, false));
		assertTrue(OISEditorProcessor.getInfoSnippet(id, "", false).isDelete());
	}
}
