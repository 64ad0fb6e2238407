package com.dordenia.app.channel.pipe;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.platform.json.JSONObject;

/**
 * Channel operations per user account; cancelPoll and cancelSend stop work started by poll and
 * send.
 */
public interface ChannelPipeService {
    //test connection
    JSONObject connectTest( UserAccount userAccount);
    /**
     *  poll userAccount
     * @param userAccount
     */
    boolean poll(UserAccount userAccount);

    /**
     *  cancel poll
     * @param userAccount
     */
    boolean cancelPoll( UserAccount userAccount);

    /**
     * send message
     * @param userAccount
     * @param message
     */
    boolean send( UserAccount userAccount, ComMessage message);

    /**
     *  cancel send
     * @param message
     */
    boolean cancelSend( ComMessage message);


}
