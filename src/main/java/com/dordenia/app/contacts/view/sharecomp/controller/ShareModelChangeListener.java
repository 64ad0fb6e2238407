/*
 * Callback that ShareModel invokes for each share event, such as START or COMPLETED.
 */
package com.dordenia.app.contacts.view.sharecomp.controller;

/**
 * 
 * 分享的改变监听器,接受ShareModel触发的事件ShareModelChangeEvent
 * 
 */
public interface ShareModelChangeListener {

	public void fireShareModelChanged(ShareModelChangeEvent e);
}
