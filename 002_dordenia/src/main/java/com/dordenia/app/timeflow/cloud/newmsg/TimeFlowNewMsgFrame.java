/*
 * Shows queued cloud messages one at a time in an internal frame and lets the user save the shown
 * message locally, store it to the cloud, or discard it. The frame reads the current message from
 * TimeFlowNewMsgPane and passes it to TimeFlowNewMsgModel, whose handling methods drop handled
 * messages from the queue. After each button action the frame closes once the queue is empty, or
 * asks the pane to show the next message. A tip label under the buttons is visible only while more
 * than one message is queued, and a custom layout places the three buttons from right to left.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.framework.comm.net.utils.NetWorkUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial") public class TimeFlowNewMsgFrame extends ONormalFrame
    implements TimeFlowNewMsgModelListener, ActionListener {
  private UIAdapterUtil adapterUtil;
  private TimeFlowNewMsgPane msgPane;
  private TimeFlowNewMsgModel newMsgModel;
  private OButtonEx saveToLocalBtn;
  private OButtonEx saveToCloudBtn;
  private OButtonEx giveUpBtn;
  private JLabel funcTip;
  private JPanel buttonPane;
  private int space;
  private TimeFlowBusiness timeFlowBusiness;

  public TimeFlowNewMsgFrame(TimeFlowNewMsgModel newMsgModel) {
    super("", "TimeFlowFrame", true, new boolean[3]);
    this.newMsgModel = newMsgModel;
    adapterUtil = UIAdapterUtil.getInstance();
    setTitle(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Title"));
    setSize(adapterUtil.getLocalBaseSize("TF_MSG_FRAME_WIDTH"),
        adapterUtil.getLocalBaseSize("TF_MSG_FRAME_HEIGHT"));
    msgPane = new TimeFlowNewMsgPane(newMsgModel);
    setWorkPane(msgPane);
    this.setMaximizable(false);
    this.setIconifiable(false);
    // 初始化按钮
    this.space = adapterUtil.getGlobalBaseSize("SPACING");
    // The framework's function pane is emptied and given ButtonPaneLayout, so it holds only these
    // three buttons and the tip label.
    buttonPane = getFuncpane();
    buttonPane.removeAll();
    buttonPane.setLayout(new ButtonPaneLayout());
    saveToLocalBtn = new OButtonEx(
        adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_SaveToLocal"),
        OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
    saveToLocalBtn.setActionCommand("SaveToLocal");
    saveToLocalBtn.addActionListener(this);

    saveToCloudBtn = new OButtonEx(
        adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_SaveToCloud"),
        OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
    saveToCloudBtn.setActionCommand("SaveToCloud");
    saveToCloudBtn.addActionListener(this);

    giveUpBtn = new OButtonEx(
        adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_Giveup"),
        OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
    giveUpBtn.setActionCommand("Giveup");
    giveUpBtn.addActionListener(this);

    funcTip = new JLabel(adapterUtil.getLocalString("TimeFlow_Share_Label_FuncTip"));
    funcTip.setFont(adapterUtil.getGlobalFont("SMALL_DESC_FONT"));
    funcTip.setForeground(adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));
    // The bottom area grows by one spacing plus the tip's height, so the tip line under the button
    // row fits inside the frame.
    setBottomh(getBottomh() + adapterUtil.getGlobalBaseSize("SPACING")
        + funcTip.getPreferredSize().height);
    buttonPane.add(saveToLocalBtn);
    buttonPane.add(saveToCloudBtn);
    buttonPane.add(giveUpBtn);
    buttonPane.add(funcTip);
    timeFlowBusiness = TimeFlowBusiness.getInstance();
  }

  /**
   * Runs for model add and remove events: the count label is refreshed without changing the shown
   * message, and the tip follows the same more-than-one rule used after button actions.
   */
  @Override public void modelStateChanged(TimeFlowNewMsgModelEvent event) {
    msgPane.refreshNewMsgCount();
    if (newMsgModel.getMsgCount() > 1) {
      funcTip.setVisible(true);
    } else {
      funcTip.setVisible(false);
    }
  }

  @Override public void actionPerformed(ActionEvent e) {
    OButtonEx btn = (OButtonEx) e.getSource();
    // The wait cursor is set first, so every early return below must clear it again with
    // setCursor(null).
    btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    if (e.getActionCommand().equals("SaveToLocal")) {
      String localTitle = msgPane.getCurMessage().getSubject();

      // The data type is passed as the node id to the conflict check, and the data id is used to
      // look up an existing local entry.
      String nodeId = msgPane.getCurMessage().getBody().optJSONObject("data").optString("type");
      String dataId = msgPane.getCurMessage().getBody().optJSONObject("data").optString("id");
      TimeFlowIS timeFlowIS = timeFlowBusiness.getTimeFlowByID(dataId);
      //本地已经存在这条消息的数据
      if (timeFlowIS != null) {
        //已存在，忽略此消息
        btn.setCursor(null);
        return;
      }
      boolean conflict = CloudUtils.detectConflict(localTitle, nodeId);
      // On a title conflict, the resolution dialog gets this frame, the model and the current
      // message, and locks this frame to it; this branch removes nothing itself and then falls
      // through to the shared tail.
      if (conflict) {
        //发生了冲突，弹提示框
        ConflictResolveDialog conflictFrame =
            new ConflictResolveDialog(TimeFlowNewMsgFrame.this, newMsgModel,
                msgPane.getCurMessage());
        conflictFrame.open();
        conflictFrame.lockFrame(TimeFlowNewMsgFrame.this);
      } else {
        //没有冲突，直接保存到本地
        newMsgModel.saveCurMsgToLocal(msgPane.getCurMessage(), localTitle);
      }
    } else if (e.getActionCommand().equals("SaveToCloud")) {
      // Reachability is checked before the store call, so an offline click shows an information
      // alert instead of attempting the upload.
      boolean connect = NetWorkUtils.isInternetReachable();
      if (!connect) {
        btn.setCursor(null);
        showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"),
            OConfirmFrame.ConfirmType.INFORMATION);
        return;
      }
      boolean saveRet = newMsgModel.saveCurMsgToCloud(msgPane.getCurMessage());
      // saveCurMsgToCloud removes the message only on success; on failure it stays queued and a
      // warning is shown.
      if (!saveRet) {
        btn.setCursor(null);
        showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Tip_SaveToCloudFailed"),
            OConfirmFrame.ConfirmType.WARN);
        return;
      }
    } else if (e.getActionCommand().equals("Giveup")) {
      newMsgModel.giveupCurMsg(msgPane.getCurMessage());
    }
    // Shared tail for handled actions: an empty queue closes the frame, otherwise the pane loads
    // the latest remaining message and the tip is re-evaluated.
    if (newMsgModel.getMsgCount() == 0) {
      close();
    } else {
      msgPane.showNewMessage();
      if (newMsgModel.getMsgCount() > 1) {
        funcTip.setVisible(true);
      } else {
        funcTip.setVisible(false);
      }
    }
    btn.setCursor(null);
  }

  /**
   * Opens a framework alert with the global alert title and locks this frame to it.
   */
  private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
    OAlertFrame alertdialog =
        new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg,
            type);
    alertdialog.open();
    alertdialog.lockFrame(TimeFlowNewMsgFrame.this);
  }

  /**
   * Like the shared tail of actionPerformed, this needs at least one queued message, because the
   * pane reads the model's last element.
   */
  public void showNewMessage() {
    msgPane.showNewMessage();
    if (newMsgModel.getMsgCount() > 1) {
      funcTip.setVisible(true);
    } else {
      funcTip.setVisible(false);
    }
  }

  /**
   * Places the buttons right to left on one row 2*space from the top, with gaps of 2*space, and
   * right-aligns the tip below them; both size queries report zero, so this layout only positions
   * children within the pane's current size.
   */
  public class ButtonPaneLayout implements LayoutManager {
    @Override public void addLayoutComponent(String name, Component comp) {
    }

    @Override public void removeLayoutComponent(Component comp) {
    }

    @Override public Dimension preferredLayoutSize(Container parent) {
      return new Dimension(0, 0);
    }

    @Override public Dimension minimumLayoutSize(Container parent) {
      return new Dimension(0, 0);
    }

    @Override public void layoutContainer(Container parent) {
      int width = parent.getWidth();
      int btnSaveToLocalW = 0;
      int btnSaveToCloudW = 0;
      int btnGiveupW = 0;

      int index = 1;
      // 按钮从右向左依次排列
      int btnoffsety = space * 2;
      btnGiveupW = adapterUtil
          .getButtonW("FUNCTION", giveUpBtn.getFont(), giveUpBtn.getText());
      // With width 600, space 5 and button widths 80, 90 and 100, give-up goes to x 510,
      // save-to-cloud to 600-20-90-80 = 410 and save-to-local to 600-30-100-90-80 = 300, leaving
      // 10-pixel gaps between buttons and to the right edge.
      giveUpBtn.setBounds(width - 2 * space * index - btnGiveupW, btnoffsety, btnGiveupW,
          getButtonh());
      index++;
      btnSaveToCloudW = adapterUtil
          .getButtonW("FUNCTION", saveToCloudBtn.getFont(), saveToCloudBtn.getText());
      saveToCloudBtn.setBounds(width - 2 * space * index - btnSaveToCloudW - btnGiveupW,
          btnoffsety, btnSaveToCloudW, getButtonh());
      index++;
      btnSaveToLocalW = adapterUtil
          .getButtonW("FUNCTION", saveToLocalBtn.getFont(), saveToLocalBtn.getText());
      saveToLocalBtn.setBounds(
          width - 2 * space * index - btnSaveToLocalW - btnSaveToCloudW - btnGiveupW, btnoffsety,
          btnSaveToLocalW, getButtonh());
      // The tip uses the same 2*space right margin and sits one spacing below the give-up button's
      // default height.
      funcTip.setBounds(parent.getWidth() - space * 2 - funcTip.getPreferredSize().width,
          giveUpBtn.getY() + giveUpBtn.getDefaultSize().height + space,
          funcTip.getPreferredSize().width, funcTip.getPreferredSize().height);
    }
  }
}
