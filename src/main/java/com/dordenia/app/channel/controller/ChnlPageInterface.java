/*
 * Contract for channel pages: load a list of messages, or clear the page.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.data.entity.ChannelMessage;

import java.util.List;

public interface ChnlPageInterface {

	
	void initChnlMsgs(List<ChannelMessage> chnlMsgs);
	
	void clearPage();
}
