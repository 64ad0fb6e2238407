/*
 * Reacts to channel message events by type, running each event type under its own lock and
 * updating the channel window, caches and message center. Task-creation events start batch work in
 * ChannelProcessor. Task-handled events either end a poll, showing any receive notices collected
 * so far, or report a send's result and, on success, write share and usage records for knowledge
 * snippets attached to the message. Notify events append texts to lists in ChannelNativeCache,
 * which the poll-end path later takes and clears under the same lock. Added-message events put
 * received mail into the shown message panel, update account statistics, send an auto-reply when
 * the account policy asks for one and post to the message center.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.event.IMessageEvent;
import com.dordenia.app.channel.data.event.MessageListener;
import com.dordenia.app.channel.model.NotifyMsgCenterType;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.util.GUIUtilities;
import com.dordenia.app.channel.util.HtmlDataUtil;
import com.dordenia.app.channel.view.channel.ChannelDesktopPane;
import com.dordenia.app.channel.view.channel.ChannelMessageBlockPanel;
import com.dordenia.app.channel.view.channel.RecvScdlDialog;
import com.dordenia.app.channel.view.create.NewMsgUtil;
import com.dordenia.app.channel.view.element.SendErrorReDoDialog;
import com.dordenia.app.channel.view.element.SendErrorReDoSuccDialog;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.commons.lang.StringEscapeUtils;

public class ChannelEventController extends ChnlControllerAdapter
        implements MessageListener, ChannelAppConstant {
    /**
     * Maps each event type that change dispatches to its own monitor object. The map is filled
     * once in the constructor and only read afterwards. Events of one type therefore run one at a
     * time, while different types can run in parallel.
     */
    private final Map<Integer, Object> lockByType = new HashMap<>();

    /**
     * Target for message-center notices in handleTask and addTask. It must be set through
     * setDesktopPane before those events arrive, since both call it without a null check.
     */
    private ChannelDesktopPane desktopPane = null;

    private ChannelIFrame innerFrame;

    public ChannelDesktopPane getDesktopPane() {
        return desktopPane;
    }


    public void setDesktopPane(ChannelDesktopPane desktopPane) {
        this.desktopPane = desktopPane;
    }

    /**
     * Registers one empty byte array per event type as its lock. Every type that change dispatches
     * needs an entry here, or its handler would synchronize on a null lock and fail.
     */
    public ChannelEventController() {
        this.lockByType.put(10,
                new byte[0]);
        this.lockByType.put(11,
                new byte[0]);
        this.lockByType.put(0,
                new byte[0]);
        this.lockByType.put(20,
                new byte[0]);
        this.lockByType.put(21,
                new byte[0]);
    }

    @Override
    public void change(IMessageEvent ime) {
        if (ime.getType() == 10) {
            createTask(ime);
        } else if (ime.getType() == 11) {
            handleTask(ime);
        } else if (ime.getType() == 0) {
            addTask(ime);
        } else if (ime.getType() == 20) {
            handleRecvNotify(ime);
        } else if (ime.getType() == 21) {
            handleSendNotify(ime);
        }
    }

    /**
     * The task number's prefix picks the ChannelProcessor call: "AP_" goes to handelBatchPool,
     * "MS_" goes to handelBatchSend, and any other prefix does nothing.
     */
    private void createTask(IMessageEvent ime) {
        Object lock = lockByType.
                get(10);
        synchronized (lock) {
            String taskNo = ime.getTaskNo();
            if (taskNo.startsWith("AP_")) {
                ChannelProcessor.handelBatchPool(taskNo);
            } else if (taskNo.startsWith("MS_")) {
                ChannelProcessor.handelBatchSend(taskNo);
            }
        }
    }

    private void handleTask(IMessageEvent ime) {
        Object lock = lockByType.
                get(11);
        synchronized (lock) {
            String taskNo = ime.getTaskNo();
            // A missing or empty task number gives nothing to look up, so the frame is only
            // refreshed.
            if (taskNo == null || taskNo.isEmpty()) {
                ChannelNativeCache.getChannelIFrame().refresh();
                return;
            }
            if (taskNo.startsWith("AP_")) {
                RecvScdlDialog dialog = ChannelNativeCache.getChannelIFrame().getRecvDialog();
                dialog.setPollEnd(true);
                dialog.close();

                List<String> curNotifyMsgs;
                // Takes and clears the collected receive notices under the same lock that
                // handleRecvNotify holds while appending. A notice added concurrently therefore
                // lands either in this batch or in a fresh list afterwards.
                synchronized (lockByType.get(20)) {
                    curNotifyMsgs = ChannelNativeCache.getRecvNotifyMsgs();
                    ChannelNativeCache.setRecvNotifyMsgs(null);
                }
                // When notices were collected, they are shown in a message panel under the
                // poll-error title instead of a plain refresh.
                if (curNotifyMsgs != null &&
                        !curNotifyMsgs.isEmpty()) {
                    String text = UIAdapterUtil.getInstance().getLocalString(
                            "Channel_Poll_Error_Title");
                    ChannelUtil.showMessagesPanel(text, curNotifyMsgs, true);
                } else {
                    ChannelNativeCache.getChannelIFrame().refresh();
                }

                // Runs after either branch above, so the channel service is called whether or not
                // the poll produced notices.
                ChannelNativeCache.getChannelIFrame().runChannelService();
            } else if (taskNo.startsWith("MS_")) {
                // For a send task, the task record leads to its message; if either lookup returns
                // null, nothing is shown.
                ChannelHandleTask task = ChannelProcessor.queryChannelTask(taskNo);
                if (task != null) {
                    ChannelMessage msg = ChannelProcessor.queryMessageByMsgID(task.getMessageID());
                    if (msg != null) {
                        ChannelNativeCache.getChannelIFrame().refresh();
                        if (task.getHandleStatus().equals(ChannelHandleTask.HandleStatus.HANDLED)) {
                            // Only messages that are neither drafts nor trashed count toward the
                            // account statistics.
                            if (!msg.hasDrafted() && !msg.hasTrashed()){
                                AccountMsgStatisManager.getInstance().
                                        notifyAccountMsgStatis(1, msg.getAccountId());
                            }

                            desktopPane.toMsgCenter(msg, NotifyMsgCenterType.MSG_SEND_SUCCESS, false);
                            SendErrorReDoSuccDialog.showDialog(msg);

                            // 分享与使用发信记录
                            List<Attachment> list = msg.getAttachments();
                            if (list != null) {
                                for (Attachment att : list) {
                                    // An attachment yields a share record only when both its
                                    // snippet id and its completeness value are non-blank after
                                    // trimming. Each qualifying attachment records the message's
                                    // whole To list.
                                    if (att != null &&
                                            att.getIsAttchID() != null && !att.getIsAttchID().trim().isEmpty() &&
                                            att.getIsAttchComplete() != null && !att.getIsAttchComplete().trim().isEmpty()) {
                                        String isAttchID = att.getIsAttchID();
                                        String isAttchComplete = att.getIsAttchComplete();
                                        //分享
                                        addUsageRecord(isAttchID, msg.getToAddr(), isAttchComplete);
                                    }
                                }
                            }
                        } else {
                            // Any status other than HANDLED is reported as a send error, together
                            // with the redo dialog.
                            desktopPane.toMsgCenter(msg, NotifyMsgCenterType.MSG_SEND_ERROR, false);
                            SendErrorReDoDialog.showDialog(msg);
                        }
                    }
                }
            }
        }
    }

    private void handleRecvNotify(IMessageEvent ime) {
        Object lock = lockByType.
                get(20);
        synchronized (lock) {
            List<String> curNotifyMsgs = ChannelNativeCache.getRecvNotifyMsgs();
            if (curNotifyMsgs == null) {
                curNotifyMsgs = new ArrayList<String>();
            }
            for (int i = 0; i < ime.getNotifyMsgs().length; i++) {
                String notifyMsg = ime.getNotifyMsgs()[i];
                curNotifyMsgs.add(notifyMsg);
            }
            ChannelNativeCache.setRecvNotifyMsgs(curNotifyMsgs);
        }
    }

    private void handleSendNotify(IMessageEvent ime) {
        Object lock = lockByType.
                get(21);
        synchronized (lock) {
            List<String> curNotifyMsgs = ChannelNativeCache.getSendNotifyMsgs();
            if (curNotifyMsgs == null) {
                curNotifyMsgs = new ArrayList<String>();
            }
            for (int i = 0; i < ime.getNotifyMsgs().length; i++) {
                String notifyMsg = ime.getNotifyMsgs()[i];
                curNotifyMsgs.add(notifyMsg);
            }
            ChannelNativeCache.setSendNotifyMsgs(curNotifyMsgs);
        }
    }

    /**
     * Turns contact ids into full contact addresses, and an id with no stored contact is kept as
     * given. The result has one entry per input, in the same order; null or empty input gives an
     * empty list.
     */
    private List<String> queryAddrByIds(List<String> addrids) {
        List<String> addrStr = new ArrayList<String>();
        if (addrids == null || addrids.isEmpty()) {
            return addrStr;
        }
        for (String contactid : addrids) {
            ChannelContact contact = ChannelProcessor.queryChannelContact(contactid);
            if (contact != null) {
                addrStr.add(contact.getFullContactAddr());
            } else {
                addrStr.add(contactid);
            }
        }

        return addrStr;
    }

    /**
     * Records a share of snippet isid with the message recipients, then usage records on the
     * recipients' own snippets. An id that resolves to no snippet stops here, before any record is
     * written.
     */
    private void addUsageRecord(String isid, List<String> addrs, String isComplete){
        InfoSnippet info = OISEditorProcessor.getInfoSnippet(isid, "", false);
        if(info == null){
            return;
        }
        //得到发邮件时的联系人
        List<String> contacts = queryAddrByIds(addrs);
        String contact = "";
        StringBuilder sb = new StringBuilder();
        // Joins the resolved addresses with ';' and no trailing separator, e.g. ["A<x1>", "c2"]
        // gives "A<x1>;c2". addUsageRecordToContact later splits on the same character.
        for(int i = 0; i < contacts.size(); i++){
            sb.append(contacts.get(i));
            if(i < contacts.size() - 1){
                sb.append(";");
            }
        }
        contact = sb.toString();

        //为该知识添加分享记录
        List<ShareRecord> recordList = info.getSharerecords();
        ShareRecord record = new ShareRecord();
        record.setPersonname(contact);
        record.setLabeltime(new Date());
        record.setSharechannel(UIAdapterUtil.getInstance().getLocalString("ISEditor_ShareModel_ShareRecord_Channel"));
        // Copies the optional applyevent, applyproc and destorganization properties only when
        // present, casting each value to String.
        if(info.getProperty().get("applyevent") != null){
            record.setApplyevent((String)info.getProperty().get("applyevent"));
        }
        if(info.getProperty().get("applyproc") != null){
            record.setApplyproc((String)info.getProperty().get("applyproc"));
        }
        if(info.getProperty().get("destorganization") != null){
            record.setDestorganization((String) info.getProperty().get("destorganization"));
        }
        // isComplete must hold an integer string. Otherwise Integer.parseInt throws
        // NumberFormatException, and the record is then neither added nor saved.
        record.setShareFormat(Integer.parseInt(isComplete));
        recordList.add(record);
        // Saves the snippet after the record has been appended to the list returned by
        // getSharerecords.
        OISEditorProcessor.updateInfoSnippet(info);

        //为联系人添加使用记录
        addUsageRecordToContact(isid, contact);
    }

    /**
     * 发送邮件时 给发送的联系人，添加 这份知识的使用记录
     * @param isid 知识的id
     * @param contact 以";"分隔的联系人地址
     */
    private void addUsageRecordToContact(String isid, String contact) {
        // An empty contact string means there are no recipients, so no usage record is written.
        if(contact == null || contact.isEmpty()){
            return;
        }
        String []contacts = contact.split(";");
        //得到名字为name,邮件地址为addr的知识集合
        String name = "";
        String addr = "";
        InfoSnippet info = null;
        // The shared snippet is looked up once, and its properties are copied into every usage
        // record below.
        InfoSnippet curInfoSnippet =OISEditorProcessor.getInfoSnippet(isid, "", false);
        List<InfoSnippet> infoByContact = null;
        String cydowuser = UserManageService.getInstance().getCurrentUser().getFullName();
        for (int i = 0; i < contacts.length; i++) {
            // Only entries of the form name<addr> are used. For example, "Ann <a1>" gives name
            // "Ann " (the space before '<' is kept, with no trim) and addr "a1". Entries without
            // '<', or with an empty name or address, are skipped.
            if (contacts[i].indexOf("<") < 0) {
                continue;
            }
            name = contacts[i].substring(0, contacts[i].indexOf("<"));
            if (name == null || name.isEmpty()){
                continue;
            }
            addr = contacts[i].substring(contacts[i].indexOf("<") + 1, contacts[i].indexOf(">"));
            if(addr == null || addr.isEmpty()){
                continue;
            }
            // Each snippet matching both name and address gets its own usage record naming the
            // current user, and each one is saved separately.
            infoByContact = getInfoByContact(name,addr);
            if (infoByContact.isEmpty()) {
                continue;
            }
            //给名字为name,邮件地址为addr的知识添加使用记录
            for (int j = 0; j < infoByContact.size(); j++) {
                info = infoByContact.get(j);
                List<UseRecord> userecords = info.getUserecords();
                UseRecord userecord = new UseRecord();
                userecord.setDestpersonname(cydowuser);
                userecord.setSyscall(AssignType.SYSTEM);
                userecord.setIsid(isid);
                userecord.setLabeltime(new Date());
                if (curInfoSnippet.getProperty().get("applyevent") != null) {
                    userecord.setApplyevent((String) curInfoSnippet.getProperty().get("applyevent"));
                }
                if (curInfoSnippet.getProperty().get("applyproc") != null) {
                    userecord.setApplyproc((String) curInfoSnippet.getProperty().get("applyproc"));
                }
                if (curInfoSnippet.getProperty().get("destorganization") != null) {
                    userecord.setDestorganization((String) curInfoSnippet.getProperty().get("destorganization"));
                }
                userecord.setUseFormat(0);
                userecords.add(userecord);
                OISEditorProcessor.updateInfoSnippet(info);
            }
        }
    }

    /**
     * 根据知识的名字和知识的property中的emailbox得到知识集合
     *
     * @param name 知识title
     * @param addr 知识property 中的emailbox
     * @return 匹配的知识集合，查询失败时为空集合
     */
    public static List<InfoSnippet> getInfoByContact(String name, String addr) {
        // The condition matches a title equal to name and property text containing 'emailbox'
        // followed later by addr, plus fixed fullPathList and deleteFlag filters. Quotes are
        // doubled by escapeSql first, so O'Neil is sent as O''Neil.
        List<InfoSnippet> infos = new ArrayList<InfoSnippet>();
        try {
            String condition = " localtitle = '" + escapeSql(name)
                    + "' and property like '%emailbox%" + escapeSql(addr) + "%' and fullPathList like '%2002%' and deleteFlag=0";
            JSONObject Info = new JSONObject();
            Info.put("fieldlists", "*");
            Info.put("condition",condition);
            Info.put("tpid","");
            JSONArray infoList = null;
            try {
                // A failing service call yields an empty list instead of an exception. The outer
                // catch likewise returns whatever was collected before a failed cast or read.
                infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            } catch (Exception e) {
                return infos;
            }
            for (int i = 0; i < infoList.length(); i++) {
                InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
                infos.add(infoSnippet);
            }
            return infos;
        } catch (Exception ex) {
            return infos;
        }
    }

    /**
     * 转义查询条件中字符串里的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote, which is how SQL writes a quote inside a quoted literal. Null
        // passes through, and string concatenation then writes it as null.
        return value == null ? null : value.replace("'", "''");
    }


    private void addTask(IMessageEvent ime) {
        Object lock = lockByType.
                get(0);
        synchronized (lock) {
            // Only the first element of the added array is handled; further messages in the same
            // event are not looked at.
            ChannelMessage msg = ime.getAdded()[0];
            if(msg == null){
                return;
            }
            //收取邮件
            if (msg.isReceived()) {
                //直接插入到BlockListPane 当轮询的账户和 当前账户一致时，添加到邮件列表
                //当邮件状态正确，并且msg的联系人在当前BlockListPane的联系人中
                //添加到邮件项列表中
                if(ChannelNativeCache.getCurChannelAccount() == null ||
                        msg.getAccountId().equals(ChannelNativeCache.getCurChannelAccount().getId())){
                    addMessageToBlockListPane(msg);
                }

                if (!msg.hasDrafted() && !msg.hasTrashed()){
                    AccountMsgStatisManager.getInstance().
                            notifyAccountMsgStatis(1, msg.getAccountId());
                }

                //自动回复
                autoReplay(msg);
                //添加到消息中心
                boolean isTodoMsg = false;
                desktopPane.toMsgCenter(msg, NotifyMsgCenterType.MSG_POLL_SUCCESS, isTodoMsg);
            }

            //草稿消息属于当前账户且当前邮箱为草稿箱时，刷新列表
            if (ChannelNativeCache.getCurChannelAccount() != null && msg.hasDrafted() &&
                    CHNL_MAIL_TYPE_DRAFT.equals(ChannelNativeCache.getCurChannelType()) &&
                    msg.getAccountId().equals(ChannelNativeCache.getCurChannelAccount().getId())) {
                ChannelNativeCache.getChannelIFrame().refresh();
            }
        }
    }



    /**
     * 将收取的邮件添加到当前邮件列表面板中，并刷新联系人列表
     *
     * @param msg
     */
    private void addMessageToBlockListPane(ChannelMessage msg) {
        // Needs both a desktop and a shown component; otherwise only the contact list is
        // refreshed.
        if (ChannelNativeCache.getDesktop() != null &&
                ChannelNativeCache.getDesktop().currentShowComp() != null) {
            JComponent currentPane = ChannelNativeCache.getDesktop().getCurrentShowComp();
            if (currentPane instanceof ChannelMessageBlockPanel) {
                ChannelMessageBlockPanel blockPane = (ChannelMessageBlockPanel) currentPane;
                if (msg.getAccountId() != null &&
                        checkMsgStatus(msg) &&
                        checkMsgContact(blockPane.getContacts(), msg) &&
                        msg.isMail()) {
                    blockPane.addChnlMessage(msg);
                }
            } else {
                // When the shown component is not a message panel, the desktop's default filter
                // panel receives the message instead, under the same four checks.
                ChannelMessageBlockPanel blockPane =
                        ChannelNativeCache.getDesktop().getDefaultFilter();
                if (msg.getAccountId() != null &&
                        checkMsgStatus(msg) &&
                        checkMsgContact(blockPane.getContacts(), msg) &&
                        msg.isMail()) {
                    blockPane.addChnlMessage(msg);
                }
            }
            /**
             * 当获取邮件后，批量删除的选项需要清空掉
             */
            ChannelNativeCache.getDesktop().clearBatchDelMsgIds();
        }
        // Runs even without a desktop, so the contact list is refreshed for every message that
        // reaches this method.
        ChannelNativeCache.getChannelContactListPane().
                refreshContact(msg);
    }

    /**
     * 添加当前邮件邮件的状态的判断
     */
    private boolean checkMsgStatus(ChannelMessage msg) {
        //默认状态下，只显示收件箱的信息
        boolean ret = false;
        // Matches the message against the mailbox currently shown. The default box takes messages
        // that are neither drafts nor trashed, the draft box takes drafts and the trash box takes
        // trashed ones. A missing type or any other type gives false.
        String channelType = ChannelNativeCache.getCurChannelType();
        if(channelType == null || channelType.isEmpty()){
            return ret;
        }

        if (CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
            if (!msg.hasDrafted() && !msg.hasTrashed()) {
                ret = true;
            }
        } else if (CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
            if (msg.hasDrafted()) {
                ret = true;
            }
        } else if(CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
            if (msg.hasTrashed()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 检查当前的联系人在不在list中,什么样的消息加入到面板中，由面板中的联系人决定
     * 发件箱，检查面板中的联系人在不在发和抄送中
     * 收件箱，检查面板中的联系人在不在发件人中
     * @param curContacts 面板中的联系人
     * @param msg
     * @return
     */
    private boolean checkMsgContact(List<ChannelContact> curContacts, ChannelMessage msg) {
        // True if any panel contact matches; a null list, or a message that is neither received
        // nor sent, gives false. For received mail the contact id is compared with the sender, and
        // an empty sender ends the scan at once with false. For sent mail, the To and CC lists are
        // merged and searched for the contact id.
        boolean ret = false;
        if (curContacts != null){
            for (ChannelContact contact : curContacts){
                if (msg.isReceived()){
                    if (msg.getFromAddr() == null || msg.getFromAddr().isEmpty()){
                        return ret;
                    }
                    if (contact != null &&
                            contact.getContactId().equals(msg.getFromAddr())){
                        ret = true;
                    }
                }else if (msg.isSent()){
                    //发件箱的消息，检查面板中的联系人在发件箱的信息的抄送中和to中
                    //用一个数组将msg的to addr和cc addr加到checklist中
                    //然后循环当前联系人在list只要存在true
                    List<String> contacts = new ArrayList<String>();
                    if (msg.getToAddr() != null &&
                            !msg.getToAddr().isEmpty()){
                        contacts.addAll(msg.getToAddr());
                    }
                    if (msg.getCC() != null &&
                            !msg.getCC().isEmpty()){
                        contacts.addAll(msg.getCC());
                    }
                    if (contact != null &&
                            !contacts.isEmpty() &&
                            contacts.contains(contact.getContactId())){
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    public ChannelIFrame getInnerFrame() {
        return innerFrame;
    }

    public void setInnerFrame(ChannelIFrame innerFrame) {
        this.innerFrame = innerFrame;
    }

    private void autoReplay(ChannelMessage msg) {
        // Replies only for an existing, non-deleted account whose Receive-Auto-Receipt policy is
        // set to something other than "0", and only when the reply content is non-blank.
        ChannelAccount account = ChannelProcessor.queryChnlAccount(msg.getAccountId());
        if (account == null || account.isDelete()) {
            return;
        }
        if (account.getPolicyByKey("Receive-Auto-Receipt") != null && !account.getPolicyByKey("Receive-Auto-Receipt").equals("0")) {
            //已是自动回复的邮件不再回复
            if (msg != null && msg.getSubject() != null && msg.getSubject().contains(UIAdapterUtil.getInstance().getLocalString("Channel_EditMessage_Auto_Receipt_SubPips"))) {
                return;
            }
            String autoContent = account.getPolicyByKey("Receive-Auto-Receipt-Content");
            if (autoContent != null && !autoContent.isEmpty() && !"".equals(autoContent.trim())) {
                ChannelMessage autoReMsg = editMessage(autoContent, account, msg);
                List<String> toaddrs = autoReMsg.getToAddr();
                List<String> tempaddrs = new ArrayList<String>();
                // Drops recipients that are the account itself, comparing each extracted address
                // with both the account name and its extracted form. For example, To ["Me<m1>"]
                // with account name "m1" leaves an empty list, and nothing is sent.
                for (String toaddr : toaddrs) {
                    String to = ChannelMessage.extractAddress(toaddr);
                    if (to.equals(account.getAccountname()) || to.equals(ChannelMessage.extractAddress(account.getAccountname()))) {
                        tempaddrs.add(toaddr);
                    }
                }
                toaddrs.removeAll(tempaddrs);
                autoReMsg.setToAddr(toaddrs);
                if (!toaddrs.isEmpty()) {
                    NewMsgUtil.sendMsg(null, "POST", autoReMsg, account);
                }
            } else {
                return;
            }


        } else {
            return;
        }
    }

    /**
     * 编辑邮件
     *
     * @param autoContent
     * @param acc
     * @param targetMsg   被回复的邮件
     * @return
     */
    public ChannelMessage editMessage(String autoContent, ChannelAccount acc,
                                      ChannelMessage targetMsg) {
        // Builds a read, HTML "Mail" message of type send, from the account to the original
        // sender. The subject is the account user name, the localized auto-receipt marker and the
        // original subject. That marker is what autoReplay checks, so a received message carrying
        // this subject is not answered automatically.
        ChannelMessage newmsg = new ChannelMessage();
        newmsg.setClazz("Mail");
        newmsg.setType("send");//设置发送
        newmsg.setSentDate(new Date());
        newmsg.setReceivedDate(newmsg.getSentDate());
        newmsg.setSubject(acc.getUsername() + " " +
                UIAdapterUtil.getInstance().getLocalString("Channel_EditMessage_Auto_Receipt_SubPips") +
                targetMsg.getSubject());
        newmsg.setBody(handleBodyText(autoContent, targetMsg));
        // The size is the length of the raw reply content, not of the finished HTML body.
        newmsg.setSize(autoContent.length());
        newmsg.setContentType("text/html");
        newmsg.setChannelName(acc.getChannelType().getType());
        newmsg.setFlags(NewMsgUtil.fullFlags(newmsg));
        List<String> buffer = new ArrayList<String>();
        ChannelContact contact = ChannelProcessor.queryChannelContact(targetMsg.getFromAddr());//收取时没有添加地址，只有id
        if (contact != null) {
            buffer.add(contact.getFullContactAddr());
        } else {
            buffer.add(targetMsg.getFromAddr());
        }
        newmsg.setToAddr(buffer);

        newmsg.setAccountId(acc.getId());
        newmsg.setFromAddr(acc.getUsername() + "<" +
                acc.getAccountname() + ">");
        newmsg.setRead(true);//消息已读
        return newmsg;
    }

    private String handleBodyText(String bodyText, ChannelMessage targetMsg) {
        // Null or empty text is returned unchanged. Escaping comes first so the <br> and &nbsp;
        // added below stay as markup.
        if (bodyText != null && bodyText.length() > 0) {
            // Replaces four non-ASCII punctuation characters with ASCII counterparts before
            // escaping.
            bodyText = bodyText.replaceAll("—", "-");
            bodyText = bodyText.replaceAll("·", "`");
            bodyText = bodyText.replaceAll("？", "?");
            bodyText = bodyText.replaceAll("︿", "^");

            bodyText = StringEscapeUtils.escapeHtml(bodyText);
            // CRLF pairs each become one <br> first; remaining runs of bare CR or LF then collapse
            // into a single <br>. For example, "a\r\n\r\nb" gives a<br><br>b, while "a\n\nb" gives
            // a<br>b.
            bodyText = bodyText.replaceAll("\\r\\n", "<br>");
            bodyText = bodyText.replaceAll("[\\r\\n]+", "<br>");
            bodyText = bodyText.replaceAll(" ", "&nbsp;");

            // Wraps the reply in a paragraph with 1.5 line height, followed by a separator line
            // and the original message's body from parseMsg.
            StringBuilder sbbody = new StringBuilder(1024);
            sbbody.append("<p style='line-height: 1.5'>");//行距
            sbbody.append(bodyText);
            sbbody.append("</p><br><br>");
            sbbody.append("-------- Original Message --------");
            sbbody.append("<br><br>");
            sbbody.append(GUIUtilities.getBody(parseMsg(targetMsg)));
            sbbody.append("<br><br>");

            bodyText = sbbody.toString();
            bodyText = GUIUtilities.addHTMLFlag(bodyText);

        }
        return bodyText;
    }

    /**
     * 解析collectMessage
     *
     * @param msg
     * @return String 完全的HTML文件
     */
    private String parseMsg(ChannelMessage msg) {
        // Only mail with a message id is parsed; anything else contributes an empty string.
        if (msg != null && msg.getMessageID() != null) {
            if (msg.isMail()) {
                return parseMailContent(msg);
            }
        }
        return "";
    }

    /**
     * 添加邮件
     * 解析出HTML内嵌图片，附件等形成完全html文件 字符串形式
     */
    private String parseMailContent(ChannelMessage msg) {
        String bodyText = HtmlDataUtil.parseContent(msg, getFontSize());
        return bodyText;
    }

    /**
     * 获取保存邮件的时候的fontsize
     */
    private int getFontSize() {
        // Converts the subject font's pixel size to points for the current screen as round(size *
        // 72 / dpi). For example, 16 at 96 dpi gives 12, and 16 at 120 dpi gives round(9.6) = 10.
        int fontsize = UIAdapterUtil.getInstance().getGlobalFont(
                "SUBJECT_FONT").getSize();//字体大小
        int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();

        int fontSize = (int) Math.round(fontsize * 72.0 / screenRes);//按比例缩放
        return fontSize;
    }


}
