/*
 * Shares content by email. share reads recipients, title, body and file list from JSON, builds a
 * draft with ChnlInfoConverter, and sends it only after backOutMessage succeeds and
 * addIngoreResult registers the message id.
 */
package com.dordenia.app.channel.toinfo;

import com.dordenia.app.channel.core.MessageTransManager;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.platform.json.JSONObject;

import java.util.List;

public class ChnlInfoShareHelper {

    public static boolean share(JSONObject shareData) {
        String destpersonname = shareData.optString("destpersonname");
        // An empty recipient string ends the share before any message is built.
        if (destpersonname == null || destpersonname.isEmpty()) {
            return false;
        }
        String localtitle = shareData.optString("localtitle");
        String dcontent = shareData.optString("dcontent");
        // A null filelist gives a message without attachments.
        List<String> filelist = shareData.isNull("filelist") ? null : shareData.optJSONArray("filelist").getList();
        ComMessage message = ChnlInfoConverter.getInfoMessage(destpersonname, localtitle, dcontent, filelist);
        boolean backOutMessage = MessageTransManager.getInstance().backOutMessage(message);
        if (!backOutMessage) {
            return false;
        }
        MessageTransManager.getInstance().addIngoreResult(message.getMessageId());
        return MessageTransManager.getInstance().sendMessage(message, true);
    }
}
