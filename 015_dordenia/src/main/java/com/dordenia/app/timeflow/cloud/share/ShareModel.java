/*
 * Holds the state of one share session: the card id, channel, note, chosen contacts and status
 * message, plus layout sizes read from UIAdapterUtil at construction. Listeners registered here
 * receive the events that ShareController fires for the waiting and completed states.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享Model
 */
public class ShareModel {
    private String timecardId;
    /**
     * Created empty and exposed only through its getter, so callers add to the returned list
     * directly.
     */
    private List<String> msgIdList;
    private boolean isDordeniaCloudType;
    private int widthWorkPanel;
    private int heightWorkPanel;
    private int space;
    private int heightComp;
    private String shareNote;
    private List<OContactItem> listContact;
    private String returnmsg;

    private UIAdapterUtil adapter;
    List<ShareModelChangeListener> modelChangeListeners;

    /**
     * Defaults to the email channel until setIsDordeniaCloudType is called.
     */
    public ShareModel() {
        this(false);
    }

    public ShareModel(boolean isDordeniaCloudType) {
        this.isDordeniaCloudType = isDordeniaCloudType;
        modelChangeListeners = new ArrayList<ShareModelChangeListener>();
        adapter = UIAdapterUtil.getInstance();
        // space and heightComp come from global base sizes. widthWorkPanel and heightWorkPanel
        // stay 0 until set.
        space = adapter.getGlobalBaseSize("SPACING");
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        // The contact list starts empty, so ShareJob loops over zero contacts unless the list is
        // filled or replaced.
        listContact = new ArrayList<OContactItem>();
        msgIdList = new ArrayList<String>();
    }

    public void addShareModelChangeListener(ShareModelChangeListener listener) {
        // Duplicates are allowed, so a listener added twice is notified twice.
        modelChangeListeners.add(listener);
    }

    public void removeShareModelChangeListener(ShareModelChangeListener listener) {
        // Removes one occurrence of the listener.
        modelChangeListeners.remove(listener);
    }

    public void removeAllShareModelChangeListener() {
        modelChangeListeners.clear();
    }

    public void fireShareModelChanged(ShareModelChangeEvent e) {
        // Listeners are notified from the last added to the first, on the caller's thread: the
        // waiting event comes from the action handler, and the completion event comes from the
        // pool thread. Walking backwards by index lets a listener remove itself during the call
        // without skipping the others.
        for (int i = modelChangeListeners.size() - 1; i >= 0; i--) {
            modelChangeListeners.get(i).fireShareModelChanged(e);
        }
    }

    public int getWidthWorkPanel() {
        return widthWorkPanel;
    }

    public void setWidthWorkPanel(int widthWorkPanel) {
        this.widthWorkPanel = widthWorkPanel;
    }

    public int getHeightWorkPanel() {
        return heightWorkPanel;
    }

    public void setHeightWorkPanel(int heightWorkPanel) {
        this.heightWorkPanel = heightWorkPanel;
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public int getHeightComp() {
        return heightComp;
    }

    public void setHeightComp(int heightComp) {
        this.heightComp = heightComp;
    }


    public boolean isIsDordeniaCloudType() {
        return isDordeniaCloudType;
    }

    public void setIsDordeniaCloudType(boolean isDordeniaCloudType) {
        this.isDordeniaCloudType = isDordeniaCloudType;
    }

    public String getShareNote() {
        return shareNote;
    }

    public void setShareNote(String shareNote) {
        this.shareNote = shareNote;
    }

    public String getReturnmsg() {
        return returnmsg;
    }

    public void setReturnmsg(String returnmsg) {
        this.returnmsg = returnmsg;
    }

    public String getTimecardId() {
        return timecardId;
    }

    public void setTimecardId(String timecardId) {
        this.timecardId = timecardId;
    }

    public List<OContactItem> getListContact() {
        return listContact;
    }

    /**
     * Replaces the list reference. ShareJob reads whichever list is set when it runs.
     */
    public void setListContact(List<OContactItem> listContact) {
        this.listContact = listContact;
    }

    public List<String> getMsgIdList() {
        return msgIdList;
    }
}
