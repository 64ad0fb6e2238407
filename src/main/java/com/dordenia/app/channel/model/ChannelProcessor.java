/*
 * A static facade over the service bus for message channels, user accounts, messages, attachments,
 * contacts and info snippets. Almost every public method packs its arguments into a fresh
 * JSONObject under fixed keys, calls Service.execute with an operation name, and casts the result
 * to the declared type. If anything throws, the method logs the stack trace through the shared
 * logger and returns a fallback (null, false, 0 or a constant path), so callers must test return
 * values rather than catch exceptions. saveMessageToDo does more than forward a call: it
 * initialises a snippet, fills its fields from the arguments, numbers it through
 * requireInfoSnippetNo and then creates it. getContactsContacts builds an email query and sorts
 * the matches.
 */
package com.dordenia.app.channel.model;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.Contact;
import com.dordenia.app.channel.data.entity.ContactAccount;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 收发件实体管理处理，模型层关联处理
 **/

public class ChannelProcessor {

    /**
     * The one piece of shared state; every catch block writes the full stack trace here instead of
     * rethrowing.
     */
    private final static Logger logger = OriLog.getLogger(ChannelProcessor.class);

    // 初始化收发服务
    public static void initService() {
        // Failures are only logged, so a caller cannot tell whether initialisation succeeded.
        try {
            JSONObject Info = new JSONObject();
            Service.execute("OriChannelService.initService", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    public static List<ChannelDef> getChannelDefs() {
        try {
            JSONObject Info = new JSONObject();
            // The generic cast is unchecked because of erasure, so a list holding other element
            // types passes here and fails later where elements are read; null comes back both on
            // failure and if the service returns null.
            return (List<ChannelDef>)Service.execute("OriChannelService.getChannelDefs", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static boolean saveChannelDef(ChannelDef channelDef) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("channelDef", channelDef);
            // Unboxing a null result throws a NullPointerException, which the catch turns into
            // false, so false covers both refusal and any failure.
            return (boolean)Service.execute("OriChannelService.saveChannelDef", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    public static List<UserAccount> getAccounts() {
        try {
            JSONObject Info = new JSONObject();
            return (List<UserAccount>)Service.execute("OriChannelService.getAccounts", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static boolean addAccount(UserAccount account) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("account", account);
            // The account object is passed as-is under the key "account", the same key used by the
            // update, delete, connect-test and poll calls.
            return (boolean)Service.execute("OriChannelService.addAccount", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    public static boolean updateAccount(UserAccount account) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("account", account);
            return (boolean)Service.execute("OriChannelService.updateAccount", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    public static boolean delAccount(UserAccount account) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("account", account);
            return (boolean)Service.execute("OriChannelService.delAccount", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    public static JSONObject connectTest(UserAccount account) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("account", account);
            // The service's JSONObject is returned without inspection; null means the call threw
            // or the service returned null.
            return (JSONObject)Service.execute("OriChannelService.connectTest", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static String getDefaultSavePath() {
        // Fallback returned when the service throws, returns null, or returns only whitespace; for
        // example a result of "  " trims to empty and yields this constant.
        String defaultPath = "[1][1007][1139][1417]";
        try {
            String path = (String)Service.execute("OriExplorerService.getDefaultPercPath", new JSONObject(), true);
            if (path == null || path.trim().isEmpty()) {
                return defaultPath;
            }
            return path;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return defaultPath;
        }
    }

    public static Boolean addChannelListener(ChannelListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("listener", listener);
            // The Boolean wrapper lets null mark a failed call, kept apart from a false answer by
            // the service.
            return (Boolean)Service.execute("OriChannelService.addChannelListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static Boolean removeChannelListener(ChannelListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("listener", listener);
            return (Boolean)Service.execute("OriChannelService.removeChannelListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static Boolean accountPoll(UserAccount account) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("account", account);
            // Same listener-style contract as above: null on failure, otherwise whatever Boolean
            // the service gives back.
            return (Boolean)Service.execute("OriChannelService.accountPoll", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static Boolean cancelPoll(UserAccount account) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("account", account);
            return (Boolean)Service.execute("OriChannelService.cancelPoll", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static Map<String,Integer> countMsgForUserAcc(List<MessageStatus> msgStatuses) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            // The status list acts as a filter; the map keys and counts come straight from the
            // service, and null signals failure.
            return (Map<String,Integer>)Service.execute("OriChannelService.countMsgForUserAcc", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static Integer countMsgForStatus(List<MessageStatus> msgStatuses) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            // On failure this returns 0, which cannot be told apart from no matches; a null result
            // is passed through as null because the return type is boxed.
            return (Integer)Service.execute("OriChannelService.countMsgForStatus", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return 0;
        }
    }

    public static Map<String,Integer> countMsgForConAcc(List<MessageStatus> msgStatuses) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            return (Map<String,Integer>)Service.execute("OriChannelService.countMsgForConAcc", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static List<ContactAccount> getContactAccountsByStatus(List<MessageStatus> msgStatuses) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            return (List<ContactAccount>)Service.execute("OriChannelService.getContactAccountsByStatus", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static List<ContactAccount> searchContactAccount(String key, ChannelType channelType) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("key", key);
            // Both the search key and the channel type are forwarded unchanged; neither is checked
            // for null here.
            Info.put("channelType", channelType);
            return (List<ContactAccount>)Service.execute("OriChannelService.searchContactAccount", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static List<Contact> getContactByAccs(List<ContactAccount> conAccounts) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("conAccounts", conAccounts);
            return (List<Contact>)Service.execute("OriChannelService.getContactByAccs", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static List<ComMessage> getNewestMsgForConAcc(List<MessageStatus> msgStatuses) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            return (List<ComMessage>)Service.execute("OriChannelService.getNewestMsgForConAcc", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * offset and limit are forwarded unchanged with no range check, so paging rules are whatever
     * the service applies.
     */
    public static List<ComMessage> getMessagesByStatus(List<MessageStatus> msgStatuses, int offset, int limit) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            Info.put("offset", offset);
            Info.put("limit", limit);
            return (List<ComMessage>)Service.execute("OriChannelService.getMessagesByStatus", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static List<MessageStatus> getMessageIdsForConAcc(List<MessageStatus> msgStatuses) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            return (List<MessageStatus>)Service.execute("OriChannelService.getMessageIdsForConAcc", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Both ComMessage arguments are forwarded under "set" and "selective"; this method does not
     * read them.
     */
    public static boolean updateMessageByIds(List<String> messageIds, ComMessage set, ComMessage selective) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("messageIds", messageIds);
            Info.put("set", set);
            Info.put("selective", selective);
            return (boolean)Service.execute("OriChannelService.updateMessageByIds", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    /**
     * Wraps one id in a one-element list so single and batch updates share a single service call;
     * a null id becomes a list holding null.
     */
    public static boolean updateMessageById(String messageId, ComMessage set, ComMessage selective) {
        List<String> messageIds = new ArrayList<>();
        messageIds.add(messageId);
        return updateMessageByIds(messageIds, set, selective);
    }

    public static boolean delMessageByIds(List<String> messageIds) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("messageIds", messageIds);
            return (boolean)Service.execute("OriChannelService.delMessageByIds", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    /**
     * Same single-to-batch wrapping as updateMessageById, reusing delMessageByIds and its
     * false-on-failure result.
     */
    public static boolean delMessageById(String messageId) {
        List<String> messageIds = new ArrayList<>();
        messageIds.add(messageId);
        return delMessageByIds(messageIds);
    }

    public static boolean updateMessageByStatus(List<MessageStatus> msgStatuses, ComMessage set) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            Info.put("set", set);
            return (boolean)Service.execute("OriChannelService.updateMessageByStatus", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    public static boolean delMessageByStatus(List<MessageStatus> msgStatuses) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            return (boolean)Service.execute("OriChannelService.delMessageByStatus", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    /**
     * The key and search type are sent alongside the status filter and paging values;
     * countSearchMessage takes the same filter keys without offset and limit.
     */
    public static List<ComMessage> searchMessage(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType,
                                                 String key, int offset, int limit) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            Info.put("searchType", searchType);
            Info.put("offset", offset);
            Info.put("limit", limit);
            Info.put("key", key);
            return (List<ComMessage>)Service.execute("OriChannelService.searchMessage", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public static int countSearchMessage(List<MessageStatus> msgStatuses, ChannelConstants.SearchType searchType,
                                                 String key) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("msgStatuses", msgStatuses);
            Info.put("searchType", searchType);
            Info.put("key", key);
            // Casting a null result to int throws inside the try, so the method then returns 0
            // like any other failure.
            return (int)Service.execute("OriChannelService.countSearchMessage", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return 0;
        }
    }

    public static boolean backOutMessage(ComMessage message) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("message", message);
            return (boolean)Service.execute("OriChannelService.backOutMessage", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    /**
     * The sync flag is forwarded as a value; this method blocks on Service.execute either way.
     */
    public static boolean sendMessage(ComMessage message, boolean sync) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("message", message);
            Info.put("sync", sync);
            return (boolean)Service.execute("OriChannelService.sendMessage", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    public static boolean cancelSend(ComMessage message) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("message", message);
            return (boolean)Service.execute("OriChannelService.cancelSend", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    /**
     * loadPath is forwarded with the attachment; whether the file was written is known only
     * through the boolean result.
     */
    public static boolean loadAttachmentFile(MessageAttachment attachment, String loadPath) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("attachment", attachment);
            Info.put("loadPath", loadPath);
            return (boolean)Service.execute("OriChannelService.loadAttachmentFile", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    public static boolean updateAttachmentInfoIds(MessageAttachment attachment) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("attachment", attachment);
            return (boolean)Service.execute("OriChannelService.updateAttachmentInfoIds", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    public static boolean updateContentInfoIds(MessageContent content) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("content", content);
            return (boolean)Service.execute("OriChannelService.updateContentInfoIds", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    /**
     * Builds and stores a to-do snippet tied to a message, returning true only when creation
     * yields a non-blank id; any exception on the way leaves the result false.
     */
    public static boolean saveMessageToDo(String msgId, String newTitle, Date startDate, Date endDate,
                                          int alarmTime, Object cycleData) {
        boolean ret = false;
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", "[1][1007][1138][1416]");
            try {
                // The initialised snippet supplies the main struct that the following lines fill
                // in; a null result would throw on the next line and end in false.
                InfoSnippet is = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);

                is.getMainstruct().put("localtitle", newTitle);
                is.getMainstruct().put("procstarttime", startDate);
                is.getMainstruct().put("procendtime", endDate);
                is.getMainstruct().put("beforetimelen", alarmTime);
                MainStruct mainStruct = is.getMainstruct();
                // cycleData must be a JSONObject; any other type throws a ClassCastException that
                // is logged and makes the method return false.
                JSONObject jsonData = (JSONObject)cycleData;
                JSONObject jsonCycleDetail = null;
                String cycleid = String.valueOf(jsonData.optInt("cycleid"));
                // Without a cycletype object only the numeric cycle id is stored, and unit and
                // frequency stay unset.
                if (jsonData.isNull("cycletype")) {
                    // 没有cycletype
                    mainStruct.put("cycle_type", cycleid);
                } else {
                    jsonCycleDetail = jsonData.optJSONObject("cycletype");
                    String selection = jsonCycleDetail.optString("selection");
                    // A non-empty selection is appended with a hyphen; for example cycleid 2 with
                    // selection "1,3" stores "2-1,3", while an empty selection stores just "2".
                    if (!selection.isEmpty()) {
                        mainStruct.put("cycle_type", cycleid + "-" + selection);
                    } else {
                        mainStruct.put("cycle_type", cycleid);
                    }
                    // Unit and frequency are written only when present, so absent keys leave the
                    // struct without those entries rather than storing defaults.
                    if (!jsonCycleDetail.isNull("type")) {
                        mainStruct.put("cycle_unit", jsonCycleDetail.optInt("type"));
                    }
                    if (!jsonCycleDetail.isNull("frequency")) {
                        mainStruct.put("cycle_frequency", jsonCycleDetail.optInt("frequency"));
                    }
                }
                // 结束时间
                long cycleEndTime = jsonData.optLong("cycleendtime");
                // An end time of 0 means no end date and is stored as an explicit null; any other
                // value is read as epoch milliseconds, so 86400000 becomes one day after the
                // epoch.
                if (cycleEndTime == 0) {
                    mainStruct.put("cycle_endtime", null);
                } else {
                    mainStruct.put("cycle_endtime", new Date(cycleEndTime));
                }

                is.getMainstruct().put("dformat", "zip");
                is.getMainstruct().put("dsize", 0);
                // The source records the message id, so the created snippet can be traced back to
                // the message it came from.
                is.setSource(new InfoSource(msgId, "OriChannel", 0));
                // This has to run after localtitle is set above, because the serial number lookup
                // matches existing snippets by that title.
                requireInfoSnippetNo(is,"[1][1007][1138][1416]");


                Info = new JSONObject();
                Info.put("infosnippet", is);
                String isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
                // Only a non-null, non-blank id counts as success; a blank id leaves ret false
                // without logging anything.
                if (isid != null && !isid.trim().isEmpty()) {
                    ret = true;
                }

            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    // 转义SQL字符串中的单引号
    private static String escapeQuotes(Object value) {
        // Null stays null, so string concatenation by the callers renders it as the text null.
        if (value == null) {
            return null;
        }
        // Each single quote is doubled so the value can sit inside a single-quoted SQL literal;
        // for example it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Gives the new snippet the smallest positive serial number not already used by undeleted
     * snippets with the same title in the same node; if the lookup throws or finds nothing,
     * serialno is left as it was.
     */
    private static void requireInfoSnippetNo(InfoSnippet initInfoSnippet,String path) {
        try {
            String fieldLists = "*";
            // The path is matched as a substring with LIKE, so snippets under other nodes can
            // match too; the loop below filters those out by node id.
            String condition = "fullPathList like '%" + escapeQuotes(path) + "%' and localtitle = '" + escapeQuotes(initInfoSnippet.getMainstruct().get("localtitle")) + "'  and deleteflag=0";
            JSONObject Info = new JSONObject();
            Info.put("fieldlists", fieldLists);
            Info.put("condition", condition);
            Info.put("tpid", "");
            JSONArray infoList = null;
            try {
                infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            } catch (Exception e) {
                // A failed lookup returns quietly without logging, leaving serialno untouched.
                return;
            }
            if (infoList == null || infoList.length() == 0) {
                return;
            }
            int size = 1;
            List<String> serialnos = new ArrayList<>();
            // Starting at 1 means that when every match belongs to another node, the new snippet
            // still gets serial 1.
            initInfoSnippet.getMainstruct().put("serialno", size);
            for (Object object3 : infoList.getList()) {
                InfoSnippet infoSnippet = (InfoSnippet) object3;
                // Only snippets in the exact same node take part in numbering.
                if (!infoSnippet.getNodeid().equals(initInfoSnippet.getNodeid())) {
                    continue;
                }
                int no = 1;
                if (infoSnippet.getMainstruct().get("serialno") != null)
                    no = (int) infoSnippet.getMainstruct().get("serialno");
                if (no == 0)
                    no = 1;
                serialnos.add(String.valueOf(no));
                // Size is always the smallest positive number not in the list: adding a value
                // equal to size pushes it past every taken number. For example, serials 1, 0 and 3
                // are read as 1, 1 and 3, and the result is 2.
                while (serialnos.contains(String.valueOf(size))) {
                    size++;
                }
                initInfoSnippet.getMainstruct().put("serialno", size);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    public static boolean addContactsListener(ContactsListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("listener", listener);
            // A null result unboxes with an exception that the catch turns into false, just as a
            // refused registration does.
            return (boolean)Service.execute("OriContactsService.addContactsListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    public static boolean removeContactsListener(ContactsListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("listener", listener);
            return (boolean)Service.execute("OriContactsService.removeContactsListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    /**
     * Finds contacts that have any of the given email addresses, newest update first; null is
     * returned on failure and an empty list when no usable address is given.
     */
    public static List<ContactsContact> getContactsContacts(List<String> addrs) {
        try {
            ContactsContact like = new ContactsContact();
            for (String addr : addrs) {
                // Empty strings are skipped; a null list or a null element throws and makes the
                // whole method return null.
                if (addr.isEmpty()) {
                    continue;
                }
                like.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL, addr));
            }
            if (like.getProperties().isEmpty()) {
                // Returns early without a service call when every address was empty or the list
                // was empty.
                return new ArrayList<>();
            }

            JSONObject Info = new JSONObject();
            Info.put("like", like);
            // The example contact carries one email property per address, sent with conditionAnd
            // set to false.
            Info.put("conditionAnd", false);
            List<ContactsContact> list = (List<ContactsContact>)Service.execute("OriContactsService.searchOnes", Info, true);
            if (list == null || list.isEmpty()) {
                // A null or empty result is returned as-is, so callers can get null here as well
                // as from the catch.
                return list;
            }
            // Sorts the list returned by the service in place. Contacts with equal times keep the
            // order the service returned them in.
            Collections.sort(list, new Comparator<ContactsContact>(){
                @Override
                public int compare(ContactsContact o1, ContactsContact o2) {
                    // Operands are reversed to get descending order, newest first; a contact with
                    // a null update time throws here and the method returns null.
                    return o2.getUpdateTime().compareTo(o1.getUpdateTime());
                }
            });

            return list;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**检查邮件地址是否存在
     *
     */
    public static InfoSnippet searchAccountExists(String userName,String addr) {
        // Returns the first matching snippet or null; null also covers a failed lookup.
        InfoSnippet ret = null;
        try {
            String path = "1309";
            // Matches undeleted snippets whose path contains this segment, whose title equals
            // userName, and whose structured data does not contain "lname" followed somewhere by
            // addr; both values have their quotes doubled.
            String condition = "fullPathList like '%" + path + "%' and localTitle = '" + escapeQuotes(userName)
                    + "' and structedData not like '%lname%" + escapeQuotes(addr) + "%' and deleteFlag=0 ";

            JSONObject Info = new JSONObject();
            Info.put("fieldlists", "*");
            Info.put("condition", condition);
            Info.put("tpid", "");
            JSONArray infoList = null;
            try {
                infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            } catch (Exception e) {
                // A failing lookup returns null without logging, unlike the outer catch.
                return ret;
            }
            if (infoList != null && infoList.length() != 0) {
                // Only the first row is used, in whatever order the service returns rows.
                ret = (InfoSnippet) infoList.getList().get(0);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    public static UserAccount getDufaultAccount() {
        try {
            JSONObject Info = new JSONObject();
            // The name is used exactly as the service operation it calls, and null comes back when
            // the call throws.
            return (UserAccount)Service.execute("OriChannelService.getDufaultAccount", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

}
