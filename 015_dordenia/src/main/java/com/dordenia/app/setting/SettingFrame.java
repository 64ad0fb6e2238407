/*
 * Builds and runs the settings window. The constructor registers the frame in SettingCache, logs
 * the app opening and calls init. init wires the model, the controller and the detail view
 * together, builds the left menu from the model's setting list and selects the general page. Menu
 * clicks reach the controller, which updates the model; the model then notifies the detail view.
 * When the frame closes, the executer calls doBeforeClosed, which closes the current page, empties
 * both caches and logs the close.
 */
package com.dordenia.app.setting;

import com.dordenia.app.setting.controller.SettingController;
import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.app.setting.model.SettingObject;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.util.SettingConstants;
import com.dordenia.app.setting.view.SettingDetailView;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OMenuModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.Image;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class SettingFrame extends OAppFrame {

	//Menu
	private SettingModel model;
	private SettingController controller;

	//SettingView
	private SettingDetailView detailView;

	private OBaseFrameExecuter executer;

	UserLogger userLogger = OriLog.getUserLogger("OriSetting");

	public SettingFrame() {
		this(null);
	}

	public SettingFrame(Object[] params) {
		super("", SettingConstants.FRAMECLASS_SETTING, true, false);
		// The frame is cached under "settingframe" so other code can find it; doBeforeClosed
		// clears this entry with the rest of the component cache.
		SettingCache.putCompToCache("settingframe", this);
		userLogger.record(UserLogger.UserAction.openApp);
		init();
	}

	private void init() {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/setting.png")));
		this.setTitle(adapter.getGlobalString("Global_Topic_Setting"));
		// The executer hands the close event to doBeforeClosed, so cleanup runs before the frame
		// closes.
		executer = new OBaseFrameExecuter() {

			@Override
			public void doBeforeClose() {
				SettingFrame.this.doBeforeClosed();
			}

			@Override
			public void doAfterClose() {

			}
		};
		this.setFrameExecuter(executer);
		//Initialize Model.
		model = new SettingModel();
		//Initialize Controller.
		controller = new SettingController(model);
		//Initialize Menu.
		createLeftMenu();
		// The controller must listen to the menu before the initial selection below, or that
		// selection would not reach the model.
		getMenu().addMenuItemListener(controller);
		//Initialize SettingView.
		detailView = new SettingDetailView();
		detailView.setModel(model);
		//Add the Change Listener.
		model.addChangeListener(detailView);
		getMenu().setSelectMenuItem(SettingConstants.GENERAL_PAGE_ID);
		setWorkPane(detailView);
		this.setVisible(true);
	}

	private void createLeftMenu() {
		// The menu arrays are filled by index in list order, so menu order follows the model's
		// list.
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
		// One all-false array is passed for both flag parameters.
		createMenu(menuItemImage, menuItemText, drawCircle, drawCircle, total, menuItemId);
		getMenu().setMenuAlign(OMenuModel.MenuAlign.TOP);
	}

	public void doBeforeClosed() {
		detailView.doBeforeClosed();
		SettingCache.clearCompCache();
		SettingCache.clearObjCache();
		userLogger.record(UserLogger.UserAction.closeApp);
	}

	/**
	 * Only a HashMap with a non-null "itemid" value selects a menu item; for example {"itemid":
	 * GENERAL_PAGE_ID} selects the general page. A null argument, another type or a missing key
	 * does nothing.
	 */
	public void selectLeftMenuItem(Object menuItem$id) {
		if (menuItem$id == null) {
			return;
		}
		if (menuItem$id instanceof HashMap) {
			HashMap map = (HashMap) menuItem$id;
			Object itemidObj = map.get("itemid");
			if (itemidObj != null) {
				this.getMenu().setSelectMenuItem(itemidObj);
			}
		}
	}
}
