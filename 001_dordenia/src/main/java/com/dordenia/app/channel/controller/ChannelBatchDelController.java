/*
 * Deletes stored messages on request from two menu actions: one deletes the messages the desktop
 * has marked for batch deletion, the other deletes every message of the current channel type. Each
 * action first shows a confirmation dialog. Its Yes button starts a SwingWorker that calls
 * ChannelProcessor.delBatchMgs off the event thread with a map of column filters. When the worker
 * finishes, the handler refreshes the account bar and rebuilds the contact list. Selection state
 * lives in ChannelNativeCache's desktop, which both No buttons and the batch path's completion
 * clear.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingWorker;

public class ChannelBatchDelController extends ChnlControllerAdapter implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent e) {
    // Any other action command is ignored.
    if ("FUNC_DEL".equals(e.getActionCommand())) {
      this.deleteBatchMessage();
    } else if ("FUNC_DEL_ALL".equals(e.getActionCommand())) {
      this.deleteALLMessage();
    }
  }

  /**
   * Reads the marked ids once, so later changes to the desktop's selection do not alter what this
   * confirmation will delete.
   */
  private void deleteBatchMessage() {
    final List<String> batchDelMsgIds = ChannelNativeCache.getDesktop().getBatchDelMsgIds();
    // With no marked ids, a warning panel is shown instead of the confirmation dialog.
    if (batchDelMsgIds == null || batchDelMsgIds.isEmpty()) {
      ChannelUtil.showMessagePanel(ChannelNativeCache.getDesktop(), UIAdapterUtil.getInstance().getLocalString("Channel_Alert_Tips"),
              OConfirmFrame.ConfirmType.WARN, UIAdapterUtil.getInstance().getLocalString("Channel_BatchDelMsg_Alert_NoMsg"), true);
      return;
    }
    //alert message
    final OConfirmFrame alertdialog = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Del"), "ChannelIFrame",
            UIAdapterUtil.getInstance().getLocalString("Channel_BatchDelMsg_Alert"),
            OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
    // The dialog's own listener is removed first so the Yes click runs only the handler below and
    // the dialog is closed exactly once.
    alertdialog.getBtnYes().removeActionListener(alertdialog);
    alertdialog.getBtnYes().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        alertdialog.close();
        doRealBatchDel(batchDelMsgIds);
      }
    });
    alertdialog.getBtnNo().removeActionListener(alertdialog);
    alertdialog.getBtnNo().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        alertdialog.close();
        // Cancelling discards the marks, so the next batch delete starts from an empty selection.
        ChannelNativeCache.getDesktop().clearBatchDelMsgIds();
      }
    });
    ChannelUtil.showDialogInApp(alertdialog);
  }

  /**
   * Shows the glass panel to block input while the background deletion runs.
   */
  private void doRealBatchDel(final List<String> batchDelMsgIds) {
    //open glass panel
    final JComponent glasspanel = ChannelNativeCache.getChannelIFrame().getChannelGlassPanel();
    glasspanel.setVisible(true);
    // The channel type is read here on the event thread, so both background steps use the type
    // that was current when deletion started.
    final String channelType = ChannelNativeCache.getCurChannelType();
    SwingWorker worker = new SwingWorker() {
      @Override
      protected Object doInBackground() throws Exception {
        // One filter map is reused for every id: the trash flag stays fixed for the whole run, and
        // messageID is overwritten on each pass. For example, ids [a, "", b] in the trashed view
        // give two calls, each with flags_TRASHED=1, and messageID a and then b.
        HashMap<String, Object> filters = new HashMap<String, Object>();
        if (ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
          filters.put("flags_TRASHED", 1);
        } else {
          filters.put("flags_TRASHED", 0);
        }
        for (String msgId : batchDelMsgIds) {
          // Empty ids are skipped, so they never reach the processor as a messageID filter.
          if (!msgId.isEmpty()) {
            filters.put("messageID", msgId);
            ChannelProcessor.delBatchMgs(filters);
          }
        }
        return null;
      }

      @Override
      protected void done() {
        // Runs on the event thread after the loop, whatever its outcome, so the marks are cleared
        // even if a deletion failed.
        ChannelNativeCache.getDesktop().clearBatchDelMsgIds();
        // The account bar is refreshed only for the default type.
        if (ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
          ChannelNativeCache.getChnlDesktopBar().updateAccounts();
        }
        ChannelNativeCache.getChannelContactListPane().rebuildListPane(true);
      }
    };
    worker.execute();
  }

  private void deleteALLMessage() {
    String channelType = ChannelNativeCache.getCurChannelType();
    // The prompt depends on the current type; an unrecognised type leaves the dialog text empty.
    String alert = "";
    if (ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
      alert = UIAdapterUtil.getInstance().getLocalString("Channel_DelAllMsg_Alert_Default");
    }
    if (ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
      alert = UIAdapterUtil.getInstance().getLocalString("Channel_DelAllMsg_Alert_Draft");
    }
    if (ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
      alert = UIAdapterUtil.getInstance().getLocalString("Channel_DelAllMsg_Alert_Trashed");
    }
    final OConfirmFrame alertdialog = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Del"), "ChannelIFrame",
            alert,
            OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
    alertdialog.getBtnYes().removeActionListener(alertdialog);
    alertdialog.getBtnYes().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        alertdialog.close();//close alert first
        doRealDelAll();
      }
    });
    alertdialog.getBtnNo().removeActionListener(alertdialog);
    alertdialog.getBtnNo().addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        alertdialog.close();//close alert first
        // Cancelling delete-all also clears any batch marks.
        ChannelNativeCache.getDesktop().clearBatchDelMsgIds();
      }
    });
    ChannelUtil.showDialogInApp(alertdialog);
  }

  /**
   * Deletes every message that matches the current account and channel type in one processor call.
   */
  private void doRealDelAll() {
    //open glass panel
    final JComponent glasspanel = ChannelNativeCache.getChannelIFrame().getChannelGlassPanel();
    glasspanel.setVisible(true);
    // Without a current account the id becomes empty, and no accountId filter is set below, so the
    // deletion then spans all accounts.
    final String accountId = ChannelNativeCache.getCurChannelAccount() == null ? "" : ChannelNativeCache.getCurChannelAccount().getId();
    final String channelType = ChannelNativeCache.getCurChannelType();
    //do del
    final HashMap<String, Object> filters = new HashMap<String, Object>();
    if (accountId != null && !accountId.isEmpty()) {
      filters.put("accountId", accountId);
    }
    // Draft view: flags_DRAFT=1 and flags_TRASHED=0. Default view and any unrecognised type: both
    // flags 0.
    if (ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
      filters.put("flags_DRAFT", 0);
      filters.put("flags_TRASHED", 0);
    } else if (ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
      filters.put("flags_DRAFT", 1);
      filters.put("flags_TRASHED", 0);
    } else if (ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
      // The trashed view filters only on the trash flag, so trashed drafts are deleted too.
      filters.put("flags_TRASHED", 1);
    } else {
      filters.put("flags_DRAFT", 0);
      filters.put("flags_TRASHED", 0);
    }
    SwingWorker worker = new SwingWorker() {

      @Override
      protected Object doInBackground() throws Exception {
        ChannelProcessor.delBatchMgs(filters);
        return null;
      }

      @Override
      protected void done() {
        // Any exception from refreshing the bar or list is logged so it does not escape the event
        // thread.
        try {
          if (ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
            ChannelNativeCache.getChnlDesktopBar().updateAccounts();
          }
          ChannelNativeCache.getChannelContactListPane().rebuildListPane(true);
        } catch (Exception ex) {
          OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
      }
    };
    worker.execute();
  }


}
