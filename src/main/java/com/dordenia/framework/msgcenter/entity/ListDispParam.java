/*
 * Adds to DispParam a flag for drawing list content with a background, default false.
 */
package com.dordenia.framework.msgcenter.entity;

/**
 * 显示参数类
 * 
 */
public class ListDispParam extends DispParam {

	public static final boolean D_CONTENTBG = false;//内容显示背景色
	
	private boolean contentBg;//内容显示背景色
	
    public boolean isContentBg() {
		return contentBg;
	}

	public void setContentBg(boolean contentBg) {
		this.contentBg = contentBg;
	}
}
