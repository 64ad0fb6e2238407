/*
 * A share frame that hosts a SharePanel built from a ShareModel and listens to that model. The
 * listener reacts to three change types. On -1 it locks the buttons and shows the panel's waiting
 * view. On 1 it closes. On 11 it closes and shows the model's return message in an alert. Other
 * types are ignored. Every UI change is deferred with invokeLater. The button accessors return the
 * panel's buttons, not the frame's own.
 */
package com.dordenia.app.contacts.view.sharecomp;

import com.dordenia.app.contacts.view.sharecomp.controller.ShareModelChangeEvent;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareModelChangeListener;
import com.dordenia.app.contacts.view.sharecomp.model.ShareModel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import javax.swing.SwingUtilities;

public class ShareFrame extends ONormalFrame implements ShareModelChangeListener {
  private SharePanel sharePanel;

  public ShareFrame(ShareModel model) {
    super(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_FrameTitle"), "ContactsIFrame", false,
            new boolean[]{true, true, true});

    setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH"),
            UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
    setIconifiable(false);
    setMaximizable(false);
    // The frame subscribes before sharePanel exists; the listener only touches the panel inside
    // invokeLater tasks, which run later.
    model.addShareModelChangeListener(this);

    sharePanel = new SharePanel(model);
    this.setWorkPane(sharePanel);
  }

  @Override
  public void fireShareModelChanged(ShareModelChangeEvent modelChangeEvent) {
    int changeType = modelChangeEvent.getChangeType();
    if (changeType == -1) {
      // lock the frame and show the waiting panel
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          setCloseButtonEnabled(false);
          getBtnOk().setVisible(false);
          getBtnCancel().setVisible(false);
          getBtnClose().setEnabled(false);

          // The waiting tips are copied from the model's return message when the task runs.
          getSharePanel().getWaitingPanel().getModel()
                  .setTips(getSharePanel().getModel().getReturnmsg());
          getSharePanel().getWaitingPanel().setVisible(true);
        }
      });

    } else if (changeType == 1) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          closeFrame();
        }
      });
    }
    else if(changeType == 11){
      // close and report the returned message
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          closeFrame();
          // The alert reuses the frame's inherited title field and the model's current return
          // message.
          OAlertFrame alertdialog = new OAlertFrame(title, "ContactsIFrame",
                  getSharePanel().getModel().getReturnmsg()) {
          };
          alertdialog.open();
        }
      });
    }
  }

  public void closeFrame() {
    close();
  }

  public OButtonEx getBtnOk() {
    return sharePanel.getBtnOk();
  }

  public OButtonEx getBtnCancel() {
    return sharePanel.getBtnCancel();
  }

  /**
   * This override makes callers of getBtnClose, including the -1 branch above, act on the panel's
   * close button.
   */
  @Override
  public OButtonEx getBtnClose() {
    return sharePanel.getBtnClose();
  }

  public SharePanel getSharePanel() {
    return sharePanel;
  }

}
