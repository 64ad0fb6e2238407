/*
 * Builds the fixed menu of fourteen settings entries, each a SettingObject made from an id string,
 * two localized strings and an icon path, kept in display order. It also tracks the current and
 * previous entry ids. Changing the current id or replacing the list notifies Swing ChangeListeners
 * with one shared ChangeEvent, while setPreSettingId notifies nobody. Icons are loaded on demand
 * through getImage.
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
    
    public SettingModel(){
    	settingList = new ArrayList<>();
    	
    	// total must equal the number of array slots filled below. Raising it to 15 without adding
    	// settingObjects[14] would append a null entry to the list, since unfilled array slots are
    	// null.
    	int total = 14;
    	SettingObject settingObjects[] = new SettingObject[total];
    	// Index order here becomes the order of the list returned by getSettingList.
    	settingObjects[0] = new SettingObject("OriSetting.GeneralSettingPage",
    			adapter.getLocalString("Setting_SettingModel_General"),
    			adapter.getLocalString("Setting_SettingModel_Set_Time_And_Location"),
    			"/setting/menu/general.png");
    	settingObjects[1] = new SettingObject("OriSetting.AccountSettingPage",
    			adapter.getLocalString("Setting_SettingModel_Account_And_Security"),
    			adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"),
    			"/setting/menu/account.png");
    	settingObjects[2] = new SettingObject("OriVip.SettingPage",
    			adapter.getLocalString("Setting_SettingModel_Vip_Center"),
    			adapter.getLocalString("Setting_SettingModel_Vip_Center"),
    			"/setting/menu/vipcenter.png");
    	settingObjects[3] = new SettingObject("OriExplorer.PipsSettingPage",
    			adapter.getLocalString("Setting_SettingModel_PipsSetting"),
    			adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"),
    			"/setting/menu/pips.png");
    	settingObjects[4] = new SettingObject("OriExplorer.NodeShortcutSettingPage",
    			adapter.getLocalString("Setting_SettingModel_DesktopShortcut"),
    			adapter.getLocalString("Setting_SettingModel_Set_Desktop_Shortcut"),
    			"/setting/menu/shortcut.png");
    	settingObjects[5] = new SettingObject("OriExplorer.ISInitFieldValueSettingPage",
    			adapter.getLocalString("Setting_SettingModel_TimeflowSetting"),
    			adapter.getLocalString("Setting_SettingModel_TimeflowSetting"),
    			"/setting/menu/timeflow.png");
    	settingObjects[6] = new SettingObject("OriChannel.ChannelSettingPage",
    			adapter.getLocalString("Setting_SettingModel_MailBox"),
    			adapter.getLocalString("Setting_SettingModel_Set_Communication_Accounts"),
    			"/setting/menu/channel.png");
    	settingObjects[7] = new SettingObject("OriWebBrowser.BrowserSettingPage",
    			adapter.getLocalString("Setting_SettingModel_Browser_Settings"),
    			adapter.getLocalString("Setting_SettingModel_Browser_Settings"),
    			"/setting/menu/webbrowser.png");
    	settingObjects[8] = new SettingObject("OriSetting.SyncSettingPage",
    			adapter.getLocalString("Setting_SettingModel_Sync_Settings"),
    			adapter.getLocalString("Setting_SettingModel_Sync_Settings"),
    			"/setting/menu/sync.png");
    	settingObjects[9] = new SettingObject("OriSetting.GarbageCleanPage",
    			adapter.getLocalString("Setting_SettingModel_GarbageClean"),
    			adapter.getLocalString("Setting_SettingModel_GarbageClean"),
    			"/setting/menu/garbage.png");
    	settingObjects[10] = new SettingObject("OriSetting.PipsOperationSettingPage",
    			adapter.getLocalString("Setting_SettingModel_PipsOperation"),
    			adapter.getLocalString("Setting_SettingModel_PipsOperation"),
    			"/setting/menu/backup.png");
    	settingObjects[11] = new SettingObject("OriOffice.ToolSettingPage",
    			adapter.getLocalString("Setting_SettingModel_Editing_Tools"),
                adapter.getLocalString("Setting_SettingModel_Account_Management"),
    			"/setting/menu/edittool.png");
    	settingObjects[12] = new SettingObject("OriSetting.VersionUpdatePage",
    			adapter.getLocalString("Setting_SettingModel_Version_Update"),
    			adapter.getLocalString("Setting_SettingModel_Version_Update"),
    			"/setting/menu/systemupdate.png");
    	settingObjects[13] = new SettingObject("OriSetting.AboutPage",
    			adapter.getLocalString("Setting_SettingModel_About"),
    			adapter.getLocalString("Setting_SettingModel_About"),
    			"/setting/menu/about.png");
    	
    	// Copies the array into the ArrayList, giving a mutable list that getSettingList hands out
    	// directly; edits made through that list fire no event.
    	for(int i=0; i<total; i++) {
    		settingList.add(settingObjects[i]);
    	}
    }

	public String getCurSettingId() {
		return curSettingId;
	}

	public void setCurSettingId(String curSettingId) {
		// Fires even when the id is unchanged. preSettingId is not updated here; it changes only
		// through setPreSettingId.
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

	public void setSettingList(List<SettingObject> settingList) {
		// Replacing the whole list notifies listeners, unlike edits made to the returned list.
		this.settingList = settingList;
		fireStateChanged();
	}

	public Image getImage(String imgPath) {
		// Asks the adapter for the image on every call; nothing is cached in this class.
		return adapter.getLocalImage(imgPath);
	}
	
    /** The change event. */
	protected transient ChangeEvent changeEvent = new ChangeEvent(this);

	/** The listener list. */
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Removes a <code>ChangeListener</code> from this model.
	 *
	 * @param l
	 *            the <code>ChangeListener</code> to remove
	 * @see #fireStateChanged
	 */
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Adds a <code>ChangeListener</code> to the model.
	 *
	 * @param l
	 *            the <code>ChangeListener</code> to add
	 * @see #fireStateChanged
	 * @see #removeChangeListener
	 */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * Returns an array of all the <code>ChangeListener</code>s added to this
	 * model with addChangeListener().
	 *
	 * @return all of the <code>ChangeListener</code>s added
	 * @see #addChangeListener
	 * @see #removeChangeListener
	 */
	public ChangeListener[] getChangeListeners() {
		return listenerList.getListeners(ChangeListener.class);
	}

	/**
	 * Run each <code>ChangeListener</code>'s <code>stateChanged</code> method.
	 *
	 * @see #addChangeListener
	 */
	protected void fireStateChanged() {
		// The Swing list is a flat array of alternating class and listener entries.
		Object[] listeners = listenerList.getListenerList();
		// Walking pairs from the end notifies the last-added listener first; for two listeners, i
		// visits 2 then 0.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// All listeners share one ChangeEvent whose source is this model; it is recreated
				// only if the field has been set to null.
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}
}
