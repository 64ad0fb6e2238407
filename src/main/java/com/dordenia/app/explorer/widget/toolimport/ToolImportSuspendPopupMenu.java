/*
 * Builds the right-click menu of the floating tool-import window and carries out its six commands.
 * Each item is made by createOMenuItem with an action string that actionPerformed matches to act.
 * Commands either call ToolImportManager or read, change and write back the shared
 * ToolImportSetting through OISEditorProcessor. After a setting change, the settings frame is
 * refreshed if one is open. Because the menu listens to its own popup events, the always-on-top
 * item's dot icon is set from the stored setting each time the menu is about to show.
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

/**
 * 
 * @类功能说明：悬浮球右键菜单
 */
public class ToolImportSuspendPopupMenu extends OPopupMenu implements
		ActionListener, PopupMenuListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/**
	 * Kept as a field, unlike the other items, because its icons are swapped in
	 * popupMenuWillBecomeVisible.
	 */
	private OMenuItem itemTop;
	// 不带点图标
	private Icon iconSpace;
	// 带蓝点图标
	private Icon iconCheck;
	// 带白点图标
	private Icon iconCheckHover;
	/**
	 * Null until "closeswforever" is first chosen; after that the same dialog and its button
	 * listeners are reused.
	 */
	private OConfirmFrame confirm;

	public ToolImportSuspendPopupMenu() {
		this.setPreferredSize(new Dimension(adapter
				.getLocalBaseSize("DIALOG_SUSPEND_MENU_WIDTH"), adapter
				.getLocalBaseSize("DIALOG_SUSPEND_MENU_HEIGHT")));
		// The icons must be loaded before any item is created, since createOMenuItem reads
		// iconSpace.
		iconSpace = new ImageIcon(adapter
				.getGlobalImage("basic/widget/sort_space.png"));
		iconCheck = new ImageIcon(adapter
				.getGlobalImage("basic/widget/sort_blue.png"));
		iconCheckHover = new ImageIcon(adapter
				.getGlobalImage("basic/widget/sort_white.png"));
		OMenuItem itemShowTool = createOMenuItem(adapter
				.getLocalString("ToolImport_MenuItem_ShowTool"), "showtool");
		OMenuItem itemSetting = createOMenuItem(adapter
				.getLocalString("ToolImport_MenuItem_Setting"), "setting");
		OMenuItem itemCloseSw = createOMenuItem(adapter
				.getLocalString("ToolImport_Setting_Radio_CloseSW"), "closesw");
		OMenuItem itemCloseSwForever = createOMenuItem(adapter
				.getLocalString("ToolImport_Setting_Radio_CloseSWForever"),
				"closeswforever");
		itemTop = createOMenuItem(adapter
				.getLocalString("ToolImport_Setting_Check_AlwaysOnTopSW"),
				"alwaysontop");
		OMenuItem itemAutohide = createOMenuItem(adapter
				.getLocalString("ToolImport_SW_MenuItem_AutoHide"), "autohide");
		// The order of these adds is the order the items appear in the menu.
		this.add(itemShowTool);
		this.add(itemSetting);
		this.add(itemCloseSw);
		this.add(itemCloseSwForever);
		this.add(itemTop);
		this.add(itemAutohide);
		// Registering itself makes popupMenuWillBecomeVisible run before every showing.
		this.addPopupMenuListener(this);
	}

	/**
	 * Every item shares this menu as its listener, and the action string is the key
	 * actionPerformed compares. Each starts with the no-dot icon and no hover icon.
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
		if (cmd.equals("showtool")) {
			ToolImportManager.getInstance().startToolImport();
		} else if (cmd.equals("closesw")) {
			// Closes only the window; the stored setting is left as it is.
			ToolImportManager.getInstance().closeToolImportSuspendFrame();
			ToolImportSettingFrame setFrame = ToolImportManager.getInstance()
					.getSetFrame();
			if (setFrame != null) {
				setFrame.refreshData();
			}
		} else if (cmd.equals("closeswforever")) {
			// Reusing the dialog avoids adding its button listeners a second time: an open dialog
			// is brought forward, a hidden one is reopened.
			if (confirm != null) {
				if (confirm.isVisible()) {
					confirm.active();
				} else {
					confirm.open();
				}
				return;
			}
			// 永久关闭
			String alertMsg = adapter
					.getLocalString("ToolImport_MenuItem_Tip_CloseSWForever");
			String bottomMsg = adapter
					.getLocalString("ToolImport_MenuItem_Tip_Bottom_CloseSWForever");
			confirm = new OConfirmFrame(adapter
					.getGlobalString("Global_Title_Alert"), "", alertMsg,
					OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false },
					true, true);
			confirm.setBottomTipMsg(bottomMsg);
			confirm.getBtnYes().setText(
					adapter.getLocalString("ToolImport_Button_CloseConfirm"));
			// Yes closes the dialog first, then runs closeSWForever.
			confirm.getBtnYes().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					confirm.close();
					closeSWForever();
				}
			});
			confirm.getBtnNo().setText(
					adapter.getLocalString("ToolImport_SW_MenuItem_AutoHide"));
			// No runs autoHideSW and does not close the dialog itself.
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
			ToolImportSuspendFrame suspendFrame = ToolImportManager
					.getInstance().getSuspendFrame();
			ToolImportSetting toolImportSetting = OISEditorProcessor
					.getToolImportSetting();
			// Flips the flag: stored true gives setAlwaysOnTopAll(false) and stores false, and
			// stored false gives the reverse.
			if (toolImportSetting.isSwalwaysontop()) {
				suspendFrame.setAlwaysOnTopAll(false);
				toolImportSetting.setSwalwaysontop(false);
			} else {
				suspendFrame.setAlwaysOnTopAll(true);
				toolImportSetting.setSwalwaysontop(true);
			}
			// Writes the changed setting back so that later reads see the new value.
			OISEditorProcessor.setToolImportSetting(toolImportSetting);
			ToolImportSettingFrame setFrame = ToolImportManager.getInstance()
					.getSetFrame();
			if (setFrame != null) {
				setFrame.refreshData();
			}
		} else if (cmd.equals("autohide")) {
			autoHideSW();
		}
	}

	/**
	 * Closes the window and clears swautostart in the stored settings, then refreshes an open
	 * settings frame.
	 */
	public void closeSWForever() {
		ToolImportManager.getInstance().closeToolImportSuspendFrame();
		ToolImportSetting toolImportSetting = OISEditorProcessor
				.getToolImportSetting();
		toolImportSetting.setSwautostart(false);
		OISEditorProcessor.setToolImportSetting(toolImportSetting);
		ToolImportSettingFrame setFrame = ToolImportManager.getInstance()
				.getSetFrame();
		if (setFrame != null) {
			setFrame.refreshData();
		}
	}

	/**
	 * Calls autoHide on the window each time. The model flag, the setting and the refresh happen
	 * only when swautohide was still false, so repeat calls change nothing stored.
	 */
	public void autoHideSW() {
		ToolImportManager.getInstance().getSuspendFrame().autoHide();
		// 自动吸边
		ToolImportSetting toolImportSetting = OISEditorProcessor
				.getToolImportSetting();
		if (!toolImportSetting.isSwautohide()) {
			ToolImportManager.getInstance().getSuspendFrame().getModel()
					.setAutoHide(true);
			toolImportSetting.setSwautohide(true);
			OISEditorProcessor.setToolImportSetting(toolImportSetting);
			ToolImportSettingFrame setFrame = ToolImportManager.getInstance()
					.getSetFrame();
			if (setFrame != null) {
				setFrame.refreshData();
			}
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		ToolImportSetting toolImportSetting = OISEditorProcessor
				.getToolImportSetting();
		// Reading the setting on every showing lets the dot also reflect changes made elsewhere,
		// such as in the settings frame.
		if (toolImportSetting.isSwalwaysontop()) {
			itemTop.setIcon(iconCheck);
			((OMenuItemModel) itemTop.getModel()).setHoverIcon(iconCheckHover);
		} else {
			itemTop.setIcon(iconSpace);
			((OMenuItemModel) itemTop.getModel()).setHoverIcon(null);
		}
	}

	/**
	 * Left empty; present only because PopupMenuListener requires it.
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {

	}
}
