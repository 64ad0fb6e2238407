/*
 * Holds the settings menu entries and the id of the current page, and tells ChangeListeners when
 * they change. The constructor builds a fixed table of pages with localized names and icon paths;
 * the frame turns this list into the left menu. setCurSettingId and setSettingList notify every
 * registered listener, while setPreSettingId stores its value without any event. The controller
 * writes the current id and the detail view reads it when notified.
 */
package com.dordenia.app.setting.model;

import com.dordenia.app.setting.util.SettingConstants;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class SettingModel {

	/*** ModelMap ***/
	//SettingObject List属性，添加了的设置对象的信息（含有id、name，可在此定制menu）
	private List<SettingObject> settingList;

	//Current Setting Page id.
	private String curSettingId;

	//Previous Setting Page id.
	private String preSettingId;

	/*** TOOLS ***/
	//UIAdapter.
	private UIAdapterUtil adapter;

	/*** LISTENER ***/
	protected EventListenerList listenerList;

	/**
	 * A single event object is reused for every notification; fireStateChanged recreates it if it
	 * is null.
	 */
	protected transient ChangeEvent changeEvent;

	//Setting Model 构造函数,有添加setting的动作
	public SettingModel() {
		adapter = UIAdapterUtil.getInstance();
		changeEvent = new ChangeEvent(this);
		listenerList = new EventListenerList();
		settingList = new ArrayList<SettingObject>();
		// total must equal the number of slots assigned below, or the loop reads a null entry or
		// overruns the array.
		int total = 12;
		SettingObject[] settingObjects = new SettingObject[total];
		settingObjects[0] = new SettingObject(SettingConstants.GENERAL_PAGE_ID, adapter.getLocalString("Setting_SettingModel_General"), adapter.getLocalString("Setting_SettingModel_Set_Time_And_Location"), "/setting/menu/general.png");
		settingObjects[1] = new SettingObject(SettingConstants.ACCOUNT_PAGE_ID, adapter.getLocalString("Setting_SettingModel_Account_And_Security"), adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"), "/setting/menu/account.png");
		settingObjects[2] = new SettingObject(SettingConstants.PIPSSETTING_PAGE_ID, adapter.getLocalString("Setting_SettingModel_PipsSetting"), adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"), "/setting/menu/pips.png");
		settingObjects[3] = new SettingObject(SettingConstants.NODESHORTCUT_PAGE_ID, adapter.getLocalString("Setting_SettingModel_DesktopShortcut"), adapter.getLocalString("Setting_SettingModel_Set_Desktop_Shortcut"), "/setting/menu/shortcut.png");
		settingObjects[4] = new SettingObject(SettingConstants.TIMEFLOW_PAGE_ID, adapter.getLocalString("Setting_SettingModel_TimeflowSetting"), adapter.getLocalString("Setting_SettingModel_TimeflowSetting"), "/setting/menu/timeflow.png");
		settingObjects[5] = new SettingObject(SettingConstants.CHANNEL_PAGE_ID, adapter.getLocalString("Setting_SettingModel_MailBox"), adapter.getLocalString("Setting_SettingModel_Set_Communication_Accounts"), "/setting/menu/channel.png");
		settingObjects[6] = new SettingObject(SettingConstants.BROWSER_PAGE_ID, adapter.getLocalString("Setting_SettingModel_Browser_Settings"), adapter.getLocalString("Setting_SettingModel_Browser_Settings"), "/setting/menu/webbrowser.png");
		settingObjects[7] = new SettingObject(SettingConstants.PIPSOPERATION_PAGE_ID, adapter.getLocalString("Setting_SettingModel_PipsOperation"), adapter.getLocalString("Setting_SettingModel_PipsOperation"), "/setting/menu/backup.png");
		settingObjects[8] = new SettingObject(SettingConstants.TOOL_PAGE_ID, adapter.getLocalString("Setting_SettingModel_Editing_Tools"), adapter.getLocalString("Setting_SettingModel_Account_Management"), "/setting/menu/edittool.png");
		settingObjects[9] = new SettingObject(SettingConstants.VERSION_PAGE_ID, adapter.getLocalString("Setting_SettingModel_Version_Update"), adapter.getLocalString("Setting_SettingModel_Version_Update"), "/setting/menu/systemupdate.png");
		settingObjects[10] = new SettingObject("SHORTCUTS", adapter.getLocalString("Setting_SettingModel_Shortcut"), adapter.getLocalString("Setting_SettingModel_Shortcut"), "/setting/menu/shortcut.png");
		settingObjects[11] = new SettingObject(SettingConstants.ABOUT_PAGE_ID, adapter.getLocalString("Setting_SettingModel_About"), adapter.getLocalString("Setting_SettingModel_About"), "/setting/menu/about.png");

		// the SHORTCUTS entry is left out of the menu
		for (int i = 0; i < total; i++) {
			// The skip is by position, so index 10 must stay the SHORTCUTS entry if the array is
			// reordered. Of the 12 entries, 11 reach the list.
			if (i==10) {
				continue;
			}
			settingList.add(settingObjects[i]);
		}
	}


	/*** 获取CurId属性值 ***/
	public String getCurSettingId() {
		return curSettingId;
	}

	/*** 设置CurId属性值 ***/
	public void setCurSettingId (String curSettingId) {
		this.curSettingId = curSettingId;
		// This fires even when the id does not change; SettingController checks for that before
		// calling.
		fireStateChanged();
	}

	/*** 获取PreId属性值 ***/
	public String getPreSettingId() {
		return preSettingId;
	}

	/*** 设置PreId属性值 ***/
	public void setPreSettingId(String preSettingId) {
		// No event is fired, so listeners are not told about this value.
		this.preSettingId = preSettingId;
	}



	/*** 获取SettingList属性值 ***/
	public List<SettingObject> getSettingList() {
		return settingList;
	}

	/*** 设置SettingList属性值 ***/
	public void setSettingList(List<SettingObject> settingList) {
		this.settingList = settingList;
		// Listeners get a change event, but the frame builds its menu only once, in init.
		fireStateChanged();
	}


	public Image getImage(String imgPath) {
		// Icon loading goes through the UI adapter, so paths are resource-style strings such as
		// "/setting/menu/general.png".
		return adapter.getLocalImage(imgPath);
	}

	//********************** Listeners **********************//
	public void removeChangeListener(ChangeListener x) {
		listenerList.remove(ChangeListener.class, x);
	}

	public void addChangeListener(ChangeListener x) {
		listenerList.add(ChangeListener.class, x);
	}

	public ChangeListener[] getChangeListeners() {
		return (ChangeListener[]) (ChangeListener[]) listenerList.getListeners(ChangeListener.class);
	}

	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores pairs as [class, listener, class, listener, ...], so the walk
		// steps by 2 from the last pair and reads each listener at i + 1. With two listeners the
		// array has length 4, so i runs 2 then 0 and they are called in reverse order of
		// registration.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}
}
