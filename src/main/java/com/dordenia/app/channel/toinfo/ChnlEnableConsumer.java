/*
 * Handles explorer enable events of type "4" by queueing a background job that mails an
 * information snippet to the persons recorded on it. The listener method only reads the info id
 * and hands an ISMessageSender to a single-thread executor, so sends run one at a time, in
 * submission order, off the caller's thread. The job loads the snippet and turns its recipients
 * into a mailbox string with getEmailBox. It then exports the snippet to a file, sends it through
 * MessageTransManager and posts desktop notices with toMsgCenter. After a successful send it
 * stores one share record and a use record per recipient.
 */
package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.MessageTransManager;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.util.ChannelFileUtil;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.event.ExplorerEnableCallbackListener;
import com.dordenia.app.explorer.event.ExplorerEnableEvent;
import com.dordenia.app.explorer.event.ExplorerEnableListener;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ContactWay;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Information explorer consumer for other channels message.
 */
public class ChnlEnableConsumer implements ExplorerEnableListener {
    /**
     * Instance logger, also used by the inner sender's run method.
     */
    private Logger logger = OriLog.getLogger(ChnlEnableConsumer.class);
    /**
     * Static, so every instance shares one worker thread. It is created lazily on the first type
     * "4" event and is not shut down in this class.
     */
    private static ExecutorService threadPool;

    /**
     * Handle ExplorerEnableEvent
     *
     * @param eee        ExplorerEnableEvent
     * @param callbackEl ExplorerEnableCallbackListener
     */
    public void explorerEnableEventChanged(ExplorerEnableEvent eee, ExplorerEnableCallbackListener callbackEl) {

        try{
            // Other event types are ignored and get no callbacks. A null event type throws here
            // and is caught and logged below.
            if (eee.getEnableEventType().equals( "4" )) {
                String infoId = eee.getData().optString("infoid");
                // The before-callback runs on the caller's thread before queuing. The
                // after-callback comes later from the worker thread.
                callbackEl.callBeforeHandleEnableEvent();
                ISMessageSender sender = new ISMessageSender(infoId,callbackEl);
                // Locking on the class object makes the lazy creation of the shared static pool
                // happen once, even when several instances receive events at the same time.
                synchronized (ChnlEnableConsumer.class) {
                    if(threadPool == null){
                        threadPool = Executors.newSingleThreadExecutor();
                    }
                    threadPool.execute(sender);
                }
            }

        }catch (Exception e){
            // Any failure, including a rejected execute, is only logged, and the after-callback is
            // then never called.
            logger.error(OriLog.logStack(e));
        }


    }

    /**
     * Runs on the worker thread. Each early return ends the job quietly, some after a failure
     * notice, and any exception is logged rather than passed on.
     */
    private void sendEnableMessage(String infoId) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", infoId);
            Info.put("tpid", DordeniaSystem.getInstance().getCurTimeperiodId());
            Info.put("loadunstruc",false);

            // The snippet is loaded for the current time period without unstructured content. A
            // null snippet ends the job with no notice.
            InfoSnippet infoSnippet = (InfoSnippet)Service.execute("OriExplorerService.getInfoSnippet",Info,true);
            if(infoSnippet == null){
                return;
            }

            JSONObject emailRet = null;

            String destpersonname = (String) infoSnippet.getProperty().get("destpersonname");
            String applyevent = (String) infoSnippet.getProperty().get("applyevent");
            String applyproc = (String) infoSnippet.getProperty().get("applyproc");
            String destorganization = (String) infoSnippet.getProperty().get("destorganization");
            // Without recipient names there is nothing to send, so no notice is posted.
            if(destpersonname==null || destpersonname.isEmpty()){
                return;
            }

            emailRet = getEmailBox(infoId);

            // A null result means the person lookup failed or found nobody. The notice then lists
            // the raw names with commas turned into semicolons, so "A,B" becomes "A;B".
            if(emailRet == null){


                if(destpersonname!=null && !destpersonname.isEmpty()){
                    toMsgCenter("信息发送失败", "“" + infoSnippet.getLocaltitle() + "”未成功发送给：" + destpersonname.replaceAll(",",";") + "！", null );
                }
                OriLog.getLogger(this.getClass()).error( "==============>cannot get emailbox <"+destpersonname+"> information.\n");
                return;
            }

