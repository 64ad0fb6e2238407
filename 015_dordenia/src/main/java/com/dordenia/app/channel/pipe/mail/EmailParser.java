package com.dordenia.app.channel.pipe.mail;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.util.ChannelFileUtil;
import com.dordenia.app.channel.util.EncodeUtil;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class EmailParser {

	private static Logger logger = OriLog.getLogger(EmailParser.class);

	public static void parseMessage(MimeMessage sourceMail, String folder,
			ComMessage message, UserAccount account) throws Exception {
		EMailMeta mail = (EMailMeta) ((MsgChnlProperty) message.getMsgChnlProperties().get(0))
				.getChannelMeta();
		mail.setMailId(sourceMail.getMessageID());
		mail.setSize(sourceMail.getSize());
		message.setSubject(sourceMail.getSubject());
		if (message.getSubject() != null
				&& !message.getSubject().trim().isEmpty()) {
			message.setSubject(EncodeUtil.getRightEncode(message.getSubject()));
		}
		if (message.getSubject() != null)
			message.setSubject(message.getSubject().replaceAll("\u0000", ""));
		mail.setFroms(getAddrStrs(sourceMail.getFrom()));
		mail.setTos(getAddrStrs(sourceMail
				.getRecipients(Message.RecipientType.TO)));
		mail.setCcs(getAddrStrs(sourceMail
				.getRecipients(Message.RecipientType.CC)));
		mail.setBccs(getAddrStrs(sourceMail
				.getRecipients(Message.RecipientType.BCC)));
		message.setSentDate(sourceMail.getSentDate());
		message.setReceivedDate(sourceMail.getReceivedDate());// received date
		if (message.getReceivedDate() == null) {
			if (message.getSentDate() != null) {
				message.setReceivedDate(message.getSentDate());
			} else {
				message.setReceivedDate(account.getLastReceivedDate());
			}
		}
		if (message.getSentDate() == null) {// sentDate
			message.setSentDate(message.getReceivedDate());
		}
		mail.setSize(mail.getSize());// size

		// parse content
		MessageContent messageContent = new MessageContent();
		messageContent.setContentType("text/html");
		message.setContent(messageContent);
		String content = getContent(sourceMail);
		parseAttachments(sourceMail, message);
		messageContent.setBody(content.replaceAll("\u0000", ""));

		mail.setReplyTos(getAddrStrs(sourceMail.getReplyTo()));
	}

	private static List<String> getAddrStrs(Address[] addresses) {
		List<String> addrStrs = new ArrayList<String>();
		if (addresses != null && addresses.length > 0) {
			for (Address address : addresses) {
				String addr = null;
				try {
					addr = MimeUtility.decodeText(address.toString())
							.replaceAll("\u0000", "");
					try {
						String personal = ((InternetAddress) address)
								.getPersonal();
						if (personal != null && addr.contains(personal)) {
							addr = addr.replace(personal,
									EncodeUtil.getRightEncode(personal));
						}
					} catch (Exception e) {
					}
					addrStrs.add(addr);
				} catch (UnsupportedEncodingException ex) {
					addrStrs.add(address.toString().replaceAll("\u0000", ""));
				}
			}
		}
		return addrStrs;
	}

	private static Map<String, MessageAttachment> parseAttachments(
			MimeMessage msg, ComMessage message) throws Exception {
		List<MessageAttachment> emailAttachments = getAttach(msg);
		if (emailAttachments != null && !emailAttachments.isEmpty()) {
			message.setAttachments(emailAttachments);
			message.setHasAttachments(true);
		}
		// map attachments by their content ids
		if (!emailAttachments.isEmpty()) {
			Map<String, MessageAttachment> attachParts = new HashMap<String, MessageAttachment>();
			for (MessageAttachment attach : emailAttachments) {
				if (attach.getContentId() != null) {
					attachParts.put("cid:" + attach.getContentId(), attach);
				}
			}
			return attachParts;
		}
		return null;
	}

	private static List<MessageAttachment> getAttach(Part part)
			throws Exception {
		List<MessageAttachment> list = new ArrayList<MessageAttachment>();
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			int count = mp.getCount();
			for (int k = 0; k < count; k++) {
				Part mpart = mp.getBodyPart(k);
				List<MessageAttachment> iattList = getAttach(mpart);
				list.addAll(iattList);
			}

		} else if (part.isMimeType("message/rfc822")) {
			list = getAttach((Part) part.getContent());

		} else {
			Part mpart = part;
			String fileName = null;
			MessageAttachment attachment = null;
			String disposition = mpart.getDisposition();
			String contype = mpart.getContentType();

			if (disposition != null
					&& (disposition.equalsIgnoreCase(Part.ATTACHMENT) || disposition
							.equalsIgnoreCase(Part.INLINE))) {
				attachment = new MessageAttachment();
				attachment.setContentType(disposition);
				if (mpart.getHeader("Content-ID") != null) {
					attachment.setContentId(mpart.getHeader("Content-ID")[0]
							.replace("<", "").replace(">", ""));
				}
				fileName = EncodeUtil.getRightEncode(mpart.getFileName());
			} else if (contype.toLowerCase().indexOf("application") != -1
					|| contype.toLowerCase().indexOf("name") != -1
					|| contype.toLowerCase().indexOf("image") != -1) {
				String[] cid = mpart.getHeader("Content-ID");
				if (cid != null && cid.length > 0) {
					attachment = new MessageAttachment();
					attachment.setContentType(Part.INLINE);
					attachment.setContentId(cid[0].replace("<", "").replace(
							">", ""));
				} else {
					attachment = new MessageAttachment();
					attachment.setContentType(Part.ATTACHMENT);
					fileName = EncodeUtil.getRightEncode(mpart.getFileName());
				}
			}
			if (fileName == null && contype.toLowerCase().indexOf("name") != -1) {
				int sta = contype.indexOf("\"",
						contype.toLowerCase().indexOf("name"));
				int end = contype.indexOf("\"", sta + 1);
				if (sta > 0 && end > sta) {
					fileName = contype.substring(sta + 1, end);
				}
			}
			if (fileName == null && attachment != null
					&& attachment.getContentId() != null) {
				fileName = attachment.getContentId();
			}
			if (attachment == null || fileName == null)
				return list;
			fileName = fileName.replaceAll("\u0000", "");
			String extention = null;
			if (fileName.contains(".")) {
				extention = fileName
						.substring(fileName.lastIndexOf(".") + 1);
				attachment.setFileName(fileName);
			} else {
				String contentType = mpart.getContentType();
				if (mpart.getContentType().contains(";")) {
					contentType = contentType.substring(0, mpart
							.getContentType().indexOf(";"));
				}
				extention = parseFileType(contentType);
				fileName = fileName + "." + extention;
				attachment.setFileName(fileName);
			}
			attachment.setFileType(extention);
			// Save file
			String id = DataStoreUtil.createGlobalID();
			attachment.setAttachId(id);
			File file = ChannelFileUtil.getReceiveTempFile(id, extention);
			InputStream attIs = mpart.getInputStream();
			FileUtils.copyInputStreamToFile(attIs, file);
			attachment.setFileSize(Long.valueOf(file.length()).intValue());
			attachment.setFilePath(file.getAbsolutePath());
			list.add(attachment);
		}
		return list;
	}

	private static String parseFileType(String fileType) {
		if (fileType.equalsIgnoreCase("image/jpeg")
				|| fileType.equalsIgnoreCase("image/pjpeg"))
			return "jpg";
		if (fileType.equalsIgnoreCase("image/png")
				|| fileType.equalsIgnoreCase("image/x-png"))
			return "png";
		if (fileType.equalsIgnoreCase("image/gif"))
			return "gif";
		if (fileType.equalsIgnoreCase("image/bmp"))
			return "bmp";
		if (fileType.equalsIgnoreCase("image/x-icon"))
			return "icon";
		return "txt";
	}

	private static String getContent(Part part) throws Exception {
		String content = null;
		if (part.isMimeType("text/plain")) {
			return (String) part.getContent();
		} else if (part.isMimeType("text/html")) {
			String s = (String) part.getContent();
			return s;
		} else if (part.isMimeType("multipart/*")) {
			StringBuilder sb = new StringBuilder();
			if (part.isMimeType("multipart/alternative")) {
				Multipart mp = (Multipart) part.getContent();
				int index = 0;
				if (mp.getCount() > 1) {
					index = 1;
				}
				Part tmp = mp.getBodyPart(index);
				if (index == 0) {
					sb.append(getContent(tmp));
					return sb.toString();
				} else if (index == 1) {
					sb.append(getContent(tmp));
					return sb.toString();
				}
			} else if (part.isMimeType("multipart/related")) {
				Multipart mp = (Multipart) part.getContent();
				Part tmp = mp.getBodyPart(0);
				String body = getContent(tmp);
				return body;
			} else {
				Multipart mp = (Multipart) part.getContent();
				Part tmp = mp.getBodyPart(0);
				content = getContent(tmp);
			}
			return content;
		} else if (part.isMimeType("message/rfc822")) {
			return getContent((Part) part.getContent());
		}
		return "";
	}

}
