/*
 * Opens the feedback window through the cached FeedbackController; the argument array is not read.
 */
package com.dordenia.app.channel.shortcut;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.feedback.FeedbackController;

public class FeedBackInterceptor{

	public void userFeedback(Object[] obj){
		ChannelCache.getClassSingle(FeedbackController.class).createFeedback();
	}

}