            String errPerson = "";
            // These persons have no valid address. Every non-empty account they do have is shown
            // anyway, so "Li" with account "li@bad" adds "Li<li@bad>;" and "Li" with no accounts
            // adds "Li;". The trailing semicolon is removed at the end.
            if (!emailRet.isNull("errPersonItems")) {
                //有邮箱信息缺失的用户，给出消息
                JSONArray errPersonItems = emailRet.getJSONArray("errPersonItems");
                if (errPersonItems.length() > 0) {
                    for (int i = 0; i < errPersonItems.length(); i++) {
                        PersonItem personItem = (PersonItem) errPersonItems.get(i);
                        List<ContactWay> contactWays = personItem.getContactWays();
                        boolean hasEmail = false;
                        if (contactWays != null && !contactWays.isEmpty()) {
                            String email;
                            for (ContactWay contactWay : contactWays) {
                                email = contactWay.getChannelAccount();
                                if (email != null && !email.isEmpty()) {
                                    errPerson += personItem.getName() + "<" + email.trim() + ">;";
                                    hasEmail = true;
                                }
                            }
                        }
                        if (!hasEmail) {
                            errPerson += personItem.getName() + ";";
                        }
                    }
                }
                if(errPerson.endsWith(";")) {
                    errPerson = errPerson.substring(0,errPerson.length()-1);
                }
            }

            // optString gives "" when the key is absent, so an empty value means no person had a
            // usable address.
            String emailbox = emailRet.optString("emailbox");

            // The notice prefers the list of rejected persons and falls back to the raw recipient
            // names.
            if(emailbox.length()==0){
                if(!errPerson.isEmpty()) {
                    toMsgCenter("信息发送失败", "“" + infoSnippet.getLocaltitle() + "”未成功发送给：" + errPerson + "！", null );
                }else if(destpersonname!=null && !destpersonname.isEmpty()){
                    toMsgCenter("信息发送失败", "“" + infoSnippet.getLocaltitle() + "”未成功发送给：" + destpersonname.replaceAll(",",";") + "！", null );
                }
                OriLog.getLogger(this.getClass()).error( "==============>cannot get emailbox <"+destpersonname+"> information.\n");
                return;
            }

            JSONObject req = new JSONObject();
            req.put("nodeid", infoSnippet.getNodeid());
            req.put("tpid", DordeniaSystem.getInstance().getCurTimeperiodId());
            req.put("containsDeleted", false);
            req.put("containsDisabled", false);

            // The node's inherited title becomes a prefix of the file name and mail subject. A
            // null node makes the next line throw, and the outer catch logs it.
            Percnode perc = (Percnode) Service.execute("OriExplorerService.getPercNode", req, true);
            String inhertitle = perc.getInhertitleName();
            String localtitle = infoSnippet.getLocaltitle();
            int serialno = infoSnippet.getSerialNo();
            String version = infoSnippet.getVersionName();
            // drop everything up to the first "-" of the inherited title
            if (!inhertitle.isEmpty()) {
                // If there is no "-", indexOf gives -1 and +1 gives 0, so the whole title is kept.
                // Example: inherited "A-B", local "Doc", serial 3, version "2" gives "B_Doc_3_V2".
                inhertitle = inhertitle.substring(inhertitle.indexOf("-") + 1, inhertitle.length());
                localtitle = inhertitle + "_" + localtitle;
            }
            // A serial number of 0 adds no suffix.
            if (serialno != 0) {
                localtitle += "_" + serialno;
            }
            if (version.length() > 0) {
                localtitle += "_V" + version;
            }

            String userName = PipsUserManageService.getInstance().getCurrentUser().getFullName();
            String dcontent = "收到来自" + userName + "由慧影发送的信息“" + localtitle + "”。";
            // The built title is used both as the attachment file name, with ".is" added, and as
            // the mail subject.
            String filename = ChannelFileUtil.getSavePath() + localtitle + ".is";
            exportInfoSnippet(infoSnippet,filename);
            // Export success is judged by the file existing, not by the Boolean that
            // exportInfoSnippet returns.
            if(!new File(filename).exists()){
                OriLog.getLogger(this.getClass()).error("package infoSnippet failed");
                return;
            }

            ComMessage message = ChnlInfoConverter.getInfoMessage(emailbox,localtitle,dcontent,Collections.singletonList(filename));

            MessageTransManager.getInstance().backOutMessage(message);

            // The message id is registered through addIngoreResult before sendMessage is called
            // with true. The returned flag decides every notice and record below.
            MessageTransManager.getInstance().addIngoreResult(message.getMessageId());
            boolean sent = MessageTransManager.getInstance().sendMessage(message,true);

