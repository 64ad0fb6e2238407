/*
 * Shows CheckDordeniaAccountResultPanel filled with all contacts and the subset without a cloud
 * account, and adapts the footer buttons to how many fall in that subset. When the panel shows its
 * fail-info control, clicking it opens a nested InviteNoDordeniaAccountFrame listing that subset.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.share.CheckDordeniaAccountResultPanel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

/**
 * 检测云端成员结果的窗口
 */
public class InviteCheckDordeniaAccountResultFrame extends ONormalFrame {

    private CheckDordeniaAccountResultPanel panel;

    public InviteCheckDordeniaAccountResultFrame(List<OContactItem> allContacts, List<OContactItem> noCloudAccountContacts){
        super(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Invite"),
                "OriExplorer",
                true, new boolean[]{true, false, true});

        setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH"),
                UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
        setIconifiable(false);
        setMaximizable(false);

        // Only the counts are compared: with 3 contacts of which 3 lack an account, only the OK
        // button remains; with 3 and 1, the yes button is offered as continue. No action is
        // attached to the yes button here.
        if(allContacts.size() == noCloudAccountContacts.size()){
            //如果所有的联系人都不是云端成员则只显示确定
            getBtnYes().setVisible(false);
            getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"));
        }else{
            getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Commu_Button_Continue"));
            getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));
        }

        getBtnClose().addActionListener(e -> close());

        panel = new CheckDordeniaAccountResultPanel(false);

        panel.setResult(allContacts, noCloudAccountContacts);

        // Checked after setResult, so the listener is attached only when the populated panel
        // actually shows the control.
        if(panel.getLookFailInfo()!=null && panel.getLookFailInfo().isVisible()){
            panel.getLookFailInfo().addActionListener(e -> showNoDordeniaAccountFrame(noCloudAccountContacts));
        }

        setWorkPane(panel);
    }

    private void showNoDordeniaAccountFrame(List<OContactItem> noCloudAccountContacts) {
        InviteNoDordeniaAccountFrame look = new InviteNoDordeniaAccountFrame(noCloudAccountContacts);
        // Shows the list on top of this dialog, which is passed as the owner.
        OISEditorTool.showDialogInDialog(this, look);
    }
}
