/*
 * Records how information items attached to an outgoing email were shared and used.
 * addInfoUseRecord takes the email metadata from the message, builds a "name<address>" list from
 * the To and Cc entries (matched contacts first, then the account name lookup, then the name part
 * of the entry), and writes one share record per attachment that points at a loadable information
 * snippet. It then writes one use record per contact found by getContactsContacts, carrying the
 * first applyevent, applyproc and destorganization values seen on the attachments. Service
 * failures are logged and turned into null or skipped.
 */
package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.ContactManager;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.data.constant.AssignType;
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
import java.util.List;

public class ChnlInfoUseHelper {
	public static void addInfoUseRecord(ComMessage message) {
		EMailMeta mail = null;
		// If several properties carry email metadata, the last one wins because the loop does not
		// break.
		for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties()) {
			if (msgChnlProperty.getChannelMeta() != null && msgChnlProperty.getChannelMeta() instanceof EMailMeta) {

				mail = (EMailMeta) msgChnlProperty.getChannelMeta();// 邮件元数据
			}
		}
		if (mail == null)
			return;
		// To entries come before Cc entries and duplicates are kept, so this order fixes the order
		// of names in personname.
		List<String> addrs = new ArrayList<>();
		if (mail.getTos() != null)
			addrs.addAll(mail.getTos());
		if (mail.getCcs() != null)
			addrs.addAll(mail.getCcs());
		if (addrs.isEmpty())
			return;
		// 人名和人号
		String personname = "";
		List<String> searchContact = new ArrayList<>();
		for (String addr : addrs) {
			searchContact.add(ChannelMailUtil.extractAddress(addr));
		}
		List<ContactsContact> contactsContacts = getContactsContacts(searchContact);// 根据邮箱地址搜索联系人
		// Example: entries "Ann <a@x>" and "b@y", where only a@x matches a contact named Ann with
		// an empty goods name, give "Ann<a@x>;" followed by the fallback name and "<b@y>".
		for (String addr : addrs) {
			if (!personname.isEmpty())
				personname += ";";

			boolean getName = false;
			if (contactsContacts != null && !contactsContacts.isEmpty()) {
				// Contacts arrive sorted newest-updated first, so when several hold the same
				// address the most recently updated one supplies the name.
				for (ContactsContact contactsContact : contactsContacts) {
					if (contactsContact.getProperties(ContactsProperty.EMAIL)
							.contains(ChannelMailUtil.extractAddress(addr))) {// 如果一个人有多个邮箱，那么通过邮箱地址，可以找到第一个
						personname += contactsContact.getGoodsName() != null && !contactsContact.getGoodsName().isEmpty()
								? contactsContact.getGoodsName()
								: contactsContact.getName();
						personname += "<" + ChannelMailUtil.extractAddress(addr) + ">";
						getName = true;
						break;
					}
				}
			}
			if (getName)
				continue;

			// Reached only when no contact matched; the result is tested with isEmpty directly, so
			// getNameByAccount must not return null.
			String name = ContactManager.getInstance().getNameByAccount(ChannelMailUtil.extractAddress(addr),
					ChannelType.EMAIL);// 如果没有联系人，则评估系统中是否存在
			if (name.isEmpty()) {
				name = ChannelMailUtil.extractName(addr);
			}
			personname += name;
			personname += "<" + ChannelMailUtil.extractAddress(addr) + ">";
		}
		// 确定互动活动受信体
		String applyevent = "";
		String applyproc = "";
		String destorganization = "";
		// Each ShareRecord gets its own snippet's values, while the three variables keep only the
		// first non-null value seen across attachments for the later use records.
		if (message.getAttachments() != null && !message.getAttachments().isEmpty()) {
			for (MessageAttachment attachment : message.getAttachments()) {
				if (attachment.getSrcInfoId() != null && !attachment.getSrcInfoId().isEmpty()) {
					InfoSnippet info = getInfo(attachment.getSrcInfoId());
					if (info == null)
						continue;
					ShareRecord record = new ShareRecord();
					record.setPersonname(personname); // 组织联系人名字
					record.setLabeltime(new Date());
					record.setSharechannel("邮件");
					if (info.getProperty().get("applyevent") != null) {
						record.setApplyevent((String) info.getProperty().get("applyevent"));
						if (applyevent.isEmpty())
							applyevent = (String) info.getProperty().get("applyevent");
					}

					if (info.getProperty().get("applyproc") != null) {
						record.setApplyproc((String) info.getProperty().get("applyproc"));
						if (applyproc.isEmpty())
							applyproc = (String) info.getProperty().get("applyproc");
					}

					if (info.getProperty().get("destorganization") != null) {
						record.setDestorganization((String) info.getProperty().get("destorganization"));
						if (destorganization.isEmpty())
							destorganization = (String) info.getProperty().get("destorganization");
					}
					// A null or non-numeric srcComplete makes parseInt throw, which is not caught
					// here, so the remaining attachments and all use records are skipped.
					record.setShareFormat(Integer.parseInt(attachment.getSrcComplete()));
					// 增加共享记录
					addIsShareRecord(record, info.getId());
				}
			}
		}

