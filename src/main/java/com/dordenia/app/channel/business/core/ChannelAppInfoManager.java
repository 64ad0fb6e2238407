/*
 * Manages stored channel app info records through a lazily created singleton that passes each call
 * to the shared data accessor. Adding first queries for any record with the same infoName and
 * refuses the add if one exists; otherwise it assigns a fresh global ID and saves. Add and amend
 * return the record's ID on success, and null when the accessor reports failure or the name is
 * already taken.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.framework.datastore.util.DataStoreUtil;

import java.util.HashMap;
import java.util.List;

public class ChannelAppInfoManager {
	
	private static ChannelAppInfoManager inst = null;

	public static synchronized ChannelAppInfoManager getInstance(){
		if (inst == null){
			inst = new ChannelAppInfoManager();
		}
		return inst;
	}
	
	public String addChnlAppInfo(ChannelAppInfo appInfo)throws Exception{
		// A duplicate name yields null before any ID is assigned, so callers cannot tell it apart
		// from a failed save.
		if (this.appInfoExisting(appInfo)){
			return null;
		}
		appInfo.setId(DataStoreUtil.createGlobalID());
		return DataAccessor.getInstance().saveEntity(appInfo)?appInfo.getId():null;
	}
	
	public List<ChannelAppInfo> queryChnlAppInfo(HashMap<String, Object> query)throws Exception{
		return DataAccessor.getInstance().queryEntitys(ChannelAppInfo.class, query);
	}
	
	public String amendChnlAppInfo(ChannelAppInfo appInfo)throws Exception{
		return DataAccessor.getInstance().updateEntity(appInfo, appInfo.getId())?appInfo.getId():null;
	}
	
	public boolean delChnlAppInfo(String appInfoId)throws Exception{
		return DataAccessor.getInstance().deleteEntityByID(ChannelAppInfo.class, appInfoId);
	}
	
	/**
	 * app info with the same name already exists
	 * @param appInfo
	 * @return
	 * @throws Exception
	 */
	private boolean appInfoExisting(ChannelAppInfo appInfo)throws Exception{
		Boolean ret = false;
		HashMap<String, Object> filters = new HashMap<String, Object>();
		filters.put("infoName", appInfo.getInfoName());
		List<ChannelAppInfo> list = DataAccessor.getInstance().queryEntitys(ChannelAppInfo.class, filters);
		if (list.size() > 0) ret = true;
		return ret;
	}
	
}
