/*
 * Gives pipe services and modules, during init, access to their owning client's registries,
 * account, session, user id, file storage and database access.
 */
package com.dordenia.app.channel.pipe.core;

import com.dordenia.app.channel.data.entity.ChannelAccount;

/**
 * show the interface for channel pipe context task
 */
public interface ChnlPipeContext {
    public <T extends ChnlPipeModule> T getModule(ChnlPipeModule.Type type);

    public <T extends ChnlPipeService> T getSerivce(ChnlPipeService.Type type);

    public ChannelAccount getAccount();

    public ChnlPipeSession getSession();

    public String getUserId();

    // 渠道管道客户端存储渠道邮件附件/内嵌资源
    public DistFileSystem getDistFileSystem();

    // 渠道管道客户端访问数据库实体
    public DistDatabase getDistDatabase();
}
