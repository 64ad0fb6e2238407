/*
 * Singleton that checks a folder for recoverable files and offers to open a list of them.
 * detectProcess asks FindUnsavedUtils for the candidate files and renames each one whose name
 * lacks FindUnsavedUtils.LOAD by inserting that marker before its extension. It shows a warning
 * confirm dialog only when at least one such name was found in that pass. The dialog's yes button
 * calls actionPerformed, which opens or refreshes the list window for the path stored by the last
 * detectProcess call, so detectProcess must run first.
 */
package com.dordenia.app.setting.view.comp.findunsaved;

import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;

/** 恢复未保存管理类 */
public final class FindUnsavedManager implements ActionListener {

  /**
   * Created eagerly when the class loads; the private constructor makes getInstance the only way
   * to reach it.
   */
  private static FindUnsavedManager instance = new FindUnsavedManager();
  private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
  private FindUnsavedFrame frame = null;
  /**
   * Written only by detectProcess after its null and empty check, and read by actionPerformed when
   * the user accepts the dialog.
   */
  private String path = null;
  private OConfirmFrame checkframe;

  private FindUnsavedManager() {}

  public static FindUnsavedManager getInstance() {
    return instance;
  }

  /**
   * 检测是否存在崩溃文件，如果存在弹出提示框
   * 
   * @param path
   */
  public void detectProcess(String path) {
    if (path == null || path.isEmpty()) return;
    this.path = path;
    List<File> files = FindUnsavedUtils.getUnsavedFiles(path);
    if (files != null && !files.isEmpty()) {
      boolean status = false;
      for (File f : files) {
        // Files that already carry the LOAD marker were reported in an earlier pass, so they are
        // skipped and cannot trigger the dialog again.
        if (!f.getName().contains(FindUnsavedUtils.LOAD)) {
          status = true;
          String name = f.getName();
          int index = name.lastIndexOf(".");
          // With no dot, the marker goes at the end: "notes" becomes "notes-load" with an empty
          // type, while "a.doc" becomes "a-load.doc".
          if (index < 0) index = name.length();
          String pre = name.substring(0, index);
          pre = pre + FindUnsavedUtils.LOAD;
          String type = name.substring(index);
          f.renameTo(new File(f.getParent() + File.separator + pre + type));
        }
      }
      if (status) {
        checkframe =
            new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "OriSetting",
                adapter.getLocalString("FindCrashFile_Alert_Text"), OConfirmFrame.ConfirmType.WARN, new boolean[] {
                    true, false, true}, false, true);
        checkframe.setBottomTipMsg("<html>"
            + adapter.getLocalString("FindCrashFile_Alert_Description") + "</html>");
        checkframe.setFrameIcon(new ImageIcon(adapter
            .getLocalImage("/setting/content/setting.png")));
        checkframe.getBtnYes().setText(adapter.getLocalString("FindCrashFile_Alert_Button_Find"));
        // actionPerformed matches on this command string, and only the yes button gets this
        // listener.
        checkframe.getBtnYes().setActionCommand("yes");
        checkframe.getBtnYes().addActionListener(this);
        checkframe.getBtnClose().setText(adapter.getLocalString("FindCrashFile_Alert_Button_Close"));
        checkframe.open();
      }
    }
  }

  /**
   * 打开捕获未保存文件窗口
   * 
   * @param path
   */
  public void openFindUnsavedListFrame(final String path) {
    // A non-null frame means a list window is still open; doBeforeClose calls close to clear it,
    // so the next call builds a new window.
    if (frame == null) {
      frame = new FindUnsavedFrame(path);
      OBaseFrameExecuter executer = new OBaseFrameExecuter() {

        @Override
        public void doBeforeClose() {
          // 仅仅执行close方法即可
          FindUnsavedManager.this.close();
        }

        @Override
        public void doAfterClose() {}
      };
      frame.setFrameExecuter(executer);
    } else {
      // The reuse branch ignores the path argument and refreshes the existing window with
      // updateData instead.
      frame.updateData();
      frame.toFront();
    }
  }

  public void close() {
    if (frame != null) {
      frame = null;
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The list window is opened before the confirm dialog is closed, and only for the yes command.
    if ("yes".equals(e.getActionCommand())) {
      openFindUnsavedListFrame(path);
      if (checkframe != null) {
        checkframe.close();
      }
    }
  }
}
