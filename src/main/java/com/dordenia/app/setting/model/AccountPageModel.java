/*
 * Backs the account and security page. It holds error messages for the old, new and repeated new
 * password fields, the ok and error icons shown beside them, and whether a local cloud user
 * exists. Each message setter notifies ChangeListeners with the same shared ChangeEvent, so a
 * listener re-reads the model's state. The cloud user check asks UserCloudManageService at
 * construction and again on each isHasDordeniaCloudUser call.
 */
package com.dordenia.app.setting.model;

import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.UserCloudManageService;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class AccountPageModel {

    private String oldPassErrorMsg;
    private String newPassErrorMsg;
    private String reNewPassErrorMsg;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    protected transient ChangeEvent changeEvent;
    protected EventListenerList listenerList;
    /**
     * Both icons are loaded once, when the model is created, and reused for every field.
     */
    private Image imageOk = adapter.getGlobalImage("/basic/widget/input_ok.png");
    private Image imageErr = adapter.getGlobalImage("/basic/widget/input_error.png");
    private boolean hasDordeniaCloudUser;

    public AccountPageModel() {
        super();
        changeEvent = new ChangeEvent(this);
        listenerList = new EventListenerList();

        // A null result means no cloud user is stored locally.
        DordeniaCloudUser dordeniaCloudUserLocal = UserCloudManageService.getInstance().getDordeniaCloudUserLocal();
        if (dordeniaCloudUserLocal == null) {
            hasDordeniaCloudUser = false;
        } else {
            hasDordeniaCloudUser = true;
        }
    }

    public String getNewPassErrorMsg() {
        return newPassErrorMsg;
    }

    public void setNewPassErrorMsg(String newPassErrorMsg) {
        // Listeners are notified on every call, even when the message is unchanged or null.
        this.newPassErrorMsg = newPassErrorMsg;
        fireStateChanged();
    }

    public String getOldPassErrorMsg() {
        return oldPassErrorMsg;
    }

    public void setOldPassErrorMsg(String oldPassErrorMsg) {
        this.oldPassErrorMsg = oldPassErrorMsg;
        fireStateChanged();
    }

    public String getReNewPassErrorMsg() {
        return reNewPassErrorMsg;
    }

    public void setReNewPassErrorMsg(String reNewPassErrorMsg) {
        this.reNewPassErrorMsg = reNewPassErrorMsg;
        fireStateChanged();
    }

    public Image getImageErr() {
        return imageErr;
    }

    public Image getImageOk() {
        return imageOk;
    }


    public boolean isHasDordeniaCloudUser() {
        // This is recomputed on every call, so a value passed to setHasDordeniaCloudUser lasts only
        // until the next call here.
        DordeniaCloudUser dordeniaCloudUserLocal = UserCloudManageService.getInstance().getDordeniaCloudUserLocal();
        if (dordeniaCloudUserLocal == null) {
            hasDordeniaCloudUser = false;
        } else {
            hasDordeniaCloudUser = true;
        }
        return hasDordeniaCloudUser;
    }

    public void setHasDordeniaCloudUser(boolean hasDordeniaCloudUser) {
        this.hasDordeniaCloudUser = hasDordeniaCloudUser;
    }


    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    @SuppressWarnings("unchecked")
    public ChangeListener[] getChangeListeners() {
        // Returns only the listeners registered under ChangeListener, as a typed array.
        return listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();

        // Class and listener pairs are read from the end, so the listener added last hears first;
        // all of them share one event unless the field has been cleared.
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
