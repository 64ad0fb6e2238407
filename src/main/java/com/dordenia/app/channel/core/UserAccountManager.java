/*
 * Keeps an in-memory list of accounts not marked deleted, loaded from the data store once when the
 * single instance is created, and writes account changes to the store before changing that list.
 * After a change it fires account events and adds or removes the account's poller in
 * MessageTransManager. The default flag moves between accounts: the first account added becomes
 * default, making one default in updateAcc clears it on the others, and deleting the default
 * passes it to the first remaining account. Readers get copies of the list.
 */
package com.dordenia.app.channel.core;

import com.dordenia.app.channel.access.DataAccess;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelEvent;
import com.dordenia.app.channel.notify.ChannelNotifyManager;
import com.dordenia.app.channel.pipe.ChannelPipeService;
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

/**
 * 用户账户管理
 */
public class UserAccountManager {

    private Logger logger = OriLog.getLogger(UserAccountManager.class);

    private static UserAccountManager inst;
    /**
     * Lazily creates the instance, whose constructor loads the accounts from the store.
     */
    public synchronized static UserAccountManager getInstance() {
        if (inst == null) {
            inst = new UserAccountManager();
        }
        return inst;
    }

    /**
     * Synchronized list; removals use the object found by scanning a copy from getAccounts.
     */
    private List<UserAccount> accs;

    private UserAccountManager() {
        accs = Collections.synchronizedList(new ArrayList<UserAccount>());

        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("deleted", 0);
        List<UserAccount> list = DataAccess.getInstance().get(UserAccount.class, filters, null);
        accs.addAll(list);
    }

    /**
     * Returns a new list each call, so callers may iterate or change it without affecting the
     * cache; the UserAccount objects themselves are shared.
     */
    public synchronized List<UserAccount> getAccounts() {
        List<UserAccount> tmplist = new ArrayList<UserAccount>();
        tmplist.addAll(accs);
        return tmplist;
    }

    /**
     * First account carrying the default flag, or null when none does.
     */
    public UserAccount getDufaultAccount() {
        List<UserAccount> accounts = getAccounts();
        for (UserAccount acc : accounts) {
            if (acc.getIsDefault()) {
                return acc;
            }
        }
        return null;
    }

    /**
     * Linear search by id over a copy; null when no cached account matches.
     */
    public UserAccount getAccountById(String id) {
        List<UserAccount> accounts = getAccounts();
        for (UserAccount acc : accounts) {
            if (acc.getId().equals(id)) {
                return acc;
            }
        }
        return null;
    }

    /**
     * Delegates to the pipe service of the account's channel type.
     */
    public JSONObject connectTest(UserAccount acc) {
        ChannelPipeService pipeService = ChannelManager.getInstance().getPipeService(acc.getChannelType());
        return pipeService.connectTest(acc);
    }

    /**
     * Assigns a new global id, replacing any id acc had, and makes it default only when no account
     * is cached. The info snippet is created and its id set on acc before the save, so the saved
     * entity carries it. Only a successful save adds acc to the cache, fires ACCOUNT_ADD and
     * starts its poller.
     */
    public boolean addAcc(UserAccount acc) {
        String id = DataStoreUtil.createGlobalID();
        acc.setId(id);

        if (accs.isEmpty()) {
            acc.setIsDefault(true);
        } else {
            acc.setIsDefault(false);
        }

        String infoId = ChnlSyncToInfo.addISInfoSnippet(acc);
        acc.setInfoId(infoId);

        boolean saved = DataAccess.getInstance().saveEntity(acc);
        if (saved) {
            accs.add(acc);

            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.ACCOUNT_ADD, acc));

