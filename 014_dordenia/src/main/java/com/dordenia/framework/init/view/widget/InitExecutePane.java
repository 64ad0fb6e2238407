/*
 * Runs the last init step on a background thread. It copies the choices held in InitCache onto the
 * local cloud user and PIPS user records, pushes the name and head image to the cloud, and loads
 * app services. For a new user it also creates a first time period, then either applies node
 * enable settings or waits for a cloud tree sync. Each stage posts its text and step index to the
 * label and progress bar through the Swing event thread. Both paths finish with windUp, which runs
 * update finishing work and records the installed version, and then completeInit, which fires a
 * navigation event.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.desktop.utils.DesktopHandler;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.utils.InitUtil;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.init.view.widget.model.PercNodeParam;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.sync.PipsCloudSyncService;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysupd.execute.UpdExecute;
import com.dordenia.framework.user.data.ClientActivityRecord;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.framework.widget.basic.OProgressBar;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * Init navigation pane: doInit starts the work thread, and getNaviTitle supplies the title shown
 * for this step.
 */
public class InitExecutePane extends InitBusinessPane{

    private Logger logger = OriLog.getLogger(InitExecutePane.class);

    /**
     * Its total step count is set by doInit to 6 or 5, and updateProgressBar moves it to the index
     * of the step that has just started.
     */
    private OProgressBar progressBar;
    private UIAdapterUtil adapterUtil;
    /**
     * Shows the text of the current step, centred over the full pane width.
     */
    private JLabel executeInfo;
    /**
     * Both service singletons are fetched once in the constructor and read by the two execute
     * paths and by createCurrentTimeperiod.
     */
    private CloudUserManageService cloudUserManageService;
    private PipsUserManageService pipsUserManageService;

    public InitExecutePane() {
        setLayout(null);
        setOpaque(false);
        // Must be set before initComponents, which reads colors and fonts from it, and before any
        // layout pass, which reads spacing and font height.
        adapterUtil = UIAdapterUtil.getInstance();
        cloudUserManageService = CloudUserManageService.getInstance();
        pipsUserManageService = PipsUserManageService.getInstance();
        initComponents();
        // Installed only after initComponents, because layoutContainer sets bounds on progressBar
        // and executeInfo and needs both to exist.
        setLayout(new InitExecutePaneLayout());
    }

    private void initComponents(){
        progressBar = new OProgressBar();
        progressBar.setOrientation(1);
        progressBar.getUIModel().setForegroundColor(adapterUtil.getGlobalColor("WHITE"));
        progressBar.getUIModel().setBackgroundColor(adapterUtil.getGlobalColor("SOFT_BLUE1"));
        add(progressBar);

        executeInfo = new JLabel();
        executeInfo.setForeground(adapterUtil.getGlobalColor("WHITE"));
        executeInfo.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        executeInfo.setHorizontalAlignment(SwingConstants.CENTER);
        add(executeInfo);
    }

    @Override
    public void doInit(){
        // The work runs off the event thread because it sleeps, calls remote services and may
        // block for up to a minute on a sync; every UI change is sent back through invokeLater.
        Thread executeThread = new Thread(new Runnable() {
            public void run() {
                // Runs before the user branch is chosen, so both execute paths start only after it
                // returns.
                checkAndWaitPipsUserCreated();
                Boolean isNewUser = (Boolean) DordeniaSystem.getInstance().getProperty("isnewuser");
                // A missing (null) property takes the old-user path.
                if (isNewUser == Boolean.TRUE) {
                    // Matches the highest index the new-user path passes to updateProgressBar,
                    // which runs from 0 to 6.
                    progressBar.setTcount(6);
                    try {
                        // Any exception is logged, and completeInit is then called so the
                        // navigation event is still fired.
                        executeForNewUser();
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                        completeInit();
                    }
                } else {
                    // The old-user path passes indexes 0 to 5.
                    progressBar.setTcount(5);
                    executeForOldUser();
                }
            }
        });
        executeThread.setName("InitExecuteThread");
        executeThread.start();
    }

