/*
 * Registers a new user against a local CloudServer whose state persists to a JSON file, then
 * drives the time flow's cloud data sync end to end. Uploads run through a task group (download
 * first, then upload) or through the automatic sync engine, and are checked by decoding the
 * records in that file. Downloads are checked by handing a record file to
 * TimeFlowDataSyncAccessor.handleBusinessDatas while a download group runs, then reading the
 * resulting card or failure list. The static pips, cloud, userId and events fields are set once in
 * signedIn and shared by all tests. signedIn starts pips before reading the configured cloud port,
 * and starts the cloud server before the app's main logs in.
 */
package com.dordenia.app.timeflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.contacts.datasync.ContactsDataSyncAccessor;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.percept.sync.ExplorerDataSyncAccessor;
import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.LessonTime;
import com.dordenia.app.explorer.widget.basic.model.SchoolTime;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.timeflow.client.comp.shortcut.TimeFlowShortCutController;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.cloud.newmsg.TimeFlowSingleNewMsgFrame;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.client.comp.list.OTimeFlowISListPane;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.datasync.cloud.TimeFlowDataSyncAccessor;
import com.dordenia.app.timeflow.datasync.cloud.faildetails.DataSyncFailDetailsPane;
import com.dordenia.app.timeflow.datasync.cloud.faildetails.SyncFailedShower;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.OriTimeFlowService;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.core.AutoSyncEngine;
import com.dordenia.framework.datasync.cloud.entity.UpdateRecord;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.datasync.cloud.util.CloudDataSyncConstants;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The time flow's cards go to the cloud (its stand-in) through the data sync engine and the
 * accessor the TimeFlow shortcut registers; a daily to-do with its cycle.
 */
class TimeFlowCloudSyncTest {

    /**
     * Module id used for every sync group, task, listener and update record here, and the key
     * under which the cloud state file keeps this user's time flow data.
     */
    private static final String MODULE = "a3447940-3682-1350-c354-47e751052";
    /**
     * Ids under which the explorer's and the contacts' accessors are registered in the automatic
     * sync test.
     */
    private static final String PIPS = "a3447940-3682-1350-c354-47e751050";
    private static final String CONTACTS = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
    /**
     * The cloud server persists to this file; it is deleted before the server starts, so each run
     * begins with no cloud data, and cloudCard reads it back.
     */
    private static final File STATE = new File("target/test-home/timeflow-cloud.json");
    private static PipsServer pips;
    private static CloudServer cloud;
    /**
     * Returned by register; it keys this user's data in the state file and is the sender of the
     * shared to-do.
     */
    private static String userId;
    /**
     * Filled with each event type the MODULE listener receives; syncTimeFlow clears it and waits
     * on it.
     */
    private static final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();

