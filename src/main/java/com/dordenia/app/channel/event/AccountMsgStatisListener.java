/*
 * Callback contract for receiving AccountMsgStatisEvent notifications through its single
 * accountMsgStatis method.
 */
package com.dordenia.app.channel.event;

import java.util.EventListener;

public interface AccountMsgStatisListener extends EventListener {
	
	public void accountMsgStatis(AccountMsgStatisEvent e);
}
