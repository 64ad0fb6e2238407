/*
 * Reacts to every input of the recycle bin: toolbar commands, table double-clicks, model progress
 * events, explorer changes and main window restores. User actions start model threads for loading,
 * deleting for good and restoring; the model reports progress as typed events, handled on the
 * Swing thread to show or hide the frame's waiting pane, refresh the table and open follow-up
 * dialogs. Restoring runs in two stages: items whose original path exists are restored there, and
 * the rest go through a selection table and a path chooser before a second restore. The restore
 * lists are read back from the model, which holds the state shared between these steps.
 */
package com.dordenia.app.recyclebin.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.recyclebin.RecycleBinCache;
import com.dordenia.app.recyclebin.RecycleBinConstants;
import com.dordenia.app.recyclebin.RecycleBinFrame;
import com.dordenia.app.recyclebin.event.ConfirmCallBack;
import com.dordenia.app.recyclebin.event.RecycleBinModelChangeEvent;
import com.dordenia.app.recyclebin.event.RecycleBinModelChangeListener;
import com.dordenia.app.recyclebin.model.RecycleBinModel;
import com.dordenia.app.recyclebin.util.RecycleBinTool;
import com.dordenia.app.recyclebin.view.SimpleTablePanel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.listView.BasicViewData;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * 回收站 Controller
 */
