/*
 * Builds and tears down the main TimeFlow application frame. The constructor applies an optional
 * maximize-selection flag, then init creates the model and controller, builds the toolbar, work
 * panel and a glass-pane overlay, and publishes frame, model and controller through
 * TimeFlowCacheManager. The one glass pane hosts three overlays: the waiting spinner, the
 * sync-state bar and the filter pane. Each is rebuilt on the Swing event thread, and the sync flag
 * set by the last two makes showWaiting do nothing until it is cleared. On close, the frame
 * executer refuses while owned frames remain open, and afterwards unregisters the listeners and
 * clears the caches that construction filled.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.cache.TimeCardCache;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.commu.AvatarCache;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.view.toolbar.TimeFlowToolBar;
import com.dordenia.app.timeflow.datasync.cloud.TimeFlowDataSyncController;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public final class TimeFlowView extends OAppFrame {

    protected Logger logger = OriLog.getLogger(TimeFlowView.class);

    /**
     * Static, so it is shared by every instance; it records openApp in the constructor and
     * closeApp at the end of doAfterClose.
     */
    protected static UserLogger userLogger = OriLog.getUserLogger("OriTimeFlow");

    private UIAdapterUtil mUIAdapter;//UI适配器

    private int space;//间隔尺寸

    private TimeFlowViewPanel mainPane;//主面板

    private TimeFlowToolBar toolBar;//工具栏

    private TimeFlowController mainController;

    private TimeFlowModel mainModel;

    private TimeFlowDataSyncController syncController;

    private JPanel glassPane;

    private OWaiting waiting;

    /**
     * True while the sync-state bar or the filter pane occupies the glass pane; it is written only
     * inside the runnables queued by showSyncState and showFilterPane.
     */
    private boolean sync;

    public TimeFlowView() {
        this(null);
    }

    /**
     * Only params[0] is read, and only when it is a Boolean; for example {Boolean.TRUE} selects
     * the frame when maximized, while null, an empty array or {"x"} keep the default. init must
     * run before the listener registration below, because mainController is created there.
     */
    public TimeFlowView(Object[] params) {
        super("", "", false, true);

        userLogger.record(UserLogger.UserAction.openApp);

        logger.info("TimeFlow init : start");
        if (null != params && 0 < params.length && params[0] != null
                && params[0] instanceof Boolean) {
            boolean selectedWhenMaximum = (Boolean) params[0];
            setSelectedWhenMaximum(selectedWhenMaximum);
        }
        init();
        // The key used here must match the one passed to unRegisterListener in doAfterClose, or
        // the listener stays registered after the frame closes.
        syncController = new TimeFlowDataSyncController();

        CloudDataSyncService.getInstance().registerListener(
                "a3447940-3682-1350-c354-47e751052", syncController);

        CloudUserManageService.getInstance().addUserChangedListener(
                mainController);
        syncController.refleshSyncStatePane();
        logger.info("TimeFlow init : end");

    }

    /**
     * 初始化
     */
    private void init() {
        mUIAdapter = UIAdapterUtil.getInstance();
        space = mUIAdapter.getGlobalBaseSize("SPACING");
        setTitle(mUIAdapter
                .getGlobalString("Global_Topic_TimeFlow"));
        setFrameIcon(new ImageIcon(mUIAdapter
                .getLocalImage("/timeflow/app/timeflow.png")));
        setFrameClass("TimeFlowFrame");
        // The model reaches TimeFlowCacheManager before the controller is built, while the frame
        // and controller are published only at the end of init, after buildUI and
        // initFrameExecuter.
        mainModel = new TimeFlowModel();

        TimeFlowCacheManager.setAppModel(mainModel);

        mainController = new TimeFlowController(this, mainModel);

        // buildUI hands this frame to the toolbar and main panel, so mainController already exists
        // when they are constructed.
        buildUI();

        this.initFrameExecuter();

        //设置全局的参数
        TimeFlowCacheManager.setAppFrame(this);
        TimeFlowCacheManager.setAppController(mainController);

    }

    private void buildUI() {
        // Created hidden and at its minimum size; showWaiting reuses this one instance instead of
        // creating a new one.
        waiting = new OWaiting(mUIAdapter
                .getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        waiting.setFocusable(false);
        waiting.setVisible(false);

        glassPane = new JPanel();
        glassPane.setFocusable(false);
        glassPane.setOpaque(false);
        glassPane.setVisible(false);
        // A 3x3 grid whose middle cell, "cell 1 1", holds the spinner so it sits near the centre
        // of the frame.
        glassPane.setLayout(new MigLayout("",
                "[40%][30%,center][40%]",
                "[40%][30%,center][40%]"));
        glassPane.add(waiting, "cell 1 1");
        //空监听器用于拦截遮罩下方的鼠标和键盘事件
        glassPane.addMouseListener(new MouseAdapter() {

        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {

        });
        glassPane.addKeyListener(new KeyAdapter() {

        });
        // requestFocusInWindow resolves to the enclosing frame, so showing the overlay pulls focus
        // off the components beneath it.
        glassPane.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent evt) {
                requestFocusInWindow();
            }
        });

        this.setGlassPane(glassPane);

        //创建工具按钮条
        toolBar = new TimeFlowToolBar(this);
        this.setToolBar(toolBar);

        //创建主面板
        mainPane = new TimeFlowViewPanel(this);
        this.setWorkPane(mainPane);
    }

    /**
     * 初始化框架关闭处理
     */
    private void initFrameExecuter() {
        // doBeforeClose decides whether the close may proceed; doAfterClose releases resources
        // once it has.
        setFrameExecuter(new OBaseFrameExecuter() {

            @Override
            public void doBeforeClose() {
                //在关闭时检查是否有打开的内部框架,如果有,则弹出提示并阻止关闭
                if (getFrame().getOwnedFrameList() != null
                        && !getFrame().getOwnedFrameList().isEmpty()) {
                    //有内部框架未关闭，不允许关闭主框架
                    getFrame().setCloseEnabled(false);
                    //弹出告警
                    String alertStr = mUIAdapter
                            .getLocalString("TimeFlow_Warn_AppFrame_CantClose");
                    String title = mUIAdapter
                            .getGlobalString("Global_Title_Alert");
                    OAlertFrame alertdialog = new OAlertFrame(title,
                            "TimeFlowFrame", alertStr, OConfirmFrame.ConfirmType.WARN);
                    alertdialog.getBtnYes().setText(
                            mUIAdapter.getGlobalString("Global_Button_Ok"));
                    alertdialog.open();
                    alertdialog.lockFrame(TimeFlowView.this);
                } else {
                    //没有内部框架，允许关闭主框架
                    getFrame().setCloseEnabled(true);
                }

            }

            @Override
            public void doAfterClose() {
                //在关闭时，回收所有资源和窗口
                TimeFlowView.this.log.info("doAfterClose start");

                //移除各种监听
                TimeFlowServiceUtils.removeTimeFlowListener(mainController);
                CloudUserManageService.getInstance().removeUserChangedListener(
                        mainController);

                CloudDataSyncService.getInstance().unRegisterListener(
                        "a3447940-3682-1350-c354-47e751052");

                mainController = null;

                //清除各种缓存
                mainPane.clear();
                mainPane = null;

                // The frame, controller and model references published in init are reset to null
                // before the manager's own cache is cleared.
                TimeFlowCacheManager.setAppFrame(null);
                TimeFlowCacheManager.setAppController(null);
                TimeFlowCacheManager.setAppModel(null);
                TimeFlowCacheManager.clear();
                //清除头像缓存
                AvatarCache.getInstance().clearCache();
                TimeCardCache.getInstance().clearCache();

                //将窗体设置为可关闭
                TimeFlowView.this.setCloseEnabled(true);

                TimeFlowView.this.log.info("doAfterClose end");

                //记录用户日志
                userLogger.record(UserLogger.UserAction.closeApp);

            }

        });

    }

    /**
     * 进行数据同步
     */
    public synchronized void doDataSync() {
        if (null == syncController) {
            syncController = new TimeFlowDataSyncController();
        }
        syncController.checkAndStartSync();

    }

    /**
     *
     * <h3>等待功能</h3>
     * <div style='font:10pt 宋体;text-align:left'>
     * 在需要耗时操作时调用此方法提供等待时的遮罩和等待动画
     * </div>
     *
     *
     * @param show 是否显示遮罩、设置为disable
     * @param tip 等待时的提示语
     *
     */
    public void showWaiting(final boolean show, final String tip) {
        // The work is queued on the event thread and skipped entirely while sync is true, so even
        // showWaiting(false, tip) leaves the spinner's visibility unchanged then.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (!sync) {
                    // Content and layout are rebuilt each time because showSyncState and
                    // showFilterPane replace both with their own.
                    glassPane.removeAll();

                    glassPane.setLayout(new MigLayout("",
                            "[40%][30%,center][40%]",
                            "[40%][30%,center][40%]"));
                    waiting.getModel().setTips(tip);
                    glassPane.add(waiting, "cell 1 1");

                    //设置为可见
                    getGlassPane().setVisible(show);
                    waiting.setVisible(show);

                    glassPane.revalidate();
                    glassPane.repaint();
                }
            }
        });
    }

    /**
     * 判断当前是否处于等待状态，如果处于等待状态将阻止其他操作的进行
     * @return true if waiting, otherwise false.
     */
    public boolean isWaiting() {
        // Reads the spinner's visibility, so right after showWaiting(true, tip) it stays false
        // until the queued runnable has run.
        if (waiting != null && waiting.isVisible()) {
            return true;
        }

        return false;
    }

    /**判定是否处于数据同步是的状态
     * @return the sync
     */
    public boolean isSync() {
        return sync;
    }

    /**
     * 显示同步状态条，由于界面较小，因此显示状态条并不是简单的显示就OK<br>
     * 一些必要的处理要注意。
     * @param show ：是否是同步状态
     * @param syncState ：同步状态的Component
     */
    public void showSyncState(final boolean show, final JComponent syncState) {
        // The component goes in the middle 40% column; its top gap is the toolbar height appended
        // to "gaptop", e.g. 40 gives "gaptop40", so the bar starts below the toolbar.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                sync = show;
                glassPane.removeAll();
                glassPane.setLayout(new MigLayout("insets 0",
                        "0[30%!]0[40%!]0[30%!]0", "[]"));
                //调整顶部距离，以便防止遮挡了工具按钮条
                glassPane.add(
                        syncState,
                        "cell 1 0, w 40%, gaptop"
                                + getToolBar().getHeight());
                //设置为可见
                getGlassPane().setVisible(show);
                syncState.setVisible(show);
                glassPane.repaint();
                glassPane.revalidate();
            }
        });

    }

    /**
     * Replaces the overlay with filterPane filling the glass pane, and also sets sync, so
     * showWaiting is ignored while the filter pane is shown.
     */
    public void showFilterPane(final boolean show, final JComponent filterPane) {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                sync = show;

                glassPane.removeAll();
                glassPane.setLayout(new BorderLayout());
                glassPane.add(filterPane, BorderLayout.CENTER);
                //设置为可见
                getGlassPane().setVisible(show);
                filterPane.setVisible(show);
                glassPane.repaint();
                glassPane.revalidate();
            }
        });

    }

    public TimeFlowViewPanel getMainPane() {
        return mainPane;
    }

    public TimeFlowController getMainController() {
        return mainController;
    }

    public TimeFlowModel getMainModel() {
        return mainModel;
    }

    public TimeFlowToolBar getMainToolBar() {
        return toolBar;
    }

}
