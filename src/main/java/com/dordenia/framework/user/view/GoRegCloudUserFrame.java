/*
 * Information-style confirmation dialog that invites the user to register a cloud account. The
 * base constructor gets empty strings, and the title, message and button texts are then set from
 * global strings. Confirming runs the base OK handling and then asks the app manager to open the
 * settings app at the account page.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.util.HashMap;

/**
 * 跳转到注册界面
 */
public class GoRegCloudUserFrame extends OConfirmFrame {
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public GoRegCloudUserFrame() {
        // The title, message and button arguments are empty here because they are set from global
        // strings below. The three flags are passed on as given.
        super("", "", "", OConfirmFrame.ConfirmType.INFORMATION, new boolean[] { true, false, true });

        setTitle(adapter.getGlobalString("Global_Title_Alert"));
        setAlertMsg(adapter.getGlobalString("CloudUser_Tip_GoRegDordeniaCloudUser"));
        getBtnYes().setText(adapter.getGlobalString("CloudUser_Button_GoReg"));
        getBtnClose().setText(adapter.getGlobalString("CloudUser_Button_NoReg"));
    }

    @Override
    public void btnOkClick() {
        super.btnOkClick();
        // 打开设置应用
        openSettingApp();
    }

    /**
     * 打开设置应用
     */
    private void openSettingApp() {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("itemid", "OriSetting.AccountSettingPage");
        // The map holding the item id is the single argument of the settings app's
        // selectLeftMenuItem action. The final true is passed through to execAction unchanged.
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] { msg }, true);
    }

}