            String notifyTitle = sent?"信息发送成功":"信息发送失败";
            // On failure the notice also appends the rejected persons after a semicolon, so all
            // unreached recipients appear in one notice.
            String notifyContent = sent?"“" +localtitle+ "”"+"已经成功发送给："+emailbox+"！":"“" +localtitle+"”"+"未成功发送给："+emailbox+(errPerson.isEmpty()?"":";"+errPerson)+"！";
            toMsgCenter(notifyTitle,notifyContent, message);

            //部分用户发送失败，单独给出消息
            if(sent && !errPerson.isEmpty()) {
                notifyTitle = "信息发送失败";
                notifyContent =  "“" +localtitle+"”"+"未成功发送给："+errPerson+"！";
                toMsgCenter(notifyTitle,notifyContent, message);
            }

            // Share and use records are written only after a successful send.
            if(!sent){
                return;
            }
            //发送登记
            ShareRecord shareRecord = new ShareRecord();
            // Share format is 0. The optional apply and organization fields are set only when the
            // snippet property exists, so otherwise ShareRecord keeps its defaults.
            shareRecord.setShareFormat(0);
            if (applyevent != null)
                shareRecord.setApplyevent(applyevent);
            if (applyproc != null)
                shareRecord.setApplyproc(applyproc);
            if (destorganization != null)
                shareRecord.setDestorganization(destorganization);

            // Names are joined with commas and the trailing comma is cut off, so "A,B," becomes
            // "A,B". getEmailBox adds personItems only when that list is non-empty, so the cut
            // never runs on an empty string.
            String names = "";
            if (!emailRet.isNull("personItems")) {
                JSONArray isupdates = emailRet.getJSONArray("personItems");
                for (int i = 0; i < isupdates.length(); i++) {
                    PersonItem personItem = (PersonItem) isupdates.get(i);
                    names += personItem.getName() + ",";
                }
                names = names.substring(0, names.length() - 1);
            }
            shareRecord.setPersonname(names);
            shareRecord.setSharechannel("邮件");
            shareRecord.setLabeltime(new Date());

