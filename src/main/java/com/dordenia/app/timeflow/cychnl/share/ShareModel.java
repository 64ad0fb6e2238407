/*
 * Holds the state shared by the share form and its frame. This covers layout metrics read from
 * global sizes at construction, the work-panel size that SharePanel's layout writes back, and the
 * flag choosing cloud-ID or email mode. It also holds the collected contacts and note, and the
 * returnmsg text the frame shows while waiting or on failure. Finally it keeps the change
 * listeners and passes each event to all of them.
 */
package com.dordenia.app.timeflow.cychnl.share;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareModel {

    private List<String> msgIdList;
    private String timecardId;

    /**
     * In SharePanel, false selects the email channel and true selects the cloud-ID channel; the
     * no-argument constructor passes false.
     */
    private boolean isDordeniaCloudType;
    /**
     * Both start at 0 unless a caller sets them, and are overwritten with the panel's real size
     * each time SharePanel lays out.
     */
    private int widthWorkPanel;
    private int heightWorkPanel;

    private int space;
    private int heightComp;

    private String shareNote;
    /**
     * SharePanel.getValue fills this with entries of the form text<innerText>. The getter hands
     * out this live list, which that method appends to directly.
     */
    private List<String> listContact;

    private String returnmsg;

    private UIAdapterUtil adapter;
    List<ShareModelChangeListener> modelChangeListeners;

    public ShareModel() {

        this(false);

    }

    public ShareModel(boolean isDordeniaCloudType) {

        this.isDordeniaCloudType = isDordeniaCloudType;
        modelChangeListeners = new ArrayList<ShareModelChangeListener>();

        this.adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");

        listContact = new ArrayList<String>();

        msgIdList = new ArrayList<String>();
    }

    public void addShareModelChangeListener(
			ShareModelChangeListener listener) {
		// Adding the same listener twice registers it twice, so it is then notified twice for each
		// event.
		modelChangeListeners.add(listener);
	}

	public void removeShareModelChangeListener(
			ShareModelChangeListener listener) {
		modelChangeListeners.remove(listener);
	}

	public void removeAllShareModelChangeListener() {
		modelChangeListeners.clear();
	}

	public void fireShareModelChanged(ShareModelChangeEvent e) {
		// The loop walks the list from the end, so the most recently added listener hears first. A
		// listener that removes itself during its call does not make the loop skip another one.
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

    public List<String> getListContact() {
        return listContact;
    }

    public void setListContact(List<String> listContact) {
        this.listContact = listContact;
    }

    public List<String> getMsgIdList() {
        return msgIdList;
    }

}
