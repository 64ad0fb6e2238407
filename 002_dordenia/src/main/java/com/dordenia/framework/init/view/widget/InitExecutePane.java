/*
 * Runs the last stage of the init flow on a background thread and shows each stage on a centred
 * label and a vertical progress bar. doInit reads the "isnewuser" system property and picks one of
 * two sequences. For a new user it copies the answers held in InitCache into the cloud and
 * PipsUser records, stores and uploads them, posts a first time period, loads app services and
 * sends the disabled-node list. For a returning user it merges the cloud record with the PipsUser
 * record and skips the time period and node steps. Both sequences change the UI only through
 * SwingUtilities.invokeLater and end in completeInit, which fires a navigation event.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.platform.bus.ServiceBus;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.user.data.DordeniaCloudUser;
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

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.Logger;

/**
 * init pane that runs the final setup steps for the user and shows their
 * progress.
 */

public class InitExecutePane extends InitBusinessPane {

    private static Logger logger = OriLog.getLogger(InitExecutePane.class);

    /** progress bar. */
    private OProgressBar progressBar;

    /** UIAdapterUtil. */
    private UIAdapterUtil adapterUtil;

    /** init execute information. */
    private JLabel executeInfo;

    /** CloudUserManageService. */
    private CloudUserManageService cloudUserManageService;

    /** PipsUserManageService. */
    private PipsUserManageService pipsUserManageService;

    /**
     * default constructor.
     */
    public InitExecutePane() {
        super();

        setLayout(null);
        setOpaque(false);

        // These singletons are fetched before initComponents because initComponents already reads
        // colours and fonts from adapterUtil.
        adapterUtil = UIAdapterUtil.getInstance();
        cloudUserManageService = CloudUserManageService.getInstance();
        pipsUserManageService = PipsUserManageService.getInstance();

        initComponents();

        // The custom layout reads progressBar and executeInfo directly, so it is installed only
        // after initComponents has assigned both fields.
        setLayout(new InitExecutePaneLayout());
    }

    /**
     * initComponents.
     */
    private void initComponents() {

        progressBar = new OProgressBar();
        progressBar.setOrientation(SwingConstants.VERTICAL);
        progressBar.getUIModel()
                .setForegroundColor(adapterUtil.getGlobalColor("WHITE"));
        progressBar.getUIModel()
                .setBackgroundColor(adapterUtil.getGlobalColor("SOFT_BLUE1"));
        add(progressBar);

        executeInfo = new JLabel();
        executeInfo.setForeground(adapterUtil.getGlobalColor("WHITE"));
        executeInfo.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        executeInfo.setHorizontalAlignment(SwingConstants.CENTER);
        add(executeInfo);

    }

