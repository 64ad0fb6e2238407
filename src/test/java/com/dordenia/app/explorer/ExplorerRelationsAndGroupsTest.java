package com.dordenia.app.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.percept.importcontact.comp.model.EmailCsvEntity;
import com.dordenia.app.explorer.percept.importcontact.util.CsvUtil;
import com.dordenia.app.explorer.percept.importcontact.util.TransContactToIs;
import com.dordenia.app.explorer.widget.anno.AnnoPair;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.anno.util.NlpUtils;
import com.dordenia.app.explorer.widget.iseditor.util.AnnoAutoScanner;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISConnectPaneGroup;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.app.explorer.widget.iseditor.view.relation.OIsConnectUtils;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.tool.toolmanager.AutoSaveSupport;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.pips.PipsServer;
import com.dordenia.sysplat.common.tool.semantic.SemanticTool;

/**
 * The explorer's annotations, relations, groups and repair as the item editor makes them:
 * OISEditorProcessor -> Service.execute("OriExplorerService.op") -> ExplorerPipsManager -> the local
 * PIPS server, with the local account logged in as at start.
 */
class ExplorerRelationsAndGroupsTest {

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
		SemanticTool.getInstance().InitFriso();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	private static String newItem(String title, Annotation... annos) {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
		is.setNodeid("1101");
		is.setNodeIdList("[1101]");
		is.setLocaltitle(title);
		is.getMainstruct().put("localtitle", title);
		for (Annotation a : annos) {
			is.addAnnotation(a);
		}
		String id = OISEditorProcessor.createInfoSnippet(is);
		assertNotNull(id, "created " + title);
		return id;
	}

	/** a tag saved with an item is read back, and the semi-automatic tagging offers it, typed, in new text */
	@Test
	void aTagIsKeptAndOfferedAgain() {
		Annotation place = new Annotation();
		place.setName(AnnotationType.LOCATION);
		place.setText("杭州西湖");
		place.setType(AssignType.USER);
		String id = newItem("游记", place);
		List<Annotation> read = OISEditorProcessor.getInfoSnippet(id, "", false).getAnnotations();
		assertTrue(read.stream().anyMatch(a -> "杭州西湖".equals(a.getText()) && a.getName() == AnnotationType.LOCATION), "tag read back");
		List<AnnoPair> pairs = NlpUtils.extractAnnos("下周去杭州西湖开会");
		assertTrue(pairs.stream().anyMatch(p -> "杭州西湖".equals(p.getWord()) && p.getType() == AnnotationType.LOCATION), "offered: " + pairs);
	}

	/** an automatic tagging that finds nothing leaves its tip in front of the tags once they move back */
	@Test
	void anEmptyAutoScanLeavesItsTipInFrontOfTheTags() throws Exception {
		OAnnotationPane pane = new OAnnotationPane(List.of(AnnotationType.PERSON.getName()), true);
		pane.setAutoScanner(new AnnoAutoScanner());
		pane.setSize(300, 300);
		JLayeredPane layers = (JLayeredPane) pane.getComponent(0);
		int toolbarTop = pane.getTagpane().getY();
		pane.getTagpane().getBtnAutoScan().doClick();
		Component tip = Arrays.stream(layers.getComponents()).filter(c -> c.getClass().getSimpleName().equals("TipPanel")).findFirst().get();
		assertNotNull(LocalStart.waitFor(() -> tip.isVisible() && pane.getTagpane().getY() < toolbarTop ? true : null, 10000), "scan over");
		assertTrue(layers.getIndexOf(tip) < layers.getIndexOf(pane.getTagpane()), "tip in front");
	}

	/** relations picked in the relation view (one batch, as its OK sends them) link both items; removing them unlinks them */
	@Test
	void aRelationLinksTwoItems() {
		String a = newItem("方案");
		String b = newItem("方案附件");
		Relation picked = new Relation();
		picked.setSrcInfoId(a);
		picked.setTgtInfoId(b);
		picked.setType(RelationType.USER_DEFINED);
		picked.setGrade(1);
		assertTrue(OISEditorProcessor.saveRelationBatch(List.of(picked)));
		assertTrue(OISEditorProcessor.getIsRelations(a).stream().anyMatch(r -> b.equals(r.getTgtInfoId())), "related");
		assertTrue(OISEditorProcessor.getIsRelations(b).stream().anyMatch(r -> a.equals(r.getTgtInfoId())), "related back");
		assertTrue(OISEditorProcessor.removeRelationBatch(List.of(picked)));
		assertTrue(OISEditorProcessor.getIsRelations(a).isEmpty() && OISEditorProcessor.getIsRelations(b).isEmpty(), "unlinked");
	}

