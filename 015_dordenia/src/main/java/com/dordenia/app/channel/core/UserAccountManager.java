/*
 * Keeps a cache of the user accounts whose deleted flag is 0, loaded from DataAccess on the first
 * getAccounts call, and applies adds, updates and deletes to both the store and the cache. Each
 * change raises an account event and keeps MessageTransManager's pollers in step: addAcc adds one,
 * updateAcc removes and recreates one, and delAcc removes one. The default flag is managed here:
 * the first account added becomes default, making an account default clears the old default, and
 * deleting the default promotes the first remaining cached account.
 */
package com.dordenia.app.channel.core;

import com.dordenia.app.channel.access.DataAccess;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelEvent;
import com.dordenia.app.channel.notify.ChannelNotifyManager;
import com.dordenia.app.channel.toinfo.ChnlSyncToInfo;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class UserAccountManager {
	private Logger logger = OriLog.getLogger(UserAccountManager.class);

	private static UserAccountManager inst;

	public static synchronized UserAccountManager getInstance() {
		if (inst == null)
			inst = new UserAccountManager();
		return inst;
	}

	private UserAccountManager() {

	}

	private List<UserAccount> accs;

	/**
	 * Returns a new list holding the same account objects, so callers can iterate it while the
	 * cache changes, but edits to an account affect the cached one too.
	 */
	public synchronized List<UserAccount> getAccounts() {
		if (accs == null) {
			accs = Collections.synchronizedList(new ArrayList<UserAccount>());
			// load accs
			HashMap<String, Object> condition = new HashMap<String, Object>();
			condition.put("deleted", 0);
			List<UserAccount> sel = DataAccess.getInstance().get(
					UserAccount.class, condition, null);
			accs.addAll(sel);
		}

		List<UserAccount> ret = new ArrayList<UserAccount>();
		ret.addAll(accs);
		return ret;
	}

	/**
	 * Reads the cached accounts, loading them on first use.
	 */
	public UserAccount getDufaultAccount() {
		// Returns the first account flagged as default, or null when none is flagged.
		for (UserAccount userAccount : getAccounts()) {
			if (userAccount.getIsDefault())
				return userAccount;
		}

		return null;
	}

	public UserAccount getAccountById(String accountId) {
		List<UserAccount> accounts = getAccounts();
		for (UserAccount userAccount : accounts) {
			// A null id matches nothing, so the method returns null.
			if (userAccount.getId().equals(accountId))
				return userAccount;
		}

		return null;
	}

	public JSONObject connectTest(UserAccount acc) {
		return ChannelManager.getInstance().getPipeService(acc.getChannelType())
				.connectTest(acc);
	}

	/**
	 * Gives the account a new global id and makes it default only when the cache is empty. The
	 * info snippet is created and its id stored before the save. Only a successful save adds the
	 * account to the cache, raises ACCOUNT_ADD and starts a poller.
	 */
	public boolean addAcc(UserAccount acc) {
		String id = DataStoreUtil.createGlobalID();
		acc.setId(id);

		if (getAccounts().isEmpty())
			acc.setIsDefault(true);
		else
			acc.setIsDefault(false);
		
		String infoId = ChnlSyncToInfo.addISInfoSnippet(acc);
		acc.setInfoId(infoId);
		if (DataAccess.getInstance().saveEntity(acc)) {
			accs.add(acc);
			// add notify
			ChannelEvent channelEvent = new ChannelEvent(
					ChannelEvent.ACCOUNT_ADD, acc);
			ChannelNotifyManager.getInstance().notifyChange(channelEvent);

			MessageTransManager.getInstance().addPoller(acc);
			return true;
		}

		return false;
	}

	/**
	 * Writes only the last received date for this id; the cache is not touched because callers set
	 * the date on the cached object itself.
	 */
	public synchronized boolean updateAccLastRcvDate(UserAccount acc) {
		UserAccount condition = new UserAccount();
		condition.setId(acc.getId());
		UserAccount set = new UserAccount();
		set.setLastReceivedDate(acc.getLastReceivedDate());
		return DataAccess.getInstance().updateEntity(set, condition);
	}

	/**
	 * The old poller is removed, which waits for its work to finish, before the store is written,
	 * and a new poller is built from acc afterwards so new settings take effect. The last received
	 * date is carried over from the cached entry. Returns true even when no account with that id
	 * exists.
	 */
	public synchronized boolean updateAcc(UserAccount acc) {
		List<UserAccount> needNotifyChange = new ArrayList<UserAccount>();
		boolean found = false;

		Iterator<UserAccount> it = accs.iterator();
		while (it.hasNext()) {
			UserAccount old = it.next();
			if (old.getId().equals(acc.getId())) {

				MessageTransManager.getInstance().delPoller(old);
				// update
				UserAccount condition = new UserAccount();
				condition.setId(acc.getId());
				acc.setLastReceivedDate(old.getLastReceivedDate());
				// The default stays until another account is made default.
				if (old.getIsDefault())
					acc.setIsDefault(true);
				found = true;
				DataAccess.getInstance().updateEntity(acc, condition);
				// The info snippet is refreshed only when the name or password changed.
				if(!old.getName().equals(acc.getName()) || !old.getPassword().equals(acc.getPassword()))
				{
					//update InfoStore snippet
					ChnlSyncToInfo.updateISInfoSnippet(acc);
				}

				MessageTransManager.getInstance().addPoller(acc);
				
				needNotifyChange.add(acc);
				// The entry is removed here and acc is added back after the loop, so the updated
				// account moves to the end of the cache. That order decides which account delAcc
				// later promotes.
				it.remove();
			} else if (old.getIsDefault() && acc.getIsDefault()) {
				// the updated account becomes the only default
				old.setIsDefault(false);
				UserAccount condition = new UserAccount();
				condition.setId(old.getId());
				DataAccess.getInstance().updateEntity(old, condition);
				// add notify
				needNotifyChange.add(old);
			}
		}

		if (found)
			accs.add(acc);
		
		for(UserAccount userAccount : needNotifyChange)
		{
			// add notify
			ChannelEvent channelEvent = new ChannelEvent(
					ChannelEvent.ACCOUNT_UPDATE, userAccount);
			ChannelNotifyManager.getInstance().notifyChange(channelEvent);
		}

		return true;
	}

	/**
	 * Marks the account deleted, then removes its poller and clears its messages before the store
	 * delete, so those two steps happen even when the delete fails.
	 */
	public boolean delAcc(UserAccount acc) {
		UserAccount condition = new UserAccount();
		condition.setId(acc.getId());
		acc.setDeleted(true);

		// need set another account default
		boolean needNewDefault = false;
		if (acc.getIsDefault()) {
			acc.setIsDefault(false);
			needNewDefault = true;
		}

		MessageTransManager.getInstance().delPoller(acc);
		// delete msgs
		MessageManager.getInstance().clearForAccount(acc);

		if (DataAccess.getInstance().delEntity(condition)) {
			//remove from local
			Iterator<UserAccount> iterator = accs.iterator();
			while (iterator.hasNext()) {
				UserAccount userAccount = iterator.next();
				if (userAccount.getId().equals(acc.getId())) {
					iterator.remove();
					break;
				}
			}

			// For example, deleting default A from [A, B, C] makes B default and raises
			// ACCOUNT_UPDATE for B, then ACCOUNT_DEL for A.
			if (needNewDefault && !accs.isEmpty()) {
				UserAccount account = accs.get(0);
				account.setIsDefault(true);
				// update
				condition = new UserAccount();
				condition.setId(account.getId());
				if (DataAccess.getInstance().updateEntity(account, condition)) {
					// add notify
					ChannelEvent channelEvent = new ChannelEvent(
							ChannelEvent.ACCOUNT_UPDATE, account);
					ChannelNotifyManager.getInstance().notifyChange(
							channelEvent);
				}
			}

			// add notify
			ChannelEvent channelEvent = new ChannelEvent(
					ChannelEvent.ACCOUNT_DEL, acc);
			ChannelNotifyManager.getInstance().notifyChange(channelEvent);

			return true;
		}

		return false;
	}
}
