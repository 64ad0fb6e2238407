/*
 * Tracks which accounts a poll run is still waiting on and the notifications received for it.
 * Starting a poll adds each account to pollAccounts before asking ChannelProcessor to poll it.
 * addNotify drops notifications for accounts outside the set and removes an account on its final
 * non-start notification, so isPolling turns false once every polled account has finished. A
 * copy-on-write set and synchronized lists hold this state.
 */
package com.dordenia.app.channel.main.account.poll;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ReceiveNotify;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.processor.ChannelProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PollListModel {

	private ChannelAppModel appModel;

	private CopyOnWriteArraySet<UserAccount> pollAccounts;

	private List<ReceiveNotify> exceptionNotifies;

	private List<ReceiveNotify> curNotifies;

	public PollListModel() {
		appModel = ChannelCache
				.getClassSingle(ChannelAppModel.class);
		pollAccounts = new CopyOnWriteArraySet<UserAccount>();
		exceptionNotifies = Collections
				.synchronizedList(new ArrayList<ReceiveNotify>());
		curNotifies = Collections
				.synchronizedList(new ArrayList<ReceiveNotify>());
	}

	/**
	 * Adding each account before its request keeps its early notifications from being dropped by
	 * addNotify.
	 */
	public void pollCurAccount() {
		for (UserAccount userAccount : appModel
				.getLoadAccounts()) {
			pollAccounts.add(userAccount);
			ChannelProcessor.accountPoll(userAccount);
		}
	}

	public void pollAllAccount() {
		for (UserAccount userAccount : appModel
				.getUserAccounts()) {
			pollAccounts.add(userAccount);
			ChannelProcessor.accountPoll(userAccount);
		}
	}

	public void addNotify(ReceiveNotify notify) {
		if (pollAccounts == null
				|| !pollAccounts.contains(notify.getAccount())) {
			return;
		}
		// Ends the account when current equals total on a non-start notification, e.g. 5 of 5. A
		// start notification never ends it, and every accepted notification is still recorded.
		if (notify.getTotalNum() == notify.getCurrentNum()
				&& notify.getNotifyType() != ReceiveNotify.NOTIFY_TYPE_START) {
			accountPollEnd(notify.getAccount());
		}
		curNotifies.add(notify);
	}

	/**
	 * Matches by id rather than equality. Removing during the loop is allowed because the
	 * copy-on-write set iterates a snapshot.
	 */
	public void accountPollEnd(UserAccount acc) {
		for (UserAccount userAccount : pollAccounts) {
			if (userAccount.getId().equals(acc.getId())) {
				pollAccounts.remove(userAccount);
			}
		}
	}

	public Set<UserAccount> getPollAccounts() {
		return pollAccounts;
	}

	public List<ReceiveNotify> getCurNotifies() {
		return curNotifies;
	}

	public List<ReceiveNotify> getExceptionNotifies() {
		return this.exceptionNotifies;
	}

	public boolean isPolling() {
		return !pollAccounts.isEmpty();
	}

	public void clear() {
		pollAccounts.clear();
		curNotifies.clear();
		exceptionNotifies.clear();
	}

	/**
	 * Iterates a copy and leaves the set untouched; accounts drop out only through their end
	 * notifications or clear.
	 */
	public void cancelPoll() {
		List<UserAccount> needCancel = new ArrayList<UserAccount>(
				pollAccounts);
		for (UserAccount userAccount : needCancel) {
			ChannelProcessor.cancelPoll(userAccount);
		}
	}
}
