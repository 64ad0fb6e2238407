/*
 * Alert that names this device's role, master or sub, and offers to open the device check. The
 * role comes from `CloudUserManageService`. The message wording depends on `justEnter`. If the
 * frame closes with OK clicked, the settings app selects its account setting page and is asked to
 * run the device check.
 */
package com.dordenia.framework.user.view;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.util.HashMap;

public class UserDeviceRoleTypeFrame extends OConfirmFrame {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * @param justEnter
     *            true:表示剛進入；false:表示從不同帳號切換而來。
     */
    public UserDeviceRoleTypeFrame(boolean justEnter) {
        // The title and the message are empty here and are set later in the constructor.
        super("", "", "", OConfirmFrame.ConfirmType.OK,
                new boolean[] { true, true, false });

        // frame title content
        setTitle(adapter.getGlobalString("Global_Title_Alert"));

        // This runs after the frame closes, so the settings navigation never starts while the
        // alert is open.
        OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {

            @Override
            public void doBeforeClose() {
            }

            @Override
            public void doAfterClose() {
                // The cast holds because this executer is only attached to this frame, which is an
                // `OConfirmFrame`.
                OConfirmFrame frame = (OConfirmFrame) getFrame();
                if (frame.isOkClicked()) {
                    HashMap<String, Object> msg = new HashMap<String, Object>();
                    // The item ID picks the menu entry. The nested `refreshPage` map carries the
                    // `check_device` action to that page.
                    msg.put("itemid", "OriSetting.AccountSettingPage");

                    HashMap<String, Object> refreshData = new HashMap<String, Object>();

                    refreshData.put("action", "check_device");

                    msg.put("refreshPage", refreshData);
                    OAppManager.getInstance().execAction("OriSetting",
                            "selectLeftMenuItem", new Object[] { msg }, true);
                }
            }
        };

        setFrameExecuter(confirmExecuter);

        setCloseEnabled(true);

        // The Yes button is relabeled to view the device, and the No button to close.
        getBtnYes().setText(adapter.getGlobalString("CloudUser_Btn_ViewDevice"));

        getBtnNo().setText(adapter.getGlobalString("Global_Button_Close"));
        // Both branches below overwrite this starting value.
        String alertMsg = adapter.getGlobalString("CloudUser_Tip_ViewDevice_Welcome");
        if (justEnter) {
            alertMsg = adapter.getGlobalString("CloudUser_Tip_ViewDevice_Welcome");
        } else {
            alertMsg = adapter.getGlobalString("CloudUser_Tip_ViewDevice_Login");
        }

        String deviceTypeStr = "";
        // Any role code other than 1 or 2 leaves the label empty, so the message shows no role.
        int deviceType = CloudUserManageService.getInstance().getDeviceRoleType();
        // 1：主设备；2：子设备
        if (deviceType == 1) {
            deviceTypeStr = adapter.getGlobalString("CloudUser_Label_DeviceType_Master");
        }
        else if (deviceType == 2) {
            deviceTypeStr = adapter.getGlobalString("CloudUser_Label_DeviceType_Sub");
        }

        // The role label is substituted into the format specifiers of the localized text.
        alertMsg = String.format(alertMsg, deviceTypeStr);
        setAlertMsg(alertMsg);
    }
}
