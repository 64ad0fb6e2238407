/*
 * Right-click menu for the floating import window, with six commands dispatched by action command
 * string in actionPerformed. Most commands go through the ToolImportManager singleton. Those that
 * change a preference read the ToolImportSetting through OISEditorProcessor, change it and write
 * it back, then refresh the settings window if one exists. Before each showing, the always-on-top
 * item's check icon is synced with the stored setting.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ToolImportSuspendPopupMenu extends OPopupMenu implements ActionListener, PopupMenuListener {

    /**
     * Kept as a field because its icon is swapped to show the always-on-top check state.
     */
    private OMenuItem itemTop;
    /**
     * Blank icon given to every item so their text lines up with the checked item.
     */
    private Icon iconSpace;
    private Icon iconCheck;
    private Icon iconCheckHover;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Created on the first "closeswforever" command and reused afterwards.
     */
    private OConfirmFrame confirm;

    public ToolImportSuspendPopupMenu() {
        super(80, 80, false);
        setPreferredSize(new Dimension(adapter.getLocalBaseSize("DIALOG_SUSPEND_MENU_WIDTH"), adapter.getLocalBaseSize("DIALOG_SUSPEND_MENU_HEIGHT")));
        iconSpace = new ImageIcon(adapter.getGlobalImage("basic/widget/sort_space.png"));
        iconCheck = new ImageIcon(adapter.getGlobalImage("basic/widget/sort_blue.png"));
        iconCheckHover = new ImageIcon(adapter.getGlobalImage("basic/widget/sort_white.png"));

        OMenuItem itemShowTool = createOMenuItem(adapter.getLocalString("ToolImport_MenuItem_ShowTool"), "showtool");
        OMenuItem itemSetting = createOMenuItem(adapter.getLocalString("ToolImport_MenuItem_Setting"), "setting");
        OMenuItem itemCloseSw = createOMenuItem(adapter.getLocalString("ToolImport_Setting_Radio_CloseSW"), "closesw");
        OMenuItem itemCloseSwForever = createOMenuItem(adapter.getLocalString("ToolImport_Setting_Radio_CloseSWForever"), "closeswforever");
        itemTop = createOMenuItem(adapter.getLocalString("ToolImport_Setting_Check_AlwaysOnTopSW"), "alwaysontop");
        OMenuItem itemAutohide = createOMenuItem(adapter.getLocalString("ToolImport_SW_MenuItem_AutoHide"), "autohide");

        add(itemShowTool);
        add(itemSetting);
        add(itemCloseSw);
        add(itemCloseSwForever);
        add(itemTop);
        add(itemAutohide);

        addPopupMenuListener(this);
    }

    /**
     * The action command set here is the key that actionPerformed compares. Every item starts with
     * the blank icon and a null hover icon.
     */
    private OMenuItem createOMenuItem(String text, String action) {
        OMenuItem item = new OMenuItem(text);
        item.setActionCommand(action);
        item.addActionListener(this);
        item.setIcon(iconSpace);
        ((OMenuItemModel) item.getModel()).setHoverIcon(null);
        return item;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // Commands are matched by string equality against those set in the constructor; any other
        // command does nothing.
        if (cmd.equals("showtool")) {
            ToolImportManager.getInstance().startToolImport();
        } else if (cmd.equals("closesw")) {
            ToolImportManager.getInstance().closeToolImportSuspendFrame();
        } else if (cmd.equals("closeswforever")) {
            // Reuses the single dialog, bringing it forward if it is still open or reopening it
            // otherwise, so repeated clicks do not stack dialogs.
            if (confirm != null) {
                if (confirm.isVisible()) {
                    confirm.active();
                } else {
                    confirm.open();
                }
                return;
            }

            String alertMsg = adapter.getLocalString("ToolImport_MenuItem_Tip_CloseSWForever");
            String bottomMsg = adapter.getLocalString("ToolImport_MenuItem_Tip_Bottom_CloseSWForever");
            confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
                    "", alertMsg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}, true, true);
            confirm.setBottomTipMsg(bottomMsg);
            confirm.getBtnYes().setText(adapter.getLocalString("ToolImport_Button_CloseConfirm"));
            // The yes button closes the dialog and turns off autostart. The no button, relabelled
            // as auto-hide, sends the window to an edge.
            confirm.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    confirm.close();
                    closeSWForever();
                }
            });

            confirm.getBtnNo().setText(adapter.getLocalString("ToolImport_SW_MenuItem_AutoHide"));
            confirm.getBtnNo().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    autoHideSW();
                }
            });

            confirm.setShowInWindow(true);
            confirm.open();
        } else if (cmd.equals("setting")) {
            ToolImportManager.getInstance().showToolImportSettingFrame();
        } else if (cmd.equals("alwaysontop")) {
            // Toggles from the stored setting rather than from the window's own flag, and sets
            // both the windows and the setting to the new value so they agree.
            ToolImportSuspendFrame suspendFrame = ToolImportManager.getInstance().getSuspendFrame();
            ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
            if (toolImportSetting.isSwalwaysontop()) {
                suspendFrame.setAlwaysOnTopAll(false);
                toolImportSetting.setSwalwaysontop(false);
            } else {
                suspendFrame.setAlwaysOnTopAll(true);
                toolImportSetting.setSwalwaysontop(true);
            }
            // Writes the changed setting back, then refreshes the settings window, if one exists,
            // so it shows the new value.
            OISEditorProcessor.setToolImportSetting(toolImportSetting);
            ToolImportSettingFrame setFrame = ToolImportManager.getInstance().getSetFrame();
            if (setFrame != null) {
                setFrame.refreshData();
            }
        } else if (cmd.equals("autohide")) {
            autoHideSW();
        }
    }

    /**
     * 当前悬浮窗不再自动启动.
     */
    public void closeSWForever() {
        // Closes the window now and clears autostart in the stored setting, then refreshes any
        // open settings window.
        ToolImportManager.getInstance().closeToolImportSuspendFrame();
        ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
        toolImportSetting.setSwautostart(false);
        OISEditorProcessor.setToolImportSetting(toolImportSetting);
        ToolImportSettingFrame setFrame = ToolImportManager.getInstance().getSetFrame();
        if (setFrame != null) {
            setFrame.refreshData();
        }
    }

    /**
     * 当前悬浮窗自动隐藏.
     */
    public void autoHideSW(){
        // Always hides the window at once. The model flag and the stored setting are written only
        // when auto-hide was off, so a repeat call skips the save and the refresh.
        ToolImportManager.getInstance().getSuspendFrame().autoHide();
        ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
        if (!toolImportSetting.isSwautohide()) {
            ToolImportManager.getInstance().getSuspendFrame().getModel().setAutoHide(true);
            toolImportSetting.setSwautohide(true);
            OISEditorProcessor.setToolImportSetting(toolImportSetting);
            ToolImportSettingFrame setFrame = ToolImportManager.getInstance().getSetFrame();
            if (setFrame != null) {
                setFrame.refreshData();
            }
        }
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Reads the stored setting each time the menu opens, so changes made elsewhere show up:
        // the checked icon with a white hover icon when on, the blank icon when off.
        ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
        if (toolImportSetting.isSwalwaysontop()) {
            itemTop.setIcon(iconCheck);
            ((OMenuItemModel) itemTop.getModel()).setHoverIcon(iconCheckHover);
        } else {
            itemTop.setIcon(iconSpace);
            ((OMenuItemModel) itemTop.getModel()).setHoverIcon(null);
        }


    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {

    }
}
