/*
 * Builds and tears down the TimeFlow internal frame. The constructor optionally reads one Boolean
 * flag and then calls init, which creates the model, controller, toolbar and work panel. It
 * publishes them to TimeFlowCacheManager and then registers the sync and user-change listeners.
 * One shared glass pane is reused by showWaiting, showSyncState and showFilterPane, each
 * rebuilding its layout on the Swing event thread. The sync flag set by the last two blocks the
 * waiting overlay. The frame executer's doAfterClose undoes those registrations and clears the
 * cached state when the frame closes.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.cache.TimeCardCache;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.model.TimeFlowModel;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.view.toolbar.TimeFlowToolBar;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.datasync.cloud.TimeFlowDataSyncController;
import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Holds the model, controller, toolbar and panels for one open TimeFlow frame; several of these
 * are also pushed into TimeFlowCacheManager static setters, so only one live frame's state is held
 * there at a time.
 */
public final class TimeFlowView extends OAppFrame {
    protected Logger logger = OriLog.getLogger(TimeFlowView.class);
    protected static UserLogger userLogger = OriLog.getUserLogger("OriTimeFlow");
    private UIAdapterUtil mUIAdapter;

    private int space;

    private TimeFlowViewPanel mainPane;

    private TimeFlowToolBar toolBar;

    private TimeFlowController mainController;

    private TimeFlowModel mainModel;

    private TimeFlowDataSyncController syncController;

    private JPanel glassPane;

    private OWaiting waiting;

    /**
     * True while a sync state or filter pane occupies the glass pane; showWaiting does nothing
     * while it is set.
     */
    private boolean sync;

    public TimeFlowView() {
        this(null);
    }

    /**
     * 构造函数
     */
    public TimeFlowView(Object[] params) {
        super("", "", false, true);
        userLogger.record(UserLogger.UserAction.openApp);
        logger.info("TimeFlow init : start");
        // 根据参数设置最大化时是否选中
        if (params != null && params.length > 0 && params[0] != null && params[0] instanceof Boolean) {
            boolean selectedWhenMaximum = (Boolean) params[0];
            setSelectedWhenMaximum(selectedWhenMaximum);
        }

        // 初始化窗口
        init();

        // 注册同步监听器
        syncController = new TimeFlowDataSyncController();
        // This id must match the one passed to unRegisterListener in doAfterClose, otherwise the
        // listener would stay registered after the frame closes.
        CloudDataSyncService.getInstance().registerListener("a3447940-3682-1350-c354-47e751052", syncController);

        // 切换用户时需要重置数据
        CloudUserManageService.getInstance().addUserChangedListener(mainController);
        syncController.refleshSyncStatePane();

        logger.info("TimeFlow init : end");
    }