    private void executeForNewUser() throws Exception{
        logger.info("start init execute for newuser");
        // Step 0 is followed by a 500 ms pause; an interrupt or other exception during the pause
        // is only logged, and the steps carry on.
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Start"),0);
        try {
            Thread.sleep(500L);
        }catch(Exception ex){
            logger.error(ex);
        }
        logger.info("start create user");
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_UserInfo"),1);
        // cloudUser is null when there is no cloud account, which selects the guest branches
        // below; pipsUser is read in both branches.
        DordeniaCloudUser cloudUser = cloudUserManageService.getCurrentUser();
        PipsUser pipsUser = pipsUserManageService.getCurrentUser();
        // With a cloud account, the wizard's name, experience-program choice and head image
        // replace the cloud user's values. The user is then saved locally and pushed to the cloud.
        if(cloudUser != null){
            logger.info("clouduser is not null");
            cloudUser.setFullName(InitCache.getFullName());
            cloudUser.setJoinUserExpeProgram(InitCache.getUserExpeProgram());
            cloudUser.setUserhead(InitCache.getHeadIcon());
            // The vCard flag follows the PIPS user, and a null flag becomes false.
            if(pipsUser.getvCardCreated() == null){
                cloudUser.setvCardCreated(false);
            }else {
                cloudUser.setvCardCreated(pipsUser.getvCardCreated());
            }
            boolean addRet = cloudUserManageService.addUserToLocal(cloudUser);
            logger.info("add clouduser to local addret："+ addRet);
            // Name and head image are sent to the cloud only when they are non-empty, and each
            // reply object is logged.
            if(cloudUser.getFullName() != null && !cloudUser.getFullName().isEmpty()) {
                JSONObject updFullNameRet = cloudUserManageService.updateFullNameToCloud(cloudUser.getFullName());
                logger.info("update fullname to cloud upret："+updFullNameRet.toString());
            }
            if(cloudUser.getUserhead() != null && cloudUser.getUserhead().length > 0) {
                JSONObject updUserHeadRet = cloudUserManageService.updateUserHeadToCloud(cloudUser.getUserhead());
                logger.info("update userhead to cloud upret："+updUserHeadRet.toString());
            }
        }else{
            // Without a cloud account, a guest is registered with the cached name and head image
            // instead.
            cloudUserManageService.registerGuest(InitCache.getFullName(),"","",InitCache.getHeadIcon());
        }
        // A client record is created in both cases. The activity record is tied to the user id or,
        // failing that, to the current guest's id; if there is no guest either, neither id is set.
        String clientId = cloudUserManageService.createClientInfo();
        ClientActivityRecord record = new ClientActivityRecord();
        record.setClientId(clientId);
        if(cloudUser != null) {
            record.setUserId(cloudUser.getUserId());
        }else{
            DordeniaGuest guest = cloudUserManageService.getCurrentGuest();
            if(guest != null){
                record.setGuestId(guest.getGuestId());
            }
        }
        record.setEventType(1);
        record.setEventTime(new Date());
        record.setEventData("");
        cloudUserManageService.createClientActivityRecord(record);

        // The PIPS user takes the cached name, and its userName is copied from that name, so the
        // two are equal. The mobile number is copied only when a cloud user exists.
        pipsUser.setFullName(InitCache.getFullName());
        pipsUser.setUserName(pipsUser.getFullName());
        pipsUser.setJoinUserExpeProgram(InitCache.getUserExpeProgram());
        pipsUser.setActivetp("1");
        pipsUser.setUserhead(InitCache.getHeadIcon());
        if(cloudUser != null) {
            pipsUser.setMobileNo(cloudUser.getMobile());
        }
        pipsUser.setLastLoginDeviceId(DeviceUtils.getDeviceId());
        // Unlike the cloud copy above, this sets the null vCard flag on the PIPS user itself.
        if(pipsUser.getvCardCreated()==null){
            pipsUser.setvCardCreated(false);
        }
        boolean updateRet = pipsUserManageService.updateUser(pipsUser);
        logger.info("update pipsuser updateret："+updateRet);

        // Step 2. createCurrentTimeperiod reports failures inside the returned object instead of
        // throwing, so toString on the next lines always has an object to work on.
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_CreateTimeperiod"),2);
        JSONObject tpRet = createCurrentTimeperiod();
        logger.info("create current timeperiod："+tpRet.toString());

        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_loadServices"),3);
        // Loaded before steps 4 and 5, which call OriExplorerService operations through
        // Service.execute.
        ServiceBus.loadAppServices();
        logger.info("load app services");

        //云端同步Pipstree并合并
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_PipsSet"),4);
        // Node parameters are applied directly for a guest, and for a cloud user when InitCache
        // says no tree sync is needed. When the sync path is taken, updatePercNodesParams is not
        // called.
        if(cloudUser == null){
            //不需要同步
            updatePercNodesParams();
        }else {
            boolean needSyncMergeSensestru = InitCache.isNeedSyncSensestruForInit();
            if(!needSyncMergeSensestru){
                //不需要合并节点树，直接更新节点参数
                updatePercNodesParams();
            }else {
                // A lock plus a one-element array let the anonymous listener set a flag that this
                // thread can read, since captured locals must be final.
                final Object asyncLock = new Object();
                final boolean[] syncEnded = new boolean[1];
                CloudDataSyncListener tmpListener = new CloudDataSyncListener() {
                    @Override
                    public void notifyStateChanged(CloudDataSyncEvent event) {
                        // start and progress events keep waiting, any other event ends the wait
                        switch (event.getEventType()) {
                            case 0:
                            case 1:
                            case 9:
                            case 10:
                            case 11:
                                break;
                            default:
                                // The flag is set under the same lock the waiting thread checks it
                                // with, so that thread either sees it already set or is woken by
                                // notify.
                                synchronized (asyncLock) {
                                    syncEnded[0] = true;
                                    asyncLock.notify();
                                }
                                break;
                        }
                    }
                };
                // The listener is registered before the sync is started, so an ending event from a
                // sync that finishes quickly still sets the flag.
                CloudDataSyncService.getInstance().registerListener("76c295a8-c1e7-406f-8842-05149d4867af", tmpListener);
                PipsCloudSyncService.getInstance().syncSensestruNow();
                synchronized (asyncLock) {
                    try {
                        // The flag is checked first because the ending event may come before this
                        // thread takes the lock. The wait is capped at 60,000 ms, and after a
                        // timeout or an interrupt init simply continues.
                        if (!syncEnded[0]) {
                            asyncLock.wait(60*1000);
                        }
                    } catch (InterruptedException e) {
                    }
                }
                // Removed under the same key after the wait, whether the sync ended or timed out.
                CloudDataSyncService.getInstance().unRegisterListener("76c295a8-c1e7-406f-8842-05149d4867af");
            }
        }

        //初始化信息体验馆
        if(needInitExplorerInfo()){
            updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_InitInfo"),5);
            initExplorerInfo();
        }else{
            updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_PipsSet"),5);
        }

        // Step 6 is last, so the bar reaches its total of 6 before the navigation event is posted.
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Enter"),6);
        windUp();
        completeInit();
        logger.info("init execute for newuser finished , start go into the desktop");
    }

