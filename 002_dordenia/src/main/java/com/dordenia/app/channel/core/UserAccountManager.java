/*
 * Keeps the in-memory account list in step with the data store and with MessageTransManager's
 * pollers. accs stays null until getAccounts first loads the non-deleted accounts, so
 * getDufaultAccount, addAcc, updateAcc and delAcc expect that call to have happened. Adding,
 * updating and deleting each write to the store, start or remove the account's poller and raise
 * ACCOUNT_* events. The first account added becomes default; updating an account to default clears
 * the flag on the others, and deleting the default promotes the first remaining account.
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

    /**
     * Synchronized list shared by all callers; the UserAccount objects in it are the same ones
     * handed out by getAccounts and getAccountById.
     */
    private List<UserAccount> accs;

    public static synchronized UserAccountManager getInstance() {
        if(inst == null) inst = new UserAccountManager();
        return inst;
    }

    private UserAccountManager() {

    }

    //首次调用时从数据库加载未删除的账号，返回账号列表的副本
    public synchronized List<UserAccount> getAccounts() {
        if(accs == null) {
            accs = Collections.synchronizedList(new ArrayList<>());
            HashMap<String,Object> filters = new HashMap<>();
            filters.put("deleted",0);
            List<UserAccount> uas = DataAccess.getInstance().get(UserAccount.class,filters,null);
            accs.addAll(uas);
        }
        List<UserAccount> accounts = new ArrayList<>();
        accounts.addAll(accs);
        return accounts;
    }

    /**
     * Returns the first account flagged default, or null if none is.
     */
    public UserAccount getDufaultAccount() {
        for(UserAccount userAccount : accs) {
            if(userAccount.getIsDefault()) return userAccount;
        }
        return null;
    }

    /**
     * Linear scan of a fresh copy; null for an unknown id.
     */
    public UserAccount getAccountById(String accountId){
        List<UserAccount> accounts = getAccounts();
        for(UserAccount userAccount : accounts) {
            if(userAccount.getId().equals(accountId)) return userAccount;
        }
        return null;
    }

    public JSONObject connectTest(UserAccount acc) {
        return ChannelManager.getInstance().getPipeService(acc.getChannelType()).connectTest(acc);
    }

    /**
     * Gets a new global id and the default flag only when no account exists yet. The info snippet
     * is created before the store save; if the save fails, false is returned and no poller or
     * event follows.
     */
    public boolean addAcc(UserAccount acc) {
        String id = DataStoreUtil.createGlobalID();
        acc.setId(id);

        if(accs.isEmpty()) {
            acc.setIsDefault(true);
        } else {
            acc.setIsDefault(false);
        }


        String infoId = ChnlSyncToInfo.addISInfoSnippet(acc);
        acc.setInfoId(infoId);

        if(DataAccess.getInstance().saveEntity(acc)) {
            accs.add(acc);
            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.ACCOUNT_ADD, acc));
            MessageTransManager.getInstance().addPoller(acc);
            return true;
        } else {
            return false;
        }
    }

    public boolean updateAccLastRcvDate(UserAccount acc){
        // selective holds only the id to match and uat only the date, so just the last received
        // date is written.
        UserAccount selective = new UserAccount();
        selective.setId(acc.getId());
        UserAccount uat = new UserAccount();
        uat.setLastReceivedDate(acc.getLastReceivedDate());
        return DataAccess.getInstance().updateEntity(uat,selective);
    }

    /**
     * The matched account is removed and acc appended at the end, so list order changes; its old
     * poller is stopped, which can block until a running fetch and its notifications finish, and a
     * new one is started. acc keeps the old last received date. It always returns true, and acc is
     * appended even when no id matched.
     */
    public boolean updateAcc(UserAccount acc) {
        List<UserAccount> needNotifyChange = new ArrayList<>();
        for(Iterator<UserAccount> it = accs.iterator();it.hasNext();) {
            UserAccount old = it.next();
            if(old.getId().equals(acc.getId())) {
                MessageTransManager.getInstance().delPoller(old);
                UserAccount selective = new UserAccount();
                selective.setId(acc.getId());
                acc.setLastReceivedDate(old.getLastReceivedDate());
                DataAccess.getInstance().updateEntity(acc,selective);
                if(!old.getName().equals(acc.getName()) || !old.getPassword().equals(acc.getPassword())) {
                    ChnlSyncToInfo.updateISInfoSnippet(acc);
                }
                MessageTransManager.getInstance().addPoller(acc);
                needNotifyChange.add(acc);
                it.remove();
            } else if(old.getIsDefault() && acc.getIsDefault()) {
                old.setIsDefault(false);
                UserAccount selective = new UserAccount();
                selective.setId(old.getId());
                DataAccess.getInstance().updateEntity(old,selective);
                needNotifyChange.add(old);
            }
        }
        accs.add(acc);

        for(UserAccount userAccount : needNotifyChange) {
            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.ACCOUNT_UPDATE,userAccount));
        }

        return true;
    }

    /**
     * The poller and the account's messages are removed before the store delete, so a false result
     * still leaves them gone. Deleting the default among A, B and C makes B default, raising
     * ACCOUNT_UPDATE for B and ACCOUNT_DEL for A.
     */
    public boolean delAcc(UserAccount acc) {
        UserAccount selective = new UserAccount();
        selective.setId(acc.getId());
        acc.setDeleted(true);
        boolean needNewDefault = false;
        if(acc.getIsDefault()) {
            acc.setIsDefault(false);
            needNewDefault = true;
        }
        MessageTransManager.getInstance().delPoller(acc);
        MessageManager.getInstance().clearForAccount(acc);
        if(DataAccess.getInstance().delEntity(selective)) {
            for(Iterator<UserAccount> iterator = accs.iterator();iterator.hasNext();) {
                UserAccount userAccount = iterator.next();
                if(userAccount.getId().equals(acc.getId())) {
                    iterator.remove();
                    break;
                }
            }

            if(needNewDefault && !accs.isEmpty()) {
                UserAccount account = accs.get(0);
                account.setIsDefault(true);
                selective = new UserAccount();
                selective.setId(account.getId());
                if(DataAccess.getInstance().updateEntity(account, selective)) {
                    ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.ACCOUNT_UPDATE, account));
                }
            }
            ChannelNotifyManager.getInstance().notifyChange(new ChannelEvent(ChannelEvent.ACCOUNT_DEL, acc));
            return true;
        }
        return false;
    }
}
