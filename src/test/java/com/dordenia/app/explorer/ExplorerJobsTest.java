package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.cache.ThumbImageCache;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.percept.locate.NodeLocateItem;
import com.dordenia.app.explorer.percept.locate.NodeLocateModel;
import com.dordenia.app.explorer.widget.basic.OLessonTimePane;
import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.LessonModel;
import com.dordenia.app.explorer.widget.basic.model.LessonTime;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseImportWayFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorExportModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.explorer.widget.islist.model.IsViewConverter;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.app.explorer.widget.toolimport.ToolImportMainFrame;
import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.app.explorer.widget.toolimport.comp.OPercnodeList;
import com.dordenia.app.explorer.widget.toolimport.comp.OPercnodeListPane;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconView;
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
	private static InfoSnippet newInfo(String title) {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
		assertNotNull(is);
		is.setNodeid("1101");
		is.setNodeIdList("[1101]");
		is.setLocaltitle(title);
		is.getMainstruct().put("localtitle", title);
		return is;
	}

	/** such an item, created, with the file attached if one is given */
	private static String newItem(String title, File attached) {
		InfoSnippet is = newInfo(title);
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

	/** a folder lists its items with the condition ExplorerModel builds for it */
	@Test
	void aFolderListsItsItems() {
		String id = newItem("会议纪要", null);
		List<IsView> views = OISEditorProcessor.lookISLists("fullpathlist like '%[1101]%' and deleteflag=0 order by createdate asc", "", 0, 0);
		assertTrue(views.stream().anyMatch(v -> id.equals(v.getId())), "listed in 工作");
	}

	/** the thumbnail kept for an item with a picture is read back from the table, as after a restart, as an image */
	@Test
	void anItemsThumbnailIsReadBackAsAnImage() throws Exception {
		File png = File.createTempFile("photo", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		String id = newItem("照片", png);
		ThumbImageCache.clearCache();
		List<ThumbImage> thumbs = OISEditorProcessor.queryThumbImages(id + ",");
		assertEquals(1, thumbs.size());
		assertNotNull(OFileTool.bytesToImage(thumbs.get(0).getThumbImage()));
	}

	/** the search field finds an item by a word of its title */
	@Test
	void aSearchFindsAnItemByTitle() {
		String id = newItem("出差报销单", null);
		List<IsView> views = OISEditorProcessor.searchInfoSnippets("报销", "", "", "", 0, 0, "");
		assertTrue(views.stream().anyMatch(v -> id.equals(v.getId())), "found by 报销");
	}

	/** the locator finds a seeded folder by a word of its name */
	@Test
	void theLocatorFindsAFolderByName() {
		List<Percnode> nodes = OISEditorProcessor.queryPercnodeByNameLike("邮件信息", "");
		assertTrue(nodes.stream().anyMatch(n -> "1417".equals(n.getId())), "found 邮件信息");
	}

	/** the seeded folders have their introductions, and the locator finds 工作 by its label 职场 */
	@Test
	void theLocatorFindsAFolderByItsIntroductionsLabel() {
		assertTrue(OISEditorProcessor.getIntroduces().stream().anyMatch(i -> "1101".equals(i.getNodeid()) && !i.getDetail().isEmpty()), "工作 introduced");
		NodeLocateModel locate = new NodeLocateModel();
		locate.loadCache();
		locate.setKey("职场");
		assertTrue(locate.getNodeLocateItems("1").stream().anyMatch(i -> "1101".equals(i.getPercnode().getId())
				&& i.getMatchTye() == NodeLocateItem.MatchTye.LABEL), "found 工作 by its label");
	}

	/** the items of a tab, once it is marked 人物, are filed under its concept, which the locator's 语义 part finds by the tab's name */
	@Test
	void theLocatorFindsATabsSemanticConcept() {
		DordeniaSystem.getInstance().setCurTimeperiodId("1");
		ExplorerDataCache.clear();
		ExplorerDataCache.getInstance();
		for (String title : new String[] { "张三简历", "张三名片" }) {
			InfoSnippet is = OISEditorProcessor.initInfoSnippet("1330");
			is.setNodeid("1330");
			is.setNodeIdList("[1330]");
			is.setLocaltitle(title);
			is.getMainstruct().put("localtitle", title);
			assertNotNull(OISEditorProcessor.createInfoSnippet(is));
		}
		assertTrue(OISEditorProcessor.updateNodeDispNameAndAnno("1330", "张三", "person"));
		NodeLocateModel locate = new NodeLocateModel();
		locate.loadCache();
		locate.setKey("张三");
		assertTrue(locate.getNodeLocateItems("3").stream().anyMatch(i -> "张三".equals(i.getPercnode().getDispName())
				&& i.getPercnode().getFullPathList().get(0).toString().startsWith("[3][3001][")), "found 张三 under 人物");
	}

	/** an item opened, retitled and saved reads back with its new title */
	@Test
	void anEditedItemKeepsItsNewTitle() {
		String id = newItem("草稿", null);
		InfoSnippet is = OISEditorProcessor.getInfoSnippet(id, "", false);
		is.setLocaltitle("定稿");
		is.getMainstruct().put("localtitle", "定稿");
		assertNotNull(OISEditorProcessor.updateInfoSnippet(is));
		assertEquals("定稿", OISEditorProcessor.getInfoSnippet(id, "", false).getLocaltitle());
	}

	/** what is imported or saved without a chosen folder goes to the seeded default folder */
	@Test
	void theDefaultFolderIsTheSeededOne() {
		assertEquals("[1][1007][1139][1417]", OISEditorProcessor.getDefaultPercPath());
	}

	/** a deleted item leaves the folder and is recorded for the recycle bin */
	@Test
	void aDeletedItemGoesToTheRecycleBin() {
		String id = newItem("过期通知", null);
		assertTrue(OISEditorProcessor.deleteInfoSnippet(id, false));
		List<IsView> views = OISEditorProcessor.lookISLists("fullpathlist like '%[1101]%' and deleteflag=0", "", 0, 0);
		assertTrue(views.stream().noneMatch(v -> id.equals(v.getId())), "no longer listed");
		assertEquals(1, SQLStorageFactory.getService(DataBaseType.USER)
				.query("explorer.delete_record", "dataid", "dataid='" + id + "'", "").optJSONArray("result").length());
	}

	/** an item deleted after the cache was loaded (as at a start, in the desktop's time period) leaves its title free for a new item */
	@Test
	void aDeletedItemsTitleCanBeUsedAgain() {
		String id = newItem("pic2", null);
		DordeniaSystem.getInstance().setCurTimeperiodId("1");
		ExplorerDataCache.clear();
		ExplorerDataCache.getInstance();
		assertTrue(OISEditorProcessor.deleteInfoSnippet(id, false));
		assertNotNull(OISEditorProcessor.createInfoSnippet(newInfo("pic2")), "created again");
	}

	/** an item loaded at a start (as above) gets a new serial number: the group made for it holds both */
	@Test
	void anItemFromBeforeAStartGetsASerialNumber() throws Exception {
		String id = newItem("pic3", null);
		DordeniaSystem.getInstance().setCurTimeperiodId("1");
		ExplorerDataCache.clear();
		ExplorerDataCache.getInstance();
		String second = OISEditorProcessor.createSerialnoInfo(id, null, File.createTempFile("pic3", ".txt").getPath());
		assertNotNull(second, "second member");
		assertEquals(2, OISEditorProcessor.getMaxSerialNo(OISEditorProcessor.getInfoSnippet(second, "", false).getSerialGroupId()));
	}

	/** the set-node dialog reads its template's node lists; a folder disabled there is marked so, one renamed keeps its name */
	@Test
	void aFolderIsDisabledAndRenamed() {
		List<PipStrucTemplates> tpls = OISEditorProcessor.lookPIPSTemplates("workwithoutchild");
		assertTrue(tpls.get(0).getEnableNodeList().contains("1101"), "template read");
		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		assertTrue(OISEditorProcessor.updateNodeEnable(tpid, List.of(), List.of("1109")));
		assertEquals(1, SQLStorageFactory.getService(DataBaseType.USER).query("pips.sensestru", "isdisabled",
				"nodeid='1109'", "").optJSONArray("result").getJSONObject(0).getInt("isdisabled"), "1109 disabled");
		assertTrue(OISEditorProcessor.updateNodeDispName("1107", "出行"));
		assertEquals("出行", OISEditorProcessor.getPercNode("", "1107", false, false).getDispName());
	}

	/** the editor of a new item in 邮件信息 lays out the editor of its attached file (the cell the item's format types) */
	@Test
	void aNewItemsEditorHoldsItsAttachedFile() {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1417");
		Tabletpl main = LayoutTplManager.getInstance().getLayouttemplate(is.getIstemplate().getId()).getTabletpl().stream()
				.filter(t -> "maincontent".equals(t.getName())).findFirst().get();
		assertTrue(main.getTr().stream().flatMap(tr -> tr.getTd().stream()).anyMatch(td -> "unstrudata".equals(td.getName())));
	}

	/** the classroom typed into a lesson's time in the lesson editor is kept in that time */
	@Test
	void aLessonsTypedClassroomIsKept() throws Exception {
		LessonModel model = new LessonModel(new Lesson(), new ArrayList<SchoolTimeTable>(), 12, 20, "1");
		LessonTime time = model.createLessonTime("t1");
		OLessonTimePane pane = new OLessonTimePane(model, time);
		pane.getLabelAddress().getDocument().insertString(0, "A101", null);
		assertEquals("A101", time.getLabelAddress());
	}

	/** every item template of the account has the explorer's layout and list columns: a folder of 纪念日 (20401) or 交往记录 (21509) opened from the rings read a missing layout/pips file */
	@Test
	void everyItemTemplateHasItsLayout() {
		com.dordenia.platform.json.JSONArray tpls = SQLStorageFactory.getService(DataBaseType.USER).query("pips.templatedef", "templateid", "", "").optJSONArray("result");
		for (int i = 0; i < tpls.length(); i++) {
			String id = tpls.getJSONObject(i).getString("templateid");
			assertNotNull(LayoutTplManager.getInstance().getIsListTds(id), id);
		}
	}

	/** a new Word, Excel or PPT item's editor starts from a copy of the blank document of its type, which opens as one */
	@Test
	void aNewOfficeItemStartsFromItsBlankDocument() throws Exception {
		for (String type : new String[] { "word", "excel", "ppt" }) {
			try (java.io.InputStream in = new java.io.FileInputStream(OISEditorTool.createNewDocument(type))) {
				("word".equals(type) ? new XWPFDocument(in) : "excel".equals(type) ? new XSSFWorkbook(in) : new XMLSlideShow(in)).close();
			}
		}
	}

	/** the import tool (导入工具): its 取消, once a file is listed, empties the list and closes the tool's window */
	@Test
	void theImportToolsCancelClosesIt() throws Exception {
		ServiceBus.loadToolConfigs();
		File file = File.createTempFile("import", ".txt");
		SwingUtilities.invokeAndWait(() -> {
			ToolImportManager.getInstance().startToolImport();
			ToolImportMainFrame tool = ToolImportManager.getInstance().getMainframe();
			tool.addFiles(List.of(file));
			assertEquals(1, tool.getFileTablePane().getListFile().size(), "listed");
			((OButtonEx) find(tool, c -> c instanceof OButtonEx && "cancel".equals(((OButtonEx) c).getActionCommand()))).doClick();
			assertTrue(tool.getFileTablePane().getListFile().isEmpty(), "list emptied");
			assertFalse(tool.getOwnerWindow().isVisible(), "window closed");
		});
	}

	/** once 事务, above the import tool's default folder 邮件信息, is disabled, the tool's folder lists refresh without a crash and still hear the user's pick */
	@Test
	void theImportToolsFoldersAnswerAfterTheirDefaultIsDisabled() throws Exception {
		ServiceBus.loadToolConfigs();
		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		SwingUtilities.invokeAndWait(() -> ToolImportManager.getInstance().startToolImport());
		ToolImportMainFrame tool = ToolImportManager.getInstance().getMainframe();
		OPercnodeListPane lists = (OPercnodeListPane) find(tool, OPercnodeListPane.class::isInstance);
		assertTrue(OISEditorProcessor.updateNodeEnable(tpid, List.of(), List.of("1007")));
		try {
			tool.refreshPercnodeList();
			List<Percnode> picked = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				lists.addPercnodeSelectListener(e -> picked.add(e.getValue()));
				((OPercnodeList) find(lists, OPercnodeList.class::isInstance)).setSelectedIndex(0);
			});
			assertEquals(1, picked.size(), "the pick is heard");
		} finally {
			OISEditorProcessor.updateNodeEnable(tpid, List.of("1007"), List.of());
		}
	}

	/** 导入方式: at the size the layout gives it, each way's row and, once a way with a group is chosen, its 组名 field lie inside the dialog */
	@Test
	void everyImportWayShowsInItsDialog() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ChooseImportWayFrame frame = new ChooseImportWayFrame(true, true, true, OISEditorFactory.OISEditorType.IMPORT) {
				@Override
				public boolean checkGroupName(String groupName) {
					return true;
				}
			};
			Container pane = (Container) frame.getWorkpane().getComponent(0);
			for (String chosen : List.of("serial", "version")) {
				((ORadioButton) find(frame, c -> c instanceof ORadioButton && chosen.equals(((ORadioButton) c).getActionCommand()))).doClick();
				layout(frame);
				for (String way : List.of("single", "serial", "version", "name")) {
					Component c = find(frame, "name".equals(way) ? OTextField.class::isInstance
							: r -> r instanceof ORadioButton && way.equals(((ORadioButton) r).getActionCommand()));
					Rectangle r = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), pane);
					assertTrue(r.y >= 0 && r.y + r.height <= pane.getHeight(), way + " " + r + " inside " + pane.getSize() + " with " + chosen);
				}
			}
		});
	}

	/** an item read from an .is package, in the 2.0 form its packager writes (lower-case source keys), keeps where it came from */
	@Test
	void aPackagedItemKeepsItsSource() throws Exception {
		ServiceBus.loadToolConfigs();
		String templateid = newInfo("来源").getIstemplate().getId();
		String json = "{\"version\":\"2.0\",\"infoid\":\"pkg1\",\"templateid\":\"" + templateid + "\",\"localtitle\":\"来源\","
				+ "\"structeddata\":{\"localtitle\":\"来源\",\"dformat\":\"html\"},\"property\":{},"
				+ "\"source\":{\"srcid\":\"mail-42\",\"srcchannel\":\"a@b.c\",\"srctype\":2}}";
		File unpacked = java.nio.file.Files.createTempDirectory("is").toFile();
		java.nio.file.Files.writeString(new File(unpacked, "pkg1.html").toPath(), "<html><body>来源</body></html>");
		InfoSnippet is = new OIsFilePackageResolver().transferJSON2Infosnippet(json, unpacked.getPath() + File.separator);
		assertNotNull(is);
		assertEquals("mail-42", is.getSource().getSrcId());
		assertEquals("a@b.c", is.getSource().getSrcChannel());
	}

	/** an item read from an .is package in the 1.X form (no version), with a travel record that has an archive time, keeps that time */
	@Test
	void aPackagedItemOfTheFirstFormKeepsItsArchiveTime() throws Exception {
		String json = "{\"id\":\"pkg2\",\"label\":\"\",\"property\":{\"inhertitle\":\"\",\"infocat\":\"\"},"
				+ "\"travelrecord\":[{\"id\":\"t1\",\"archivedtime\":\"2015-03-02 10:20:30.000\"}]}";
		File unpacked = java.nio.file.Files.createTempDirectory("is").toFile();
		InfoSnippet is = new OIsFilePackageResolver().transferJSON2Infosnippet(json, unpacked.getPath() + File.separator);
		assertNotNull(is);
		assertEquals(com.dordenia.platform.util.Utils.getSDF().parse("2015-03-02 10:20:30.000"), is.getTravelrecords().get(0).getArchivedtime());
	}

	/** an export started without the optional time periods ("tpid"), as its model allows, writes its item and ends */
	@Test
	void anExportWithoutTimePeriodsWritesItsItem() throws Exception {
		String id = newItem("导出", null);
		File dir = java.nio.file.Files.createTempDirectory("export").toFile();
		java.util.Map<String, Object> params = new java.util.HashMap<>();
		params.put("isid", List.of(id));
		params.put("filepath", dir.getPath());
		params.put("completeexport", true);
		OISEditorExportModel model = new OISEditorExportModel(OISEditorFactory.OISEditorType.EXPORT, params, 400, 300);
		java.util.concurrent.CountDownLatch ended = new java.util.concurrent.CountDownLatch(1);
		model.addISEditorModelChangeListener(e -> {
			if (e.getChangeType() == ISEditorModelChangeEvent.COMPLETED) {
				ended.countDown();
			}
		});
		model.startExportThread();
		assertTrue(ended.await(30, java.util.concurrent.TimeUnit.SECONDS), "export ended");
		assertEquals(1, dir.listFiles().length, "one file written");
	}

	/** a serial member made from an item of a template with a body, with neither a file nor a file type (as the 新建系列 frame does when it is given none), is created */
	@Test
	void aSerialMemberWithoutAFileIsCreated() {
		String id = newItem("pic4", null);
		String second = OISEditorProcessor.createSerialnoInfo(id, null, null);
		assertNotNull(second, "second member");
		assertEquals(2, OISEditorProcessor.getMaxSerialNo(OISEditorProcessor.getInfoSnippet(second, "", false).getSerialGroupId()));
	}

	private static void layout(Component c) {
		c.doLayout();
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				layout(child);
			}
		}
	}

	private static Component find(Container c, Predicate<Component> what) {
		for (Component child : c.getComponents()) {
			Component found = what.test(child) ? child : child instanceof Container ? find((Container) child, what) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** a time period whose profile carries a birthday, as the PIPS server stores it (text), is read back with it */
	@Test
	void aPeriodWithABirthdayInItsProfileIsReadBack() throws Exception {
		com.dordenia.platform.json.JSONObject row = new com.dordenia.platform.json.JSONObject();
		row.put("tpid", 7);
		row.put("tpname", "大学");
		row.put("status", "1");
		row.put("additionalinfo", "{\"email\":\"a@dordenia.test\",\"birthday\":\"1990-05-01 00:00:00.000\"}");
		SQLStorageFactory.getService(DataBaseType.USER).insert("pips.timeperiod", row);
		com.dordenia.app.explorer.data.overtp.TimePeriod period = com.dordenia.app.explorer.business.ExplorerTpManager.getInstance().getTimeperiodById("7");
		assertNotNull(period, "the period is read");
		assertEquals("a@dordenia.test", period.getProfile().getEmail());
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("1990-05-01"), period.getProfile().getBirthday());
	}

	/** the 新建信息 tile's list of recent items has a menu icon for the file type of every format */
	@Test
	void everyFileTypeHasANewInfoMenuIcon() {
		for (String formats : FileTypeUtil.getInstance().getFileMap().values()) {
			for (String format : (formats + "/none").split("/")) {
				String type = OISEditorTool.getFileTypeByName(format);
				assertNotNull(UIAdapterUtil.getInstance().getLocalImage("explorer/shortcut/menu/" + type + ".png"), format + " -> " + type);
			}
		}
	}

	/** an item of every template, in the last folder its template names (a to-do in 待办 1416 among them), gets its card's pictures: a to-do's were missing, and its card threw on every repaint */
	@Test
	void everyTemplatesCardHasItsPictures() {
		com.dordenia.platform.json.JSONArray tpls = SQLStorageFactory.getService(DataBaseType.USER).query("pips.templatedef", "nodeidlist", "", "").optJSONArray("result");
		IconView view = new IconView(10, new IsListPaneModel().getColumnList());
		for (int i = 0; i < tpls.length(); i++) {
			String nodes = tpls.getJSONObject(i).getString("nodeidlist");
			String folder = nodes.substring(nodes.lastIndexOf('[') + 1, nodes.length() - 1);
			InfoSnippet is = OISEditorProcessor.initInfoSnippet(folder);
			is.setNodeid(folder);
			is.setNodeIdList("[" + folder + "]");
			is.setLocaltitle("card " + folder);
			is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "card " + folder);
			String id = OISEditorProcessor.createInfoSnippet(is);
			IsView card = OISEditorProcessor.lookISLists("infoid='" + id + "'", "", 0, 0).get(0);
			IconTableData data = (IconTableData) IsViewConverter.convertToViewData(card, view);
			assertTrue(data.getBigIcon() != null && data.getMiddleIcon() != null && data.getSmallIcon() != null, folder + " " + card.getViewfields().get("infocat"));
		}
	}

	/** an html file saved in GBK, opened in its item's editor, keeps its text on disk: it was read as UTF-8 and written back with replacement characters */
	@Test
	void aGbkHtmlFileKeepsItsTextWhenOpened() throws Exception {
		String text = "今天我们在公园里散步，天气很好，大家都很高兴。";
		File file = File.createTempFile("page", ".html");
		java.nio.file.Files.write(file.toPath(), ("<html><body>" + text + "</body></html>").getBytes("GBK"));
		SwingUtilities.invokeAndWait(() -> new com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor(
				com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane.EditorState.END).setValue(file.getPath()));
		assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "GBK").contains(text));
	}

	/** a sub-task's chosen predecessor stays chosen, with the predecessor's title, when a title field of the task editor loses focus */
	@Test
	void aSubTasksPredecessorIsKeptWhenATitleLosesFocus() throws Exception {
		List<com.dordenia.app.explorer.widget.mainstruct.comp.model.TaskData> tasks = new ArrayList<>();
		for (String title : new String[] { "设计", "施工" }) {
			com.dordenia.app.explorer.widget.mainstruct.comp.model.TaskData task = new com.dordenia.app.explorer.widget.mainstruct.comp.model.TaskData();
			task.setTaskTitle(title);
			tasks.add(task);
		}
		tasks.get(1).setPreTask("1 设计");
		SwingUtilities.invokeAndWait(() -> {
			com.dordenia.app.explorer.widget.mainstruct.comp.OTaskPane pane = new com.dordenia.app.explorer.widget.mainstruct.comp.OTaskPane();
			pane.setListTask(tasks);
			pane.focusLost(null);
		});
		assertEquals("1 设计", tasks.get(1).getPreTask());
	}
}