	/** the relation view lists no relation to an item deleted to the recycle bin */
	@Test
	void aRelationToADeletedItemIsNotShown() {
		String a = newItem("合同");
		String b = newItem("合同草稿");
		assertTrue(OISEditorProcessor.saveRelation(OIsConnectUtils.createPrimarySlaveryRelation(a, b, "草稿", true)));
		assertTrue(OISEditorProcessor.getIsRelationsByUser(a).stream().anyMatch(r -> b.equals(r.getTgtInfoId())), "listed");
		assertTrue(OISEditorProcessor.deleteInfoSnippet(b, false));
		assertTrue(OISEditorProcessor.getIsRelationsByUser(a).stream().noneMatch(r -> b.equals(r.getTgtInfoId())), "not listed once deleted");
	}

	/** a new serial number of an item joins the item's serial group as number 2 */
	@Test
	void aSerialNumberJoinsTheGroup() throws Exception {
		String a = newItem("周报");
		File week2 = File.createTempFile("week2", ".txt");
		Files.write(week2.toPath(), "第二周".getBytes("UTF-8"));
		String b = OISEditorProcessor.createSerialnoInfo(a, null, week2.getPath());
		assertNotNull(b, "serial item");
		String group = OISEditorProcessor.getInfoSnippet(b, "", false).getSerialGroupId();
		SerialGroup sg = OISEditorProcessor.getSerialGroup(group);
		assertNotNull(sg);
		assertEquals(2, OISEditorProcessor.getMaxSerialNo(group));
		// the folder's list sorts the group's row by date beside the items' rows and fills in its members itself
		IsView row = OISEditorProcessor.getGroupIsViewsInNode("1101").stream().filter(v -> group.equals(v.getId())).findFirst().get();
		assertTrue(row.get("createdtime") instanceof Date && row.getIsViews().isEmpty(), "group row " + row.getViewfields());
	}

