/*
 * Connects the time-flow module to cloud messaging on the "timeflow" channel. It wraps the
 * transmit service for listeners, message queries, attachments, status and sending, and it turns
 * card JSON received from the cloud into local info snippets through addIS and updIS: bodyData
 * fields go into the snippet's mainstruct, then a source record, then the pre-save hook, then a
 * TimeInfo passed to TimeFlowServiceUtils. isTodo and transNodeId classify node ids against fixed
 * id tables, and that choice decides which field set addIS, notifyMCForReceiveMsg and
 * getShareMessageType use. The remaining static helpers post message-center notices, format dates,
 * and wrap or truncate text by measured pixel width.
 */
package com.dordenia.app.timeflow.cloud.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.cloud.share.CheckCloudAlertFrame;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * 名称:CloudUtils
 * 描述:同步到云端涉及的工具类
 */
public class CloudUtils {

    static private Logger logger = OriLog.getLogger(CloudUtils.class);
    private static final String toDoNodeIdSet = "1020,1046,1069,1099,1138,1148,1164,1174,1203,1229,1256,1258";
    /**
     * Shared adapter used for localized strings; several methods below also call
     * UIAdapterUtil.getInstance() directly to measure text widths.
     */
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    public enum ShareMessageType{TODO, MEMORIAL,INFO}

