/*
 * Declares the database operations that pipe services reach through the context's getDistDatabase,
 * which EmailClient backs with DistDatabaseImpl. It covers saving messages (two overloads),
 * looking up messages, tasks, accounts, message barathrum records and contacts, and backing out a
 * message. It also covers marking tasks handled, amending tasks, updating a message from a field
 * map and adding statistics. None of the operations declare checked exceptions, and saves and
 * updates report their outcome through Boolean or boolean results.
 */
package com.dordenia.app.channel.pipe.core;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;

import java.util.HashMap;
import java.util.List;

/**
 * show the interface for dist database
 */
public interface DistDatabase {

    Boolean saveChnlMessage(ChannelMessage msg, boolean forceSave, Integer maxQueryTime, Integer queryInterval, String noticeTaskTitle, String relaywordFlag);

    Boolean saveChnlMessage(ChannelMessage message, String userId);

    List<ChannelHandleTask> queryChannelTask(String channelAccountId, String userId);

    ChannelMessage queryChannelMsg(String channelMessageId, String mailServerId);

    ChannelAccount queryChannelAccount(String channelAccountId, String userId);

    String backOutMessage(ChannelMessage message, ChannelAccount account, String uid);

    void updateChnlTaskHandeled(String taskId, String uri);

    String amendChannelTask(ChannelHandleTask cht, String channelUserName);

    boolean amendMessage(String channnelContactId, HashMap<String, Object> updateField, String channelAccountName);

    boolean addDataToStatis(ChannelMessage chnlMsg, String email);

    ChannelMessageBarathrum queryMessageBarathrum(String seqMessageId, String email);

    ChannelContact queryChannelContact(String email, String messageId);

}
