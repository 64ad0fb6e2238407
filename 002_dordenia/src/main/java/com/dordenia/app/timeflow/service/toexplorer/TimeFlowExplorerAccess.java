/*
 * Passes timeline requests to the explorer service over the platform bus. Each method puts its
 * arguments into a JSONObject under fixed keys, calls Service.execute with a service name, and
 * casts the reply to the expected type. Create, update and delete requests also carry the event
 * source "OriTimeFlow". Lookups build a condition string, and escapeSql doubles the quotes in each
 * value placed inside it. Failures are caught and come back as false, null or the ids collected so
 * far, so callers must check for these results.
 */
package com.dordenia.app.timeflow.service.toexplorer;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.event.ExplorerListener;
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
	 * 单例模式
	 */
	private TimeFlowExplorerAccess(){}
	
	private static TimeFlowExplorerAccess inst = null;
	
	/**
	 * Lazy singleton. The method is synchronized so that concurrent first calls still create only
	 * one instance.
	 */
	public static synchronized TimeFlowExplorerAccess getInstance(){
		if (inst == null){
			inst  = new TimeFlowExplorerAccess();
		}
		return inst;
	}
	
	/**
	 * 添加监听器
	 * @param listener
	 * @return
	 */
	public boolean addExplorerListener(ExplorerListener listener){
		try {
			JSONObject Info = new JSONObject();
			Info.put("ExplorerListener", listener);
			Object ret = Service.execute("OriExplorerService.addExplorerListener", Info,true);
			// A null reply fails when it is unboxed, and the catch block then returns false.
			return (Boolean)ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * 通过nodeId获得初始的InfoSnippet对象
	 * @param nodeId
	 * @return
	 */
	public InfoSnippet initInfoSnippet(String nodeId) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeId);
			 Object ret = Service.execute("OriExplorerService.initInfoSnippet", Info,true);
			 return (InfoSnippet)ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * 创建时间书签条目
	 * @param is 新创建的infoSnippet对象
	 * @return 新创建的infoSnippet的id
	 */
	public String createInfoSnippet(InfoSnippet is) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", is);
			// Tags the request so that explorer events caused by this create can be traced to the
			// timeline.
			Info.put("ExplorerEventSource", "OriTimeFlow");
			Object ret = Service.execute("OriExplorerService.createInfoSnippet", Info,true);
			return (String)ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public InfoSnippet getInfoSnippet(String isId) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", isId);
			Object ret = Service.execute("OriExplorerService.getInfoSnippet", Info,true);
			return ret==null?null:(InfoSnippet)ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public String updateInfoSnippet(InfoSnippet is) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", is);
			Info.put("ExplorerEventSource", "OriTimeFlow");
			Object ret = Service.execute("OriExplorerService.updateInfoSnippet", Info,true);
			return (String)ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public boolean deleteInfoSnippet(String isid, boolean isTrueDel) {
		// Stays false unless a Boolean reply arrives. A null reply throws while unboxing, before
		// anything is assigned.
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", isid);
			Info.put("isTrueDel", isTrueDel);
			Info.put("ExplorerEventSource", "OriTimeFlow");
			Object res = Service.execute("OriExplorerService.deleteInfoSnippet", Info,true);
			ret = (Boolean)res;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	public Percnode getPercNode(String nodeid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeid);
			// This overload always leaves out deleted and disabled nodes. The three-argument
			// overload lets the caller choose.
			Info.put("containsDeleted", false);
			Info.put("containsDisabled", false);
			return (Percnode)Service.execute("OriExplorerService.getPercNode", Info, true);
		} catch(Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public Percnode getPercNode(String nodeid, boolean containsDeleted, boolean containsDisabled) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeid);
			Info.put("containsDeleted", containsDeleted);
			Info.put("containsDisabled", containsDisabled);
			return (Percnode)Service.execute("OriExplorerService.getPercNode", Info, true);
		} catch(Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public List<String> getInfoIds(String name, String nodeId){
		List<String> infoids = new ArrayList<String>();
		String condition = null;	
		try {
			// For a name of O'Hara the condition holds 'O''Hara', so the quote cannot end the
			// literal. deleteflag=0 keeps deleted snippets out of the result.
			condition = "localtitle = '" + escapeSql(name) + "' and nodeid='" + escapeSql(nodeId) + "' and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			Info.put("fieldlists", "*");
			Info.put("tpid", "");
			JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info,	true);
			// An exception in this loop is not logged, and the ids gathered up to that point are
			// returned.
			for(int i = 0; i < infoList.length(); i++) {
				InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
				infoids.add(infoSnippet.getId());
			}
		}catch(Exception ex){

		}
		return infoids;
	}
	
	public List<InfoSnippet> getInfoSnippets(String nodeId) {
		String condition = null;	
		try {
			// The LIKE pattern matches any fullpathlist that contains nodeId anywhere, so snippets
			// under descendant nodes match as well.
			condition = "fullpathlist like '%" + escapeSql(nodeId) + "%' and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			Info.put("fieldlists", "*");
			Info.put("tpid", "");
			JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info,	true);
			// Returns the reply's backing list as it is. The method returns null if the query
			// fails.
			return infoList.getList();
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	/**
	 * 转义查询条件中的单引号
	 */
	private static String escapeSql(String value) {
		// A null value stays null, and the concatenation then writes the text null into the
		// condition.
		return value == null ? null : value.replace("'", "''");
	}
}
