/*
 * Callback contract that guide views notify whenever their current page changes.
 */
package com.dordenia.framework.desktop.guide.event;

/**
 * 介绍页切换事件监听接口
 * 
 * 
 */
public interface GuidePageChangeListener {
	public void guidePageChanged(GuidePageChangeEvent e);
}
