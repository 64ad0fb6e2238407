/*
 * Holds the state of one room invitation and runs it off the calling thread. The view fills
 * listContact and shareNote, then startInvite submits doInvite to the fixed thread pool. doInvite
 * sets changeType and calls fireStateChanged at each step; listeners read changeType and, after a
 * missing-account report, getNoDordeniaAccountContacts. Unless continueShare is set, mobile
 * contacts are first checked against the cloud and the run stops at a report. Otherwise the
 * remaining contacts are deduplicated, filtered against the room, sent in one inviteMember call,
 * and recorded on success.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoDataTransUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.InviteMemberRet;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.manager.CloudUserManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class InviteModel extends OBaseModel {

    /**
     * Fired when some selected mobile contacts have no cloud account. noDordeniaAccountContacts then
     * holds those contacts.
     */
    public static final int SHOW_CHECKCYDOWCLOUD_RESULT = 1;

    /**
     * 正在邀请列表
     */
    public static final int START_INVITE = 2;

    /**
     * 邀请成功
     */
    public static final int COMPLETE_INVITE = 3;

    /**
     * 邀请失败
     */
    public static final int INVITE_FAIL = 4;

    /**
     * Kind of the most recent event, one of the four constants above; it is set before each
     * fireStateChanged so listeners can read it.
     */
    private int changeType;

    private Logger log = OriLog.getLogger(this.getClass());

    private int widthWorkPanel;
    private int heightWorkPanel;
    private int space;
    private int heightComp;
    private List<OContactItem> listContact;

    private String shareNote;

    private String returnmsg;

    private UIAdapterUtil adapter;

    /**
     * Cleared at the start of each check and filled before the missing-account event fires, so
     * listeners see only the latest run's contacts.
     */
    private List<OContactItem> noDordeniaAccountContacts;

    /**
     * When true, doInvite skips the cloud-account check, so contacts already reported can be
     * invited.
     */
    private boolean continueShare;

    /**
     * 是否正在邀请中
     */
    private boolean start = false;

    /**
     * 房间id
     */
    private Integer roomid;

    /**
     * 分享信息
     */
    private InfoSnippet info;

    /**
     * 是否是第一次邀请：该字段用于判断是否在分享记录中记录一条用户标签记录
     */
    private boolean isFirstInvite;

    public InviteModel(Integer roomid, InfoSnippet info, boolean isFirstInvite) {
        this.roomid = roomid;
        this.info = info;
        this.isFirstInvite = isFirstInvite;

        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");

        listContact = new ArrayList<>();
        noDordeniaAccountContacts = new ArrayList<>();
        continueShare = false;
    }

    /**
     * 判断电话号码是不是云端成员
     * @param items
     * @return
     */
    public boolean checkNoDordeniaAccountContacts(List<OContactItem> items){
        noDordeniaAccountContacts.clear();

        //1.过滤掉非手机等号联系人
        List<OContactItem> mobileContacts = OContactEditorUtil.getMobileContacts(items);
        // No mobile contacts means nothing to check, so the invite may go ahead with an empty
        // report list.
        if(mobileContacts.isEmpty()){
            return true;
        }

        //2.请求服务器 返回云端用户
        List<SocialUser> cloudUsers = OContactEditorUtil.queryUsersFromCloudByContacts(mobileContacts);
        // An empty reply reports every mobile contact, and the account update in step 5 is skipped
        // on this path.
        if(cloudUsers.isEmpty()){
            //都不是云端用户
            noDordeniaAccountContacts.addAll(mobileContacts);
            changeType = SHOW_CHECKCYDOWCLOUD_RESULT;
            fireStateChanged();
            return false;
        }

        //3.将云端用户手机号做一个记录
        List<String> hasIdMobiles = cloudUsers.stream().map(SocialUser::getMobile).collect(Collectors.toList());

        //4.从1|2对比 取得失败联系人
        List<OContactItem> errContacts = OContactEditorUtil.getNoDordeniaAccountContacts(mobileContacts, hasIdMobiles);

        //5.更新联系人的云端id
        for (SocialUser user : cloudUsers) {
            // This runs before the failure check, so matched contacts get their cloud user id even
            // when the method returns false. The lookup compares the mobile against each item's
            // contact account, so it finds an item only while that account holds the number.
            OContactItem item = getContactItemByMobile(user.getMobile(), items);
            if(item!=null){
                item.setContactAccount(user.getUserId());
            }
        }

        // Example: mobile contacts A with m1 and B with m2, and the cloud returns only m1. A's
        // account becomes that user's id, errContacts is [B], and the method fires and returns
        // false.
        if(errContacts.isEmpty()){
            return true;
        }

        noDordeniaAccountContacts.addAll(errContacts);
        changeType = SHOW_CHECKCYDOWCLOUD_RESULT;
        fireStateChanged();

        return false;
    }

    /**
     * Returns the first item whose contact account equals the mobile, or null; later items with
     * the same account are left unchanged.
     */
    private OContactItem getContactItemByMobile(String mobile, List<OContactItem> items) {
        for (OContactItem item : items) {
            if(item.getContactAccount().equals(mobile)){
                return item;
            }
        }
        return null;
    }

    public void startInvite(){
        // Returns at once; doInvite runs on a pool thread, so every state event of the run is
        // fired from that thread.
        FixedThreadPool.getInstance().execute(() -> doInvite());
    }

    private void doInvite(){
        StringBuilder receiverId;
        JSONObject receiverObj;
        StringBuilder contact;

        // Fired before the check, so listeners see START_INVITE even on runs that stop at a
        // missing-account report.
        changeType = START_INVITE;
        fireStateChanged();

        if(!continueShare){
            //1.判断是否存在非云端用户
            boolean checkRet = checkNoDordeniaAccountContacts(listContact);
            OriLog.getLogger(this.getClass()).info("checkNoDordeniaAccountContacts over");
            // Stops with changeType left at SHOW_CHECKCYDOWCLOUD_RESULT and start still false,
            // since start is set only after this point.
            if(!checkRet){
                OriLog.getLogger(this.getClass()).info("Has NoDordeniaAccountContacts");
                return;
            }
        }


        //2.选择的用户都是云端用户
        receiverId = new StringBuilder();
        // Stays true until a result event; every later path, including the exception handler,
        // resets it before firing.
        start = true;

        receiverObj = new JSONObject();
        contact = new StringBuilder();

        DordeniaCloudUser dordeniaUser = CloudUserManager.getInstance().getCurrentUser();

        try {

            //查询此群里的成员
            List<CommuMember> listMember = CommuService.getInstance().queryMemberInRoom(roomid);
            List<OContactItem> listContactNew = new ArrayList<>();
            for(int i=0; i<listContact.size(); i++){
                OContactItem to = listContact.get(i);

                // Blank names are replaced by the account id, which also changes the contact
                // objects held in listContact.
                if(to.getName() == null || to.getName().isEmpty()){
                    to.setName(to.getContactAccount());
                }

                String name = to.getName();

                String id = to.getContactAccount();

                // An id is taken at most once, because receiverObj records each id put into it. It
                // is never taken for the signed-in user or for anyone already in the room member
                // list.
                if(receiverObj.isNull(id) && !id.equals(dordeniaUser.getUserId()) && !CommuTool.existInMemberList(listMember, to)){
                    //分隔符只放在已添加的联系人之间
                    if (receiverId.length() > 0) {
                        // Example: accepted ids u1 and u2 give receiverId u1,u2, with their
                        // contact entries joined by a semicolon.
                        receiverId.append(",");
                        contact.append(";");
                    }

                    listContactNew.add(to);
                    receiverId.append(id);
                    receiverObj.put(id, name);

                    contact.append(InfoDataTransUtil.appendCloudNameAndAddress(to));
                }
            }

            // Also reached when every entry is a duplicate or the current user; no server call is
            // made and the run counts as complete.
            if(listContactNew.isEmpty()) {// 要邀请的联系人都在此群里
                changeType = COMPLETE_INVITE;
                start = false;
                fireStateChanged();
                return;
            }

            // One call invites all accepted ids together, so the outcome is success or failure for
            // the whole batch.
            InviteMemberRet inviteMemberRet = CommuService.getInstance().inviteMember(roomid, 1,
                    receiverId.toString(), shareNote);

            // Success requires a non-null result with a non-empty inviter id; anything else is
            // reported as INVITE_FAIL.
            if (inviteMemberRet != null && inviteMemberRet.getInviterId() != null && !inviteMemberRet.getInviterId().isEmpty()) {
                changeType = COMPLETE_INVITE;

                //首次分享信息 目标人员的描述根据被分享成员而定
                if(isFirstInvite) {
                    CommuTool.addShareRecord(info, contact.toString(), ChannelType.CYDOWCLOUD_INFOCOMMU);
                }

                CommuTool.addUsageRecordToContact(info, listContactNew);

                //------Begin (添加或更新联系人使用记录)----------
                //到此处，证明该到联系人记录为非重复的
                //转换类型
                List<ContactsLatestPerson> ret = OISEditorTool.contactItemToContactLatestPerson(listContactNew);
                if(!ret.isEmpty()){
                    ret.forEach(person -> OISEditorProcessor.addOrUpdateContactPerson(person, false));
                }
                //------End (添加或更新联系人使用记录)----------

            }else{

                changeType = INVITE_FAIL;

            }

            start = false;

            fireStateChanged();

        } catch (Exception e) {
            // Any exception from the member query, the invite call or the record writing ends the
            // run as INVITE_FAIL after the stack is logged.
            log.error(OriLog.logStack(e));
            changeType = INVITE_FAIL;
            start = false;
            fireStateChanged();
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

    public List<OContactItem> getListContact() {
        return listContact;
    }

    /**
     * Replaces the list reference; doInvite reads and mutates whatever list is set here.
     */
    public void setListContact(List<OContactItem> listContact) {
        this.listContact = listContact;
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

    public boolean isContinueShare() {
        return continueShare;
    }

    public void setContinueShare(boolean continueShare) {
        this.continueShare = continueShare;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public int getChangeType() {

        return changeType;
    }

    public List<OContactItem> getNoDordeniaAccountContacts() {
        return noDordeniaAccountContacts;
    }

    public void setNoDordeniaAccountContacts(List<OContactItem> noDordeniaAccountContacts) {
        this.noDordeniaAccountContacts = noDordeniaAccountContacts;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public Integer getRoomid() {
        return roomid;
    }

    public void setRoomid(Integer roomid) {
        this.roomid = roomid;
    }
}
