/*
 * Holds desktop-level state as plain fields behind getters and setters, with no logic beyond
 * storing references. The collection fields start as empty, non-null containers, while every other
 * field stays null until its setter runs. Getters return the stored collections themselves rather
 * than copies. Callers that add panels, frames or controllers through them therefore change this
 * model directly.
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
import com.dordenia.framework.user.data.DordeniaUser;
import com.dordenia.framework.widget.basic.OLabel;
import com.dordenia.framework.widget.basic.OUserHeadIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 桌面级别窗口模型类.
 */
public class ODeskTopModel extends DordeniaBaseApplicationModel {

    /**
     * Stays null until setUser is called.
     */
    private DordeniaUser             user;                   //登录信息
    private OBaseDesktopFrame     desktopFrame;           // 桌面框架
    private OBaseDesktopPane      desktopPane;            // 桌面面板
    private OSessionDesktopPane   sessionDesktopPane;     // 初始化完成后的panel
    private OInitDesktopPane      initDesktopPane;        // 初始化面板


    /**
     * Starts empty. setPanelAppPane replaces this list rather than filling it.
     */
    private List<OAppAreaPanel>            panelAppPaneList        = new ArrayList<OAppAreaPanel>();
    private OTaskbar              taskBar;
    private OShortcutMenuGlassPane shortCutMenu;
    private OUserHeadIcon          head;
    private OLabel                 lblUserName;
    /**
     * Maps a string key to a list of untyped objects. The values hold whatever the caller stores,
     * so readers must cast each element.
     */
    private Map<String, List<Object>>  appAcionList            = new HashMap<String, List<Object>>(); //综合监控job列表
    /**
     * Holds at most one frame per key. Putting a frame under a key that already exists replaces
     * the earlier frame.
     */
    private Map<String, OAppFrame>     internalFrame           = new HashMap<String, OAppFrame>();

    /**
     * Starts as an empty list that callers fill through the getter.
     */
    private List<OAppShortCutBasePaneController> shortCutControllerList = new ArrayList<OAppShortCutBasePaneController>();

    /**
     * Stays null until setGuidePage is called. The model does not create the guide page itself.
     */
    private DesktopGuidePage guidePage;                           //桌面升级引导页面
    private ODeskTopView   deskTopView;


    public OBaseDesktopFrame getDesktopFrame() {
        return desktopFrame;
    }

    public void setDesktopFrame(final OBaseDesktopFrame desktopFrame) {
        this.desktopFrame = desktopFrame;
    }

    public OBaseDesktopPane getDesktopPane() {
        return desktopPane;
    }

    public void setDesktopPane(final OBaseDesktopPane desktopPane) {
        this.desktopPane = desktopPane;
    }

    public OSessionDesktopPane getSessionDesktopPane() {
        return sessionDesktopPane;
    }

    public void setSessionDesktopPane(final OSessionDesktopPane sessionDesktopPane) {
        this.sessionDesktopPane = sessionDesktopPane;
    }

    public OInitDesktopPane getInitDesktopPane() {
        return initDesktopPane;
    }

    public void setInitDesktopPane(final OInitDesktopPane initDesktopPane) {
        this.initDesktopPane = initDesktopPane;
    }

    /**
     * Returns the live list, so panels added by the caller become part of the model.
     */
    public List<OAppAreaPanel> getPanelAppPane() {
        return panelAppPaneList;
    }

    /**
     * Discards any panels already stored and installs a new empty list. panelNum only sets the
     * initial capacity, so the list size is 0 afterwards. A negative panelNum makes the ArrayList
     * constructor throw IllegalArgumentException.
     */
    public void setPanelAppPane(int panelNum) {
        this.panelAppPaneList = new ArrayList<OAppAreaPanel>(panelNum);
    }
    public OTaskbar getTaskBar() {
        return taskBar;
    }

    public void setTaskBar(final OTaskbar taskBar) {
        this.taskBar = taskBar;
    }

    public OShortcutMenuGlassPane getShortCutMenu() {
        return shortCutMenu;
    }

    public void setShortCutMenu(final OShortcutMenuGlassPane shortCutMenu) {
        this.shortCutMenu = shortCutMenu;
    }

    public OUserHeadIcon getHead() {
        return head;
    }

    public void setHead(final OUserHeadIcon head) {
        this.head = head;
    }
    public OLabel getLblUserName() {
        return lblUserName;
    }

    public void setLblUserName(final OLabel lblUserName) {
        this.lblUserName = lblUserName;
    }
    /**
     * Returns the live map, not a copy.
     */
    public Map<String, OAppFrame> getInternalFrames() {
        return internalFrame;
    }

    /**
     * Stores the caller's map itself, so the caller's later changes appear here too. Passing null
     * makes getInternalFrames return null.
     */
    public void setInternalFrames(final Map<String, OAppFrame> internalFrames) {
        this.internalFrame = internalFrames;
    }

    /**
     * Returns the live map, so callers register entries by putting into it.
     */
    public Map<String, List<Object>> getAppAcionList() {
        return appAcionList;
    }

    /**
     * Replaces the whole map reference. Any entries held in the previous map stop being reachable
     * through the model.
     */
    public void setAppAcionList(final Map<String, List<Object>> appAcionList) {
        this.appAcionList = appAcionList;
    }

    public List<OAppShortCutBasePaneController> getShortCutControllerList() {
        return shortCutControllerList;
    }

    /**
     * Stores the given list as is, and null is accepted.
     */
    public void setShortCutControllerList(final List<OAppShortCutBasePaneController> shortCutControllerList) {
        this.shortCutControllerList = shortCutControllerList;
    }

    public DesktopGuidePage getGuidePage() {
        return guidePage;
    }

    public void setGuidePage(final DesktopGuidePage guidePage) {
        this.guidePage = guidePage;
    }

    public void setUser(final DordeniaUser user) {
        this.user = user;
    }

    public DordeniaUser getUser() {
        return this.user;
    }

    public ODeskTopView getDeskTopView() {
        return deskTopView;
    }

    public void setDeskTopView(final ODeskTopView deskTopView) {
        this.deskTopView = deskTopView;
    }

}
