/*
 * A MixWebExplorer that installs a DefaultWebBrowserHandler as its handler once the superclass
 * constructor has run.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.controller.DefaultWebBrowserHandler;

/**
 * 类名称：OWebExplorer
 * 简要描述：网页容器
 *
 *
 */
public class OWebExplorer extends MixWebExplorer {
	/**
	 * 构造函数
	 */
	public OWebExplorer() {
		super();
		webBrowserHandler = new DefaultWebBrowserHandler();
	}
}
