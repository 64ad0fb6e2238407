/*
 * Gives the time-flow module one point of access to the explorer service over the platform bus.
 * Each method packs its arguments into a JSONObject under fixed keys, calls Service.execute with
 * an "OriExplorerService.*" operation name and true, and casts the result to the expected type.
 * Any exception, including a failed cast, is logged and turned into null, false or, for
 * getInfoIds, an empty list, so callers must check the result. The write calls tag their requests
 * with "OriTimeFlow", the same label TimeFlowExplorerListener compares event sources against to
 * skip events.
 */
package com.dordenia.app.timeflow.service.toexplorer;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowExplorerAccess {
	protected static Logger logger = OriLog.getLogger(TimeFlowExplorerAccess.class);
	/**
	 * Created lazily by getInstance; the class keeps no other state, so the one instance is shared
	 * by every caller.
	 */
	private static TimeFlowExplorerAccess instance;

	private TimeFlowExplorerAccess() {

	}

	/**
	 * synchronized so two threads calling this for the first time cannot each create an instance.
	 */
	public static synchronized TimeFlowExplorerAccess getInstance() {
		if (instance == null) {
			instance = new TimeFlowExplorerAccess();
		}
		return instance;
	}

	public boolean addExplorerListener(ExplorerListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("ExplorerListener", listener);
				// The result is unboxed from Boolean; a null result throws, is caught below and
				// becomes false.
				return (Boolean)Service.execute("OriExplorerService.addExplorerListener",Info,true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}

	public InfoSnippet getInfoSnippet(String isid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid",isid);
				// null is returned both when the call fails and when the service itself yields
				// null, so callers cannot tell the two apart.
				return (InfoSnippet)Service.execute("OriExplorerService.getInfoSnippet",Info,true);

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	public Istemplate getInfoSnippetTemplate(String nodeId, String tpid) {
		try {	
			JSONObject Info = new JSONObject();
			Info.put("tpid",tpid);
			Info.put("nodeid",nodeId);
				// The template is fetched by the getInfoSnippetFormat operation, keyed by template
				// id and node id.
				return (Istemplate)Service.execute("OriExplorerService.getInfoSnippetFormat",Info,true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	public InfoSnippet initInfoSnippet(String nodeId) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid",nodeId);
				return (InfoSnippet)Service.execute("OriExplorerService.initInfoSnippet",Info,true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	public Percnode getPercNode(String nodeid){
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid",nodeid);
			// Same request as the three-argument overload with both flags false, so deleted or
			// disabled nodes are not returned.
			Info.put("containsDeleted",false);
			Info.put("containsDisabled",false);
				return (Percnode)Service.execute("OriExplorerService.getPercNode",Info,true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	public Percnode getPercNode(String nodeid,boolean containsDeleted,boolean containsDisabled){
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid",nodeid);
			Info.put("containsDeleted",containsDeleted);
			Info.put("containsDisabled",containsDisabled);
				return (Percnode)Service.execute("OriExplorerService.getPercNode",Info,true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	/**
	 * This returns an empty list, never null, on failure or no match; a failure is logged.
	 */
	public List<String> getInfoIds(String name,String nodeId){
		List<String> infoids = new ArrayList<String>();
		try{
			// Matches title and node exactly and skips rows flagged deleted; for example the name
			// A'B becomes localtitle = 'A''B'.
			String condition = "localtitle = '"+escapeSql(name) +"' and nodeid='"+escapeSql(nodeId)
					+"' and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("condition",condition);
			Info.put("fieldlists","*");
			Info.put("tpid","");
			JSONArray infoList = (JSONArray)Service.execute("OriExplorerService.lookInfosnippets",Info,true);
			for(int i=0;i<infoList.length();i++){
				// Each element is cast to InfoSnippet; a failed cast ends the loop, and the ids
				// already added are still returned.
				InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
				infoids.add(infoSnippet.getId());
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return infoids;
	}
	public List<InfoSnippet> getInfoSnippets(String nodeId){
		try{
			// The node id is matched anywhere in fullpathlist, so snippets under descendant nodes
			// match too. Unlike getInfoIds, this returns null on failure.
			String condition = "fullpathlist like '%"+escapeSql(nodeId)+"%' and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("condition",condition);
			Info.put("fieldlists","*");
			Info.put("tpid","");
			JSONArray infoList = (JSONArray)Service.execute("OriExplorerService.lookInfosnippets",Info,true);
			return infoList.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	// Doubles single quotes so a value cannot end the quoted literal in a condition.
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	public String createInfoSnippet(InfoSnippet is) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet",is);
			// Marks the change as coming from this module, as the batch create, update and delete
			// calls below also do.
			Info.put("ExplorerEventSource","OriTimeFlow");
				return (String)Service.execute("OriExplorerService.createInfoSnippet",Info,true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));			
		}
		return null;
	}
	
	public List<String> createInfoSnippets(List<InfoSnippet> infosnippets){
		try{
		JSONObject Info = new JSONObject();
		Info.put("infosnippets",infosnippets);
		Info.put("ExplorerEventSource","OriTimeFlow");
			JSONArray jArray = (JSONArray)Service.execute("OriExplorerService.createInfoSnippetBatch",Info,true);
			return jArray.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));			
		}
		return null;
	}

	public String updateInfoSnippet(InfoSnippet is){
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet",is);
			Info.put("ExplorerEventSource","OriTimeFlow");
				return (String)Service.execute("OriExplorerService.updateInfoSnippet",Info,true);
		} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	public boolean deleteInfoSnippet(String isid, boolean isTrueDel){
		// Starts false so a failed call, or a null result that throws on unboxing, reports the
		// delete as not done.
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid",isid);
			Info.put("isTrueDel",isTrueDel);
			Info.put("ExplorerEventSource","OriTimeFlow");
				ret =  (Boolean)Service.execute("OriExplorerService.deleteInfoSnippet",Info,true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		} 
		return ret;
	}
	
	public List<InfoSnippet> lookInfosnippets(String fieldlists,String condition,String tpid){
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpid",tpid);
			Info.put("fieldlists",fieldlists);
			Info.put("condition",condition);
			// The condition is forwarded unchanged, not run through escapeSql, so callers must
			// quote any values themselves; only this lookup sends loadperson false.
			Info.put("loadperson",false);
				JSONArray execute = (JSONArray)Service.execute("OriExplorerService.lookInfosnippets",Info,true);
				return	execute.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * Forwards the snippet to be saved, its node and the attached snippets, and returns the
	 * checker the service builds, or null on failure.
	 */
	public InfoSaveChecker getInfoSaveChecker(InfoSnippet infoSave,String nodeid,List<InfoSnippet> attactInfos){
		try {
			JSONObject Info = new JSONObject();
			Info.put("info",infoSave);
			Info.put("nodeid",nodeid);
			Info.put("attach_infos",attactInfos);
				return (InfoSaveChecker) Service.execute("OriExplorerService.getInfoSaveChecker",Info,true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
}
