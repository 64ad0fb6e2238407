/*
 * Schedules a data reload on the thread pool, with the message window opened afterwards, but only
 * while a contacts frame is cached and visible.
 */
package com.dordenia.app.contacts.action;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

public class ContactsActionProvider {

	public void openNewCyChnlMessage(Object[] params) {
		FixedThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (ContactsCacheManager.getAppFrame()!=null &&
						ContactsCacheManager.getAppFrame().isVisible()) {
					ContactsCacheManager.getAppController().loadData(true);
				}
			}

		});
	}

}