    /**
     * doInit.
     */
    public void doInit() {

        // The sequences sleep, write user records and make an HTTP post, so they run on their own
        // thread rather than the caller's; all screen changes go back through updateProgressBar
        // and completeInit.
        Thread executeThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Boolean isNewUser = (Boolean) DordeniaSystem.getInstance()
                        .getProperty("isnewuser");

                // Any value other than Boolean.TRUE, including a missing property, takes the
                // returning-user path.
                if (isNewUser == Boolean.TRUE) {
                    // The total matches the last step index each sequence reports: the new-user
                    // path ends with setProgress(5) and the returning-user path with
                    // setProgress(4).
                    progressBar.setTcount(5);
                    executeForNewUser();
                } else {
                    progressBar.setTcount(4);
                    executeForOldUser();
                }
            }
        });
        executeThread.setName("InitExecuteThread");
        executeThread.start();

    }

    /**
     * Reports steps 0 to 5 in order: start, user info, time period, services, node settings and
     * enter. Values come from InitCache, the answers gathered earlier in the flow. The PipsUser
     * record is read and updated even when there is no cloud user.
     */
    private void executeForNewUser() {

        logger.info("start init execute for newuser");

        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Start"),
                0);
        try {
            // Keeps the start tip on screen for half a second before step 1 replaces it.
            Thread.sleep(500);
        } catch (Exception ex) {
            logger.error(ex);
        }

        logger.info("start create user");
        updateProgressBar(
                adapterUtil.getGlobalString("Init_Execute_Tip_UserInfo"), 1);

        DordeniaCloudUser cloudUser = cloudUserManageService.getCurrentUser();
        PipsUser pipsUser = pipsUserManageService.getCurrentUser();

        if (cloudUser != null) {

            logger.info("clouduser is not null");

            cloudUser.setFullName(InitCache.getFullName());
            cloudUser.setProvince(InitCache.getProvince());
            cloudUser.setCity(InitCache.getCity());
            cloudUser.setJoinUserExpeProgram(InitCache.getUserExpeProgram());
            cloudUser.setUserhead(InitCache.getHeadIcon());
            cloudUser.setEmail(InitCache.getEmail());
            // InitCache holds the birthday as text, parsed here with the "yyyy-MM-dd" pattern.
            cloudUser.setBirthday(OriDate
                    .getDate(InitCache.getBirthday(), "yyyy-MM-dd"));
            cloudUser.setCalendarType(InitCache.getCalendarType());
            cloudUser.setGender(InitCache.getGender());
            // A null flag on the PipsUser record is stored as false, so the cloud record always
            // gets a definite value.
            if (pipsUser.getvCardCreated() == null) {
                cloudUser.setvCardCreated(false);
            } else {
                cloudUser.setvCardCreated(pipsUser.getvCardCreated());
            }

            // The local save comes first. The two cloud uploads below send only non-empty values,
            // so a blank name or an empty head image is never uploaded.
            boolean addRet = cloudUserManageService.addUserToLocal(cloudUser);
            logger.info("add clouduser to local addret："
                    + addRet);
            
            if (cloudUser.getFullName() != null
                    && !cloudUser.getFullName().isEmpty()) {

                JSONObject updFullNameRet = cloudUserManageService
                        .updateFullNameToCloud(cloudUser.getFullName());

                logger.info("update fullname to cloud upret："
                        + updFullNameRet.toString());

            }

            if (cloudUser.getUserhead() != null
                    && cloudUser.getUserhead().length > 0) {

                JSONObject updUserHeadRet = cloudUserManageService
                        .updateUserHeadToCloud(cloudUser.getUserhead());

                logger.info("update userhead to cloud upret："
                        + updUserHeadRet.toString());

            }
        }

        pipsUser.setFullName(InitCache.getFullName());
        // The user name is set from the full name assigned on the line above.
        pipsUser.setUserName(pipsUser.getFullName());
        pipsUser.setProvince(InitCache.getProvince());
        pipsUser.setCity(InitCache.getCity());
        pipsUser.setJoinUserExpeProgram(InitCache.getUserExpeProgram());
        pipsUser.setActivetp("1");
        pipsUser.setUserhead(InitCache.getHeadIcon());
        // The mobile number is known only from the cloud record, so without one the PipsUser
        // record keeps its current number.
        if (cloudUser != null) {
            pipsUser.setMobileNo(cloudUser.getMobile());
        }
        pipsUser.setMailAdd(InitCache.getEmail());
        pipsUser.setBirthday(OriDate
                .getDate(InitCache.getBirthday(), "yyyy-MM-dd"));
        pipsUser.setCalendarType(InitCache.getCalendarType());
        pipsUser.setGender(InitCache.getGender());
        pipsUser.setLastLoginDeviceId(DeviceUtils.getDeviceId());
        // Unlike the cloud record, an existing flag here is left as it is; only null becomes
        // false.
        if (pipsUser.getvCardCreated() == null) {
            pipsUser.setvCardCreated(false);
        } 
        boolean updateRet = pipsUserManageService.updateUser(pipsUser);
        logger.info("update pipsuser updateret："
                + updateRet);

        updateProgressBar(adapterUtil
                .getGlobalString("Init_Execute_Tip_CreateTimeperiod"), 2);
        // createCurrentTimeperiod never returns null, so the log call is safe even when the post
        // fails.
        JSONObject tpRet = createCurrentTimeperiod();
        logger.info("create current timeperiod："
                + tpRet.toString());

        updateProgressBar(
                adapterUtil.getGlobalString("Init_Execute_Tip_loadServices"), 3);
        ServiceBus.loadAppServices();
        logger.info("load app services");

        updateProgressBar(
                adapterUtil.getGlobalString("Init_Execute_Tip_PipsSet"), 4);
        // Does nothing but log an error when the user chose no life-domain items.
        updatePercNodesParams();

        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Enter"),
                5);
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            logger.error(ex);
        }

        completeInit();

        logger.info("init execute for newuser finished , start go into the desktop");
    }

    /**
     * Reports steps 0 to 4. Here the PipsUser record is the source: the cloud record takes its
     * profile fields from it, then the merged name, head image and mobile go back into the
     * PipsUser record. No time period is created and no node settings are sent.
     */
    private void executeForOldUser() {

        logger.info("start init execute for olduser");

        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Start"),
                0);
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            logger.error(ex);
        }

        logger.info("start create user");
        updateProgressBar(
                adapterUtil.getGlobalString("Init_Execute_Tip_UserInfo"), 1);

        DordeniaCloudUser cloudUser = cloudUserManageService.getCurrentUser();
        PipsUser pipsUser = pipsUserManageService.getCurrentUser();

        if (cloudUser != null) {

            logger.info("clouduser is not null");

            byte[] headIcon = cloudUser.getUserhead();
            // The cloud record keeps its own head image and full name when present; the PipsUser
            // values are only a fallback. The remaining fields below are overwritten without a
            // check.
            if (headIcon == null || headIcon.length == 0) {
                cloudUser.setUserhead(pipsUser.getUserhead());
            }
            String fullName = cloudUser.getFullName();
            if (fullName == null || fullName.isEmpty()) {
                cloudUser.setFullName(pipsUser.getFullName());
            }
            cloudUser.setProvince(pipsUser.getProvince());
            cloudUser.setCity(pipsUser.getCity());
            cloudUser.setJoinUserExpeProgram(pipsUser.getJoinUserExpeProgram());
            cloudUser.setEmail(pipsUser.getMailAdd());
            cloudUser.setBirthday(pipsUser.getBirthday());
            cloudUser.setCalendarType(pipsUser.getCalendarType());
            cloudUser.setGender(pipsUser.getGender());
            if (pipsUser.getvCardCreated() == null) {
                cloudUser.setvCardCreated(false);
            } else {
                cloudUser.setvCardCreated(pipsUser.getvCardCreated());
            }
            boolean addRet = cloudUserManageService.addUserToLocal(cloudUser);
            logger.info("add clouduser to local addret："
                    + addRet);
            
            if (cloudUser.getFullName() != null
                    && !cloudUser.getFullName().isEmpty()) {

                JSONObject updFullNameRet = cloudUserManageService
                        .updateFullNameToCloud(cloudUser.getFullName());

                logger.info("update fullname to cloud upret："
                        + updFullNameRet.toString());

            }

            if (cloudUser.getUserhead() != null
                    && cloudUser.getUserhead().length > 0) {

                JSONObject updUserHeadRet = cloudUserManageService
                        .updateUserHeadToCloud(cloudUser.getUserhead());

                logger.info("update userhead to cloud upret："
                        + updUserHeadRet.toString());

            }
        }

        // Step 2 reuses the user-info tip while the PipsUser record is updated.
        updateProgressBar(
                adapterUtil.getGlobalString("Init_Execute_Tip_UserInfo"), 2);

        // Copying the merged values back leaves both records with the same name, head image and
        // mobile.
        if (cloudUser != null) {
            pipsUser.setFullName(cloudUser.getFullName());
            pipsUser.setUserName(pipsUser.getFullName());
            pipsUser.setUserhead(cloudUser.getUserhead());
            pipsUser.setMobileNo(cloudUser.getMobile());
        }
        pipsUser.setLastLoginDeviceId(DeviceUtils.getDeviceId());
        boolean updateRet = pipsUserManageService.updateUser(pipsUser);
        logger.info("update pipsuser updateret："
                + updateRet);

        updateProgressBar(
                adapterUtil.getGlobalString("Init_Execute_Tip_loadServices"), 3);
        ServiceBus.loadAppServices();
        logger.info("load app services");

        updateProgressBar(adapterUtil.getGlobalString("Init_Execute_Tip_Enter"),
                4);
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            logger.error(ex);
        }

        completeInit();
        
        logger.info("init execute for olduser finished , start go into the desktop");
    }

    /**
     * Posted to the event thread, so listeners of the inherited fireNavigationChanged receive the
     * event on the Swing thread, after any progress updates already queued.
     */
    private void completeInit() {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                NaviChangeEvent event = new NaviChangeEvent(13);

                fireNavigationChanged(event);
            }
        });

    }

    /**
     * Called from the worker thread. The text and count are captured as final values and applied
     * on the event thread. Because invokeLater runs tasks in the order they are posted, the label
     * and bar show the steps in call order.
     */
    private void updateProgressBar(final String text, final int count) {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                executeInfo.setText(text);
                progressBar.setProgress(count);
                progressBar.repaint();
            }
        });

    }

    /**
     * Posts the new user's first time period as a multipart form and turns the outcome into a JSON
     * object that is never null. A 200 reply with a body gives result, returncode and returnmsg. A
     * 200 reply without a body gives returncode -3 and "invalidate results". Any other status is
     * passed through with its message. Any Throwable gives -3 and the exception text.
     */
    private JSONObject createCurrentTimeperiod() {

        JSONObject retObj = new JSONObject();

        try {

            JSONObject data = new JSONObject();

            // The user name is read again from the service, so it reflects the PipsUser update
            // made earlier in the new-user sequence.
            data.put("userName", pipsUserManageService.getCurrentUser()
                    .getUserName());
            data.put("tpId", 1);
            data.put("tpName",
                    adapterUtil.getGlobalString("Global_Topic_CurTimePeriod"));
            data.put("startDate",
                    DataStoreUtil.getStringFromDate(new java.util.Date()));
            data.put("status", 0);

            JSONObject additionalInfo = new JSONObject();
            additionalInfo.put("pipstpl", InitCache.getSelectedTemplateName());

            JSONObject liveInfo = new JSONObject();
            liveInfo.put("life", InitCache.getLifeState());
            liveInfo.put("marry", InitCache.getMaritalState());
            liveInfo.put("child", InitCache.getChildState());
            // Nested objects are stored as strings, so additionalInfo holds JSON text, and data in
            // turn holds additionalInfo as text.
            additionalInfo.put("live", liveInfo.toString());

            additionalInfo.put("school", "");
            additionalInfo.put("work", "");

            data.put("additionalInfo", additionalInfo.toString());

            // The form has two fields: the session token and the whole data object serialized as
            // text.
            Part[] parts = {
                    new StringPart(
                            "token",
                            pipsUserManageService.getToken()),
                    new StringPart("json", data.toString()) };

            PipsResponse response = PipsClientUtil.post("/timep/", parts);
            int code = response.getReturnCode();
            String msg = response.getReturnMsg();
            String body = response.getBody();

            // only process response with 200 code
            if (code == HttpStatus.SC_OK) {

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

            // The puts have their own try block, so a failure while recording the error still gets
            // the original stack logged.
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

	/**
	 * Collects the node ids of the life-domain items whose node parameter is not enabled and sends
	 * them as the "setDisableList" array to OriExplorerService.updateSensestru. Failures are only
	 * logged and do not stop the init sequence. For example, items A (enabled), B (disabled) and C
	 * (disabled) send [B's id, C's id].
	 */
	private void updatePercNodesParams() {

		List<PercNodeIconCheckBox> userChoosedParams = InitCache
				.getLifeDomainItems();
		if (userChoosedParams == null || userChoosedParams.isEmpty()){

			logger.error("userChoosedParams is empty");
			return;
		}

		try {
			JSONObject Info = new JSONObject();

			JSONArray array = new JSONArray();

			for (int i = 0; i < userChoosedParams.size(); i++) {

				// Collect the ids of the nodes the user disabled.
				if (!userChoosedParams.get(i).getNodeParam().isEnabled()) {
					array.put(userChoosedParams.get(i).getNodeParam().getNodeId());
				}

			}
			Info.put("setDisableList", array);

			Object ret = Service.execute(
					"OriExplorerService.updateSensestru", Info,true);
			logger.info("updatePercNodesParams updateSensestru Ret:"+ret.toString());
			
		} catch (Exception ex) {
			logger.error(ex);

		}
	}
    @Override
    public String getNaviTitle() {
        return adapterUtil.getGlobalString("Init_Navi_Execute");
    }

    /**
     * inner class for layout.
     */
    private class InitExecutePaneLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        /**
         * Both size queries report zero, so the pane's size comes from its container rather than
         * from its children.
         */
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        /**
         * Positions the label a quarter of the way down the pane plus five spacings, then centres
         * the bar at half the width five spacings below the label. For example, width 800, height
         * 600, spacing 4 and text height 20 give the label (0, 170, 800×20) and the bar (200, 210,
         * 400×8).
         */
        @Override
        public void layoutContainer(Container parent) {

            int width = parent.getWidth();
            int height = parent.getHeight();
            int space = adapterUtil.getGlobalBaseSize("SPACING");

            int infoX = 0;
            int infoY = height / 4 + 5 * space;
            int infoWidth = width;
            int infoHeight = adapterUtil
                    .getStringH(adapterUtil.getGlobalFont("BODY_FONT"));
            executeInfo.setBounds(infoX, infoY, infoWidth, infoHeight);

            int barX = width / 4;
            int barY = infoY + infoHeight + 5 * space;
            int barWidth = width / 2;
            int barHeight = 2 * space;
            progressBar.setBounds(barX, barY, barWidth, barHeight);
        }

    }

}
