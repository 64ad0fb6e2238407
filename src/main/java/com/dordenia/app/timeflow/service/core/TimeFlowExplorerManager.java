/*
 * Receives add, update and delete requests for info snippets and forwards each one to
 * TimeFlowBusiness. The business call is picked by a type code: 3 for process, 1 for memorial and
 * 2 for valid info. One shared instance registers a TimeFlowExplorerListener with
 * TimeFlowExplorerAccess when it is first created. A delete stores each matching PIPSObject's info
 * source map before the business delete. A later single add with the same id and type hands that
 * map back, so the re-added info keeps its source data.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeFlowInfo;
import com.dordenia.app.timeflow.service.biz.TimeFlowBusiness;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerListener;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TimeFlowExplorerManager {

    private static final Logger logger = OriLog.getLogger(TimeFlowExplorerManager.class.getName());

    private static TimeFlowExplorerManager instance;
    
    /**
     * Keyed by snippet id, a hyphen and the PIPSObject type, so id X with type 3 gives "X-3".
     * Wrapped with Collections.synchronizedMap so that each put and get is synchronized on the
     * map.
     */
    private Map<String,HashMap> deletedInfoSource;//待办、纪念日对应内容源辅助表数据

    private TimeFlowExplorerManager() {
        TimeFlowExplorerAccess.getInstance().addExplorerListener(new TimeFlowExplorerListener());
        deletedInfoSource = Collections.synchronizedMap(new HashMap<String, HashMap>());
    }

    /**
     * Lazily creates the one instance. It is synchronized so that two first calls cannot both run
     * the constructor and register the listener twice.
     */
    public static synchronized TimeFlowExplorerManager getInstance() {
		if (instance == null) {
			instance = new TimeFlowExplorerManager();
		}
		return instance;
	}
    
    public boolean deleteInfoFromExplorer(InfoSnippet infoSnippet, int byInfoSync, Date recordTime) {

		boolean ret = false;
		
		//删除前先缓存一下TFInfoSource表数据
		String escapedId = String.valueOf(infoSnippet.getId()).replace("'", "''");
		// Single quotes in the id are doubled before the id goes into the condition string, so an
		// id a'b becomes isid ='a''b'. Each PIPSObject found caches its source map, one entry per
		// type. An empty result caches nothing.
		List<PIPSObject> pipsList = TimeFlowObjectManager.getInstance().getPIPSObjectByCondition("isid ='" + escapedId + "'");
		if(!pipsList.isEmpty()){
			for(PIPSObject pips :pipsList){
				deletedInfoSource.put(infoSnippet.getId() + "-" + pips.getType(), pips.getInfoSourceMap());
			}
		}
		
		// The business delete runs whether or not anything was cached, and its result is returned
		// as is.
		ret = TimeFlowBusiness.getInstance().deleteInfo(infoSnippet.getId(), byInfoSync, recordTime);
		
		return ret;
	}
	
	/**
	 * Types other than 1, 2 or 3 make no business call and return false. Unlike the add path, no
	 * cached source map is applied here.
	 */
	public boolean updateInfoFromExplorer(InfoSnippet infoSnippet, int type, int byInfoSync, Date recordTime) {
		
		boolean ret = false;
        
        TimeFlowInfo info = new TimeFlowInfo();
        info.setInfoSnippet(infoSnippet);
        
        if(type == 3) {
        	ret = TimeFlowBusiness.getInstance().updateProcessInfo(info, byInfoSync, recordTime);
        } 
        else if(type == 1){
        	ret = TimeFlowBusiness.getInstance().updateMemorialInfo(info, byInfoSync, recordTime);
        }
        else if(type == 2){
        	// Valid info is passed without the sync flag or the record time.
        	ret = TimeFlowBusiness.getInstance().updateValidInfo(info);
        }
        
        return ret;
	}
	
	public boolean addInfoFromExplorer(InfoSnippet infoSnippet, int type,int byInfoSync, Date recordTime) {

		boolean ret = false;

		TimeFlowInfo info = new TimeFlowInfo();
		info.setInfoSnippet(infoSnippet);
		//当同一ID重复添加时，需要查出源表信息
		HashMap infoSourceMap = deletedInfoSource.get(infoSnippet.getId() + "-" + type);
		// Uses the same key shape as deleteInfoFromExplorer, so only an add with the same id and
		// type as an earlier delete reuses the cached map. Otherwise no source map is set here.
		if(infoSourceMap != null){
			info.setInfoSourceMap(infoSourceMap);
		}
		
		if (type == 3) {
			ret = TimeFlowBusiness.getInstance().addProcessInfo(info, byInfoSync, recordTime);
		} else if (type == 1) {
			ret = TimeFlowBusiness.getInstance().addMemorialInfo(info, byInfoSync, recordTime);
		} else if (type == 2) {
			ret = TimeFlowBusiness.getInstance().addValidInfo(info);
		}

		return ret;
	}
	
	/**
	 * Wraps every snippet in a new TimeFlowInfo without consulting the deleted-source cache. The
	 * three checks are separate ifs but compare one value, so at most one batch call runs. Any
	 * other type returns false.
	 */
	public boolean batchAddInfoFromExplorer(List<InfoSnippet> infos,int type, int byInfoSync, Date recordTime) {

		boolean ret = false;

		List<TimeFlowInfo> timeFlowInfos = new ArrayList<TimeFlowInfo>();

		for (InfoSnippet info : infos) {
			TimeFlowInfo timeFlowInfo = new TimeFlowInfo();
			timeFlowInfo.setInfoSnippet(info);
			timeFlowInfos.add(timeFlowInfo);
		}

		if (type == 3) {
			ret = TimeFlowBusiness.getInstance().batchAddProcessInfo(timeFlowInfos, byInfoSync, recordTime);
		}
		if (type == 1) {
			ret = TimeFlowBusiness.getInstance().batchAddMemorialInfo(timeFlowInfos, byInfoSync, recordTime);
		}
		if (type == 2) {
			ret = TimeFlowBusiness.getInstance().batchAddValidInfo(timeFlowInfos);
		}

		return ret;

	}

	

}
