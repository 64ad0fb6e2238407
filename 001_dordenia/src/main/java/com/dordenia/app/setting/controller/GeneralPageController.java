/*
 * Routes user actions on the general settings page into a GeneralPageModel and, for the user
 * experience program, into the current user's stored record. Switch, action and item events arrive
 * here. Most of them change model fields, whose setters notify the page through change events. The
 * user experience program checkbox writes through UserManageService directly. The
 * SettingSerializer passed in persists the date and time choices when asked. setView must be
 * called before any event that reads the page, because the page reference starts out null.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.model.GeneralPageModel;
import com.dordenia.app.setting.model.sersist.SettingSerializer;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.page.GeneralSettingPage;
import com.dordenia.framework.sysmanager.UserExpeProgramPane;
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.event.SwitchButtonEvent;
import com.dordenia.framework.widget.basic.event.SwitchButtonListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class GeneralPageController implements SwitchButtonListener, ActionListener, ItemListener {

    /**
     * Used only by the SAVEDATE command; its boolean result decides whether the date and time save
     * flag is cleared.
     */
    private SettingSerializer serializer;

    private GeneralPageModel model;

    private GeneralSettingPage page;

    public GeneralPageController(GeneralPageModel model, SettingSerializer serializer) {
        this.model = model;
        this.serializer = serializer;
    }

    public void setView(GeneralSettingPage page) {
        this.page = page;
    }

    @Override
    public void switchButtonChange(SwitchButtonEvent e) {
        // A flag of true selects the 24-hour format and false the 12-hour one; the model ignores a
        // value equal to the current one.
        if (e.isFlag()) {
            model.setTimeformat(GeneralPageModel.TimeFormat.HOUR24);
        } else {
            model.setTimeformat(GeneralPageModel.TimeFormat.HOUR12);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();
        OriLog.getLogger(GeneralPageController.class).info("controller actionPerformed：" + command);

        if (command.equals("UserExpeProgram")) {
            UserExpeProgramPane.showDialog(SettingCache.getSettingFrame());
        } else if (command.equals("CheckUserExpeProgram")) {

            if (!page.getCheckBoxUserExpeProgram().isSelected()) {// 用户取消选择时

                // Unchecking does not leave the program at once: the dialog offers agree and
                // refuse, and the refusal is stored only when the dialog closes without an OK
                // click.
                OConfirmFrame frame = new OConfirmFrame(
                        UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                        SettingCache.getSettingFrame().getFrameClass(),
                        UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Tip_AgreeUserExpeProgram"),
                        OConfirmFrame.ConfirmType.INFORMATION, new boolean[] { true, false, true }) {
                    @Override
                    public void close() {
                        super.close();
                        // isOkClicked is read after super.close; any close without an OK click is
                        // taken as refusal and persisted through updateUser.
                        if (!isOkClicked()) {
                            DordeniaUser userInfo = UserManageService.getInstance().getCurrentUser();
                            userInfo.setJoinUserExpeProgram(false);
                            UserManageService.getInstance().updateUser(userInfo);
                        }
                    }

                    @Override
                    public void btnOkClick() {
                        super.btnOkClick();
                        // Agreeing only re-checks the box; the stored join flag is written only by
                        // close above, and only when OK was not clicked.
                        GeneralPageController.this.page.getCheckBoxUserExpeProgram().setSelected(true);
                    }
                };

                frame.getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Button_AgreeUserExpeProgram"));
                frame.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Button_RefuseUserExpeProgram"));
                frame.open();
                frame.lockFrame(SettingCache.getSettingFrame());

            } else {// 重新选择给出提示信息 点击确定执行后续操作
                LayoutUtil.alert("", UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Tip_ReAgreeUserExpeProgram"), OConfirmFrame.ConfirmType.INFORMATION);
                // Re-checking shows the notice and then stores the join flag as true for the
                // current user, with no confirmation step.
                DordeniaUser userInfo = UserManageService.getInstance().getCurrentUser();
                userInfo.setJoinUserExpeProgram(true);
                UserManageService.getInstance().updateUser(userInfo);
            }
        } else if (command.equals("DATESTYLE")) {
            OComboBox cb = (OComboBox) e.getSource();
            int index = cb.getSelectedIndex();
            // Combo index 0, 1 and 2 map to SHORT, LONG and LONGWEEK, matching those styles'
            // codes; any other index, such as -1 with nothing selected, leaves the style
            // unchanged.
            if (index == 0) {
                model.setDateStyle(GeneralPageModel.DateStyle.SHORT);
            } else if (index == 1) {
                model.setDateStyle(GeneralPageModel.DateStyle.LONG);
            } else if (index == 2) {
                model.setDateStyle(GeneralPageModel.DateStyle.LONGWEEK);
            }

        } else if (command.equals("PROVIENCE")) {
            try {
                OComboBox cb = (OComboBox) e.getSource();
                OriLog.getLogger(GeneralPageController.class).info("controller event province：" + cb.getSelectedIndex());
                // 忽略未选中时的事件
                if (cb.getSelectedIndex() >= 0) {
                    String province = (String) cb.getSelectedItem();
                    OriLog.getLogger(GeneralPageController.class).info("controller getSelectedItem province：" + province + "," + "model.getProvince()：" + model.getProvince());
                    // The guard matters because setProvince with an unchanged value clears
                    // locationCanSave; if the same selection is also reported through
                    // itemStateChanged, the second report would otherwise undo the first one's
                    // save flag.
                    if (!province.equals(model.getProvince())) {
                        model.setProvince(province);
                    }
                }
            } catch (Exception ex) {
                OriLog.getLogger(GeneralPageController.class).error(OriLog.logStack(ex));
            }

        } else if (command.equals("CITY")) {
            OriLog.getLogger(GeneralPageController.class).info("controller event CITY");
            OComboBox cb = (OComboBox) e.getSource();
            if (cb.getSelectedIndex() >= 0) {
                OriLog.getLogger(GeneralPageController.class).info("controller setLocationCanSave true");
                // Choosing a city only enables saving; the city value itself is read from the page
                // when SAVELOCATION runs.
                model.setLocationCanSave(true);
            }

        } else if (command.equals("SAVEDATE")) {
            // The save flag is cleared only when serialize reports success, so after a failure the
            // date and time changes remain savable.
            if (serializer.serialize(model)) {
                model.setDateTimeCanSave(false);
            }
        } else if (command.equals("SAVELOCATION")) {
            // setCity must run before saveUpdate, which writes the model's province and city to
            // the current user; the city comes from the page combo box, not from any earlier
            // event.
            String city = (String) page.getComboBoxCity().getSelectedItem();
            model.setCity(city);
            model.saveUpdate();
            model.setLocationCanSave(false);
        }
    }

    private void fireDestopChange() {
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        // Sources are compared with the page's combo boxes, so setView must have been called
        // first; an ItemEvent from any other component is ignored.
        if (source.equals(page.getComboBoxProvince())) {
            try {
                OComboBox cb = (OComboBox) e.getSource();
                // 忽略未选中时的事件
                if (cb.getSelectedIndex() >= 0) {
                    String province = (String) cb.getSelectedItem();
                    // Item events arrive for deselection as well as selection; the equality check
                    // keeps a repeated report of the current province from clearing
                    // locationCanSave.
                    if (!province.equals(model.getProvince())) {
                        model.setProvince(province);
                    }
                }
            } catch (Exception ex) {
                OriLog.getLogger(GeneralPageController.class).error(OriLog.logStack(ex));
            }
        } else if (source.equals(page.getComboBoxCity())) {
            OComboBox cb = (OComboBox) e.getSource();
            if (cb.getSelectedIndex() >= 0) {
                model.setLocationCanSave(true);
            }
        }

    }

}
