/*
 * Holds the desktop's shared state: the user, the main frame and panes, the taskbar, drag and
 * shortcut-menu overlays, the head icon and user-name label, the guide page, the view, and
 * collections of app panels, app actions, internal frames and shortcut controllers. It only stores
 * references. Getters return the live objects, so callers that add to a returned list or map
 * change the model itself. Setters replace whole references without copying them.
 */
package com.dordenia.framework.desktop.model;

import com.dordenia.framework.base.model.DordeniaBaseApplicationModel;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.desktop.guide.DesktopGuidePage;
import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.desktop.view.ODeskTopView;
import com.dordenia.framework.desktop.widget.view.OAppAreaPanel;
import com.dordenia.framework.desktop.widget.view.ODesktopDragPane;
import com.dordenia.framework.desktop.widget.view.OShortcutMenuGlassPane;
import com.dordenia.framework.desktop.widget.view.OSysDragPane;
import com.dordenia.framework.init.view.OInitDesktopPane;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.session.view.OSessionDesktopPane;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OUserHeadIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 桌面数据模型类
 */
public class ODeskTopModel extends DordeniaBaseApplicationModel {
	private DordeniaCloudUser user;
	private OBaseDesktopFrame desktopFrame;// 桌面主frame
	private OBaseDesktopPane desktopPane;// 桌面主panel
	private OSessionDesktopPane sessionDesktopPane;// 会话panel
	private OInitDesktopPane initDesktopPane;// 初始化panel
	/**
	 * Starts empty and non-null; setPanelAppPane replaces it.
	 */
	private List<OAppAreaPanel> panelAppPaneList = new ArrayList<OAppAreaPanel>();// 应用组件panellist
	private OTaskbar taskBar;// 任务栏
	private ODesktopDragPane desktopDragPane;// 桌面拖动蒙板
	private OSysDragPane sysDragPane;// 系统拖动蒙板
	private OShortcutMenuGlassPane shortCutMenu;// 快捷菜单
	private OUserHeadIcon head;// 头像
	private OHref lblUserName;// 用户名称标签
	/**
	 * Keyed by string, with each value a list of untyped action objects; it starts empty.
	 */
	private Map<String, List<Object>> appAcionList = new HashMap<String, List<Object>>();// 应用动作列表
	/**
	 * Keyed by string; it is read through getInternalFrames and replaced whole by
	 * setInternalFrames.
	 */
	private Map<String, OAppFrame> internalFrame = new HashMap<String, OAppFrame>();// 内部窗体
	/**
	 * Starts empty; the setter can replace it with any list, null included.
	 */
	private List<OAppShortCutBasePaneController> shortCutControllerList = new ArrayList<OAppShortCutBasePaneController>();// 可以运行程序列表
	private DesktopGuidePage guidePage;// 引导页
	private ODeskTopView deskTopView;

	public OBaseDesktopFrame getDesktopFrame() {
		return desktopFrame;
	}

	public void setDesktopFrame(OBaseDesktopFrame desktopFrame) {
		this.desktopFrame = desktopFrame;
	}

	public OBaseDesktopPane getDesktopPane() {
		return desktopPane;
	}

	public void setDesktopPane(OBaseDesktopPane desktopPane) {
		this.desktopPane = desktopPane;
	}

	public OSessionDesktopPane getSessionDesktopPane() {
		return sessionDesktopPane;
	}

	public void setSessionDesktopPane(OSessionDesktopPane sessionDesktopPane) {
		this.sessionDesktopPane = sessionDesktopPane;
	}

	public OInitDesktopPane getInitDesktopPane() {
		return initDesktopPane;
	}

	public void setInitDesktopPane(OInitDesktopPane initDesktopPane) {
		this.initDesktopPane = initDesktopPane;
	}

	public List<OAppAreaPanel> getPanelAppPane() {
		return panelAppPaneList;
	}

	/**
	 * Creates no panels. It swaps in a new empty list with room for panelNum entries, dropping any
	 * panels held; a negative count throws IllegalArgumentException.
	 */
	public void setPanelAppPane(int panelNum) {
		this.panelAppPaneList = new ArrayList<OAppAreaPanel>(panelNum);
	}

	public OTaskbar getTaskBar() {
		return taskBar;
	}

	public void setTaskBar(OTaskbar taskBar) {
		this.taskBar = taskBar;
	}

	public OShortcutMenuGlassPane getShortCutMenu() {
		return shortCutMenu;
	}

	public void setShortCutMenu(OShortcutMenuGlassPane shortCutMenu) {
		this.shortCutMenu = shortCutMenu;
	}

	public OUserHeadIcon getHead() {
		return head;
	}

	public void setHead(OUserHeadIcon head) {
		this.head = head;
	}

	public OHref getLblUserName() {
		return lblUserName;
	}

	public void setLblUserName(OHref lblUserName) {
		this.lblUserName = lblUserName;
	}

	/**
	 * Returns the live map, so entries that callers put are kept in the model.
	 */
	public Map<String, OAppFrame> getInternalFrames() {
		return internalFrame;
	}

	/**
	 * Replaces the map reference; later getInternalFrames calls see only the new map.
	 */
	public void setInternalFrames(Map<String, OAppFrame> internalFrames) {
		this.internalFrame = internalFrames;
	}

	public Map<String, List<Object>> getAppAcionList() {
		return appAcionList;
	}

	public void setAppAcionList(Map<String, List<Object>> appAcionList) {
		this.appAcionList = appAcionList;
	}

	/**
	 * Returns the live list of shortcut controllers.
	 */
	public List<OAppShortCutBasePaneController> getShortCutControllerList() {
		return shortCutControllerList;
	}

	public void setShortCutControllerList(
			List<OAppShortCutBasePaneController> shortCutControllerList) {
		this.shortCutControllerList = shortCutControllerList;
	}

	public DesktopGuidePage getGuidePage() {
		return guidePage;
	}

	/**
	 * Stores the reference only; nothing here shows or hides the page.
	 */
	public void setGuidePage(DesktopGuidePage guidePage) {
		this.guidePage = guidePage;
	}

	/**
	 * The user stays null until this is called, since no constructor takes it.
	 */
	public void setUser(DordeniaCloudUser user) {
		this.user = user;
	}

	public DordeniaCloudUser getUser() {
		return user;
	}

	public ODeskTopView getDeskTopView() {
		return deskTopView;
	}

	public void setDeskTopView(ODeskTopView deskTopView) {
		this.deskTopView = deskTopView;
	}

	/**
	 * The two drag overlays are kept in separate fields: the system one here and the desktop one
	 * below.
	 */
	public OSysDragPane getSysDragPane() {
		return sysDragPane;
	}

	public void setSysDragPane(OSysDragPane sysDragPane) {
		this.sysDragPane = sysDragPane;
	}

	public ODesktopDragPane getDesktopDragPane() {
		return desktopDragPane;
	}

	public void setDesktopDragPane(ODesktopDragPane desktopDragPane) {
		this.desktopDragPane = desktopDragPane;
	}

}
