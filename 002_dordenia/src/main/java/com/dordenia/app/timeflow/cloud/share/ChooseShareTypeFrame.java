/*
 * Shows a 500 by 300 dialog frame, titled and labelled with localized strings, that hosts a pane
 * for choosing a share type and reports that choice through its pane.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

public class ChooseShareTypeFrame extends ONormalFrame {

    private ChooseShareTypePane panel;

    public ChooseShareTypeFrame(String tipContent, String tipItem) {
        super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_FrameTitle"), "TimeFlowView",
            true, new boolean[]{true, false, true});
        this.setSize(500, 300);
        this.setIconifiable(false);
        this.setMaximizable(false);
        // The yes and close buttons are relabelled Next and Cancel.
        getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_Btn_Next"));
        getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_Btn_Cancel"));
        // Tip text and item go straight to the pane, which this frame keeps to answer
        // isDordeniaCloudType.
        panel = new ChooseShareTypePane(tipContent, tipItem);
        this.setWorkPane(panel);
    }
    /**
     * Asks the pane on each call rather than caching, so the answer matches the pane's state at
     * that moment.
     */
    public boolean isDordeniaCloudType() {
        return panel.isDordeniaCloudType();
    }

}