		// 联系人存在则记录使用记录
		// 联系人为对方
		if (contactsContacts != null && !contactsContacts.isEmpty()) {
			// One use record is written for every contact the search returned, under that
			// contact's info id. The current user's full name is stored as the destination person.
			for (ContactsContact contactsContact : contactsContacts) {
				UseRecord useRecord = new UseRecord();
				useRecord.setSyscall(AssignType.SYSTEM);
				String personName = PipsUserManageService.getInstance().getCurrentUser().getFullName();// 个人 姓名
				useRecord.setDestpersonname(personName);
				useRecord.setLabeltime(new Date());
				// Empty means no loaded attachment supplied the value, so the field is left unset.
				if (applyevent != null && !applyevent.isEmpty())
					useRecord.setApplyevent(applyevent);
				if (applyproc != null && !applyproc.isEmpty())
					useRecord.setApplyproc(applyproc);
				if (destorganization != null && !destorganization.isEmpty())
					useRecord.setDestorganization(destorganization);// 如果有机构则记录机构
				useRecord.setSharechannel("邮件发送");
				useRecord.setUseFormat(0);
				addIsLocalRecord(useRecord, contactsContact.getInfoId());
			}
		}
	}

	/**
	 * Loads the snippet for the current time period without its file content; any exception is
	 * logged and yields null, which the caller treats as a skip.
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
	 * Builds a query-by-example contact with one EMAIL property per address. Returns null on any
	 * exception, including a null updateTime hit while sorting, and returns a null or empty
	 * service result unchanged; otherwise the list is sorted by updateTime, newest first.
	 */
	public static List<ContactsContact> getContactsContacts(List<String> addrs) {
		try {
			ContactsContact like = new ContactsContact();
			for (String addr : addrs)
				like.getProperties().add(new ContactsProperty(null, ContactsProperty.EMAIL, addr));
			JSONObject Info = new JSONObject();
			Info.put("like", like);
			Info.put("conditionAnd", false);
			List<ContactsContact> list = (List<ContactsContact>) Service.execute("OriContactsService.searchOnes",
					Info, true);
			if (list == null || list.isEmpty())
				return list;

			Collections.sort(list, new Comparator<ContactsContact>() {
				@Override
				public int compare(ContactsContact o1, ContactsContact o2) {
					return o2.getUpdateTime().compareTo(o1.getUpdateTime());
				}
			});
			return list;
		} catch (Exception ex) {
			OriLog.getLogger(ChnlInfoUseHelper.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Failures are logged and swallowed so one failed write does not stop the rest;
	 * addIsLocalRecord behaves the same.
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
