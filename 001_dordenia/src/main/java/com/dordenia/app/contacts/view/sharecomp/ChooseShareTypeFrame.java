/*
 * A 500 by 300 share-type frame that cannot be iconified or maximized. Its yes and close buttons
 * are relabelled Next and Cancel. Its work pane is a ChooseShareTypePane built from the two tip
 * strings.
 */
package com.dordenia.app.contacts.view.sharecomp;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * Asks how to share: through the cloud or by email. isDordeniaCloudType() reports the choice made in
 * the pane.
 */
public class ChooseShareTypeFrame extends ONormalFrame {
  private ChooseShareTypePane panel;

  public ChooseShareTypeFrame(String tipContent, String tipItem) {
    super(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_FrameTitle"), "ContactsIFrame", true, new boolean[]{true, false, true});

    this.setSize(500, 300);
    this.setIconifiable(false);
    this.setMaximizable(false);

    getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_Btn_Next"));
    getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Contacts_Share_Btn_Cancel"));

    panel = new ChooseShareTypePane(tipContent, tipItem);
    this.setWorkPane(panel);
  }

  /**
   * Reads the radio state at call time, so it returns true unless the user switched to email.
   */
  public boolean isDordeniaCloudType() {
    return panel.isDordeniaCloudType();
  }

}
