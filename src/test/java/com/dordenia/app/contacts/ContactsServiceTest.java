package com.dordenia.app.contacts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.contacts.contact.ContactContentPane;
import com.dordenia.app.contacts.contact.ContactDetailPane;
import com.dordenia.app.contacts.contact.fold.ContactListItem;
import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.file.FileTabbedPane;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.share.CloudMessageHandler;
import com.dordenia.app.contacts.tomsgcenter.MessageCenterAccessor;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.main.edit.ContactsEditorPanel;
import com.dordenia.app.contacts.main.action.ContactsActionProvider;
import com.dordenia.app.contacts.newmsg.ContactsNewMsgsPane;
import com.dordenia.app.contacts.todo.TodoEntityDetailPane;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.controller.OContactEditorController;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorEditType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.percept.importcontact.util.CsvUtil;
import com.dordenia.app.explorer.percept.importcontact.util.TransContactToIs;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.biz.TimeFlowBusiness1;
import com.dordenia.framework.datasync.cloud.access.DbAccessor;
import com.dordenia.framework.desktop.action.ODeskTopAction;
import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.ListDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.listView.IconTableData;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.transmit.event.TransmitEvent;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.util.PrivateUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.pips.PipsServer;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactWay;

/**
 * The contacts' back end as the program reaches it: the local account logged in as at start, the
 * registry's app services loaded, and each call made as ContactsProcessor makes it
 * (Service.execute("OriContactsService.op") with the same request keys), over the account's
 * contacts.* tables.
 */
class ContactsServiceTest {

	private static PipsServer pips;