    /**
     * 转义查询条件中字符串字面量里的单引号
     */
    private static String escapeSql(String value) {
        // String.valueOf turns a null argument into the text "null" rather than throwing. Doubling
        // every single quote keeps the value inside a quoted SQL literal: ab'c becomes ab''c.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 添加传输消息监听
     */
    public static void addTransmitListener(TransmitListener listener) {
        try {
            // Registers under the fixed "timeflow" key. A failure is only logged, so the caller
            // cannot tell whether the listener was added.
            TransmitService.getInstance().addTransmitListener("timeflow", listener);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 移除传输消息监听
     */
    public static void removeTransmitListener() {
        try {
            // Removal needs only the channel name and takes no listener argument. Failures are
            // logged, not thrown.
            TransmitService.getInstance().removeTransmitListener("timeflow");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 查询未处理的接收消息列表
     *
     * @return 未处理的消息列表
     */
    public static List<TransMessage> queryTransMessage() {
        // Starts empty so that a failed query returns an empty list rather than null.
        List<TransMessage> retList = new ArrayList<TransMessage>();

        try {
            // Uses the same handlestate, transtype and channel filter as getTransMessage, so both
            // see the same set of messages.
            String condition = "handlestate=0 and transtype=1 and channel='" + "timeflow" + "'";
            retList = TransmitService.getInstance().queryMessage(condition);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return retList;
    }

    /**
     * 查询未处理的接收消息
     *
     * @param msgId 消息编号
     * @return 未处理的消息，不存在时返回null
     */
    public static TransMessage getTransMessage(String msgId) {
        try {
            // msgId is escaped because it is spliced into the condition text. Because
            // handlestate=0 is part of the filter, a message already marked handled is not found
            // and null comes back.
            String condition = "msgid='" + escapeSql(msgId) + "'" + " and handlestate=0 and transtype=1 and channel='" + "timeflow" + "'";
            List<TransMessage> list = TransmitService.getInstance().queryMessage(condition);
            // If several rows match, only the first is returned. An empty result and any exception
            // both give null.
            if (list.isEmpty()) {
                return null;
            } else {
                return list.get(0);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * 从云端获取消息的发送状态
     *
     * @param msgId
     * @return
     * @throws Exception
     */
    public static int getTransMessageStatus(String msgId) throws Exception {
        // Unlike the query helpers, this wrapper and the two attachment loaders let exceptions
        // reach the caller.
        return TransmitService.getInstance().getMessageStatusFromCloud(msgId);
    }

    /**
     * 加载消息附件
     *
     * @param msgid    消息编号
     * @param attachid 附件编号
     * @param listener 加载情况监听器
     * @return 附件在本地的路径
     * @throws java.lang.Exception
     */
    public static String loadTransMessageAttachment(String msgid, String attachid, CloudClientListener listener) throws Exception {
        return TransmitService.getInstance().loadMessageAttachment(msgid, attachid, listener);
    }

    /**
     * 加载消息指定格式的附件
     *
     * @param msgid    消息编号
     * @param attachid 附件编号
     * @param format   附件格式（指定需要目标格式, 转换后的附件后缀名）
     * @param listener 加载情况监听器
     * @return 附件在本地的路径
     * @throws java.lang.Exception
     */
    public static String loadTransMessageAttachment(String msgid, String attachid, String format, CloudClientListener listener) throws Exception {
        return TransmitService.getInstance().loadMessageAttachment(msgid, attachid, format, listener);
    }

    /**
     * 设置接收消息为已处理状态
     *
     * @param msgId 消息编号
     */
    public static void setTransMessageHandled(String msgId) {
        // Calls setMessageHandled with the id alone. setTransMessageHandledToLocal calls the same
        // method with an extra false argument, and that flag is the only difference between them.
        TransmitService.getInstance().setMessageHandled(msgId);
    }

    /**
     * 设置接收消息为已处理状态
     *
     * @param msgId 消息编号
     */
    public static void setTransMessageHandledToLocal(String msgId) {
        // Same message id as setTransMessageHandled, but the service is given false as a second
        // argument.
        TransmitService.getInstance().setMessageHandled(msgId, false);
    }

    /**
     * 已废弃，不执行任何操作，始终返回true
     *
     * @param message 消息
     */
    @Deprecated
    public static boolean storeTransMessageToCloud(TransMessage message) {
        return true;
    }

    /**
     * 从云端存储中清理指定消息
     *
     * @param msgId
     */
    public static void deleteTransMessageFromCloud(String msgId) {
        TransmitService.getInstance().deleteMessageFromCloudStore(msgId);
    }

    /**
     * 获取缓存的消息，发送或接收
     *
     * @param msgId 消息编号
     * @return 消息对象
     */
    public static TransMessage getTransMessageFromCloud(String msgId) {
        return TransmitService.getInstance().getMessageFromCloudStore(msgId);
    }

    /**
     * 获取发送内容限制的最大值，字节
     */
    public static int getMaxSendSize() {
        return TransmitService.getInstance().getMaxSendSize();
    }

    public static String sendTransMessage(TransMessage message) {
        // Returns whatever the transmit service returns for the send; there is no exception
        // handling here.
        return TransmitService.getInstance().sendMessage(message);
    }

    /**
     * 根据ContactItem列表获取相应地址信息：id为以";"分隔的账号，name为账号到名称的映射
     * @param contacts
     * @return 地址信息
     * @throws com.dordenia.platform.json.JSONException
     */
    public static com.dordenia.platform.json.JSONObject getCloudAddressFromContactItem(List<OContactItem> contacts) throws JSONException {
        // Builds {"id": "a;b", "name": {account: name, ...}} from the contacts.
        com.dordenia.platform.json.JSONObject retObj = new com.dordenia.platform.json.JSONObject();

        String id = "";
        com.dordenia.platform.json.JSONObject nameObj = new com.dordenia.platform.json.JSONObject();

        // Each contact adds one account to the id string and one account-to-name pair. A null or
        // empty name falls back to the account itself.
        for (int i = 0; i < contacts.size(); i++) {
            OContactItem contactItem = contacts.get(i);
            String name = contactItem.getName();
            String account = contactItem.getContactAccount();

            if (name == null || name.isEmpty()) {
                name = account;
            }

            nameObj.put(account, name);
            id += account + ";";
        }

        // Drops the trailing ';': accounts a and b give "a;b;" and then "a;b". The list must not
        // be empty, because then id is "" and substring(0, -1) throws.
        retObj.put("id", id.substring(0, id.length() - 1));
        retObj.put("name", nameObj);

        return retObj;
    }

    /**
     * 根据ContactItem列表获取相应邮件地址信息：以";"分隔的"名称<账号>"
     * @param contacts
     * @return 地址信息
     * @throws com.dordenia.platform.json.JSONException
     */
    public static String getEmailAddressFromContactItem(List<OContactItem> contacts) throws JSONException {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < contacts.size(); i++) {
            OContactItem contactItem = contacts.get(i);
            String name = contactItem.getName();
            String account = contactItem.getContactAccount();

            if (name == null || name.isEmpty()) {
                name = account;
                if (name.indexOf("@") > 0) {
                    name = name.substring(0,name.indexOf("@"));
                }
            }

            builder.append(name).append("<").append(account).append(">");

            // The separator goes only between entries, so one contact gives no ';' and an empty
            // list gives an empty string.
            if (i != contacts.size() -1) {
                builder.append(";");
            }
        }

        return builder.toString();
    }

    /**
     * Reports a conflict when any info snippet with this title exists under the node that
     * getRealNodeId resolves. Unlike the three-argument form, it excludes no snippet by id.
     */
    public static boolean detectConflict(String localTitle,String nodeId){
        nodeId = getRealNodeId(nodeId);
        List<InfoSnippet> retList = TfExplorerProcessor.getInfoSnippets(nodeId, localTitle);

        return !retList.isEmpty();
    }

    /**
     * Resolves the node the same way as the two-argument form. It then reports a conflict only
     * when a same-titled snippet has an id other than infoId, so the card being edited is never
     * counted against itself. A null or empty result gives false.
     */
    public static boolean detectConflict(String localTitle,String nodeId,String infoId) {
        boolean hasConflict = false;
        nodeId = getRealNodeId(nodeId);
        List<InfoSnippet> retList = TfExplorerProcessor.getInfoSnippets(nodeId, localTitle);

        if(retList != null && !retList.isEmpty()){
            for (InfoSnippet info : retList)
            {
                if (!info.getId().equals(infoId))
                {
                    return true;
                }
            }
        }
        return hasConflict;
    }

    public static String getRealNodeId(String nodeId)
    {
        Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
        boolean isTodo = isTodo(nodeId);

        if (percnode == null)
        {
            nodeId = isTodo ? "1138" : "1316";
        }
        else if (!isTodo)
        {
            for (Percnode pNode : percnode.getChildren())
            {
                if (!pNode.isIsUserDefined())
                {
                    nodeId = pNode.getId();
                    break;
                }
            }
        }

        return nodeId;
    }

    /**
     * 更新信息卡
     *
     * @param localTitle     信息卡标题
     * @param bodyData       需保存的更新内容
     * @param localPips        信息卡
     * @param attachImage     云端是否有附件
     * @param attachmentPath     云端附件传来的路径
     */
    public static String updIS(String localTitle, JSONObject bodyData, TimeCard localPips, boolean attachImage, String attachmentPath) {
        // Loads the existing snippet named by the card's isid and tpid, and its mainstruct is then
        // edited in place. This lookup sits outside the try, so a failure here reaches the caller
        // instead of being logged.
        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(localPips.getIsid(), localPips.getTpid(), false);
        MainStruct mainstruct = infoSnippet.getMainstruct();
        String isid = null;
        try {
            // Becomes true only when an existing attachment file is attached below. It is passed
            // as updateTimeInfo's third argument.
            boolean updateUnstruData = false;

            // createtime and updatetime are written only when present, so an update that omits
            // them leaves the stored timestamps in place.
            if (bodyData.has("createtime")) {
                mainstruct.put("createdtime", OriDate.getDate(bodyData.optLong("createtime")));
            }
            if (bodyData.has("updatetime")) {
                mainstruct.put("updatedtime", OriDate.getDate(bodyData.optLong("updatetime")));
            }
            if (localPips.getInfocat().contains("2005")) {
                mainstruct.put("localtitle", localTitle);
                mainstruct.put("affipersonal", bodyData.optString("createby"));

                // procname is written only when infocat also contains 1256. This matches addIS,
                // which writes it only for node id 1256.
                if( localPips.getInfocat().contains("1256") ){
                    mainstruct.put("procname", bodyData.optString("procname"));
                }

                mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
                mainstruct.put("procstarttime", OriDate.getDate(bodyData.optLong("start")));
                mainstruct.put("procendtime", OriDate.getDate(bodyData.optLong("end")));
                // Both time types default to 0 when absent. getTimeString formats type 0 as date
                // plus time and type 1 as date only.
                mainstruct.put("procstarttime_datetimetype", bodyData.optInt("starttimetype",0));
                mainstruct.put("procendtime_datetimetype", bodyData.optInt("endtimetype",0));
                mainstruct.put("labelpersonname", bodyData.optString("connectby"));
                mainstruct.put("phoneno", bodyData.optString("connectphone"));
                mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
                mainstruct.put("labeladdress", bodyData.optString("location"));
                mainstruct.put("note", bodyData.optString("comment"));
                mainstruct.put("processmark", true);

                // A cycle object writes cycle_endtime and cycle_type, and also cycle_unit and
                // cycle_frequency for cycleid 11. Without a cycle object none of these keys are
                // written, so values already in the loaded mainstruct stay as they were.
                if (bodyData.optJSONObject("cycle") != null)
                {
                    JSONObject cycleJson = bodyData.optJSONObject("cycle");
                    int cycleid = cycleJson.optInt("cycleid");
                    long cycleendtime = cycleJson.optLong("cycleendtime", 0);
                    // A missing, zero or negative end time stores null for cycle_end_time; a
                    // positive value is converted with OriDate.getDate.
                    if (cycleendtime <= 0)
                    {
                        mainstruct.put("cycle_endtime", null);
                    }
                    else
                    {
                        mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
                    }
                    JSONObject subJson = cycleJson.optJSONObject("cycletype");
                    int type = 0;
                    int frequency = 0;
                    String selection = null;
                    // Without a cycletype object, type and frequency stay 0 and selection stays
                    // null, which the checks below treat the same as an empty selection.
                    if (subJson != null)
                    {
                        type = subJson.optInt("type", 0);
                        frequency = subJson.optInt("frequency", 0);
                        selection = subJson.optString("selection", "");
                    }
                    // cycle_type is the id alone or "id-selection". For example, cycleid 11 with
                    // selection "2" gives "11-2", and with no selection gives "11". Only id 11
                    // also stores the unit and frequency.
                    if (cycleid == 11)
                    {
                        if (selection != null && !selection.isEmpty())
                        {
                            mainstruct.put("cycle_type", cycleid + "-" + selection);
                        }
                        else
                        {
                            mainstruct.put("cycle_type", cycleid + "");
                        }
                        mainstruct.put("cycle_unit", type);
                        mainstruct.put("cycle_frequency", frequency);
                    }
                    else
                    {
                        // For any other id, an empty selection is replaced by one computed by
                        // calcDefaultSelection from the start date and the id. The bare id is
                        // stored only if that result is empty too; for example, cycleid 3 with
                        // computed default d gives "3-d".
                        if (selection != null && !selection.isEmpty())
                        {
                            mainstruct.put("cycle_type", cycleid + "-" + selection);
                        }
                        else
                        {
                            String defaultSelection = TimeFlowUtil.calcDefaultSelection(OriDate.getDate(bodyData.optLong("start")), cycleid);
                            if (defaultSelection != null && !defaultSelection.isEmpty())
                            {
                                mainstruct.put("cycle_type", cycleid + "-" + defaultSelection);
                            }
                            else
                            {
                                mainstruct.put("cycle_type", cycleid + "");
                            }
                        }
                    }
                }

                UnstruData unstruData = new UnstruData();
                // The attachment is replaced only when attachImage is set, a path is given and the
                // file exists. Otherwise the snippet keeps the unstructured data it was loaded
                // with.
                if (attachImage && attachmentPath != null) {
                    File attachmentFile = new File(attachmentPath);
                    if (attachmentFile.exists()) {
                        updateUnstruData = true;
                        unstruData.setPath(attachmentPath);
                        String ext = attachmentFile.getName();
                        // The format is the text after the last dot of the file name, or the whole
                        // name if it has no dot: a.b.png gives png, and readme gives readme.
                        if (ext.contains(".")) {
                            ext = ext.substring(ext.lastIndexOf(".") + 1);
                        }
                        unstruData.setFormat(ext);
                        unstruData.setSize(attachmentFile.length());
                        infoSnippet.setUnstruData(unstruData);
                    }
                }
            } else {
                mainstruct.put("localtitle", localTitle);
                // calendartype is copied only when it is non-blank, so an empty value keeps the
                // stored calendar type.
                if (bodyData.optString("calendartype") != null && !bodyData.optString("calendartype").trim().equals("")) {
                     mainstruct.put("calendartype", bodyData.optString("calendartype"));
                }
                mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
                mainstruct.put("procname", bodyData.optString("procname"));
                mainstruct.put("note", bodyData.optString("comment"));
                mainstruct.put("affipersonal", bodyData.optString("affipersonal"));
                mainstruct.put("commemortime", OriDate.getDate(bodyData.optLong("commemortime")));
                mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
                // labeltime is read from the key createdtime, while mainstruct's createdtime above
                // comes from createtime; these are two different keys.
                mainstruct.put("labeltime", OriDate.getDate(bodyData.optLong("createdtime")));
                mainstruct.put("eventname", bodyData.optString("eventname"));
                mainstruct.put("processmark", true);
            }
            // The existing source object is reused and only its id and channel are overwritten.
            // addIS, by contrast, builds a new InfoSource with srcType 3.
            InfoSource source = infoSnippet.getSource();
            source.setSrcId(bodyData.optString("id"));
            source.setSrcChannel("OriTimeFlow");

            // The pre-save hook can stop the save. updIS then returns null without calling
            // updateTimeInfo, whereas addIS returns an empty string in the same case.
            if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(infoSnippet)) {
                return null;
            }

            TimeInfo timeInfo = new TimeInfo();
            timeInfo.setInfoSnippet(infoSnippet);
            if (localPips.getInfocat().contains("2005")) {
                timeInfo.setAfterTimeLen(bodyData.optInt("endremindtime", -1));
            }
            timeInfo.setMainCardID(bodyData.optString("id"));
            timeInfo.setMoreFields(bodyData.optJSONObject("morefields"));
            // origin and presrc come from the local card, so any values bodyData holds for these
            // keys are not used on update.
            timeInfo.setOrigin(localPips.getOrigin());
            timeInfo.setPresrc(localPips.getPresrc());


            // isid is assigned only by this final call, so an exception anywhere earlier in the
            // try is logged and the method returns null.
            isid = TimeFlowServiceUtils.updateTimeInfo(timeInfo, false, updateUnstruData);
            if (isid != null && !isid.isEmpty()) {
                logger.info("savetocloud add infosnippet success,isid:" + isid);
            } else {
                logger.info("savetocloud add infosnippet failed");
            }
            return isid;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return isid;
    }

    /**
     * 将云端生成的信息卡信息保存到本地
     *
     * @param localTitle
     * @param bodyData       需保存的信息
     * @param attachmentPath 云端附件传来的路径
     */
    public static String addIS(String localTitle, JSONObject bodyData, boolean attachImage, String attachmentPath) {
        // Starts as "" so that both the veto path and the exception path return an empty string
        // rather than null.
        String isid = "";
        try {
            String nodeId = bodyData.optString("type");
            boolean isTodo = isTodo(nodeId);
            Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
            if (percnode == null) {
                //默认为处理
                nodeId = isTodo ? "1138" : "1045";
            }
            String threeLevelNodeId = transNodeId(nodeId, isTodo);
            InfoSnippet infoSnippet = OISEditorProcessor.initInfoSnippet(threeLevelNodeId);
            MainStruct mainstruct = infoSnippet.getMainstruct();
            if (bodyData.has("createtime")) {
                mainstruct.put("createdtime", OriDate.getDate(bodyData.optLong("createtime")));
            }
            if (bodyData.has("updatetime")) {
                mainstruct.put("updatedtime", OriDate.getDate(bodyData.optLong("updatetime")));
            }
            if (!isTodo) {
                mainstruct.put("localtitle", localTitle);
                // calendartype is copied only when it is non-blank, leaving whatever
                // initInfoSnippet set otherwise.
                if (bodyData.optString("calendartype") != null && !bodyData.optString("calendartype").trim().equals("")) {
                    mainstruct.put("calendartype", bodyData.optString("calendartype"));
                }

                mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
                mainstruct.put("procname", bodyData.optString("procname"));
                mainstruct.put("note", bodyData.optString("comment"));
                mainstruct.put("affipersonal", bodyData.optString("affipersonal"));
                mainstruct.put("commemortime", OriDate.getDate(bodyData.optLong("commemortime")));
                mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
                mainstruct.put("labeltime", OriDate.getDate(bodyData.optLong("createdtime")));
                mainstruct.put("eventname", bodyData.optString("eventname"));
                mainstruct.put("processmark", true);
                // Memorial-style snippets always get an htmlx body of size 0 with no path.
                UnstruData unstruData = new UnstruData();
                unstruData.setFormat("htmlx");
                unstruData.setSize(0L);
                infoSnippet.setUnstruData(unstruData);
            } else {
                mainstruct.put("localtitle", localTitle);
                mainstruct.put("affipersonal", bodyData.optString("createby"));
                // Compared with the node id after the fallback, not with the mapped id.
                if( nodeId.equals("1256") ){
                    mainstruct.put("procname", bodyData.optString("procname"));
                }

                mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
                mainstruct.put("procstarttime", OriDate.getDate(bodyData.optLong("start")));
                mainstruct.put("procendtime", OriDate.getDate(bodyData.optLong("end")));
                mainstruct.put("procstarttime_datetimetype", bodyData.optInt("starttimetype",0));
                mainstruct.put("procendtime_datetimetype", bodyData.optInt("endtimetype",0));
                mainstruct.put("labelpersonname", bodyData.optString("connectby"));
                mainstruct.put("phoneno", bodyData.optString("connectphone"));
                mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
                mainstruct.put("labeladdress", bodyData.optString("location"));
                mainstruct.put("note", bodyData.optString("comment"));
                mainstruct.put("processmark", true);
                // Same cycle handling as updIS. Without a cycle object, this code writes no cycle
                // keys to the new snippet.
                if (bodyData.optJSONObject("cycle") != null)
                {
                    JSONObject cycleJson = bodyData.optJSONObject("cycle");
                    int cycleid = cycleJson.optInt("cycleid");
                    long cycleendtime = cycleJson.optLong("cycleendtime", 0);
                    if (cycleendtime <= 0)
                    {
                        mainstruct.put("cycle_endtime", null);
                    }
                    else
                    {
                        mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
                    }
                    JSONObject subJson = cycleJson.optJSONObject("cycletype");
                    int type = 0;
                    int frequency = 0;
                    String selection = null;
                    if (subJson != null)
                    {
                        type = subJson.optInt("type", 0);
                        frequency = subJson.optInt("frequency", 0);
                        selection = subJson.optString("selection", "");
                    }
                    if (cycleid == 11)
                    {
                        if (selection != null && !selection.isEmpty())
                        {
                            mainstruct.put("cycle_type", cycleid + "-" + selection);
                        }
                        else
                        {
                            mainstruct.put("cycle_type", cycleid + "");
                        }
                        mainstruct.put("cycle_unit", type);
                        mainstruct.put("cycle_frequency", frequency);
                    }
                    else
                    {
                        if (selection != null && !selection.isEmpty())
                        {
                            mainstruct.put("cycle_type", cycleid + "-" + selection);
                        }
                        else
                        {
                            String defaultSelection = TimeFlowUtil.calcDefaultSelection(OriDate.getDate(bodyData.optLong("start")), cycleid);
                            if (defaultSelection != null && !defaultSelection.isEmpty())
                            {
                                mainstruct.put("cycle_type", cycleid + "-" + defaultSelection);
                            }
                            else
                            {
                                mainstruct.put("cycle_type", cycleid + "");
                            }
                        }
                    }
                }

                UnstruData unstruData = new UnstruData();
                if (attachImage && attachmentPath != null) {
                    File attachmentFile = new File(attachmentPath);
                    if (attachmentFile.exists()) {
                        unstruData.setPath(attachmentPath);
                        String ext = attachmentFile.getName();
                        if (ext.contains(".")) {
                            ext = ext.substring(ext.lastIndexOf(".") + 1);
                        }
                        unstruData.setFormat(ext);
                        unstruData.setSize(attachmentFile.length());
                    } else {
                        unstruData.setFormat("zip");
                        unstruData.setSize(0L);
                    }
                } else {
                    unstruData.setFormat("zip");
                    unstruData.setSize(0L);
                }
                infoSnippet.setUnstruData(unstruData);
            }
            // A new source replaces whatever initInfoSnippet set. Its srcId is the cloud card id,
            // the same value that is stored as the main card id below.
            InfoSource source = new InfoSource();
            source.setSrcId(bodyData.optString("id"));
            source.setSrcChannel("OriTimeFlow");
            source.setSrcType(3);
            infoSnippet.setSource(source);

            // The snippet is archived under the cloud channel type and the current user's id.
            infoSnippet.setArchivedChannelType(ChannelType.CYDOWCLOUD);
            infoSnippet.setArchivedChannelAccount(TimeFlowServiceUtils.getCurrentUserId());

            if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(infoSnippet)) {
                return isid;
            }

            TimeInfo timeInfo = new TimeInfo();
            timeInfo.setInfoSnippet(infoSnippet);
            timeInfo.setMainCardID(bodyData.optString("id"));
            if (isTodo) {
                timeInfo.setAfterTimeLen(bodyData.optInt("endremindtime", -1));
            }
            timeInfo.setMoreFields(bodyData.optJSONObject("morefields"));
            // origin and presrc are read from bodyData here, whereas updIS copies them from the
            // local card.
            timeInfo.setOrigin(bodyData.optJSONObject("origin"));
            timeInfo.setPresrc(bodyData.optJSONObject("presrc"));

            // addTimeInfo is the last step in the try, so an exception before it returns the
            // initial empty string.
            isid = TimeFlowServiceUtils.addTimeInfo(timeInfo, false);
            if (isid != null && !isid.isEmpty()) {
                logger.info("savetocloud add infosnippet success,isid:" + isid);
            } else {
                logger.info("savetocloud add infosnippet failed");
            }
            return isid;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return isid;
    }

    public static boolean isTodo(String nodeId){
        return toDoNodeIdSet.contains(nodeId);
    }

    /**
     * Maps a node id through one of two fixed tables, selected by isTodo: (1138, true) gives 1416
     * and (1045, false) gives 1316. An id missing from the chosen table gives "", and
     * getShareMessageType relies on that to tell a memorial id from an unknown one.
     */
    public static String transNodeId(String nodeId, boolean isTodo){
        String threeLevelNodeId = "";

        if (isTodo)
        {
            if (nodeId.equals("1046"))
            {
                threeLevelNodeId = "1317";
            }
            else if (nodeId.equals("1164"))
            {
                threeLevelNodeId = "1444";
            }
            else if (nodeId.equals("1258"))
            {
                threeLevelNodeId = "1552";
            }
            else if (nodeId.equals("1229"))
            {
                threeLevelNodeId = "1522";
            }
            else if (nodeId.equals("1203"))
            {
                threeLevelNodeId = "1490";
            }
            else if (nodeId.equals("1256"))
            {
                threeLevelNodeId = "1550";
            }
            else if( nodeId.equals("1138") ){
                threeLevelNodeId = "1416";
            }
            else if( nodeId.equals("1099") ){
                threeLevelNodeId = "1377";
            }
            else if( nodeId.equals("1069") ){
                threeLevelNodeId = "1341";
            }
            else if( nodeId.equals("1174") ){
                threeLevelNodeId = "1455";
            }
            else if( nodeId.equals("1148") ){
                threeLevelNodeId = "1427";
            }
            else if( nodeId.equals("1020") ){
                threeLevelNodeId = "1290";
            }
        }
        else
        {
            if (nodeId.equals("1045"))
            {
                threeLevelNodeId = "1316";
            }
            else if (nodeId.equals("1163"))
            {
                threeLevelNodeId = "1443";
            }
            else if (nodeId.equals("1261"))
            {
                threeLevelNodeId = "1556";
            }
            else if (nodeId.equals("1228"))
            {
                threeLevelNodeId = "1521";
            }
            else if (nodeId.equals("1202"))
            {
                threeLevelNodeId = "1489";
            }
            else if( nodeId.equals("1095") ){
                threeLevelNodeId = "1373";
            }
            else if( nodeId.equals("1068") ){
                threeLevelNodeId = "1340";
            }
            else if( nodeId.equals("1173") ){
                threeLevelNodeId = "1454";
            }
            else if( nodeId.equals("1146") ){
                threeLevelNodeId = "1425";
            }
            else if( nodeId.equals("1019") ){
                threeLevelNodeId = "1289";
            }
        }

        return threeLevelNodeId;
    }

    /**
     * 查询首页待提取消息列表
     * @return 消息id、发送者的所有分享
     */
    public static List<TransMessage> queryMessageListFromCloud() {

        // Queries the cloud store for the timeflow channel only; no further filtering is done
        // here.
        return TransmitService.getInstance().queryMessageFromCloudStore("timeflow");
    }

    /**
     * 将日期转换成指定格式的字符串（如：xxxx年mm月dd日 周x）
     * @param time(millis)
     * @return string
     */
    public static String changeTimeFormat(long time){
        Date date = new Date(time);
        Calendar calendar= Calendar.getInstance();
        calendar.setTime(date);
        // Formats with the localized pattern TimeFlow_Cloud_Msg_DateFormat, so the output layout
        // depends on the locale resources.
        String dateFormat = adapterUtil.getLocalString("TimeFlow_Cloud_Msg_DateFormat");
        String dateStr = OriDate.formatDate(date,dateFormat);

        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the index is 0 to 6 and
        // selects TimeFlow_DayOfWeek_0 through TimeFlow_DayOfWeek_6.
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String dateMid =  UIAdapterUtil.getInstance().getLocalString("TimeFlow_DayOfWeek_" + index);

        // Every space in the formatted date gets the weekday inserted: "A B" becomes "A W B". If
        // the pattern has no space, no weekday is added.
        dateStr = dateStr.replace(" ", " " + dateMid + " ");
        return dateStr;
    }

    /**
     * 自动折行
     *
     * @param maxLength 长度
     * @param maxLine   行数
     * @param font      字体
     * @param rawText   原内容
     * @return html格式字符串
     */
    public static String autoNewLine(int maxLength, int maxLine, Font font, String rawText) {
        int length;
        StringBuilder builder = new StringBuilder();
        char[] chars = rawText.toCharArray();
        int totalLength = 0;
        int totalLine = 0;
        for (int i = 0; i < chars.length; i++) {
            // Each character is measured on its own and added to a running width for the current
            // line.
            length = UIAdapterUtil.getInstance().getStringW(font, String.valueOf(chars[i]));
            totalLength += length;
            // When the running width reaches maxLength, a <br/> goes before the current character
            // and the count restarts at 0.
            if (totalLength >= maxLength) {
                totalLine++;
                // When the number of breaks reaches maxLine, the last three characters already
                // written are overwritten with "..." and the loop stops without writing the
                // current character. With maxLine 2, the first overflow inserts a break and the
                // second one truncates.
                if (totalLine >= maxLine) {
                    builder.replace(builder.length() - "...".length(), builder.length(), "...");
                    break;
                }
                builder.append("<br/>");
                builder.append(chars[i]);
                totalLength = 0;
            } else {
                builder.append(chars[i]);
            }
        }
        return builder.toString();
    }


    /**
     * 从联系人访问服务获取联系人信息
    * @param selective
     * @return 返回contactsContact后续需转成ContactItem.
     */
    public static Object getSelectiveOnes(Object selective){
        // Calls the contacts service by name, passing selective under the key "selective". The
        // result is cast to a list without checking, and any exception leaves the empty list as
        // the result.
        List<ContactsContact> retList = new ArrayList<ContactsContact>();
        try
        {
            com.dordenia.platform.json.JSONObject Info = new com.dordenia.platform.json.JSONObject();
            Info.put("selective", selective);
            retList = (List) Service.execute("OriContactsService.getSelectiveOnes", Info, true);
        } catch (Exception ex)  {
            logger.error(OriLog.logStack(ex));
        }
        return retList;
    }

    /**
     * 显示未开通云服务提示框
     * @param lockFrame
     */
    public static void showNoCloudIdAlert(OBaseFrame lockFrame){
        CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
        // The alert is opened first and then locked to the given frame.
        alertFrame.open();
        alertFrame.lockFrame(lockFrame);
    }

    public static void notifyMCForReceiveMsg(TransMessage transMessage) {
        try
        {
            Message message = new Message();

            message.setSource("OriTimeFlow");
            message.setDestination("System");
            message.setModuleId("OriTimeFlow");

            message.setGroupId(1);

            ShareMessageType shareMessageType = getShareMessageType(transMessage);

            if (shareMessageType == ShareMessageType.TODO || shareMessageType == ShareMessageType.MEMORIAL) {
                message.setBizType(9);
                // The sender JSON is looked up by sender id, giving an empty title when there is
                // no entry.
                String name = transMessage.getSender().optString(transMessage.getSenderId(),"");

                JSONObject body = transMessage.getBody();
                String nodeId= body.optJSONObject("data").optString("type");

                message.setTitle(name);

                String content1 = transMessage.getSubject()!=null?transMessage.getSubject():"";
                String content2  = "" ;
                SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd") ;
                if ( isTodo(nodeId) ){
                    message.setPosTitle(adapterUtil.getLocalString("TimeFlow_MsgCenter_NewMsg_ToDo"));
                    Date sdate = OriDate.getDate(transMessage.getBody().optJSONObject("data").optLong("start"));
                    int sdateType = transMessage.getBody().optJSONObject("data").optInt("starttimetype",0);
                    Date edate = OriDate.getDate(transMessage.getBody().optJSONObject("data").optLong("end"));
                    int edateType = transMessage.getBody().optJSONObject("data").optInt("endtimetype");
                    String start = getTimeString(sdate,sdateType);
                    String end = getTimeString(edate,edateType);

                    content2 = adapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Start") + "：" + start + "  "+
                            adapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_End")+"："+ end;
                }else{
                    message.setPosTitle(adapterUtil.getLocalString("TimeFlow_MsgCenter_NewMsg_Memorial"));
                    Date sdate = OriDate.getDate(transMessage.getBody().optJSONObject("data").optLong("commemortime"));
                    String calendar = transMessage.getBody().optJSONObject("data").optString("calendartype");
                    // A calendartype of "1" shows the date converted by solarToLunar, and any
                    // other value shows it as yyyy-MM-dd.
                    if( calendar != null && calendar.trim().equals("1") ){//农历
                        content2 = adapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Memorial")+"：" + ChineseCalendarUtils.solarToLunar(sdate);
                    }else{
                        content2 = adapterUtil.getLocalString("TimeFlow_MsgCenter_NoticeType_Memorial")+"：" + dateFormat.format(sdate);
                    }
                }

                com.dordenia.platform.json.JSONObject content = new com.dordenia.platform.json.JSONObject();
                content.put("content1", content1);
                content.put("content2", content2);
                // This branch passes a JSON object to setContent, while the INFO branch passes a
                // JSON string.
                message.setContent(content);

            } else {
                message.setBizType(11);

                String title = transMessage.getSender().optString(transMessage.getSenderId(), "");
                message.setTitle(title);

                com.dordenia.platform.json.JSONObject body = transMessage.getBody();
                com.dordenia.platform.json.JSONObject content = new com.dordenia.platform.json.JSONObject();

                Object data = body.opt("data");
                // data is used only when it is a JSON object (instanceof is false for null);
                // otherwise the content carries typedispname alone.
                if (data!= null && data instanceof com.dordenia.platform.json.JSONObject) {
                    com.dordenia.platform.json.JSONObject infoData = (com.dordenia.platform.json.JSONObject)data;
                    content.put("localtitle", infoData.opt("localtitle"));
                }
                content.put("typedispname", body.opt("typedispname"));

                message.setContent(content.toString());
            }

            message.setDeletable(false);

            // 命令信息
            com.dordenia.platform.json.JSONObject command = new com.dordenia.platform.json.JSONObject();
            com.dordenia.platform.json.JSONArray params = new com.dordenia.platform.json.JSONArray();
            // The command is {params:[false, msgid], appname, action:"openNewMessage",
            // openflag:false}. The commu helpers build the same shape with the subject id,
            // openCommuDetails and openflag true.
            params.put(false);
            params.put(transMessage.getMsgid());
            command.put("params", params);
            command.put("appname", "OriTimeFlow");
            command.put("action", "openNewMessage");
            command.put("openflag", false);

            message.setCommand(command.toString());

            message.setDataType(0);

            //接收者信息
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);

            // The notice's create time is the transmit message's receive time, not the time of
            // posting.
            message.setCreatetime(transMessage.getReceiveTime());

            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception ex)  {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * dateType 0 gives yyyy-MM-dd HH:mm and 1 gives yyyy-MM-dd. Any other value returns the
     * localized TimeFlow_Info_Unset text without reading date at all.
     */
    public static String getTimeString(Date date,int dateType){
        if (dateType == 0) {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return dateTimeFormat.format(date);
        }
        if (dateType == 1) {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            return dateTimeFormat.format(date);
        }
        return adapterUtil.getLocalString("TimeFlow_Info_Unset");
    }

    /**
     * Sends a notice for a communication subject, first replacing any earlier notice for it. The
     * title is shown in double quotes followed by a localized suffix. cMsg supplies only the
     * receive time.
     */
    public static void notifyMCForCommuMsg(String subjectId, String title, String content, CommuMessage cMsg) {
        try
        {
            Message message = new Message();

            /**
             * message ID: 原消息ID用于同一消息替换原有消息内容。根据相同ID保证只会有1条消息。
             */

            MessageCenter center = MessageCenter.getInstance();
            // LIKE matches any command containing subjectId as a whole quoted JSON string, so a
            // longer id that merely contains it does not match. escapeSql doubles quotes only, so
            // % and _ in subjectId still act as wildcards.
            List<Message> msgList = center.queryMessage("command like '%\"" + escapeSql(subjectId)+"\"%'");


            // Only the first match is deleted, with true passed to deleteMessageById, and its id
            // is reused for the new message. With no match, the new message keeps the id it was
            // created with.
            if (msgList != null && !msgList.isEmpty()) {
                String id = msgList.get(0).getId();
                MessageCenter.getInstance().deleteMessageById(id, true);
                message.setId(id);
            }

            // 基本信息
            message.setSource("OriTimeFlow");
            message.setDestination("System");
            message.setGroupId(1);
            message.setModuleId("OriTimeFlow");
            message.setBizType(10);

            // 标题
            message.setPreTitle("\"");
            message.setTitle(title);
            // preTitle and posTitle put the title in double quotes and add the localized
            // TimeFlow_MsgCenter_CommuMsg_Pos text after the closing quote.
            message.setPosTitle("\"" + adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_Pos"));
            // 内容
            message.setContent(content);

            // 命令信息
            com.dordenia.platform.json.JSONObject command = new com.dordenia.platform.json.JSONObject();

            com.dordenia.platform.json.JSONArray params = new com.dordenia.platform.json.JSONArray();
            params.put(false);
            params.put(subjectId);
            command.put("params", params);
            command.put("appname", "OriTimeFlow");
            command.put("action", "openCommuDetails");
            command.put("openflag", true);

            message.setCommand(command.toString());

            message.setDataType(0);

            //接收者信息
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);

            message.setCreatetime(cMsg.getReceiveTime());

            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception ex)  {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Builds the same replaceable notice as notifyMCForCommuMsg. It differs in storing the notice
     * with addMessage(message, true), already marked stored, notified, checked and deletable,
     * instead of posting it with sendMessage.
     */
    public static void addMCForCommuMsg(String subjectId, String title, String content, CommuMessage cMsg) {
        try
        {
            Message message = new Message();

            /**
             * message ID: 原消息ID用于同一消息替换原有消息内容。根据相同ID保证只会有1条消息。
             */

            MessageCenter center = MessageCenter.getInstance();
            // Same quoted-subject match as in notifyMCForCommuMsg, so % and _ in subjectId behave
            // the same way.
            List<Message> msgList = center.queryMessage("command like '%\"" + escapeSql(subjectId)+"\"%'");


            if (msgList != null && !msgList.isEmpty()) {
                String id = msgList.get(0).getId();
                MessageCenter.getInstance().deleteMessageById(id, true);
                message.setId(id);
            }

            // 基本信息
            message.setSource("OriTimeFlow");
            message.setDestination("System");
            message.setGroupId(1);
            message.setModuleId("OriTimeFlow");
            message.setBizType(10);

            // 标题
            message.setPreTitle("\"");
            message.setTitle(title);
            message.setPosTitle("\"" + adapterUtil.getLocalString("TimeFlow_MsgCenter_CommuMsg_Pos"));
            // 内容
            message.setContent(content);

            // 命令信息
            com.dordenia.platform.json.JSONObject command = new com.dordenia.platform.json.JSONObject();

            com.dordenia.platform.json.JSONArray params = new com.dordenia.platform.json.JSONArray();
            params.put(false);
            params.put(subjectId);
            command.put("params", params);
            command.put("appname", "OriTimeFlow");
            command.put("action", "openCommuDetails");
            command.put("openflag", true);

            message.setCommand(command.toString());

            message.setDataType(0);

            //接收者信息
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);

            //已存储、已提醒、已查看标志
            message.setStorage(true);
            message.setNotified(true);
            message.setChecked(true);
            message.setDeletable(true);

            long millis=System.currentTimeMillis();

            message.setCreatetime(cMsg.getReceiveTime());
            // notifytime is set one millisecond after the current time, while createtime keeps the
            // communication message's receive time.
            message.setNotifytime(new Date(millis + 1));

            MessageCenter.getInstance().addMessage(message, true);
        } catch (Exception ex)  {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Joins every value of the object with ';' in the order its keys are iterated. For example,
     * keys a to "x" and b to "y" give "x;y" when iterated in that order. The object needs at least
     * one key, because otherwise lastIndexOf returns -1 and substring(0, -1) throws.
     */
    public static String getNameFromJson(JSONObject fullNameObj){
        String ret = "";
        Iterator keys = fullNameObj.keys();
        while(keys.hasNext()){
            String key = keys.next().toString();
            String value = fullNameObj.optString(key);
            ret += value + ";";
        }
        ret = ret.substring(0, ret.lastIndexOf(";"));

        return ret;
    }

    /**
     * Layout manager that places nothing, so children keep bounds set elsewhere. Both preferred
     * and minimum size report the parent's current size.
     */
    public static class LayoutAdapter implements LayoutManager {
        public LayoutAdapter() {

        }

        @Override
        public void addLayoutComponent(String string, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return parent.getSize();
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return parent.getSize();
        }

        @Override
        public void layoutContainer(Container parent) {
        }
    }

    /**
     * label文字截取
     *
     * @param label label控件
     * @param width 允许的宽度
     * @param rows  行数
     */
    public static void cutLabelString(JLabel label, int width, int rows) {
        // Strips the html wrapper and rebuilds the text one row at a time. Each row grows one
        // character at a time until its measured width passes width.
        String text = label.getText().replaceAll("<html>", "").replaceAll("</html>", "");
        StringBuilder builder = new StringBuilder("<html>");
        int start = 0;
        int len = 0;
        int row = 0;
        boolean hasCut = false;
        // Stops after rows rows or when the text runs out. On the last allowed row, growth also
        // stops as soon as the text plus "..." would be too wide; "..." is then appended and the
        // rest is dropped.
        while (start + len < text.length() && row < rows) {
            len = 0;
            row++;
            do {
                len++;
                if (start + len > text.length()) {
                    break;
                }
                if (row == rows && UIAdapterUtil.getInstance().getStringW(label.getFont(), text.substring(start, start + len) + "...") > width) {
                    hasCut = true;
                    break;
                }
            } while (UIAdapterUtil.getInstance().getStringW(label.getFont(), text.substring(start, start + len)) <= width);
            // len ends one past the last character that fit, or one past the end of the text, so
            // len - 1 characters are kept and start moves by the same amount. If width fits "abc"
            // but not "abcd", len reaches 4, "abc" is written, and the next row starts at "d".
            builder.append(text.substring(start, start + len - 1));
            if (hasCut) {
                builder.append("...");
            }
            builder.append("<br/>");
            start = start + len - 1;
        }
        // If the rows ran out without a cut, the rest of the text is appended after the final
        // <br/> without further wrapping.
        if (!hasCut) {
            builder.append(text.substring(start, text.length()));
        }
        builder.append("</html>");
        label.setText(builder.toString());
    }


    /**
     * 生成HTMLtext
     *
     * @param contents  内容
     * @param font      字体，用于计算宽度
     * @param isCenter  是否居中显示
     * @param width     控制宽度
     * @param rows      各段内容允许的行数
     * @return HTMLtext
     */
    public static String getHtmlString(String[] contents, Font font, boolean isCenter, int width, int[] rows) {
        // Runs the cutLabelString row algorithm on each content in turn with its own limit
        // rows[i], and joins the results into one html string, centered if requested. rows needs
        // at least contents.length entries.
        String[] texts = new String[contents.length];
        StringBuilder builder = new StringBuilder("<html>");
        if (isCenter) {
            builder.append("<center>");
        }

        for (int i = 0; i < contents.length; i++) {
            texts[i] = contents[i].replaceAll("<html>", "").replaceAll("</html>", "");
            String text = texts[i];
            int start = 0;
            int len = 0;
            int row = 0;
            boolean hasCut = false;
            boolean hasWrap = false;
            while (start + len < text.length() && row < rows[i]) {
                len = 0;
                row++;
                do {
                    len++;
                    if (start + len > text.length()) {
                        break;
                    }

                    // A newline ends the row early. The row keeps the text before the \n, and
                    // start then jumps past the \n. For "ab\ncd", len reaches 3 at "ab\n", "ab"
                    // and <br/> are written, and the next row starts at "c". A newline on the last
                    // allowed row with text left after it counts as a cut.
                    if (text.substring(start, start + len).endsWith("\n")) {
                        hasWrap = true;
                        if (row == rows[i] && start + len < text.length()) {
                            hasCut = true;
                        }

                        break;
                    }

                    if (row == rows[i] && UIAdapterUtil.getInstance().getStringW(font, text.substring(start, start + len) + "...") > width) {
                        hasCut = true;
                        break;
                    }
                } while (UIAdapterUtil.getInstance().getStringW(font, text.substring(start, start + len)) <= width);
                builder.append(text.substring(start, start + len - 1));
                if (hasCut) {
                    builder.append("...");
                }
                builder.append("<br/>");

                // After a newline, start skips len characters, the \n included; after a width
                // overflow it advances len - 1, so the overflowing character starts the next row.
                if (hasWrap) {
                    start += len;
                    hasWrap = false;
                } else {
                    start = start + len - 1;
                }
            }
            if (!hasCut) {
                builder.append(text.substring(start, text.length()));
            }
        }
        if (isCenter) {
            builder.append("</center>");
        }
        builder.append("</html>");

        return builder.toString();
    }

    /**
     * 生成以换行符折行的文本
     *
     * @param contents  内容
     * @param font      字体，用于计算宽度
     * @param width     控制宽度
     * @param rows      各段内容允许的行数
     * @return 折行后的文本
     */
    public static String getLineWrapString(String[] contents, Font font, int width, int[] rows) {
        // Same row algorithm as getHtmlString, but with no html tags and with \n as the row
        // separator.
        String[] texts = new String[contents.length];
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            texts[i] = contents[i];
            String text = texts[i];
            int start = 0;
            int len = 0;
            int row = 0;
            boolean hasCut = false;
            boolean hasWrap = false;
            while (start + len < text.length() && row < rows[i]) {
                len = 0;
                row++;
                do {
                    len++;
                    if (start + len > text.length()) {
                        break;
                    }

                    // Unlike getHtmlString, a newline on the last row never counts as a cut here,
                    // so the text after it is appended by the tail step below.
                    if (text.substring(start, start + len).endsWith("\n")) {
                        hasWrap = true;
                        break;
                    }

                    if (row == rows[i] && UIAdapterUtil.getInstance().getStringW(font, text.substring(start, start + len) + "...") > width) {
                        hasCut = true;
                        break;
                    }

                } while (UIAdapterUtil.getInstance().getStringW(font, text.substring(start, start + len)) <= width);
                builder.append(text.substring(start, start + len - 1));
                if (hasCut) {
                    builder.append("...");
                }
                builder.append("\n");

                if (hasWrap) {
                    start += len;
                    hasWrap = false;
                } else {
                    start = start + len - 1;
                }
            }
            if (!hasCut) {
                builder.append(text.substring(start, text.length()));
            }
        }
        return builder.toString();
    }

    /**
     * 如果没有，就加入，有就不管
     * @param message
     * @param origin
     * @param presrc
     */
    public static void tryCreateCommuRoom(TransMessage message, JSONObject origin, JSONObject presrc,String localTitle){
        // The subject id is the origin user id and the card id joined by "_": user u1 and card c9
        // give "u1_c9".
        String userId = origin.optString("userid");
        JSONObject data = message.getBody().optJSONObject("data");
        String dataId = data.optString("id");
        String subjectId = userId + "_" + dataId;

        // Joins only when no room exists for this subject id, so a repeated call makes no second
        // join. The organizer is the origin user, and the join type and the inviting user come
        // from presrc's way and userid.
        if( CommuService.getInstance().getCommuRoomBySubjectId(subjectId) == null ){
            String subject = localTitle;
            String moduleId = "a3447940-3682-1350-c354-47e751052";
            String organizer = userId;

            CommuJoinWay joinWay = new CommuJoinWay();
            int type = presrc.optInt("way");
            String preUserId = presrc.optString("userid");

            joinWay.setType(type);
            joinWay.setUserId(preUserId);

            CommuService.getInstance().joinToCommuRoom(subjectId,subject,moduleId,organizer,joinWay);
        }


    }

    public static ShareMessageType getShareMessageType(TransMessage message) {
        try {
            JSONObject data = message.getBody().optJSONObject("data");
            if (!data.isNull("infocat") && data.opt("infocat").toString().contains("[1583]") && !data.isNull("localtitle") && !data.isNull("dataview")) {
                return ShareMessageType.INFO;
            } else {
                String nodeId = data.optString("type");
                if (isTodo(nodeId)) {
                    return ShareMessageType.TODO;
                } else if (!transNodeId(nodeId, false).isEmpty()) {
                    return ShareMessageType.MEMORIAL;
                } else {
                    return null;
                }
            }
        } catch(Exception e) {
            return  null;
        }
    }
}
