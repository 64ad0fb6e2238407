/*
 * Handles clicks on the channel shortcut. When ChannelAppController says channel init is needed,
 * the click only starts init, and the app opens from channelInitComplete once this listener is
 * notified; otherwise the click opens it at once.
 */
package com.dordenia.app.channel.shortcut;

import com.dordenia.app.channel.controller.ChannelAppController;
import com.dordenia.app.channel.event.ChannelInitEvent;
import com.dordenia.app.channel.event.ChannelInitListener;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.MouseEvent;

/**
 * 频道快捷方式控制器：点击时按需先初始化频道，再启动频道应用。
 */
public class ChannelShortCutController extends OAppShortCutBasePaneController implements ChannelInitListener {


	@Override
	public void mouseClicked(MouseEvent e) {
		if (ChannelAppController.getInstance().checkNeedChannelInit()) {
			ChannelAppController.getInstance().startChannelInit();
		} else {
			startChnlApp();
		}
	}

	@Override
	public void channelInitComplete(ChannelInitEvent cie) {
		startChnlApp();
	}

	/**
	 * Passes the localized title as the only argument to the "OriChannel" application.
	 */
	private void startChnlApp() {
		// 以本地化后的标题启动频道应用
		OAppManager.getInstance().execApplication("OriChannel",new Object[] {UIAdapterUtil.getInstance().getLocalString("Channel_App_Title")});
	}

}
