/*
 * Holds the state of one share operation and notifies registered listeners of its progress.
 * Callers fill in the cards, contacts, note and channel, setters record the success and failure
 * lists and the message texts, and fireShareModelChanged passes each event to every listener, such
 * as ShareFrame, which reads these fields back to update its UI. checkNoDordeniaAccountContacts
 * queries the cloud for the mobile contacts, fills noDordeniaAccountContacts and writes the found
 * user IDs onto the contacts. setIsDordeniaCloudType rebuilds the initial contact list from
 * shareInfo for the chosen channel.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ShareModel {
    private List<String> timecardIds;
    private boolean hasInfoShare;
    private List<String> msgIdList;
    /**
     * Chooses the channel; changing it through setIsDordeniaCloudType also rebuilds
     * listContactItemInit.
     */
    private boolean isDordeniaCloudType;//是否是分享到cdyowcloud
    private boolean hasTodoOrMemo;//是否有待办事项或者纪念日
    private boolean isAttachImage;
    private int widthWorkPanel;
    private int heightWorkPanel;
    private int space;
    private int heightComp;

    private String shareNote;
    private List<OContactItem> listContact;//所有的联系人列表
    /**
     * returnmsg is shown as the waiting tip and in the type 11 alert; in ShareFrame the failure
     * tip decides success, and when both tips are blank the frame closes at once.
     */
    private String returnmsg;//成功或错误信息
    private String sharedSucTip;//分享成功后的文字描述
    private String sharedFailTip;//分享失败后的文字描述
    private UIAdapterUtil adapter;
    /**
     * Package-private; fireShareModelChanged notifies these from last to first.
     */
    List<ShareModelChangeListener> modelChangeListeners;
    private List<OContactItem> listContactItemInit; //初始化时用于填充分享页面
    private int joinWay;
    /**
     * These start empty so callers can test isEmpty; ShareFrame calls isEmpty on failList and
     * noDordeniaAccountContacts without a null check when the result arrives, so replacements
     * passed to the setters must not be null.
     */
    private List<TimeCard> failList = new ArrayList<TimeCard>();
    private List<TimeCard> sucList = new ArrayList<TimeCard>();
    private List<OContactItem> noDordeniaAccountContacts = new ArrayList<OContactItem>();//没有cydow帐号的联系人
    private boolean continueShare = false;//是否继续分享
    private InfoSnippet shareInfo;
    /**
     * Starts true and changes only through setInit.
     */
    private boolean init = true;
    /**
     * Accessed only through the synchronized methods below.
     */
    private boolean stopShareThread;

    public ShareModel() {
        // Defaults to the email channel.
        this(false);
    }

    public ShareModel(boolean isDordeniaCloudType) {
        this.isDordeniaCloudType = isDordeniaCloudType;
        modelChangeListeners = new ArrayList<ShareModelChangeListener>();
        adapter = UIAdapterUtil.getInstance();
        // Spacing and component height come from the global sizes but can be overridden by their
        // setters.
        space = adapter.getGlobalBaseSize("SPACING");
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");

        listContact = new ArrayList<OContactItem>();
        // msgIdList has no setter, so callers fill it through getMsgIdList; shareInfo and
        // listContactItemInit stay null until set.
        msgIdList = new ArrayList<String>();
    }

    /**
     * 检测手机类型的联系人是否有cydow帐号.
     */
    public boolean checkNoDordeniaAccountContacts(List<OContactItem> items) {
        // Returns true when every mobile contact has an account, or when there are none. Otherwise
        // it fills noDordeniaAccountContacts and returns false. Example: three mobile contacts and
        // two cloud users found leave one contact in the list and return false. Earlier results
        // are cleared first so repeated calls do not pile up.
        noDordeniaAccountContacts.clear();
        // Only mobile contacts are checked; the others count as fine, so a list with no mobile
        // contacts returns true.
        List<OContactItem> mobileContacts = OContactEditorUtil.getMobileContacts(items);
        if (mobileContacts.isEmpty()) {
            return true;
        }

        //查询云端用户，检测是否有帐号
        List<SocialUser> cloudUsers = OContactEditorUtil.queryUsersFromCloudByContacts(mobileContacts);
        // No cloud user found means every mobile contact lacks an account.
        if (cloudUsers.isEmpty()) {
            noDordeniaAccountContacts.addAll(mobileContacts);
            return false;
        }

        //比较获得没有注册cydowcloud帐号的联系人列表
        List<String> hasIdMobiles = cloudUsers.stream().map(c -> c.getMobile()).collect(Collectors.toList());
        List<OContactItem> errContacts = OContactEditorUtil.getNoDordeniaAccountContacts(mobileContacts, hasIdMobiles);

        // Each found user's ID replaces the account of the contact whose account equals that
        // user's mobile, so that contact is addressed by user ID from then on and
        // getContactItemByMobile no longer matches it by number.
        for(SocialUser user: cloudUsers){
            OContactItem item = getContactItemByMobile(user.getMobile(), items);
            if(item != null){
                item.setContactAccount(user.getUserId());
            }
        }

        if (errContacts.isEmpty()) {
            return true;
        }

        noDordeniaAccountContacts.addAll(errContacts);
        return false;
    }

    /**
     * Linear search returning the first item whose account equals the mobile, or null; every
     * item's account must be non-null because equals is called on it.
     */
    private OContactItem getContactItemByMobile(String mobile, List<OContactItem> items){
        for(OContactItem item: items){
            if(item.getContactAccount().equals(mobile)){
                return item;
            }
        }
        return null;
    }

    public void addShareModelChangeListener(ShareModelChangeListener listener) {
        modelChangeListeners.add(listener);
    }

    public void removeShareModelChangeListener(ShareModelChangeListener listener) {
        modelChangeListeners.remove(listener);
    }

    public void removeAllShareModelChangeListener() {
        modelChangeListeners.clear();
    }

    public void fireShareModelChanged(ShareModelChangeEvent e) {
        // Walks backwards so a listener that removes itself during the call does not make the loop
        // skip the next one; listeners therefore hear events newest first.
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
        // shareInfo must be set before this call for the initial contacts to follow the channel;
        // when it is null the old list is kept.
        if (shareInfo != null) {
            if (this.isDordeniaCloudType) {//如果分享到类云空间，则改成云空间或手机
                listContactItemInit = OISEditorTool.getContactItemOfDestPerson(shareInfo,
                        OContactChannelType.CYDOWCLOUD_OR_MOBILE);
            } else {
                listContactItemInit = OISEditorTool.getContactItemOfDestPerson(shareInfo,
                        OContactChannelType.MAIL);
            }
        }

    }

    public boolean isIsAttachImage() {
        return isAttachImage;
    }

    public void setIsAttachImage(boolean isAttachImage) {
        this.isAttachImage = isAttachImage;
    }

    public boolean isHasTodoOrMemo() {
        return hasTodoOrMemo;
    }

    public void setHasTodoOrMemo(boolean hasTodoOrMemo) {
        this.hasTodoOrMemo = hasTodoOrMemo;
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

    public boolean isHasInfoShare() {
        return hasInfoShare;
    }

    public void setHasInfoShare(boolean hasInfoShare) {
        this.hasInfoShare = hasInfoShare;
    }

    public int getJoinWay() {
        return joinWay;
    }

    public void setJoinWay(int joinWay) {
        this.joinWay = joinWay;
    }

    /**
     * Synchronized so a stop request written on one thread is seen by the thread that reads it.
     */
    public synchronized boolean isStopShareThread() {
        return stopShareThread;
    }

    public synchronized void setStopShareThread(boolean stopShareThread) {
        this.stopShareThread = stopShareThread;
    }

    public List<OContactItem> getListContact() {
        return listContact;
    }

    public void setListContact(List<OContactItem> listContact) {
        this.listContact = listContact;
    }

    public List<String> getMsgIdList() {
        return msgIdList;
    }

    public List<OContactItem> getListContactItemInit() {
        return listContactItemInit;
    }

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

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    /**
     * Null until setMembers is called.
     */
    private List<com.dordenia.framework.commu.entity.CommuMember> members;

    public List<com.dordenia.framework.commu.entity.CommuMember> getMembers() {
        return members;
    }

    public void setMembers(List<com.dordenia.framework.commu.entity.CommuMember> members) {
        this.members = members;
    }
}