            MessageTransManager.getInstance().addPoller(acc);
        }
        return saved;
    }

    /**
     * Writes only the last received date: the criteria object carries just the id and the data
     * object just the date, leaving every other field unset.
     */
    public boolean updateAccLastRcvDate(UserAccount acc) {
        UserAccount specitAcc = new UserAccount();
        specitAcc.setId(acc.getId());

        UserAccount dataAcc = new UserAccount();
        dataAcc.setLastReceivedDate(acc.getLastReceivedDate());

        return DataAccess.getInstance().updateEntity(dataAcc, specitAcc);
    }

    /**
     * The old poller is removed before the update and a new one is added after it, so a changed
     * poll interval takes effect. The stored lastReceivedDate is kept. The info snippet is
     * refreshed only when the name or password changed. acc is appended at the end only when its
     * id matched, and the method always returns true.
     */
    public boolean updateAcc(UserAccount acc) {
        List<UserAccount> needNotifyChange = new ArrayList<UserAccount>();
        boolean found = false;

        // A copy is iterated, so accounts added or deleted meanwhile on another thread do not
        // break the loop.
        Iterator<UserAccount> iterator = getAccounts().iterator();
        while (iterator.hasNext()) {
            UserAccount account = iterator.next();
            if (account.getId().equals(acc.getId())) {
                // The poller is stopped before the account is replaced; delPoller may block for up
                // to 2 s.
                MessageTransManager.getInstance().delPoller(account);

                UserAccount specitAcc = new UserAccount();
                specitAcc.setId(acc.getId());

                acc.setLastReceivedDate(account.getLastReceivedDate());
                // The default stays until another account is made default.
                if (account.getIsDefault()) {
                    acc.setIsDefault(true);
                }
                found = true;

                // The update result is not checked; the cache and notifications change either way.
                DataAccess.getInstance().updateEntity(acc, specitAcc);

                if (!account.getName().equals(acc.getName()) || !account.getPassword().equals(acc.getPassword())) {
                    ChnlSyncToInfo.updateISInfoSnippet(acc);
                }

                MessageTransManager.getInstance().addPoller(acc);

                needNotifyChange.add(acc);

                // The old object leaves the cache here, and acc is appended after the loop.
                accs.remove(account);

            } else if (account.getIsDefault() && acc.getIsDefault()) {
                // Reached only when the updated account is default: any other default account
                // loses the flag, is stored, and is notified after the loop.
                account.setIsDefault(false);

                UserAccount specitAcc = new UserAccount();
                specitAcc.setId(account.getId());
                DataAccess.getInstance().updateEntity(account, specitAcc);

                needNotifyChange.add(account);
            }
        }
        if (found) {
            accs.add(acc);
        }

        for (UserAccount account : needNotifyChange) {
            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.ACCOUNT_UPDATE, account));
        }

        return true;
    }

    /**
     * Marks acc deleted, clears its default flag on the object, stops its poller and clears its
     * messages before the store delete; these steps happen even if the delete then fails.
     */
    public boolean delAcc(UserAccount acc) {
        UserAccount specitAcc = new UserAccount();
        specitAcc.setId(acc.getId());

        acc.setDeleted(true);

        boolean needNewDefault = false;
        if (acc.getIsDefault()) {
            acc.setIsDefault(false);
            needNewDefault = true;
        }

        MessageTransManager.getInstance().delPoller(acc);

        MessageManager.getInstance().clearForAccount(acc);

        boolean deleted = DataAccess.getInstance().delEntity(specitAcc);

        if (deleted) {
            Iterator<UserAccount> iterator = getAccounts().iterator();
            while (iterator.hasNext()) {
                UserAccount account = iterator.next();
                if (account.getId().equals(acc.getId())) {
                    accs.remove(account);
                    break;
                }
            }

            // The new default is whichever account is first in the cache, and updateAcc re-appends
            // accounts at the end, so this is not creation order.
            if (needNewDefault && !accs.isEmpty()) {
                UserAccount newAcc = accs.get(0);
                newAcc.setIsDefault(true);

                specitAcc = new UserAccount();
                specitAcc.setId(newAcc.getId());
                if (DataAccess.getInstance().updateEntity(newAcc, specitAcc)) {
                    ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.ACCOUNT_UPDATE, newAcc));
                }
            }

            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.ACCOUNT_DEL, acc));
        }
        return deleted;
    }
}
