/*
 * Holds the settings menu: the list of entries shown, the id of the current entry and of the
 * previous one. ChangeListeners are told when the current id or the whole list changes. The
 * constructor builds each entry from an id, a localized title, a localized description and an
 * image path; images are resolved later through getImage. Listeners receive one shared
 * ChangeEvent, so they must read the new state from the model, not from the event.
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

    /**
     * Returned as is by getSettingList; changes that callers make to that list fire no event.
     */
    private List<SettingObject> settingList;

    /**
     * Set through setCurSettingId, which notifies listeners; preSettingId is stored without any
     * notification.
     */
    private String curSettingId;
    private String preSettingId;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    protected transient ChangeEvent changeEvent = new ChangeEvent(this);
    protected EventListenerList listenerList = new EventListenerList();

    public SettingModel() {
        settingList = new ArrayList<SettingObject>();

        // The array holds 11 entries at indices 0 to 10; skipping index 9 below leaves 10 in the
        // list, so the about entry lands at list position 9.
        int total = 11;
        SettingObject[] settingObjects = new SettingObject[total];

        settingObjects[0] = new SettingObject("OriSetting.GeneralSettingPage", adapter.getLocalString("Setting_SettingModel_General"), adapter.getLocalString("Setting_SettingModel_Set_Time_And_Location"),
                "/setting/menu/general.png");

        settingObjects[1] = new SettingObject("OriSetting.AccountSettingPage", adapter.getLocalString("Setting_SettingModel_Account_And_Security"),
                adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"), "/setting/menu/account.png");

        settingObjects[2] = new SettingObject("OriExplorer.PipsSettingPage", adapter.getLocalString("Setting_SettingModel_PipsSetting"),
                adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"), "/setting/menu/pips.png");

        settingObjects[3] = new SettingObject("OriExplorer.ISInitFieldValueSettingPage", adapter.getLocalString("Setting_SettingModel_TimeflowSetting"),
                adapter.getLocalString("Setting_SettingModel_TimeflowSetting"), "/setting/menu/timeflow.png");

        settingObjects[4] = new SettingObject("OriChannel.ChannelSettingPage", adapter.getLocalString("Setting_SettingModel_MailBox"),
                adapter.getLocalString("Setting_SettingModel_Set_Communication_Accounts"), "/setting/menu/channel.png");

        settingObjects[5] = new SettingObject("OriWebBrowser.BrowserSettingPage", adapter.getLocalString("Setting_SettingModel_Browser_Settings"),
                adapter.getLocalString("Setting_SettingModel_Browser_Settings"), "/setting/menu/webbrowser.png");

        settingObjects[6] = new SettingObject("OriSetting.PipsOperationSettingPage", adapter.getLocalString("Setting_SettingModel_PipsOperation"),
                adapter.getLocalString("Setting_SettingModel_PipsOperation"), "/setting/menu/backup.png");

        settingObjects[7] = new SettingObject("OriOffice.ToolSettingPage", adapter.getLocalString("Setting_SettingModel_Editing_Tools"),
                adapter.getLocalString("Setting_SettingModel_Account_Management"), "/setting/menu/edittool.png");

        settingObjects[8] = new SettingObject("OriSetting.VersionUpdatePage", adapter.getLocalString("Setting_SettingModel_Version_Update"),
                adapter.getLocalString("Setting_SettingModel_Version_Update"), "/setting/menu/systemupdate.png");

        // This entry is built but never added, because the loop below skips index 9.
        settingObjects[9] = new SettingObject("SHORTCUTS", adapter.getLocalString("Setting_SettingModel_Shortcut"), adapter.getLocalString("Setting_SettingModel_Shortcut"), "/setting/menu/shortcut.png");

        settingObjects[10] = new SettingObject("OriSetting.AboutPage", adapter.getLocalString("Setting_SettingModel_About"), adapter.getLocalString("Setting_SettingModel_About"), "/setting/menu/about.png");

        for (int i = 0; i < total; i++) {
            if (i != 9) {// 屏蔽快捷键设置
                settingList.add(settingObjects[i]);
            }
        }

    }

    public String getCurSettingId() {
        return curSettingId;
    }

    public void setCurSettingId(String curSettingId) {
        this.curSettingId = curSettingId;
        fireStateChanged();
    }

    public String getPreSettingId() {
        return preSettingId;
    }

    /**
     * Changing the previous id fires no event, so listeners learn of it only with the next
     * setCurSettingId or setSettingList call.
     */
    public void setPreSettingId(String preSettingId) {
        this.preSettingId = preSettingId;
    }

    public List<SettingObject> getSettingList() {
        return settingList;
    }

    public void setSettingList(List<SettingObject> settingList) {
        // The list passed in is stored by reference and replaces the constructor's entries.
        this.settingList = settingList;
        fireStateChanged();
    }

    /**
     * Delegates to the shared UIAdapterUtil to load an image by path, such as an entry's menu icon
     * path.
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

    @SuppressWarnings("unchecked")
    public ChangeListener[] getChangeListeners() {
        return (ChangeListener[]) (ChangeListener[]) listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();

        // Walks the class and listener pairs from the end, so listeners are notified newest first;
        // changeEvent is set at construction, so a new one is built only if the field has been
        // cleared.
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
