/*
 * Builds an unsent draft email ComMessage from the default account to semicolon-separated
 * recipients, with an HTML body and optional file attachments. Any exception is logged and yields
 * null, so callers must check for it.
 */
package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.UserAccountManager;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.channel.util.ChannelFileUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * <p>Title: ChnlInfoConverter</p>
 * <p>Description: 信息转换为邮件消息</p>
 */
public class ChnlInfoConverter {

	/**
	 * Both emailBox and filename are split on semicolons with blank entries skipped, so doubled or
	 * trailing semicolons add no empty recipient or attachment.
	 */
	public static ComMessage getInfoMessage(String emailBox, String localtitle,
			String dcontent, String filename) {
		try {
			ComMessage message = new ComMessage();
			message.setTransType(0);
			message.setDraft(true);// 草稿
			// 消息内容设置
			MessageContent messageContent = new MessageContent();
			messageContent.setContentType("text/html");
			message.setContent(messageContent);

			// 消息通道设置
			List<MsgChnlProperty> msgChnlProperties = new ArrayList<MsgChnlProperty>();
			MsgChnlProperty msgChnlProperty = new MsgChnlProperty();
			msgChnlProperty.setChannelType(ChannelType.EMAIL);
			EMailMeta eMailMeta = new EMailMeta();
			msgChnlProperty.setChannelMeta(eMailMeta);
			msgChnlProperties.add(msgChnlProperty);
			message.setMsgChnlProperties(msgChnlProperties);// 通道设置

			message.setSubject(localtitle);
			List<String> froms = new ArrayList<String>();
			UserAccount dufaultAccount = UserAccountManager.getInstance()
					.getDufaultAccount();
			// The sender is written as name<account> taken from the default account.
			froms.add(dufaultAccount.getName() + "<"
					+ dufaultAccount.getAccount() + ">");
			eMailMeta.setFroms(froms);
			List<String> toAddrs = Arrays.asList(emailBox.split(";"));
			List<String> toAddrsTar = new ArrayList<String>();
			for (String addr : toAddrs) {
				if (addr == null || addr.trim().isEmpty()) {
					continue;
				}
				toAddrsTar.add(addr);
			}
			eMailMeta.setTos(toAddrsTar);
			if (dcontent != null && dcontent.length() > 0) {
				// A few full-width or special punctuation marks become ASCII ones before the text
				// is HTML-escaped. The result is then wrapped as HTML if it is not already HTML.
				dcontent = dcontent.replaceAll("—", "-");
				dcontent = dcontent.replaceAll("·", "`");
				dcontent = dcontent.replaceAll("？", "?");
				dcontent = dcontent.replaceAll("︿", "^");
				dcontent = StringEscapeUtils.escapeHtml(dcontent);
				if (!ContentUtil.isHtml(dcontent)) {
					dcontent = ContentUtil.addHtml(dcontent);
				}
				messageContent.setBody(dcontent);
			}else{
				// Empty or null content gives an empty body rather than a null one.
				messageContent.setBody("");
			}
			// 设置附件
			if (filename != null && !filename.isEmpty()) {
				List<String> filepaths = Arrays.asList(filename.split(";"));
				List<MessageAttachment> listAtts = new ArrayList<MessageAttachment>();
				if (filepaths != null && !filepaths.isEmpty()) {
					for (String filepath : filepaths) {
						if(filepath.trim().isEmpty()){
							continue;
						}
						File file = new File(filepath);
						if (!file.exists()) {
							continue;
						}
						// Files outside the channel temp directory are copied into a new
						// random-UUID folder under the save path. This keeps the original name
						// without clashing with other copies, and the attachment then points at
						// the copy.
						if (!filepath.contains(ChannelFileUtil.TEMP_DIR)) {
							String sendFilePath = ChannelFileUtil.getSavePath() + UUID.randomUUID().toString()
									+ File.separator + file.getName();
							File sendFile = new File(sendFilePath);
							sendFile.getParentFile().mkdirs();
							OFileTool.copyFile(file, sendFile);
							file = sendFile;
							filepath = sendFilePath;
						}
						MessageAttachment attachment = new MessageAttachment();
						attachment.setFilePath(filepath);
						attachment.setFileName(file.getName());
						// The size is cast to int.
						attachment.setFileSize((int) (file.length()));
						attachment.setContentType("attachment");
						// The file type is the text after the last dot, so "report.is" gives "is";
						// a name without a dot gives null.
						int suffix = attachment.getFileName() == null ? -1 : attachment.getFileName().lastIndexOf(".");
						attachment.setFileType(suffix == -1 ? null : attachment.getFileName().substring(suffix + 1));
						listAtts.add(attachment);
					}
				}
				// With a non-empty filename argument, the list is set even if no listed file
				// existed.
				message.setAttachments(listAtts);
			}
			return message;
		} catch (Exception ex) {
			OriLog.getLogger(ChnlInfoConverter.class).error(OriLog.logStack(ex));
			return null;
		}
	}

}
