/*
 * Builds an unsent email draft from a title, body text, recipient string and file paths, using the
 * default account as sender. Recipients come from a semicolon-separated string, and the body is
 * normalised to HTML. Each existing file becomes an attachment and is copied into the channel save
 * path unless it is already under the temp directory. Any exception yields null instead of a
 * message.
 */
package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.UserAccountManager;
import com.dordenia.app.channel.data.constant.ChannelConstants;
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

public class ChnlInfoConverter {
    public static ComMessage getInfoMessage(String emailBox, String localtitle, String dcontent, List<String> filelist) {
        try {
            ComMessage message = new ComMessage();

            message.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_SEND);
            message.setDraft(true);

            MessageContent messageContent = new MessageContent();
            messageContent.setContentType("text/html");
            message.setContent(messageContent);

            List<MsgChnlProperty> msgChnlProperties = new ArrayList<>();
            MsgChnlProperty msgChnlProperty = new MsgChnlProperty();
            msgChnlProperty.setChannelType(ChannelType.EMAIL);
            EMailMeta eMailMeta = new EMailMeta();
            msgChnlProperty.setChannelMeta(eMailMeta);
            msgChnlProperties.add(msgChnlProperty);

            message.setMsgChnlProperties(msgChnlProperties);

            message.setSubject(localtitle);

            List<String> froms = new ArrayList<>();
            UserAccount dufaultAccount = UserAccountManager.getInstance().getDufaultAccount();
            froms.add(dufaultAccount.getName() + "<" + dufaultAccount.getAccount() + ">");
            eMailMeta.setFroms(froms);

            // Empty and whitespace-only parts are dropped, so "a;;b;" gives two recipients. The
            // kept parts are not trimmed.
            List<String> toAddrs = Arrays.asList(emailBox.split(";"));
            List<String> toAddrsTar = new ArrayList<>();
            for (String addr : toAddrs) {
                if (addr != null && !addr.trim().isEmpty()) {
                    toAddrsTar.add(addr);
                }
            }
            eMailMeta.setTos(toAddrsTar);

            if (dcontent != null && dcontent.length() > 0) {
                // These replacements run before escaping and swap the listed full-width or special
                // characters for ASCII ones. Content that is not HTML is then escaped.
                dcontent = dcontent.replaceAll("—", "-");
                dcontent = dcontent.replaceAll("·", "`");
                dcontent = dcontent.replaceAll("？", "?");
                dcontent = dcontent.replaceAll("︿", "^");
                // Plain text is HTML-escaped and then wrapped by ContentUtil.addHtml. Content
                // already detected as HTML is left unescaped. Null or empty content gives an empty
                // body.
                if (!ContentUtil.isHtml(dcontent)) {
                    dcontent = ContentUtil.addHtml(StringEscapeUtils.escapeHtml(dcontent));
                }
                messageContent.setBody(dcontent);
            } else {
                messageContent.setBody("");
            }

            if (filelist != null && !filelist.isEmpty()) {
                List<MessageAttachment> listAtts = new ArrayList<>();
                for (String filepath : filelist) {
                    // Blank paths and files that do not exist are skipped without error.
                    if (filepath.trim().isEmpty())
                        continue;
                    File file = new File(filepath);
                    if (!file.exists())
                        continue;
                    // A file outside the temp directory is copied into a fresh UUID-named folder
                    // under the save path. Two files with the same name therefore never overwrite
                    // each other, and the attachment points at the copy.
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
                    attachment.setFileSize((int) file.length());
                    attachment.setContentType("attachment");
                    // The file type is the text after the last dot, so "notes.is" gives "is" and
                    // "a.tar.gz" gives "gz". A name without a dot gets null.
                    int suffix = attachment.getFileName() == null ? -1 : attachment.getFileName().lastIndexOf(".");
                    attachment.setFileType(suffix == -1 ? null : attachment.getFileName().substring(suffix + 1));
                    listAtts.add(attachment);
                }
                message.setAttachments(listAtts);
            }

            return message;
        } catch (Exception ex) {
            OriLog.getLogger(ChnlInfoConverter.class).error(OriLog.logStack(ex));
            return null;
        }
    }
}
