/*
 * Builds the channel application's internal frame: a tool bar, plus a work pane that puts a
 * fixed-width contact list beside a message desktop, with each piece registered in
 * ChannelNativeCache so other code can reach it. The constructor runs init in a fixed order: tool
 * bar, work pane, show the frame, recover pool task status, cache the user's head image, and wire
 * page changes to the bar. initData then loads active accounts and contacts on a SwingWorker
 * behind a waiting glass pane, selects the first folder item and starts a batch poll. batchPollMsg
 * and curAcPollMsg queue AccountPoll tasks for all active accounts or for the current one, sharing
 * one receive dialog. forceCloseApp and forceCloseAppRele warn the user before closing the frame.
 */
package com.dordenia.app.channel;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.controller.ChannelDesktopPaneController;
import com.dordenia.app.channel.controller.ChannelEventController;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.view.channel.ChannelContactListPane;
import com.dordenia.app.channel.view.channel.ChannelDesktopBar;
import com.dordenia.app.channel.view.channel.ChannelDesktopPane;
import com.dordenia.app.channel.view.channel.RecvScdlDialog;
import com.dordenia.app.channel.view.section.OAddWaitingGlassPane;
import com.dordenia.app.channel.view.section.element.ContactFolderItem;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

/**
 * more like a work bench whose layout is broken as two parts, line on contact list, tab panel to manage<br/>
 * windows(in content manager).
 */
public class ChannelIFrame extends OAppFrame {

    /**
     * Records openApp in the constructor and closeApp in close.
     */
    UserLogger userLogger = OriLog.getUserLogger("OriChannel");

    private ChannelContactListPane contactList;
    private ChannelDesktopPane desktop;
    /**
     * Receives message changes from the contact list, wired in createWorkPane.
     */
    private ChannelDesktopPaneController desktopPaneCtl;

    /**
     * Created before init runs, because createWorkPane hands it the desktop and initData registers
     * it as a monitor listener.
     */
    private ChannelEventController chnlEventCrtl;

    /**
     * Created lazily by getChannelGlassPanel; the worker's done() reads this field directly and
     * relies on initData having called the getter first.
     */
    private OAddWaitingGlassPane glasspanel = null;
    private ChannelDesktopBar desktopBar = null;
    /**
     * Created on the first poll that gets past the network check and reused afterwards, so
     * getRecvDialog returns null until then.
     */
    private RecvScdlDialog recvDialog;

    private UIAdapterUtil adapterUtil;

    public ChannelIFrame() {
        // Wraps the localized title as args[0], which the other constructor uses as the frame
        // title.
        this(new Object[] {UIAdapterUtil.getInstance().getLocalString("Channel_App_Title")});
    }

    public ChannelIFrame(Object[] args) {
        // args must have at least one element and args[0] must be non-null, or toString and the
        // index fail before any setup.
        super(args[0].toString(), "ChannelIFrame", false, true);

        userLogger.record(UserLogger.UserAction.openApp);
        setFrameExecuter(new ChannelIFrameExecuter());
        setDoubleBuffered(true);
        adapterUtil = UIAdapterUtil.getInstance();
        // no window decorations on the root pane
        getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        setResizable(false);
        setTitle(adapterUtil.getLocalString("Channel_App_Title"));
        setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);

        chnlEventCrtl = new ChannelEventController();
        chnlEventCrtl.setInnerFrame(this);

        // An init failure is only logged, so the frame is still cached and may be only partly
        // built.
        try {
            init();
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        // This frame is stored only after init has run, including its background worker start.
        ChannelNativeCache.cacheChannelIFrame(this);
    }

    /**
     * init all components for the frame .
     */
    private void init() throws Exception {

        // step 1; createAppBar();
        createAppBar();

        // step 2: createWorkPane();
        createWorkPane();

        // Runs the overridden setVisible, which lays out the content pane before the remaining
        // steps.
        setVisible(true);

        // step3. recover status of task pool
        ChannelProcessor.recoverChnlPoolTaskStatus();

        // step 4: cache current user head image
        preCacheData();
        // tool bar listens to page changes of the desktop
        desktop.addPageChangeListener(desktopBar);
        // Both desktop and desktopBar exist only after steps 1 and 2, so this wiring has to follow
        // them.
        desktopBar.initChangeEvent();

        // HANDLE it in SWING WORKER ; step 5. initData()
        initData();
    }

