/*
 * Hosts a ChooseShareTypePane in a fixed-size dialog that cannot be iconified or maximized, and
 * relabels its close button as Cancel. All choice logic sits in the pane; this frame only forwards
 * the channel query and the VIP refresh to it.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * Dialog for choosing the share channel. The yes button is relabelled as Next, and the choice is
 * read back through isDordeniaCloudType.
 */
public class ChooseShareTypeFrame extends ONormalFrame {

    private ChooseShareTypePane panel;

    public ChooseShareTypeFrame(String tipContent, String tipItem, boolean hasInfoShare) {
        super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_FrameTitle"), "TimeFlowView", true , new boolean[]{true, false, true});
        setSize(UIAdapterUtil.getInstance().getLocalBaseSize("TIME_SHARE_SELECT_FRAME_WIDTH"),
                UIAdapterUtil.getInstance().getLocalBaseSize("TIME_SHARE_SELECT_FRAME_HEIGHT"));
        this.setIconifiable(false);
        this.setMaximizable(false);
        getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_Btn_Next"));
        getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_Btn_Cancel"));

        panel = new ChooseShareTypePane(tipContent, tipItem, hasInfoShare);
        setWorkPane(panel);
    }

    public boolean isDordeniaCloudType() {
        return this.panel.isDordeniaCloudType();
    }

    /**
     * Forwards to the pane, which may add the VIP mark and may switch the selection to email when
     * the feature is not accessible.
     */
    public void refreshShowVip(boolean showVip) {
        if (panel != null) {
            panel.refreshShowVip(showVip);
        }
    }
}
