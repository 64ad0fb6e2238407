/*
 * Drives the channel settings page: it registers itself as the class singleton that list items
 * look up, shows the mail list pane, and switches to a lazily built account pane for editing.
 * Account data is loaded on a pool thread, stored via setAccounts, and redrawn with relist on the
 * event thread. Each account add, update or delete channel event repeats this load.
 */
package com.dordenia.app.channel.setting;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelEvent;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

import java.util.List;

import javax.swing.SwingUtilities;

public class SettingController implements ChannelListener {

	private ChannelSettingPage settingPage;
	private MailSettingPane settingPane;
	private AccountSettingPane accountPane;
	public SettingController(ChannelSettingPage settingPage) {
		this.settingPage = settingPage;
		// Registered before any pane is built, because list items look the controller up through
		// this cache when clicked.
		ChannelCache.setClassSingle(this);
		settingPane = new MailSettingPane();
		// The load runs asynchronously, so the pane is shown first and its items only appear once
		// relist runs.
		reloadSettingPane();
		settingPage.showPane(settingPane);
		ChannelProcessor.addChannelListener(this);
	}

	public void editAccount(UserAccount account) {

		// One account pane is created on first use and reused, with changeAccount loading each
		// account into it.
		if (accountPane == null) {
			accountPane = new AccountSettingPane();
		}
		accountPane.changeAccount(account);
		settingPage.showPane(accountPane);
	}

	private void reloadSettingPane() {
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final UserAccount selectiveAcc = new UserAccount();
				selectiveAcc.setDeleted(false);
				List<UserAccount> accounts = ChannelProcessor
						.getAccounts();
				// Stored from the pool thread; only the list rebuild is handed to the event
				// thread.
				settingPane.setAccounts(accounts);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						settingPane.relist();
					}
				});
			}
		});
	}

	public void showSettingPane() {
		settingPage.showPane(settingPane);
	}

	@Override
	public void dataChange(ChannelEvent ce) {
		// Only account add, update and delete events trigger a reload; other event ids are
		// ignored.
		if (ce.getEventID() == ChannelEvent.ACCOUNT_ADD
				|| ce.getEventID() == ChannelEvent.ACCOUNT_UPDATE
				|| ce.getEventID() == ChannelEvent.ACCOUNT_DEL) {
			reloadSettingPane();
		}
	}

}