    @Override
    public void close() {
        super.close();
        userLogger.record(UserLogger.UserAction.closeApp);
    }

    /**
     * create application tool bar comp.
     */
    private void createAppBar() {
        // create and set UI component for application tool bar
        desktopBar = new ChannelDesktopBar(this);
        setToolBar(desktopBar);
        ChannelNativeCache.setChnlDesktopBar(desktopBar);

    }

    /**
     * create application body panel( include contact list and desktop pane) .
     */
    private void createWorkPane() {
        // create contact list
        contactList = new ChannelContactListPane();

        ChannelNativeCache.setChannelContactListPane(contactList);

        // create message work pane
        desktop = new ChannelDesktopPane();
        ChannelNativeCache.setDesktop(desktop);

        // create work pane controller
        desktopPaneCtl = new ChannelDesktopPaneController(desktop);
        desktop.setDesktopController(desktopPaneCtl);
        chnlEventCrtl.setDesktopPane(desktop);

        contactList.addMessageChangeListener(this.desktopPaneCtl);

        JPanel workPanel = new JPanel();
        workPanel.setOpaque(false);
        // The contact list column gets this fixed width, and the desktop column takes the rest of
        // the row.
        int listWidth = adapterUtil.getLocalBaseSize("CHANNEL_WORKPANE_CONTACTLIST_WIDTH");

        // In the cell constraint below, "w N!" pins the minimum, preferred and maximum widths to
        // one value, so with a base size of 240 the list stays exactly 240 pixels wide.
        workPanel.setLayout(new MigLayout("insets 0", // insets
                "[grow] 0 [grow]", // columns constraints
                "[grow]")); // row constraints

        workPanel.add(contactList, "cell 0 0 ," + "w " + listWidth + "!," + "growy");
        workPanel.add(desktop, "cell 1 0," + "growx," + "growy");

        // attach
        setWorkPane(workPanel);

    }

    /**
     * step 5: load active accounts and the contact list in background, then build the folder pane and select the
     * first item.
     */
    private void initData() {
        // Shown on the calling thread before the worker starts; done() hides it again whether or
        // not loading succeeded.
        getChannelGlassPanel().setVisible(true);
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                // Any failure is logged and swallowed and true is always returned, so done() still
                // builds the folder pane and starts polling after a failed load.
                try {
                    HashMap<String, Object> filter = new HashMap<String, Object>();
                    filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
                    // The service result is cast without a check; the same query for active
                    // accounts is repeated in runChannelService and batchPollMsg.
                    List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance()
                            .callService("queryChnlAccount", "QUERY", new ChannelMapAdapter(filter));
                    ChannelProcessor.addMonitorChnlPipes(accounts);
                    // The event controller is handed to the processor inside a JSONObject under
                    // the key "LISTENER".
                    JSONObject data = new JSONObject();
                    data.put("LISTENER", chnlEventCrtl);
                    ChannelProcessor.addMonitorListener(data);

                    // Loads the contact data off the event dispatch thread; done() builds the
                    // visible folders from it later.
                    contactList.initListData();
                } catch (Exception ex) {
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                }

                return true;
            }

