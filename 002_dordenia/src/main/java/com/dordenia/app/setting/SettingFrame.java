/*
 * Builds the settings application window and wires its model, controller, left menu and detail
 * view together. The constructor puts the frame into SettingCache, logs the open action and then
 * calls init. init creates the model, the controller and the menu built from the model's setting
 * list, and then the detail view, which listens to model changes. Closing goes through the frame
 * executer to doBeforeClosed, which lets the view finish its own close step, empties both
 * SettingCache stores and logs the close. selectLeftMenuItem lets outside callers pick a menu item
 * by its "itemid" key.
 */
package com.dordenia.app.setting;

import com.dordenia.app.setting.controller.SettingController;
import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.app.setting.model.SettingObject;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.SettingDetailView;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OMenuModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Setting App的主程序入口类，其中包括视图、控制器和模型的加载和实例化。
 * @see com.dordenia.app.setting.controller.SettingController
 * @see com.dordenia.app.setting.model.SettingModel
 * @see com.dordenia.app.setting.view.SettingDetailView
 */
public class SettingFrame extends OAppFrame {

	/**
	 * @Fields model : MVC模塊
	 */
	private SettingModel model;
	
	/**
	 *  @Fields controller : Controller 主要负责流程控制
	 */
	private SettingController controller;
	
	/**
	 *  @Fields detailView : 主要视图类
	 */
	private SettingDetailView detailView;
	
	/**
	 * 
	 * @Fields executer : 主界面关闭前后的回调
	 */
	private OBaseFrameExecuter executer;
	
	
	
	/**
	 * @Fields userLogger : 设置模块日志
	 */
	UserLogger userLogger = OriLog.getUserLogger("OriSetting");
	
	/**
	 * @Description App入口方法
	 */ 
	public SettingFrame() {
		// Delegates to the array constructor with a null parameter array.
		this(null);
	}

	/**
	 * @Description App构造函数
	 */ 
	public SettingFrame(Object[] params) {
		super("", "OriSetting",true,false);

		// save self in cache
		SettingCache.putCompToCache("settingframe", this);
		userLogger.record(UserLogger.UserAction.openApp);

		// init runs only after the frame is in SettingCache, so later lookups through
		// SettingCache.getSettingFrame from the page controllers find this frame.
		init();
	}
	
	private void init(){
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/setting.png")));
		this.setTitle(adapter.getGlobalString("Global_Topic_Setting"));
        // 初始化主界面关闭前后的回调
        executer = new OBaseFrameExecuter() {

            // Routes the framework's pre-close callback to doBeforeClosed; nothing is done after
            // the close.
            public void doBeforeClose() {
            	SettingFrame.this.doBeforeClosed();
            }

            public void doAfterClose() {
            	
            }
        };
        this.setFrameExecuter(executer);
        
        //数据模型
		model = new SettingModel();
		//Controller 通过model 与view之间的交互控制流程
		controller = new SettingController(model);
		//跟据model来创建菜单。
		createLeftMenu();
		// The menu was just filled from the model's setting list, so the model must exist before
		// createLeftMenu runs; the controller then receives every menu item event.
		getMenu().addMenuItemListener(controller);
		//实例化初始化主视图并添加监听
		detailView = new SettingDetailView();
		detailView.setModel(model);
		detailView.setController(controller);
		// With the view registered as a change listener, model updates reach the detail view
		// without going through the controller.
		model.addChangeListener(detailView);

		// Opens the window on the item with this id; the menu ids come from SettingObject.getId.
		getMenu().setSelectMenuItem("OriSetting.GeneralSettingPage");
		this.setWorkPane(detailView);
		this.setVisible(true);
	}

	/**
	 * Builds four arrays of the same length, where index i describes entry i of the setting list.
	 * For example, three settings give three images, names, ids and flags. Every drawCircle entry
	 * is false, and the same array is passed for both flag arguments.
	 */
	private void createLeftMenu() {
		int total = model.getSettingList().size();
		Image[] menuItemImage = new Image[total];
		String[] menuItemText = new String[total];
		String[] menuItemId = new String[total];
		Boolean[] drawCircle = new Boolean[total];

		for (int i = 0; i < total; i++) {
			String imagePath = ((SettingObject) model.getSettingList().get(i)).getImagePath();
			menuItemImage[i] = model.getImage(imagePath);
			menuItemText[i] = ((SettingObject) model.getSettingList().get(i)).getName();
			menuItemId[i] = ((SettingObject) model.getSettingList().get(i)).getId();
			drawCircle[i] = false;
		}
		createMenu(menuItemImage, menuItemText, drawCircle, drawCircle, total, menuItemId);
		getMenu().setMenuAlign(OMenuModel.MenuAlign.TOP);
	}
	
    public void doBeforeClosed() {
		// The view's own close step runs first, then both caches are emptied, and the close is
		// logged last.
		detailView.doBeforeClosed();
		// clear Cache
		SettingCache.clearCompCache();
		SettingCache.clearObjCache();
        userLogger.record(UserLogger.UserAction.closeApp);
    }
	
	/**
	 * 接收主frame调用 选中的界面 <br>
	 * @param obj 含有"itemid"的HashMap或JSONObject
	 */
	public void selectLeftMenuItem(Object obj) {
		// A null argument, or any type other than HashMap or JSONObject, leaves the menu selection
		// unchanged.
		if (obj == null) {
			return;
		}

		if (obj instanceof HashMap) {
			Map data = (HashMap) obj;
			Object itemidObj = data.get("itemid");
			// A missing or null "itemid" keeps the current selection.
			if (itemidObj != null) {
				getMenu().setSelectMenuItem(itemidObj);
			}
		} else if (obj instanceof JSONObject) {
			JSONObject data = (JSONObject) obj;
			Object itemidObj = data.opt("itemid");
			if (itemidObj != null) {
				getMenu().setSelectMenuItem(itemidObj);
			}
		}
	}
}
