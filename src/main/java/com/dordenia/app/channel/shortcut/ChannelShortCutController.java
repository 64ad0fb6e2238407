/*
 * Handles the channel shortcut's events. A click opens the channel app through its cached
 * controller. The desktop start notice runs service initialization on the shared fixed thread
 * pool, so the notifying thread is not blocked, and registers the message-center bridge at once,
 * possibly before initialization finishes.
 */
package com.dordenia.app.channel.shortcut;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.controller.ChannelAppController;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.tomsgcenter.ChannelToMsgCenter;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;

import java.awt.event.MouseEvent;

public class ChannelShortCutController extends OAppShortCutBasePaneController{

	public void mouseClicked(MouseEvent e){
		ChannelCache.getClassSingle(ChannelAppController.class).openApp(false);
	}
	
	public void desktopStartNotice(){
		FixedThreadPool.getInstance().execute(new Runnable(){
			public void run(){
				ChannelProcessor.initService();
			}
		});
		ChannelProcessor.addChannelListener(new ChannelToMsgCenter());
	}

}
