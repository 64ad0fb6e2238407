/*
 * Holds the shared state of the desktop in plain fields with getters and setters: the logged-in
 * user, the desktop frame and panes, taskbar, right-click menu, user header widgets, guide page
 * and view. It also holds collections for app area panels, shortcut controllers, open internal
 * frames keyed by string, and action objects keyed by string. The collections start empty, so
 * their getters return non-null values until a setter puts null in. Getters return the live
 * collections, so callers add and remove entries through them, and no access is synchronized.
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
import com.dordenia.framework.desktop.widget.view.OShortcutMenuGlassPane;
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
 * 专有云桌面的模型，主要存储交互通用的数据
 *
 */
public class ODeskTopModel extends DordeniaBaseApplicationModel {
    /**
     * 当前登录用户
     */
    private DordeniaCloudUser user;
    /**
     * 专有云桌面Frame
     */
    private OBaseDesktopFrame desktopFrame;

    /**
     * 专有云桌面Pane
     */
    private OBaseDesktopPane desktopPane;

    /**
     * 桌面页面
     */
    private OSessionDesktopPane sessionDesktopPane;
    /**
     * 专有云桌面启动页面
     */
    private OInitDesktopPane initDesktopPane;

    /**
     * 应用分区
     */
    private List<OAppAreaPanel> panelAppPaneList = new ArrayList<OAppAreaPanel>();
    /**
     * 应用快捷区域
     */
    private OTaskbar taskBar;
    /**
     * 全局鼠标右击菜单
     */
    private OShortcutMenuGlassPane shortCutMenu;
    /**
     * 登录用户头像
     */
    private OUserHeadIcon head;
    /**
     * 登录用户名标签
     */
    private OHref lblUserName;
    /**
     * 存储与内部窗口关联的Action对象
     */
    private Map<String, List<Object>> appAcionList = new HashMap<String, List<Object>>();

    /**
     * 存储打开的内部窗口
     */
    private Map<String, OAppFrame> internalFrame = new HashMap<String, OAppFrame>();

    /**
     * 快捷方式控制器列表
     */
    private List<OAppShortCutBasePaneController> shortCutControllerList = new ArrayList<OAppShortCutBasePaneController>();

    /**
     * 热点点击提示页
     */
    private DesktopGuidePage guidePage;

    /**
     * Desktop view; it stays null until setDeskTopView is called.
     */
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

    /**
     * Returns the live list, so panels added by the caller are stored here.
     */
    public List<OAppAreaPanel> getPanelAppPane() {
        return panelAppPaneList;
    }

    /**
     * Despite the name, this replaces the list with a new empty one; panelNum is only the initial
     * capacity. For example, 4 gives a list of size 0, and any panels in the old list are dropped.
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
     * Live map of open internal frames keyed by string; callers put frames in and remove them
     * directly.
     */
    public Map<String, OAppFrame> getInternalFrames() {
        return internalFrame;
    }

    /**
     * Stores the given map itself, not a copy, so later changes to it by the caller show up here.
     */
    public void setInternalFrames(Map<String, OAppFrame> internalFrames) {
        this.internalFrame = internalFrames;
    }

    /**
     * Live map from a string key to the action objects kept with the internal frame of the same
     * key.
     */
    public Map<String, List<Object>> getAppAcionList() {
        return appAcionList;
    }

    public void setAppAcionList(Map<String, List<Object>> appAcionList) {
        this.appAcionList = appAcionList;
    }

    /**
     * Live list; controllers added through it stay in the model until removed.
     */
    public List<OAppShortCutBasePaneController> getShortCutControllerList() {
        return shortCutControllerList;
    }

    public void setShortCutControllerList(List<OAppShortCutBasePaneController> shortCutControllerList) {
        this.shortCutControllerList = shortCutControllerList;
    }

    public DesktopGuidePage getGuidePage() {
        return guidePage;
    }

    public void setGuidePage(DesktopGuidePage guidePage) {
        this.guidePage = guidePage;
    }

    /**
     * The user is only stored; nothing here checks it or reacts when it changes.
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

}
