/*
 * Base for synchronizers, holding a name, the bound agent, a token and a sync id; clear() resets
 * the last three to null but keeps the name.
 */
package com.dordenia.framework.datasync.synchronizer;

import com.dordenia.framework.datasync.core.DataSyncAgent;

public abstract class DataSynchronizer {

    protected String name = "none";
    protected DataSyncAgent agent;
    protected String token;
    protected String syncId;

    public DataSyncAgent getAgent() {
        return agent;
    }

    public void setAgent(DataSyncAgent agent) {
        this.agent = agent;
    }

    protected void clear() {
        this.token = null;
        this.syncId = null;
        this.agent = null;
    }
}