    private void executeForOldUser(){
        logger.info("start init execute for olduser");
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Start"),0);
        try {
            Thread.sleep(500L);
        }catch(InterruptedException ex){
            logger.error(ex);
        }
        logger.info("start create user");
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_UserInfo"),1);
        DordeniaCloudUser cloudUser = cloudUserManageService.getCurrentUser();
        PipsUser pipsUser = pipsUserManageService.getCurrentUser();
        // For an existing user, the cloud head image and name are kept when they are set and
        // filled from the PIPS user only when empty. Province, city, program flag, email,
        // birthday, calendar type and gender are always taken from the PIPS user.
        if(cloudUser != null){
            logger.info("clouduser is not null");
            byte[] headIcon = cloudUser.getUserhead();
            if(headIcon == null || headIcon.length == 0){
                cloudUser.setUserhead(pipsUser.getUserhead());
            }
            String fullName = cloudUser.getFullName();
            if(fullName == null || fullName.isEmpty()){
                cloudUser.setFullName(pipsUser.getFullName());
            }
            cloudUser.setProvince(pipsUser.getProvince());
            cloudUser.setCity(pipsUser.getCity());
            cloudUser.setJoinUserExpeProgram(pipsUser.getJoinUserExpeProgram());
            cloudUser.setEmail(pipsUser.getMailAdd());
            cloudUser.setBirthday(pipsUser.getBirthday());
            cloudUser.setCalendarType(pipsUser.getCalendarType());
            cloudUser.setGender(pipsUser.getGender());
            if(pipsUser.getvCardCreated() == null){
                cloudUser.setvCardCreated(false);
            }else {
                cloudUser.setvCardCreated(pipsUser.getvCardCreated());
            }
            boolean addRet = cloudUserManageService.addUserToLocal(cloudUser);
            logger.info("add clouduser to local addret："+ addRet);
            if(cloudUser.getFullName() != null && !cloudUser.getFullName().isEmpty()) {
                JSONObject updFullNameRet = cloudUserManageService.updateFullNameToCloud(cloudUser.getFullName());
                logger.info("update fullname to cloud upret："+updFullNameRet.toString());
            }
            if(cloudUser.getUserhead() != null && cloudUser.getUserhead().length > 0) {
                JSONObject updUserHeadRet = cloudUserManageService.updateUserHeadToCloud(cloudUser.getUserhead());
                logger.info("update userhead to cloud upret："+updUserHeadRet.toString());
            }
        }

        // Step 2 reuses the step 1 text. The PIPS user then takes back the cloud name, head image
        // and mobile number so the two records agree, while the device id is updated for every
        // user.
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_UserInfo"),2);
        if(cloudUser != null){
            pipsUser.setFullName(cloudUser.getFullName());
            pipsUser.setUserName(pipsUser.getFullName());
            pipsUser.setUserhead(cloudUser.getUserhead());
            pipsUser.setMobileNo(cloudUser.getMobile());
        }
        pipsUser.setLastLoginDeviceId(DeviceUtils.getDeviceId());
        boolean updateRet = pipsUserManageService.updateUser(pipsUser);
        logger.info("update pipsuser updateret："+updateRet);

        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_loadServices"),3);
        ServiceBus.loadAppServices();
        logger.info("load app services");

        // On this path step 4 only posts text; no node update or sync is done.
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_PipsSet"),4);

        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Enter"),5);
        windUp();
        completeInit();
        logger.info("init execute for olduser finished , start go into the desktop");
    }