            @Override
            protected void done() {
                // hide waiting pane
                glasspanel.setVisible(false);
                contactList.initConstrucFolderPane();
                // Selection is forced only when folders exist, which keeps get(0) from failing on
                // an empty list.
                if (!contactList.getFolderItems().isEmpty()) {
                    contactList.forceSelectedItem((ContactFolderItem) contactList.getFolderItems().get(0), true);
                }

                // add a down batch poll task after initialize UI
                batchPollMsg();
            }
        };
        worker.execute();

    }

    /**
     * Starts the processor service if it is stopped, then starts monitoring the active accounts'
     * pipes if the monitor thread is not running; batchPollMsg calls this when the network is
     * unreachable.
     */
    public void runChannelService() {
        if (!ChannelProcessor.isRunning()) {
            ChannelProcessor.startService();
        }
        // start monitoring active account pipes if the monitor thread is not running
        if (!ChannelProcessor.isThreadRunning()) {
            HashMap<String, Object> filter = new HashMap<String, Object>();
            filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
            List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance()
                    .callService("queryChnlAccount", "QUERY", new ChannelMapAdapter(filter));
            ChannelProcessor.runMonitorChnlPipes(accounts);
        }
    }

    /**
     * pre-cache data handler .
     */
    private void preCacheData() {
        // cache current user head resource

        int headIconWidth = UIAdapterUtil.getInstance().getLocalBaseSize("CHANNEL_DEFAULT_HEADICON_WIDTH");
        // The image is cached only when a current user exists and has non-empty head bytes;
        // otherwise the cache is left as it was.
        byte[] imageData = null;
        if (UserManageService.getInstance().getCurrentUser() != null) {
            imageData = UserManageService.getInstance().getCurrentUser().getUserhead();
        }
        if (imageData != null && imageData.length > 0) {
            Image userHeadImg = ChannelUtil.transImage(imageData);
            // transImage may yield null, and in that case null is stored as the head image.
            if (userHeadImg != null) {
                // Scaled to a square of headIconWidth on each side.
                userHeadImg = userHeadImg.getScaledInstance(headIconWidth, headIconWidth, Image.SCALE_SMOOTH);
            }
            ChannelNativeCache.setCurUserHeadImage(userHeadImg);
        }

    }

    public void refresh() {
        desktop.refreshCache();

    }

    public void deleteRefresh(ChannelMessage delMsg) {
        desktop.deleteRefreshCache(delMsg);
    }

    public ChannelDesktopPane getDesktop() {
        return desktop;
    }

    public RecvScdlDialog getRecvDialog() {
        return recvDialog;
    }

    /**
     * when handle batchPoll
     */
    public void batchPollMsg() {
        // Without network the user is alerted and the service is still started, but no poll task
        // is queued and recvDialog is not created.
        if (!NetWorkUtils.isInternetReachable()) {
            OAlertFrame alertdialog = new OAlertFrame(
                    UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "ChannelIFrame", UIAdapterUtil
                            .getInstance().getLocalString("Channel_Poll_Error_NetWork"),
                    OConfirmFrame.ConfirmType.INFORMATION);
            ChannelUtil.showDialogInApp(alertdialog);
            runChannelService();
            return;
        }

        if (recvDialog == null) {
            recvDialog = new RecvScdlDialog(desktop);
        }
        // 是否存在文件收取任务
        boolean isRunning = ChannelProcessor.checkChnlTaskRunning(ChannelHandleTask.TaskType.AccountPoll);
        if (isRunning) {
            ChannelUtil.showDialogInApp(recvDialog);
        } else {
            // Queries the active accounts and collects their ids, then resets and fills the dialog
            // before queuing a single batch task for all ids.
            HashMap<String, Object> filter = new HashMap<String, Object>();
            filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
            List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance()
                    .callService("queryChnlAccount", "QUERY", new ChannelMapAdapter(filter));
            List<String> accountIDs = new ArrayList<String>();
            for (ChannelAccount acc : accounts) {
                accountIDs.add(acc.getId());
            }
            recvDialog.clearData();
            recvDialog.setAccounts(accounts);
            ChannelUtil.showDialogInApp(recvDialog);

            ChannelProcessor.addBatchChannelPoolTask(accountIDs);
        }
    }

    /**
     * when handle AcctionPoll
     */
    public void curAcPollMsg() {
        // Unlike batchPollMsg, no network here just alerts and returns, without starting the
        // service.
        if (!NetWorkUtils.isInternetReachable()) {
            OAlertFrame alertdialog = new OAlertFrame(
                    UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "ChannelIFrame", UIAdapterUtil
                            .getInstance().getLocalString("Channel_Poll_Error_NetWork"),
                    OConfirmFrame.ConfirmType.INFORMATION);
            ChannelUtil.showDialogInApp(alertdialog);
            return;
        }

        // With no current account, this falls back to polling all active accounts.
        if (ChannelNativeCache.getCurChannelAccount() == null) {
            batchPollMsg();
        } else {
            // 是否存在文件收取任务
            boolean isRunning = ChannelProcessor.checkChnlTaskRunning(ChannelHandleTask.TaskType.AccountPoll);
            if (recvDialog == null) {
                recvDialog = new RecvScdlDialog(desktop);
            }
            if (isRunning) {
                ChannelUtil.showDialogInApp(recvDialog);
            } else {
                if (recvDialog == null) {
                    recvDialog = new RecvScdlDialog(desktop);
                }
                // Builds one-element account and id lists; unlike the batch path, it also calls
                // active() on the dialog before queuing.
                ChannelAccount curAccount = ChannelNativeCache.getCurChannelAccount();
                List<ChannelAccount> accounts = new ArrayList<ChannelAccount>();
                accounts.add(curAccount);
                List<String> accountIDs = new ArrayList<String>();
                accountIDs.add(curAccount.getId());
                recvDialog.clearData();
                recvDialog.setAccounts(accounts);
                ChannelUtil.showDialogInApp(recvDialog);
                recvDialog.active();
                ChannelProcessor.addBatchChannelPoolTask(accountIDs);
            }
        }
    }

    /**
     * lazily create the waiting glass pane on the drag layer.
     */
    public JComponent getChannelGlassPanel() {

        // Added once to the drag layer so it paints above the tool bar and work pane.
        if (glasspanel == null) {
            glasspanel = new OAddWaitingGlassPane();
            glasspanel.setName("ChannelGlassPane");
            getLayeredPane().add(glasspanel, JLayeredPane.DRAG_LAYER);
        }

        return glasspanel;

    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // lay out and repaint the content pane when shown
        if (aFlag) {
            // Assumes the content pane is a JPanel. The layout is run directly so the work pane is
            // sized as soon as the frame appears.
            JPanel innerPane = (JPanel) getContentPane();
            innerPane.getLayout().layoutContainer(innerPane);
            innerPane.validate();
            innerPane.repaint();
            validate();
            repaint();
        }
    }

    /**
     * force close current app for exception purpose.
     */
    public void forceCloseApp() {
        // Checks the cached frame, not this instance, so the call does nothing when no channel
        // frame is registered.
        final ChannelIFrame iFrame = ChannelNativeCache.getChannelIFrame();
        // frame not opened.
        if (iFrame == null) {
            return;
        }
        // The warning is shown only when the frame belongs to a window; otherwise nothing happens.
        if (SwingUtilities.getWindowAncestor(iFrame) != null) {
            final OAlertFrame alertdialog = new OAlertFrame(
                    UIAdapterUtil.getInstance().getLocalString("Channel_ChannelIFrame_ChannelReStart_Title"),
                    "ChannelIFrame",
                    UIAdapterUtil.getInstance().getLocalString("Channel_ChannelIFrame_ChannelReStart_Content"),
                    OConfirmFrame.ConfirmType.WARN);

            // Replaces the alert's own Yes handling with one that closes the alert and then closes
            // this frame.
            alertdialog.getBtnYes().removeActionListener(alertdialog);
            alertdialog.getBtnYes().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    alertdialog.close();
                    reStartChannel();
                }
            });
            ChannelUtil.showDialogInApp(alertdialog);

        }
    }

    /**
     * force close current app for exception purpose.
     */
    public void forceCloseAppRele() {
        final ChannelIFrame iFrame = ChannelNativeCache.getChannelIFrame();
        // frame not opened.
        if (iFrame == null) {
            return;
        }
        if (SwingUtilities.getWindowAncestor(iFrame) != null) {
            final OAlertFrame alertdialog = new OAlertFrame(
                    UIAdapterUtil.getInstance().getLocalString("Channel_ChannelIFrame_ChannelReStart_Title"),
                    "ChannelIFrame",
                    UIAdapterUtil.getInstance().getLocalString("Channel_ChannelIFrame_ChannelReStart_Content_Rele"),
                    OConfirmFrame.ConfirmType.WARN);

            // Here the Yes button only closes the alert, and the frame is closed from the alert
            // executer's doAfterClose.
            OBaseFrameExecuter executer = new OBaseFrameExecuter() {

                @Override
                public void doBeforeClose() {
                }

                @Override
                public void doAfterClose() {
                    reStartChannel();
                }
            };
            alertdialog.setFrameExecuter(executer);

            alertdialog.getBtnYes().removeActionListener(alertdialog);
            alertdialog.getBtnYes().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    alertdialog.close();

                }
            });
            ChannelUtil.showDialogInApp(alertdialog);

        }
    }

    /**
     * close the app so the channel can be restarted
     */
    private void reStartChannel() {
        // Only closes this frame; nothing in this method opens a new one.
        close();
    }
}
