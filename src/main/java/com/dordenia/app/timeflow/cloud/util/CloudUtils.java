package com.dordenia.app.timeflow.cloud.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.constant.PersonDataSyncRule;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PersonItem;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoDataTransUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.cloud.share.ShareVersionHandler;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.event.TransmitListener;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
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
import java.awt.LayoutManager;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.channel.data.event.DordeniaChannelListener;
import com.dordenia.app.timeflow.cloud.share.CheckCloudAlertFrame;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import java.awt.Font;
import javax.swing.JLabel;

/**
 * Holds only static members; services are reached through their getInstance singletons, static
 * processors, or Service.execute with a service name.
 */
public class CloudUtils {
    /**
     * Most catch blocks below report the full stack through this logger and then return a fallback
     * value instead of rethrowing.
     */
    private static Logger logger
            = OriLog.getLogger(CloudUtils.class);

    /**
     * A layout manager that never moves children. Preferred and minimum size both equal the
     * parent's current size, so a container using it keeps whatever size it was given.
     */
    public static class LayoutAdapter implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Returning the parent's own size makes the preferred size follow whatever size the
            // parent already has; a parent that was never sized reports zero by zero.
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


    private static final String toDoNodeIdSet = "1020,1046,1069,1099,1138,1148,1164,1174,1203,1229,1256,1258";

    /**
     * Shared source of localized strings and text-width measurement for the formatting and notice
     * helpers.
     */
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();


