/*
 * Reacts to the desktop shortcut. A click opens the channel app through the controller held in
 * ChannelCache. The desktop start notice starts the channel service off the calling thread and
 * registers a ChannelToMsgCenter as a channel listener.
 */
package com.dordenia.app.channel.shortcut;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.controller.ChannelAppController;
import com.dordenia.app.channel.executer.ChannelExecutor;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.tomsgcenter.ChannelToMsgCenter;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;

import java.awt.event.MouseEvent;

public class ChannelShortCutController extends OAppShortCutBasePaneController {

	@Override
	public void mouseClicked(MouseEvent e) {
		ChannelAppController controller = ChannelCache.getClassSingle(ChannelAppController.class);
		controller.openApp(false);
	}
	
	@Override
	public void desktopStartNotice() {
		FixedThreadPool.getInstance().execute(new ChannelExecutor(false) {
			@Override
			public void work() {
				ChannelProcessor.initService();
			}
		});
		// Runs right after the task is queued, so the listener is registered without waiting for
		// initService to finish on the pool thread.
		ChannelProcessor.addChannelListener(new ChannelToMsgCenter());
	}
}
