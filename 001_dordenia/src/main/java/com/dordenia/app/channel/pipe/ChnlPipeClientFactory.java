/*
 * Builds the channel client that matches an account's channel type: email, SNS and IM accounts
 * each get their own client class, built from the account and the user id.
 */
package com.dordenia.app.channel.pipe;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.pipe.email.EmailClient;
import com.dordenia.app.channel.pipe.im.qq.TencentQQClient;
import com.dordenia.app.channel.pipe.sns.weibo.SinaWeiboClient;
import com.dordenia.sysplat.common.data.ChannelType;

public class ChnlPipeClientFactory {

    public ChnlPipeClient createChnlPipeClient(ChannelAccount chnlAccount, String userId) {
        ChnlPipeClient client = null;
        if (chnlAccount.getChannelType().equals(ChannelType.EMAIL)) {
            client = new EmailClient(chnlAccount, userId);
        } else if (chnlAccount.getChannelType().equals(ChannelType.SNS)) {
            client = new SinaWeiboClient(chnlAccount, userId);
        } else if (chnlAccount.getChannelType().equals(ChannelType.IM)) {
            client = new TencentQQClient(chnlAccount, userId);
        }
        // Stays null for any other channel type, so callers must handle a null client.
        return client;
    }
}
