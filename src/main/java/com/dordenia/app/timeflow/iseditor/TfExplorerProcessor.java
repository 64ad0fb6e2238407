/*
 * Connects the time-flow module to the explorer's info-snippet editor and store: it opens editors,
 * finds the nodes behind three fixed path patterns, and reads, moves, checks and saves snippets
 * through OISEditorProcessor and TimeFlowServiceUtils. A save takes one path: convertInfoSnippet
 * copies time-flow fields from the cached record onto the explorer's snippet, the save checker
 * runs through handleInfoSnippetBeforeSave or its batch form, and only snippets that pass are
 * stored. All members are static. The only shared state is two lazily built dictionary maps that
 * are reused across calls.
 */
package com.dordenia.app.timeflow.iseditor;

import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.service.util.TFBizUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDesktopPane;

import org.apache.log4j.Logger;

public class TfExplorerProcessor {

	protected static Logger log = OriLog.getLogger(TfExplorerProcessor.class);
	
	/**
	 * Shared localization helper. getMemorialList uses it to match child names against the
	 * localized "TimeFlow_Memorial" text.
	 */
	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * Cache filled by getCycleTypeDataDict on its first successful lookup. It is rebuilt only
	 * while it is null or empty.
	 */
	private static Map<String, Object> cycleTypeDataDict;
	
	/**
	 * Cache filled by getBeforeNotifyTimeDataDict. Its reload rule is the same as for
	 * cycleTypeDataDict.
	 */
	private static Map<String, Object> beforeNotifyTimeDataDict;
	
