/*
 * Wraps ChooseShareTypePane in a fixed-size frame that cannot be iconified or maximized. Its
 * buttons are relabeled as Next and Cancel, and the chosen share method is passed through to the
 * caller.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 分享方式选择Frame
 */
public class ChooseShareTypeFrame extends ONormalFrame {

    private ChooseShareTypePane panel;

    public ChooseShareTypeFrame(String tipContent, String tipItem) {
        super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_FrameTitle"), "TimeFlowView", true,
                new boolean[]{true, false, true});

        this.setSize(UIAdapterUtil.getInstance().getLocalBaseSize("TIME_SHARE_SELECT_FRAME_WIDTH"),
                UIAdapterUtil.getInstance().getLocalBaseSize("TIME_SHARE_SELECT_FRAME_HEIGHT"));
        this.setIconifiable(false);
        this.setMaximizable(false);

        this.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_Btn_Next"));
        this.getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_Btn_Cancel"));

        panel = new ChooseShareTypePane(tipContent, tipItem);
        this.setWorkPane(panel);

    }

    public boolean isDordeniaCloudType() {
        // Reads the radio state at call time, so call it after the user confirms.
        return panel.isDordeniaCloudType();
    }
}
