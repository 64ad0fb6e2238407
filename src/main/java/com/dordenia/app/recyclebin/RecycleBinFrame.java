/*
 * Main recycle bin window: it wires a model, a controller, the toolbar and the table panel, loads
 * data on creation, and swaps between the table and an empty-state panel whenever the data
 * changes. The controller listens to the toolbar, table, model and desktop and calls back refresh
 * and showWaitingPane. A glass pane with a waiting indicator blocks input while loads, deletes or
 * restores run, counted so overlapping operations keep it up until the last one ends. Closing the
 * window unregisters the controller from the static desktop and explorer sources.
 */
package com.dordenia.app.recyclebin;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.recyclebin.controller.RecycleBinController;
import com.dordenia.app.recyclebin.model.RecycleBinModel;
import com.dordenia.app.recyclebin.util.RecycleBinTool;
import com.dordenia.app.recyclebin.view.MainPanel;
import com.dordenia.app.recyclebin.view.NoDataPanel;
import com.dordenia.app.recyclebin.view.RecycleBinToolBar;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 回收站主菜单
 */
public class RecycleBinFrame extends OAppFrame {
  private RecycleBinModel model;
  private RecycleBinController controller;
  private MainPanel mainPanel;
  private NoDataPanel tipPanel;
  private OBaseFrameExecuter executer;
  private OWaiting waiting;
  UserLogger userLogger = OriLog.getUserLogger(RecycleBinConstants.FRAMECLASS);

  public RecycleBinFrame() {
    super("", RecycleBinConstants.FRAMECLASS, false, true);
    // Errors from init are logged, not thrown, so a failed setup still yields a frame, and openApp
    // is recorded only if init completed.
    try {
      init();
      userLogger.record(UserLogger.UserAction.openApp);
    } catch (Exception e) {
      log.error(OriLog.logStack(e));
    }
  }

  private void init() {
    UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    model = new RecycleBinModel();
    // The controller must be registered on the model before loadData below, or the events of the
    // first load would go unheard and neither the waiting pane nor the table would update.
    controller = new RecycleBinController(this, model);
    model.addISEditorModelChangeListener(controller);

    setFrameIcon(RecycleBinConstants.FRAME_ICON);
    setTitle(adapter.getGlobalString("Global_Topic_RecycleBin"));

    // Closing the frame runs doBeforeClosed to undo the listener registrations made at the end of
    // init.
    executer =
        new OBaseFrameExecuter() {
          @Override
          public void doBeforeClose() {
            doBeforeClosed();
          }

          @Override
          public void doAfterClose() {
          }
        };

    setFrameExecuter(executer);
    RecycleBinToolBar recycleBinToolBar = new RecycleBinToolBar();
    recycleBinToolBar.addListener(controller);
    setToolBar(recycleBinToolBar);

    mainPanel = new MainPanel();
    mainPanel.addListener(controller);
    setWorkPane(mainPanel);
    initWaitingPane();
    // Stored before any dialog can be opened, since the controller locks its dialogs to the frame
    // taken from this cache.
    RecycleBinCache.setMainFrame(this);
    RecycleBinTool.clearCache();
    model.loadData();

    // 监听主窗体变化
    OISEditorProcessor.addExplorerListener(controller);
    OBaseDesktopFrame.frame.addWindowStateListener(controller);

    setVisible(true);
  }

  /**
   * 重绘
   */
  public void refresh() {
    List<IsView> datas = model.getData();
    // A null or empty list also closes all frames RecycleBinTool tracks as open before the tip
    // panel is shown.
    if (datas == null || datas.isEmpty()) {
      RecycleBinTool.closeAllOpenFrames();
      showNoDataTipPanel(true);
    } else {
      showNoDataTipPanel(false);
      mainPanel.setData(datas);
    }
  }

  /**
   * 显示无数据提示界面
   */
  private void showNoDataTipPanel(boolean visible) {
    if (tipPanel == null) {
      tipPanel = new NoDataPanel();
    }
    if (visible) {
      // The top-panel flag records which pane is shown, so the pane is swapped and repainted only
      // on an actual change; repeated calls with the same value do nothing.
      if (isShowTopPanel()) {
        setShowTopPanel(false);
        setWorkPane(tipPanel);
        repaint();
      }
    } else {
      if (!isShowTopPanel()) {
        setShowTopPanel(true);
        setWorkPane(mainPanel);
        repaint();
      }
    }
  }

  private void initWaitingPane() {
    waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Data_Loading"));
    waiting.setVisible(false);
    final JPanel glassPane = new JPanel();
    glassPane.setOpaque(false);
    // Three 30/40/30 percent rows and columns put the waiting indicator in the centered middle
    // cell.
    MigLayout layout = new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]");
    glassPane.setLayout(layout);
    waiting.setPreferredSize(waiting.getMinimumSize());
    glassPane.add(waiting, "cell 1 1");
    // The empty mouse, motion and key listeners make the glass pane consume those events while
    // visible, so clicks and typing do not reach the table and toolbar beneath it.
    glassPane.addMouseListener(
        new MouseAdapter() {
        });

    glassPane.addMouseMotionListener(
        new MouseMotionAdapter() {
        });

    glassPane.addKeyListener(
        new KeyAdapter() {
        });

    glassPane.setFocusTraversalKeysEnabled(false);

    glassPane.addComponentListener(
        new ComponentAdapter() {
          @Override
          public void componentShown(final ComponentEvent evt) {
            // ComponentAdapter is not a component, so this call goes to the enclosing frame, which
            // takes focus when the pane appears.
            requestFocusInWindow();
          }
        });
    setGlassPane(glassPane);
  }

  /**
   * Number of show calls not yet matched by a hide; the glass pane stays up while it is above
   * zero, and the controller's reloadData skips loading unless it is zero.
   */
  volatile int waitingCount = 0;

  /**
   * Example: a load starts (count 1, pane shown with its text), a delete starts (count 2, text
   * unchanged since the pane is already visible), the load ends (count 1, pane stays), the delete
   * ends (count 0, pane hidden).
   */
  public synchronized void showWaitingPane(boolean show, String text) {
    if (show) {
      waitingCount++;
      if (!getGlassPane().isVisible()) {
        getGlassPane().setVisible(true);
        if (text != null && !text.isEmpty()) {
          this.waiting.getModel().setTips(text);
        }
        waiting.setVisible(true);
      }
    } else {
      waitingCount--;
      if (waitingCount == 0) {
        if (getGlassPane().isVisible()) {
          getGlassPane().setVisible(false);
          waiting.setVisible(false);
        }
      }
    }
  }

  public MainPanel getMainPanel() {
    return mainPanel;
  }

  public int getWaitingCount(){
    return waitingCount;
  }

  /**
   * Removes the two listeners added at the end of init, so the static explorer processor and
   * desktop frame stop calling this controller after the window closes.
   */
  public void doBeforeClosed() {
    OISEditorProcessor.removeExplorerListener(controller);
    OBaseDesktopFrame.frame.removeWindowStateListener(controller);
    userLogger.record(UserLogger.UserAction.closeApp);
  }
}
