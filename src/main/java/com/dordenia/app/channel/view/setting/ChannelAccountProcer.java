/*
 * Declares storage and lookup operations for channel accounts (existence check, store, validate,
 * list, delete, update) and for the ChannelAppInfo configuration (read, create, update), leaving
 * all behaviour to implementations.
 */
package com.dordenia.app.channel.view.setting;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;

import java.util.List;
import java.util.Map;

public interface ChannelAccountProcer {
    /**
     * Boxed Boolean return types let an implementation return null, which throws
     * NullPointerException wherever a caller unboxes it.
     */
    Boolean exists(ChannelAccount channelAccount);

    /**
     * 保存
     */
    Boolean store(ChannelAccount channelAccount);

    Map<String, String> validate(ChannelAccount channelAccount);

    ChannelAccount fakeadd(ChannelAccount chnlacct);

    /**
     * 查询所有账户
     */
    List<ChannelAccount> queryChannelAccounts();

    /**
     * 删除账号
     */
    boolean deleteAccount(ChannelAccount deleteAccount);

    /**
     * 更新账号
     */
    boolean amendChnlAccount(ChannelAccount channelAccount, String oldAccount);

    /**
     * 更新邮箱账号
     */
    boolean updateChannelAccount(ChannelAccount channelAccount, String address);

    /**
     * 查询配置信息
     */
    ChannelAppInfo getChannelAppInfo();

    /**
     * 新建配置信息
     */
    String addChannelAppInfo(ChannelAppInfo channelappInfo);

    boolean amendChnlAppInfo(ChannelAppInfo channelappInfo);
}