    /**
     * 初始化组件
     */
    private void init() {
        // 获得UI预定义值
        this.mUIAdapter = UIAdapterUtil.getInstance();

        // 1.初始化基本参数
        space = mUIAdapter.getGlobalBaseSize("SPACING");

        // 2.设置窗口标题和图标
        setTitle(mUIAdapter.getGlobalString("Global_Topic_TimeFlow"));

        setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));

        setFrameClass("TimeFlowFrame");

        // 3.创建模型和控制器
        mainModel = new TimeFlowModel();

        // The model is published before the controller and UI are built, while the frame and
        // controller are published only after buildUI and initFrameExecuter have finished.
        TimeFlowCacheManager.setAppModel(mainModel);

        mainController = new TimeFlowController(this, mainModel);

        // 4.创建显示UI
        buildUI();

        // 创建Frame执行器
        initFrameExecuter();

        TimeFlowCacheManager.setAppFrame(this);

        TimeFlowCacheManager.setAppController(mainController);

        TimeFlowConfig config = TimeFlowServiceUtils.getTimeFlowConfig("64216ae03f3c1de4c4338ea3");
        TimeFlowCacheManager.setDefaultColorConfig(config);
    }

    /**
     * 创建UI
     */
    private void buildUI() {
        waiting = new OWaiting(mUIAdapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Load"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        waiting.setFocusable(false);

        glassPane = new JPanel();
        glassPane.setFocusable(false);
        glassPane.setOpaque(false);
        glassPane.setVisible(false);
        // Three-column, three-row grid whose middle cell, "cell 1 1", holds the waiting indicator;
        // showWaiting rebuilds this same layout because the other overlay methods replace it.
        glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
        glassPane.add(waiting, "cell 1 1");
        // 空监听器用于拦截遮罩层下的鼠标和键盘事件
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        this.setGlassPane(glassPane);

        //设置ToolBar工具栏
        toolBar = new TimeFlowToolBar(this);
        setToolBar(toolBar);

        //设置工作区
        mainPane = new TimeFlowViewPanel(this);
        setWorkPane(mainPane);
    }

    /**
     * 创建Frame执行器。
     */
    private void initFrameExecuter() {
        setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
            }

            @Override
            public void doAfterClose() {
                TimeFlowView.this.log.info("doAfterClose start");

                // Each registration made in the constructor is reversed here, using the same
                // controller instance that was added.
                TimeFlowServiceUtils.removeTimeFlowListener(mainController);
                CloudUserManageService.getInstance().removeUserChangedListener(mainController);
                CloudDataSyncService.getInstance().unRegisterListener("a3447940-3682-1350-c354-47e751052");

                // The controller reference is cleared only after it has been used to remove the
                // listeners above; moving this earlier would pass null to those removal calls.
                mainController = null;
                // clear runs on the panel before the reference is dropped.
                mainPane.clear();
                mainPane = null;

                // Resetting every cache-manager slot to null means code that reads them after
                // close gets null rather than this closed frame.
                TimeFlowCacheManager.setAppFrame(null);

                TimeFlowCacheManager.setAppController(null);

                TimeFlowCacheManager.setAppModel(null);

                TimeFlowCacheManager.setDefaultColorConfig(null);

                TimeFlowCacheManager.clear();

                TimeCardCache.getInstance().clearCache();

                TimeFlowView.this.setCloseEnabled(true);

                TimeFlowView.this.log.info("doAfterClose end");

                userLogger.record(UserLogger.UserAction.closeApp);
            }
        });
    }

    /**
     * Queued onto the Swing event thread, so the sync check and the visibility change happen later
     * than the call; passing false hides both the glass pane and the indicator, and tip becomes
     * the indicator's text.
     */
    public void showWaiting(final boolean show, final String tip) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!sync) {
                    glassPane.removeAll();
                    glassPane.setLayout(new MigLayout("", "[40%][30%,center][40%]", "[40%][30%,center][40%]"));
                    waiting.getModel().setTips(tip);
                    glassPane.add(waiting, "cell 1 1");
                    getGlassPane().setVisible(show);
                    waiting.setVisible(show);
                    glassPane.revalidate();
                    glassPane.repaint();
                }
            }
        });
    }

    /**
     * Reads the indicator's visibility right away, so a showWaiting call still queued on the event
     * thread is not yet reflected.
     */
    public boolean isWaiting() {
        if (waiting != null && waiting.isVisible()) {
            return true;
        }
        return false;
    }

    public boolean isSync() {
        return sync;
    }

    /**
     * Sets sync to show, which blocks showWaiting until a later call passes false; the component
     * sits in the middle 40% column, and the top-gap constraint uses the toolbar height read when
     * the runnable runs.
     */
    public void showSyncState(final boolean show, final JComponent syncState) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                sync = show;
                glassPane.removeAll();
                glassPane.setLayout(new MigLayout("insets 0", "0[30%!]0[40%!]0[30%!]0", "[]"));
                glassPane.add(syncState, "cell 1 0, w 40%, gaptop" + getToolBar().getHeight());
                TimeFlowView.this.getGlassPane().setVisible(show);
                syncState.setVisible(show);
                glassPane.revalidate();
                glassPane.repaint();
            }
        });
    }

    /**
     * Also sets sync, so the waiting overlay stays suppressed while the filter pane is up;
     * BorderLayout.CENTER stretches the pane over the whole glass pane.
     */
    public void showFilterPane(final boolean show, final JComponent filterPane) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                sync = show;
                glassPane.removeAll();
                glassPane.setLayout(new BorderLayout());
                glassPane.add(filterPane, BorderLayout.CENTER);
                TimeFlowView.this.getGlassPane().setVisible(show);
                filterPane.setVisible(show);
                glassPane.repaint();
                glassPane.revalidate();
            }
        });
    }

    /**
     * Returns null after the frame has closed, because doAfterClose clears this field.
     */
    public TimeFlowViewPanel getMainPane() {
        return mainPane;
    }

    /**
     * Returns null after the frame has closed, because doAfterClose clears this field.
     */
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