            // This object is reused in the loop below. infoid and userecord are overwritten on
            // each pass, while the sharerecord entry stays in it.
            JSONObject addInfo = new JSONObject();
            addInfo.put("infoid",infoSnippet.getId());
            addInfo.put("sharerecord",shareRecord);
            Service.execute("OriExplorerService.addIsShareRecord",addInfo,true);
            //增加接收方使用登记
            if (!emailRet.isNull("personItems")) {
                JSONArray isupdates = emailRet.getJSONArray("personItems");
                for (int i = 0; i < isupdates.length(); i++) {
                    PersonItem personItem = (PersonItem) isupdates.get(i);
                    // Recipients without their own info id get no use record.
                    if(personItem.getInfoId() == null || personItem.getInfoId().isEmpty()){
                        continue;
                    }
                    UseRecord useRecord = new UseRecord();
                    useRecord.setSyscall(SysCallType.SYSTEM);
                    String personName = PipsUserManageService.getInstance().getCurrentUser().getFullName();
                    useRecord.setDestpersonname(personName);
                    useRecord.setLabeltime(new Date());
                    if (applyevent != null)
                        useRecord.setApplyevent(applyevent);
                    if (applyproc != null)
                        useRecord.setApplyproc(applyproc);
                    if (destorganization != null)
                        useRecord.setDestorganization(destorganization);

                    useRecord.setSharechannel("邮件发送");
                    useRecord.setUseFormat(0);

                    addInfo.put("infoid",personItem.getInfoId());
                    addInfo.put("userecord",useRecord);
                    Service.execute("OriExplorerService.addIsLocalRecord",addInfo,true);
                }
            }

        }catch (Exception ex){
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * get destination message infomations
     * @param isId id of the information snippet
     * @return emailbox and the valid and invalid person items, or null on failure
     */
    private JSONObject getEmailBox(String isId){
        // Holds emailbox plus the valid and rejected item lists, and is set to null if anything
        // throws.
        JSONObject result = new JSONObject();
        try{
            JSONObject cond = new JSONObject();
            cond.put("infoid",isId);

            JSONArray infoList = null;
            // A service failure returns null without logging. The caller then reports every named
            // recipient as failed.
            try {
                infoList = (JSONArray)Service.execute("OriExplorerService.getPersonEnableSend",cond,true);

            }catch(Exception e) {
                return null;
            }
            if(infoList == null || infoList.length() == 0){
                return null;
            }

            StringBuilder emails = new StringBuilder();
            List<PersonItem> personItems = new ArrayList<>();
            List<PersonItem> errPersonItems = new ArrayList<>();

            for(int i=0;i<infoList.length();i++) {
                Person person = (Person)infoList.get(i);
                List<PersonItem> items = person.getData();
                for(PersonItem personItem:items){

                    List<ContactWay> contactWays = personItem.getContactWays();
                    boolean truePerson = false;
                    if(null != contactWays && !contactWays.isEmpty()){
                        for(ContactWay contactWay:contactWays){
                            String email = contactWay.getChannelAccount();
                            if(email !=null && IsEmail.isEmail().matches(email.trim())){
                                String uname = personItem.getName();
                                emails.append(uname).append("<").append(email.trim()).append(">").append(";");
                                truePerson = true;
                            }
                        }
                    }
                    // When the name itself is an address, the display name comes from
                    // ChannelMailUtil.extractName and the full name is used as the address.
                    if(IsEmail.isEmail().matches(personItem.getName().trim())){
                        emails.append(ChannelMailUtil.extractName(personItem.getName().trim())).append("<").append(personItem.getName().trim()).append(">").append(";");
                        truePerson = true;
                    }

                    if(!truePerson){
                        errPersonItems.add(personItem);
                    }else{
                        personItems.add(personItem);
                    }

                }
            }
            String emailbox = emails.toString();
            // Strips the last separator, so "A<a@x>;B<b@y>;" becomes "A<a@x>;B<b@y>".
            if(emailbox!=null && emailbox.endsWith(";")){
                emailbox = emailbox.substring(0,emailbox.length()-1);
            }

            result.put("emailbox",emailbox);
            // Each list key is left out when its list is empty, which is why callers test it with
            // isNull.
            if(!personItems.isEmpty()){
                result.put("personItems",new JSONArray(personItems));
            }
            if(!errPersonItems.isEmpty()){
                result.put("errPersonItems",new JSONArray(errPersonItems));
            }

        }catch (Exception ex){
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            result = null;
        }
        return result;
    }


    /**
     * Runnable queued on the shared pool. It is a non-static inner class, so it calls the
     * enclosing instance's sendEnableMessage and uses its logger. The setters can replace the id
     * or callback before run executes.
     */
    class ISMessageSender implements Runnable{

        private String infoid;
        ExplorerEnableCallbackListener el;

        public void run() {
            ChnlEnableConsumer.this.sendEnableMessage(infoid);
            // true is passed whatever the send outcome, because sendEnableMessage catches its own
            // errors and returns nothing.
            el.callAfterHandleEnableEvent(true);
            logger.info("has sent an IS id:" + infoid );
        }

        public ISMessageSender(String infoid,ExplorerEnableCallbackListener el){
            this.infoid = infoid;
            this.el = el;
        }

        public void setInfoid(String infoid) {
            this.infoid = infoid;
        }

        public void setEl(ExplorerEnableCallbackListener el) {
            this.el = el;
        }
    }

    /**
     * Posts a desktop notice from "OriChannel" to the current user with fixed type 0 and group 4.
     * A command that opens the OriChannel app is attached only when a sent message is given, and
     * it carries no data from that message. Failures are only logged.
     */
    public void toMsgCenter(String notifyTitle, String notifyContent, ComMessage sendMsg){
        try {
            Message message = new Message();
            message.setSource("OriChannel");
            message.setTitle(notifyTitle);
            message.setContent(notifyContent);
            message.setDestination("System");
            message.setType(0);
            message.setGroupId(4);
            message.getBroadcastPolicy().setType(0); // 发送到当前用户的桌面
            message.getNotifyUserPolicy().setType(2);//通知当前登录用户

            if(sendMsg!=null) {
                JSONObject command = new JSONObject();
                command.put("appname", "OriChannel");
                command.put("params", new JSONArray());
                command.put("action", "");
                command.put("openflag", true);

                message.setCommand(command.toString());
            }
            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception e) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
        }

    }

    /**
     * Asks the explorer service to write the snippet to filepath and returns its Boolean. It
     * returns false if the call throws.
     */
    public Boolean exportInfoSnippet(InfoSnippet infosnippet,String filepath){
        try{
            JSONObject Info = new JSONObject();
            Info.put("infosnippet",infosnippet);
            Info.put("filepath",filepath);
            return (Boolean)Service.execute("OriExplorerService.exportInfoSnippet",Info,true);
        }catch (Exception ex){
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return false;
    }
}
