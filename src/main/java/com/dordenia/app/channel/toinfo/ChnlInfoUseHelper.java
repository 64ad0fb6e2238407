/*
 * Records how information snippets are used when an email message is sent. addInfoUseRecord takes
 * the message's email metadata and resolves each To and Cc address to a contact or a display name,
 * building one recipient string. It then writes a share record for every attachment whose source
 * snippet loads, and a use record for each distinct contact snippet. The apply event, process and
 * destination organization are gathered in the attachment loop and then copied onto every use
 * record, so that loop has to run first. Remote calls go through the service bus, and the private
 * helpers log and swallow their failures.
 */
package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.ContactManager;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChnlInfoUseHelper {

    public static void addInfoUseRecord(ComMessage message) {
        EMailMeta mail = null;
        // When several channel properties carry email metadata the last one wins; with none,
        // nothing is recorded at all.
        for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
            if (msgChnlProperty.getChannelMeta() != null && msgChnlProperty.getChannelMeta() instanceof EMailMeta) {
                mail = (EMailMeta) msgChnlProperty.getChannelMeta();
            }
        }
        if (mail == null) {
            return;
        }
        // Recipients are the To addresses followed by the Cc addresses, and duplicates are kept,
        // so an address in both lists appears twice in the recipient string.
        List<String> addrs = new ArrayList<>();
        if (mail.getTos() != null) {
            addrs.addAll(mail.getTos());
        }
        if (mail.getCcs() != null) {
            addrs.addAll(mail.getCcs());
        }
        if (addrs.isEmpty()) {
            return;
        }
        String personname = "";
        Set<String> infoIds = new HashSet<>();
        // Builds entries joined by ';', each a name followed by the extracted address in angle
        // brackets, for example "Name1<addr1>;Name2<addr2>" for two recipients.
        for (String addr : addrs) {
            if (!personname.isEmpty()) {
                personname += ";";
            }
            ContactsContact contact = getContactsContact(ChannelMailUtil.extractAddress(addr));
            if (contact != null) {
                // Only recipients matched to a contact add a snippet id, and the set keeps each id
                // once, so one use record is written per distinct contact snippet.
                infoIds.add(contact.getInfoId());
                // The contact's goods name is preferred, and its plain name is used when the goods
                // name is null or empty.
                personname += contact.getGoodsName() == null || contact.getGoodsName().isEmpty() ? contact.getName() : contact.getGoodsName();
                personname += "<" + ChannelMailUtil.extractAddress(addr) + ">";
            } else {
                // An unmatched address falls back to the name known for that account on the email
                // channel, then to the name part of the raw address string.
                String name = ContactManager.getInstance().getNameByAccount(ChannelMailUtil.extractAddress(addr), ChannelType.EMAIL);
                if (name.isEmpty()) {
                    name = ChannelMailUtil.extractName(addr);
                }
                personname += name;
                personname += "<" + ChannelMailUtil.extractAddress(addr) + ">";
            }
        }

        String applyevent = "";
        String applyproc = "";
        String destorganization = "";
        if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
            for (MessageAttachment attachment : message.getAttachments()) {
                // Attachments without a source snippet id are skipped, and so are those whose
                // snippet cannot be loaded.
                if (attachment.getSrcInfoId() == null || attachment.getSrcInfoId().isEmpty()) {
                    continue;
                }
                InfoSnippet info = getInfo(attachment.getSrcInfoId());
                if (info != null) {
                    ShareRecord record = new ShareRecord();
                    record.setPersonname(personname);
                    record.setLabeltime(new Date());
                    record.setSharechannel("邮件");
                    if (info.getProperty().get("applyevent") != null) {
                        record.setApplyevent((String) info.getProperty().get("applyevent"));
                        // Each share record gets its own snippet's value, while only the first
                        // non-empty value across all attachments is kept for the use records.
                        if (applyevent.isEmpty()) {
                            applyevent = (String) info.getProperty().get("applyevent");
                        }
                    }
                    if (info.getProperty().get("applyproc") != null) {
                        record.setApplyproc((String) info.getProperty().get("applyproc"));
                        if (applyproc.isEmpty()) {
                            applyproc = (String) info.getProperty().get("applyproc");
                        }
                    }
                    if (info.getProperty().get("destorganization") != null) {
                        record.setDestorganization((String) info.getProperty().get("destorganization"));
                        if (destorganization.isEmpty()) {
                            destorganization = (String) info.getProperty().get("destorganization");
                        }
                    }
                    // A non-numeric source-complete value makes parseInt throw
                    // NumberFormatException, which nothing here catches, so the method ends before
                    // any use record is written.
                    record.setShareFormat(Integer.parseInt(attachment.getSrcComplete()));
                    addIsShareRecord(record, info.getId());
                }
            }
        }

        if (!infoIds.isEmpty()) {
            for (String infoId : infoIds) {
                UseRecord useRecord = new UseRecord();
                useRecord.setSyscall(SysCallType.SYSTEM_4_SEND_EMAIL);
                // Each use record stores the current user's full name as the destination person,
                // not the recipients.
                String personName = PipsUserManageService.getInstance().getCurrentUser().getFullName();
                useRecord.setDestpersonname(personName);
                useRecord.setLabeltime(new Date());
                if (applyevent != null && !applyevent.isEmpty()) {
                    useRecord.setApplyevent(applyevent);
                }
                if (applyproc != null && !applyproc.isEmpty()) {
                    useRecord.setApplyproc(applyproc);
                }
                if (destorganization != null && !destorganization.isEmpty()) {
                    useRecord.setDestorganization(destorganization);
                }
                useRecord.setSharechannel("邮件发送");
                useRecord.setUseFormat(0);
                addIsLocalRecord(useRecord, infoId);
            }
        }
    }

    /**
     * Loads a snippet by id in the current time period without its file content; any failure is
     * logged and yields null, which makes the caller skip that attachment.
     */
    private static InfoSnippet getInfo(String infoId) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", infoId);
            Info.put("tpid", DordeniaSystem.getInstance().getCurTimeperiodId());
            Info.put("fetchfile", false);
            return (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
        } catch (Exception ex) {
            OriLog.getLogger(ChnlInfoUseHelper.class).error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Returns the most recently updated contact for an address, or null for an empty address, no
     * match, or any failure, including a null update time hit during the sort.
     */
    private static ContactsContact getContactsContact(String addr) {
        try {
            if (addr == null || addr.isEmpty()) {
                return null;
            }
            JSONObject Info = new JSONObject();
            Info.put("email", addr);
            List<ContactsContact> list = (List<ContactsContact>) Service.execute("OriContactsService.getContactsByEmail", Info, true);
            if (list == null || list.isEmpty()) {
                return null;
            }
            // Sorts in descending update-time order, so index 0 is the newest contact.
            Collections.sort(list, new Comparator<ContactsContact>() {

                @Override
                public int compare(ContactsContact o1, ContactsContact o2) {
                    return o2.getUpdateTime().compareTo(o1.getUpdateTime());
                }
            });
            return list.get(0);
        } catch (Exception ex) {
            OriLog.getLogger(ChnlInfoUseHelper.class).error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Failures are logged and swallowed, so one failed share record does not stop the remaining
     * attachments.
     */
    private static void addIsShareRecord(ShareRecord shareRecord, String infoId) {
        try {
            JSONObject addInfo = new JSONObject();
            addInfo.put("infoid", infoId);
            addInfo.put("sharerecord", shareRecord);
            Service.execute("OriExplorerService.addIsShareRecord", addInfo, true);
        } catch (Exception ex) {
            OriLog.getLogger(ChnlInfoUseHelper.class).error(OriLog.logStack(ex));
        }
    }

    /**
     * Failures are logged and swallowed, so one failed use record does not stop the remaining
     * snippet ids.
     */
    private static void addIsLocalRecord(UseRecord userecord, String infoId) {
        try {
            JSONObject addInfo = new JSONObject();
            addInfo.put("infoid", infoId);
            addInfo.put("userecord", userecord);
            Service.execute("OriExplorerService.addIsLocalRecord", addInfo, true);
        } catch (Exception ex) {
            OriLog.getLogger(ChnlInfoUseHelper.class).error(OriLog.logStack(ex));
        }
    }

}
