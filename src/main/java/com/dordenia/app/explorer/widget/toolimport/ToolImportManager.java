/*
 * Lazily created singleton that owns the import tool's main frame, settings frame, suspend window
 * and saving alert, and drives the tool's lifecycle. startToolImport() treats a null mainframe as
 * a first start: it builds the frame and its host JFrame, adds the tray icon, shows the suspend
 * window if the saved setting asks for it, sets "istoolimportstarted" and broadcasts a start
 * message. Later calls restore or reactivate the existing window instead. Exit goes either through
 * the main frame's confirmation or through exitToolImportNoAsk(), whose closeAllFrames() repeats
 * the same teardown and clears mainframe.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.WindowFrameManager;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyVetoException;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class ToolImportManager
{

  public static final String CMD_START_TOOLIMPORT = "start_toolimport";
  public static final String CMD_EXIT_TOOLIMPORT = "exit_toolimport";

  private Logger logger = OriLog.getLogger(this.getClass());
  /**
   * 用户操作日志
   */
  protected static UserLogger userLogger = OriLog.getUserLogger("OriExplorer");

  /**
   * Created on the first getInstance() call and reused afterwards.
   */
  private static ToolImportManager ince;

  /**
   * Null before the first start and after teardown; startToolImport() uses this to tell a first
   * open from a reactivation.
   */
  private ToolImportMainFrame mainframe;

  /**
   * The "still saving" warning, kept so repeated close attempts reactivate it.
   */
  private OAlertFrame alertMainFrame;

  private ToolImportSettingFrame setFrame;

  private ToolImportSuspendFrame suspendFrame;

  private ToolImportManager()
  {

  }

  public static ToolImportManager getInstance()
  {
    if (ince == null)
    {
      ince = new ToolImportManager();
    }
    return ince;
  }

  /**
   * Starts the tool, then iconifies the internal frame; a vetoed iconify is only logged.
   */
  public void autoStartToolImport()
  {
    startToolImport();
    try
    {
      mainframe.setIcon(true);
    }
    catch (PropertyVetoException ex)
    {
      logger.error(OriLog.logStack(ex));
    }
  }

  public void startToolImport()
  {
    if (mainframe == null)
    {// 初次打开
      logger.info("Starting ExplorerImportTool.");
      mainframe = new ToolImportMainFrame();
      createToolMainFrameWindow();

      ToolImportTrayIconManager.getInstance().addToolImportTrayIcon();
      // 打开 suspend 窗口
      ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
      if (toolImportSetting != null)
      {
        if (toolImportSetting.isSwautostart())
        {
          showToolImportSuspendFrame();
        }
      }

      DordeniaSystem.getInstance().putProperty("istoolimportstarted",
          true);
      // message center
      notifyMessageCenter(CMD_START_TOOLIMPORT);

      logger.info("Started ExplorerImportTool.");
    }
    else
    {// 已打开
      logger.info("Active ExplorerImportTool.");
      // If there is no host window, the list is refreshed and a new JFrame is built around the
      // existing frame.
      if (mainframe.getOwnerWindow() == null)
      {
        mainframe.refreshPercnodeList();
        createToolMainFrameWindow();
      }
      else
      {
        // The owner is the JFrame from createToolMainFrameWindow(). Restoring an iconified window
        // triggers that window's state listener, which refreshes the list; otherwise the list is
        // refreshed here and the frame is activated.
        JFrame frame = (JFrame) mainframe.getOwnerWindow();
        if (frame.getState() == java.awt.Frame.ICONIFIED)
        {
          frame.setState(java.awt.Frame.NORMAL);
        }
        else
        {
          mainframe.refreshPercnodeList();
          mainframe.active();
        }
      }
    }
  }

  /**
   * Does nothing when the tool has not been started.
   */
  public void minMainFrame()
  {
    if (mainframe != null)
    {
      try
      {
        mainframe.setIcon(true);
      }
      catch (PropertyVetoException ex)
      {
        logger.error(OriLog.logStack(ex));
      }
    }
  }

  private JFrame createToolMainFrameWindow()
  {
    JFrame dialog = WindowFrameManager.getInstance().createFrameWindow();
    // Refreshes the list whenever the window returns to NORMAL, including the restore done in
    // startToolImport().
    dialog.addWindowStateListener(new WindowStateListener()
    {
      public void windowStateChanged(WindowEvent e)
      {
        if (e.getNewState() == java.awt.Frame.NORMAL)
        {
          mainframe.refreshPercnodeList();
        }
      }
    });
    dialog.setAlwaysOnTop(false);

    // Hiding rather than disposing keeps the tool running, so startToolImport() can show the same
    // window again.
    dialog.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);

    dialog.setTitle(UIAdapterUtil.getInstance().getLocalString(
        "ToolImportMainFrame_Title"));
    dialog.setIconImage(UIAdapterUtil.getInstance().getLocalImage(
        "/explorer/toolimport/titleicon.png"));
    mainframe.setShowInWindow(true);
    mainframe.setOwnerWindow(dialog);

    // Leaves room for the suspend window at the right edge and centres vertically; e.g. screen
    // 1920×1080, frame 600×500, suspend width 100 gives x = 1920−600−100 = 1220 and y =
    // (1080−500)/2 = 290.
    int x =
        UIAdapterUtil.getInstance().getScreenWidth() - mainframe.getWidth()
            - UIAdapterUtil.getInstance().getLocalBaseSize(
                "DIALOG_SUSPEND_TOOLIMPORT_WIDTH");
    int y =
        (UIAdapterUtil.getInstance().getScreenHeight() - mainframe.getHeight()) / 2;
    mainframe.open(new Point(x, y));

    return dialog;

  }

  public void exitToolImport()
  {
    // 关闭 工具导入界面
    // 是否弹出保存提示
    logger.info("Exiting ExplorerImportTool.");
    // Requires a started tool, since mainframe is dereferenced without a null check.
    mainframe.closeTool();
    logger.info("Exited ExplorerImportTool.");
  }

  public void exitToolImportNoAsk()
  {
    logger.info("Exiting ExplorerImportToolNoAsk.");
    if (mainframe == null)
    {
      return;
    }
    // The frame is closed while mainframe is still set; closeAllFrames() clears it last.
    mainframe.doClose();
    closeAllFrames();
    logger.info("Exited ExplorerImportToolNoAsk.");
  }

  public void closeAllFrames()
  {
    // 关闭 设置界面
    if (setFrame != null && setFrame.isVisible())
    {
      setFrame.close();
    }
    // 关闭 suspend 界面
    closeToolImportSuspendFrame();
    // remove tray icon
    ToolImportTrayIconManager.getInstance().removeToolImportTrayIcon();
    // 修改property
    DordeniaSystem.getInstance().putProperty("istoolimportstarted", false);
    // message center
    getInstance().notifyMessageCenter(CMD_EXIT_TOOLIMPORT);
    // Clearing the reference lets the next startToolImport() run the full first-start path.
    mainframe = null;
  }

  public ToolImportMainFrame getMainframe()
  {
    return mainframe;
  }

  public void setMainframe(ToolImportMainFrame mainframe)
  {
    this.mainframe = mainframe;
  }

  public void showToolImportSuspendFrame()
  {
    // The suspend window is created and positioned once, and later calls reuse it at that
    // position.
    if (suspendFrame == null)
    {
      suspendFrame = new ToolImportSuspendFrame();
      UIAdapterUtil adapter = UIAdapterUtil.getInstance();
      // Example: suspend width 200 and OFFSETX 40 give offsetx = 160; on a 1920-wide screen the
      // window's x is 1920−160−1 = 1759, with y taken directly from OFFSETY.
      int offsetx =
          getIntValue((1) * (suspendFrame.getWidth() - adapter
              .getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_OFFSETX")));
      int offsety =
          getIntValue((1) * adapter
              .getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_OFFSETY"));
      suspendFrame.setLocation(adapter.getScreenWidth() - offsetx - 1, offsety);
    }
    suspendFrame.showSuspendFrame();
  }

  /**
   * Truncates toward zero, as an (int) cast would.
   */
  private int getIntValue(double val)
  {
    return Double.valueOf(val).intValue();
  }

  /**
   * The suspend window is closed but kept for reuse; the settings frame is refreshed so it
   * reflects the change.
   */
  public void closeToolImportSuspendFrame()
  {
    if (suspendFrame != null)
    {
      suspendFrame.close();
    }
    if (setFrame != null)
    {
      setFrame.refreshData();
    }
  }

  public boolean isSuspendFrameShow()
  {
    if (suspendFrame == null)
    {
      return false;
    }
    return suspendFrame.isVisible() || suspendFrame.getDialogIcon().isVisible();
  }

  public void showToolImportSettingFrame()
  {
    // A settings frame that is still open is refreshed and reopened; a missing or closed one is
    // replaced by a new window-hosted frame.
    if (setFrame != null && !setFrame.isClosed())
    {
      setFrame.refreshData();
    }
    else
    {
      setFrame = new ToolImportSettingFrame();
      setFrame.setShowInWindow(true);
    }
    setFrame.open();

  }

  public ToolImportSuspendFrame getSuspendFrame()
  {
    return suspendFrame;
  }

  public ToolImportSettingFrame getSetFrame()
  {
    return setFrame;
  }

  /**
   * Sends a non-stored message with source "ToolImport", destination "System" and the given
   * command. Any exception is logged and swallowed, so start and exit go on even if delivery
   * fails.
   */
  public void notifyMessageCenter(String msgType)
  {
    try
    {
      Message message = new Message();
      message.setSource("ToolImport");
      message.setTitle("");
      message.setContent("");
      message.setDestination("System");
      message.setDataType(0);
      message.getBroadcastPolicy().setType(0);
      message.getNotifyUserPolicy().setType(0);
      message.setCommand(msgType);
      message.setStorage(false);
      MessageCenter.getInstance().sendMessage(message);
    }
    catch (Exception ex)
    {
      logger.error("notify messagecenter throws exception");
      logger.error(OriLog.logStack(ex));
    }
  }

  public OAlertFrame getAlertMainFrame()
  {
    return alertMainFrame;
  }

  public void setAlertMainFrame(OAlertFrame alertMainFrame)
  {
    this.alertMainFrame = alertMainFrame;
  }

}
