/*
 * Logout handler for the QQ pipe that sends no request: logout only sets the shared session state
 * to OFFLINE and returns true on every call. distrillData caches the context's account and user
 * id, which logout does not read.
 */
package com.dordenia.app.channel.pipe.im.qq.module;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.pipe.core.ChnlPipeSession;
import com.dordenia.app.channel.pipe.event.ChnlPipeActionListener;
import com.dordenia.app.channel.pipe.sns.weibo.WebModule;

import org.wh.runtime.web.HttpClientManager;

public class QQLogoutModule extends WebModule {

    ChannelAccount ca = null;
    String userId = null;

    public QQLogoutModule(HttpClientManager client) {
        super(client);
    }

    @Override
    public void distrillData() {
        ca = getContext().getAccount();
        userId = getContext().getUserId();

    }

    public Boolean logout(ChnlPipeActionListener listener) {

        Boolean ret = true;

        getContext().getSession().setState(ChnlPipeSession.State.OFFLINE);

        return ret;

    }


}