    private void windUp(){
        //执行更新结束收尾动作
        try {
            // All steps share one try block, so a failure in one skips those after it; for
            // example, an exception in UpdExecute leaves the version unrecorded. The failure is
            // only logged, and the caller still goes on to completeInit.
            DesktopHandler.getInstance().deleteRegLockFile();

            UpdExecute updExecute = new UpdExecute();
            updExecute.execute();

            String curVersion = VersionManageService.getInstance().getVersion();
            String curPatch = VersionManageService.getInstance().getPatch();
            // The version is always recorded, and the patch only when it is non-empty.
            VersionManageService.getInstance().addInstall(curVersion);
            if (curPatch != null && !curPatch.isEmpty()) {
                VersionManageService.getInstance().addInstall(curPatch);
            }
        } catch (Exception ex) {
            logger.error(ex);
        }

    }

    private void completeInit(){
        // Posted to the event thread because it is called from the work thread. invokeLater runs
        // tasks in order, so the navigation event comes after every progress update queued before
        // it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                NaviChangeEvent event = new NaviChangeEvent(14);
                fireNavigationChanged(event);
            }
        });
    }

    private void updateProgressBar(String text,int count){
        // text and count are captured by the runnable and applied on the event thread; queued
        // updates run in call order, so the bar steps forward in sequence.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                executeInfo.setText(text);
                progressBar.setProgress(count);
                progressBar.repaint();
            }
        });
    }

    /**
     * Places the label and bar from the parent size alone. Both size queries return zero, so the
     * pane's size is left to its container.
     */
    private class InitExecutePaneLayout implements LayoutManager{

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0,0);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0,0);
        }

        /**
         * Example with width 800, height 600, spacing 10 and font height 20: the label sits at y
         * 150+50=200 across the full width, and the bar at x 200, y 200+20+50=270, width 400,
         * height 20.
         */
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();
            int space = adapterUtil.getGlobalBaseSize("SPACING");

            int infoX = 0;
            int infoY = height/4+5*space;
            int infoWidth = width;
            int infoHeight = adapterUtil.getStringH(adapterUtil.getGlobalFont("BODY_FONT"));
            executeInfo.setBounds(infoX,infoY,infoWidth,infoHeight);

            int barX = width/4;
            int barY = infoY+infoHeight+5*space;
            int barWidth = width/2;
            int barHeight = 2*space;
            progressBar.setBounds(barX,barY,barWidth,barHeight);
        }
    }


    /**
     * Posts the first time period as multipart form data, with the token as one part and the JSON
     * as another. additionalInfo is sent as a JSON string that holds the selected domains and
     * three empty fields.
     */
    private JSONObject createCurrentTimeperiod() {
        JSONObject retObj = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("userName", pipsUserManageService.getCurrentUser().getUserName());
            data.put("tpId", 1);
            data.put("tpName", adapterUtil.getGlobalString("Global_Topic_CurTimePeriod"));
            data.put("startDate", DataStoreUtil.getStringFromDate(new Date()));
            data.put("status", 0);
            JSONObject additionalInfo = new JSONObject();
            additionalInfo.put("pipstpl", InitCache.getSelectedDomains());
            additionalInfo.put("live", "");
            additionalInfo.put("school", "");
            additionalInfo.put("work", "");
            data.put("additionalInfo", additionalInfo.toString());
            Part[] parts = {
                    new StringPart("token", this.pipsUserManageService.getToken()),
                    new StringPart("json", data.toString())
            };
            PipsResponse response = PipsClientUtil.post("/timep/", parts);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();
            // A 200 reply with a body returns result, code and message; a 200 with no body becomes
            // -3; any other code is passed through with its message.
            if (code == 200) {
                if (body != null) {
                    retObj.put("result", body);
                    retObj.put("returncode", code);
                    retObj.put("returnmsg", msg);
                } else {
                    retObj.put("returncode", -3);
                    retObj.put("returnmsg", "invalidate results");
                }
            } else {
                retObj.put("returncode", code);
                retObj.put("returnmsg", msg);
            }
        } catch (Throwable ex) {
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                logger.error(OriLog.logStack(ex));
            } catch (Exception e) {
                logger.error(OriLog.logStack(ex));
            }
        }

        return retObj;
    }

    private void updatePercNodesParams() {
        // The recommended parameters are used first and the required ones second; if both are
        // null, only an error is logged and nothing is applied.
        JSONObject nodeParams = InitCache.getRecommendNodeParams();
        if(nodeParams == null){
            logger.info("recommend nodeparams is empty");
            nodeParams = InitUtil.getRequiredNodeParams();
        }
        if (nodeParams != null) {
            try {
                //更新disabled值
                JSONArray totalDisableNodeIdArray = new JSONArray();
                List<String> totalDisableNodeIdList = new ArrayList<String>();
                JSONArray disableNodeParamArray = nodeParams.optJSONArray("disablenodelist");
                // Only entries flagged as not enabled are collected. Ids go both into the array
                // sent to the service and into the list used for the container check.
                for (int i = 0; i < disableNodeParamArray.length(); ++i) {
                    PercNodeParam nodeParam = (PercNodeParam)disableNodeParamArray.get(i);
                    if (!nodeParam.isEnabled()) {
                        totalDisableNodeIdArray.put(nodeParam.getNodeId());
                        totalDisableNodeIdList.add(nodeParam.getNodeId());
                    }
                }

                //自主选择的不需要的关注点也需要disable
                List<String> userDisableNodeIdList = InitCache.getDisabledNodeIds();
                if(userDisableNodeIdList != null && !userDisableNodeIdList.isEmpty()){
                    userDisableNodeIdList.forEach(nodeId -> {
                        totalDisableNodeIdArray.put(nodeId);
                        totalDisableNodeIdList.add(nodeId);
                    });
                }

                //去除关注点二级关注点
                List<String> disableSecondLevelNodeIdList = InitUtil.getChildNodeIdList(totalDisableNodeIdList);
                totalDisableNodeIdList.addAll(disableSecondLevelNodeIdList);

                //如果信息体验馆全disable，将其本身disable
                List<String> disableInfoCatNodeList = new ArrayList<String>();
                Map<String,List<String>> infoCatNodeMap = InitUtil.getNodeIdMapForInfoCat();
                infoCatNodeMap.forEach((infoCatNodeId,infoCatChildrenIdList) -> {
                    //先从容器列表中去掉disabled的
                    for(int i=0;i<infoCatChildrenIdList.size();i++){
                        if(totalDisableNodeIdList.contains(infoCatChildrenIdList.get(i))){
                            String removed = infoCatChildrenIdList.remove(i);
                            i--;
                        }
                    }
                    //如果已为0，表明需要把容器本身去掉
                    if(infoCatChildrenIdList.isEmpty()){
                        totalDisableNodeIdArray.put(infoCatNodeId);
                        disableInfoCatNodeList.add(infoCatNodeId);
                    }
                });

                JSONObject Info = new JSONObject();
                Info.put("setDisableList", totalDisableNodeIdArray);
                Info.put("forInit",true);
                // Sends the disable array with forInit set to true. An exception anywhere in this
                // block is logged and the rest of the update is skipped.
                Object ret = Service.execute("OriExplorerService.updateNodeEnable", Info, true);
                logger.info("updatePercNodesParams updateSensestru Ret:" + ret.toString());

                //从biznode中将其快捷方式删除掉
                if(!disableInfoCatNodeList.isEmpty()){
                    deleteShortcut(disableInfoCatNodeList);
                }

            } catch (Exception ex) {
                logger.error(ex);
            }

        }else{
            logger.error("node params is empty");
        }
    }

    /**
     * True only when the query returns at least one row for that node id that is not disabled. Any
     * error returns false, so explorer info is not initialised.
     */
    private boolean needInitExplorerInfo() {
        try {
            JSONObject Info = new JSONObject();
            Info.put("fields", "*");
            Info.put("cond", "nodeid='1127' AND isdisabled=0");
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.queryPercnode", Info, true);
            return execute.length() > 0;
        } catch (Exception ex) {
            logger.error(ex);
        }
        return false;
    }

    private void initExplorerInfo() {
        try {
            JSONObject Info = new JSONObject();
            Service.execute("OriExplorerService.initExplorerInfo", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    private void deleteShortcut(List<String> nodeIdList){
        try{
            String sqlCondition = "";
            // Builds a quoted, comma-separated list: ["a","b"] gives 'a','b', and the condition
            // becomes nodeid in('a','b'). Errors are logged and ignored.
            for(int i = 0; i < nodeIdList.size(); i++){
                sqlCondition += "'"+nodeIdList.get(i)+"'";
                if(i != nodeIdList.size()-1){
                    sqlCondition += ",";
                }
            }

            logger.info("deleteShortcut "+sqlCondition);
            JSONObject Info = new JSONObject();
            Info.put("condition","nodeid in("+sqlCondition+")");
            Object result = Service.execute("OriExplorerService.deleteExplorerShortcut",Info,true);
            logger.info("deleteShortcut Ret:"+result.toString());

        }catch (Exception ex){
            logger.error(ex);
        }

    }

    @Override
    public String getNaviTitle() {
        // The title comes from the global string resources.
        return adapterUtil.getGlobalString("Init_Navi_Execute");
    }


}
