/*
 * Publishes a new post for the logged-in account. send checks for the uid cookie set by login,
 * builds the text from the message and runs the send script with that text and the uid. When the
 * first recipient has the Name<id> form, the text starts with @Name, mentioning that user.
 */
package com.dordenia.app.channel.pipe.sns.weibo.module;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.service.ChnlPipeHttpResponse;
import com.dordenia.app.channel.pipe.sns.weibo.WebModule;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.wh.runtime.web.HttpClientManager;

public class SinaSendModule extends WebModule {

    ChannelAccount ca = null;
    String userId = null;

    public SinaSendModule(HttpClientManager client) {
        super(client);
    }

    @Override
    public void distrillData() {
        ca = getContext().getAccount();
        userId = getContext().getUserId();
    }

    public Boolean send(ChannelMessage message, ChnlPipeActionListener listener) {
        Boolean ret = false;
        try {
            String uid = (String) getContext().getSession().getSessionCookie("uid");
            // No uid means no logged-in session, so false is returned without any request.
            if (uid == null || uid.isEmpty()) {
                return  ret ;
            }
            String sScript = readFileCont("res/sina_send.xml");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("_msg", convertToMessage(message));
            params.put("_uid", uid);
            ChnlPipeHttpResponse response = simulateWebProc(sScript, params);
            String sres = response.getResponseMessage();
            // ret becomes true once the script runs without throwing; the reply text is not
            // examined.
            ret = true;
        } catch (Exception ex) {
            // Exceptions are logged at WARNING and other throwables at SEVERE. Both leave ret
            // false.
            Logger.getLogger(SinaSendModule.class.getName()).log(Level.WARNING, "send failed", ex);
        } catch (Throwable e) {
            Logger.getLogger(SinaSendModule.class.getName()).log(Level.SEVERE, "send failed", e);
        }
        return ret;
    }

    private String convertToMessage(ChannelMessage message) {
        // For a first recipient "Bob<123>" this returns "@Bob" + body with no space between. A
        // bare "bob" has no match and the plain body is sent.
        String atName = extractName((String) message.getToAddr().get(0));
        if (atName.trim().isEmpty()) {
            return message.getBody();
        }
        return "@" + atName + message.getBody();
    }

    private String extractName(String input) {
        String ret = "";
        // Group 1 is the text before '<' and group 2 the text inside the brackets. Only group 1 is
        // used.
        Pattern pattern = Pattern.compile("([^<]*)<([^>]*)>");
        Matcher matcher = pattern.matcher(input);
        if(matcher.find()) {
            ret = matcher.group(1);
        }
        return ret;
    }
}
