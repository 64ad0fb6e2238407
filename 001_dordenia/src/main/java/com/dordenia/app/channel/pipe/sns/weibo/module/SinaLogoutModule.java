/*
 * Ends a session by running the logout script and then, whatever the reply, setting the session
 * OFFLINE and clearing the uid cookie to an empty string. After that, send and comment return
 * false at their uid check. false is returned only when the script or the session update throws.
 */
package com.dordenia.app.channel.pipe.sns.weibo.module;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.pipe.core.ChnlPipeSession;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.sns.weibo.WebModule;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.wh.runtime.web.HttpClientManager;

public class SinaLogoutModule extends WebModule {

    ChannelAccount ca = null;
    String userId = null;

    public SinaLogoutModule(HttpClientManager client) {
        super(client);
    }

    @Override
    public void distrillData() {
        ca = getContext().getAccount();
        userId = getContext().getUserId();
    }

    public Boolean logout(ChnlPipeActionListener listener) {
        Boolean ret = true;
        try {
            String sScript = readFileCont("res/sina_logout.xml");
            Map<String, Object> params = new HashMap<String, Object>();
            simulateWebProc(sScript, params);
            //should judge whether logout success
            this.getContext().getSession().setState(ChnlPipeSession.State.OFFLINE);
            // The cookie is stored as empty rather than removed. send treats an empty uid and a
            // null uid alike.
            this.getContext().getSession().putSessionCookie("uid", "");
        } catch (Exception ex) {
            OriLog.getLogger(SinaLogoutModule.class.getName()).log(Level.ERROR, null, ex);
            ret = false;
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }
}
