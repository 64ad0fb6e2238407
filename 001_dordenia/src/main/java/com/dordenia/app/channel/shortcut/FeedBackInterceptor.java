package com.dordenia.app.channel.shortcut;

import com.dordenia.app.channel.view.create.NewMsgUtil;

/**
 * @className: FeedBackInterceptor <br>
 * @description: 拦截器 <br>
 */
public class FeedBackInterceptor {
	/**
	 * The argument is not read. Every call goes straight to NewMsgUtil.newFeedback.
	 */
	public void userFeedback(Object[] obj) {
		NewMsgUtil.newFeedback();
	}

}
