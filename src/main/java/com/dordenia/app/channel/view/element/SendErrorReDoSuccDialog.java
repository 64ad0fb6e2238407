/*
 * Shows a localized tip naming the account a failed message was resent through, but only when the
 * message's extension flag is set. It looks up the account by the message's account id, logs and
 * ignores any lookup failure, and skips the tip for a missing or deleted account.
 */
package com.dordenia.app.channel.view.element;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.business.core.ChnlAccountManager;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.Map;

public final class SendErrorReDoSuccDialog {
	
    /**
     * Shows a success tip only for messages marked by SendErrorReDoDialog with "1" under
     * EXT_EMAIL_ReSendSuccTips.
     */
    public static void showDialog(ChannelMessage channelMessage) {
        // The checks run in order so a null message or extension map ends quietly; any flag value
        // other than "1", such as "0", shows nothing.
        if (channelMessage != null && channelMessage.getExtensions() != null
            && channelMessage.getExtensions().get("EXT_EMAIL_ReSendSuccTips") != null
            && channelMessage.getExtensions().get("EXT_EMAIL_ReSendSuccTips").equals("1")) {
            ChannelAccount account = null;
            try {
                // Only the first match of the "id" filter is used, and an empty result gives null;
                // Map.of rejects a null account id with an exception, which the catch below
                // handles.
                account = ChnlAccountManager.getInstance().queryChnlAccount(new HashMap<String, Object>(Map.of("id", channelMessage.getAccountId()))).stream().findFirst().orElse(null);
            } catch (Exception ex) {
                // Lookup errors are only logged, so account stays null and the check below returns
                // without a tip.
                OriLog.getLogger(SendErrorReDoSuccDialog.class).error(OriLog.logStack(ex));
            }
            // No tip when the resend account no longer exists or is deleted.
            if (account == null || account.isDelete()) {
                return;
            }
            // The message reads as localized prefix, then account name, then localized suffix.
            String text = UIAdapterUtil.getInstance().getLocalString("Channel_Message_Send_Error_ReSend_Lable5") + account.getAccountname()
                + UIAdapterUtil.getInstance().getLocalString("Channel_Message_Send_Error_ReSend_Lable6");
            ChannelUtil.showMessagePanel(null, UIAdapterUtil.getInstance().getLocalString("Channel_Alert_Tips"), text, true);
        }
    }
}
