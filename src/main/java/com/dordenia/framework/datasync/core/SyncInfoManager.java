/*
 * Returns one sync id per instance, resolved lazily: the cached value first, then the stored one,
 * and otherwise a new UUID that is written to the database.
 */
package com.dordenia.framework.datasync.core;

import com.dordenia.framework.datasync.db.DataSyncDb;
import com.dordenia.framework.utils.DordeniaUtil;

public class SyncInfoManager {
	
	private DataSyncDb syncDb = new DataSyncDb();
	
	private String syncid = null;
	
	/**
	 * 
	 * 获取当前syncid，如果没有则从表中获取，如果从表中也没有获取到，
	 * 则重新生成1个syncid，并写入表中
	 * 
	 * @return 
	 */
	public String getSyncId() {
		if(syncid == null) {
			syncid = syncDb.getSyncId();
			if(syncid == null) {
				syncid = DordeniaUtil.getUUID();
				syncDb.addSyncId(syncid);
			}
		}
		return syncid;
	}
	
}