public class RecycleBinController
    implements ActionListener,
        IsListViewListener,
        RecycleBinModelChangeListener,
        ExplorerListener,
        WindowStateListener {
  private RecycleBinModel model;
  private RecycleBinFrame view;
  private UIAdapterUtil adapter;
  /**
   * Selection dialog and its table for items that must be restored elsewhere; both stay null until
   * the first reSelectData call and are replaced on each later one.
   */
  private ONormalFrame frame;
  private SimpleTablePanel simpleTable;

  public RecycleBinController(RecycleBinFrame view, RecycleBinModel model) {
    this.view = view;
    this.model = model;
    adapter = UIAdapterUtil.getInstance();
  }

  @Override
  public void isListViewClicked(IsListViewEvent event) {
    int eventID = event.getEventID();
    // 双击打开已删除的数据
    if (eventID == 3) {
      BasicViewData viewData = event.getViewData();
      // The row's business data is cast to IsView; any other type there would throw
      // ClassCastException.
      IsView isview = (IsView) viewData.getBusinessData();
      RecycleBinTool.showDeletedISViewer(isview);
    }
  }

  /**
   * ToolBar响应事件
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    switch (command) {
      // Clear confirms first and then deletes for good every item in the main panel, not only the
      // selected ones.
      case RecycleBinConstants.COMMAND_CLEAR:
        RecycleBinTool.confirm(
                adapter.getLocalString("Confirm_Clear_RecycleBin"),
                () -> model.startDeleteTrueThread(view.getMainPanel().getAllIsViews()));
        break;
      case RecycleBinConstants.COMMAND_DELETE:
        // Deleting and restoring act on the selected items only; a null or empty selection shows
        // an alert and starts nothing.
        List<IsView> selectList = view.getMainPanel().getSelectIsViews();
        if (selectList == null || selectList.isEmpty()) {
          RecycleBinTool.alert(adapter.getLocalString("Alert_DeleteTrue_NoSelect"));
        } else {
          RecycleBinTool.confirm(
                  adapter.getLocalString("Confirm_DeleteTrue_SelectData"),
                  () -> model.startDeleteTrueThread(selectList));
        }
        break;
      case RecycleBinConstants.COMMAND_RESTORE:
        List<IsView> restoreList = view.getMainPanel().getSelectIsViews();
        if (restoreList == null || restoreList.isEmpty()) {
          RecycleBinTool.alert(adapter.getLocalString("Alert_Restore_NoSelect"));
        } else {
          // Restore starts without a confirmation dialog, unlike both delete commands.
          model.startRestoreThread(restoreList);
        }
        break;
      default:
        break;
    }
  }

  /** 处理RecycleBinModel变化事件 */
  @Override
  public void fireRecycleBinModelChanged(RecycleBinModelChangeEvent event) {
    int type = event.getType();
    // Model events may come from worker threads, so all view work is moved to the Swing event
    // thread. Types 0, 2, 3 and 7 each raise the waiting count and types 1, 4, 5 and 6 each lower
    // it, so every started operation must end in one of the latter for the pane to hide.
    SwingUtilities.invokeLater(
        () -> {
          switch (type) {
            case 0: // 开始加载
              view.showWaitingPane(true, adapter.getLocalString("Data_Loading"));
              break;
            case 1: // 加载完成
              view.refresh();
              view.showWaitingPane(false, null);
              break;
            case 2: // 开始彻底删除
              view.showWaitingPane(true, adapter.getLocalString("Tip_DeleteTrue_Start"));
              break;
            case 3: // 开始恢复
              view.showWaitingPane(true, adapter.getLocalString("Tip_Restore_Start"));
              break;
            case 4: // 恢复到原路径完成
              view.refresh();
              view.showWaitingPane(false, null);
              // The list of items restored to their original path decides the follow-up: none
              // shows a failure alert, one offers to open it, more shows a plain success message.
              int size = model.getListToOriPath().size();
              if (size == 0) {
                RecycleBinTool.alert(adapter.getLocalString("Tip_Restore_Failed"));
              } else if (size == 1) {
                // 只恢复了一个文件，提出是否定位
                OConfirmFrame confirm =
                    RecycleBinTool.confirm(
                        OConfirmFrame.ConfirmType.OK,
                        adapter.getLocalString("Tip_Restore_Suc"),
                        () -> {
                          IsView openView = model.getListToOriPath().get(0);
                          // For a group, the first member is opened, and both its id and its full
                          // path list value are read from that member.
                          if (openView.isGroup()) {
                            openView = openView.getIsViews().get(0);
                          }
                          RecycleBinTool.showISViewer(
                              openView.getId(), openView.get(RecycleBinConstants.COLUMN_FULLPATHLIST).toString());
                        });
                confirm.getBtnYes().setText(adapter.getLocalString("Button_Open_Now"));
                confirm.getBtnNo().setText(adapter.getLocalString("Button_Open_Later"));
              } else {
                RecycleBinTool.alert(
                    adapter.getLocalString("Tip_Restore_Suc"), OConfirmFrame.ConfirmType.OK);
              }
              break;
            case 5: // 部分数据原路径不存在
              view.showWaitingPane(false, null);
              // 选择恢复的地方不同，选择，目前仅实现同时只能选择一个目标路径
              if (!model.getListToOriPath().isEmpty()) {
                for (int i = 0; i < model.getListToOriPath().size(); i++) {
                  view.getMainPanel()
                          .getTablePane()
                          .getModel()
                          .deleteIsView(model.getListToOriPath().get(i).getId());
                }
                view.getMainPanel().setSelectItems(model.getListToOtherPath());
                confirmRestoreToOtherPath(
                    OConfirmFrame.ConfirmType.OK,
                    adapter.getLocalString("Tip_Restore_Part_OriPathNotExist"),
                    () -> reSelectData(model.getListToOtherPath()));
              } else {
                if (model.getListToOtherPath().isEmpty()) {
                  // 没有可以恢复的，则提示恢复失败
                  RecycleBinTool.alert(adapter.getLocalString("Tip_Restore_Failed"));
                } else {
                  // otherlist.size() 为1，直接选择
                  if (model.getListToOtherPath().size() == 1) {
                    // With a single leftover item the selection table is skipped and the path
                    // chooser opens directly.
                    OConfirmFrame confirm =
                            RecycleBinTool.confirm(
                                    OConfirmFrame.ConfirmType.INFORMATION,
                                    adapter.getLocalString("Tip_Restore_SelectOne_OriPathNotExist"),
                                    () -> selectRestorePath(model.getListToOtherPath()));
                    confirm
                            .getBtnYes()
                            .setText(adapter.getLocalString("Button_Select_RestorePath"));
                  } else {
                    // Several leftover items go through the selection table first, so the user can
                    // restore a subset to one chosen path.
                    confirmRestoreToOtherPath(
                        OConfirmFrame.ConfirmType.INFORMATION,
                            adapter.getLocalString("Tip_Restore_Select_OriPathNotExist"),
                            () -> reSelectData(model.getListToOtherPath()));
                  }
                }
              }
              break;
            case 6: // 恢复到其他路径完成
              view.refresh();
              view.showWaitingPane(false, null);
              // size is the variable declared in case 4; all cases of a switch share one scope, so
              // here it is only reassigned.
              size = model.getListToOtherPath().size();
              // An empty leftover list means everything is restored: the selection dialog closes
              // and the user may open the result, one item in the viewer or several in the
              // explorer, at the path carried as the event's data.
              if (size == 0) {
                closeSimpleTableFrame();
                OConfirmFrame confirm =
                    RecycleBinTool.confirm(
                        OConfirmFrame.ConfirmType.OK,
                        adapter.getLocalString("Tip_Restore_Suc"),
                        () -> {
                          int sizeToOther = model.getListToOtherPathSuc().size();
                          if (sizeToOther == 1) {
                            IsView openView = model.getListToOtherPathSuc().get(0);
                            if (openView.isGroup()) {
                              openView = openView.getIsViews().get(0);
                            }
                            RecycleBinTool.showISViewer(openView.getId(), event.getData().toString());
                          } else {
                            RecycleBinTool.openExplorerApp(event.getData().toString());
                          }
                        });
                confirm.getBtnYes().setText(adapter.getLocalString("Button_Open_Now"));
                confirm.getBtnNo().setText(adapter.getLocalString("Button_Open_Later"));
              } else {
                // Items still waiting for another path are reloaded into the selection dialog,
                // reopened if closed, so the user can pick a path for the next batch.
                refreshSimpleTableFrame(model.getListToOtherPath());
              }
              break;
            case 7: // 开始恢复到其他路径
              // The selection dialog closes before the waiting pane appears; case 6 reopens it if
              // items remain.
              closeSimpleTableFrame();
              view.showWaitingPane(true, adapter.getLocalString("Tip_Restore_Start"));
              break;
            default:
              break;
          }
        });
  }

  /**
   * 主窗体变化事件处理
   */
  @Override
  public void explorerStateChanged(ExplorerEvent event) {
    SwingUtilities.invokeLater(
        () -> {
          int eventType = event.getEventType();
          switch (eventType) {
            // These types always reload (23 and 24: the explorer's delete and delete for good); 22,
            // 12 and 15 reload only when params carry bysync true.
            case 2:
            case 21:
            case 23:
            case 24:
            case 14:
            case 17:
              reloadData();
              break;
            case 22:
            case 12:
            case 15:
              // 仅处理同步引起的变化
              HashMap<String, Object> params = event.getParams();
              // The null checks come before the cast because unboxing a null Boolean would throw
              // NullPointerException; missing params or a missing key mean no reload.
              if (params == null) {
                break;
              }
              if (params.get("bysync") == null) {
                break;
              }
              boolean bysync = (Boolean) params.get("bysync");
              if (bysync) {
                reloadData();
              }
              break;
            default:
              break;
          }
        });
  }

  /**
   * Shows a confirmation whose Yes button reads Next, for steps that lead on to the selection
   * table.
   */
  private void confirmRestoreToOtherPath(OConfirmFrame.ConfirmType confirmType, String tipMsg, ConfirmCallBack callback) {
    OConfirmFrame confirm = RecycleBinTool.confirm(confirmType, tipMsg, callback);
    confirm.getBtnYes().setText(adapter.getLocalString("Button_Next"));
  }

  /**
   * 选择要恢复的数据
   */
  private void reSelectData(List<IsView> datas) {
    // Each call builds a new table and dialog and overwrites the fields, so closeSimpleTableFrame
    // and refreshSimpleTableFrame act on the latest one.
    simpleTable = new SimpleTablePanel();
    simpleTable.setData(datas);
    frame =
        new ONormalFrame(
            adapter.getLocalString("Title_Restore_SelectRestoreInfo"),
            RecycleBinConstants.FRAMECLASS,
            true,
            new boolean[] {true, true, false});
    frame.setSize(
        adapter.getLocalBaseSize("FRAME_SIMPLETABLE_WIDTH"),
        adapter.getLocalBaseSize("FRAME_SIMPLETABLE_HEIGHT"));
    frame.setFrameIcon(RecycleBinConstants.FRAME_ICON);
    frame.setIconifiable(false);
    frame.setMaximizable(false);
    frame.getBtnYes().setText(adapter.getLocalString("Button_Select_RestorePath"));
    frame
        .getBtnYes()
        .addActionListener(
            e -> {
              // 选择路径
              List<IsView> selectIsViews = simpleTable.getSelectIsViews();
              selectRestorePath(selectIsViews);
            });
    // Yes starts disabled, and the table listener enables it only while the selection is
    // non-empty.
    frame.getBtnYes().setEnabled(false);
    simpleTable
        .getTablePane()
        .addIsListViewListener(
            event -> {
              if (simpleTable.getSelectIsViews() == null || simpleTable.getSelectIsViews().isEmpty()) {
                frame.getBtnYes().setEnabled(false);
              } else {
                frame.getBtnYes().setEnabled(true);
              }
            });
    frame.getBtnNo().setText(adapter.getGlobalString("Global_Button_Cancel"));
    frame.getBtnNo().addActionListener(e -> frame.close());
    frame.setWorkPane(simpleTable);
    frame.open();
    frame.lockFrame(RecycleBinCache.getMainFrame());
  }

  /** 关闭 simpleTable */
  private void closeSimpleTableFrame() {
    // Does nothing when no dialog has been built yet or it is already closed.
    if (frame != null) {
      if (!frame.isClosed()) {
        frame.close();
      }
    }
  }

  /**
   * 刷新简单选择页
   */
  private void refreshSimpleTableFrame(List<IsView> list) {
    // Does nothing before reSelectData has run; otherwise Yes is disabled again so a fresh
    // selection event must enable it.
    if (frame != null && simpleTable != null) {
      if (frame.isClosed()) {
        frame.open();
      }
      frame.getBtnYes().setEnabled(false);
      simpleTable.setData(list);
    }
  }

  /**
   * Joins the items' title values with commas for the path chooser, e.g. titles a, b and c give
   * "a,b,c"; a null or empty list gives an empty string, and a null title is appended as the text
   * null.
   */
  private String getFilename(List<IsView> listToOtherPath) {
    if (listToOtherPath == null || listToOtherPath.isEmpty()) {
      return "";
    }
    StringBuilder ret = new StringBuilder();
    int size = listToOtherPath.size();
    for (int i = 0; i < size; i++) {
      ret.append(listToOtherPath.get(i).get(RecycleBinConstants.COLUMN_NAME_TITLE));
      if (i != size -1) {
         ret.append(",");
      }
    }
    return ret.toString();
  }

  /**
   * 选择恢复路径
   */
  private void selectRestorePath(List<IsView> listToOtherPath) {
    // Opens the path chooser at the default path, showing the names being restored; when a path is
    // chosen, the same list is restored there by a model thread.
    String percpath = OISEditorProcessor.getDefaultPercPath();
    String filenames = getFilename(listToOtherPath);
    String treePath = "[1]";
    OPipsSelectFilesWindow imFileWin = new OPipsSelectFilesWindow(adapter.getLocalString("Title_Restore_SelectPercPath"),
            percpath,
            1,
            adapter.getLocalString("Label_Restore_SelectPercPath"),
            true, filenames, adapter.getLocalString("Button_Restore"),
            true,
            false, "",
            false, false);
    imFileWin.setIconifiable(true);
    imFileWin.setTreePath(treePath);
    imFileWin.setFrameIcon(RecycleBinConstants.FRAME_ICON);
    imFileWin.setFrameClass(RecycleBinConstants.FRAMECLASS);
    imFileWin.addListeners(opsfwe -> {
      String fullpath = opsfwe.getPath();
      model.startRestoreToOtherPathThread(listToOtherPath, fullpath);
    });
    imFileWin.open();
    imFileWin.lockFrame(RecycleBinCache.getMainFrame());
  }

  /** 刷新 */
  public void reloadData() {
    // Skips the reload while any waiting operation is unfinished, so an explorer or window event
    // does not start a load during a delete or restore.
    if (view.getWaitingCount() == 0) {
      model.loadData();
    }
  }

  /**
   * 主窗体从最小化恢复时刷新数据
   */
  @Override
  public void windowStateChanged(WindowEvent e) {
    int oldState = e.getOldState();
    int newState = e.getNewState();
    // Only a change from minimized to normal reloads; minimized to maximized and other transitions
    // are ignored.
    if (oldState == Frame.ICONIFIED && newState == Frame.NORMAL) {
      reloadData();
    }
  }
}
