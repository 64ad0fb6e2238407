/*
 * Holds one pipe service per channel type and an in-memory list of channel definitions that are
 * looked up by mail domain. A lazily created singleton creates the email pipe service on its first
 * request, backing it with MessageTransManager. The definition list is loaded once by
 * getChannelDefs; getChannelDef and saveChannelDef call it first when it is still unloaded and
 * then match on domain. All instance methods synchronize on the manager, so loading, lookup and
 * replacement of definitions are serialized against one another.
 */
package com.dordenia.app.channel.core;

import com.dordenia.app.channel.access.DataAccess;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.util.ChannelMailUtil;
import com.dordenia.app.channel.data.util.JsonUtil;
import com.dordenia.app.channel.pipe.ChannelPipeService;
import com.dordenia.app.channel.pipe.mail.ChannelEMailService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ChannelManager {

    private Logger logger = OriLog.getLogger(ChannelManager.class);

    private static ChannelManager inst;

    /**
     * Filled lazily by getPipeService; the only entries ever created here are for EMAIL.
     */
    private Map<ChannelType, ChannelPipeService> pipeServices = new HashMap<ChannelType, ChannelPipeService>();

    private List<ChannelDef> defs;

    private ChannelManager() {
    }

    public synchronized static ChannelManager getInstance() {
        if (inst == null)
            inst = new ChannelManager();
        return inst;
    }

    public synchronized ChannelPipeService getPipeService(
            ChannelType channelType) {

        // For any channel type other than EMAIL nothing is created, so the lookup returns whatever
        // the map already holds.
        if (pipeServices.get(channelType) == null
                && channelType.equals(ChannelType.EMAIL))
            pipeServices.put(channelType, new ChannelEMailService(
                    MessageTransManager.getInstance()));

        return pipeServices.get(channelType);
    }

    public synchronized List<ChannelDef> getChannelDefs() {

        // The first call loads every definition; later calls return the same list instance, so
        // replacements made by saveChannelDef are visible through it.
        if (defs == null) {
            defs = Collections
                    .synchronizedList(new ArrayList<ChannelDef>());
            defs.addAll(DataAccess.getInstance().get(ChannelDef.class, null,
                    null));
        }

        return defs;
    }

    /**
     * Compares the domain of the account address with each definition's domain, skips definitions
     * without a domain, and returns the first match or null.
     */
    public synchronized ChannelDef getChannelDef(UserAccount userAccount) {

        if (defs == null)
            this.getChannelDefs();

        for (Iterator<ChannelDef> iter = defs.iterator(); iter.hasNext();) {
            ChannelDef channelDef = iter.next();
            if (channelDef.getDomain() != null && channelDef.getDomain().equals(
                    ChannelMailUtil.getDomain(userAccount.getAccount())))
                return channelDef;
        }

        return null;
    }

    public synchronized boolean saveChannelDef(ChannelDef channelDef) {

        if (defs == null)
            this.getChannelDefs();

        for (Iterator<ChannelDef> iter = defs.iterator(); iter.hasNext();) {
            ChannelDef def = iter.next();
            // The incoming definition takes the stored id, so the comparison and the update below
            // both refer to the same record.
            if (def.getDomain().equals(channelDef.getDomain())) {
                channelDef.setId(def.getId());
                // return true if no changes
                if (JsonUtil.entityToJson(channelDef).toString()
                        .equals(JsonUtil.entityToJson(def).toString()))
                    return true;

                ChannelDef selective = new ChannelDef();
                selective.setDomain(channelDef.getDomain());
                // Updates the row with the same domain, then swaps the cached entry. The old entry
                // is removed through the iterator before the new one is appended, and the method
                // returns at once, so the iterator is not used after the list changes. The
                // replaced definition moves to the end of the list.
                DataAccess.getInstance().updateEntity(channelDef, selective);
                iter.remove();
                defs.add(channelDef);
                return true;
            }
        }

        // not in list.
        channelDef.setId(DataStoreUtil.createGlobalID());
        DataAccess.getInstance().saveEntity(channelDef);
        defs.add(channelDef);

        return true;
    }
}
