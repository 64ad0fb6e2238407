/*
 * Sends an automatic reply to an incoming email when the receiving account has that feature turned
 * on. checkAndReply applies the guards in order: the config flag must be set, the message must not
 * come from the account itself, the subject must not be an auto reply, and there must be non-blank
 * reply text. After these it builds the reply with getReplyMessage, which addresses it to the
 * original senders and gets its HTML body from getReplyBody. The reply then goes through
 * MessageTransManager: backOutMessage must return true, and the reply's id is registered with
 * addIngoreResult before sendMessage is called.
 */
package com.dordenia.app.channel.core;

import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.EMailMeta;
import com.dordenia.app.channel.data.entity.MessageContent;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ContentUtil;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class MessageAutoReplyer {

    /**
     * A missing "Receive-Auto-Receipt" entry or the value "0" turns the feature off.
     */
    public static void checkAndReply(ComMessage message, UserAccount account) {
        // check message auto reply config
        if (message == null
                || account == null
                || account.getConfig().get(
                "Receive-Auto-Receipt") == null
                || account.getConfig()
                .get("Receive-Auto-Receipt").equals("0")) {
            return;
        }

        // sent out message will not be auto reply.
        if (MessageManager.isFromAccount(((EMailMeta) message.getMsgChnlProperties().get(0).getChannelMeta())
                .getFroms(), account.getAccount()))
            return;

        // message subject contains auto reply flag will not be auto reply.
        if (message.getSubject() != null
                && message.getSubject().contains("自动回复："))
            return;

        // check auto reply content
        String autoContent = (String) account.getConfig().get(
                "Receive-Auto-Receipt-Content");
        if (autoContent == null || autoContent.trim().isEmpty())
            return;

        // build reply content and send it.
        ComMessage replyMessage = getReplyMessage(message, account, autoContent);
        // When backOutMessage returns false, the reply is not sent.
        boolean backOutMessage = MessageTransManager.getInstance()
                .backOutMessage(replyMessage);
        if (!backOutMessage)
            return;
        MessageTransManager.getInstance().addIngoreResult(
                replyMessage.getMessageId());
        MessageTransManager.getInstance().sendMessage(replyMessage, false);
    }

    /**
     * Builds a draft send message with an HTML body and a single email channel property whose
     * sender is the account and whose recipients are the source's senders.
     */
    private static ComMessage getReplyMessage(ComMessage srcMessage,
            UserAccount account, String autoContent) {
        ComMessage message = new ComMessage();
        message.setTransType(ChannelConstants.MESSAGE_TRANSTYPE_SEND);
        message.setDraft(true);
        MessageContent messageContent = new MessageContent();
        messageContent.setContentType("text/html");
        message.setContent(messageContent);

        List<MsgChnlProperty> msgChnlProperties = new ArrayList<MsgChnlProperty>();
        MsgChnlProperty msgChnlProperty = new MsgChnlProperty();
        msgChnlProperty.setChannelType(ChannelType.EMAIL);

        EMailMeta eMailMeta = new EMailMeta();

        msgChnlProperty.setChannelMeta(eMailMeta);
        msgChnlProperties.add(msgChnlProperty);
        message.setMsgChnlProperties(msgChnlProperties);

        // Subject becomes account name, " 自动回复：", then the original subject; a null original
        // subject yields the text "null".
        message.setSubject(account.getName() + " 自动回复：" + srcMessage.getSubject());
        messageContent.setBody(getReplyBody(autoContent, srcMessage));

        List<String> buffer = new ArrayList<String>();
        buffer.add(account.getName() + "<" + account.getAccount() + ">");
        // Whatever froms starts as, it ends up holding only the single "name<account>" sender
        // entry.
        if (eMailMeta.getFroms() == null)
            eMailMeta.setFroms(new ArrayList<String>());
        else
            eMailMeta.getFroms().clear();
        eMailMeta.getFroms().addAll(buffer);

        // Recipients are the senders taken from the first channel property of the source message.
        eMailMeta.setTos(((EMailMeta) srcMessage.getMsgChnlProperties().get(0)
                .getChannelMeta()).getFroms());

        return message;
    }

    /**
     * Null or empty text is returned unchanged, so no quoted original is added in that case.
     */
    private static String getReplyBody(String bodyText, ComMessage srcMessage) {
        if (bodyText != null && bodyText.length() > 0) {
            // These four characters become ASCII ones before escaping makes them entities.
            bodyText = bodyText.replaceAll("—", "-");
            bodyText = bodyText.replaceAll("·", "`");
            bodyText = bodyText.replaceAll("？", "?");
            bodyText = bodyText.replaceAll("︿", "^");
            // Escaping must come before the <br> and &nbsp; inserted below, so they are not
            // escaped themselves.
            bodyText = StringEscapeUtils.escapeHtml(bodyText);
            // Each CRLF pair becomes a <br> first; any run of lone CR or LF that remains then
            // collapses into a single <br>. So "a\r\n\r\nb" gives two breaks, but "a\n\nb" gives
            // one.
            bodyText = bodyText.replaceAll("\\r\\n", "<br>");
            bodyText = bodyText.replaceAll("[\\r\\n]+", "<br>");
            // Every space becomes &nbsp; so runs of spaces survive HTML rendering.
            bodyText = bodyText.replaceAll(" ", "&nbsp;");
            StringBuilder sbbody = new StringBuilder(1024);
            sbbody.append("<p style='line-height: 1.5'>");
            sbbody.append(bodyText);
            sbbody.append("</p>");
            sbbody.append("<br><br>");
            sbbody.append("-------- Original Message --------");
            sbbody.append("<br><br>");
            // The original message body is appended after a separator line.
            sbbody.append(ContentUtil.getBody(ContentUtil.parseContent(srcMessage
                    .getContent().getBody())));
            sbbody.append("<br><br>");
            bodyText = sbbody.toString();
        }
        return bodyText;
    }


}