	/** an item related to a serial group's member and to a card lists, in its relation pane, the group and the card */
	@Test
	void theRelationPaneListsAGroupAndACard() throws Exception {
		String draft = newItem("合同初稿");
		String card = newItem("报价");
		String first = newItem("进度");
		String second = OISEditorProcessor.createSerialnoInfo(first, null, File.createTempFile("step2", ".txt").getPath());
		String group = OISEditorProcessor.getInfoSnippet(second, "", false).getSerialGroupId();
		assertTrue(OISEditorProcessor.saveRelation(OIsConnectUtils.createPrimarySlaveryRelation(draft, card, "", true)));
		assertTrue(OISEditorProcessor.saveRelation(OIsConnectUtils.createPrimarySlaveryRelation(draft, second, "", true)));
		InfoSnippet info = OISEditorProcessor.getInfoSnippet(draft, "", false);
		info.setRelations(OISEditorProcessor.getIsRelations(draft));
		List<RelationShowData> rows = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			OISConnectPaneGroup pane = new OISConnectPaneGroup(null, info.getRelations(), info);
			pane.refreshTable(null, info.getRelations());
			rows.addAll(pane.getMainPane().getModel().getDataList());
		});
		assertTrue(rows.stream().anyMatch(r -> group.equals(r.getGroupid())), "the group: " + rows);
		assertTrue(rows.stream().anyMatch(r -> card.equals(r.getIsid())), "the card: " + rows);
	}

	/** the editor of a version group's member lays out its version, which the save checks */
	@Test
	void aVersionMembersEditorHoldsItsVersion() {
		String group = OISEditorProcessor.createDefaultVersionGroup(OISEditorProcessor.getInfoSnippet(newItem("标书"), "", false));
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
		is.setNodeid("1101");
		is.setNodeIdList("[1101]");
		is.setLocaltitle("标书");
		is.getMainstruct().put("localtitle", "标书");
		is.getMainstruct().put("version", "v2");
		is.setVersionGroupId(group);
		InfoSnippet v2 = OISEditorProcessor.getInfoSnippet(OISEditorProcessor.createInfoSnippet(is), "", false);
		assertEquals(InfoType.GROUP_VERSION, v2.getInfoType());
		Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
		((Map<String, Object>) params.get("pips")).put("istemplate", v2.getIstemplate());
		((Map<String, Object>) params.get("pips")).put("infosnippet", v2);
		Map<String, Object> layout = (Map<String, Object>) params.get("layout");
		layout.put("name", v2.getIstemplate().getId());
		layout.put("showVersion", true);
		layout.put("topicKey", InfoSnippetHelper.getLocalTitleKey(v2.getIstemplate()));
		MainContentPanel panel = new MainContentPanel(params);
		panel.setResult(OISEditorTool.createMainStructMap(v2, panel.getParser().getCompMap(), panel.getConverter().getTdMap()));
		assertEquals("v2", OISEditorTool.getCompValueByDName(panel, "version"));
	}

	/** a new item's html editor takes part in the auto-save, which writes its temp file for 查找未保存文件 */
	@Test
	void aNewItemsEditorIsAutoSaved() {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet("1101");
		Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
		((Map<String, Object>) params.get("pips")).put("istemplate", is.getIstemplate());
		((Map<String, Object>) params.get("pips")).put("infosnippet", is);
		((Map<String, Object>) params.get("layout")).put("name", is.getIstemplate().getId());
		((Map<String, Object>) params.get("component")).put("format", "html");
		((Map<String, Object>) params.get("scenario")).put("editorType", "WHOLE_CREATE");
		MainContentPanel panel = new MainContentPanel(params);
		assertTrue(((AutoSaveSupport) panel.getParser().getCompMap().get("unstrudata")).isAutoSaveSupport());
	}

	/** Saving one contact field keeps the contacts of a field whose name begins with its name */
	@Test
	void aContactFieldKeepsTheLongerNamedFieldsContacts() {
		InfoSnippet is = new InfoSnippet();
		Person other = new Person();
		other.setSceneId(".mainstruct.receiver2");
		is.setPersons(new ArrayList<>(List.of(other)));
		OISEditorTool.addPerson(is, "receiver", new ArrayList<>());
		assertTrue(is.getPersons().contains(other));
	}

	/** the 3.0.6 data repair, as the upgrade record calls it, stamps each item's update and archive times */
	@Test
	void theRepairOf306StampsItems() throws Exception {
		String id = newItem("旧资料");
		File part2 = File.createTempFile("part2", ".txt");
		String group = OISEditorProcessor.getInfoSnippet(OISEditorProcessor.createSerialnoInfo(id, null, part2.getPath()), "", false).getSerialGroupId();
		JSONObject info = new JSONObject();
		info.put("DORDENIA_VESION_NO", "3.0.6");
		Service.execute("OriExplorerService.handleWrongData", info, true);
		JSONObject row = SQLStorageFactory.getService(DataBaseType.USER)
				.query("pips.infopiece", "property,structeddata", "infoid='" + id + "'", "").optJSONArray("result").optJSONObject(0);
		assertTrue(new JSONObject(row.optString("structeddata")).has("updatedtime"), "structeddata: " + row);
		assertTrue(new JSONObject(row.optString("property")).has("archivedtime"), "property: " + row);
		// the groups' and the apps' times follow in one batch (it copies the items' times into the contacts' tables too)
		assertEquals(1, SQLStorageFactory.getService(DataBaseType.USER)
				.query("explorer.groupmultupdatedtime", "groupid", "groupid='" + group + "'", "").optJSONArray("result").length());
	}

	/** the 4.0.2 upgrade, as its record calls it, puts an item whose folder is gone back in the folder of its last sync record */
	@Test
	void theUpgradeTo402RestoresAnItemsFolder() throws Exception {
		String id = newItem("迷途");
		SQLStorageFactory.getService(DataBaseType.USER).executeSQL("update pips.infopiece set nodeid='99999' where infoid='" + id + "'");
		JSONObject info = new JSONObject();
		info.put("DORDENIA_VESION_NO", "4.0.2");
		Service.execute("OriExplorerService.handleWrongData", info, true);
		assertEquals("1101", SQLStorageFactory.getService(DataBaseType.USER)
				.query("pips.infopiece", "nodeid", "infoid='" + id + "'", "").optJSONArray("result").optJSONObject(0).optString("nodeid"));
	}

	/** a CSV filled in from the template becomes one contact item per row, in the default import folder */
	@Test
	void aCsvBecomesContacts() throws Exception {
		File csv = File.createTempFile("contacts", ".csv");
		String rows = new String(Files.readAllBytes(new File("config/contact_tpl.csv").toPath()), "GBK")
				+ "张伟,zw@home.test,zhang.wei@work.test,zhangwei,1990-05-01,男,远景公司,工程师,北京,上海,010-1234,021-5678,13800000001,同学\r\n"
				+ "李娜,,li.na@work.test,lina,,女,远景公司,经理,北京,,,,13800000002,\r\n";
		Files.write(csv.toPath(), rows.getBytes("GBK"));
		List<EmailCsvEntity> entities = CsvUtil.readeCsv(csv.getPath());
		assertEquals(2, entities.size());
		List<InfoSnippet> infos = TransContactToIs.contactToIS("1414", "", entities);
		assertEquals(2, infos.size());
		assertEquals("李娜", infos.get(1).getMainstruct().get("protagonist"));
		Files.write(csv.toPath(), "name,mail\r\n张伟,zw@home.test\r\n".getBytes("GBK"));
		assertNull(CsvUtil.readeCsv(csv.getPath()), "a file of other columns is refused");
	}
}
