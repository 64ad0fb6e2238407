/*
 * Holds the settings navigation data: a fixed, ordered list of twelve entries, each pairing a page
 * id with a localized title, a localized subtitle and a menu icon path, plus the current page id
 * and a stored previous id. Views register ChangeListeners. Changing the current id or replacing
 * the list notifies them, and setting the previous id does not. Listeners read the new state
 * through the getters, because the event carries only this model as its source.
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
	/**
	 * The order matches the slots built in the constructor, and setSettingList may replace the
	 * whole list.
	 */
	private List<SettingObject> settingList;

	private String curSettingId;
	/**
	 * Setting this value fires no event.
	 */
	private String preSettingId;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * only one ChangeEvent is needed per model instance since the event's only
	 * (read-only) state is the source property. The source of events generated
	 * here is always "this".
	 */
	protected transient ChangeEvent changeEvent = new ChangeEvent(this);
	protected EventListenerList listenerList = new EventListenerList();

	public SettingModel() {

		settingList = new ArrayList<SettingObject>();

		// total must equal the number of filled slots below. A smaller value throws
		// ArrayIndexOutOfBoundsException at the higher indexes, and a larger one adds null entries
		// to the list.
		int total = 12;
		SettingObject[] settingObjects = new SettingObject[total];

		settingObjects[0] = new SettingObject(SettingConstants.GENERAL_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_General"),
				adapter.getLocalString("Setting_SettingModel_Set_Time_And_Location"),
				"/setting/menu/general.png");

		settingObjects[1] = new SettingObject(SettingConstants.ACCOUNT_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_Account_And_Security"),
				adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"),
				"/setting/menu/account.png");

		settingObjects[2] = new SettingObject(SettingConstants.PIPSSETTING_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_PipsSetting"),
				adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"), "/setting/menu/pips.png");

		settingObjects[3] = new SettingObject(SettingConstants.NODESHORTCUT_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_DesktopShortcut"),
				adapter.getLocalString("Setting_SettingModel_Set_Desktop_Shortcut"), "/setting/menu/shortcut.png");

		settingObjects[4] = new SettingObject(SettingConstants.TIMEFLOW_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_TimeflowSetting"),
				adapter.getLocalString("Setting_SettingModel_TimeflowSetting"), "/setting/menu/timeflow.png");

		settingObjects[5] = new SettingObject(SettingConstants.CHANNEL_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_MailBox"),
				adapter.getLocalString("Setting_SettingModel_Set_Communication_Accounts"),
				"/setting/menu/channel.png");

		settingObjects[6] = new SettingObject(SettingConstants.BROWSER_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_Browser_Settings"),
				adapter.getLocalString("Setting_SettingModel_Browser_Settings"),
				"/setting/menu/webbrowser.png");

		settingObjects[7] = new SettingObject(SettingConstants.GARBAGECLEAN_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_GarbageClean"),
				adapter.getLocalString("Setting_SettingModel_GarbageClean"), "/setting/menu/garbage.png");

		settingObjects[8] = new SettingObject(SettingConstants.PIPSOPERATION_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_PipsOperation"),
				adapter.getLocalString("Setting_SettingModel_PipsOperation"), "/setting/menu/backup.png");

		settingObjects[9] = new SettingObject(SettingConstants.TOOL_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_Editing_Tools"),
				adapter.getLocalString("Setting_SettingModel_Account_Management"), "/setting/menu/edittool.png");

		settingObjects[10] = new SettingObject(SettingConstants.VERSION_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_Version_Update"),
				adapter.getLocalString("Setting_SettingModel_Version_Update"), "/setting/menu/systemupdate.png");

		settingObjects[11] = new SettingObject(SettingConstants.ABOUT_PAGE_ID,
				adapter.getLocalString("Setting_SettingModel_About"),
				adapter.getLocalString("Setting_SettingModel_About"), "/setting/menu/about.png");

		// The array is copied into the list in index order, so the menu order equals the slot
		// numbers.
		for (int i = 0; i < total; i++) {
			settingList.add(settingObjects[i]);
		}
	}

	public String getCurSettingId() {
		return curSettingId;
	}

	/**
	 * This fires even when the new id equals the current one, so listeners must tolerate repeated
	 * notifications.
	 */
	public void setCurSettingId(String curSettingId) {
		this.curSettingId = curSettingId;
		fireStateChanged();
	}

	public String getPreSettingId() {
		return preSettingId;
	}

	public void setPreSettingId(String preSettingId) {
		this.preSettingId = preSettingId;
	}

	public List<SettingObject> getSettingList() {
		return settingList;
	}

	/**
	 * The list is stored by reference, and getSettingList hands out the same list. Later changes
	 * through either reference show up without firing an event.
	 */
	public void setSettingList(List<SettingObject> settingList) {
		this.settingList = settingList;
		fireStateChanged();
	}

	/**
	 * Resolves an image path, such as an entry's icon path, through the shared adapter.
	 */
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
		return listenerList.getListeners(ChangeListener.class);
	}

	/**
	 * Notifies the listeners last to first; the event is lazily created the
	 * first time that a notification is fired.
	 */
	protected void fireStateChanged() {
		// getListenerList flattens type/listener pairs into one array, so each even index holds a
		// class and the next odd index holds its listener. Stepping by two from length-2 visits
		// each pair.
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// changeEvent is set at declaration, but as a transient field it is null after
				// deserialization, and this check recreates it in that case.
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}
}
