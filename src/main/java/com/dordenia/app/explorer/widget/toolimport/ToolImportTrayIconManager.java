package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.framework.sysmanage.manager.DordeniaSystemTrayManager;
import com.dordenia.framework.sysmanage.manager.DordeniaTrayIcon;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.Image;
import java.awt.SystemTray;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * @类功能说明：托盘图标管理类
 */
public class ToolImportTrayIconManager {

	private static ToolImportTrayIconManager ince;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Lazily created and not synchronized, so the first call must not race with another thread.
	 */
	public static ToolImportTrayIconManager getInstance() {
		if (ince == null) {
			ince = new ToolImportTrayIconManager();
		}
		return ince;
	}

	private DordeniaTrayIcon icon;
	private OPopupMenu toolImportPopupMenu;

	/**
	 * 添加工具导入托盘图标
	 */
	public void addToolImportTrayIcon() {
		// Each call builds a new menu and tray icon and overwrites the fields. A second call
		// without a remove leaves the earlier icon in the tray with no reference to remove it.
		// A TrayIcon can't be built where there is no system tray: the tool then runs without one.
		if (!SystemTray.isSupported()) {
			return;
		}
		Image image = adapter.getLocalImage("/explorer/toolimport/trayicon.png");
		// 菜单
		toolImportPopupMenu = new ToolImportPopupMenu();
		icon = new DordeniaTrayIcon(image, adapter.getLocalString("ToolImportMainFrame_Tip_TrayIcon"), toolImportPopupMenu);
		icon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// Only a left-button release starts the tool import; other buttons do nothing
				// here.
				if (e.getButton() == MouseEvent.BUTTON1) {
					ToolImportManager.getInstance().startToolImport();
				}
			}
			
		});
		DordeniaSystemTrayManager.getInstance().addDordeniaTrayIcon(icon);
	}
	
	/**
	 * 移除工具导入托盘图标
	 */
	public void removeToolImportTrayIcon() {
		// Removes only the icon from the last add call; before any add, icon is null.
		DordeniaSystemTrayManager.getInstance().removeDordeniaTrayIcon(icon);
	}
}
