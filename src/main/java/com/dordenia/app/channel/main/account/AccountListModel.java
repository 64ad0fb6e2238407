/*
 * Keeps the account sidebar list: a synthetic "all" item always at index 0, followed by one
 * AccountItem per user account from the shared ChannelAppModel, with default accounts sorted
 * first. Per-account message counts are loaded in bulk by refreshAccountItems and then adjusted in
 * place as messages are added or all messages are deleted. Every change of the current item goes
 * through setCurAccountItem, which also pushes it to the app model. The selection is saved under
 * the app property "app_last_account" by recordLastAccount and read back by loadAccountItems when
 * no id is passed.
 */
package com.dordenia.app.channel.main.account;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.AppProperty;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.MessageStatus;
import com.dordenia.app.channel.data.entity.MsgChnlProperty;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.model.AccountItem;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.MessageHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountListModel
{
    /**
     * Shared singleton; setCurAccountItem forwards each selection change to it.
     */
    private ChannelAppModel appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
    /**
     * Iterators work on a snapshot, so delAccount can remove an item inside its for-each loop
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<AccountItem> accountItems = new CopyOnWriteArrayList<AccountItem>();//1 账号
    private AccountItem                       curAccountItem;
    /**
     * Created once and reused across reloads, so the equals checks against it stay valid after
     * loadAccountItems runs again.
     */
    private AccountItem                       allAccountItem;                                         //2 全部
    
    /**
     * Built lazily on the first sort and reused afterwards.
     */
    private Comparator<AccountItem>           sorter;
    
    /** 
     * 加载账户列表项
     *  
     */
    public void loadAccountItems(String accountId)
    {
        accountItems.clear();
        curAccountItem = null;
        
        // The "all" item uses ACCOUNT_ALL as its id, name and account, and is never a default
        // account.
        if (allAccountItem == null)
        {
            UserAccount allAccount = new UserAccount();
            allAccount.setId(ChannelAppConstant.ACCOUNT_ALL);
            allAccount.setName(ChannelAppConstant.ACCOUNT_ALL);
            allAccount.setAccount(ChannelAppConstant.ACCOUNT_ALL);
            allAccount.setIsDefault(false);
            allAccountItem = new AccountItem(allAccount);
        }
        accountItems.add(allAccountItem);//全部
        
        List<UserAccount> userAccounts = appModel.getUserAccounts();
        for (UserAccount account : userAccounts)
        {
            AccountItem accountItem = new AccountItem(account);
            accountItems.add(accountItem);
        }
        
        // Sets every item's message count before a current item is chosen, so the first selection
        // already shows numbers.
        refreshAccountItems();//设置账户的数量
        
        sortAccountItems();//能找到当前账户与不能找到当前账户两种情况
        
        // curAccountItem was cleared at the start of this method, so a current item is chosen
        // here whenever a user account exists.
        if (curAccountItem == null)
        {
            // An explicit id takes priority over the persisted property.
            String lastAccountId = accountId;
            if (lastAccountId == null)
            {
                AppProperty appProperty = ChannelProcessor.getAppProperty("app_last_account");
                if (appProperty != null)
                {
                    lastAccountId = appProperty.getProvalue();
                    
                }
            }
            
            if (lastAccountId != null)
            {
                // The "all" item is also matched here, so a saved id equal to ACCOUNT_ALL restores
                // the combined view.
                for (AccountItem accountItem : accountItems)
                {
                    if (accountItem.getAccount().getId().equals(lastAccountId))
                    {
                        setCurAccountItem(accountItem);
                        return;
                    }
                }
            }
            else
            {
                // Because sorting puts defaults first, this finds the item at index 1 whenever any
                // default account exists.
                for (AccountItem accountItem : accountItems)
                {
                    if (!accountItem.equals(allAccountItem) && accountItem.getAccount().getIsDefault())//第一个非全部
                    {
                        setCurAccountItem(accountItem);
                        return;
                    }
                }
            }
            
            // Also reached when the id matches no item. Index 1 is the first real account after
            // sorting. With no user accounts only "all" is present, and nothing is selected.
            setCurAccountItem(accountItems.size() > 1 ? accountItems.get(1) : null);//全部以外的第一个
        }
    }
    
    /**
     * Saves the current item's id, which may be ACCOUNT_ALL; nothing is written when there is no
     * selection.
     */
    public void recordLastAccount()
    {
        if (curAccountItem != null)
        {
            AppProperty appProperty = new AppProperty("app_last_account", curAccountItem.getAccount().getId());
            ChannelProcessor.setAppProperty(appProperty);
        }
        
    }
    
    /**
     * Skips the "all" item, since its default flag is false; with no default account the selection
     * is left unchanged.
     */
    public void toDefaultAccount()
    {
        if (curAccountItem == null || !curAccountItem.getAccount().getIsDefault())
        {
            for (AccountItem accountItem : accountItems)
            {
                if (accountItem.getAccount().getIsDefault())
                {
                    setCurAccountItem(accountItem);
                    return;
                }
            }
        }
    }
    
    /** 
     * 刷新删除全部后的各个账户数字显示
     * 
     */
    public void refreshForRemoveAllMsg()
    {
        // Only mails of the default type change the counters. When a single account is current, a
        // current item must be set. Example: all = 10 and current = 3 leaves all = 7 and current =
        // 0.
        if (appModel.getMsgType().equals(ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT))
        {
            if (isAllCur())
            {
                for (AccountItem accountItem : accountItems)
                {
                    accountItem.setMsgSum(0);
                }
            }
            else
            {
                allAccountItem.setMsgSum(allAccountItem.getMsgSum() - curAccountItem.getMsgSum());
                curAccountItem.setMsgSum(0);
            }
        }
    }
    
    /**
     * Counts messages that are neither drafts nor trashed, the same set that addMessage increments
     * for. Accounts missing from the returned map get 0.
     */
    public void refreshAccountItems()
    {
        List<MessageStatus> msgStatuses = new ArrayList<MessageStatus>();
        MessageStatus msgStatus = new MessageStatus();
        msgStatus.setDraft(false);
        msgStatus.setTrashed(false);
        msgStatuses.add(msgStatus);
        
        Map<String, Integer> countMessages = ChannelProcessor.countMsgForUserAcc(msgStatuses);
        for (Iterator<AccountItem> iterator = accountItems.iterator(); iterator.hasNext();)
        {
            AccountItem accountItem = iterator.next();
            UserAccount account = accountItem.getAccount();
            // The "all" item is skipped here and set below from its own total query rather than
            // from the sum of the per-account counts.
            if (account.getId().equals(ChannelAppConstant.ACCOUNT_ALL))
            {
                continue;
            }
            
            Integer sum = countMessages.get(account.getId());
            if (sum != null)
            {
                accountItem.setMsgSum(sum);
            }
            else
            {
                accountItem.setMsgSum(0);
            }
        }
        
        // A new filter list with the same status is built for the total query.
        msgStatuses = new ArrayList<MessageStatus>();
        msgStatus = new MessageStatus();
        msgStatus.setDraft(false);
        msgStatus.setTrashed(false);
        msgStatuses.add(msgStatus);
        allAccountItem.setMsgSum(ChannelProcessor.countMsgForStatus(msgStatuses));
    }
    
    /**
     * The comparator puts "all" first and defaults ahead of non-defaults.
     * CopyOnWriteArrayList.sort replaces the backing array as a single step.
     */
    private synchronized void sortAccountItems()
    {
        if (sorter == null)
        {
            sorter = new Comparator<AccountItem>()
            {
                public int compare(AccountItem o1, AccountItem o2)
                {
                    if (o1.getAccount().getId().equals(ChannelAppConstant.ACCOUNT_ALL))
                    {
                        return -1;
                    }
                    else if (o2.getAccount().getId().equals(ChannelAppConstant.ACCOUNT_ALL))
                    {
                        return 1;
                    }
                    
                    // Default accounts go ahead of the rest; equal flags compare as 0.
                    return Boolean.compare(o2.getAccount().getIsDefault(), o1.getAccount().getIsDefault());
                }
            };
        }
        accountItems.sort(sorter);
    }
    
    /**
     * Null is passed through as well, which clears the app model's selection.
     */
    public void setCurAccountItem(AccountItem curAccountItem)
    {
        this.curAccountItem = curAccountItem;
        appModel.changeCurAccountItem(curAccountItem);
    }
    
    public AccountItem getCurAccountItem()
    {
        return curAccountItem;
    }
    
    public AccountItem getAllAccountItem()
    {
        return allAccountItem;
    }
    
    /**
     * Returns the live list, so callers see later changes and can also make them.
     */
    public CopyOnWriteArrayList<AccountItem> getAccountItems()
    {
        return accountItems;
    }
    
    /**
     * The new account becomes current straight away; sorting first places it among the defaults or
     * the other accounts.
     */
    public void addAccount(UserAccount account)
    {
        AccountItem accountItem = new AccountItem(account);
        accountItems.add(accountItem);
        sortAccountItems();
        
        setCurAccountItem(accountItem);
    }
    
    /**
     * Does nothing while "all" is current or the target is already selected; otherwise it expects
     * a current item.
     */
    public void locateAccount()
    {
        String acc = appModel.getLocateUserAccountID();
        if (!isAllCur() && !curAccountItem.getAccount().getId().equals(acc))
        {
            for (AccountItem accountItem : accountItems)
            {
                if (accountItem.getAccount().getId().equals(acc))
                {
                    setCurAccountItem(accountItem);
                    return;
                }
            }
        }
    }
    
    /**
     * Sorts again because the replaced account may have a different default flag.
     */
    public void updateAccount(UserAccount account)
    {
        for (AccountItem accountItem : accountItems)
        {
            if (accountItem.getAccount().getId().equals(account.getId()))
            {
                accountItem.setAccount(account);
                break;
            }
        }
        sortAccountItems();
    }
    
    /** 
     * 删除某一个用户账户
     *  
     * @param account 
     */
    public void delAccount(UserAccount account)
    {
        for (AccountItem accountItem : accountItems)
        {
            if (!accountItem.getAccount().getId().equals(account.getId()))
            {
                continue;
            }
            
            // Expects a current item; the current item is cleared only if it is the one being
            // removed.
            if (curAccountItem.equals(accountItem))
            {
                curAccountItem = null;
            }
            
            accountItems.remove(accountItem);
            break;
        }
        
        // A size of 1 means only "all" remains, so the selection is cleared rather than falling
        // back to "all".
        if (accountItems.size() == 1)
        {
            setCurAccountItem(null);
            return;
        }
        
        // Counts are reloaded from storage instead of subtracting the removed account's count.
        sortAccountItems();
        refreshAccountItems();//刷新用户账户下的邮件数量
        
        if (curAccountItem == null)
        {
            setCurAccountItem(accountItems.get(1));
        }
    }
    
    /**
     * Collects, for each channel property, the items whose id is in its user-account list. An item
     * listed by two properties is added twice. The "all" item matches only if ACCOUNT_ALL is
     * listed.
     */
    public List<AccountItem> getAccountItems(ComMessage message)
    {
        List<AccountItem> getAccountItems = new ArrayList<AccountItem>();
        
        for (MsgChnlProperty msgChnlProperty : message.getMsgChnlProperties())
        {
            List<String> userAccounts = msgChnlProperty.getUserAccIds();
            for (Iterator<AccountItem> iterator1 = accountItems.iterator(); iterator1.hasNext();)
            {
                AccountItem accountItem = iterator1.next();
                if (userAccounts.contains(accountItem.getAccount().getId()))
                {
                    getAccountItems.add(accountItem);
                }
            }
        }
        
        return getAccountItems;
    }
    
    /**
     * Prefers the current item when it is among the matches, otherwise the first match, and
     * returns null when there are none.
     */
    public AccountItem getAccountItem(ComMessage message)
    {
        List<AccountItem> getAccountItems = getAccountItems(message);
        if (getAccountItems.isEmpty())
        {
            return null;
        }
        
        if (getAccountItems.contains(curAccountItem))
        {
            return curAccountItem;
        }
        
        return getAccountItems.get(0);
    }
    
    /**
     * False when nothing is selected.
     */
    public boolean isAllCur()
    {
        if (curAccountItem == null)
        {
            return false;
        }
        return curAccountItem.equals(allAccountItem);
    }
    
    /**
     * Drafts are not counted, matching the non-draft filter in refreshAccountItems. Each matched
     * item gains 1 per occurrence in the list, and "all" gains 1 once.
     */
    public void addMessage(ComMessage message)
    {
        boolean draft = MessageHelper.isDraft(message);
        if (!draft)
        {
            List<AccountItem> getAccountItems = getAccountItems(message);
            for (AccountItem accountItem : getAccountItems)
            {
                accountItem.setMsgSum(accountItem.getMsgSum() + 1);
            }
            allAccountItem.setMsgSum(allAccountItem.getMsgSum() + 1);
        }
    }
    
    /**
     * Applies the same increments as addMessage.
     */
    public void updateMessage(ComMessage message)
    {
        boolean draft = MessageHelper.isDraft(message);
        if (!draft)
        {
            List<AccountItem> getAccountItems = getAccountItems(message);
            for (AccountItem accountItem : getAccountItems)
            {
                accountItem.setMsgSum(accountItem.getMsgSum() + 1);
            }
            allAccountItem.setMsgSum(allAccountItem.getMsgSum() + 1);
        }
    }
    
    /** 
     * 删除所有邮件后，数量置为0
     *  
     */
    public void delAllMsg()
    {
        if (isAllCur())
        {
            for (AccountItem accountItem : accountItems)
            {
                accountItem.setMsgSum(0);
            }
        }
        else
        {
            allAccountItem.setMsgSum(allAccountItem.getMsgSum() - curAccountItem.getMsgSum());
            curAccountItem.setMsgSum(0);
        }
    }
    
}
