/*
 * A fixed 500x300 dialog that holds ChooseShareTypePane under next and cancel buttons and reports
 * the user's choice through isDordeniaCloudType.
 */
package com.dordenia.app.timeflow.cychnl.share;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 选择分享类型（云邮添加云邮联系人，邮件添加常规邮件联系人）
 * 
 */
public class ChooseShareTypeFrame extends ONormalFrame {

    private ChooseShareTypePane panel;
    
    public ChooseShareTypeFrame(String tipContent, String tipItem) {
        super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_FrameTitle"), "TimeFlowView", true, new boolean[] {
            true, false, true });
        this.setSize(500, 300);
        this.setIconifiable(false);
        this.setMaximizable(false);
        // The yes button is relabelled as "next" and the close button as "cancel".
        this.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_Btn_Next"));
        this.getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_Btn_Cancel"));
        
        panel = new ChooseShareTypePane(tipContent, tipItem);
        this.setWorkPane(panel);
    }

    /**
     * Delegates to the pane, so it stays true until the user selects email.
     */
    public boolean isDordeniaCloudType() {
        return panel.isDordeniaCloudType();
    }
}
