/*
 * Base type for sync transports: subclasses add and remove a listener per module id, return an
 * environment check code and list devices; device defaults to none.
 */
package com.dordenia.framework.datasync.synchronizer;

import com.dordenia.framework.datasync.comm.EffectiveDevice;
import com.dordenia.framework.datasync.event.DataSyncListener;

import java.util.List;

public abstract class DataSynchronizer {
	protected String device="none";
		
	public abstract void register(String moduleId, DataSyncListener dataSyncListener);
	
	public abstract void unRegister(String moduleId);
	
	public abstract int checkSyncEnvironment();
	
	public abstract List<EffectiveDevice> getEffectiveDevice();
}