	public static void newIsEditor(String percname, String fileType){
		try {
			com.dordenia.app.explorer.widget.iseditor.OISEditorFactory factory =
				new com.dordenia.app.explorer.widget.iseditor.OISEditorFactory();
			HashMap<String,Object> initdata = new HashMap<String,Object>();
			initdata.put("filetype", fileType);
			initdata.put("percpath", percname);
			// The node is looked up only to derive "switchpath" from its full path list. The
			// editor's other keys come straight from the arguments.
			Percnode node = OISEditorProcessor.getPercNode("", percname, false, false);
			initdata.put("switchpath", PercNodeHelper.getInfoCatPath(node.getFullPathList()));
			ONormalFrame editor = factory.createOISEditor(
					    com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
			// open comes first, then toFront and setSelected, so the new frame ends up in front
			// and focused. Any exception is logged and swallowed, so callers get no failure
			// signal.
			editor.open();
			editor.toFront();
			editor.setSelected(true);
		} catch (Exception ex) {
			log.error(ex);
		}
	}
	
	public static void openIsEditor(String isid, JDesktopPane desktopPane){
		try {
			List<String> isidList = new ArrayList<String>();
			isidList.add(isid);
			HashMap<String, String> tpidMap = new HashMap<String, String>();
			com.dordenia.app.explorer.widget.iseditor.OISEditorFactory factory =
				new com.dordenia.app.explorer.widget.iseditor.OISEditorFactory();
			HashMap<String,Object> initdata = new HashMap<String,Object>();
			// The OPEN editor type reads "isid" as a list and "tpid" as a map. Here the list holds
			// one id and the map stays empty.
			initdata.put("isid", isidList);
			initdata.put("tpid", tpidMap);
			// The snippet must exist with deleteflag=0 before an editor is built. An unknown or
			// deleted id goes to showAlertDialog and returns without opening anything.
			List<IsView> viewList = OISEditorProcessor.lookISLists("infoid='"+escapeLiteral(isid)+"' and deleteflag=0", null, 0, 0);
			if(viewList == null || viewList.isEmpty()){
				showAlertDialog(desktopPane);
				return;
			}
			ONormalFrame editor = factory.createOISEditor(
					    com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType.OPEN, initdata);
			if(editor!=null){
			  editor.open();
			  editor.toFront();
			  editor.setSelected(true);
			}
		} catch (Exception ex) {
			log.error(ex);
		}
	}
	
	private static void showAlertDialog(JDesktopPane desktopPane) {
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL-style literal, e.g.
	 * O'Neil becomes O''Neil. A null input stays null.
	 */
	private static String escapeLiteral(String value){
		if(value == null){
			return null;
		}
		return value.replace("'", "''");
	}
	
	//获取时光流待办所在节点dispname
	public static String getTodoDispName(){
		// The pattern is passed as the node path, and the first matching node's display name is
		// returned. The result is null when nothing matches.
		Percnode node = OISEditorProcessor.getPercNode("", "%[2005]%", false, false);
		if(node != null){
			return node.getDispName();
		}else{
			return null;
		}
		
	}
	
	//获取时光流提醒所在节点dispname
	public static String getNotifyDispName(){
		Percnode node = OISEditorProcessor.getPercNode("", "%[2015]%", false, false);
		if(node != null){
			return node.getDispName();
		}else{
			return null;
		}
	}

	//获取时光流纪念日所在节点dispname
	public static String getMemorialDispName(){
		Percnode node = OISEditorProcessor.getPercNode("", "%[2003]%", false, false);
		if(node != null){
			return node.getDispName();
		}else{
			return null;
		}
	}
	
	//获取节点下目录list dispname-最后一级主节点的id
	public static List<String> getTodoList(){
		return getPercnodeNameList("%[2005]%");
	}
	
	public static List<String> getNotifyList(){
		return getPercnodeNameList("%[2015]%");
	}
	
	public static List<String> getMemorialList(){
		List<String> list = getPercnodeNameList("%[2003]%");
		List<String> resultList = new ArrayList<String>();
		for(int i = 0; i < list.size(); i ++){
			// Keeps only the entries whose "name-id" text contains the localized memorial label.
			if(list.get(i).contains(adapter.getLocalString("TimeFlow_Memorial"))){  
				resultList.add(list.get(i));
			}
		}
		return resultList;
	}
	
	/**
	 * Returns one "dispName-id" entry per child of the matched node. The id is that of the child's
	 * first own child, e.g. "Work-123". The result is empty when the pattern matches no node.
	 */
	private static List<String> getPercnodeNameList(String percname){
		List<String> list = new ArrayList<String>();
		Percnode node = OISEditorProcessor.getPercNode("", percname, false, false);
		if(node != null){
			List<Percnode> sortNodes = new ArrayList<Percnode>();
			List<Percnode> percnodes = node.getChildren();
			// For these two patterns the children follow the fixed id order in TimeFlowConstants.
			// Children whose id is not in that order list are left out, and listed ids with no
			// matching child are skipped.
			if(percname.contains("%[2005]%")){
				for(String nodeId: TimeFlowConstants.TODO_ORDER){
					for(Percnode pNode: percnodes){
						if(nodeId.equals(pNode.getId())){
							sortNodes.add(pNode);
							break;
						}
					}
				}
			}else if(percname.contains("%[2003]%")){
				for(String nodeId: TimeFlowConstants.COMMEMORATE_ORDER){
					for(Percnode pNode: percnodes){
						if(nodeId.equals(pNode.getId())){
							sortNodes.add(pNode);
							break;
						}
					}
				}
				
			}else{
				// Any other pattern keeps the node's own child order.
				sortNodes = percnodes;
			}
			for(int i = 0; i < sortNodes.size(); i ++){
				List<Percnode>lastPercnodes = sortNodes.get(i).getChildren();
				
				list.add(sortNodes.get(i).getDispName()+"-"+lastPercnodes.get(0).getId());
			}
			
		}
		return list;
	}
	
	public static InfoSnippet getInfoSnippet(String infoId){
		return OISEditorProcessor.getInfoSnippet(infoId, "", true);
	}
	
	//查询infosnippet,非结构化文件读取控制，如果只是用于列表展示，不读，对遍历非常不好的影响
	public static InfoSnippet getInfoSnippet(String infoId, boolean loadUnstruc){
		return OISEditorProcessor.getInfoSnippet(infoId, "", loadUnstruc);
	}
	
	//唯一样本名称的取值
	public static InfoSnippet getSampleNameInfoSnippet(String nodeId, String localtitle){
		InfoSnippet oldInfo = null;
		List<InfoSnippet> infos = OISEditorProcessor.lookInfosnippets("*", 
				"nodeId ='"+escapeLiteral(nodeId)+"' and deleteFlag = 0 ", null);
		// Returns the first snippet in the node whose localtitle equals the given one, or null.
		// When nodeId is not blank, a snippet whose own id equals nodeId is passed over.
		for(InfoSnippet f : infos){
			if(nodeId != null && !nodeId.trim().equals("")){
				if(f.getLocaltitle().equals(localtitle) && !f.getId().equals(nodeId)) {
					oldInfo = f;
					break;
				}
			}else{
				if(f.getLocaltitle().equals(localtitle)){
					oldInfo = f;
					break;
				}
			}
		}
		return oldInfo;
	}
	
	//获取当前节点下是否有相同localtitle样本
	public static List<InfoSnippet> getInfoSnippets(String nodeId, String localtitle){
		List<InfoSnippet> infoSnippets = new ArrayList<InfoSnippet>();
		// Walks down the node tree recursively and queries only leaf nodes. Matches from every
		// leaf under nodeId are collected by exact localtitle.
		Percnode node = OISEditorProcessor.getPercNode("", nodeId, false, false);
		List<Percnode> childs = node.getChildren();
		if(childs == null || childs.isEmpty()){
			List<InfoSnippet> infos = OISEditorProcessor.lookInfosnippets("*", 
					"nodeId ='"+escapeLiteral(node.getId())+"' and deleteFlag = 0 ", null);
			if(infos != null){
				for(InfoSnippet f : infos){
					if(f.getLocaltitle().equals(localtitle)){
						infoSnippets.add(f);
					}
				}
			}
		}else{
			for(Percnode p : childs){
				infoSnippets.addAll(getInfoSnippets(p.getId(), localtitle));
			}
		}
		return infoSnippets;
		
	}
	
	public static String updateInfoSnippet(TimeInfo fromExplorer,TimeInfo cacheData, boolean sync){
		if(fromExplorer == null){
			return null;
		}
		// getNodeId at level 2 takes the second-deepest bracketed id of the explorer snippet's
		// path. If the cached record's path contains it, the snippet is updated in place;
		// otherwise it is moved to the cached record's node. Only fromExplorer is checked for
		// null, so cacheData must not be null.
		if(cacheData.getInfoSnippet().getFullpathList().contains(
				getNodeId(fromExplorer.getInfoSnippet().getFullpathList(), 
						2))){
			// The cache's fields overwrite the explorer's before the check, so the checker sees
			// the values that will be saved.
			convertInfoSnippet(fromExplorer.getInfoSnippet(), cacheData.getInfoSnippet());
			if(!handleInfoSnippetBeforeSave(fromExplorer.getInfoSnippet())){
				return null;
			}
			// After the check passes, the record-level fields (cards, anchor, completion and
			// deletion lists, update flag) are also taken from the cache. The snippet itself keeps
			// the explorer's id.
			fromExplorer.setMoreFields(cacheData.getMoreFields()); 
			fromExplorer.setOrigin(cacheData.getOrigin());
			fromExplorer.setAnchor(cacheData.getAnchor());
			fromExplorer.setCompleteds(cacheData.getCompleteds());
			fromExplorer.setDeleteds(cacheData.getDeleteds());
			fromExplorer.setMainCardID(cacheData.getMainCardID());
			fromExplorer.setSource(cacheData.getSource());
			fromExplorer.setRelateCard(cacheData.getRelateCard());
			
			fromExplorer.setAfterTimeLen(cacheData.getAfterTimeLen());
			fromExplorer.setUpdate(cacheData.isUpdate());
			return TimeFlowServiceUtils.updateTimeInfo(fromExplorer, sync);
		}else{
			// In the move branch the moved snippet, not the explorer's copy, becomes the one that
			// is converted, checked and saved. handleUnstrucData may return temporary file paths
			// tied to that move.
			InfoSnippet moveInfoSnippet = OISEditorProcessor.moveInfoSnippet(fromExplorer.getInfoSnippet().getId(), 
					cacheData.getInfoSnippet().getNodeid());
			//处理文件路径
			List<String> tempFiles = OISEditorTool.handleUnstrucData(fromExplorer.getInfoSnippet(), moveInfoSnippet);
			convertInfoSnippet(moveInfoSnippet, cacheData.getInfoSnippet());
			if(!handleInfoSnippetBeforeSave(moveInfoSnippet)){
				if(tempFiles != null){
					for(String path:tempFiles){
						if(path != null && !path.trim().isEmpty()){
							new File(path).delete();
						}
					}
				}
				return null;
			}
			// A fresh TimeInfo is built around the moved snippet. The same cached record-level
			// fields are then copied onto it, as in the in-place branch.
			TimeInfo info = new TimeInfo();
			info.setInfoSnippet(moveInfoSnippet);
			info.setAnchor(cacheData.getAnchor());
			info.setCompleteds(cacheData.getCompleteds());
			info.setDeleteds(cacheData.getDeleteds());
			info.setMainCardID(cacheData.getMainCardID());
			info.setSource(cacheData.getSource());
			info.setRelateCard(cacheData.getRelateCard());
			info.setMoreFields(cacheData.getMoreFields());
			info.setOrigin(cacheData.getOrigin());
			info.setAfterTimeLen(cacheData.getAfterTimeLen());
			info.setUpdate(cacheData.isUpdate());
			String isid = TimeFlowServiceUtils.updateTimeInfo(info, sync);
			// Temporary files are removed only after updateTimeInfo returns, so the save can still
			// reach them. A failed save check above removes them before it returns.
			if(tempFiles != null && !tempFiles.isEmpty()){
	    		//最后删除临时文件
	    		for(String path:tempFiles){
	    			if(path != null && !path.trim().isEmpty()){
	    				File file = new File(path);
		    			if(file.exists()){
		    				file.delete();
		    			}
	    			}
	    		}
	    	}
			return isid;
		}
	}
	
	public static InfoSnippet moveInfoSnippet(String isid, String nodeId){
		return OISEditorProcessor.moveInfoSnippet(isid, nodeId);
	}
	
	/**
	 * Counts levels backwards from the last bracket of the segment that starts at "[2]" and ends
	 * at the next "}". The last bracket is level 3. Trace for "[2][30][31]}": level 3 gives "31",
	 * level 2 gives "30", level 1 gives "2", and level 0 gives null. A level outside 0..3, or a
	 * null or empty path, gives null.
	 */
	public static String getNodeId(String fullpath, int level){
		int maxlevel = 3;
		if(level > maxlevel || level < 0 || fullpath == null || fullpath.isEmpty()){
			return null;
		}
		int sIndex = fullpath.indexOf("[2]");
		int eIndex = fullpath.indexOf("}", sIndex);
		String path = fullpath.substring(sIndex, eIndex);
		sIndex = path.lastIndexOf("[");
		eIndex = path.lastIndexOf("]");
		// Each pass moves both indices one bracket pair to the left and lowers maxlevel by one,
		// until maxlevel equals the requested level.
		while(maxlevel >= 0){
			if(maxlevel == level){
				if(sIndex >= 0 && eIndex >= 0){
					return path.substring(sIndex+1, eIndex);
				}else{
					return null;
				}
			}
			if(sIndex < 0 || eIndex < 0){
				return null;
			}
			sIndex = path.lastIndexOf("[", sIndex-1);
			eIndex = path.lastIndexOf("]", eIndex-1);
			
			maxlevel--;
		}
	
		return null;
	}
	
	public static List<String> addInfoSnippets(List<TimeInfo> timeInfos, boolean sync){
		
		List<InfoSnippet> infoSnippets = new ArrayList<InfoSnippet>();
		List<TimeInfo> timeFlowInfos = new ArrayList<TimeInfo>();
		for(TimeInfo timeinfo : timeInfos){
			// the item takes its card's id before the check, as batchAddTimeInfo gives it: a downloaded
			// card's item that the explorer's sync brought down is then this item, not a duplicate
			TFBizUtil.unifyBothID(timeinfo);
			timeFlowInfos.add(timeinfo);
			infoSnippets.add(timeinfo.getInfoSnippet());
		}
		// The returned indices refer to positions in timeFlowInfos, which lines up one-to-one with
		// timeInfos.
		List<Integer> errors = handleInfoSnippetsBeforeSave(infoSnippets);
		if(errors != null && !errors.isEmpty()){
			for(Integer i : errors){
				TimeInfo timeInfo = timeFlowInfos.get(i);
				// A rejected item is replaced by a TimeInfo with only moreFields and origin and a
				// null snippet. The list therefore keeps its size and order for batchAddTimeInfo.
				TimeInfo newTimeInfo = new TimeInfo();
				newTimeInfo.setMoreFields(timeInfo.getMoreFields());
				newTimeInfo.setOrigin(timeInfo.getOrigin());
				newTimeInfo.setInfoSnippet(null);
				timeFlowInfos.set(i, newTimeInfo);
			}
		}
		try{
			long start = System.currentTimeMillis();
			List<String> results = TimeFlowServiceUtils.batchAddTimeInfo(timeFlowInfos, sync);
			log.info("add infosnippets size " + timeInfos.size() + " usetime:"
					+ (System.currentTimeMillis() - start) + " ms");
			return results;
			
		}catch(Throwable ex){
			OriLog.getLogger(TfExplorerProcessor.class).error(OriLog.logStack(ex));
			return null;
		}
	}
	//因为时光流有自己的字段和规则，所以需要将explorer的数据转成相应字段
	public static void convertInfoSnippet(InfoSnippet infoSnippet, InfoSnippet cacheData){
		// The cached record wins. Its creation and channel data, and its time-flow fields, are
		// written onto the explorer snippet's main struct.
		MainStruct mainstruct = infoSnippet.getMainstruct();
		MainStruct cachestruct = cacheData.getMainstruct();
		infoSnippet.setArchivedChannelType(cacheData.getArchivedChannelType());
		infoSnippet.setArchivedChannelAccount(cacheData.getArchivedChannelAccount());
		infoSnippet.setCreateDate(cacheData.getCreateDate());		
		
		// These two timestamps are copied only when the cache has them, so an existing explorer
		// value is not cleared.
		if(cachestruct.get("createdtime") != null){
			mainstruct.put("createdtime", cachestruct.get("createdtime"));
		}	
		
		if(cachestruct.get("updatedtime") != null){
			mainstruct.put("updatedtime", cachestruct.get("updatedtime"));
		}
		
		if(infoSnippet.getFullpathList().contains("2003")){
			mainstruct.put("localtitle", cachestruct.get("localtitle"));
			mainstruct.put("destpersonname", cachestruct.get("destpersonname"));
			mainstruct.put("procname", cachestruct.get("procname"));// type
			mainstruct.put("affipersonal", cachestruct.get("affipersonal"));
			mainstruct.put("beforetimelen", cachestruct.get("beforetimelen"));
			if(cachestruct.get("calendartype") != null){
				mainstruct.put("calendartype", cachestruct.get("calendartype"));
			}
			mainstruct.put("note", cachestruct.get("note"));
			mainstruct.put("commemortime", cachestruct.get("commemortime"));
			mainstruct.put("labeltime", cachestruct.get("labeltime"));
			mainstruct.put("eventname", cachestruct.get("eventname"));
			mainstruct.put("processmark", cachestruct.get("processmark"));
		}else{
			mainstruct.put("localtitle", cachestruct.get("localtitle"));
			mainstruct.put("affipersonal", cachestruct.get("affipersonal"));
			mainstruct.put("destpersonname", cachestruct.get("destpersonname"));
			mainstruct.put("procstarttime", cachestruct.get("procstarttime"));
			mainstruct.put("procendtime", cachestruct.get("procendtime"));
			mainstruct.put("labelpersonname", cachestruct.get("labelpersonname"));
			mainstruct.put("phoneno", cachestruct.get("phoneno"));
			mainstruct.put("beforetimelen", cachestruct.get("beforetimelen"));
			mainstruct.put("labeladdress", cachestruct.get("labeladdress"));
			mainstruct.put("note", cachestruct.get("note"));
			mainstruct.put("processmark", cachestruct.get("processmark"));
			mainstruct.put("procstarttime_datetimetype", cachestruct.get("procstarttime_datetimetype"));
			mainstruct.put("procendtime_datetimetype", cachestruct.get("procendtime_datetimetype"));
			// The cycle fields are copied only for a cyclic record. cycle_endtime follows
			// cycle_type unconditionally, while unit and frequency are kept when the cache lacks
			// them.
			if(cachestruct.get("cycle_type") != null){
				mainstruct.put("cycle_type", cachestruct.get("cycle_type"));
				mainstruct.put("cycle_endtime", cachestruct.get("cycle_endtime"));
				
				if(cachestruct.get("cycle_unit") != null){
					mainstruct.put("cycle_unit", cachestruct.get("cycle_unit"));
				}
				
				if(cachestruct.get("cycle_frequency") != null){
					mainstruct.put("cycle_frequency", cachestruct.get("cycle_frequency"));
				}
			}
			// Only the non-memorial branch also replaces the unstructured data with the cache's.
			infoSnippet.setUnstruData(cacheData.getUnstruData());
		}
		infoSnippet.setSource(cacheData.getSource());
	}
	
	public static void requireSerialNo(InfoSnippet info, boolean useOld){
		// Collects every snippet with the same localtitle under the node tree. If this snippet is
		// among them with a stored serial above 0, that serial is reused and the method returns.
		List<InfoSnippet> infos = getInfoSnippets(info.getNodeid(), (String) info.getMainstruct().get("localtitle"));
		for(int i = 0;i<infos.size();i++){
			if(infos.get(i).getId().equals(info.getId())){
				Object storedSerial = infos.get(i).getMainstruct().get("serialno");
				int serialno = storedSerial != null ? (int) storedSerial : 0;
				if(serialno > 0){
					info.getMainstruct().put("serialno", serialno);
					return;
				}
				// With no stored serial, the snippet's own entry is dropped so it does not compete
				// with itself below.
				infos.remove(i);
				break;
			}
		}
		
		if(infos == null || infos.isEmpty()){
			return;
		}
		
		// With serialNo at 0, any other snippet that has a serial counts as a conflict.
		int serialNo = 0;
		if(info.getMainstruct().get("serialno") != null && (int)info.getMainstruct().get("serialno") > 0){
			serialNo = (int) info.getMainstruct().get("serialno");
		}
		boolean conflict = false;
		// maxSerialNo starts at 1, so an assigned serial is at least 2. Example: others hold 2 and
		// null, so the snippet gets 3. With useOld and its own serial 5 that no other snippet
		// uses, 5 is kept.
		int maxSerialNo = 1;
		for(InfoSnippet inf:infos){
			Object serialno = inf.getMainstruct().get("serialno");
			if(serialno != null){
				int serial = (int) serialno;
				if(serial > maxSerialNo){
					maxSerialNo = serial;
				}
				if(serialNo == 0 || serial == serialNo){
					conflict = true;
				}
			}
		}
		if(maxSerialNo == 0){
			maxSerialNo = 1;
		}
		if(conflict || !useOld){
			info.getMainstruct().put("serialno", maxSerialNo+1);
		}
	}
	
	/**
	 * Gives newInfoSnippet the smallest positive serial not held by the list. A missing or zero
	 * serial counts as 1, and is written back as 1 on list items without an id. Example: serials
	 * 1, 3, 2 lead to 4; serials 3, 1 lead to 2.
	 */
	private static void requireSerialNo(List<InfoSnippet>infoSnippets, 
			InfoSnippet newInfoSnippet){
		if(infoSnippets == null || infoSnippets.isEmpty()){
			return;
		}
		int size = 1;
		List<String> serialnos = new ArrayList<String>();
		newInfoSnippet.getMainstruct().put("serialno", size);
			for(InfoSnippet oldInfo : infoSnippets){
				int no = 0;
				if(oldInfo.getMainstruct().get("serialno") != null){
					no = (int) oldInfo.getMainstruct().get("serialno");
				}	
				if(no == 0){
					if(oldInfo.getId() == null || oldInfo.getId().isEmpty()){
						oldInfo.getMainstruct().put("serialno", 1);
					}
					no = 1;
				}
				serialnos.add(String.valueOf(no));
				// size only ever rises past values already seen, so every number below it is taken
				// when the loop ends.
				while(serialnos.contains(String.valueOf(size))){
					size++;
				}
				newInfoSnippet.getMainstruct().put("serialno", size);
			}
		
	}
	
	public static Map<String, Object> getBeforeNotifyTimeDataDict(){
		if(TfExplorerProcessor.beforeNotifyTimeDataDict == null
				|| TfExplorerProcessor.beforeNotifyTimeDataDict.isEmpty()){
			Datadict dict = OISEditorProcessor.lookDatadicts("before_timelength");
			if(dict == null){
				return null;
			}
			List<DatadictItem> items = dict.getDictItems();
			// Orders by numeric code. When the first item's code is "-1", the comparator returns
			// -1, placing that item before the other.
			Comparator comp = new Comparator(){
		    	@Override
		        public int compare(Object o1, Object o2) {
		    		if(o1 != null && o2 != null){
			    		DatadictItem item1 = (DatadictItem) o1;
			    		DatadictItem item2 = (DatadictItem) o2;
			    		if(item1.getCode().equals("-1")){
			    			return -1;
			    		}
						Double code1 = Double.parseDouble(item1.getCode());
			    		Double code2 = Double.parseDouble(item2.getCode());
			    		return code1.compareTo(code2);
		    		}
					return 0;
		    		
		    	}
			};
			Collections.sort(items, comp);
			ArrayList<String> optVals = new ArrayList<String>();
			ArrayList<String> optCodes = new ArrayList<String>();
			// "abandon" entries are left out. A value that repeats keeps only its later code after
			// sorting and moves to the end, e.g. one value under codes 5 and 10 stays once, with
			// code 10.
			for(int i = 0; i < items.size(); i ++){
				//不需要在combox中显示放弃
				if(items.get(i).getValue().equals("abandon")){
					continue;
				}
				if(!optVals.contains(items.get(i).getValue()) ){
					optVals.add(items.get(i).getValue());
					optCodes.add(items.get(i).getCode());
				}else{
					//重复的时间只在最后一个显示
					int index = optVals.indexOf(items.get(i).getValue());
					optVals.remove(index);
					optCodes.remove(index);
					optVals.add(items.get(i).getValue());
					optCodes.add(items.get(i).getCode());
				}
			}
			HashMap<String, Object> values = new HashMap<String, Object>();
			// The map holds the same positions in "option" and "optioncode". "input" is the
			// integer 0 here, but the string "1" in the cycle dictionary.
			values.put("input", Integer.valueOf(0));
			values.put("option", optVals);
			values.put("optioncode", optCodes);
			TfExplorerProcessor.beforeNotifyTimeDataDict = values;
		}
		return TfExplorerProcessor.beforeNotifyTimeDataDict;
	}
	
	public static Map<String, Object> getCycleTypeDataDict(){
		if(TfExplorerProcessor.cycleTypeDataDict == null
				|| TfExplorerProcessor.cycleTypeDataDict.isEmpty()){
			Datadict dict = OISEditorProcessor.lookDatadicts("cycle_type");
			if(dict == null){
				return null;
			}
			List<DatadictItem> items = dict.getDictItems();
			Comparator comp = new Comparator(){
		    	@Override
		        public int compare(Object o1, Object o2) {
		    		if(o1 != null && o2 != null){
			    		DatadictItem item1 = (DatadictItem) o1;
			    		DatadictItem item2 = (DatadictItem) o2;
						Double code1 = Double.parseDouble(item1.getCode());
			    		Double code2 = Double.parseDouble(item2.getCode());
			    		return code1.compareTo(code2);
		    		}
		    		return 0;
		    	}
			};
			Collections.sort(items, comp);
			HashMap<String, Object> values = new HashMap<String, Object>();
			// LinkedHashMap keeps the sorted code order. A leaf item maps to null, and an item
			// with children maps to its child values or codes in their listed order.
			LinkedHashMap<String, List<String>> option = new LinkedHashMap<String, List<String>>();
			LinkedHashMap<String, List<String>> optionCode = new LinkedHashMap<String, List<String>>();
			
			for(int i = 0; i < items.size(); i ++){
				DatadictItem datadictItem = items.get(i);
				if(datadictItem.getChildren() == null	|| datadictItem.getChildren().isEmpty()){
					option.put(datadictItem.getValue(), null);
					optionCode.put(datadictItem.getCode(), null);
				}else{
					List<DatadictItem> children = datadictItem.getChildren();
					List<String> childVals = new ArrayList<String>();
					List<String> childCodes = new ArrayList<String>();
					for(int j = 0; j < children.size(); j ++){
						childVals.add(children.get(j).getValue());
						childCodes.add(children.get(j).getCode());
					}
					option.put(datadictItem.getValue(), childVals);
					optionCode.put(datadictItem.getCode(), childCodes);
				}
			}
			values.put("input", "1");
			values.put("option", option);
			values.put("optioncode", optionCode);
			cycleTypeDataDict = values;
		}
		return TfExplorerProcessor.cycleTypeDataDict;
	}
	
	public static boolean hasDefaultEMailAccount(){
		return OISEditorProcessor.hasDefaultEMailAccount();
	}
	
	public static boolean addExplorerListener(ExplorerListener l){
		return OISEditorProcessor.addExplorerListener(l);
	}
	
	/**
     * 在保存自然语言信息快照之前所做的事情<br>
     * 成功保存返回true 否则false
     */
	public static boolean handleInfoSnippetBeforeSave(InfoSnippet info){
		// A null snippet gives false. When startCheck returns false, the snippet passes as is.
		boolean result = false;
		if(info != null){
			InfoSaveChecker checker =  getInfoSaveChecker(info, info.getNodeid(), null);
			if (checker.startCheck()) {
				// Merging into a group is tried before versioning. If neither resolution is
				// offered, result stays false and the save is refused.
				if ((boolean) checker.getMapResolutionType().get(
						InfoResolutionType.MERGE2GROUP)) {
					result = checker
							.resolutionConflict(InfoResolutionType.MERGE2GROUP);
				} else if ((boolean) checker.getMapResolutionType().get(
						InfoResolutionType.VERSION)) {
					result = checker
							.resolutionConflict(InfoResolutionType.VERSION);
				}
			} else {
				result = true;
			}
		}
		return result;
	}
	/**
	 * Checks a batch and returns the indices of the snippets that fail. The result is empty for a
	 * null or empty list.
	 */
	public static List<Integer> handleInfoSnippetsBeforeSave(List<InfoSnippet> infos){
		List<Integer> errors = new ArrayList<Integer>();
		if(infos != null && !infos.isEmpty()){
			Map<String, List<InfoSnippet>> nodeMap = new HashMap<String, List<InfoSnippet>>();
			InfoSaveChecker checker = null;
			for(int i = 0; i < infos.size();i++){
				InfoSnippet info = infos.get(i);
				String nodeId = info.getNodeid();
				List<InfoSnippet> iList = nodeMap.get(nodeId);
				// One checker is created for the first snippet and reused for later ones by
				// resetting its snippet, node and attached list.
				if(checker == null){
					checker =  getInfoSaveChecker(info, nodeId, nodeMap.get(nodeId));
				}else{
					checker.setInfoSave(info);
					checker.setNodeid(nodeId);
					// Passes the earlier accepted snippets of the same node. A later item in the
					// batch is therefore checked against those as well as against stored data.
					checker.setAttachCheckInfos(nodeMap.get(nodeId));
				}
				boolean result = false;
				if (checker.startCheck()) {
					if ((boolean) checker.getMapResolutionType().get(
							InfoResolutionType.MERGE2GROUP)) {
						result = checker
								.resolutionConflict(InfoResolutionType.MERGE2GROUP);
					} else if ((boolean) checker.getMapResolutionType().get(
							InfoResolutionType.VERSION)) {
						result = checker
								.resolutionConflict(InfoResolutionType.VERSION);
					}
				} else {
					result = true;
				}
				// Only accepted snippets join nodeMap, so a rejected one is never attached to
				// later checks.
				if(result){
					if(iList == null){
						iList = new ArrayList<InfoSnippet>();
						iList.add(info);
						nodeMap.put(nodeId, iList);
					}else{
						iList.add(info);
					}
				}else{
					errors.add(i);
				}
			}
		}
		return errors;
	}
	
	public static InfoSaveChecker getInfoSaveChecker(InfoSnippet info, String nodeId, List<InfoSnippet> infos){
		return OISEditorProcessor.getInfoSaveChecker(info, nodeId, infos);
	}
	public static InfoSnippet initInfoSnippet(String path){
		return OISEditorProcessor.initInfoSnippet(path);
	}
	public static InfoSnippet saveasInfoSnippet(InfoSnippet oldInfo, String path){
		return OISEditorProcessor.saveasInfoSnippet(oldInfo, path);
	}
	

	public static InfoSnippet saveasInfoSnippet(InfoSnippet oldInfo, String path, boolean copyInfoRelation){
		return OISEditorProcessor.saveasInfoSnippet(oldInfo, path, copyInfoRelation);
	}

	/**
	 * The fourth argument enables the old zip-data handling that the plain getInfoSnippet
	 * overloads leave off.
	 */
	public static InfoSnippet getInfoSnippetAndHandleOldZipData(String infoId){
		return OISEditorProcessor.getInfoSnippet(infoId, "", true, true);
	}

	/**
	 * condition is passed through unchanged, with no quoting, unlike the queries built with
	 * escapeLiteral.
	 */
	public static List<InfoSnippet> searchInfoByCondition(String condition){
		return OISEditorProcessor.lookInfosnippets("*", condition, null);
	}
}