    /**
     * Registers the listener under the timeflow channel; failures are logged, not thrown, so
     * callers cannot tell whether registration took effect.
     */
    public static void addTransmitListener(TransmitListener listener) {
        try {
            TransmitService.getInstance().addTransmitListener("timeflow", listener);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Removes by channel name alone, so whichever listener was registered for timeflow is dropped,
     * not a particular instance.
     */
    public static void removeTransmitListener() {
        try {
            TransmitService.getInstance().removeTransmitListener("timeflow");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    public static List<TransMessage> queryTransMessage() {
        // Starts as an empty list so that a failed query still returns a non-null, empty result.
        List<TransMessage> retList = new ArrayList();
        try {
            // Restricts results to transtype 1 on the timeflow channel; getTransMessage and the
            // local channel query further down use the same pair of filters.
            String condition = "transtype=1 and channel='timeflow'";
            retList = TransmitService.getInstance().queryMessage(condition);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return retList;
    }

    /**
     * Returns the first stored message with this id on the timeflow channel, or null when none
     * matches or the query throws.
     */
    public static TransMessage getTransMessage(String msgId) {
        try {
            // quotes in the id are doubled so they cannot end the literal
            String safeMsgId = msgId == null ? null : msgId.replace("'", "''");
            String condition = "msgid='" + safeMsgId + "' and transtype=1 and channel='timeflow'";

            List<TransMessage> list = TransmitService.getInstance().queryMessage(condition);
            // If several rows share the id, the first one the query returned wins.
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
     * Unlike the local query helpers above, this lets exceptions from the cloud call reach the
     * caller.
     */
    public static int getTransMessageStatusFromCloud(String msgId) throws Exception {
        return TransmitService.getInstance().getMessageStatusFromCloud(msgId);
    }

    public static String loadTransMessageAttachment(String msgid, String attachid, CloudClientListener listener) throws Exception {
        return TransmitService.getInstance().loadMessageAttachment(msgid, attachid, listener);
    }

    /**
     * Same as the three-argument overload but passes a format through; both return the transmit
     * service's result unchanged and let its exceptions through.
     */
    public static String loadTransMessageAttachment(String msgid, String attachid, String format, CloudClientListener listener) throws Exception {
        return TransmitService.getInstance().loadMessageAttachment(msgid, attachid, format, listener);
    }

    /**
     * Sets status 2 with the flag true; notifyMCForReceiveMsg treats handle state 2, like 1 and 3,
     * as already read.
     */
    public static void setTransMessageHandled(String msgId) {
        TransmitService.getInstance().changeMessageStatus(msgId, 2, true);
    }

    /**
     * The same call as changeTransMessageStatus, except that the last flag is false.
     */
    public static void changeTransMessageStatusToLocal(String msgId, int status) {
        TransmitService.getInstance().changeMessageStatus(msgId, status, false);
    }

    public static void changeTransMessageStatus(String msgId, int status) {
        TransmitService.getInstance().changeMessageStatus(msgId, status, true);
    }

    /**
     * Stores bizData against msgId through the transmit service; nothing is caught here.
     */
    public static void updateMessageBizData(String msgId, JSONObject bizData) {
        TransmitService.getInstance().updateMessageBizData(msgId, bizData);
    }

    //Not use
    @Deprecated
    public static boolean storeTransMessageToCloud(TransMessage message) {
        return true;
    }

    public static void deleteTransMessageFromCloud(String msgId) {
        // Passes straight to the transmit service's cloud store; exceptions are not caught.
        TransmitService.getInstance().deleteMessageFromCloudStore(msgId);
    }

    public static TransMessage getTransMessageFromCloud(String msgId) {
        return TransmitService.getInstance().getMessageFromCloudStore(msgId);
    }

    public static int getMaxSendSize() {
        return TransmitService.getInstance().getMaxSendSize();
    }

    /**
     * Returns the transmit service's string result unchanged, and exceptions are not caught.
     */
    public static String sendTransMessage(TransMessage message) {
        return TransmitService.getInstance().sendMessage(message);
    }

    /**
     * Builds an object with id and name. id joins each account with semicolons, and name maps
     * account to display name, using the account when the name is null or empty. Contacts (N1, a1)
     * and (empty, b2) give id a1;b2 and name {a1: N1, b2: b2}. The list must hold at least one
     * contact, because the final substring strips the trailing semicolon.
     */
    public static JSONObject getCloudAddressFromContactItem(List<OContactItem> contacts)
            throws JSONException {
        JSONObject retObj = new JSONObject();
        String id = "";
        JSONObject nameObj = new JSONObject();
        for (int i = 0; i < contacts.size(); i++) {
            OContactItem contactItem = contacts.get(i);
            String name = contactItem.getName();
            String account = contactItem.getContactAccount();
            if (name == null || name.isEmpty()) {
                name = account;
            }
            // A repeated account overwrites its earlier name entry but still appears twice in id.
            nameObj.put(account, name);
            id += account + ";";
        }
        retObj.put("id", id.substring(0, id.length() - 1));
        retObj.put("name", nameObj);
        return retObj;
    }

    /**
     * Joins the formatted name-and-address text of each contact with semicolons and no trailing
     * separator; an empty list gives an empty string.
     */
    public static String getEmailAddressFromContactItem(List<OContactItem> contacts)
            throws JSONException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < contacts.size(); i++) {
            OContactItem contactItem = contacts.get(i);

            String name = InfoDataTransUtil.appendEmailNameAndAddress(contactItem);
            builder.append(name);
            // The separator goes only between entries, so two contacts give X;Y.
            if (i != contacts.size() - 1) {
                builder.append(";");
            }
        }
        return builder.toString();
    }


    /**
     * Same steps and the same output as getEmailAddressFromContactItem.
     */
    public static String getSharePersonCloudAddressFromContactItem(List<OContactItem> contacts)
            throws JSONException {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < contacts.size(); i++) {
            OContactItem contactItem = contacts.get(i);

            String name = InfoDataTransUtil.appendEmailNameAndAddress(contactItem);
            builder.append(name);
            if (i != contacts.size() - 1) {
                builder.append(";");
            }
        }
        return builder.toString();
    }


    /**
     * True when any snippet under the resolved node already has this title, including the one
     * being edited; the three-argument form ignores a snippet's own id.
     */
    public static boolean detectConflict(String localTitle, String nodeId) {
        // Resolving first makes the lookup run against the node that getRealNodeId selects, not
        // against the raw id.
        nodeId = getRealNodeId(nodeId);
        List retList;
        retList = TfExplorerProcessor.getInfoSnippets(nodeId, localTitle);
        return !retList.isEmpty();
    }

    /**
     * Counts as a conflict only a same-title snippet whose id differs from infoId, so a list
     * holding just infoId's own snippet gives false.
     */
    public static boolean detectConflict(String localTitle, String nodeId, String infoId) {
        nodeId = getRealNodeId(nodeId);

        List<InfoSnippet> retList;

        retList = TfExplorerProcessor.getInfoSnippets(nodeId, localTitle);

        if (retList == null || retList.isEmpty()) {
            return false;
        } else {
            for (InfoSnippet info : retList) {
                // One differing id is enough: with snippets s1 and s2 and infoId s1, meeting s2
                // returns true.
                if (!info.getId().equals(infoId)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static String getRealNodeId(String nodeId) {
        Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
        boolean isTodo = isTodo(nodeId);
        if (percnode == null) {
            nodeId = isTodo ? "1138" : "1316";
        } else {
            if (!isTodo) {
                // Child order decides the result: the first built-in child wins and later ones are
                // ignored.
                for (Percnode pNode : percnode.getChildren()) {
                    if (!pNode.isIsUserDefined()) {
                        nodeId = pNode.getId();
                        break;
                    }
                }
            }
        }
        return nodeId;
    }

    /**
     * Overwrites an existing local snippet, found by the card's isid and tpid, with fields from a
     * received body and saves it through updateTimeInfo. Returns the saved id, or null when the
     * pre-save hook refuses or a step inside the try throws; failures are logged, not thrown.
     */
    public static String updIS(String localTitle, JSONObject bodyData, TimeCard localPips,
                               boolean attachImage, String attachmentPath) {
        // The snippet is fetched before the try, so a lookup failure or a null snippet escapes as
        // an exception instead of producing null.
        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(localPips.getIsid(), localPips.getTpid(), false);
        MainStruct mainstruct = infoSnippet.getMainstruct();
        boolean updateUnstruData = false;
        String isid = null;
        try {
            // Timestamps are copied only when their keys are present, so a body without them keeps
            // the snippet's existing times.
            if (bodyData.has("createtime")) {
                mainstruct.put("createdtime", OriDate.getDate(bodyData.optLong("createtime")));
            }
            if (bodyData.has("updatetime")) {
                mainstruct.put("updatedtime", OriDate.getDate(bodyData.optLong("updatetime")));
            }
            if (localPips.getInfocat().contains("2005")) {
                mainstruct.put("localtitle", localTitle);
                mainstruct.put("affipersonal", bodyData.optString("createby"));
                // procname is written only for categories that also contain 1256, matching the
                // nodeId check in addIS.
                if (localPips.getInfocat().contains("1256")) {
                    mainstruct.put("procname", bodyData.optString("procname"));
                }
                mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
                // Start and end are written on every update, even when the body omits them.
                mainstruct.put("procstarttime", OriDate.getDate(bodyData.optLong("start")));
                mainstruct.put("procendtime", OriDate.getDate(bodyData.optLong("end")));
                // The date-time type flags default to 0 when absent.
                mainstruct.put("procstarttime_datetimetype", bodyData.optInt("starttimetype", 0));
                mainstruct.put("procendtime_datetimetype", bodyData.optInt("endtimetype", 0));
                mainstruct.put("labelpersonname", bodyData.optString("connectby"));
                mainstruct.put("phoneno", bodyData.optString("connectphone"));
                mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
                mainstruct.put("labeladdress", bodyData.optString("location"));
                mainstruct.put("note", bodyData.optString("comment"));
                mainstruct.put("processmark", true);
                // Recurrence is mapped only when a cycle object is sent; without one, any cycle
                // fields already on the snippet stay as they were.
                if (bodyData.optJSONObject("cycle") != null) {
                    JSONObject cycleJson = bodyData.optJSONObject("cycle");
                    int cycleid = cycleJson.optInt("cycleid");
                    long cycleendtime = cycleJson.optLong("cycleendtime", 0);
                    // A missing or non-positive end time clears cycle_endtime to null.
                    if (cycleendtime <= 0) {
                        mainstruct.put("cycle_endtime", null);
                    } else {
                        mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
                    }
                    JSONObject subJson = cycleJson.optJSONObject("cycletype");
                    int type = 0;
                    int frequency = 0;
                    String selection = null;
                    if (subJson != null) {
                        type = subJson.optInt("type", 0);
                        frequency = subJson.optInt("frequency", 0);
                        selection = subJson.optString("selection", "");
                    }
                    // Cycle id 11 keeps the raw unit and frequency from cycletype and uses the
                    // selection as given: selection 2 gives cycle_type 11-2, and an empty
                    // selection gives just 11.
                    if (cycleid == 11) {
                        if (selection != null && !selection.isEmpty()) {
                            mainstruct.put("cycle_type", cycleid + "-" + selection);
                        } else {
                            mainstruct.put("cycle_type", cycleid + "");
                        }
                        mainstruct.put("cycle_unit", type);
                        mainstruct.put("cycle_frequency", frequency);
                    } else {
                        if (selection != null && !selection.isEmpty()) {
                            mainstruct.put("cycle_type", cycleid + "-" + selection);
                        } else {
                            // Other ids without a selection derive one from the start time. If
                            // calcDefaultSelection returned 5 for id 3, cycle_type would be 3-5;
                            // an empty result leaves just 3. selection is also null when cycletype
                            // is absent, which lands here.
                            String defaultSelection = TimeFlowUtil.calcDefaultSelection(OriDate.getDate(bodyData.optLong("start")), cycleid);
                            if (defaultSelection != null && !defaultSelection.isEmpty()) {
                                mainstruct.put("cycle_type", cycleid + "-" + defaultSelection);
                            } else {
                                mainstruct.put("cycle_type", cycleid + "");
                            }
                        }
                    }
                }
                // A new UnstruData is attached only if the file exists, so an update without a
                // readable attachment leaves the snippet's current unstructured data untouched.
                UnstruData unstruData = new UnstruData();
                if (attachImage && attachmentPath != null) {
                    File attachmentFile = new File(attachmentPath);
                    if (attachmentFile.exists()) {
                        // This flag tells updateTimeInfo that the attachment changed; it stays
                        // false in the other field set.
                        updateUnstruData = true;
                        unstruData.setPath(attachmentPath);
                        // The format is the text after the last dot: report.final.png gives png,
                        // and a name with no dot is used whole.
                        String ext = attachmentFile.getName();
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
                // A blank or whitespace-only calendar type is skipped and the stored value kept;
                // the empty first branch of the if does nothing.
                if (bodyData.optString("calendartype") != null) {
                    if (bodyData.optString("calendartype").trim().equals("")); else {
                        mainstruct.put("calendartype", bodyData.optString("calendartype"));
                    }
                }

                mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
                mainstruct.put("procname", bodyData.optString("procname"));
                mainstruct.put("note", bodyData.optString("comment"));
                mainstruct.put("affipersonal", bodyData.optString("affipersonal"));
                // labeltime is read from the createdtime key, which is separate from the
                // createtime key handled above.
                mainstruct.put("commemortime", OriDate.getDate(bodyData.optLong("commemortime")));
                mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
                mainstruct.put("labeltime", OriDate.getDate(bodyData.optLong("createdtime")));
                mainstruct.put("eventname", bodyData.optString("eventname"));
                mainstruct.put("processmark", true);
            }

            // Reuses the snippet's existing source and refreshes only its id and channel, whereas
            // addIS builds a new source with type 3.
            InfoSource source = infoSnippet.getSource();
            source.setSrcId(bodyData.optString("id"));
            source.setSrcChannel("OriTimeFlow");

            // The pre-save hook can veto the save; then nothing is written and null is returned.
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
            // Origin and presrc come from the local card here, while addIS reads them from the
            // body.
            timeInfo.setOrigin(localPips.getOrigin());
            timeInfo.setPresrc(localPips.getPresrc());
            isid = TimeFlowServiceUtils.updateTimeInfo(timeInfo, false, updateUnstruData);

            if ((isid == null) || isid.isEmpty()) {
                logger.info("savetocloud add infosnippet failed");
            } else {
                logger.info("savetocloud add infosnippet success,isid:" + isid);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return isid;
    }

    /**
     * Creates a new local snippet from a share. bodyData holds the card fields, and body carries
     * optional persons and travel records. Returns the new id, or an empty string when the
     * pre-save hook refuses or a step throws.
     */
    public static String addIS(String localTitle, JSONObject bodyData, JSONObject body,
                               boolean attachImage, String attachmentPath) {
        String isid = "";
        try {
            String nodeId = bodyData.optString("type");
            boolean isTodo = isTodo(nodeId);
            Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
            if (percnode == null) {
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
                if (bodyData.optString("calendartype") != null) {
                    if (bodyData.optString("calendartype").trim().equals("")); else {
                        mainstruct.put("calendartype", bodyData.optString("calendartype"));
                    }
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

                // In this field set UnstruData is always attached: it holds the file's path,
                // format and size when the file exists and stays blank otherwise.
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
                    }
                }
                infoSnippet.setUnstruData(unstruData);
            } else {
                mainstruct.put("localtitle", localTitle);
                mainstruct.put("affipersonal", bodyData.optString("createby"));

                // Uses nodeId after the fallback, so procname is written only when the id is 1256
                // itself.
                if (nodeId.equals("1256")) {
                  mainstruct.put("procname", bodyData.optString("procname"));
                }

                mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
                mainstruct.put("procstarttime", OriDate.getDate(bodyData.optLong("start")));
                mainstruct.put("procendtime", OriDate.getDate(bodyData.optLong("end")));
                mainstruct.put("procstarttime_datetimetype", bodyData.optInt("starttimetype", 0));
                mainstruct.put("procendtime_datetimetype", bodyData.optInt("endtimetype", 0));
                mainstruct.put("labelpersonname", bodyData.optString("connectby"));
                mainstruct.put("phoneno", bodyData.optString("connectphone"));
                mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
                mainstruct.put("labeladdress", bodyData.optString("location"));
                mainstruct.put("note", bodyData.optString("comment"));
                mainstruct.put("processmark", true);

                if (bodyData.optJSONObject("cycle") != null) {
                    JSONObject cycleJson = bodyData.optJSONObject("cycle");
                    int cycleid = cycleJson.optInt("cycleid");
                    long cycleendtime = cycleJson.optLong("cycleendtime", 0);
                    if (cycleendtime <= 0) {
                        mainstruct.put("cycle_endtime", null);
                    } else {
                        mainstruct.put("cycle_endtime", OriDate.getDate(cycleendtime));
                    }
                    JSONObject subJson = cycleJson.optJSONObject("cycletype");
                    int type = 0;
                    int frequency = 0;
                    String selection = null;
                    if (subJson != null) {
                        type = subJson.optInt("type", 0);
                        frequency = subJson.optInt("frequency", 0);
                        selection = subJson.optString("selection", "");
                    }
                    if (cycleid == 11) {
                        if (selection != null && !selection.isEmpty()) {
                            mainstruct.put("cycle_type", cycleid + "-" + selection);
                        } else {
                            mainstruct.put("cycle_type", cycleid + "");
                        }
                        mainstruct.put("cycle_unit", type);
                        mainstruct.put("cycle_frequency", frequency);
                    } else {
                        if (selection != null && !selection.isEmpty()) {
                            mainstruct.put("cycle_type", cycleid + "-" + selection);
                        } else {
                            String defaultSelection = TimeFlowUtil.calcDefaultSelection(OriDate.getDate(bodyData.optLong("start")), cycleid);
                            if (defaultSelection != null && !defaultSelection.isEmpty()) {
                                mainstruct.put("cycle_type", cycleid + "-" + defaultSelection);
                            } else {
                                mainstruct.put("cycle_type", cycleid + "");
                            }
                        }
                    }
                }

                // Without a readable attachment, the format is set to null and the size to 0.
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
                        unstruData.setFormat(null);
                        unstruData.setSize(0L);
                    }
                } else {
                    unstruData.setFormat(null);
                    unstruData.setSize(0L);
                }
                infoSnippet.setUnstruData(unstruData);
            }

            // Every snippet created here gets a new source of type 3 carrying the body's id.
            InfoSource source = new InfoSource();
            source.setSrcId(bodyData.optString("id"));
            source.setSrcChannel("OriTimeFlow");
            source.setSrcType(3);
            infoSnippet.setSource(source);

            // Archived to the cloud channel under the current user's id.
            infoSnippet.setArchivedChannelType(ChannelType.CYDOWCLOUD);
            infoSnippet.setArchivedChannelAccount(TimeFlowServiceUtils.getCurrentUserId());

            // Persons sent with the share take precedence. Only when the body has none, or none
            // convert, are names parsed from destpersonname and connectby instead.
            List<Person> personsFromShare = CloudUtils.getPersonsFromShare(body);

            if (personsFromShare != null && !personsFromShare.isEmpty()) {
                infoSnippet.setPersons(personsFromShare);
            }else{
                //提醒也的创建，起效果：主要针对一些老的提醒模块，在处理分发时，把信息拆分到 destpersonname,connectby中，
                CloudUtils.handleOldTodoPerson(bodyData, infoSnippet);
            }
            // May be null when the body has no travelrecord key or conversion fails, and that null
            // is set as is.
            List<TravelRecord> travelRecords = CloudUtils.getTravelRecordsFromShare(body);
            infoSnippet.setTravelrecords(travelRecords);

            // A vetoed save returns the initial empty string, not null as updIS does.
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
            // Origin and presrc come from bodyData in this path.
            timeInfo.setOrigin(bodyData.optJSONObject("origin"));
            timeInfo.setPresrc(bodyData.optJSONObject("presrc"));
            isid = TimeFlowServiceUtils.addTimeInfo(timeInfo, false);

            if ((isid == null) || isid.isEmpty()) {
                logger.info("savetocloud add infosnippet failed");
            } else {
                logger.info("savetocloud add infosnippet success,isid:" + isid);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return isid;
    }

    /**
     * Builds one Person from the name lists in destpersonname and then connectby, numbering
     * entries from 1 across both. Example: destpersonname A,B and connectby B;C give A=1, B=2,
     * C=3, with B not repeated. Nothing is added when both fields are empty.
     */
    private static void handleOldTodoPerson(JSONObject bodyData, InfoSnippet info){
        List<PersonItem> ret = new ArrayList<>();
        List<String> destpersonnameList = new ArrayList<>();
        int code = 0;

        if (!bodyData.optString("destpersonname").isEmpty()) {
            // Splits on ASCII and full-width commas and semicolons and on the ideographic full
            // stop; adjacent separators leave empty names between them, and those are kept.
            String [] names = bodyData.optString("destpersonname").split(",|，|;|；|。");
            for (int i=0;i< names.length;i++) {
                PersonItem contactItem = new PersonItem();
                contactItem.setName(names[i]);
                code++;
                contactItem.setCode(code);
                ret.add(contactItem);
                destpersonnameList.add(names[i]);
            }
        }

        if (!bodyData.optString("connectby").isEmpty()) {
            String [] names = bodyData.optString("connectby").split(",|，|;|；|。");
            for (int i=0;i< names.length;i++) {
                // Only names already taken from destpersonname are skipped; a name repeated within
                // connectby itself, or within destpersonname, is kept each time.
                if (!destpersonnameList.contains(names[i])){
                    PersonItem contactItem = new PersonItem();
                    contactItem.setName(names[i]);
                    code++;
                    contactItem.setCode(code);
                    ret.add(contactItem);
                }
            }
        }

        if (!ret.isEmpty()){
            Person personDest =  new Person();
            // The scene id ties this person entry to the destpersonname field of the snippet.
            personDest.setSceneId(getExplorerPersonSceneid(info.getId(), "destpersonname"));
            personDest.setDataSyncRule(PersonDataSyncRule.DEFAULT);
            personDest.setData(ret);
            // Appends instead of replacing, so persons already on the snippet are kept.
            if(info.getPersons() == null)
                info.setPersons(new ArrayList<>());
            info.getPersons().add(personDest);
        }
    }

    /**
     * Example: infoid s9 and field note give s9.mainstruct.note; a null or empty infoid gives
     * .mainstruct.note.
     */
    private static String getExplorerPersonSceneid(String infoid, String fieldname){
        String sid = ".mainstruct."+fieldname;
        if (infoid != null && !infoid.isEmpty()){
            sid = infoid + sid;
        }
        return sid;
    }

    /**
     * Returns null when the key is missing or JSON null, or when any step throws. Records that
     * convert to null are skipped, so the list can be shorter than the array.
     */
    public static List<TravelRecord> getTravelRecordsFromShare(JSONObject json) {
        try {
            if (json.isNull("travelrecord")) {
                return null;
            }
            List<TravelRecord> ret = new ArrayList<>();
            JSONArray recordArray = json.optJSONArray("travelrecord");
            JDataConverter jdataConverter = new JDataConverter();
            for (int i = 0; i < recordArray.length(); i++) {
                JSONObject jsonRecord = recordArray.optJSONObject(i);
                TravelRecord travelRecord = jdataConverter.JsonToEntity(jsonRecord, TravelRecord.class);
                if (travelRecord != null) {
                    ret.add(travelRecord);
                }
            }
            return ret;
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
            return null;
        }
    }

    /**
     * Same steps as getTravelRecordsFromShare, applied to the persons array and converting each
     * entry to a Person.
     */
    public static List<Person> getPersonsFromShare(JSONObject json) {
        try {
            if (json.isNull("persons")) {
                return null;
            }
            List<Person> ret = new ArrayList<>();
            JSONArray recordArray = json.optJSONArray("persons");
            JDataConverter jdataConverter = new JDataConverter();
            for (int i = 0; i < recordArray.length(); i++) {
                JSONObject jsonRecord = recordArray.optJSONObject(i);
                Person person = jdataConverter.JsonToEntity(jsonRecord, Person.class);
                if (person != null) {
                    ret.add(person);
                }
            }
            return ret;
        }catch (Exception e){
            logger.error(OriLog.logStack(e));
            return null;
        }
    }

    /**
     * Wraps both the list and the id in commas so that only whole entries match: 1020 matches,
     * while 102 or 20 do not. A null id becomes the text null and never matches.
     */
    public static boolean isTodo(String nodeId) {
        return ("," + toDoNodeIdSet + ",").contains("," + nodeId + ",");
    }

    public static String transNodeId(String nodeId, boolean isTodo) {
        String threeLevelNodeId = "";
        if (isTodo) {
            if (nodeId.equals("1046")) {
                threeLevelNodeId = "1317";
            } else if (nodeId.equals("1164")) {
                threeLevelNodeId = "1444";
            } else if (nodeId.equals("1258")) {
                threeLevelNodeId = "1552";
            } else if (nodeId.equals("1229")) {
                threeLevelNodeId = "1522";
            } else if (nodeId.equals("1203")) {
                threeLevelNodeId = "1490";
            } else if (nodeId.equals("1256")) {
                threeLevelNodeId = "1550";
            } else if (nodeId.equals("1138")) {
                threeLevelNodeId = "1416";
            } else if (nodeId.equals("1099")) {
                threeLevelNodeId = "1377";
            } else if (nodeId.equals("1069")) {
                threeLevelNodeId = "1341";
            } else if (nodeId.equals("1174")) {
                threeLevelNodeId = "1455";
            } else if (nodeId.equals("1148")) {
                threeLevelNodeId = "1427";
            } else if (nodeId.equals("1020")) {
                threeLevelNodeId = "1290";
            }
        } else {
            if (nodeId.equals("1045")) {
                threeLevelNodeId = "1316";
            } else if (nodeId.equals("1163")) {
                threeLevelNodeId = "1443";
            } else if (nodeId.equals("1261")) {
                threeLevelNodeId = "1556";
            } else if (nodeId.equals("1228")) {
                threeLevelNodeId = "1521";
            } else if (nodeId.equals("1202")) {
                threeLevelNodeId = "1489";
            } else if (nodeId.equals("1095")) {
                threeLevelNodeId = "1373";
            } else if (nodeId.equals("1068")) {
                threeLevelNodeId = "1340";
            } else if (nodeId.equals("1173")) {
                threeLevelNodeId = "1454";
            } else if (nodeId.equals("1146")) {
                threeLevelNodeId = "1425";
            } else if (nodeId.equals("1019")) {
                threeLevelNodeId = "1289";
            }
        }
        return threeLevelNodeId;
    }

    /**
     * Queries the cloud store by channel name alone, with no transtype filter.
     */
    public static List<TransMessage> queryMessageListFromCloud() {
        return TransmitService.getInstance().queryMessageFromCloudStore("timeflow");
    }

    /**
     * Formats the time with a localized pattern and then puts the localized weekday name around
     * the space. Calendar's DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday
     * gives index 3 and the key TimeFlow_DayOfWeek_3.
     */
    public static String changeTimeFormat(long time) {
        Date date = new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String dateFormat = adapterUtil.getLocalString("TimeFlow_Cloud_Msg_DateFormat");
        String dateStr = OriDate.formatDate(date, dateFormat);
        int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        String dateMid = UIAdapterUtil.getInstance().getLocalString("TimeFlow_DayOfWeek_" + index);
        // replace changes every space, so a pattern with two spaces would get the weekday twice.
        dateStr = dateStr.replace(" ", " " + dateMid + " ");
        return dateStr;
    }

    /**
     * Asks the contacts service by name and returns an empty list on failure. The cast is
     * unchecked, so the elements are whatever the service returns.
     */
    public static Object getSelectiveOnes(Object selective) {
        List<ContactsContact> retList = new ArrayList<>();
        try {
            JSONObject Info = new JSONObject();
            Info.put("selective", selective);
            retList = (List<ContactsContact>) Service.execute("OriContactsService.getSelectiveOnes", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return retList;
    }

    public static void notifyMCForReceiveMsg(TransMessage transMessage) {
        try {
            Message message = new Message();
            message.setSource("OriTimeFlow");
            message.setDestination("System");
            message.setModuleId("OriTimeFlow");
            message.setGroupId(1);
            ShareMessageType shareMessageType = getShareMessageType(transMessage);
            if(shareMessageType == ShareMessageType.TODO
                    || shareMessageType == ShareMessageType.MEMORIAL){
                message.setBizType(9);
                // The sender's display name is read from the sender object with the sender id as
                // key; if it is missing, the title is empty.
                message.setTitle(transMessage.getSender().optString(transMessage.getSenderId(), ""));
                transMessage.getBody().optJSONObject("data").optString("type");
                message.setPosTitle(" " + adapterUtil.getGlobalString("MessageCenter_Message_Share_PosTitle"));
                String content1 = transMessage.getSubject() != null ? transMessage.getSubject() : "";
                String content2 = "";

                JSONObject content = new JSONObject();
                content.put("content1", content1);
                content.put("content2", content2);
                message.setContent(content);
            }else{
                message.setBizType(11);
                message.setTitle(transMessage.getSender().optString(transMessage.getSenderId(), ""));
                message.setPosTitle(" " + adapterUtil.getGlobalString("MessageCenter_Message_Share_PosTitle"));

                JSONObject body = transMessage.getBody();
                JSONObject content = new JSONObject();
                Object data = body.opt("data");
                // Only an object-valued data contributes localtitle and datatype, while
                // typedispname is read from the body itself.
                if(data != null && data instanceof JSONObject){
                    content.put("localtitle", ((JSONObject)data).opt("localtitle"));
                    content.put("datatype", ((JSONObject)data).optInt("datatype"));
                }
                content.put("typedispname", body.opt("typedispname"));
                message.setContent(content.toString());
            }

            List<String> dataIds = new ArrayList<>();
            dataIds.add(transMessage.getMsgid());
            message.setDataIds(dataIds);
            message.setDeletable(true);
            // Handle states 1, 2 and 3 count as already dealt with, so the entry shows no unread
            // count; other states keep the default.
            if(transMessage.getHandleState() == 1
                    ||transMessage.getHandleState() == 3
                    ||transMessage.getHandleState() == 2) {
                message.setUnReadCount(0);
            }
            // The command reopens this message: app name, action openNewMessage, and params false
            // followed by the message id.
            JSONObject command = new JSONObject();
            JSONArray params = new JSONArray();
            params.put(false);
            params.put(transMessage.getMsgid());
            command.put("params", params);
            command.put("appname", "OriTimeFlow");
            command.put("action", "openNewMessage");
            command.put("openflag", false);
            message.setCommand(command.toString());
            message.setDataType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);
            // The entry is dated by the message's receive time, not by the moment it is posted.
            message.setCreatetime(transMessage.getReceiveTime());
            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * Same entry shape as notifyMCForReceiveMsg, but always bizType 13, with the receipt position
     * title and the action openReceiptMessage.
     */
    public static void notifyMCForReceiptMsg(TransMessage transMessage) {
        try {
            Message message = new Message();
            message.setSource("OriTimeFlow");
            message.setDestination("System");
            message.setModuleId("OriTimeFlow");
            message.setGroupId(1);
            message.setBizType(13);
            message.setTitle(transMessage.getSender().optString(transMessage.getSenderId(), ""));
            message.setPosTitle(" " + adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PosTitle"));
            String content1 = transMessage.getSubject() != null ? transMessage.getSubject() : "";
            String content2 = "";

            JSONObject content = new JSONObject();
            content.put("content1", content1);
            content.put("content2", content2);
            message.setContent(content);

            List<String> dataIds = new ArrayList<>();
            dataIds.add(transMessage.getMsgid());
            message.setDataIds(dataIds);
            message.setDeletable(true);
            if(transMessage.getHandleState() == 1
                    ||transMessage.getHandleState() == 3
                    ||transMessage.getHandleState() == 2) {
                message.setUnReadCount(0);
            }
            JSONObject command = new JSONObject();
            JSONArray params = new JSONArray();
            params.put(false);
            params.put(transMessage.getMsgid());
            command.put("params", params);
            command.put("appname", "OriTimeFlow");
            command.put("action", "openReceiptMessage");
            command.put("openflag", false);
            message.setCommand(command.toString());
            message.setDataType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(2);
            message.setCreatetime(transMessage.getReceiveTime());
            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * dateType 0 gives date plus hours and minutes, 1 gives the date only, and any other value
     * gives the localized unset text without reading date. A new SimpleDateFormat per call matters
     * because that class is not thread-safe, so sharing one instance across threads could garble
     * output.
     */
    public static String getTimeString(Date date, int dateType) {

        if (dateType == 0) {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            return dateTimeFormat.format(date);
        } else if (dateType == 1) {
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");

            return dateTimeFormat.format(date);
        } else {
            return adapterUtil.getLocalString("TimeFlow_Info_Unset");
        }
    }

    /**
     * Joins every value with semicolons in key iteration order and drops the trailing one.
     * Example: {a1: N1, b2: N2} gives N1;N2 when the keys come in that order. At least one key is
     * needed, since an empty object leaves no semicolon to cut at.
     */
    public static String getNameFromJson(JSONObject fullNameObj) {
        String ret = "";
        Iterator keys = fullNameObj.keys();
        while(keys.hasNext()) {
            String key = keys.next().toString();
            String value = fullNameObj.optString(key);

            ret = ret + value + ";";
        }

        ret = ret.substring(0, ret.lastIndexOf(";"));

        return ret;
    }

    /**
     * The classification notifyMCForReceiveMsg switches on; getShareMessageType returns null for a
     * share that fits none of these.
     */
    public enum ShareMessageType{TODO, MEMORIAL, INFO}

    public static ShareMessageType getShareMessageType(TransMessage message){
        try {
            JSONObject data = message.getBody().optJSONObject("data");
            // infocat is matched as text, so it can be a string or an array whose printed form
            // contains the bracketed value.
            if(!data.isNull("infocat") && data.opt("infocat").toString().contains("[1583]") && !data.isNull("localtitle") && !data.isNull("dataview")) {
                return ShareMessageType.INFO;
            }
            String nodeId = data.optString("type");
            if(isTodo(nodeId)){
                return ShareMessageType.TODO;
            }
            if(!transNodeId(nodeId, false).isEmpty()){
                return ShareMessageType.MEMORIAL;
            }
            return null;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Builds a receipt addressed back to the sender of a received message. Returns null when
     * nobody is signed in, when the message came from the current user, or on any error, since
     * Throwable is caught.
     */
    public static TransMessage createReceiptMessage(TransMessage receiveMessage) {
        try {
            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
            if (cloudUser == null || receiveMessage.getSenderId().equals(cloudUser.getUserId())) {
                return null;
            }
            TransMessage message = new TransMessage();
            // The subject is copied so that the receipt carries the original title.
            message.setSubject(receiveMessage.getSubject());
            message.setChannel("timeflow");
            message.setSenderId(cloudUser.getUserId());

            JSONObject senderObj = new JSONObject();
            senderObj.put(cloudUser.getUserId(), cloudUser.getFullName());
            message.setSender(senderObj);

            message.setReceiverId(receiveMessage.getSenderId());
            message.setReceiver(receiveMessage.getSender());
            JSONObject body = getReceiptBody(receiveMessage);
            message.setBody(body);
            message.setMsgVersion("0.1");
            // The push payload goes under extra.push with type 12, a title made of the user's name
            // plus the receipt suffix, and content made of the localized prefix plus the subject.
            Integer pushType = 12;
            JSONObject extra = new JSONObject();

            JSONObject push = new JSONObject();
            extra.put("push", push);

            push.put("type", pushType);
            // An empty full name falls back to the user id for the push title.
            String title = StringUtils.isEmpty(cloudUser.getFullName())
                    ? cloudUser.getUserId() : cloudUser.getFullName();
            title = title + " " + adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PosTitle");
            push.put("title", title);
            String content = adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PreContent")
                    + receiveMessage.getSubject();
            push.put("content", content);
            message.setExtra(extra);
            return message;
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * The data object is built first and handed to handleSendData. action, transcode and data are
     * then set on the returned object, overwriting any of those keys it already had.
     */
    private static JSONObject getReceiptBody(TransMessage receiveMessage) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("title", receiveMessage.getSubject());
        // sendTime carries the original message's receive time in milliseconds; a message without
        // a receive time throws here, and createReceiptMessage then returns null.
        data.put("sendTime", receiveMessage.getReceiveTime().getTime());
        JSONObject retBody = ShareVersionHandler.handleSendData(data);

        retBody.put("action", "receipt");
        retBody.put("transcode", "1");
        retBody.put("data", data);
        return retBody;
    }

    /**
     * Prefers the locally cached user, asks the cloud only when that misses, and returns the raw
     * sender id when both miss.
     */
    public static String getTitle(String senderId) {
        String ret = senderId;
        SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(senderId);
        if (socialUser == null) {
            socialUser = SocialNetService.getInstance().getUserFromCloudByUserId(senderId);
        }

        if (socialUser != null) {
            ret = socialUser.getFullName();
        }
        return ret;

    }

    /**
     * 转义查询条件中字符串字面量里的单引号
     */
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text null before quotes are doubled; for example it's
        // becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 从云端获取消息的发送状态
     *
     * @param msgId
     * @return
     * @throws Exception
     */
    public static int getTransMessageStatus(String msgId) throws Exception {
        // Makes the same cloud call as getTransMessageStatusFromCloud and likewise lets exceptions
        // through.
        return TransmitService.getInstance().getMessageStatusFromCloud(msgId);
    }

    /**
     * 将云端生成的信息卡信息保存到本地
     *
     * @param localTitle
     * @param bodyData       需保存的信息
     * @param attachmentPath 云端附件传来的路径
     */
    public static String addIS(String localTitle, JSONObject bodyData, boolean attachImage, String attachmentPath) {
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
                // A single-condition form of the blank check used in the other overloads.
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
                UnstruData unstruData = new UnstruData();
                unstruData.setFormat("htmlx");
                unstruData.setSize(0L);
                infoSnippet.setUnstruData(unstruData);
            } else {
                mainstruct.put("localtitle", localTitle);
                mainstruct.put("affipersonal", bodyData.optString("createby"));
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
                        // A missing file still yields a zip placeholder of size 0, unlike the null
                        // format in the five-argument form.
                        unstruData.setFormat("zip");
                        unstruData.setSize(0L);
                    }
                } else {
                    unstruData.setFormat("zip");
                    unstruData.setSize(0L);
                }
                infoSnippet.setUnstruData(unstruData);
            }
            InfoSource source = new InfoSource();
            source.setSrcId(bodyData.optString("id"));
            source.setSrcChannel("OriTimeFlow");
            source.setSrcType(3);
            infoSnippet.setSource(source);

            infoSnippet.setArchivedChannelType(ChannelType.CYDOWCLOUD);
            infoSnippet.setArchivedChannelAccount(TimeFlowServiceUtils.getCurrentUserId());

            // As in the other overloads, a veto returns the empty string.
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
            timeInfo.setOrigin(bodyData.optJSONObject("origin"));
            timeInfo.setPresrc(bodyData.optJSONObject("presrc"));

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

    /**
     * 显示未开通云服务提示框
     * @param lockFrame
     */
    public static void showNoCloudIdAlert(OBaseFrame lockFrame){
        CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
        alertFrame.open();
        alertFrame.lockFrame(lockFrame);
    }

    /**
     * label文字截取
     *
     * @param label label控件
     * @param width 允许的宽度
     * @param rows  行数
     */
    public static void cutLabelString(JLabel label, int width, int rows) {
        // Strips the html wrapper, then fills up to rows lines, each taking the longest prefix
        // whose width fits. On the last line it stops once prefix plus ... would exceed the width
        // and appends the ellipsis. Example with every character 10px wide, width 40, rows 2 and
        // text abcdefghij: line one is abcd and line two is e..., each followed by a break inside
        // the html wrapper.
        String text = label.getText().replaceAll("<html>", "").replaceAll("</html>", "");
        StringBuilder builder = new StringBuilder("<html>");
        int start = 0;
        int len = 0;
        int row = 0;
        boolean hasCut = false;
        // Stops after rows lines or once the text is used up.
        while (start + len < text.length() && row < rows) {
            len = 0;
            row++;
            // len grows until the prefix no longer fits, so the appended prefix has len - 1
            // characters, the last length that fitted.
            do {
                len++;
                // Past the end of the text the loop exits with len one beyond the remainder, so
                // len - 1 takes exactly the rest.
                if (start + len > text.length()) {
                    break;
                }
                if (row == rows && UIAdapterUtil.getInstance().getStringW(label.getFont(), text.substring(start, start + len) + "...") > width) {
                    hasCut = true;
                    break;
                }
            } while (UIAdapterUtil.getInstance().getStringW(label.getFont(), text.substring(start, start + len)) <= width);
            builder.append(text.substring(start, start + len - 1));
            if (hasCut) {
                builder.append("...");
            }
            builder.append("<br/>");
            // The next line starts at the first character that did not fit.
            start = start + len - 1;
        }
        // With rows 0 or less the loop never runs and the whole text is appended here.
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
        // Builds one html string from several segments. Each segment is wrapped as in
        // cutLabelString with its own limit rows[i], so rows needs at least as many entries as
        // contents. Newlines inside a segment also end a line, and segments follow each other with
        // nothing but each line's break between them.
        String[] texts = new String[contents.length];
        StringBuilder builder = new StringBuilder("<html>");
        // Centering wraps the whole result, not each segment separately.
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

                    // A newline ends the line early; the line is written without it, and start
                    // then skips past it. Example: ab, newline, cd gives ab, a break, then cd.
                    if (text.substring(start, start + len).endsWith("\n")) {
                        hasWrap = true;
                        // On the last allowed row, text remaining after the newline is dropped and
                        // marked with the ellipsis.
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

                // Newline breaks advance by len to step over the newline itself, while width
                // breaks advance by len - 1 so the character that did not fit starts the next
                // line.
                if (hasWrap) {
                    start += len;
                    hasWrap = false;
                } else {
                    start = start + len - 1;
                }
            }
            // A segment whose rows[i] is 0 skips the loop and is appended whole.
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
     * 如果没有，就加入，有就不管
     * @param message
     * @param origin
     * @param presrc
     */
    public static void tryCreateCommuRoom(TransMessage message, JSONObject origin, JSONObject presrc,String localTitle){
        // The room subject id is the origin user id and the data id joined by an underscore, so u1
        // and 42 give u1_42. A room is joined only when none has that id, with the origin user as
        // organizer and the join way taken from presrc's way and userid.
        String userId = origin.optString("userid");
        JSONObject data = message.getBody().optJSONObject("data");
        String dataId = data.optString("id");
        String subjectId = userId + "_" + dataId;

        if( CommuService.getInstance().getCommuRoomBySubjectId(subjectId) == null ){
            String subject = localTitle;
            // A fixed module id passed to joinToCommuRoom for every room joined here.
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

	/**
	 * Registers through the channel service by name, passing channel and listener in one JSON
	 * object; errors are only logged.
	 */
	public static void addCyChnlListener(DordeniaChannelListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("channel", "timeflow");
			Info.put("listener", listener);
			Service.execute("OriChannelService.addCyChnlListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Unlike removeTransmitListener, this passes the specific listener along with the channel.
	 */
	public static void removeCyChnlListener(DordeniaChannelListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("channel", "timeflow");
			Info.put("listener", listener);
			Service.execute("OriChannelService.removeCyChnlListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Only unhandled messages, with handlestate 0, are requested; a failed call or a null result
	 * leaves the empty list in place.
	 */
	public static List<DordeniaChannelMessage> queryCyChnlMessageFromLocal() {
		List<DordeniaChannelMessage> retList = new ArrayList<DordeniaChannelMessage>();
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition", "handlestate=0 and transtype=1 and channel='timeflow'");
			JSONArray array = (JSONArray) Service.execute("OriChannelService.queryCyChnlMessageFromLocal", Info, true);
			retList = array.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retList;
	}

	public static void updateLocalCyChnlMessage(DordeniaChannelMessage message) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("message", message);
			Service.execute("OriChannelService.updateCyChnlMessageFromLocal", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Boolean.TRUE.equals turns a null result or a failed call into false.
	 */
	public static boolean storeCyChnlMessageToCloud(DordeniaChannelMessage message) {
		Boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("msgid", message.getMsgid());
			ret = (Boolean) Service.execute("OriChannelService.storeCyChnlMessageToCloud", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return Boolean.TRUE.equals(ret);
	}

	/**
	 * Same pattern: only an explicit true from the service counts, and a thrown exception leaves
	 * false.
	 */
	public static boolean deleteCyChnlMessageFromCloud(String msgid) {
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("msgid", msgid);
			ret = Boolean.TRUE.equals(Service.execute("OriChannelService.deleteCyChnlMessageFromCloud", Info, true));
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Null when the service throws; otherwise the service result cast to the channel message type.
	 */
	public static DordeniaChannelMessage getCyChnlMessageFromCloud(String msgid) {
		DordeniaChannelMessage message = null;
		try {
			JSONObject Info = new JSONObject();
			Info.put("msgid", msgid);
			message = (DordeniaChannelMessage) Service.execute("OriChannelService.getCyChnlMessageFromCloud", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return message;
	}

	/**
	 * The plainest creation path: no timestamps, cycle, attachment, persons or archive channel. It
	 * saves through requireSerialNo and createInfoSnippet instead of the TimeInfo route, and
	 * handleInfoSnippetBeforeSave is not called.
	 */
	public static String addIS(String localTitle, JSONObject bodyData) {
		String isid = "";
		try {
			String nodeId = bodyData.optString("type");
			boolean isTodo = isTodo(nodeId);
			Percnode percnode = OISEditorProcessor.getPercNode("", nodeId, false, false);
			if (percnode == null) {
				nodeId = isTodo ? "1138" : "1045";
			}
			String threeLevelNodeId = transNodeId(nodeId, isTodo);
			InfoSnippet infoSnippet = OISEditorProcessor.initInfoSnippet(threeLevelNodeId);
			MainStruct mainstruct = infoSnippet.getMainstruct();
			if (!isTodo) {
				mainstruct.put("localtitle", localTitle);
				if(bodyData.optString("calendartype") != null && !bodyData.optString("calendartype").trim().equals("")){
					mainstruct.put("calendartype", bodyData.optString("calendartype"));
				}
				mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
				mainstruct.put("procname", bodyData.optString("procname"));
				mainstruct.put("affipersonal", bodyData.optString("affipersonal"));
				mainstruct.put("commemortime", OriDate.getDate(bodyData.optLong("commemortime")));
				mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
				mainstruct.put("labeltime", OriDate.getDate(bodyData.optLong("createdtime")));
				mainstruct.put("eventname", bodyData.optString("eventname"));
				mainstruct.put("processmark", true);
			} else {
				mainstruct.put("localtitle", localTitle);
				mainstruct.put("affipersonal", bodyData.optString("createby"));
				if (nodeId.equals("1256")) {
					mainstruct.put("procname", bodyData.optString("procname"));
				}
				mainstruct.put("destpersonname", bodyData.optString("destpersonname"));
				mainstruct.put("procstarttime", OriDate.getDate(bodyData.optLong("start")));
				mainstruct.put("procendtime", OriDate.getDate(bodyData.optLong("end")));
				mainstruct.put("labelpersonname", bodyData.optString("connectby"));
				mainstruct.put("phoneno", bodyData.optString("connectphone"));
				mainstruct.put("beforetimelen", bodyData.optInt("remindtime"));
				mainstruct.put("labeladdress", bodyData.optString("location"));
				mainstruct.put("note", bodyData.optString("comment"));
				mainstruct.put("processmark", true);

				UnstruData unstruData = new UnstruData();
				unstruData.setFormat("zip");
				unstruData.setSize(0L);
				infoSnippet.setUnstruData(unstruData);
			}

			InfoSource source = new InfoSource();
			source.setSrcId(bodyData.optString("id"));
			source.setSrcChannel("OriTimeFlow");
			source.setSrcType(3);
			infoSnippet.setSource(source);

			// A serial number is requested before the snippet is created, with the flag passed as
			// false.
			TfExplorerProcessor.requireSerialNo(infoSnippet, false);
			isid = OISEditorProcessor.createInfoSnippet(infoSnippet);
			if (isid != null && !isid.isEmpty()) {
				logger.info("savetocloud add infosnippet success,isid:" + isid);
			} else {
				logger.info("savetocloud add infosnippet failed");
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return isid;
	}

    /** The cloud-message list's form: the local card is named by its stored snippet. */
    public static String updIS(String localTitle, JSONObject bodyData, com.dordenia.app.timeflow.data.entity.PIPSObject localIs) {
        // toTimeCard copies only isid, tpid and infocat, so origin and presrc reach updateTimeInfo
        // as a new TimeCard holds them, and no attachment is considered.
        return updIS(localTitle, bodyData, toTimeCard(localIs), false, null);
    }

    public static void tryCreateCommuRoom(DordeniaChannelMessage message, JSONObject origin, JSONObject presrc, String localTitle) {
        // Converts first, so only the sender id, sender, subject and body of the channel message
        // reach the room logic.
        tryCreateCommuRoom(toTransMessage(message), origin, presrc, localTitle);
    }

    /** A channel message of the cloud-message list in the transmit form (sender, subject, body). */
    public static TransMessage toTransMessage(DordeniaChannelMessage message) {
        // Message id, receiver and receive time are left unset, so this conversion does not suit
        // callers that need them.
        TransMessage transMessage = new TransMessage();
        transMessage.setSenderId(message.getSenderId());
        transMessage.setSender(message.getSender());
        transMessage.setSubject(message.getSubject());
        transMessage.setBody(message.getBody());
        return transMessage;
    }

    /** The card that a stored object names (snippet, template, category). */
    public static TimeCard toTimeCard(com.dordenia.app.timeflow.data.entity.PIPSObject localIs) {
        // Copies only the three fields updIS reads to find the snippet and choose its field set.
        TimeCard card = new TimeCard();
        card.setIsid(localIs.getIsid());
        card.setTpid(localIs.getTpid());
        card.setInfocat(localIs.getInfocat());
        return card;
    }
}
