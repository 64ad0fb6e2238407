/*
 * Builds the settings window and keeps it reachable through SettingCache under "settingframe" from
 * construction until close. init() builds the left menu from the model's setting list and attaches
 * SettingController as the menu's listener. It also ties SettingDetailView to the model and
 * controller and opens the general page. Closing runs the frame executer, which calls
 * doBeforeClosed to let the detail view finish, empty both caches and log the close.
 * selectLeftMenuItem switches pages on request, from either a HashMap or a JSONObject that carries
 * "itemid" and an optional "refreshPage".
 */
package com.dordenia.app.setting;

import com.dordenia.app.setting.controller.SettingController;
import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.app.setting.model.SettingObject;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.SettingDetailView;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OMenuModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class SettingFrame extends OAppFrame {
    private SettingModel model;
    private SettingController controller;
    private SettingDetailView detailView;
    private OBaseFrameExecuter executer;
    /**
     * Records openApp in the constructor and closeApp in doBeforeClosed, so each opened frame logs
     * one pair.
     */
    UserLogger userLogger = OriLog.getUserLogger("OriSetting");

    public SettingFrame() {
        this(null);
    }

    public SettingFrame(Object[] params) {
        super("", "OriSetting", true, false);
        // The frame is cached before init() runs, so code reached from init that looks it up
        // through SettingCache already finds it.
        SettingCache.putCompToCache("settingframe", this);
        userLogger.record(UserLogger.UserAction.openApp);
        init();
    }

    private void init() {
        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/setting.png")));
        setTitle(adapter.getGlobalString("Global_Topic_Setting"));
        // Only the before-close hook does work; it routes the framework's close into
        // doBeforeClosed.
        executer = new OBaseFrameExecuter() {
            public void doBeforeClose() {
                SettingFrame.this.doBeforeClosed();
            }

            public void doAfterClose() {
            }

        };

        setFrameExecuter(executer);
        model = new SettingModel();
        controller = new SettingController(model);
        // The menu has to exist before the controller is added as its listener on the next line.
        // The detail view is wired to the model and controller before the first item is selected
        // and before it becomes the work pane.
        createLeftMenu();
        getMenu().addMenuItemListener(controller);
        detailView = new SettingDetailView();
        detailView.setModel(model);
        detailView.setController(controller);
        model.addChangeListener(detailView);
        getMenu().setSelectMenuItem("OriSetting.GeneralSettingPage");
        setWorkPane(detailView);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void createLeftMenu() {
        // Fills four parallel arrays that share the model list's index, so entry i supplies the
        // image, text and id at position i. For example, a list of three settings gives three-slot
        // arrays. An empty list gives zero-length arrays. drawCircle is all false and is passed
        // for both flag parameters.
        int total = model.getSettingList().size();
        Image[] menuItemImage = new Image[total];
        String[] menuItemText = new String[total];
        String[] menuItemId = new String[total];
        Boolean[] drawCircle = new Boolean[total];
        for (int i = 0; i < total; i++) {
            String imagePath = model.getSettingList().get(i).getImagePath();
            menuItemImage[i] = model.getImage(imagePath);
            menuItemText[i] = model.getSettingList().get(i).getName();
            menuItemId[i] = model.getSettingList().get(i).getId();
            drawCircle[i] = false;
        }
        createMenu(menuItemImage, menuItemText, drawCircle, drawCircle, total, menuItemId);
        getMenu().setMenuAlign(OMenuModel.MenuAlign.TOP);
    }

    /**
     * Empties the component and object caches, so the frame reference is gone after closing; a new
     * frame caches itself again in its constructor.
     */
    public void doBeforeClosed() {
        detailView.doBeforeClosed();
        SettingCache.clearCompCache();
        SettingCache.clearObjCache();
        userLogger.record(UserLogger.UserAction.closeApp);
    }

    /**
     * Any argument that is neither a HashMap nor a JSONObject is ignored, and so is a missing
     * "itemid". For example, {"itemid":"OriSetting.GeneralSettingPage","refreshPage":d} selects
     * that page first. It then calls refreshPage(d) on the OSettingBasePane cached under the same
     * id string.
     */
    public void selectLeftMenuItem(Object obj) {
        if (obj == null)
            return;

        if (obj instanceof HashMap) {
            @SuppressWarnings({"rawtypes", "unchecked"})
            Map data = (HashMap) obj;
            Object itemidObj = data.get("itemid");
            if (itemidObj != null) {
                getMenu().setSelectMenuItem(itemidObj);
                Object refreshPage = data.get("refreshPage");
                if (refreshPage != null) {
                    OSettingBasePane compFromCache = (OSettingBasePane) SettingCache.getCompFromCache(itemidObj.toString());
                    compFromCache.refreshPage(refreshPage);
                }
            }
        } else if (obj instanceof JSONObject) {
            JSONObject data = (JSONObject) obj;
            Object itemidObj = data.opt("itemid");
            if (itemidObj != null) {
                getMenu().setSelectMenuItem(itemidObj);
                Object refreshPage = data.opt("refreshPage");
                if (refreshPage != null) {
                    OSettingBasePane compFromCache = (OSettingBasePane) SettingCache.getCompFromCache(itemidObj.toString());
                    compFromCache.refreshPage(refreshPage);
                }
            }
        }
    }
}
