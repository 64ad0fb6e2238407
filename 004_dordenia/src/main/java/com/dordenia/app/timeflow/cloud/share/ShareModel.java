/*
 * Holds the state of one share run: time card ids, recipients, flags, layout sizes, result lists
 * and tip texts. It also relays stage events to registered listeners. ShareFrame registers itself
 * in its constructor and reacts to each event passed to fireShareModelChanged by reading the tips,
 * lists and joinWay stored here. checkNoDordeniaAccountContacts matches mobile recipients against
 * the cloud and leaves the unmatched ones in noDordeniaAccountContacts for the account-check
 * dialog. setIsDordeniaCloudType rebuilds listContactItemInit only when shareInfo is already set,
 * so setShareInfo has to be called before it for the rebuild to happen.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ShareModel {

    /**
     * Null until setTimecardIds is called; the constructor does not create it.
     */
    private List<String> timecardIds;
    /**
     * Created in the constructor and has no setter, so callers add ids through getMsgIdList, which
     * returns this same list.
     */
    private List<String> msgIdList;
    private boolean isDordeniaCloudType;
    private boolean hasTodo;
    private boolean isAttachImage;
    /**
     * Width and height stay 0 until set; space and heightComp are read from the adapter in the
     * constructor.
     */
    private int widthWorkPanel;
    private int heightWorkPanel;
    private int space;
    private int heightComp;
    private String shareNote;
    private List<OContactItem> listContact;
    /**
     * ShareFrame shows this text as the waiting tip on START and as the alert text on
     * COMPLETED_FAILED.
     */
    private String returnmsg;
    /**
     * On COMPLETED, if this and sharedFailTip are both null or whitespace, ShareFrame closes at
     * once.
     */
    private String sharedSucTip;//in share frame,sucess suggest
    private String sharedFailTip;//share frame, fail suggest
    private UIAdapterUtil adapter;
    /**
     * Package-private and created in the constructor; fireShareModelChanged walks it from the last
     * entry to the first.
     */
    List<ShareModelChangeListener> modelChangeListeners;
    //settingitem
    private List<OContactItem> listContactItemInit;
    /**
     * On COMPLETED, ShareFrame compares this with 3; together with an empty fail tip, that closes
     * the frame right away.
     */
    private int joinWay;
    /**
     * Null until setMembers is called.
     */
    private List<CommuMember> members;
    /**
     * These three lists start empty and non-null. ShareFrame calls isEmpty on failList and
     * noDordeniaAccountContacts without a null check, so their setters must not be given null.
     */
    private List<TimeCard> failList = new ArrayList<TimeCard>();
    private List<TimeCard> sucList = new ArrayList<TimeCard>();
    private List<OContactItem> noDordeniaAccountContacts = new ArrayList<OContactItem>();
    private boolean continueShare = false;
    /**
     * Source from which setIsDordeniaCloudType rebuilds listContactItemInit; while it is null,
     * that rebuild is skipped.
     */
    private InfoSnippet shareInfo;
    
    /**
     * Starts true and is not read anywhere in this class.
     */
    private boolean init = true;

    public ShareModel() {
        // Delegates with false, so a default model starts in the non-cloud mode.
        this(false);
    }

    /**
     * The flag is stored directly here, so listContactItemInit is not derived. Only
     * setIsDordeniaCloudType rebuilds it.
     */
    public ShareModel(boolean isDordeniaCloudType) {
        this.isDordeniaCloudType = isDordeniaCloudType;
        modelChangeListeners = new ArrayList<ShareModelChangeListener>();
        // space and heightComp are read from the adapter's global sizes, so each model starts with
        // the current UI metrics.
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        listContact = new ArrayList<OContactItem>();
        msgIdList = new ArrayList<String>();
    }

    /**
     * Returns true when there are no mobile contacts or every one has a cloud account. Otherwise
     * it returns false, and noDordeniaAccountContacts holds the missing ones. As a side effect,
     * matched items get their account replaced by the cloud user id. Example: A has mobile m1, B
     * has mobile m2, C is mail, and the cloud knows only m1. A's account becomes that user's id,
     * the missing list is [B], and the result is false.
     */
    public boolean checkNoDordeniaAccountContacts(List<OContactItem> items) {
        //step1. remove old info
    	noDordeniaAccountContacts.clear();
      //step2. input mobile
    	List<OContactItem> mobileContacts = OContactEditorUtil.getMobileContacts(items);
        if (mobileContacts.isEmpty()) {
            //mail input only.no need check.
            return true;
        }
      //step3.query accounts from cloud
        List<SocialUser> cloudUsers = OContactEditorUtil.queryUsersFromCloudByContacts(mobileContacts);
        // No cloud user at all means every mobile contact is missing, and no account is rewritten.
        if (cloudUsers.isEmpty()) {
            noDordeniaAccountContacts.addAll(mobileContacts);
            return false;
        }

        //step4.input mobile but not exist in cloud.
        List<String> hasIdMobiles = cloudUsers.stream().map(SocialUser::getMobile).collect(Collectors.toList());
        List<OContactItem> errContacts = OContactEditorUtil.getNoDordeniaAccountContacts(mobileContacts, hasIdMobiles);
        // fill userId
        for (SocialUser user : cloudUsers) {
            // Looks the item up in the full items list by comparing its account with the user's
            // mobile. If two items hold the same mobile, only the first one gets the user id.
            OContactItem item = getContactItemByMobile(user.getMobile(), items);
            if (item != null) {
                item.setContactAccount(user.getUserId());
            }
        }
        // The accounts are rewritten before this check, so matched items are updated even when the
        // method then returns false.
        if (errContacts.isEmpty()) {
            //check success
            return true;
        }

        //input mobile but not exist
        noDordeniaAccountContacts.addAll(errContacts);
        return false;

    }

    /**
     * Linear scan that returns the first item whose account equals the mobile, or null. Each
     * item's account must be non-null, because equals is called on it.
     */
    private OContactItem getContactItemByMobile(String mobile, List<OContactItem> items) {
        for (OContactItem item : items) {
            if (item.getContactAccount().equals(mobile)) {
                return item;
            }
        }
        return null;
    }

    public void addShareModelChangeListener(ShareModelChangeListener listener) {
        this.modelChangeListeners.add(listener);
    }

    public void removeShareModelChangeListener(ShareModelChangeListener listener) {
        this.modelChangeListeners.remove(listener);
    }

    public void removeAllShareModelChangeListener() {
        if (!this.modelChangeListeners.isEmpty()) {
            this.modelChangeListeners.clear();
        }
    }

    /**
     * Iterating by index from the end calls the most recently added listener first. A listener
     * that removes itself during its callback does not cause another to be skipped.
     */
    public void fireShareModelChanged(ShareModelChangeEvent e) {
        for (int i = modelChangeListeners.size() - 1; i >= 0; --i) {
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

    /**
     * When shareInfo is null, only the flag changes and listContactItemInit keeps its old value.
     */
    public void setIsDordeniaCloudType(boolean isDordeniaCloudType) {
        this.isDordeniaCloudType = isDordeniaCloudType;
        //对contactItemInitialize需要重新set
        if (shareInfo != null) {
            // Cloud mode takes the destination persons through the CYDOWCLOUD_OR_MOBILE channel;
            // otherwise it takes them through MAIL.
            if (this.isDordeniaCloudType) {
                listContactItemInit = OISEditorTool.getContactItemOfDestPerson(shareInfo, OContactChannelType.CYDOWCLOUD_OR_MOBILE);
            } else {
                listContactItemInit = OISEditorTool.getContactItemOfDestPerson(shareInfo, OContactChannelType.MAIL);
            }
        }
    }

    public boolean isIsAttachImage() {
        return isAttachImage;
    }

    public void setIsAttachImage(boolean isAttachImage) {
        this.isAttachImage = isAttachImage;
    }

    public boolean isHasTodo() {
        return hasTodo;
    }

    public void setHasTodo(boolean hasTodo) {
        this.hasTodo = hasTodo;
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

    public String getSharedFailTip() {
        return sharedFailTip;
    }

    public void setSharedFailTip(String sharedFailTip) {
        this.sharedFailTip = sharedFailTip;
    }

    public String getSharedSucTip() {
        return sharedSucTip;
    }

    public void setSharedSucTip(String sharedSucTip) {
        this.sharedSucTip = sharedSucTip;
    }

    public void setReturnmsg(String returnmsg) {
        this.returnmsg = returnmsg;
    }

    public List<String> getTimecardIds() {
        return timecardIds;
    }

    public void setTimecardIds(List<String> timecardIds) {
        this.timecardIds = timecardIds;
    }

    public int getJoinWay() {
        return joinWay;
    }

    public void setJoinWay(int joinWay) {
        this.joinWay = joinWay;
    }

    public List<CommuMember> getMembers() {
        return members;
    }

    public void setMembers(List<CommuMember> members) {
        this.members = members;
    }

    public List<OContactItem> getListContact() {
        return listContact;
    }

    public void setListContact(List<OContactItem> listContact) {
        this.listContact = listContact;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<String> getMsgIdList() {
        return msgIdList;
    }

    /**
     * @return the listContactItemInit
     */
    public List<OContactItem> getListContactItemInit() {
        return listContactItemInit;
    }

    /**
     * @param listContactItemInit the listContactItemInit to set
     */
    public void setListContactItemInit(List<OContactItem> listContactItemInit) {
        this.listContactItemInit = listContactItemInit;
    }

    public InfoSnippet getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(InfoSnippet shareInfo) {
        this.shareInfo = shareInfo;
    }

    public List<TimeCard> getFailList() {
        return failList;
    }

    public void setFailList(List<TimeCard> failList) {
        this.failList = failList;
    }

    public List<TimeCard> getSucList() {
        return sucList;
    }

    public void setSucList(List<TimeCard> sucList) {
        this.sucList = sucList;
    }

    public List<OContactItem> getNoDordeniaAccountContacts() {
        return noDordeniaAccountContacts;
    }

    public void setNoDordeniaAccountContacts(List<OContactItem> noDordeniaAccountContacts) {
        this.noDordeniaAccountContacts = noDordeniaAccountContacts;
    }

    public boolean isContinueShare() {
        return continueShare;
    }

    public void setContinueShare(boolean continueShare) {
        this.continueShare = continueShare;
    }

	/**
	 * Read and written only through these accessors in this class.
	 */
	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}
    

}
