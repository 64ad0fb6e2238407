package com.dordenia.app.timeflow;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.timeflow.client.comp.shortcut.TimeFlowShortCutController;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.OriTimeFlowService;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.datasync.cloud.task.AppDownloadSyncTask;
import com.dordenia.framework.datasync.cloud.task.AppUploadSyncTask;
import com.dordenia.framework.datasync.cloud.task.SyncTaskGroup;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * T12: the time flow's cards go to the cloud (its stand-in) through the data sync engine and the
 * accessor the TimeFlow shortcut registers; a daily to-do with its cycle.
 */
class TimeFlowCloudSyncTest {

    private static final String MODULE = "a3447940-3682-1350-c354-47e751052";
    private static final File STATE = new File("target/test-home/timeflow-cloud.json");
    private static PipsServer pips;
    private static CloudServer cloud;
    private static String userId;
    private static final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();

    @BeforeAll
    static void signedIn() throws Exception {
        LocalStart.freshMachine();
        pips = LocalStart.startPips();
        int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
        STATE.delete();
        cloud = new CloudServer(port, STATE, null);
        cloud.start();
        DordeniaMain.main(new String[0]);
        assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 120000));
        CloudUserManageService service = CloudUserManageService.getInstance();
        String mobile = "137" + String.format("%08d", (long) (Math.random() * 100000000L));
        JSONObject sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG);
        DordeniaCloudUser user = new DordeniaCloudUser();
        user.setUserName(mobile);
        user.setMobile(mobile);
        user.setPassword(DataStoreUtil.encryptStrBySHA256("tf-pass"));
        userId = service.register(user, sms.optString("result")).optString("result");
        service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("tf-pass"));
        service.setCurrentUser(service.getCurrentLogonUserFromCloud());
        new OriTimeFlowService();
        new OriExplorerService();
        new TimeFlowShortCutController().desktopStartNotice(); // registers the sync accessor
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
        Date start = new Date(System.currentTimeMillis() + 86400000L);
        info.getMainstruct().put("localtitle", "每日晨跑");
        info.getMainstruct().put("procstarttime", start);
        info.getMainstruct().put("procendtime", new Date(start.getTime() + 3600000L));
        info.getMainstruct().put("cycle_type", "2");
        info.getMainstruct().put("cycle_unit", 0);
        info.getMainstruct().put("cycle_frequency", 0);
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setInfoSnippet(info);
        assertNotNull(TimeFlowServiceUtils.addTimeInfo(timeInfo, false));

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
        while ((event = events.poll(60, TimeUnit.SECONDS)) != null && event < 3) {
        }
        JSONObject data = new JSONObject(Files.readString(STATE.toPath(), StandardCharsets.UTF_8))
                .getJSONObject("sync").getJSONObject(userId).getJSONObject(MODULE).getJSONObject("data");
        boolean found = false;
        for (String id : data.keySet()) {
            String card = new String(Base64.getDecoder().decode(data.getString(id)), StandardCharsets.UTF_8);
            found |= card.contains("每日晨跑") && card.contains("\"cycleid\":2");
        }
        assertTrue(found, data.toString());
    }
}
