/*
 * Wraps calls from the contacts module into the explorer service. Each method packs its arguments
 * into a JSONObject and runs the matching "OriExplorerService.<method>" through Service.execute.
 * It then casts the returned value to the expected type. Failures are logged and turned into
 * false, null or an empty list, so callers never see an exception. Create, update and delete calls
 * tag the request with ExplorerEventSource "OriContacts", which ContactsExplorerListener uses to
 * skip events caused by these writes.
 */
package com.dordenia.app.contacts.toexplorer;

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

/*
 * 供联系人模块调用Explorer服务的方法
 */
public class ContactsExplorerAccess {
	protected static Logger logger = OriLog.getLogger(ContactsExplorerAccess.class);
	private static ContactsExplorerAccess inst;
	
	private ContactsExplorerAccess(){}
	/**
	 * synchronized keeps concurrent first calls from building two instances.
	 */
	public static synchronized ContactsExplorerAccess getInstance(){
		if(inst == null){
			inst = new ContactsExplorerAccess();
		}
		return inst;
	}
	
	public boolean addExplorerListener(ExplorerListener listener){
		try {
			JSONObject Info = new JSONObject();
			Info.put("ExplorerListener", listener);
			// A null reply fails unboxing inside the try and is reported as false.
			return (Boolean)Service.execute("OriExplorerService.addExplorerListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
	
	public InfoSnippet initInfoSnippet(String nodeId){
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeId);
			return (InfoSnippet)Service.execute("OriExplorerService.initInfoSnippet", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	public String createInfoSnippet(InfoSnippet is){
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", is);
			// Marks the change as coming from the contacts module; see ContactsExplorerListener.
			Info.put("ExplorerEventSource", "OriContacts");
			return (String)Service.execute("OriExplorerService.createInfoSnippet", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	public InfoSnippet getInfoSnippet(String isId){
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", isId);
			return (InfoSnippet)Service.execute("OriExplorerService.getInfoSnippet", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	public String updateInfoSnippet(InfoSnippet is){
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", is);
			Info.put("ExplorerEventSource", "OriContacts");
			return (String)Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	public boolean deleteInfoSnippet(String isid,boolean isTrueDel){
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", isid);
			Info.put("isTrueDel",isTrueDel);
			Info.put("ExplorerEventSource", "OriContacts");
			// ret stays false if the call throws or returns null, because the null unboxing is
			// also caught.
			ret = (Boolean)Service.execute("OriExplorerService.deleteInfoSnippet", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	public Percnode getPercNode(String nodeid){
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeid);
			Info.put("containsDeleted", false);
			Info.put("containsDisabled", false);
			return (Percnode)Service.execute("OriExplorerService.getPercNode", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
	
	public List<String> getInfoIds(String name,String nodeId){
		List<String> infoids = new ArrayList<String>();
			try{
			// Name and node id are quoted through escapeSql before they are put into the
			// condition. Only snippets not flagged as deleted are matched.
			String condition = "localtitle = '"+escapeSql(name)+"' and nodeid='"+escapeSql(nodeId)+"' and deleteflag=0";
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			Info.put("fieldlists", "*");
			Info.put("tpid", "");
			JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
			// If a cast or lookup fails midway, the ids gathered so far are still returned.
			for(int i=0;i<infoList.length();i++){
				InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
				infoids.add(infoSnippet.getId());
			}	
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return infoids;
	}
	
	public List<InfoSnippet> getInfoSnippets(String nodeId){
		try{
		// Matches every snippet whose full path list contains nodeId anywhere, which covers the
		// node's whole subtree.
		String condition = "fullpathlist like '%"+escapeSql(nodeId)+"%' and deleteflag=0";
		JSONObject Info = new JSONObject();
		Info.put("condition", condition);
		Info.put("fieldlists", "*");
		Info.put("tpid", "");
		JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
		return infoList.getList();
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	// 转义单引号，防止拼接到查询条件中的值破坏SQL语句
	private static String escapeSql(String value){
		// Doubles each single quote, so O'Neil becomes O''Neil. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