	@BeforeAll
	static void loggedIn() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		StartupDialog dialog = new StartupDialog(16);
		assertTrue(new UserHandler(dialog).handleUser());
		assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000), "the local account is logged in");
		dialog.dispose();
		ServiceBus.loadAppServices();
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	private static Object call(String op, Object... keyValues) throws Exception {
		JSONObject info = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			// a list goes in as ContactsProcessor's List-typed arguments do: as a JSONArray
			if (keyValues[i + 1] instanceof Collection) {
				info.put((String) keyValues[i], (Collection<?>) keyValues[i + 1]);
			} else {
				info.put((String) keyValues[i], keyValues[i + 1]);
			}
		}
		return Service.execute("OriContactsService." + op, info, true);
	}

	@SuppressWarnings("unchecked")
	private static List<ContactsGroupRelation> relationsOf(String groupId) throws Exception {
		ContactsGroupRelation selective = new ContactsGroupRelation();
		selective.setGroupId(groupId);
		return (List<ContactsGroupRelation>) call("getGroupRelationBySelective", "selective", selective);
	}

	/** a contact made under the default type (the seeded folder 1136) is read back, edited, and deleted */
	@Test
	void contactAddedEditedAndDeleted() throws Exception {
		assertNotNull(ContactsProcessor.getContactDefaultType(), "the default contact type 1136 is among the types");
		ContactsContact contact = new ContactsContact();
		contact.setName("Chen Jing");
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		contact.setCreateTime(new Date());
		contact.setUpdateTime(new Date());
		String id = ContactsProcessor.saveOne(contact, false, null);
		assertNotNull(id);
		ContactsContact read = ContactsProcessor.getContactById(id);
		assertEquals("Chen Jing", read.getName());
		assertNotNull(read.getInfoId(), "the contact has its explorer item");

		read.setCompany("Dordenia");
		assertEquals(Boolean.TRUE, ContactsProcessor.updateOne(read, false));
		assertEquals("Dordenia", ContactsProcessor.getContactById(id).getCompany());
		assertTrue(ContactsProcessor.getAllContacts().stream().anyMatch(c -> c.getId().equals(id)));

		assertEquals(Boolean.TRUE, ContactsProcessor.delByIds2(Arrays.asList(id), ContactsContact.class, false, false));
		assertTrue(ContactsProcessor.getAllContacts().stream().noneMatch(c -> c.getId().equals(id)));
	}

	/** a contact added through the app model with no type set is saved under the default type */
	@Test
	void aContactWithNoTypeGoesUnderTheDefaultType() throws Exception {
		ContactsCacheManager.getAppModel().loadDefaultData();
		ContactsContact contact = new ContactsContact();
		contact.setName("Lin Yue");
		String id = ContactsCacheManager.getAppModel().addContact(contact, null);
		assertNotNull(id);
		assertEquals(ContactsProcessor.getContactDefaultType().getNodeId(), ContactsProcessor.getContactById(id).getType());
	}

	/** a second contact of the same name, kept through the duplicate-name alert's 确定, is saved with its own item, and its first edit saves */
	@Test
	void aSecondContactOfTheSameNameKeepsBoth() throws Exception {
		List<String> ids = new ArrayList<>();
		for (String company : Arrays.asList("Gold Co", "Silver Co")) {
			ContactsContact contact = new ContactsContact();
			contact.setName("Qian Duo");
			contact.setCompany(company);
			contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
			ids.add(ContactsProcessor.saveOne(contact, false, null));
		}
		assertNotNull(ids.get(1), "the second Qian Duo is saved");
		ContactsContact second = ContactsProcessor.getContactById(ids.get(1));
		assertNotNull(second.getInfoId());
		assertTrue(!second.getInfoId().equals(ContactsProcessor.getContactById(ids.get(0)).getInfoId()), "each has its own item");
		second.setCompany("Silver Ltd");
		assertEquals(Boolean.TRUE, ContactsProcessor.updateOne(second, false));
		assertEquals("Silver Ltd", ContactsProcessor.getContactById(ids.get(1)).getCompany());
	}

	/** of two namesakes, only the one whose 文件 tab made a file lists it (the item editor relates the contact's item to the file) */
	@Test
	void aFileMadeForOneNamesakeIsListedUnderItOnly() throws Exception {
		List<String> ids = new ArrayList<>();
		for (String company : Arrays.asList("North Ltd", "South Ltd")) {
			ContactsContact contact = new ContactsContact();
			contact.setName("Ma Chao");
			contact.setCompany(company);
			contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
			ids.add(ContactsProcessor.saveOne(contact, false, null));
		}
		InfoSnippet file = OISEditorProcessor.initInfoSnippet("1330"); // 工作报告
		file.setNodeid("1330");
		file.setNodeIdList("[1330]");
		file.setLocaltitle("Price list");
		file.getMainstruct().put("localtitle", "Price list");
		String fileId = OISEditorProcessor.createInfoSnippet(file);
		// as OISEditorWholeModel saves a file made with South's item id as its contactid
		Relation relation = new Relation();
		relation.setSrcInfoId(ContactsProcessor.getContactById(ids.get(1)).getInfoId());
		relation.setTgtInfoId(fileId);
		relation.setType(RelationType.USER_DEFINED);
		assertTrue(OISEditorProcessor.saveRelation(relation));
		assertEquals(List.of(ids.get(1)), ContactsProcessor.queryAllHasInfoPersons().stream()
				.filter(p -> p.getRelInfoList().stream().anyMatch(r -> fileId.equals(r.getInfoid()))).map(ContactPerson::getContactId).toList());
	}

	/** a contact's birthday becomes its cards in the time flow; a contact without one makes none, with no error */
	@Test
	void aBirthdayGoesToTheTimeFlowAndNoBirthdayLogsNoError() throws Exception {
		List<String> errors = new CopyOnWriteArrayList<>();
		Logger.getLogger(TimeFlowBusiness1.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
					errors.add(event.getRenderedMessage());
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		ContactsContact none = new ContactsContact();
		none.setName("Sun Hao");
		none.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		none.setCreateTime(new Date());
		none.setUpdateTime(new Date());
		String noneId = ContactsProcessor.saveOne(none, false, null);
		ContactsContact born = new ContactsContact();
		born.setName("Zhao Min");
		born.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		born.setBirthday(DataStoreUtil.getDateFromString("1990-03-08 00:00:00"));
		born.setCalendarType("0");
		born.setCreateTime(new Date());
		born.setUpdateTime(new Date());
		String infoId = ContactsProcessor.getContactById(ContactsProcessor.saveOne(born, false, null)).getInfoId();
		assertNotNull(LocalStart.waitFor(() -> TimeFlowServiceUtils.getTimeCardByCondition("isid='" + infoId + "'")
				.isEmpty() ? null : true, 10000), "the birthday's cards");
		assertTrue(TimeFlowServiceUtils.getTimeCardByCondition("isid='"
				+ ContactsProcessor.getContactById(noneId).getInfoId() + "'").isEmpty());
		assertEquals(List.of(), errors);
	}

	/** an edit made in the contact editor that 编辑 opens (layout 04) keeps the birthday (which its time-flow cards follow) and the address */
	@Test
	void anEditedContactKeepsItsBirthdayAndAddress() throws Exception {
		String id = ContactsProcessor.saveOne(bornWithAddress("Qian Li"), false, null);
		ContactsCacheManager.getAppModel().loadDefaultData();
		SwingUtilities.invokeAndWait(() -> {
			// as the detail pane's 编辑 builds it
			ContactsEditorPanel panel = ContactsEditorFactory.getContactEditor(ContactsProcessor.getContactById(id),
					ContactsEditorFactory.FROM_APP, true).getEditorPanel();
			((TextFieldEditor) panel.getEditArea().getCompByFieldname("position")).setValue("Director");
			// as its 保存 hands the fields to the model
			panel.getModel().setEditedKvs(panel.getEditArea().getResult(), true);
			panel.getModel().saveCur();
		});
		assertKeptBirthdayAndAddress(id);
	}

	/** the same edit in the other built contact editor, the one the view.list ContactsContactList opens (its ContactsEditorUtil.upMap reads the birthday in) */
	@Test
	void anEditInTheListsEditorKeepsTheBirthday() throws Exception {
		String id = ContactsProcessor.saveOne(bornWithAddress("Zhou Yu"), false, null);
		com.dordenia.app.contacts.cache.ContactsCacheManager.getAppModel().checkAndLoad();
		SwingUtilities.invokeAndWait(() -> {
			com.dordenia.app.contacts.view.editor.ContactsEditorModel model = new com.dordenia.app.contacts.view.editor.ContactsEditorModel(
					ContactsProcessor.getContactById(id), true);
			com.dordenia.app.contacts.view.editor.ContactsEditorPanel panel = new com.dordenia.app.contacts.view.editor.ContactsEditorPanel(model);
			((TextFieldEditor) panel.getEditArea().getCompByFieldname("position")).setValue("Director");
			model.setEditedKvs(panel.getEditArea().getResult(), true);
			model.saveCur();
		});
		assertKeptBirthdayAndAddress(id);
	}

	private static ContactsContact bornWithAddress(String name) {
		ContactsContact contact = new ContactsContact();
		contact.setName(name);
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		contact.setBirthday(DataStoreUtil.getDateFromString("1991-12-20 00:00:00"));
		contact.setCalendarType("0");
		contact.getProperties().add(new ContactsProperty(null, ContactsProperty.ADDRESS_WORK, "West Lake Road 1"));
		contact.setCreateTime(new Date());
		contact.setUpdateTime(new Date());
		return contact;
	}

	private static void assertKeptBirthdayAndAddress(String id) {
		ContactsContact saved = ContactsProcessor.getContactById(id);
		assertEquals("Director", saved.getPosition());
		assertNotNull(saved.getBirthday(), "the birthday is kept");
		assertEquals("1991-12-20", DataStoreUtil.getStringFromDate(saved.getBirthday()).substring(0, 10));
		assertEquals("0", saved.getCalendarType());
		assertTrue(saved.getProperties().stream().anyMatch(p -> p.getType().equals(ContactsProperty.ADDRESS_WORK) && p.getValue().equals("West Lake Road 1")));
	}

	/** contacts the sync brings down are saved in one batch, as the sync saves them, and read back */
	@Test
	void contactsSavedInOneBatchAsTheSyncSavesThem() throws Exception {
		List<ContactsContact> batch = new ArrayList<>();
		for (String name : Arrays.asList("Wang Fang", "Li Lei")) {
			ContactsContact contact = new ContactsContact();
			contact.setName(name);
			contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
			contact.setCreateTime(new Date());
			contact.setUpdateTime(new Date());
			batch.add(contact);
		}
		assertTrue(ContactsProcessor.saveContacts(batch, true, null));
		assertEquals(2, ContactsProcessor.getAllContacts().stream().filter(c -> c.getName().equals("Wang Fang") || c.getName().equals("Li Lei")).count());
	}

	/** a group saved with its members lists them, its change recorded for the contacts' sync; removing one member and then the group leaves neither */
	@Test
	@SuppressWarnings("unchecked")
	void groupsKeepTheirMembersUntilRemoved() throws Exception {
		ContactsGroup group = new ContactsGroup();
		group.setName("Friends");
		group.getGroupRelations().add(new ContactsGroupRelation(null, null, "contact-a", new Date()));
		group.getGroupRelations().add(new ContactsGroupRelation(null, null, "contact-b", new Date()));
		String groupId = (String) call("saveOne", "one", group, "forSync", false, "archivedInfo", null);
		assertNotNull(groupId);
		// the change is recorded under the contacts' sync module, the one the contacts sync uploads
		assertEquals("d5a7e559-9e1c-4337-8ce7-00cac629cb2c", new DbAccessor().getUpdateRecord("dataid='" + groupId + "'").get(0).getModuleId());

		ContactsGroup read = (ContactsGroup) call("getGroupById", "id", groupId);
		assertEquals("Friends", read.getName());
		assertTrue(((List<ContactsGroup>) call("getAllGroups")).stream().anyMatch(g -> g.getId().equals(groupId)));
		List<ContactsGroupRelation> members = relationsOf(groupId);
		assertEquals(2, members.size());

		// one member taken out of the group: its relation is kept, marked removed
		String removedId = members.stream().filter(r -> r.getContactId().equals("contact-a")).findFirst().get().getId();
		assertEquals(Boolean.TRUE, call("removeGroupRelations", "ids", Arrays.asList(removedId), "forSync", false));
		assertTrue(relationsOf(groupId).stream().anyMatch(r -> r.getId().equals(removedId) && Boolean.TRUE.equals(r.getRemoved())));

		// the group removed while a contact is still in it: the group and all its relations go
		assertEquals(Boolean.TRUE, call("delByIds", "ids", Arrays.asList(groupId), "forSync", false, "clazz", ContactsGroup.class,
				"isTrueDel", true));
		assertNull(call("getGroupById", "id", groupId));
		assertTrue(relationsOf(groupId).isEmpty());
	}

	/** a group the sync brings down with a member records the member as the sync's, as it records the group, so the sync does not send it back up */
	@Test
	void aGroupFromTheSyncRecordsItsMembersAsSynced() throws Exception {
		ContactsGroup group = new ContactsGroup();
		group.setName("Colleagues");
		group.getGroupRelations().add(new ContactsGroupRelation(null, null, "contact-c", new Date()));
		String groupId = (String) call("saveOne", "one", group, "forSync", true, "archivedInfo", null);
		assertNotNull(groupId);
		List<ContactsGroupRelation> members = relationsOf(groupId);
		assertEquals(1, members.size());
		DbAccessor records = new DbAccessor();
		assertEquals(records.getUpdateRecord("dataid='" + groupId + "'").get(0).getHandleState(),
				records.getUpdateRecord("dataid='" + members.get(0).getId() + "'").get(0).getHandleState(),
				"the member's change is recorded as the group's is");
	}

	/** the search history lists the newest search first, and forgets one search or all of them */
	@Test
	@SuppressWarnings("unchecked")
	void searchHistoryNewestFirst() throws Exception {
		SearchRecord older = new SearchRecord();
		older.setContent("Zhang");
		assertEquals(Boolean.TRUE, call("saveRecord", "record", older));
		Thread.sleep(5);
		SearchRecord newer = new SearchRecord();
		newer.setContent("Li");
		assertEquals(Boolean.TRUE, call("saveRecord", "record", newer));

		List<SearchRecord> records = (List<SearchRecord>) call("getRecords", "limit", 10);
		assertEquals(Arrays.asList("Li", "Zhang"), Arrays.asList(records.get(0).getContent(), records.get(1).getContent()));
		assertEquals(1, ((List<SearchRecord>) call("getRecords", "limit", 1)).size());

		assertEquals(Boolean.TRUE, call("delRecord", "record", records.get(0)));
		assertEquals("Zhang", ((List<SearchRecord>) call("getRecords", "limit", 10)).get(0).getContent());
		assertEquals(Boolean.TRUE, call("delAllRecord"));
		assertTrue(((List<SearchRecord>) call("getRecords", "limit", 10)).isEmpty());
		// a search with no hit among the contacts
		assertTrue(((List<?>) call("lookNameContacts", "keyword", "nobody-by-this-name")).isEmpty());
	}

	/** The people in touch (the list the record and file panes start from): one entry per channel account, latest first */
	@Test
	void latestPersonsOncePerChannelAccount() throws Exception {
		ContactsLatestPerson first = new ContactsLatestPerson();
		first.setChannelType(ChannelType.MOBILE);
		first.setChannelAccount("13800000001");
		first.setUsername("Wang");
		first.setEventTime(new Date(System.currentTimeMillis() - 60000));
		call("addOrUpdateContactPerson", "person", first, "forSync", false);
		ContactsLatestPerson second = new ContactsLatestPerson();
		second.setChannelType(ChannelType.EMAIL);
		second.setChannelAccount("zhao@example.com");
		second.setUsername("Zhao");
		second.setEventTime(new Date());
		call("addOrUpdateContactPerson", "person", second, "forSync", false);
		Thread.sleep(5);
		// the same account again: the entry is updated, its time raised to now
		ContactsLatestPerson again = new ContactsLatestPerson();
		again.setChannelType(ChannelType.MOBILE);
		again.setChannelAccount("13800000001");
		again.setUsername("Wang Wu");
		call("addOrUpdateContactPerson", "person", again, "forSync", false);

		List<ContactsLatestPerson> persons = new ArrayList<>();
		for (Object o : ((JSONArray) call("queryLatestContacts")).getList()) {
			persons.add((ContactsLatestPerson) o);
		}
		assertEquals(2, persons.size());
		assertEquals("Wang Wu", persons.get(0).getUsername());
		assertEquals("Zhao", persons.get(1).getUsername());
		assertEquals(ChannelType.MOBILE, ((ContactsLatestPerson) call("getLatestContactPersonById", "id", persons.get(0).getId())).getChannelType());

		assertEquals(Boolean.TRUE, call("deleteLatestContactPerson", "id", persons.get(0).getId()));
		assertEquals(1, ((JSONArray) call("queryLatestContacts")).length());
	}

	/** The phone numbers known to belong to cloud users (what the contact editor's phone field marks) */
	@Test
	void phoneNumbersOfCloudUsersAreKept() throws Exception {
		call("addPhoneCydowid", "phone", "13900000002", "cydowid", "u-cloud-2");
		assertEquals("u-cloud-2", ((JSONObject) call("getAllPhoneCydowidRel")).optString("13900000002"));
		assertEquals("13900000002", call("getPhoneByDordeniaId", "cydowid", "u-cloud-2"));
		assertEquals("u-cloud-2", call("getDordeniaIdByPhone", "phone", "13900000002", "fromCloud", false));
		assertNull(call("getPhoneByDordeniaId", "cydowid", "nobody"));
	}

	/** two own vCards made in the contact-card folder 1580; the one set as default is the only default */
	@Test
	void ownVcardsOneDefault() throws Exception {
		String first = ContactsProcessor.saveOne(vcard("Card A"), false, null);
		String second = ContactsProcessor.saveOne(vcard("Card B"), false, null);
		assertNotNull(ContactsProcessor.getVcardById(first).getInfoId(), "the vCard has its explorer item");
		assertEquals(Boolean.TRUE, ContactsProcessor.setDefaultVcard(ContactsProcessor.getVcardById(second)));
		assertEquals(Boolean.TRUE, ContactsProcessor.getVcardById(second).getDefaultflag());
		assertTrue(ContactsProcessor.getAllVcards().stream().filter(v -> Boolean.TRUE.equals(v.getDefaultflag()))
				.allMatch(v -> v.getId().equals(second)));
	}

	/** the default own vCard edited to be no longer default: a default vCard is still there after the edit */
	@Test
	void aDefaultVcardEditedToNonDefaultLeavesADefault() throws Exception {
		String id = ContactsProcessor.saveOne(vcard("Card C"), false, null);
		assertEquals(Boolean.TRUE, ContactsProcessor.setDefaultVcard(ContactsProcessor.getVcardById(id)));
		ContactsVcard edited = ContactsProcessor.getVcardById(id);
		edited.setDefaultflag(false);
		assertEquals(Boolean.TRUE, ContactsProcessor.updateOne(edited, false));
		assertEquals(1, ContactsProcessor.getAllVcards().stream().filter(v -> Boolean.TRUE.equals(v.getDefaultflag())).count());
	}

	/** a CSV row, saved in the import folder 1414 as the explorer's import saves it, becomes a contact of the folder's type, its mails apart */
	@Test
	void aCsvRowImportedBecomesAContact() throws Exception {
		assertNotNull(ContactsProcessor.getContactDefaultType(), "the types are read, as when the app opens");
		File csv = File.createTempFile("import", ".csv");
		String header = new String(Files.readAllBytes(new File("config/contact_tpl.csv").toPath()), "GBK");
		Files.write(csv.toPath(), (header + "王芳,wf@home.test,wang.fang@work.test,wangfang,,女,星辰公司,设计师,杭州,苏州,,,13900000011,\r\n")
				.getBytes("GBK"));
		List<InfoSnippet> infos = TransContactToIs.contactToIS("1414", "", CsvUtil.readeCsv(csv.getPath()));
		assertNotNull(OISEditorProcessor.createInfoSnippet(infos.get(0)));
		ContactsContact made = LocalStart.waitFor(() -> ContactsProcessor.getAllContacts().stream()
				.filter(c -> "王芳".equals(c.getName())).findFirst().orElse(null), 10000);
		assertNotNull(made, "the imported item is a contact");
		assertEquals("1136", made.getType());
		List<ContactsProperty> properties = ContactsProcessor.getContactById(made.getId()).getProperties();
		assertTrue(properties.stream().anyMatch(p -> p.getType().equals(ContactsProperty.EMAIL_PERSONAL) && p.getValue().equals("wf@home.test")));
		assertTrue(properties.stream().anyMatch(p -> p.getType().equals(ContactsProperty.EMAIL_WORK) && p.getValue().equals("wang.fang@work.test")));
	}

	/** a person merged into a contact (添加至现有联系人) a second time, now with a cloud account, leaves the account on the contact */
	@Test
	void aPersonMergedAgainWithACloudAccountLeavesItOnTheContact() throws Exception {
		ContactsContact contact = new ContactsContact();
		contact.setName("Song Wei");
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		contact.setCreateTime(new Date());
		contact.setUpdateTime(new Date());
		ContactsContact saved = ContactsProcessor.getContactById(ContactsProcessor.saveOne(contact, false, null));
		ContactPerson person = new ContactPerson("Wei Song", null);
		Class<?>[] types = {ContactPerson.class, ContactsContact.class};
		// as the merge runs once its confirmation is OK'd: first the name alone, then with the cloud account
		assertEquals(true, PrivateUtil.invoke(new ContactPersonUtil(), "addNameToContactAnotherName", types, new Object[]{person, saved}));
		person.setContactWays(List.of(new ContactWay(ChannelType.CYDOWCLOUD, "10000088")));
		PrivateUtil.invoke(new ContactPersonUtil(), "addNameToContactAnotherName", types, new Object[]{person, saved});
		assertEquals("10000088", OISEditorProcessor.getInfoSnippet(saved.getInfoId(), "", false).getMainstruct().get("cydowid"));
	}

	/** a name in the explorer's contact field added to an existing contact, then again with a cloud account, leaves both on the contact */
	@Test
	void aContactFieldNameMergedAgainWithACloudAccountLeavesItOnTheContact() throws Exception {
		ContactsContact contact = new ContactsContact();
		contact.setName("Zhao Min");
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		contact.setCreateTime(new Date());
		contact.setUpdateTime(new Date());
		ContactsContact saved = ContactsProcessor.getContactById(ContactsProcessor.saveOne(contact, false, null));
		AtomicReference<OContactEditorController> controller = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> controller.set(new OContactEditor(OContactEditorEditType.DISPLAY_ONLY, OContactEditorMode.NAME, OContactEditorScrollType.SCROLL_X).getController()));
		OContactInnerBlock block = new OContactInnerBlock();
		Class<?>[] types = {String.class, OContactInnerBlock.class, ContactsContact.class};
		// as the merge runs once its confirmation is OK'd: first the name alone, then with the cloud account
		assertEquals(true, PrivateUtil.invoke(controller.get(), "addNameToContactAnotherName", types, new Object[]{"Min Zhao", block, saved}));
		block.getAccounts().put(OContactChannelType.CYDOWCLOUD, List.of("10000089"));
		PrivateUtil.invoke(controller.get(), "addNameToContactAnotherName", types, new Object[]{"Min Zhao", block, saved});
		assertEquals("10000089", OISEditorProcessor.getInfoSnippet(saved.getInfoId(), "", false).getMainstruct().get("cydowid"));
	}

	/** the receipt of a shared card (its receiver saved it) reaches the sender's contacts tab, shown with the receiver and the card */
	@Test
	void aCardsReceiptReachesTheContactsTab() throws Exception {
		TransMessage receipt = new TransMessage();
		// as the transmit monitor reads a fetched message
		PrivateUtil.invoke(receipt, "setMsgid", new Class[]{String.class}, new Object[]{DataStoreUtil.createGlobalID()});
		PrivateUtil.invoke(receipt, "setReceiveTime", new Class[]{Date.class}, new Object[]{new Date()});
		receipt.setSubject("Carol");
		receipt.setSenderId("10000002");
		receipt.setSender(new JSONObject().put("10000002", "Bob"));
		receipt.setBody(new JSONObject().put("action", "receipt"));
		new CloudMessageHandler().transMessageReceived(new TransmitEvent(Arrays.asList(receipt)));
		List<Message> got = LocalStart.waitFor(() -> {
			List<Message> l = MessageCenter.getInstance().queryMessage("groupid = 2 and biztype = 5");
			return l.isEmpty() ? null : l;
		}, 10000);
		assertNotNull(got, "in the contacts tab");
		ListDispParam shown = new MessageCenterAccessor().getListDispParam(got.get(0));
		assertEquals("Bob", shown.getTitle().getText());
		assertEquals("已接收：Carol", shown.getContents().get(0)[0].getText());
	}

	/** the contact shown in the contacts pane and then deleted leaves the detail pane with its list item */
	@Test
	void aDeletedContactLeavesTheDetailPane() throws Exception {
		ContactsContact contact = new ContactsContact();
		contact.setName("Zhao Qiang");
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		contact.setCreateTime(new Date());
		contact.setUpdateTime(new Date());
		String id = ContactsProcessor.saveOne(contact, false, null);
		ContactsCacheManager.getAppModel().loadDefaultData();
		ContactContentPane[] pane = new ContactContentPane[1];
		SwingUtilities.invokeAndWait(() -> {
			pane[0] = new ContactContentPane();
			pane[0].showAll();
			// a click on the contact's row, as the user picks it
			ContactListItem row = (ContactListItem) find(pane[0], c -> c instanceof ContactListItem && ((ContactListItem) c).getContactItem().getId().equals(id));
			row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(id, ((ContactDetailPane) find(pane[0], c -> c instanceof ContactDetailPane)).getContact().getId());
		assertTrue(ContactsProcessor.delById2(id, ContactsContact.class, false, false));
		assertNotNull(LocalStart.waitFor(() -> find(pane[0], c -> c instanceof ContactDetailPane) == null ? true : null, 5000), "the detail pane is emptied");
	}

	/** for a user who has not paid, a contact's 文件 list of four files shows, as its tab loads it, the newest three and the VIP entry in the fourth's place */
	@Test
	void anUnpaidUsersContactWithFourFilesListsThreeAndTheVipEntry() throws Exception {
		ContactsContact contact = contactWithFiles("Nora Lind", 4);
		assertFalse(VipUtil.isVip() || VipUtil.hasFuncAccess("005001004"), "the user has not paid");
		FileTabbedPane[] pane = new FileTabbedPane[1];
		SwingUtilities.invokeAndWait(() -> {
			pane[0] = new FileTabbedPane();
			pane[0].loadData(contact);
		});
		List<IconTableData> shown = filesShown(pane[0]);
		assertEquals(4, shown.size());
		assertEquals("vip", ((IsView) shown.get(3).getBusinessData()).get("dformat"));
	}

	/** two files saved back to back reload the 文件 tab twice; the second load re-adds its list while the first's layout is still queued, and the files still show */
	@Test
	void aContactsFilesShowAfterTwoLoadsBackToBack() throws Exception {
		ContactsContact contact = contactWithFiles("Owen Park", 2);
		JFrame frame = new JFrame();
		FileTabbedPane pane = new FileTabbedPane();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(pane);
			frame.pack();
			frame.setSize(900, 700);
			pane.loadData(contact);
			// laid out between the two loads, as the repaint manager does
			frame.validate();
			pane.loadData(contact);
		});
		try {
			assertEquals(2, filesShown(pane).size());
			IconView icons = (IconView) ((OIsListPane) find(pane, c -> c instanceof OIsListPane)).getViewList().get(0);
			int[] rows = new int[1];
			SwingUtilities.invokeAndWait(() -> rows[0] = icons.getTable().getRowCount());
			assertTrue(rows[0] > 0, "the files take a row of the table");
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/** a contact with files made for it, each related to its item as the item editor relates them, and the persons with files loaded as the contacts' work pane asks */
	private static ContactsContact contactWithFiles(String name, int files) throws Exception {
		ContactsContact contact = new ContactsContact();
		contact.setName(name);
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		contact.setCreateTime(new Date());
		contact.setUpdateTime(new Date());
		String id = ContactsProcessor.saveOne(contact, false, null);
		for (int i = 1; i <= files; i++) {
			InfoSnippet file = OISEditorProcessor.initInfoSnippet("1330");
			file.setNodeid("1330");
			file.setNodeIdList("[1330]");
			file.setLocaltitle(name + " " + i);
			file.getMainstruct().put("localtitle", name + " " + i);
			Relation relation = new Relation();
			relation.setSrcInfoId(ContactsProcessor.getContactById(id).getInfoId());
			relation.setTgtInfoId(OISEditorProcessor.createInfoSnippet(file));
			relation.setType(RelationType.USER_DEFINED);
			assertTrue(OISEditorProcessor.saveRelation(relation));
		}
		ContactsCacheManager.getAppModel().setNeedLoadFile(true);
		ContactsCacheManager.getAppModel().loadPersonForFileData();
		return ContactsProcessor.getContactById(id);
	}

	/** the cells of the 文件 list's icon view, once the pane's fetch has filled it */
	private static List<IconTableData> filesShown(FileTabbedPane pane) throws Exception {
		IconView icons = (IconView) ((OIsListPane) find(pane, c -> c instanceof OIsListPane)).getViewList().get(0);
		List<IconTableData> shown = new CopyOnWriteArrayList<>();
		assertNotNull(LocalStart.waitFor(() -> {
			SwingUtilities.invokeAndWait(() -> shown.addAll(icons.getModel().getTableDatas()));
			return !shown.isEmpty();
		}, 10000), "the files are listed");
		return shown;
	}

	/** a contact's 待办 tab, its add button clicked through the tab list: a new to-do's editor opens with the contact related */
	@Test
	void aContactsTodoTabAddButtonOpensANewTodoForIt() throws Exception {
		ContactsContact contact = new ContactsContact();
		contact.setName("Iris Vale");
		contact.setType(ContactsProcessor.getContactDefaultType().getNodeId());
		contact.setCreateTime(new Date());
		contact.setUpdateTime(new Date());
		String id = ContactsProcessor.saveOne(contact, false, null);
		ContactsCacheManager.getAppModel().loadDefaultData();
		// the desktop as ODeskTopView sets it up: its session pane hidden once logged in, its frames' pane, and its action that runs the apps' actions
		JDesktopPane session = new JDesktopPane();
		session.setVisible(false);
		FrameManager.getInstance().addDesktopPane("session", session);
		FrameManager.getInstance().addDesktopPane("desktop", new OBaseDesktopPane());
		new ODeskTopAction(new ODeskTopModel(), null);
		SwingUtilities.invokeAndWait(() -> {
			ContactContentPane pane = new ContactContentPane();
			pane.showAll();
			click(find(pane, c -> c instanceof ContactListItem && ((ContactListItem) c).getContactItem().getId().equals(id)), 5, 5);
			ContactDetailPane detail = (ContactDetailPane) find(pane, c -> c instanceof ContactDetailPane);
			OTabbedList tabs = (OTabbedList) find(detail, c -> c instanceof OTabbedList && c.getParent() == detail);
			tabs.setSize(800, 40);
			// painted as on screen, which places the tabs and the selected tab's add button
			tabs.paint(new BufferedImage(800, 40, BufferedImage.TYPE_INT_ARGB).createGraphics());
			Rectangle todoTab = tabs.getModel().getItems().get(1).getArea();
			click(tabs, todoTab.x + 5, todoTab.y + todoTab.height / 2);
			tabs.paint(new BufferedImage(800, 40, BufferedImage.TYPE_INT_ARGB).createGraphics());
			Rectangle addButton = tabs.getModel().getRectSetBtn();
			click(tabs, (int) addButton.getCenterX(), (int) addButton.getCenterY());
		});
		TimeFlowEditor editor = (TimeFlowEditor) Arrays.stream(FrameManager.getInstance().getDesktopPane("desktop").getAllFrames())
				.filter(f -> f instanceof TimeFlowEditor).findFirst().orElse(null);
		assertNotNull(editor, "the new to-do's editor opens");
		List<?> related = editor.getPanel().getDestPersonName();
		SwingUtilities.invokeAndWait(editor::close);
		assertEquals(1, related.size());
		assertEquals(id, ((OContactItem) related.get(0)).getContactId());
	}

	/** the editor asked for from a related contact's block whose contact is no longer held opens nothing and throws nothing on the event thread */
	@Test
	void anEditorForARelatedContactNoLongerHeldThrowsNothing() throws Exception {
		ContactsCacheManager.getAppModel().loadDefaultData();
		OContactInnerBlock block = new OContactInnerBlock();
		block.setRelationContact(true);
		block.setContactId("contact-deleted-meanwhile");
		block.setName("Gone Away");
		Map<String, Object> params = new HashMap<>();
		params.put("data", block);
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (Arrays.stream(e.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(ContactsActionProvider.class.getName()))) {
				thrown.set(e);
			}
		});
		try {
			new ContactsActionProvider().openContactsEditor(new Object[] { params });
			LocalStart.waitFor(thrown::get, 5000);
			SwingUtilities.invokeAndWait(() -> { });
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(thrown.get());
	}

	/** a received message without a receive time, shown after one with a time, shows no time, not the earlier message's */
	@Test
	void aMessageWithoutATimeShowsNoneAfterOneWithATime() throws Exception {
		TransMessage timed = new TransMessage();
		PrivateUtil.invoke(timed, "setReceiveTime", new Class[]{Date.class}, new Object[]{new Date()});
		timed.setSenderId("10000002");
		timed.setSender(new JSONObject().put("10000002", "Bob"));
		TransMessage untimed = new TransMessage();
		untimed.setSenderId("10000003");
		untimed.setSender(new JSONObject().put("10000003", "Carol"));
		SwingUtilities.invokeAndWait(() -> {
			ContactsNewMsgsPane pane = new ContactsNewMsgsPane(null);
			pane.showMessage(timed, null, null, false);
			JLabel time = (JLabel) find(pane, c -> c instanceof JLabel && ((JLabel) c).getText() != null && ((JLabel) c).getText().matches(".*\\d.*"));
			assertNotNull(time, "the first message's time is shown");
			pane.showMessage(untimed, null, null, false);
			assertEquals("", time.getText());
		});
	}

	/** the completed button of a completed to-do's detail marks it not completed */
	@Test
	void aCompletedTodosButtonMarksItNotCompleted() throws Exception {
		InfoSnippet info = TfExplorerProcessor.initInfoSnippet("1416");
		info.setLocaltitle("Send the minutes");
		info.getMainstruct().put("localtitle", "Send the minutes");
		info.getMainstruct().put("procstarttime", new Date());
		info.getMainstruct().put("procendtime", new Date(System.currentTimeMillis() + 3600000L));
		TimeInfo timeInfo = new TimeInfo();
		timeInfo.setInfoSnippet(info);
		String isid = TimeFlowServiceUtils.addTimeInfo(timeInfo, false);
		String id = TimeFlowServiceUtils.getTimeCardByCondition("isid='" + isid + "'").get(0).getId();
		assertTrue(TimeFlowServiceUtils.setCompletedById(id, true));
		TimeCard card = TimeFlowServiceUtils.getTimeCardById(id);
		SwingUtilities.invokeAndWait(() -> {
			TodoEntityDetailPane pane = new TodoEntityDetailPane();
			pane.loadEntityData(card);
			PrivateUtil.invoke(pane, "setCompleted", new Class<?>[0], new Object[0]);
		});
		assertFalse(TimeFlowServiceUtils.getTimeCardById(id).getCompleted());
	}

	private static void click(Component c, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	private static Component find(Container container, Predicate<Component> which) {
		for (Component child : container.getComponents()) {
			Component found = which.test(child) ? child : child instanceof Container ? find((Container) child, which) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static ContactsVcard vcard(String name) {
		ContactsVcard vcard = new ContactsVcard();
		vcard.setName(name);
		vcard.setType("1580");
		vcard.setDefaultflag(false);
		vcard.setCreateTime(new Date());
		vcard.setUpdateTime(new Date());
		return vcard;
	}
}