    @BeforeAll
    static void signedIn() throws Exception {
        LocalStart.freshMachine();
        pips = LocalStart.startPips();
        // The server listens on the port of the configured cloud URL, so the client's requests
        // reach it.
        int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
        STATE.delete();
        cloud = new CloudServer(port, STATE, null);
        cloud.start();
        DordeniaMain.main(new String[0]);
        assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 120000));
        CloudUserManageService service = CloudUserManageService.getInstance();
        // Random zero-padded eight-digit suffix: 0.0123 × 100,000,000 gives 1,230,000, formatted
        // "01230000", so the mobile is "13701230000".
        String mobile = "137" + String.format("%08d", (long) (Math.random() * 100000000L));
        JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
        DordeniaCloudUser user = new DordeniaCloudUser();
        user.setUserName(mobile);
        user.setMobile(mobile);
        user.setPassword(DataStoreUtil.encryptStrBySHA256("tf-pass"));
        // The SMS reply's "result" is passed as the verification code, and the register reply's
        // "result" becomes userId.
        userId = service.register(user, sms.optString("result")).optString("result");
        // Register and login hash the same password the same way, so the login matches the stored
        // one.
        service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("tf-pass"));
        service.setCurrentUser(service.getCurrentLogonUserFromCloud());
        new OriTimeFlowService();
        new OriExplorerService();
        new TimeFlowShortCutController().desktopStartNotice(); // registers the sync accessor
        // Each sync event of MODULE puts its type on events.
        CloudDataSyncService.getInstance().registerListener(MODULE, e -> events.add(e.getEventType()));
    }

    @AfterAll
    static void stop() {
        cloud.stop();
        pips.stop();
    }

    @Test
    void aDailyToDoGoesToTheCloudWithItsCycle() throws Exception {
        InfoSnippet info = TfExplorerProcessor.initInfoSnippet("1416");
        info.setLocaltitle("每日晨跑");
        // Starts one day ahead (86,400,000 ms) and ends one hour later (3,600,000 ms).
        Date start = new Date(System.currentTimeMillis() + 86400000L);
        info.getMainstruct().put("localtitle", "每日晨跑");
        info.getMainstruct().put("procstarttime", start);
        info.getMainstruct().put("procendtime", new Date(start.getTime() + 3600000L));
        // cycle_type "2" is expected to reach the cloud record as "cycleid":2.
        info.getMainstruct().put("cycle_type", "2");
        info.getMainstruct().put("cycle_unit", 0);
        info.getMainstruct().put("cycle_frequency", 0);
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setInfoSnippet(info);
        // A null result from addTimeInfo means the card was not added.
        assertNotNull(TimeFlowServiceUtils.addTimeInfo(timeInfo, false));
        syncTimeFlow();
        // On failure the whole state file is shown.
        assertTrue(cardInCloud("每日晨跑", "\"cycleid\":2"), Files.readString(STATE.toPath()));
    }

    /** A memorial's 重复 (每年) goes to the cloud with its card and comes down with it on another machine */
    @Test
    void aMemorialTravelsWithItsRepeat() throws Exception {
        InfoSnippet info = TfExplorerProcessor.initInfoSnippet("1316");
        info.setLocaltitle("Wedding day 3");
        info.getMainstruct().put("localtitle", "Wedding day 3");
        info.getMainstruct().put("commemortime", new SimpleDateFormat("yyyy-MM-dd").parse("2020-05-20"));
        // cycle_type "8" is expected in the cloud record as "cycleid":8.
        info.getMainstruct().put("cycle_type", "8");
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setInfoSnippet(info);
        assertNotNull(TimeFlowServiceUtils.addTimeInfo(timeInfo, false));
        syncTimeFlow();
        String card = cloudCard("Wedding day 3");
        assertTrue(card != null && card.contains("\"cycleid\":8"), card);

        // the same record coming down to another machine (its id and title new here, as nothing here may have them)
        String id = DataStoreUtil.createGlobalID();
        // Every occurrence of the uploaded record's id is swapped for a fresh id and the title
        // gets a new suffix, so the download creates a record rather than matching the local one.
        String other = card.replace(new JSONObject(card).getJSONObject("data").getString("id"), id).replace("day 3", "day 3 there");
        // An empty list means handleBusinessDatas reported no failed record.
        assertEquals(new ArrayList<String>(), download(id, other));
        InfoSnippet down = TfExplorerProcessor.getInfoSnippet(TimeFlowServiceUtils.getTimeCardById(id).getIsid());
        // The value read back after download is "8-5", not the "8" put in before upload.
        assertEquals("8-5", down.getMainstruct().get("cycle_type"));
    }

    /**
     * Clears stale events first so an earlier run's completion cannot end the wait. It then runs
     * download at step 1 and upload at step 2 in one group listening on MODULE.
     */
    private static void syncTimeFlow() throws Exception {
        events.clear();
        SyncTaskGroup group = new SyncTaskGroup();
        group.setModuleId(MODULE);
        group.addListenModule(MODULE);
        AppDownloadSyncTask down = new AppDownloadSyncTask();
        down.setModuleId(MODULE);
        down.setSyncTaskGroup(group);
        AppUploadSyncTask up = new AppUploadSyncTask();
        up.setModuleId(MODULE);
        up.setSyncTaskGroup(group);
        group.addSyncTask(1, down);
        group.addSyncTask(2, up);
        CloudDataSyncService.getInstance().startSync(group);
        Integer event;
        // Polls up to 60 s per event. It stops on a timeout (null) or on the first event type not
        // below EVENT_COMPLETE, then waits up to 90,000 ms for the service to report no sync in
        // progress.
        while ((event = events.poll(60, TimeUnit.SECONDS)) != null && event < CloudDataSyncConstants.EVENT_COMPLETE) {
        }
        assertNotNull(LocalStart.waitFor(() -> !CloudDataSyncService.getInstance().isSyncInProgress(), 90000));
    }

    /** with the time flow's automatic sync on (设置 › 同步 › 时间流), the engine's pass puts a card to the cloud */
    @Test
    void automaticSyncPutsACardToTheCloud() throws Exception {
        // as the explorer's and the contacts' desktop shortcuts do: the automatic sync runs the sync of all data
        CloudDataSyncService.getInstance().registerAccessor(PIPS, new ExplorerDataSyncAccessor(PIPS));
        // With all three accessors registered, the engine's pass covers the explorer's, the
        // contacts' and the time flow's data.
        CloudDataSyncService.getInstance().registerAccessor(CONTACTS, new ContactsDataSyncAccessor());
        InfoSnippet info = TfExplorerProcessor.initInfoSnippet("1416");
        info.setLocaltitle("自动同步的卡");
        info.getMainstruct().put("localtitle", "自动同步的卡");
        info.getMainstruct().put("procstarttime", new Date(System.currentTimeMillis() + 86400000L));
        // Starts one day ahead; ends 90,000,000 ms from now, one hour after the start.
        info.getMainstruct().put("procendtime", new Date(System.currentTimeMillis() + 90000000L));
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setInfoSnippet(info);
        assertNotNull(TimeFlowServiceUtils.addTimeInfo(timeInfo, false));
        // Sync type 1 for MODULE turns its automatic sync on; finally sets it back to 0 even if
        // the wait fails, so later tests do not run with it on.
        CloudDataSyncService.getInstance().setSyncType(MODULE, 1);
        try {
            AutoSyncEngine engine = new AutoSyncEngine();
            // A daemon thread, so the engine never keeps the JVM alive; nothing here stops it.
            engine.setDaemon(true);
            engine.start();
            // Every string contains "", so only the title decides whether the card is found.
            assertNotNull(LocalStart.waitFor(() -> cardInCloud("自动同步的卡", ""), 90000));
        } finally {
            CloudDataSyncService.getInstance().setSyncType(MODULE, 0);
        }
    }

    /**
     * For the time flow, on a fresh machine: the explorer's sync of the same run has brought
     * down a 纪念日's item (no card); the card's record, whose id is its item's, comes down onto it
     */
    @Test
    void aDownloadedCardTakesTheItemTheExplorerBroughtDown() throws Exception {
        TimeFlowDataSyncAccessor accessor = new TimeFlowDataSyncAccessor();
        String id = DataStoreUtil.createGlobalID();
        // The item's type comes from the accessor's getDefaultChild for "1045", not from the code
        // itself.
        InfoSnippet info = TfExplorerProcessor.initInfoSnippet(accessor.getDefaultChild("1045", true));
        // The item takes the record's id, so the downloaded card can attach to it.
        info.setId(id);
        info.setLocaltitle("结婚纪念日");
        info.getMainstruct().put("localtitle", "结婚纪念日");
        info.getMainstruct().put("commemortime", new Date());
        TimeFlowExplorerAccess.getInstance().createInfoSnippets(new ArrayList<>(List.of(info)));
        long now = System.currentTimeMillis();
        // A version 1 record whose id equals the item's id; times are epoch milliseconds.
        assertEquals(new ArrayList<String>(), download(id, "{\"version\":{\"cur\":1,\"min\":1},\"data\":{\"id\":\"" + id
                + "\",\"type\":\"1045\",\"localtitle\":\"结婚纪念日\",\"source\":\"0\",\"commemortime\":" + now
                + ",\"remindtime\":-1,\"infocategory\":1,\"createtime\":" + now + ",\"updatetime\":" + now + "}}"));
        // The card must point at the existing item by its isid.
        assertEquals(id, TimeFlowServiceUtils.getTimeCardById(id).getIsid());
    }

    /**
     * The lesson on a fresh machine: the explorer's sync has brought down the timetable's item (no
     * cards); its lesson's record (infocategory 5, the lesson time's id) comes down and the item's cards
     * are made, with the completion the record carries
     */
    @Test
    void aDownloadedLessonGetsItsCards() throws Exception {
        SchoolTime first = new SchoolTime();
        first.setLessonIndex(1);
        first.setStartTime("08:00");
        first.setEndTime("08:45");
        SchoolTimeTable table = new SchoolTimeTable();
        table.setId("stt-sync");
        // The timetable id "stt-sync" is what the lesson time refers to.
        table.setSchoolTimes(List.of(first));
        String timeId = DataStoreUtil.createGlobalID();
        LessonTime time = new LessonTime(); // Mondays of weeks 1 and 2, lesson 1
        time.setId(timeId);
        time.setSchoolTimeTableId("stt-sync");
        time.setLessonWeeks(new int[] { 1, 2 });
        time.setLessonWeekIndex("1");
        time.setLessonIndex(new int[] { 1 });
        Lesson lesson = new Lesson();
        lesson.setId(DataStoreUtil.createGlobalID());
        lesson.setLocalTitle("Physics");
        lesson.setLessonTimes(List.of(time));
        String id = DataStoreUtil.createGlobalID();
        InfoSnippet info = TfExplorerProcessor.initInfoSnippet("1584");
        info.setId(id);
        info.setLocaltitle("Spring term 62");
        info.getMainstruct().put("localtitle", "Spring term 62");
        info.getMainstruct().put("procstarttime", new Date());
        // Two school weeks, matching the lesson weeks 1 and 2.
        info.getMainstruct().put("schoolweeknum", 2);
        info.getMainstruct().put("schooltimetable", OISEditorTool.transSchoolTimeTablesTotruct(List.of(table)));
        info.getMainstruct().put("lessons", OISEditorTool.transLessonsToStruct(info, List.of(lesson)));
        TimeFlowExplorerAccess.getInstance().createInfoSnippets(new ArrayList<>(List.of(info)));
        // The record's id is the lesson time's id and its infoid is the item's id; "completed"
        // main 1 is expected to make the card completed.
        assertEquals(new ArrayList<String>(), download(timeId, "{\"version\":{\"cur\":2,\"min\":2},\"data\":{\"id\":\"" + timeId
                + "\",\"infoid\":\"" + id + "\",\"type\":\"1583\",\"infocategory\":5,\"source\":\"0\",\"completed\":{\"main\":1}}}"));
        TimeCard card = TimeFlowServiceUtils.getTimeCardById(timeId);
        // The card must exist, belong to the item, and be completed.
        assertTrue(card != null && id.equals(card.getIsid()) && card.getCompleted(), String.valueOf(card));
    }

    /**
     * a lunar 纪念日 whose record is newer than this machine reads stays behind; the sync's list of
     * failures shows it by the lunar calendar its record names
     */
    @Test
    void aLunarMemorialThatCannotComeDownIsListedByItsLunarCalendar() throws Exception {
        String id = DataStoreUtil.createGlobalID();
        long now = System.currentTimeMillis();
        TimeFlowDataSyncAccessor accessor = new TimeFlowDataSyncAccessor();
        // Version 99 for both cur and min, so the record is expected back as the only failure.
        assertEquals(List.of(id), download(accessor, id, "{\"version\":{\"cur\":99,\"min\":99},\"data\":{\"id\":\"" + id
                + "\",\"type\":\"1045\",\"localtitle\":\"奶奶的生日\",\"source\":\"0\",\"commemortime\":" + now
                + ",\"calendartype\":\"1\",\"remindtime\":-1,\"infocategory\":1,\"createtime\":" + now + ",\"updatetime\":" + now + "}}"));
        // Runs before the failure pane is built, and that pane reads its model from
        // target/test-home/failed.
        accessor.completeSync(null);
        DataSyncFailDetailsPane pane = new DataSyncFailDetailsPane(SyncFailedShower.getInstance().createModel("target/test-home/failed"));
        List<TimeFlowISNode> listed = new ArrayList<>();
        // The pane's components are walked on the event thread.
        SwingUtilities.invokeAndWait(() -> collectListed(pane, listed));
        TimeFlowISNode node = listed.stream().filter(n -> id.equals(n.getTfId())).findFirst().orElse(null);
        assertNotNull(node, "listed among the failures");
        // The calendar type listed must be the record's "calendartype" "1".
        assertEquals("1", node.getCalendarType());
    }

    /** a shared to-do saved from its new-message frame keeps the id its sender gave it, so a second receipt finds it */
    @Test
    void aSavedShareKeepsItsSendersId() throws Exception {
        String id = DataStoreUtil.createGlobalID();
        long now = System.currentTimeMillis();
        TransMessage todo = new TransMessage();
        todo.setSubject("交电费");
        todo.setChannel("timeflow");
        todo.setSenderId(userId);
        // Sender is a map from userId to a display name.
        todo.setSender(new JSONObject().put(userId, "阿甲"));
        // A share action whose data carries the sender's id, type, title and a one-hour start and
        // end.
        todo.setBody(new JSONObject().put("action", "share").put("datastructurestate", 1)
                .put("data", new JSONObject().put("id", id).put("type", "1138").put("localtitle", "交电费")
                        .put("start", now).put("end", now + 3600000L)));
        SwingUtilities.invokeAndWait(() -> {
            TimeFlowSingleNewMsgFrame frame = new TimeFlowSingleNewMsgFrame();
            frame.showMessage(todo, null);
            // Acts as the save button: any source with the action command "SaveToLocal".
            frame.actionPerformed(new ActionEvent(new OButtonEx("", OButtonExModel.ButtonLevel.FUNCTION,
                    OButtonExModel.ButtonUsage.LIGHTBACKGROUND), 0, "SaveToLocal"));
        });
        // Waits up to 20,000 ms for a card under the sender's id.
        assertNotNull(LocalStart.waitFor(() -> TimeFlowServiceUtils.getTimeCardById(id), 20000), "saved under the sender's id");
    }

    /**
     * Searches the tree for list panes, adds every node of every row of their models, and does not
     * search inside a list pane.
     */
    private static void collectListed(Container c, List<TimeFlowISNode> listed) {
        for (Component child : c.getComponents()) {
            if (child instanceof OTimeFlowISListPane) {
                for (TimeFlowISNode[] row : ((OTimeFlowISListPane) child).getModel().getDataList()) {
                    listed.addAll(List.of(row));
                }
            } else if (child instanceof Container) {
                collectListed((Container) child, listed);
            }
        }
    }

    /** the card's record handed to the accessor as its download hands them, while a download of the time flow runs */
    private static List<String> download(String id, String content) throws Exception {
        return download(new TimeFlowDataSyncAccessor(), id, content);
    }

    /**
     * Writes the record to a file named by the id under target/test-home and builds an ADD update
     * record for it. On the group's EVENT_START the listener passes both to handleBusinessDatas
     * and queues the returned failure list. The listener key includes the id, so each call has its
     * own key.
     */
    private static List<String> download(TimeFlowDataSyncAccessor accessor, String id, String content) throws Exception {
        File file = new File("target/test-home", id);
        Files.writeString(file.toPath(), content);
        UpdateRecord record = new UpdateRecord();
        record.setModuleId(MODULE);
        record.setDataId(id);
        record.setDataType("1");
        record.setRecordType(CloudDataSyncConstants.RECORD_TYPE_ADD);
        record.setRecordTime(new Date());
        LinkedBlockingQueue<List<String>> failed = new LinkedBlockingQueue<>();
        CloudDataSyncService.getInstance().registerListener("timeflow-download-" + id, e -> {
            if (e.getEventType() == CloudDataSyncConstants.EVENT_START) {
                failed.add(accessor.handleBusinessDatas(List.of(file), List.of(record)));
            }
        });
        SyncTaskGroup group = new SyncTaskGroup();
        group.setModuleId(MODULE);
        group.addListenModule("timeflow-download-" + id);
        AppDownloadSyncTask down = new AppDownloadSyncTask();
        down.setModuleId(MODULE);
        down.setSyncTaskGroup(group);
        group.addSyncTask(1, down);
        CloudDataSyncService.getInstance().startSync(group);
        // Returns null if no failure list arrives within 60 s, which fails the callers'
        // assertEquals.
        return failed.poll(60, TimeUnit.SECONDS);
    }

    private static boolean cardInCloud(String title, String part) throws Exception {
        String card = cloudCard(title);
        return card != null && card.contains(part);
    }

    /**
     * Reads the state file as UTF-8 and follows "sync", then userId, then MODULE; null if the file
     * is missing or that module is absent. Its "data" maps ids to Base64 JSON records; each is
     * decoded and the first containing the title is returned. Key order is unspecified, so with
     * two matching titles either may come back.
     */
    private static String cloudCard(String title) throws Exception {
        JSONObject data = STATE.exists() ? new JSONObject(Files.readString(STATE.toPath(), StandardCharsets.UTF_8))
                .optJSONObject("sync").optJSONObject(userId).optJSONObject(MODULE) : null;
        if (data == null) {
            return null;
        }
        for (String id : data.getJSONObject("data").keySet()) {
            String card = new String(Base64.getDecoder().decode(data.getJSONObject("data").getString(id)), StandardCharsets.UTF_8);
            if (card.contains(title)) {
                return card;
            }
        }
        return null;
    }
}
