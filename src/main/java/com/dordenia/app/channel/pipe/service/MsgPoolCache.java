/*
 * Remembers which message IDs have already been seen for each account, so callers can check for a
 * message and record it. createInstance makes a single instance, which on construction loads the
 * IDs of messages received in the last month through the storage service. getInstance returns null
 * until then, and later createInstance calls keep the first user id. IDs are grouped in sets under
 * a key made of account name, underscore and channel type; for example, an account named "box"
 * with type "mail" uses the key "box_mail".
 */
package com.dordenia.app.channel.pipe.service;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MsgPoolCache {
    private static final Logger logger = OriLog.getLogger(MsgPoolCache.class);
    private static MsgPoolCache inst = null;
    private String userId;
    private Map<String, Set<String>> cache; //key: accountname+"_"+channeltype  value: message IDs
    /**
     * Accounts looked up while loading, keyed by account id, so each account is queried only once
     * even when many messages share it.
     */
    private Map<String,ChannelAccount> accountCache;


    /**
     * Creates the instance on the first call only; synchronized so that concurrent callers cannot
     * build two instances.
     */
    public synchronized static void createInstance(String userId) {
        if (inst == null) {
            inst = new MsgPoolCache(userId);
        }
    }

    public synchronized static MsgPoolCache getInstance() {
        return inst;
    }

    private MsgPoolCache(String userId) {
        this.userId = userId;
        cache = new ConcurrentHashMap<String, Set<String>>();
        accountCache = new HashMap<>();
        loadMsgCache();
    }

    /**
     * Runs a storage-service query for the messages that match the SQL condition; if the call
     * fails it logs the error and returns null.
     */
    public List<ChannelMessage> queryMessageBySql(String sqlcondition, String userId){
        try {
            return (List<ChannelMessage>) CallServiceUtil.getInstance().callService("queryMessageBySql", "MSGQUERYSQL",sqlcondition);
        } catch(Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    private void loadMsgCache() {
        StringBuilder sb = new StringBuilder();
        // Builds a condition of the form receivedDate > date('yyyy-MM-dd HH:mm:ss') using the time
        // one month back.
        sb.append(" receivedDate >").append(" date('").append(getQueryDateStr()).append("')");
        List<ChannelMessage> msgs = queryMessageBySql(sb.toString(), userId);

        // A failed or empty query leaves the cache empty.
        if(msgs == null || msgs.isEmpty()) {
            return;
        }

        for(ChannelMessage msg : msgs) {
            ChannelAccount ca = accountCache.get(msg.getAccountId());

            // Messages whose account is missing or not active are skipped; nothing is cached for
            // them, so the lookup runs again for each such message.
            if(ca == null) {
                ca = queryChannelAccount(msg.getAccountId());
                if(ca == null) {
                    continue;
                } else {
                    accountCache.put(ca.getId(), ca);
                }
            }

            add(ca, msg.getMessageID());
        }
    }

    private String getQueryDateStr() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add clamps the day when the earlier month is shorter, so day 31 becomes the
        // last day of that month.
        calendar.add(Calendar.MONTH, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(calendar.getTime());
    }

    private ChannelAccount queryChannelAccount(String accid) {
        try {
            HashMap<String, Object> filter = new HashMap<>();
            filter.put("id",accid);
            // Only an active account with this id matches; the first result is returned, or null
            // when none is found or the call fails.
            filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());

            List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance().callService("queryChnlAccount", "QUERY",new ChannelMapAdapter(filter));
            if(accounts == null || accounts.size() <= 0) return null;
            return accounts.get(0);
        } catch(Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * True only when a set exists for the account's key and that set holds msgID.
     */
    public boolean contains(ChannelAccount account, String msgID) {
        String key = account.getAccountname() + "_" + account.getChannelType().getType();

        if (cache.containsKey(key)) {
            return cache.get(key).contains(msgID);
        }

        return false;
    }

    public void add(ChannelAccount account, String msgID) {
        String key = account.getAccountname() + "_" + account.getChannelType().getType();

        // The first ID for a key creates its set; adding an ID that is already present leaves the
        // set unchanged.
        if (cache.containsKey(key)) {
            cache.get(key).add(msgID);
        } else {
            Set<String> msgids = new HashSet<String>();
            msgids.add(msgID);
            cache.put(key, msgids);
        }
    }

    /**
     * Drops every cached ID for the account's key in one step.
     */
    public void remove(ChannelAccount account) {
        String key = account.getAccountname() + "_" + account.getChannelType().getType();
        if (cache.containsKey(key)) {
            cache.remove(key);
        }
    }
}
