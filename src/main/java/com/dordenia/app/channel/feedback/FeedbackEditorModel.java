/*
 * Builds and fills in an outgoing email draft that carries user feedback to a support address. The
 * constructor creates a draft message with an HTML body, a single EMAIL channel property and its
 * mail metadata; the editor then sets the subject and body and adds or removes chosen files.
 * requireMessageData must be called last: it fills in sender and recipient, dates and subject,
 * then rewrites the body and rebuilds the attachment list from the chosen files. checkAttachSize
 * lets callers refuse files that would push the total past the size limit.
 */
package com.dordenia.app.channel.feedback;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.app.channel.main.message.editor.FileAttachURIItem;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelAppFileUtil;
import com.dordenia.framework.config.data.ParamConfig;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class FeedbackEditorModel {

    /**
     * The draft being assembled; content, msgChnlProperty and mail all hang off this object, so
     * changing them changes the message.
     */
    private ComMessage message;

    private MsgChnlProperty msgChnlProperty;

    private MessageContent content;

    private EMailMeta mail;

    /**
     * Files the user picked in the editor; they only become MessageAttachment entries on the
     * message when requireAttachments runs.
     */
    private List<FileAttachURIItem> attachItems;

    public FeedbackEditorModel() {
        initMessage();
    }

    /**
     * The draft is marked seen, a draft, not trashed and of the send direction, with an empty
     * attachment list so later code can iterate and add without null checks.
     */
    private void initMessage() {
        message = new ComMessage();
        message.setSeen(true);
        message.setDraft(true);
        message.setTrashed(false);
        message.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_SEND);

        content = new MessageContent();
        content.setContentType("text/html");
        message.setContent(content);

        msgChnlProperty = new MsgChnlProperty();
        msgChnlProperty.setChannelType(ChannelType.EMAIL);
        message.setMsgChnlProperties(new ArrayList<MsgChnlProperty>());
        message.getMsgChnlProperties().add(msgChnlProperty);

        msgChnlProperty = message.getMsgChnlProperties().get(0);

        // The value read from the property is replaced on the next line, so mail always starts as
        // a fresh EMailMeta attached to the single channel property.
        mail = (EMailMeta) msgChnlProperty.getChannelMeta();
        mail = new EMailMeta();
        msgChnlProperty.setChannelMeta(mail);

        message.setAttachments(new ArrayList<MessageAttachment>());
        attachItems = new ArrayList<FileAttachURIItem>();
    }

    public ComMessage getMessage() {
        return message;
    }

    /**
     * Returns false when the chosen files plus the candidate size add would reach the limit; add
     * is the byte size of the file being considered.
     */
    public boolean checkAttachSize(long add) {
        boolean ret = true;
        long attachTotalSize = add;
        for (FileAttachURIItem fileAttachURIItem : attachItems) {
            attachTotalSize += fileAttachURIItem.getFileSize();
        }
        // The limit is checked against the formatted text rather than the byte count: any GB, TB,
        // PB or EB unit rejects, and an MB value whose number is 50 or more rejects, so a display
        // string of 52 MB parses to 52 and returns false while 49 MB passes.
        String size = ChannelAppFileUtil.byteCountToDisplaySize(attachTotalSize);
        if (size.lastIndexOf("GB") != -1 || size.lastIndexOf("TB") != -1 || size.lastIndexOf("PB") != -1 || size.lastIndexOf("EB") != -1) {
            ret = false;
        } else {
            if (size.lastIndexOf("MB") != -1 && Integer.parseInt(size.replace("MB", "").trim()) >= 50) {
                ret = false;
            }
        }
        return ret;
    }

    public void addAttachItems(List<FileAttachURIItem> items) {
        attachItems.addAll(items);
    }

    public List<FileAttachURIItem> getAttachItems() {
        return attachItems;
    }

    public void removeAttachItem(FileAttachURIItem item) {
        attachItems.remove(item);
    }

    /**
     * Only the sender's single account id is kept in the user account ids, and the from and to
     * lists are reused and cleared rather than appended to, so calling this again before sending
     * does not pile up duplicate addresses.
     */
    public void requireMessageData() {
        UserAccount sender = ChannelProcessor.getDufaultAccount();

        msgChnlProperty.setUserAccIds(new ArrayList<String>());
        msgChnlProperty.getUserAccIds().add(sender.getId());

        List<String> buffer = new ArrayList<String>();
        // The sender is written in the same name<address> form that getFeedBackAddr uses for the
        // recipient.
        buffer.add(sender.getName() + "<" + sender.getAccount() + ">");
        if (mail.getFroms() == null) {
            mail.setFroms(new ArrayList<String>());
        } else {
            mail.getFroms().clear();
        }
        mail.getFroms().addAll(buffer);

        if (mail.getTos() == null) {
            mail.setTos(new ArrayList<String>());
        } else {
            mail.getTos().clear();
        }
        String addr = getFeedBackAddr();
        if (addr != null) {
            mail.getTos().add(addr);
        }

        // Sent and received dates are the same instant, since the draft is stored as well as sent.
        message.setSentDate(new Date());
        message.setReceivedDate(message.getSentDate());

        // A blank or whitespace subject falls back to the sender name plus the localized feedback
        // tip; otherwise a subject such as " Crash " becomes "Crash -- " followed by the sender
        // name and the tip.
        if (message.getSubject() != null && !message.getSubject().trim().isEmpty()) {
            message.setSubject(message.getSubject().trim() + " -- " + sender.getName() + UIAdapterUtil.getInstance().getLocalString("Channel_Feedback_Tip"));
        } else {
            message.setSubject(sender.getName() + UIAdapterUtil.getInstance().getLocalString("Channel_Feedback_Tip"));
        }
        // The body must be escaped and wrapped in HTML before requireAttachments parses it for img
        // tags.
        handleBodyText();
        requireAttachments();
    }

    /**
     * The SupportEmail parameter, when configured, replaces the built-in address; the result is
     * the name extracted from the address followed by the address in angle brackets.
     */
    public static String getFeedBackAddr() {
        String supportEmail = "support@mail.example";
        ParamConfig config = ParamConfigService.getInstance().getParamConfig("SupportEmail");
        if (config != null) {
            supportEmail = config.getValue();
        }

        return ChannelMailUtil.extractName(supportEmail) + "<" + supportEmail + ">";
    }

    /**
     * A null or empty body is stored back unchanged, with no version footer, escaping or HTML
     * wrapping.
     */
    private void handleBodyText() {
        String bodyText = content.getBody();
        if (bodyText != null && bodyText.length() > 0) {
            // The version footer goes after four blank lines and a separator, and the patch line
            // is added only when a patch value exists, so either can appear without the other.
            String version = getLocalVersion();
            if (version != null && !version.trim().isEmpty()) {
                StringBuilder attStr = new StringBuilder("\r\n \r\n \r\n \r\n");
                attStr.append("============================\r\n");
                attStr.append(UIAdapterUtil.getInstance().getLocalString("Channel_Message_FeedbackPane_AttachInfo1"));
                attStr.append("\r\n");
                attStr.append(UIAdapterUtil.getInstance().getLocalString("Channel_Message_FeedbackPane_AttachInfo2"));
                attStr.append(version);
                bodyText = bodyText + attStr;
            }

            String patch = getLocalPatch();
            if (patch != null && !patch.trim().isEmpty()) {
                StringBuilder attStr = new StringBuilder("\r\n");
                attStr.append(UIAdapterUtil.getInstance().getLocalString("Channel_Message_FeedbackPane_AttachInfo3"));
                attStr.append(patch);
                bodyText = bodyText + attStr;
            }

            // replace some special characters with plain ASCII ones before escaping,
            // which turns them into entities the replacements would not match
            bodyText = bodyText.replaceAll("\u2014", "-");
            bodyText = bodyText.replaceAll("\u00b7", "`");
            bodyText = bodyText.replaceAll("\uff1f", "?");
            bodyText = bodyText.replaceAll("\ufe3f", "^");

            // Escaping turns the user's plain text into literal HTML text, so typed angle brackets
            // or ampersands show as characters instead of markup.
            bodyText = StringEscapeUtils.escapeHtml(bodyText);

            if (!ContentUtil.isHtml(bodyText)) {
                bodyText = ContentUtil.addHtml(bodyText);
            }
        }
        content.setBody(bodyText);
    }

    private String getLocalVersion() {
        return VersionManageService.getInstance().getVersion();
    }

    public String getLocalPatch() {
        return VersionManageService.getInstance().getPatch();
    }

    /**
     * Rebuilds the attachment list in three passes: drop earlier regular attachments, recreate
     * them from attachItems, then reconcile inline ones with the body's images.
     */
    private void requireAttachments() {
        MessageAttachment attachment = null;
        Iterator<MessageAttachment> it = message.getAttachments().iterator();
        while (it.hasNext()) {
            MessageAttachment att = it.next();
            // Regular attachments are removed because they are recreated from attachItems below;
            // other entries stay but lose their attach id, so only content id, file path or file
            // URI can match them in the image pass.
            if (att.getContentType().equals("attachment")) {
                it.remove();
            } else {
                att.setAttachId(null);
            }
        }

        if (!attachItems.isEmpty()) {
            for (FileAttachURIItem item : attachItems) {
                // Each chosen file becomes a regular, non-inline attachment; files that cannot be
                // turned into one come back as null and are skipped.
                attachment = createAttachment(item.getUri(), item.getFileName(), false, item.isNeedDel(), item.getIsAttchID(), item.getIsAttchComplete());
                if (attachment != null) {
                    message.getAttachments().add(attachment);
                }
            }
        }

        // point image sources at their attachments' content ids and drop unreferenced inline attachments
        try {
            HtmlCleaner cleaner = new HtmlCleaner();
            TagNode node = cleaner.clean(new StringReader(content.getBody()));
            TagNode[] imgs = node.getElementsByName("img", true);
            // The body is rewritten and unreferenced inline entries dropped only when the body has
            // at least one img tag; with none, the list and body stay as the first two passes left
            // them.
            if (imgs.length != 0) {
                it = message.getAttachments().iterator();
                while (it.hasNext()) {
                    MessageAttachment att = it.next();
                    // Regular attachments start with delInline false and are always kept; an
                    // inline one is kept only if some image src contains its content id, attach
                    // id, file path or file URI.
                    boolean delInline = !att.getContentType().equals("attachment");
                    for (int i = 0; i < imgs.length; i++) {
                        TagNode a = imgs[i];
                        String cid = a.getAttributeByName("src");
                        if ((att.getContentId() != null && !att.getContentId().isEmpty() && cid.contains(att.getContentId()))
                            || (att.getAttachId() != null && !att.getAttachId().isEmpty() && cid.contains(att.getAttachId()))
                            || cid.contains(att.getFilePath())
                            || cid.contains(new File(att.getFilePath()).toURI().toString())) {
                            a.removeAttribute("src");
                            a.addAttribute("src", "cid:" + att.getContentId());
                            delInline = false;
                        } 
                    }
                    if (delInline) {
                        it.remove();
                    }
                }
                content.setBody(ContentUtil.getPrettyXmlAsString(cleaner.getInnerHtml(node)));
            }
        } catch (Exception e) {
        }

        // The flag reflects the final list, after both removal passes.
        message.setHasAttachments(!message.getAttachments().isEmpty());
    }

    /**
     * Returns null for http paths, missing files and any exception, which is logged; file: URIs
     * are resolved through URI, other strings as plain paths.
     */
    private MessageAttachment createAttachment(String filepath, String filename, boolean isInline, boolean isDelSrcFile, String isAttchID, String isAttchComplete) {
        MessageAttachment attachment = null;
        File file = null;
        try {
            if (filepath.startsWith("file:")) {
                file = new File(new URI(filepath));
            } else if (filepath.startsWith("http")) {
                return attachment;
            } else {
                file = new File(filepath);
            }
            if (file == null || !file.exists()) {
                return attachment;
            }

            String sFileName = null;
            // Only the last path segment is kept, so "C:\logs\a.txt" gives "a.txt" and "dir/b.png"
            // gives "b.png".
            if (filename.contains("\\")) {
                sFileName = filename.substring(filename.lastIndexOf("\\") + 1);
            } else if (filename.contains("/")) {
                sFileName = filename.substring(filename.lastIndexOf("/") + 1);
            } else {
                sFileName = filename;
            }
            attachment = new MessageAttachment();
            attachment.setFileName(sFileName);
            attachment.setFilePath(file.getAbsolutePath());
            attachment.setFileSize((int) file.length());
            attachment.setSrcInfoId(isAttchID);
            attachment.setSrcComplete(isAttchComplete);


            if (isInline) {
                // For inline files every occurrence of the original path in the body is swapped
                // for the file URI, which the image pass in requireAttachments also matches.
                while (content.getBody().contains(filepath)) {
                    content.setBody(content.getBody().replace(filepath, file.toURI().toString()));
                }
                attachment.setContentType("inline");
            } else {
                attachment.setContentType("attachment");
            }
            // The file type is the text after the last dot, so "a.tar.gz" gives "gz" and a name
            // with no dot gives an empty type.
            int suffix = attachment.getFileName() == null ? -1 : attachment.getFileName().lastIndexOf(".");
            attachment.setFileType(suffix == -1 ? "" : attachment.getFileName().substring(suffix + 1));
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            return null;
        }
        return attachment;
    }

    public void setSubject(String subject) {
        message.setSubject(subject);
    }

    public void setContent(String body) {
        content.setBody(body);
    }

}
