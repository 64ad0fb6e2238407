/*
 * Hosts the batch import tool's MainPanel in a closable, non-maximizable internal frame, and
 * guards exit with a two-step confirmation. A close request enters through closeTool(), which sets
 * the closeTool flag and calls doBeforeCloseTool(). While the system property "istoolimportsaving"
 * is true, that method only shows or reactivates a warning alert. Otherwise it opens a confirm
 * dialog whose text depends on whether the import file list is empty. Full teardown of the tool's
 * other windows, tray icon, started property and manager reference runs only when the dialog
 * closes with both closeTool and closeFrame set.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.widget.toolimport.comp.MainPanel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * 批量导入工具应用的主窗口框架
 */
public class ToolImportMainFrame extends OBaseFrame
{

  /**
   * UIAdapterUtil
   */
  private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

  /**
   * 主面板
   */
  private MainPanel workPane;

  /**
   * 控制器
   */
  private OBaseFrameExecuter executer;

  /**
   * Set by closeTool(); cleared again when saving blocks the exit or when the confirm dialog
   * closes without its OK button.
   */
  private boolean closeTool;

  /**
   * Set only by the confirm dialog's OK listener, and reset at the start of every close attempt,
   * so a later dialog close cannot reuse an earlier OK.
   */
  private boolean closeFrame;

  /**
   * Kept so that a second close request brings the open dialog to the front instead of stacking
   * another one.
   */
  private OConfirmFrame confirm;

  /**
   * 构造方法
   */
  public ToolImportMainFrame()
  {

    this.setClosable(true);
    this.setIconifiable(true);
    this.setMaximizable(false);
    this.setSize(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_WIDTH"),
        adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_HEIGHT"));
    this.setTitle(adapter.getLocalString("ToolImportMainFrame_Title"));
    this.setTitleFont(adapter.getGlobalFont("SMALL_TITLE_FONT"));
    this.setHasIconBgColor(false);
    this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/explorer/toolimport/titleicon.png")));

    closeTool = false;
    closeFrame = false;

    workPane = new MainPanel();
    // Gives the import panel's controller a reference to this frame so it can call back into it.
    workPane.getPanelImport().getController().setMainframe(this);

    this.getContentPane().add(workPane, java.awt.BorderLayout.CENTER);
  }

  /**
   * Decides between blocking the exit, reusing an open dialog, and building a new confirm dialog
   * whose close() override performs the teardown.
   */
  private void doBeforeCloseTool()
  {
    closeFrame = false; // 关闭 frame 标识
    Object property = DordeniaSystem.getInstance().getProperty("istoolimportsaving");
    // The property is cast straight to Boolean, so it must hold a Boolean when present; a null
    // property counts as not saving.
    if (property != null && (Boolean) property)
    { // 正在保存，不允许关闭窗口
      // If the saving alert from an earlier attempt is still visible, it is reactivated rather
      // than duplicated.
      if (ToolImportManager.getInstance().getAlertMainFrame() != null
          && ToolImportManager.getInstance().getAlertMainFrame().isVisible())
      {
        ToolImportManager.getInstance().getAlertMainFrame().active();
        closeTool = false;
        return;
      }
      OAlertFrame showToolAlertFrame =
          ToolImportUtil.showToolAlertFrame(adapter
              .getLocalString("ToolImportMainFrame_Tip_CloseTool_Saving"),
              OConfirmFrame.ConfirmType.WARN);

      // Stored in the manager so the check above finds it on the next close attempt.
      ToolImportManager.getInstance().setAlertMainFrame(showToolAlertFrame);
      closeTool = false;
      return;
    }
    String tipMsg = "";
    if (!workPane.getPanelImport().getFileTablePane().getListFile().isEmpty())
    {// 记录未导入
      tipMsg =
          adapter
              .getLocalString("ToolImportMainFrame_Tip_CloseTool_ExitHasFile");
    }
    else
    {
      tipMsg =
          adapter.getLocalString("ToolImportMainFrame_Tip_CloseTool_Eixt");
    }
    // A visible dialog is reused as is; its message is not updated, and closeTool stays true until
    // that dialog closes.
    if (confirm != null && confirm.isVisible())
    {
      confirm.active();
      return;
    }
    tipMsg = String.format("<html>%s</html>", tipMsg);
    confirm =
        new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert")
            , "", tipMsg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]
            {false, true, true}, true, true)
        {
          // Runs for every way the dialog closes; only the OK path has set closeFrame, so Cancel
          // or the window close button just clears closeTool.
          public void close()
          {
            super.close();
            if (closeFrame && closeTool)
            {
              // 关闭 设置界面
              ToolImportSettingFrame setFrame =
                  ToolImportManager.getInstance().getSetFrame();
              if (setFrame != null && setFrame.isVisible())
              {
                setFrame.close();
              }
              // 关闭 suspend 界面
              ToolImportManager.getInstance().closeToolImportSuspendFrame();
              // remove tray icon
              ToolImportTrayIconManager.getInstance().removeToolImportTrayIcon();
              // 修改property
              DordeniaSystem.getInstance().putProperty("istoolimportstarted", false);
              // message center
              ToolImportManager.getInstance().notifyMessageCenter(
                  ToolImportManager.CMD_EXIT_TOOLIMPORT);

              ToolImportManager.getInstance().setMainframe(null);
            }
            else
            {
              closeTool = false;
            }
          }
        };
    confirm.setBottomTipMsg(adapter
        .getLocalString("ToolImportMainFrame_Tip_CloseTool_ReOpen"));
    // The close button is relabelled Cancel, and the button exposed as "No" is relabelled OK and
    // becomes the exit confirmation.
    confirm.getBtnClose().setText(adapter.getGlobalString(
        "Global_Button_Cancel"));
    confirm.getBtnNo().setText(adapter.getGlobalString(
        "Global_Button_Ok"));
    confirm.getBtnNo().addActionListener(new ActionListener()
    {

      // closeFrame must be set before confirm.close(), because the overridden close() reads both
      // flags to decide on teardown; doClose() then closes this frame itself.
      public void actionPerformed(ActionEvent e)
      {
        closeFrame = true;
        confirm.close();
        doClose();
      }
    });

    ToolImportUtil.showToolBaseFrame(confirm);
  }

  /**
   * Closes the frame directly with no confirmation and no teardown of the other tool windows.
   */
  public void doClose()
  {
    close();
  }

  /**
   * Entry point for a user-requested exit; whether the tool really closes depends on the dialog
   * opened by doBeforeCloseTool().
   */
  public void closeTool()
  {
    // 关闭 工具导入界面
    closeTool = true;
    doBeforeCloseTool();
  }

  public void addFiles(List<File> files)
  {
    workPane.getPanelImport().addFiles(files);
  }

  public void refreshPercnodeList()
  {
    workPane.getPanelImport().refreshPercnodeList();
  }

}
