/*
 * Runs the final setup for a new or returning user on a worker thread, and puts every progress and
 * navigation update onto the Swing event thread. doInit picks the path from the isnewuser system
 * property. Each path merges profile data between the cloud user and the Pips user, saves the Pips
 * user and loads the app services. It then calls completeInit, which fires the execute-complete
 * navigation event to the pane's listener. The new-user path also posts a time period to the
 * server and may block for up to a minute waiting on a structure sync.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncEvent;
import com.dordenia.framework.datasync.cloud.listener.CloudDataSyncListener;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.init.constants.InitConstants;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.sync.PipsCloudSyncService;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.ClientActivityRecord;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OProgressBar;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * Runs the setup steps on a background thread and reports each step on a horizontal progress bar.
 * When done, it fires navigation code 13.
 */
public class InitExecutePane extends InitBusinessPane {
    /**
     * The services are singletons fetched once in the constructor and shared by the worker thread
     * and the layout.
     */
    private Logger logger = OriLog.getLogger(InitExecutePane.class);
    private OProgressBar progressBar;
    private UIAdapterUtil adapterUtil;
    private JLabel executeInfo;
    private CloudUserManageService cloudUserManageService;
    private PipsUserManageService pipsUserManageService;
    /**
     * Children are added under a null layout, and the custom layout is installed afterwards; it
     * positions both children on every layout pass.
     */
    public InitExecutePane() {
        this.setLayout(null);
        this.setOpaque(false);
        this.adapterUtil = UIAdapterUtil.getInstance();
        this.cloudUserManageService = CloudUserManageService.getInstance();
        this.pipsUserManageService = PipsUserManageService.getInstance();
        initComponents();
        this.setLayout(new InitExecutePaneLayout());
    }

    private void initComponents() {
        this.progressBar = new OProgressBar();
        // The bar is set to vertical orientation, but the layout gives it a wide, short shape
        // (half the width by two spacing units).
        this.progressBar.setOrientation(SwingConstants.VERTICAL);
        this.progressBar.getUIModel().setForegroundColor(adapterUtil.getGlobalColor("WHITE"));
        this.progressBar.getUIModel().setBackgroundColor(adapterUtil.getGlobalColor("SOFT_BLUE1"));
        this.add(progressBar);
        this.executeInfo = new JLabel();
        this.executeInfo.setForeground(adapterUtil.getGlobalColor("WHITE"));
        this.executeInfo.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        this.executeInfo.setHorizontalAlignment(SwingConstants.CENTER);
        this.add(this.executeInfo);
    }

