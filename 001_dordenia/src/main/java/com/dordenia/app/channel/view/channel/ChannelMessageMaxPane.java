/*
 * Shows an enlarged ChannelMessagePane built from the message of a pane in the list, and keeps
 * that source pane so that closing can carry the expanded state back to it. maxShow must run
 * before closeToExpanded, which reads the source pane.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.controller.ChnlPageInterface;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.HomePageType;
import com.dordenia.app.channel.view.element.ChannelMessagePane;

import java.util.List;

import javax.swing.JPanel;

/**
 * 通道消息详情面板
 * 
 */
@SuppressWarnings("serial")
public class ChannelMessageMaxPane extends JPanel implements ChnlPageInterface{

	private ChannelMessagePane curMsgPane;//当前消息详情
	private ChannelMessagePane srcMsgPane;//原始列表中的消息

	public ChannelMessageMaxPane() {
		setOpaque(false);
		setOpaque(false);
		setLayout(null);
	}
	
	public void maxShow(ChannelMessagePane srcMsgPane) {
		this.srcMsgPane = srcMsgPane;
		curMsgPane = new ChannelMessagePane(srcMsgPane.chnlMsg, this);		
		curMsgPane.setSearchKey(srcMsgPane.getSearchKey());
		add(curMsgPane);
	}

	/**
	 * 展开/折叠信件主题列表，按需调整原始列表中信件Expand状态
	 * @param expanded	是否展开
	 */
	public void closeToExpanded(boolean expanded) {
		srcMsgPane.refresh();
		// openDetailPane is called only when the source pane's expanded flag differs from the
		// requested state.
		if ((expanded && !srcMsgPane.expanded) || (!expanded && srcMsgPane.expanded)) {
			 srcMsgPane.openDetailPane();
		}
		// After the source pane is synced, the max page is removed from the desktop.
		ChannelNativeCache.getDesktop().removeShowComp(HomePageType.PAGE_MAX.getPageName());
	}

	@Override
	public void initChnlMsgs(List<ChannelMessage> msgs) {
		
	}

	@Override
	public void clearPage() {
		srcMsgPane = null;
		curMsgPane = null;
		removeAll();
	}

	/**
	 * @return the curMsgPane
	 */
	public ChannelMessagePane getCurMsgPane() {
		return curMsgPane;
	}
}
