/*
 * Base for sync tasks: executeTask does nothing here and is meant to be overridden, and abort sets
 * a one-way flag with a type that the running task polls through isAbort.
 */
package com.dordenia.framework.datasync.cloud.entity;

public class SyncTask
{
    /**
     * Volatile so an abort set from another thread is seen by a running executeTask.
     */
    private volatile boolean abort=false;
    
    /**
     * The type reported when abort was never called.
     */
    private volatile int abortType=2;
    
    protected String moduleId;

    public void abort(int nAbortType)
    {
        abort=true;
        abortType=nAbortType;
    }

    public boolean isAbort()
    {
        return abort;
    }

    public void executeTask(String sessionId) throws Exception
    {

    }

    public int getAbortType()
    {
        return abortType;
    }

    public String getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(String moduleId)
    {
        this.moduleId = moduleId;
    }
}
