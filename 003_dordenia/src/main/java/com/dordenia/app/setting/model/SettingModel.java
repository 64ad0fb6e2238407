/*
 * Keeps the navigation state for the settings screen: a list of setting entries built in the
 * constructor, plus the ids of the current and previous pages. Changing the current id or
 * replacing the list notifies registered ChangeListeners through fireStateChanged. Setting the
 * previous id does not notify anyone. Listeners are kept in a Swing EventListenerList, and every
 * listener receives the same shared ChangeEvent, whose source is this model.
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
	private List<SettingObject> settingList;
	private String curSettingId;
	private String preSettingId;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * It is transient and is rebuilt on demand in fireStateChanged, so a null value after
	 * deserialization does not stop notification.
	 */
	protected transient ChangeEvent changeEvent = new ChangeEvent(this);
	protected EventListenerList listenerList = new EventListenerList();

	public SettingModel() {
		this.settingList = new ArrayList<SettingObject>();
		// total must match the number of slots filled below. A larger value leaves null entries
		// that the loop copies into the list, and a smaller one makes an assignment throw
		// ArrayIndexOutOfBoundsException.
		int total = 13;
		SettingObject[] settingObjects = new SettingObject[total];
		// Each entry takes a page id from SettingConstants, two localized strings and a classpath
		// icon path. The array index fixes the entry's position in the list.
		settingObjects[0] = new SettingObject(SettingConstants.GENERAL_PAGE_ID,adapter.getLocalString("Setting_SettingModel_General") ,adapter.getLocalString("Setting_SettingModel_Set_Time_And_Location"), "/setting/menu/general.png");
		settingObjects[1] = new SettingObject(SettingConstants.ACCOUNT_PAGE_ID,adapter.getLocalString("Setting_SettingModel_Account_And_Security"), adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"), "/setting/menu/account.png");
		settingObjects[2] = new SettingObject(SettingConstants.PIPSSETTING_PAGE_ID,adapter.getLocalString("Setting_SettingModel_PipsSetting"), adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"), "/setting/menu/pips.png");
		settingObjects[3] = new SettingObject(SettingConstants.NODESHORTCUT_PAGE_ID,adapter.getLocalString("Setting_SettingModel_DesktopShortcut"), adapter.getLocalString("Setting_SettingModel_Set_Desktop_Shortcut"), "/setting/menu/shortcut.png");
		settingObjects[4] = new SettingObject(SettingConstants.TIMEFLOW_PAGE_ID,adapter.getLocalString("Setting_SettingModel_TimeflowSetting"), adapter.getLocalString("Setting_SettingModel_TimeflowSetting"), "/setting/menu/timeflow.png");
		settingObjects[5] = new SettingObject(SettingConstants.CHANNEL_PAGE_ID,adapter.getLocalString("Setting_SettingModel_MailBox"), adapter.getLocalString("Setting_SettingModel_Set_Communication_Accounts"), "/setting/menu/channel.png");
		settingObjects[6] = new SettingObject(SettingConstants.BROWSER_PAGE_ID,adapter.getLocalString("Setting_SettingModel_Browser_Settings"), adapter.getLocalString("Setting_SettingModel_Browser_Settings"), "/setting/menu/webbrowser.png");
		settingObjects[7] = new SettingObject(SettingConstants.SYNC_PAGE_ID,adapter.getLocalString("Setting_SettingModel_Sync_Settings"), adapter.getLocalString("Setting_SettingModel_Sync_Settings"), "/setting/menu/sync.png");
		settingObjects[8] = new SettingObject(SettingConstants.GARBAGECLEAN_PAGE_ID,adapter.getLocalString("Setting_SettingModel_GarbageClean"), adapter.getLocalString("Setting_SettingModel_GarbageClean"), "/setting/menu/garbage.png");
		settingObjects[9] = new SettingObject(SettingConstants.PIPSOPERATION_PAGE_ID,adapter.getLocalString("Setting_SettingModel_PipsOperation"), adapter.getLocalString("Setting_SettingModel_PipsOperation"), "/setting/menu/backup.png");
		settingObjects[10] = new SettingObject(SettingConstants.TOOL_PAGE_ID,adapter.getLocalString("Setting_SettingModel_Editing_Tools"), adapter.getLocalString("Setting_SettingModel_Account_Management"), "/setting/menu/edittool.png");
		settingObjects[11] = new SettingObject(SettingConstants.VERSION_PAGE_ID,adapter.getLocalString("Setting_SettingModel_Version_Update"), adapter.getLocalString("Setting_SettingModel_Version_Update"), "/setting/menu/systemupdate.png");
		settingObjects[12] = new SettingObject(SettingConstants.ABOUT_PAGE_ID,adapter.getLocalString("Setting_SettingModel_About"), adapter.getLocalString("Setting_SettingModel_About"), "/setting/menu/about.png");
		for (int i = 0; i < total; i++) {
			settingList.add(settingObjects[i]);
		}
	}

	public String getCurSettingId() {
		return curSettingId;
	}

	/**
	 * A change is fired even when the id is the same as before, so listeners must cope with
	 * repeated notifications.
	 */
	public void setCurSettingId(String curSettingId) {
		this.curSettingId = curSettingId;
		fireStateChanged();
	}

	public String getPreSettingId() {
		return preSettingId;
	}

	/**
	 * This setter notifies no listeners. If listeners read the previous id while handling a page
	 * switch, it has to be set before setCurSettingId is called.
	 */
	public void setPreSettingId(String preSettingId) {
		this.preSettingId = preSettingId;
	}

	/**
	 * Returns the live list. Adding or removing entries through it fires no change; only
	 * setSettingList does.
	 */
	public List<SettingObject> getSettingList() {
		return settingList;
	}

	public void setSettingList(List<SettingObject> settingList) {
		this.settingList = settingList;
		fireStateChanged();
	}

	public Image getImage(String imgPath) {
		return adapter.getLocalImage(imgPath);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public ChangeListener[] getChangeListeners() {
		return (ChangeListener[]) listenerList.getListeners(ChangeListener.class);
	}

	/**
	 * getListenerList returns pairs laid out as class, then listener. The loop therefore starts at
	 * the last pair and steps back by two, so the most recently added listener is called first.
	 * For example, with listeners A then B the array is [CL, A, CL, B], and B at index 3 is called
	 * before A at index 1.
	 */
	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();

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
