/*
 * Lazily created shared factory that builds a new page view for each home page type requested,
 * returned as a ChnlPageInterface.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.event.HomePageType;
import com.dordenia.app.channel.view.channel.ChannelMessageBlockPanel;
import com.dordenia.app.channel.view.channel.ChannelMessageMaxPane;
import com.dordenia.app.channel.view.channel.ChannelMessageSearchPane;

/**
 * 主界面工厂类
 */
public class ChnlPageFactory {
	
	private static ChnlPageFactory inst = null;
	
	
	
	public static synchronized ChnlPageFactory getInstance() {
        if (inst == null) {
        	inst = new ChnlPageFactory();
        }
        return inst;
    }
	
	/**
	 * 创建首页视图
	 * @param type
	 * @return 返回ChnlPageInterface视图
	 */
	public ChnlPageInterface createHomePage(HomePageType type) {
		// Each call builds a fresh panel: default gives the block panel, search the search pane
		// and max the max pane; any other type returns null, and a null type throws
		// NullPointerException.
		ChnlPageInterface page = null;
		
		if(type.equals(HomePageType.PAGE_DEFAULT)) {
			page = new ChannelMessageBlockPanel();
		} else if(type.equals(HomePageType.PAGE_SEARCH)) {
			page = new ChannelMessageSearchPane();
		} else if(type.equals(HomePageType.PAGE_MAX)) {
			page = new ChannelMessageMaxPane();
		}
		
		return page;
	}
}
