/*
 * Receives user change events on behalf of the message center through the UserChangedListener
 * callback.
 */
package com.dordenia.framework.desktop.msgcenter.listener;

import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;

/** 
 * messageCenter 用户变更监听器
 */
public class MessageCenterUserChangedHandler implements UserChangedListener {

	@Override
	public void userStateChanged(UserChangedEvent e) {
		if(e.getId() == 1){
		}
	}

}
