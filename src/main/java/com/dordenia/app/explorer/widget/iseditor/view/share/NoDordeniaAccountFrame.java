/*
 * Shows, in a non-resizable share dialog, a list of the given contacts that have no cloud account,
 * laid out by a NoDordeniaAccountPanel; its close button simply closes the dialog.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

/**
 * 展示没有云账号用户的界面
 *
 */
public class NoDordeniaAccountFrame extends ONormalFrame {
    private NoDordeniaAccountPanel panel;

    /**
     * 构造器
     * @param noDordeniaAccountItems 没有云账号的联系人对象
     */
    public NoDordeniaAccountFrame(List<OContactItem> noDordeniaAccountItems) {
        super(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Share"), "OriExplorer", true, new boolean[]{false, false, true});
        this.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH"), UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
        this.setIconifiable(false);
        this.setMaximizable(false);
        this.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Close"));
        this.getBtnClose().addActionListener(e -> {
            this.close();
        });
        // The panel is built without the alert style and with the share title.
        panel = new NoDordeniaAccountPanel(false, true);
        panel.showContactItems(noDordeniaAccountItems);
        this.setWorkPane(panel);
    }
}