    /**
     * Returns at once; all setup work, including network calls and the sync wait, runs on the
     * named background thread so the Swing thread stays responsive.
     */
    public void doInit(){
        Thread executeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // the user that registered or logged in on the account pane becomes the current
                // cloud user (the personal-info page does the same, which old users skip)
                if (InitCache.getDordeniaUser() != null) {
                    cloudUserManageService.setCurrentUser(InitCache.getDordeniaUser());
                }
                Boolean isnewuser = (Boolean)DordeniaSystem.getInstance().getProperty("isnewuser");
                // A null or false property takes the old-user path. The totals 6 and 5 match the
                // last count each path passes to updateProgressBar. If executeForNewUser throws,
                // the error is logged and completeInit is still called.
                if(isnewuser == Boolean.TRUE) {
                    progressBar.setTcount(6);
                    try {
                        executeForNewUser();
                    }catch (Exception ex){
                        logger.error(OriLog.logStack(ex));
                        completeInit();
                    }
                }else {
                    progressBar.setTcount(5);
                    executeForOldUser();
                }
            }
        });
        executeThread.setName("InitExecuteThread");
        executeThread.start();
    }

    /**
     * Reports counts 0 through 6 in order, matching the total of 6 set in doInit. Exceptions
     * propagate to doInit's catch, which logs them and still completes navigation.
     */
    private void executeForNewUser() throws Exception{
        logger.info("start init execute for newuser");
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Start"), 0);
        // Keeps the start tip on screen for half a second; an interrupt only cuts the pause short.
        try{
            Thread.sleep(500);
        }catch (Exception ex){
            logger.error(ex);
        }
        logger.info("start create user");
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_UserInfo"), 1);
        DordeniaCloudUser cloudUser = cloudUserManageService.getCurrentUser();
        // pipsUser is dereferenced below without a null check, so a current Pips user must already
        // exist when this runs.
        PipsUser pipsUser = pipsUserManageService.getCurrentUser();
        // With a cloud user, the form values cached during setup overwrite its profile. The user
        // is saved locally, and the name and head image are pushed to the cloud only when they are
        // non-empty.
        if (cloudUser != null){
            logger.info("clouduser is not null");
            cloudUser.setFullName(InitCache.getFullName());
            cloudUser.setProvince(InitCache.getProvince());
            cloudUser.setCity(InitCache.getCity());
            cloudUser.setJoinUserExpeProgram(InitCache.getUserExpeProgram());
            cloudUser.setUserhead(InitCache.getHeadIcon());
            cloudUser.setEmail(InitCache.getEmail());
            // The cached birthday string is parsed with the pattern yyyy-MM-dd, for example
            // "1990-05-12".
            cloudUser.setBirthday(OriDate.getDate(InitCache.getBirthday(), "yyyy-MM-dd"));
            cloudUser.setCalendarType(InitCache.getCalendarType());
            cloudUser.setGender(InitCache.getGender());
            // A null vCard flag on the Pips user is stored as FALSE, so the cloud user never
            // receives null here.
            if(pipsUser.getvCardCreated() == null) {
                cloudUser.setvCardCreated(Boolean.FALSE);
            }else {
                cloudUser.setvCardCreated(pipsUser.getvCardCreated());
            }
            boolean addret = cloudUserManageService.addUserToLocal(cloudUser);
            logger.info("add clouduser to local addret：" + addret);
            if (cloudUser.getFullName() != null && !cloudUser.getFullName().isEmpty()){
                JSONObject upret = cloudUserManageService.updateFullNameToCloud(cloudUser.getFullName());
                logger.info("update fullname to cloud upret：" + upret.toString());
            }
            if (cloudUser.getUserhead() != null && cloudUser.getUserhead().length > 0){
                JSONObject upret = cloudUserManageService.updateUserHeadToCloud(cloudUser.getUserhead());
                logger.info("update userhead to cloud upret：" + upret.toString());
            }
        }else {
            // Without a cloud user, a guest is registered from the cached name, email and head
            // icon instead.
            cloudUserManageService.registerGuest(InitCache.getFullName(), "", InitCache.getEmail(), InitCache.getHeadIcon());
        }
        // The activity record carries the new client id plus either the cloud user id or, if one
        // exists, the current guest's id; with neither, only the client id is set.
        String clientid = cloudUserManageService.createClientInfo();
        ClientActivityRecord activityRecord = new ClientActivityRecord();
        activityRecord.setClientId(clientid);
        if(cloudUser != null) {
            activityRecord.setUserId(cloudUser.getUserId());
        }else {
            DordeniaGuest guest = cloudUserManageService.getCurrentGuest();
            if (guest != null) {
                activityRecord.setGuestId(guest.getGuestId());
            }
        }
        activityRecord.setEventType(1);
        activityRecord.setEventTime(new Date());
        activityRecord.setEventData("");
        cloudUserManageService.createClientActivityRecord(activityRecord);
        pipsUser.setFullName(InitCache.getFullName());
        // The user name is taken from the full name just set, so both hold the cached full name.
        pipsUser.setUserName(pipsUser.getFullName());
        pipsUser.setProvince(InitCache.getProvince());
        pipsUser.setCity(InitCache.getCity());
        pipsUser.setJoinUserExpeProgram(InitCache.getUserExpeProgram());
        pipsUser.setActivetp("1");
        pipsUser.setUserhead(InitCache.getHeadIcon());
        if (cloudUser != null) {
            pipsUser.setMobileNo(cloudUser.getMobile());
        }
        pipsUser.setMailAdd(InitCache.getEmail());
        pipsUser.setBirthday(OriDate.getDate(InitCache.getBirthday(), "yyyy-MM-dd"));
        pipsUser.setCalendarType(InitCache.getCalendarType());
        pipsUser.setGender(InitCache.getGender());
        pipsUser.setLastLoginDeviceId(DeviceUtils.getDeviceId());
        if(pipsUser.getvCardCreated() == null) {
            pipsUser.setvCardCreated(Boolean.FALSE);
        }
        boolean updateret = pipsUserManageService.updateUser(pipsUser);
        logger.info("update pipsuser updateret：" + updateret);

        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_CreateTimeperiod"), 2);
        // A failed request does not stop setup: the returned object holds an error code that is
        // only logged.
        JSONObject createTimePeriodRet = createCurrentTimeperiod();
        logger.info("create current timeperiod：" + createTimePeriodRet.toString());

        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_loadServices"), 3);
        ServiceBus.loadAppServices();
        logger.info("load app services");
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_PipsSet"), 4);
        // A guest (no cloud user) always gets the disabled-node list sent. A cloud user gets it
        // only when no sensestru sync is needed; otherwise a sync runs and the list is not sent.
        if (cloudUser == null) {
            updatePercNodesParams();
        }else {
            boolean needSyncMergeSensestru = InitCache.isNeedSyncSensestruForInit();
            if(!needSyncMergeSensestru) {
                updatePercNodesParams();
            }else {
                // The lock and the one-element array give the anonymous listener a shared,
                // writable completion flag, since captured locals must be effectively final.
                final Object asyncLock = new Object();
                final boolean[] syncEnded = {false};
                //等待同步结束，最多等待60秒
                CloudDataSyncListener tmpListener = new CloudDataSyncListener(){
                    @Override
                    public void notifyStateChanged(CloudDataSyncEvent event) {
                        // Event types 0, 1 and 2 are ignored; any other type marks the sync as
                        // ended and wakes the waiting worker.
                        switch (event.getEventType()){
                            case 0:
                            case 1:
                            case 2:
                                break;
                            default:
                                synchronized (asyncLock){
                                    syncEnded[0] = true;
                                    asyncLock.notify();
                                }
                                break;
                        }
                    }
                };
                // The listener is registered before the sync is triggered so that an early end
                // event is not missed. The same fixed key removes it afterwards.
                CloudDataSyncService.getInstance().registerListener("76c295a8-c1e7-406f-8842-05149d4867af", tmpListener);
                PipsCloudSyncService.getInstance().syncSensestruNow();
                synchronized (asyncLock){
                    try {
                        // The flag is checked under the lock before waiting, so a sync that ended
                        // before this point does not leave the thread waiting the full 60000 ms.
                        // Timeout and interrupt both fall through and continue setup.
                        if (!syncEnded[0]) {
                            asyncLock.wait(60000);
                        }
                    }catch (InterruptedException ex2){

                    }
                }
                CloudDataSyncService.getInstance().unRegisterListener("76c295a8-c1e7-406f-8842-05149d4867af");
            }
        }

        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_InitInfo"), 5);
        initExplorerInfo();
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Enter"), 6);
        // A 50 ms pause after the final count, before navigation is fired.
        try{
            Thread.sleep(50);
        }catch (InterruptedException ex){
            logger.error(ex);
        }
        completeInit();
        logger.info("init execute for newuser finished , start go into the desktop");
    }

    /**
     * Reports counts 0 through 5, matching the total of 5. Data flows the other way from the
     * new-user path: the stored Pips profile fills the cloud user, then the cloud name, head and
     * mobile are copied back.
     */
    private void executeForOldUser(){
        logger.info("start init execute for olduser");
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Start"), 0);
        try{
            Thread.sleep(500);
        }catch (InterruptedException ex){
            logger.error(ex);
        }
        logger.info("start create user");
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_UserInfo"), 1);
        DordeniaCloudUser cloudUser = cloudUserManageService.getCurrentUser();
        PipsUser pipsUser = pipsUserManageService.getCurrentUser();
        if (cloudUser != null){
            logger.info("clouduser is not null");
            byte[] headicon = cloudUser.getUserhead();
            // Head image and full name are filled from the Pips user only when the cloud user's
            // own value is empty. The fields after them are always overwritten.
            if(headicon == null || headicon.length == 0) {
                cloudUser.setUserhead(pipsUser.getUserhead());
            }
            String fullname = cloudUser.getFullName();
            if(fullname == null || fullname.isEmpty()) {
                cloudUser.setFullName(pipsUser.getFullName());
            }
            cloudUser.setProvince(pipsUser.getProvince());
            cloudUser.setCity(pipsUser.getCity());
            cloudUser.setJoinUserExpeProgram(pipsUser.getJoinUserExpeProgram());
            cloudUser.setEmail(pipsUser.getMailAdd());
            cloudUser.setBirthday(pipsUser.getBirthday());
            cloudUser.setCalendarType(pipsUser.getCalendarType());
            cloudUser.setGender(pipsUser.getGender());
            if(pipsUser.getvCardCreated() == null) {
                cloudUser.setvCardCreated(Boolean.FALSE);
            }else {
                cloudUser.setvCardCreated(pipsUser.getvCardCreated());
            }
            boolean addret = cloudUserManageService.addUserToLocal(cloudUser);
            logger.info("add clouduser to local addret：" + addret);
            if (cloudUser.getFullName() != null && !cloudUser.getFullName().isEmpty()){
                JSONObject upret = cloudUserManageService.updateFullNameToCloud(cloudUser.getFullName());
                logger.info("update fullname to cloud upret：" + upret.toString());
            }
            if (cloudUser.getUserhead() != null && cloudUser.getUserhead().length > 0){
                JSONObject upret = cloudUserManageService.updateUserHeadToCloud(cloudUser.getUserhead());
                logger.info("update userhead to cloud upret：" + upret.toString());
            }
        }

        // Count 2 reuses the user-info tip, so the label text does not change between steps 1 and
        // 2.
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_UserInfo"), 2);
        if (cloudUser != null){
            pipsUser.setFullName(cloudUser.getFullName());
            pipsUser.setUserName(pipsUser.getFullName());
            pipsUser.setUserhead(cloudUser.getUserhead());
            pipsUser.setMobileNo(cloudUser.getMobile());
        }
        // The device id is recorded for the Pips user even when no cloud user exists.
        pipsUser.setLastLoginDeviceId(DeviceUtils.getDeviceId());
        boolean updateret = pipsUserManageService.updateUser(pipsUser);
        logger.info("update pipsuser updateret：" + updateret);
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_loadServices"), 3);
        ServiceBus.loadAppServices();
        logger.info("load app services");
        // Counts 4 and 5 are queued back to back with no work between them.
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_PipsSet"), 4);
        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Enter"), 5);
        try{
            Thread.sleep(50);
        }catch (InterruptedException ex){
            logger.error(ex);
        }
        completeInit();
        logger.info("init execute for olduser finished , start go into the desktop");

    }

    /**
     * Fires the ACTION_TYPE_EXECUTE_COMPLETE event on the event thread, so the listener runs there
     * and not on the worker.
     */
    private void completeInit() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                NaviChangeEvent e = new NaviChangeEvent(InitConstants.ACTION_TYPE_EXECUTE_COMPLETE);
                fireNavigationChanged(e);
            }
        });
    }
    /**
     * Called from the worker thread, so the label and bar changes are queued on the event thread.
     * Updates run in call order because invokeLater keeps FIFO order.
     */
    private void updateProgressBar(final String text, final int count){
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                executeInfo.setText(text);
                progressBar.setProgress(count);
                progressBar.repaint();
            }
        });
    }

    /**
     * Posts the current time period as a multipart form (token plus JSON) to /timep/. Always
     * returns an object with returncode and returnmsg: 200 with a body adds the body as result;
     * 200 without a body gives -3; other codes pass through unchanged; any Throwable gives -3 with
     * the exception text.
     */
    private JSONObject createCurrentTimeperiod(){
        JSONObject retObj = new JSONObject();
        try{
            JSONObject json = new JSONObject();
            json.put("userName", pipsUserManageService.getCurrentUser().getUserName());
            json.put("tpId", 1);
            json.put("tpName", adapterUtil.getGlobalString("Global_Topic_CurTimePeriod"));
            json.put("startDate", DataStoreUtil.getStringFromDate(new Date()));
            json.put("status", 0);
            // additionalInfo and its nested live object are sent as JSON strings, not as nested
            // objects.
            JSONObject addinfo = new JSONObject();
            addinfo.put("pipstpl", InitCache.getSelectedTemplateName());
            JSONObject jlive = new JSONObject();
            jlive.put("life", InitCache.getLifeState());
            jlive.put("marry", InitCache.getMaritalState());
            jlive.put("child", InitCache.getChildState());
            addinfo.put("live",jlive.toString());
            addinfo.put("school","");
            addinfo.put("work","");
            json.put("additionalInfo", addinfo.toString());
            Part[] parts = {
                    new StringPart("token", pipsUserManageService.getToken()),
                    new StringPart("json", json.toString())
            };
            PipsResponse pipsRet = PipsClientUtil.post("/timep/", parts);
            int retcode = pipsRet.getReturnCode();
            String retmsg = pipsRet.getReturnMsg();
            String retbody = pipsRet.getBody();
            if(retcode == 200) {
                if (retbody != null) {
                    retObj.put("result", retbody);
                    retObj.put("returncode", retcode);
                    retObj.put("returnmsg", retmsg);
                } else {
                    retObj.put("returncode", -3);
                    retObj.put("returnmsg", "invalidate results");
                }
            } else {
                retObj.put("returncode", retcode);
                retObj.put("returnmsg", retmsg);
            }
        }catch (Throwable ex){
            try {
                retObj.put("returncode", -3);
                retObj.put("returnmsg", ex.toString());
                logger.error(OriLog.logStack(ex));
            }catch (Exception ex2){
                logger.error(OriLog.logStack(ex));
            }
        }
        return retObj;
    }

    /**
     * Sends only the ids of unchecked life-domain nodes as setDisableList. For example, with three
     * items where only the second is disabled, the list is just that item's node id. A null or
     * empty list logs an error and sends nothing.
     */
    private void updatePercNodesParams(){
        List<PercNodeIconCheckBox> userChoosedParams = InitCache.getLifeDomainItems();
        if(userChoosedParams != null && !userChoosedParams.isEmpty()){
            try{
                JSONObject Info = new JSONObject();
                JSONArray array = new JSONArray();
                for (int i = 0; i < userChoosedParams.size(); i++){
                    if(userChoosedParams.get(i).getNodeParam().isEnabled() == false) {
                        array.put(userChoosedParams.get(i).getNodeParam().getNodeId());
                    }
                }
                Info.put("setDisableList", array);
                Info.put("forInit", true);
                // Failures, including a null result reaching toString, are caught and logged, so
                // setup continues.
                Object ret = Service.execute("OriExplorerService.updateNodeEnable", Info, true);
                logger.info("updatePercNodesParams updateSensestru Ret:" + ret.toString());
            }catch (Exception ex){
                logger.error(ex);
            }
        }else{
            logger.error("userChoosedParams is empty");
        }
    }
    /**
     * Calls the explorer init service with an empty argument object; any failure is logged and
     * setup continues.
     */
    private void initExplorerInfo(){
        try{
            JSONObject Info = new JSONObject();
            Service.execute("OriExplorerService.initExplorerInfo", Info, true);
        }catch (Exception ex){
            logger.error(OriLog.logStack(ex));
        }
    }
    @Override
    public String getNaviTitle(){
        return adapterUtil.getGlobalString("Init_Navi_Execute");
    }

    /**
     * Reports zero preferred and minimum size, so the pane's size comes from its parent, and
     * children are placed by hand.
     */
    private class InitExecutePaneLayout implements LayoutManager {
        @Override
        public void addLayoutComponent(String s, Component component) {

        }

        @Override
        public void removeLayoutComponent(Component component) {

        }

        @Override
        public Dimension preferredLayoutSize(Container container) {
            return new Dimension(0,0);
        }

        @Override
        public Dimension minimumLayoutSize(Container container) {
            return new Dimension(0,0);
        }

        @Override
        public void layoutContainer(Container container) {
            // The label spans the full width a quarter down plus five spacings; the bar is half
            // the width, centred, five spacings below the label. With width 800, height 600 and
            // spacing 8: label at y=190, bar at x=200, width 400, height 16.
            int width = container.getWidth();
            int height = container.getHeight();
            int space = adapterUtil.getGlobalBaseSize("SPACING");
            int infoposx = 0;
            int infoposy = height / 4 + 5 * space;
            int infowidth = width;
            int infoheight = adapterUtil.getStringH(adapterUtil.getGlobalFont("BODY_FONT"));
            executeInfo.setBounds(infoposx,infoposy,infowidth,infoheight);
            int progressx = width / 4;
            int progressy = infoposy + infoheight + 5 * space;
            int progressw = width / 2;
            int progressh = 2 * space;
            progressBar.setBounds(progressx, progressy, progressw, progressh);
        }
    }
}
