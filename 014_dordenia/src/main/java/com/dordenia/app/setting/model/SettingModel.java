/*
 * Builds the fixed list of fourteen settings-menu entries, each a page id paired with a localized
 * label and an icon path, and tracks the current and previous entry ids. Changing the current id
 * or replacing the list notifies the registered ChangeListeners. Setting the previous id does not
 * notify them, so a listener reading getPreSettingId during a notification sees only a value set
 * before setCurSettingId was called.
 */
package com.dordenia.app.setting.model;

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

	protected transient ChangeEvent changeEvent = new ChangeEvent(this);
	protected EventListenerList listenerList = new EventListenerList();

	public SettingModel() {
		settingList = new ArrayList<SettingObject>();

		// total must match the number of assignments below. A larger value leaves null slots that
		// the loop adds to the list, and a smaller one throws ArrayIndexOutOfBoundsException at
		// the first extra index.
		int total = 14;
		SettingObject[] settingObjects = new SettingObject[total];

		settingObjects[0] = new SettingObject("OriSetting.GeneralSettingPage",
				adapter.getLocalString("Setting_SettingModel_General"),
				"/setting/menu/general.png");
		settingObjects[1] = new SettingObject("OriSetting.AccountSettingPage",
				adapter.getLocalString("Setting_SettingModel_Account_Management"),
				"/setting/menu/account.png");
		settingObjects[2] = new SettingObject("OriVip.SettingPage",
				adapter.getLocalString("Setting_SettingModel_Vip_Center"),
				"/setting/menu/vipcenter.png");
		settingObjects[3] = new SettingObject("OriExplorer.PipsSettingPage",
				adapter.getLocalString("Setting_SettingModel_PipsSetting"),
				"/setting/menu/pips.png");
		settingObjects[4] = new SettingObject("OriExplorer.NodeShortcutSettingPage",
				adapter.getLocalString("Setting_SettingModel_DesktopShortcut"),
				"/setting/menu/shortcut.png");
		settingObjects[5] = new SettingObject("OriExplorer.ISInitFieldValueSettingPage",
				adapter.getLocalString("Setting_SettingModel_TimeflowSetting"),
				"/setting/menu/timeflow.png");
		settingObjects[6] = new SettingObject("OriChannel.ChannelSettingPage",
				adapter.getLocalString("Setting_SettingModel_MailBox"),
				"/setting/menu/channel.png");
		settingObjects[7] = new SettingObject("OriWebBrowser.BrowserSettingPage",
				adapter.getLocalString("Setting_SettingModel_Browser_Settings"),
				"/setting/menu/webbrowser.png");
		settingObjects[8] = new SettingObject("OriSetting.SyncSettingPage",
				adapter.getLocalString("Setting_SettingModel_Sync_Settings"),
				"/setting/menu/sync.png");
		settingObjects[9] = new SettingObject("OriSetting.GarbageCleanPage",
				adapter.getLocalString("Setting_SettingModel_GarbageClean"),
				"/setting/menu/garbage.png");
		settingObjects[10] = new SettingObject("OriSetting.PipsOperationSettingPage",
				adapter.getLocalString("Setting_SettingModel_PipsOperation"),
				"/setting/menu/backup.png");
		settingObjects[11] = new SettingObject("OriOffice.ToolSettingPage",
				adapter.getLocalString("Setting_SettingModel_Editing_Tools"),
				"/setting/menu/edittool.png");
		settingObjects[12] = new SettingObject("OriSetting.VersionUpdatePage",
				adapter.getLocalString("Setting_SettingModel_Version_Update"),
				"/setting/menu/systemupdate.png");
		
		settingObjects[13] = new SettingObject("OriSetting.AboutPage",
				adapter.getLocalString("Setting_SettingModel_About"),
				"/setting/menu/about.png");

		// Entries are added in index order, so the list keeps the order of the array above.
		for (int i = 0; i < total; i++) {
			settingList.add(settingObjects[i]);
		}
	}

	public String getCurSettingId() {
		return curSettingId;
	}

	public void setCurSettingId(String itemId) {
		this.curSettingId = itemId;

		// Listeners run synchronously inside this setter, before it returns.
		fireStateChanged();
	}

	public String getPreSettingId() {
		return preSettingId;
	}

	public void setPreSettingId(String preSettingId) {
		this.preSettingId = preSettingId;
	}

	public List<SettingObject> getSettingList() {
		// This returns the live list, so edits made through it do not call fireStateChanged.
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
		return (ChangeListener[]) (ChangeListener[]) listenerList
				.getListeners(ChangeListener.class);
	}

	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class and listener in alternating slots, so the loop steps by
		// two from the last pair and notifies the most recently added listener first. One
		// ChangeEvent is reused for every call and is rebuilt only when it is null, as the
		// transient field is after deserialization.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null)
					changeEvent = new ChangeEvent(this);
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}
}
