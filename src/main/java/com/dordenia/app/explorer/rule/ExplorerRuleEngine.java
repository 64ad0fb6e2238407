/*
 * Applies business rules to info snippets as they are initialised, created, read, updated, deleted
 * or batch-saved, and keeps the version groups and serial groups consistent. These groups bundle
 * snippets that share a local title within one node. Check methods return 1 to allow an operation
 * or -3 to refuse it, and record that code and a message in instance fields, so a caller reads
 * getReturnCode and getReturnMsg on the same instance right after the check. Handle methods change
 * the snippet's mainstruct and group ids in place. They consult ExplorerDataCache for other
 * snippets with the same title in the node. They create or delete groups through
 * ExplorerInfoGroupManager and persist any other snippet they change through ExplorerPipsManager.
 */
package com.dordenia.app.explorer.rule;

import com.dordenia.app.explorer.business.ExplorerInfoGroupManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.business.ExplorerTemplateManager;
import com.dordenia.app.explorer.cache.InfoBatchSaveHandler;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;

public class ExplorerRuleEngine {
    
	/**
	 * Successful checks return 1 without writing this field, so it keeps the code of the most
	 * recent refusal since construction; the same holds for returnMsg.
	 */
	private int returnCode = 1;

	private String returnMsg = "";
	
	/**
	 * Log entries from this class are written under the ExplorerPipsManager logger category.
	 */
	protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
	
	public ExplorerRuleEngine() {
		returnCode = 1;
		returnMsg = "";
	}
	
	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}
	
	/**
	 * 初始化信息片段和结构规则，检查是否可以初始化
	 * @param percname	信息树节点名称
	 * @return 1可初始化，-3不可初始化，并提示原因
	 */
	public int checkInitInfoSnippet(String percname){
		// Accepts every node name and leaves returnCode and returnMsg untouched.
		return 1;
	}
	
	/**
	 * 初始化信息片段主体字段结构
	 * @param mainstruct
	 * @param mainstructtpl
	 */
	@SuppressWarnings("unlikely-arg-type")
	private void initInfoSnippetMainStruct(MainStruct mainstruct,Mainstructtpl mainstructtpl){
		// Walks the template's entries and skips null values. An "object" entry recurses into the
		// nested MainStruct stored under the same key, so mainstruct must already hold a
		// MainStruct there. A "datetime" entry is overwritten with the current time, and every
		// other type keeps its value.
		Set<Entry<String, MainstructtplVal>> entrySet = mainstructtpl.entrySet();
		
		MainstructtplVal value=null;
		for(Entry<String, MainstructtplVal> entry:entrySet){
			value = entry.getValue();
			if(value==null) {
				continue;
			}
			if(value.getType().equals("object")){
				Mainstructtpl properties = value.getProperties();
				MainStruct submainstruct = (MainStruct) mainstruct.get(entry.getKey());
				initInfoSnippetMainStruct(submainstruct,properties);
			}else if(value.getType().equals("datetime")) {
				mainstruct.put(entry.getKey(), new Date());
			}
		}
	}
	
	/**
	 * 初始化信息片段规则
	 * @param info
	 */
	public void handleInitInfoSnippet(String nodeid,InfoSnippet info){
		// The node supplies the full path list that every path-based default below is derived
		// from.
		Percnode node = ExplorerDataCache.getInstance().getNodeTree(nodeid, true, true);
		info.setNodeid(nodeid);
		// The node id list holds just this node, in bracket form, for example "[42]".
		info.setNodeIdList("[" + nodeid + "]");

		List<String> fullPathList = node.getFullPathList();
		
		String fullpath = "";
		// Each non-empty path element is wrapped in braces and the results are joined. For example
		// ["a", "", "b"] gives "{a}{b}", because the empty element is skipped.
		for (int i = 0; i < fullPathList.size(); i++) {
			if (fullPathList.get(i) == null || fullPathList.get(i).isEmpty()) {
				continue;
			}
			fullpath = fullpath.concat("{");
			fullpath = fullpath.concat(fullPathList.get(i));
			fullpath = fullpath.concat("}");
		}
		info.setFullpathList(fullpath);
		info.setDelete(false);
		
		MainStruct mainstruct= info.getMainstruct();
		mainstruct.put("infocat", "{"+ PercNodeHelper.getInfoCatPath(node.getFullPathList())+"}");
		
		//重置序列号
		if(mainstruct.containsKey("serialno")) {
			// The field is reset only when the key already exists, so the template's structure is
			// never extended with new keys.
			mainstruct.put("serialno", 0);
		}
		
		//初始化默认保质期
		if(mainstruct.containsKey("beforetimelen")||mainstruct.containsKey("aftertimelen")) {
			String infoCatPath = PercNodeHelper.getInfoCatPath(node.getFullPathList());
			// Splitting a path such as "[1][1002][1061]" on "[" gives "", "1]", "1002]", "1061]".
			// split[2] is then "1002]", and the substring drops the closing bracket to give
			// "1002". The path needs at least two bracketed segments for split[2] to exist.
			String[] split = infoCatPath.split("\\[");
			List<ISInitFieldValue> iSInitFieldValue = ExplorerPipsManager.getInstance().getISInitFieldValue(split[2].substring(0,split[2].length()-1));
			if(iSInitFieldValue!=null&&!iSInitFieldValue.isEmpty()) {
				 for(int i=0; i<iSInitFieldValue.size(); i++) {
					 ISInitFieldValue initvalue = iSInitFieldValue.get(i);
					 String fieldname = initvalue.getFieldname();
					 if(mainstruct.containsKey(fieldname)) {
						 // Only fields the struct already contains are overwritten, each converted
						 // by getInitValue according to its declared field type.
						 mainstruct.put(fieldname, getInitValue(initvalue.getFieldtype(), initvalue.getFieldvalue()));
					 }
				 }
			}
		}
		
		//主题默认为空
		if(mainstruct.containsKey("topic")) {
			mainstruct.put("topic", "");
		}
		
		//根据模板初始化主体值
		initInfoSnippetMainStruct(mainstruct,info.getIstemplate().getMainstructtpl());
		
		//检查优化时间
		Object startDate = InfoSnippetHelper.getFieldData("procstarttime", info);
		Object endDate = InfoSnippetHelper.getFieldData("procendtime", info);
		if (startDate != null && endDate != null) {
			Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", info);
			Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", info);
			if (pstime == null || petime == null) {
				
			} else if (OriDate.dateDiff(pstime, petime, Calendar.MINUTE) < 1) {
				petime = OriDate.dateAdd(pstime, Calendar.MINUTE, 60);
				// The new end time is written into whichever struct getMainStruct finds holding
				// procendtime, which may be a nested struct.
				MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", info.getMainstruct());
				etimeStruct.put("procendtime", petime);
			}
		}
		
		//生日默认为空
		 MainStruct birthStruct =  InfoSnippetHelper.getMainStruct("birthday", info.getMainstruct());
		 // The null is written to the top-level mainstruct whenever some struct holding birthday
		 // is found.
		 if(birthStruct!=null) {
			 info.getMainstruct().put("birthday", null);
		 }
		
		//检查生命流程属于出生、死亡等有效期
		String lifePath = PercNodeHelper.getLifePath(node.getFullPathList());
		Object effectDate2 = InfoSnippetHelper.getFieldData("effecttime", info);
		Object expireDate2 = InfoSnippetHelper.getFieldData("expiretime", info);
		
		if (effectDate2 != null && expireDate2 != null) {
			// The offset is counted in years: 10 for the one life path named below, and 1 for
			// every other path.
			int offsetday = 1;
			if ("[1][1002][1061][1580]".equals(lifePath)) {
				offsetday = 10;
			}
			Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", info);
			Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", info);
			if(estime!=null&&eetime!=null) {
				long dd = OriDate.dateDiff(estime, eetime, Calendar.HOUR);
				// An effect-to-expire span shorter than 24 hours is replaced by effect plus
				// offsetday years. For example, with equal effect and expire times, expire moves
				// one year past effect.
				if (dd < 24) {
					eetime = OriDate.dateAdd(estime, Calendar.YEAR, offsetday);
					MainStruct effecttimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
					effecttimeStruct.put("expiretime", eetime);
				}
			}else if(estime==null&&eetime!=null) {
				eetime = OriDate.dateAdd(eetime, Calendar.YEAR, offsetday);
				MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
				expiretimeStruct.put("expiretime", eetime);
			}
			
		}
		
		//设置生效时间和失效时间默认为空
		lifePath = lifePath.substring(0, lifePath.lastIndexOf("["));
        List<String> accountPaths=new ArrayList<String>();
        accountPaths.add("[1][1001][1032]");
        accountPaths.add("[1][1001][1038]");
        accountPaths.add("[1][1001][1031]");
        accountPaths.add("[1][1001][1033]");
        accountPaths.add("[1][1001][1034]");
        accountPaths.add("[1][1003][1087]");
        accountPaths.add("[1][1002][1052]");
        accountPaths.add("[1][1010][1192]");
        accountPaths.add("[1][1011][1221]");
		if(accountPaths.contains(lifePath)) {
			MainStruct effecttimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
			if(effecttimeStruct!=null) {
				info.getMainstruct().put("effecttime", null);
			}
			MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
			if(expiretimeStruct!=null) {
				info.getMainstruct().put("expiretime", null);
			}
		}
		
		//设置周期类默认非周期
		if(info.getMainstruct().containsKey("cycle_type")&&info.getMainstruct().containsKey("cycle_endtime")) {
			info.getMainstruct().put("cycle_type", "1");
			info.getMainstruct().put("cycle_endtime", null);
		}
	}
	
	/**
	 * For type "int", Integer.parseInt converts the value and throws NumberFormatException on
	 * non-numeric text. Every other type returns the raw string. type must not be null.
	 */
	private Object getInitValue(String type,String value) {
		if(type.equals("int")) {
			return Integer.parseInt(value);
		}
		return value;
	}
	
	/**
	 * 创建信息片段规则
	 * @param info
	 */
	public void handleCreateInfoSnippet(InfoSnippet info){
		// An id supplied by the caller is kept. A global id is generated only when none is set.
		if(info.getId()==null||info.getId().isEmpty()) {
			info.setId(DataStoreUtil.createGlobalID());
		}
		
		info.setCreator(PipsUserManageService.getInstance().getCurrentUser().getFullName());
		info.setTpid("1");
		//更新其他信息表字段
		setInfoTableValue(info,true);
	}
	
	/**
	 * 修改信息片段规则
	 * @param info
	 */
	public void handleUpdateInfoSnippet(InfoSnippet info){
		//更新其他信息表字段
		setInfoTableValue(info,false);
	}
	
	/**
	 * 保存信息片段前，更新其他信息表对应字段的值
	 * @param infosnippet
	 * @param isCreate
	 */
	private void setInfoTableValue(InfoSnippet infosnippet,boolean isCreate) {
		// Fills the derived columns from the snippet's mainstruct: modifier, local title, version
		// name, serial number, and the modify date (plus the create date when isCreate is true).
		infosnippet.setModifyBy(PipsUserManageService.getInstance().getCurrentUser().getFullName());
		//更新本地标题
		infosnippet.setLocaltitle(InfoSnippetHelper.getLocalTitleByInfo(infosnippet));
		//更新版本号
		MainStruct mainstruct= infosnippet.getMainstruct();
		// Without a version group the version text is blanked, which makes the version block below
		// also clear versionName and the group id.
		if (infosnippet.getVersionGroupId() == null || infosnippet.getVersionGroupId().isEmpty()) {
			//重置版本号字段
			mainstruct.put("version", "");
		}
		if (infosnippet.getSerialGroupId() == null || infosnippet.getSerialGroupId().isEmpty()) {
			//重置序列号字段
			mainstruct.put("serialno", 0);
		}
		
		// An empty version clears both the name and the group id. Any other text, for example
		// "v2", becomes the version name and leaves the group id as it is.
		Object objVersion = mainstruct.get("version");
		if (objVersion != null) {
			if (objVersion.toString().isEmpty()) {
				infosnippet.setVersionName("");
				infosnippet.setVersionGroupId("");
			} else {
				infosnippet.setVersionName(objVersion.toString());
			}
		}
		
		Object objSerialno = mainstruct.get("serialno");
		// JSONObject.NULL is the JSON null placeholder and is treated like an absent value.
		if (objSerialno != null && objSerialno != JSONObject.NULL) {
			// Any value whose text parses to 0 clears the serial group. A non-zero value is cast
			// directly, so it must be stored as an Integer.
			if (Integer.parseInt(objSerialno.toString()) == 0) {
				infosnippet.setSerialNo(0);
				infosnippet.setSerialGroupId("");
			} else {
				infosnippet.setSerialNo((Integer) objSerialno);
			}
		}
		
		// A single timestamp is used so that a newly created snippet has equal create and modify
		// dates.
		Date curdate = new Date();
		if(isCreate) {
			infosnippet.setCreateDate(curdate);
		}
		infosnippet.setModifyDate(curdate);
		
	}
	
	/**
	 * 批量保存信息片段返回错误原因map,键：索引，值：错误原因
	 * @param infos
	 * @return map
	 */
	public Map<String, Object> checkBatchCreateInfoSnippet(List<InfoSnippet> infos) {
		// Always reports returncode 1. Per-item failures go into mapErrRet, keyed by the item's
		// index in infos. afterhandle maps each newly created group id to the already stored
		// snippet that should join it. afterhandleGrouptype maps group ids to "ver" or "ser".
		Map<String, Object> ret = new HashMap<String, Object>();
		Map<Integer, String> mapErrRetCode = new HashMap<Integer, String>();
		Map<String, InfoSelect> retHandleAfter = new HashMap<String, InfoSelect>();
		Map<String, String> retHandleAfterGrouptype = new HashMap<String, String>();
		InfoSnippet info = null;
		int check = 0;
		//缓存全部信息记录，并按照本地标题分开保存
		InfoBatchSaveHandler handler = new InfoBatchSaveHandler(infos);
		for (int i = 0; i < infos.size(); i++) {
			info = infos.get(i);
			// Each item goes through the single-create check first. The message that check leaves
			// in returnMsg is what gets recorded for a failing index.
			check = checkCreateInfoSnippet(info);
			if (check != 1) {
				mapErrRetCode.put(i,returnMsg);
				log.error("批量保存信息时业务校验失败，失败原因：" + returnMsg);
				continue;
			}
			List<InfoSnippet> selectInfo = handler.selectInfo(info);
			//返回信息片段集合大于1，校验提示信息片段不能重复创建
			if(selectInfo.size()>1){
				returnCode = -3;
				returnMsg = "信息片段不能重复创建！";
				mapErrRetCode.put(i,returnMsg);
				log.error("批量保存信息时业务校验失败，失败原因：" + returnMsg);
				continue;
			}
			//如果信息片段分组版本号和序列号都为空,操作原信息记录完成后续业务
			if(isEmpty(info.getSerialGroupId()) && isEmpty(info.getVersionGroupId())) {
				//查询缓存获取集合是否有值
				List<InfoSelect> selectInfoFromCache = ExplorerDataCache.getInstance().getInfosInNode(info.getNodeid(), InfoSnippetHelper.getLocalTitleByInfo(info));
				if(selectInfoFromCache!=null&&!selectInfoFromCache.isEmpty()) {
					//判断集合大小等于1的情况
					if(selectInfoFromCache.size()==1) {
						selectInfo = handler.selectInfoByLocaltitle(info);
						String groupid = "";
						for(int j=0;j<selectInfo.size();j++) {
							InfoSnippet is = selectInfo.get(j);
							//如果分组字段都为空
							if(isEmpty(is.getSerialGroupId()) && isEmpty(is.getVersionGroupId())){
								if(groupid!=null&&!groupid.isEmpty()) {
									if(retHandleAfterGrouptype.get(groupid).equals("ver")) {
										is.setVersionGroupId(groupid);
									}else {
										is.setSerialGroupId(groupid);
									}
									
								}else {
									//创建版本或归档分类
									groupid=createGroupId(is,retHandleAfterGrouptype);
								}
							}
						}
						//记录缓存中的第一条信息，保存后加入新建的分组
						if(groupid!=null&&!groupid.isEmpty()) {
							// The stored snippet is remembered against the new group id so that it
							// can be attached once the batch has been saved.
							retHandleAfter.put(groupid, selectInfoFromCache.get(0));
						}
					}else if(selectInfoFromCache.size()>1) {//等于多条，一一赋值分组
						selectInfo = handler.selectInfoByLocaltitle(info);
						for(int j=0;j<selectInfo.size();j++) {
							selectInfo.get(j).setSerialGroupId(selectInfoFromCache.get(0).getSerGroupId());
							selectInfo.get(j).setVersionGroupId(selectInfoFromCache.get(0).getVerGroupId());
						}
					}
				}else{
					//从本批信息中获取分组数据
					selectInfo = handler.selectInfoByLocaltitle(info);
					if(selectInfo.size()>=1){
						String groupid="";
						Map<String, String> grouptype = new HashMap<>();
						for(int j=0;j<selectInfo.size();j++) {
							InfoSnippet is = selectInfo.get(j);
							//如果分组字段都为空
							if(isEmpty(is.getSerialGroupId()) && isEmpty(is.getVersionGroupId())){
								if(groupid!=null&&!groupid.isEmpty()) {
									if(grouptype.get(groupid).equals("ver")) {
										is.setVersionGroupId(groupid);
									}else {
										is.setSerialGroupId(groupid);
									}
									
								}else {
									//创建版本或归档分类
									groupid=createGroupId(is, grouptype);
								}
									
							}
						}
					}
				}
			}
		}
		ret.put("returncode", 1);
		ret.put("mapErrRet", mapErrRetCode);	
		ret.put("afterhandle", retHandleAfter);
		ret.put("afterhandleGrouptype", retHandleAfterGrouptype);
		return ret;
	}
	
	/*
	 * 创建版本或归档分类
	 * 
	 */
	private String createGroupId(InfoSnippet is,Map<String, String> retHandleAfterGrouptype) {
		//如果信息片段模板使用了版本号
		if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
			// 获取当前信息版本号
			String version = InfoSnippetHelper.getVersionByInfo(is);
			// 如果版本号不为空则创建版本分组
			if (version != null&&!version.isEmpty()) {
				MainStruct mainstruct = is.getMainstruct();
				if (mainstruct.containsKey("version")) {
					VersionGroup group = new VersionGroup();
					group.setNodeid(is.getNodeid());
					String versionGroupId = ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
					is.setVersionGroupId(versionGroupId);
					if (retHandleAfterGrouptype != null) {
						retHandleAfterGrouptype.put(versionGroupId, "ver");
					}
					return versionGroupId;

				}
			}
		}
		// 如果信息片段模板使用了序列号
		if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
			// 获取当前信息的serialno
			Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
			//not zero
			if (serialno != null && serialno != 0) {
				MainStruct mainstruct = is.getMainstruct();
				if (mainstruct.containsKey("serialno")) {
					SerialGroup group=new SerialGroup();
					group.setNodeid(is.getNodeid());
					String serialGroupId = ExplorerInfoGroupManager.getInstance().createSerialGroup(group);
					is.setSerialGroupId(serialGroupId);
					//标记分组类型为序列
					if(retHandleAfterGrouptype!=null) {
						retHandleAfterGrouptype.put(serialGroupId, "ser");
					}
					return serialGroupId;
				}
			}
		}
		return null;
	}
	
	/**
	 * 判断字符串是否为null或空
	 */
	private boolean isEmpty(String str) {
		if (str == null || str.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 创建信息片段规则，检查是否可以创建
	 * @param is
	 * @return
	 */
	public int checkCreateInfoSnippet(InfoSnippet is){
		// The duplicate check runs first. An exception from it, such as a missing title or
		// template, is only logged and leaves isSingle false, so the snippet is refused with the
		// duplicate message.
		boolean isSingle = false;
		try{
			isSingle = isInfoSnippetSingle(null, is, 0);
		}catch(Exception ex){
			OriLog.getLogger(this.getClass()).error(ex);
		}
		if (!isSingle){
			returnCode=-3;
			returnMsg = "信息片段不能重复创建！";
			return returnCode;
		}
		//检查开始时间和结束时间
		Object startDate = InfoSnippetHelper.getFieldData("procstarttime", is);
		Object endDate = InfoSnippetHelper.getFieldData("procendtime", is);
		if (startDate != null && endDate != null) {
			Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", is);
			Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", is);

			// Dates whose formatted text starts with "00" count as unset and skip the order check.
			if (pstime != null && !dateIsEmpty(pstime) && petime != null && !dateIsEmpty(petime)) {
				// A process end less than one minute after the start is refused. For example,
				// 10:00 to 10:00:30 gives a difference below 1.
				if (OriDate.dateDiff(pstime, petime, Calendar.MINUTE) < 1) {
					returnCode = -3;
					returnMsg = "开始时间不能大于结束时间！";
					return returnCode;
				}
			}

		}
		
		//检查有效开始时间和失效时间
		Object effectDate = InfoSnippetHelper.getFieldData("effecttime", is);
		Object expireDate = InfoSnippetHelper.getFieldData("expiretime", is);
		if (effectDate != null && expireDate != null) {
			Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", is);
			Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", is);
			if (estime != null && !dateIsEmpty(estime) && eetime != null && !dateIsEmpty(eetime)) {
				// An effect-to-expire span under 24 hours is refused, so equal effect and expire
				// times fail.
				if (OriDate.dateDiff(estime, eetime, Calendar.HOUR) < 24) {
					returnCode = -3;
					returnMsg = "生效时间不能大于失效时间！";
					return returnCode;
				}
			}

		}
		
		return 1;
	}
	
	public boolean dateIsEmpty(String dateString){
		// For example, year 1 formatted as "0001-01-01 00:00:00" starts with "00" and counts as
		// empty.
		if(dateString.startsWith("00")||dateString.startsWith("000")){
			return true;
		}
		return false;
	}
	
	public boolean dateIsEmpty(Date date){
		if(date==null){
			return true;
		}
		// A null date counts as empty. Otherwise the date is formatted with a four-digit year, so
		// the prefix test looks at the first two digits of the year.
		return dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
	}
	
	/**
	 * Throws when the local title is empty or the node has no template. The serial number stays 0
	 * and the version stays empty unless the template enables them. The snippet's own id is passed
	 * to the cache's conflict check together with its node, title, both group ids, serial number
	 * and version. A reported conflict makes this return false.
	 */
	private boolean isInfoSnippetSingle(String tpid, InfoSnippet is, int flag) throws Exception{
		String percpath = is.getNodeid();
		String title = InfoSnippetHelper.getLocalTitleByInfo(is);
		if (title != null && !title.isEmpty()) {
			Integer serialno = 0;
			String version = "";
			Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(percpath);
			if (istpl == null) {
				throw new Exception("信息片段数据模板不能为空！");
			} else {
				if (InfoSnippetHelper.isEnableSerialno(istpl)) {
					serialno = InfoSnippetHelper.getSerialnoByInfo(is);
				}
				if (InfoSnippetHelper.isEnableVersion(istpl)) {
					version = InfoSnippetHelper.getVersionByInfo(is);
				}
				
				return !ExplorerDataCache.getInstance().checkInfoConflict(is.getId(), percpath, title, is.getSerialGroupId(), is.getVersionGroupId() , serialno, version);
				
			}
		}else{
			throw new Exception("本地标题不能为空！");
		}
	}

	/**
	 * 获取信息片段规则
	 * @param info
	 */
	public void handleGetInfoSnippet(String tpid, InfoSnippet info){
		//检查本地标题
		String localtitle = InfoSnippetHelper.getLocalTitleByInfo(info);
		// A snippet with no local title is shown with a placeholder title. The struct holding the
		// title key is created first if it is absent.
		if (localtitle == null || localtitle.isEmpty()) {
			String ltKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
			MainStruct ltStruct = InfoSnippetHelper.getMainStruct(ltKey, info.getMainstruct());
			if (ltStruct == null) {
				ltStruct = InfoSnippetHelper.createMainStruct(ltKey, info.getMainstruct());
			}
			ltStruct.put(ltKey,"未命名-1");
		}
		
		//查询信息顺序号，排序字段(排序为归档分类下信息序号)
		int infoIndex = ExplorerInfoGroupManager.getInstance().getInfoIndex(info);
		info.setSortnum(infoIndex);
		
		//如果信息归档分类不为空
		if(info.getSerialGroupId()!=null&&!info.getSerialGroupId().isEmpty()) {
			info.setSerialNo(infoIndex);
			info.getProperty().put("serialno", infoIndex);
			info.getMainstruct().put("serialno", infoIndex);
		}
		
		//检查优化时间
		Object startDate = InfoSnippetHelper.getFieldData("procstarttime", info);
		Object endDate = InfoSnippetHelper.getFieldData("procendtime", info);
				
		if (startDate != null && endDate != null) {
			Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", info);
			Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", info);

			if (pstime != null && !dateIsEmpty(pstime) && petime != null && !dateIsEmpty(petime)) {
				// A process end less than one minute after the start is changed to the start plus
				// 60 minutes.
				if (OriDate.dateDiff(pstime, petime, Calendar.MINUTE) < 1) {
					petime = OriDate.dateAdd(pstime, Calendar.MINUTE, 60);
					MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", info.getMainstruct());
					etimeStruct.put("procendtime", petime);
				}
			}

		}

		Object effectDate = InfoSnippetHelper.getFieldData("effecttime", info);
		Object expireDate = InfoSnippetHelper.getFieldData("expiretime", info);

		if (effectDate != null && expireDate != null) {
			Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", info);
			Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", info);

			if (estime != null && !dateIsEmpty(estime) && eetime != null && !dateIsEmpty(eetime)) {
				// An effect-to-expire span under 24 hours is changed to effect plus 8760 hours,
				// which is 365 days. Initialisation instead adds whole calendar years.
				if (OriDate.dateDiff(estime, eetime, Calendar.HOUR) < 24) {
					eetime = OriDate.dateAdd(estime, Calendar.HOUR, 8760);
					MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
					etimeStruct.put("expiretime", eetime);
				}
			}
		}
	}

	/**
	 * 增加信息共享记录前执行业务规则校验，检查是否可以增加共享记录
	 * @param infoid
	 * @param record
	 * @return
	 */
	public int checkAddIsShareRecord(String infoid,ShareRecord record){
		// A share record is accepted only for a non-empty info id and a new record, meaning one
		// with no id yet.
		if ((infoid == null) || infoid.isEmpty()) {
			returnCode = -3;
			returnMsg = "参数 infoid 不能为空！";
			return returnCode;
		}
		if(record==null){
			returnCode = -3;
			returnMsg = "参数 sharerecord 不能为空！";
			return returnCode;
		}
		if ((record.getId() != null) && !record.getId().isEmpty()) {
			returnCode = -3;
			returnMsg = "sharerecord 已存在id，不能添加！";
			return returnCode;
		}
		return 1;
	}
	
	/**
	 * 增加信息本地保存记录前执行业务规则校验，检查是否可以保存记录
	 * @param infoid
	 * @param record
	 * @return
	 */
	public int checkAddIsLocalRecord(String infoid,UseRecord record){
		// Uses the same rules as share records: the info id is required, the record is required,
		// and the record must not already have an id.
		if ((infoid == null) || infoid.isEmpty()) {
			returnCode = -3;
			returnMsg = "参数 infoid 不能为空！";
			return returnCode;
		}
		if(record==null){
			returnCode = -3;
			returnMsg = "参数 userecord 不能为空！";
			return returnCode;
		}
		if ((record.getId() != null) && !record.getId().isEmpty()) {
			returnCode = -3;
			returnMsg = "参数userecord内已存在id，不能添加！";
			return returnCode;
		}
		return 1;
	}
	
	/**
	 * 保存非结构化数据前，检查是否可以保存
	 * @param data
	 * @return
	 */
	public int checkSaveUnstruData(UnstruData data){
		// Unstructured data needs both a path and an owning info id before it can be saved.
		if(data==null){
			returnCode = -3;
			returnMsg = "参数 unstrudata 不能为空！";
			return returnCode;
		}
		if ((data.getPath() == null) || data.getPath().isEmpty()) {
			returnCode = -3;
			returnMsg = "参数 UnstruData的Path 不能为空！";
			return returnCode;
		}
		if ((data.getInfoId() == null) || data.getInfoId().isEmpty()) {
			returnCode = -3;
			returnMsg = "参数UnstruData的infoid不能为空！";
			return returnCode;
		}
		return 1;
	}
	
	/**
	 * 修改信息片段前执行业务规则校验，检查是否可以修改信息片段
	 * @param is
	 * @return
	 */
	public int checkUpdateInfoSnippet(InfoSnippet is){
		// The id is required. Unlike the create check, the time rules run before the duplicate
		// check here, so a time violation is reported even when the title also conflicts.
		if ((is.getId() != null) && !is.getId().isEmpty()) {
			//检查开始时间和结束时间
			Object startDate = InfoSnippetHelper.getFieldData("procstarttime", is);
			Object endDate = InfoSnippetHelper.getFieldData("procendtime", is);
			if (startDate != null && endDate != null) {
				Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", is);
				Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", is);

				if (pstime != null && !dateIsEmpty(pstime) && petime != null && !dateIsEmpty(petime)) {
					if (OriDate.dateDiff(pstime, petime, Calendar.MINUTE) < 1) {
						returnCode = -3;
						returnMsg = "开始时间不能大于结束时间！";
						return returnCode;
					}
				}

			}

			//检查有效开始时间和失效时间
			Object effectDate = InfoSnippetHelper.getFieldData("effecttime", is);
			Object expireDate = InfoSnippetHelper.getFieldData("expiretime", is);
			if (effectDate != null && expireDate != null) {
				Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", is);
				Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", is);
				if (estime != null && !dateIsEmpty(estime) && eetime != null && !dateIsEmpty(eetime)) {
					if (OriDate.dateDiff(estime, eetime, Calendar.HOUR) < 24) {
						returnCode = -3;
						returnMsg = "生效时间不能大于失效时间！";
						return returnCode;
					}
				}

			}
			
			//检查该信息是否已存在
			boolean isSingle = false;
			try{
				// As in the create check, an exception while checking for duplicates is logged and
				// reported as a duplicate.
				isSingle = isInfoSnippetSingle(null,is,1);
			}catch(Exception ex){
				OriLog.getLogger(this.getClass()).error(ex);
			}
			if (!isSingle){
				returnCode = -3;
				returnMsg = "信息片段不能重复创建！";
				return returnCode;
			}
			
			return 1;
		} else {
			returnCode = -3;
			returnMsg = "信息片段的标识[id]不能为空！";
			return returnCode;
		}
	}

	/**
	 * 删除信息片段前执行业务规则校验，检查是否可以删除信息片段
	 * @param isid
	 * @return
	 */
	public int checkDeleteInfoSnippet(String isid,boolean isTrueDel){
		if ((isid == null) || isid.isEmpty()) {
			returnCode = -3;
			returnMsg = "信息片段的标识[id]不能为空！";
			return returnCode;
		}
		
		// A permanent delete needs the full snippet to load. Otherwise the list view must show a
		// row for the id that is not yet flagged deleted.
		if(isTrueDel){
			InfoSnippet is = ExplorerPipsManager.getInstance().getInfoSnippet(isid,"");
			//该信息片段不存在
			if(is==null){
				returnCode = -3;
				returnMsg = "该信息片段不存在！";
				return returnCode;
			}
		}else{
			// Single quotes in the id are doubled so that it stays inside the SQL literal. For
			// example, a'b becomes 'a''b'.
			String sql = new StringBuilder("infoid=")
			.append("'").append(isid.replace("'", "''")).append("'")
			.append(" and deleteflag=0").toString();
			List<IsView> list = ExplorerPipsManager.getInstance().lookISLists(sql,"",1,1);
			//该信息片段不存在
			if(list==null||list.isEmpty()){
				returnCode = -3;
				returnMsg = "该信息片段不存在！";
				return returnCode;
			}
		}

		return 1;
	}
	
	/**
	 * 新建信息片段前时根据版本号和归档分类执行默认其他逻辑
	 * @param is
	 */
	public void handleVorSBeforeCreateInfoSnippet(InfoSnippet is){
		// Decides the snippet's grouping from how many cached snippets in the node share its local
		// title. With none, the version and serial values are cleared. With one, new groups are
		// created for this snippet. With more, the groups of the first cached snippet are reused.
		// Unlike createGroupId, both a version group and a serial group can be created when both
		// apply.
		boolean empty = false;
		String percpath = is.getNodeid();
		// 获取当前本地标题
		String title = InfoSnippetHelper.getLocalTitleByInfo(is);
		List<InfoSelect> views = ExplorerDataCache.getInstance().getInfosInNode(percpath, title);
		empty = views == null || views.isEmpty();
		// This is the first snippet with this title, so any version or serial it carries is
		// cleared and it stays ungrouped.
		if (empty) {// 缓存为空，缓存无信息记录
			// 开启版本时
			if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
				// 获取当前信息的版本号
				String version = InfoSnippetHelper.getVersionByInfo(is);
				// 判断字符串是否为空
				if (version != null && !version.isEmpty()) {
					MainStruct mainstruct = is.getMainstruct();
					if (mainstruct.containsKey("version")) {
						// 重置版本号
						mainstruct.put("version", "");
						// 重置版本号分组id
						is.setVersionName("");
						is.setVersionGroupId("");
					}
				}
			}

			// 开启序列号时
			if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
				// 获取当前信息的serialno
				Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
				//not zero
				if (serialno != null && serialno != 0) {
					MainStruct mainstruct = is.getMainstruct();
					if (mainstruct.containsKey("serialno")) {
						// 重置序列号
						mainstruct.put("serialno", 0);
						// 重置序列号分组id
						is.setSerialNo(0);
						is.setSerialGroupId("");
					}
				}
			}
		} else {// 缓存中存在信息记录
			// Exactly one other snippet has this title, so fresh groups are created. Only this
			// snippet's group id is set here.
			if (views != null && views.size() == 1) {
				// 开启版本时
				if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
					// 获取当前信息版本号
					String version = InfoSnippetHelper.getVersionByInfo(is);
					// 如果版本号不为空则创建版本分组
					if (version != null && !version.isEmpty()) {
						MainStruct mainstruct = is.getMainstruct();
						if (mainstruct.containsKey("version")) {
							VersionGroup group = new VersionGroup();
							group.setNodeid(is.getNodeid());
							String versionGroupId = ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
							is.setVersionGroupId(versionGroupId);

						}
					}
				}
				// 开启序列号时
				if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
					// 获取当前信息的serialno
					Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
					//not zero
					if (serialno != null && serialno != 0) {
						MainStruct mainstruct = is.getMainstruct();
						if (mainstruct.containsKey("serialno")) {
							SerialGroup group=new SerialGroup();
							group.setNodeid(is.getNodeid());
							String serialGroupId = ExplorerInfoGroupManager.getInstance().createSerialGroup(group);
							is.setSerialGroupId(serialGroupId);
						}
					}
				}

			}else if(views != null && views.size() > 1){
				// 开启版本时，使用缓存中第一条信息的分组
				if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
					// 获取当前信息版本号
					String version = InfoSnippetHelper.getVersionByInfo(is);
					if (version != null && !version.isEmpty()) {
						// The first cached snippet is loaded in full to read its group id. It must
						// still be loadable, because its group id is read directly.
						String otherIsid = views.get(0).getInfoid();
						InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid,"");
						MainStruct mainstruct = is.getMainstruct();
						if (mainstruct.containsKey("version")) {
							String versionGroupId = oldInfo.getVersionGroupId();
							is.setVersionGroupId(versionGroupId);
						}
					}
				}
				
				// 开启序列号时，使用缓存中第一条信息的分组
				if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
					// 获取当前信息的serialno
					Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
					//not zero
					if (serialno != null && serialno != 0) {
						String otherIsid = views.get(0).getInfoid();
						InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid,"");
						MainStruct mainstruct = is.getMainstruct();
						//有序列号字段
						if (mainstruct.containsKey("serialno")) {
							String serialGroupId = oldInfo.getSerialGroupId();
							is.setSerialGroupId(serialGroupId);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 更新信息片段前根据版本号和归档分类执行默认其他逻辑
	 * @param is
	 */
	public void handleVorSBeforeUpdateInfoSnippet(InfoSnippet is){
		// Like the pre-create rule, but the snippet being updated is not counted among its own
		// title's peers.
		int size = 0;
		String percpath = is.getNodeid();
		// 获取当前本地标题
		String title = InfoSnippetHelper.getLocalTitleByInfo(is);
		List<InfoSelect> views = ExplorerDataCache.getInstance().getInfosInNode(percpath, title);
		size = (views == null || views.isEmpty()) ? 0 : views.size();
		// No cached peers, or only this snippet itself, means it stands alone, so its version and
		// serial are cleared.
		if (size == 0 || (size == 1 && views.get(0).getInfoid().equals(is.getId()))) {
			// 缓存为空或只缓存了当前信息
			// 开启版本时
			if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
				// 获取当前信息的版本号
				String version = InfoSnippetHelper.getVersionByInfo(is);
				// 判断字符串是否为空
				if (version != null && !version.isEmpty()) {
					MainStruct mainstruct = is.getMainstruct();
					if (mainstruct.containsKey("version")) {
						// 重置版本号
						mainstruct.put("version", "");
						// 重置版本号分组id
						is.setVersionName("");
						is.setVersionGroupId("");
					}
				}
			}

			// 开启序列号时
			if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
				// 获取当前信息的serialno
				Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
				//not zero
				if (serialno != null && serialno != 0) {
					MainStruct mainstruct = is.getMainstruct();
					if (mainstruct.containsKey("serialno")) {
						// 重置序列号
						mainstruct.put("serialno", 0);
						// 重置序列号分组id
						is.setSerialNo(0);
						is.setSerialGroupId("");
					}
				}
			}
		} else if (size == 1 && !views.get(0).getInfoid().equals(is.getId())) {// 缓存中只有另一条同名信息，创建新分组
			// 开启版本时
			if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
				// 获取当前信息版本号
				String version = InfoSnippetHelper.getVersionByInfo(is);
				// 如果版本号不为空则创建版本分组
				if (version != null && !version.isEmpty()) {
					MainStruct mainstruct = is.getMainstruct();
					if (mainstruct.containsKey("version")) {
						
						VersionGroup group=new VersionGroup();
						group.setNodeid(is.getNodeid());
						String versionGroupId = ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
						is.setVersionGroupId(versionGroupId);

					}
				}
			}

			// 开启序列号时
			if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
				// 获取当前信息的serialno
				Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
				//not zero
				if (serialno != null && serialno != 0) {
					MainStruct mainstruct = is.getMainstruct();
					if (mainstruct.containsKey("serialno")) {
						
						SerialGroup group=new SerialGroup();
						group.setNodeid(is.getNodeid());
						String seriasGroupId = ExplorerInfoGroupManager.getInstance().createSerialGroup(group);
						is.setSerialGroupId(seriasGroupId);

					}
				}
			}

		} else if (views != null && views.size() > 1) {

			// The peer is taken as the first view unless that view is this snippet, in which case
			// the second is used. The peer's group ids come from the cached view, without loading
			// the full snippet.
			InfoSelect otherIsView = views.get(0).getInfoid().equals(is.getId()) ? views.get(1) : views.get(0);
			// 开启版本时，使用其他同名信息的分组
			if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
				// 获取当前信息版本号
				String version = InfoSnippetHelper.getVersionByInfo(is);
				if (version != null && !version.isEmpty()) {
					String versionGroupid = otherIsView.getVerGroupId();
					// The group id is replaced only when it is missing or differs from the peer's,
					// and only for snippets whose mainstruct has the matching key.
					if (is.getVersionGroupId()==null || is.getVersionGroupId().isEmpty() || !is.getVersionGroupId().equals(versionGroupid)) {
						MainStruct mainstruct = is.getMainstruct();
						if (mainstruct.containsKey("version")) {
							is.setVersionGroupId(versionGroupid);
						}
					}

				}
			}

			// 开启序列号时，使用其他同名信息的分组
			if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
				// 获取当前信息的serialno
				Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
				//not zero
				if (serialno != null && serialno != 0) {
					String serialGroupId = otherIsView.getSerGroupId();
					if (is.getSerialGroupId() == null || is.getSerialGroupId().isEmpty() || !is.getSerialGroupId().equals(serialGroupId)) {
						MainStruct mainstruct = is.getMainstruct();
						if (mainstruct.containsKey("serialno")) {
							is.setSerialGroupId(serialGroupId);
						}
					}

				}
			}

		}
	}
	
	/**
	 * 保存信息片段后根据版本号和归档分类执行默认其他逻辑
	 * @param oldIs
	 * @param newIs
	 * @param source
	 */
	public void handleVorSAfterSaveInfoSnippet(InfoSelect oldIs,InfoSnippet newIs,Object source){
		// oldIs describes the snippet before it was saved. Null means the snippet was newly
		// created, and a SINGLE snippet had no group to tidy up.
		if(oldIs==null){//新建
			return;
		}
		if(oldIs.getInfoType()==InfoType.SINGLE){
			return;
		}
		//组改为别的组
		if(oldIs.getInfoType()==InfoType.GROUP_SERIAL){
			// The old serial group is checked after the snippet has left it. If one member
			// remains, that member is detached and saved, the group is deleted, and the relation
			// removal is recorded for sync. An empty group is simply deleted. Larger groups are
			// left alone.
			String groupid = oldIs.getSerGroupId();
			SerialGroup serialGroup = ExplorerInfoGroupManager.getInstance().getSerialGroup(groupid);
			if (serialGroup == null) {
				log.error("handleVorSAfterSaveInfoSnippet error,SerialGroup not exist,groupid:"+groupid);
				return;
			}
			//归档分类下信息条数等于1
			if(serialGroup.getInfoids().size()==1){
				String isid = serialGroup.getInfoids().get(0);
				InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(isid,"");
				infoSnippetUpd.setSerialGroupId("");
				ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd,source);
				ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupid);
				
				ExplorerSyncManager.getInstance().recordInfoGroupRelationDel(isid,groupid,serialGroup.getNodeid());
				
			}else if(serialGroup.getInfoids().isEmpty()){
				ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupid);
			}
			return;
		}
		//组改为别的组
		if(oldIs.getInfoType()==InfoType.GROUP_VERSION){
			// The version group goes through the same one-member and empty handling as the serial
			// case above.
			String groupid = oldIs.getVerGroupId();
			VersionGroup verGroup = ExplorerInfoGroupManager.getInstance().getVersionGroup(groupid);
			if (verGroup == null) {
				log.error("handleVorSAfterSaveInfoSnippet error,VersionGroup not exist,groupid:"+groupid);
				return;
			}
			if(verGroup.getInfoids().size()==1){
				String isid = verGroup.getInfoids().get(0);
				InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(isid,"");
				infoSnippetUpd.setVersionGroupId("");
				ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd,source);
				ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupid);
				
				ExplorerSyncManager.getInstance().recordInfoGroupRelationDel(isid,groupid,verGroup.getNodeid());
				
			}else if(verGroup.getInfoids().isEmpty()){
				ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupid);
			}
			return;
		}
	}
	
	/**
	 * 批量保存信息片段后特殊业务处理
	 * @param otherIsid
	 * @param groupid
	 * @param grouptype
	 * @param source
	 */
	public void handleVorSAfterBatchCreateInfo(String otherIsid,String groupid,String grouptype,Object source){
		
		// otherIsid names an already stored snippet that should join the group created during the
		// batch save. grouptype is the "ver" or "ser" tag recorded for that group.
		InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid,"");
		
		//版本分组、且当前信息无版本号，对现有分组更新
		if (InfoSnippetHelper.isEnableVersion(oldInfo.getIstemplate()) && grouptype.equals("ver")) {

			String ollVersion = InfoSnippetHelper.getVersionByInfo(oldInfo);
			// 判断字符串是否为空
			if (ollVersion == null || ollVersion.isEmpty()) {
				MainStruct mainstruct = oldInfo.getMainstruct();
				mainstruct.put("version",InfoSnippetHelper.getLocalTitleByInfo(oldInfo));
				oldInfo.setVersionName(InfoSnippetHelper.getLocalTitleByInfo(oldInfo));
				oldInfo.setVersionGroupId(groupid);
				//序列号重置
				Integer serialno = InfoSnippetHelper.getSerialnoByInfo(oldInfo);
				if (serialno != null && serialno > 0) {
					mainstruct.put("serialno", 0);
					oldInfo.setSerialNo(0);
					oldInfo.setSerialGroupId("");
				}
				ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo,source);
				return;
			}

		}

		//“序列号”、且当前信息无序列号，对现有分组更新
		if(InfoSnippetHelper.isEnableSerialno(oldInfo.getIstemplate()) && grouptype.equals("ser")){
			Integer ollSerialno = InfoSnippetHelper.getSerialnoByInfo(oldInfo);
			// A stored snippet with no serial number joins the serial group as number 1, and its
			// version is cleared. For example, a serial number of 0 becomes 1.
			if (ollSerialno == null ||ollSerialno == 0) {
				MainStruct mainstruct = oldInfo.getMainstruct();
				mainstruct.put("serialno", 1);
				oldInfo.setSerialNo(1);
				oldInfo.setSerialGroupId(groupid);
			
				String version = InfoSnippetHelper.getVersionByInfo(oldInfo);
				if (version != null&&!version.isEmpty()) {
					mainstruct.put("version", "");
					oldInfo.setVersionName("");
					oldInfo.setVersionGroupId("");
				}
				ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo,source);
			}

		}
		
	}
	
	/**
	 * 删除信息片段后，根据版本号和归档分类执行默认其他逻辑
	 * @param info
	 */
	public void handleVorSAfterDeleteInfoSnippet(InfoSelect info,Object source){
		// Deletes a group left empty without the permanent flag and without an operator id.
		handleVorSAfterDeleteInfoSnippet(info, source, false, null);
	}

	/**
	 * Same as above; a group left empty goes to the recycle bin under operid, or is deleted for
	 * good with isTrueDel.
	 */
	public void handleVorSAfterDeleteInfoSnippet(InfoSelect info,Object source,boolean isTrueDel,String operid){
		if(info.getInfoType()==InfoType.SINGLE){
			return;
		}
		if(info.getInfoType()==InfoType.GROUP_SERIAL){
			// The cache lists the group's members after the deletion. If none remain, the group
			// itself is deleted. If one remains, it is detached and saved, and then the group is
			// deleted. Larger groups are kept.
			List<InfoSelect> selectSerInfoFromCache = ExplorerDataCache.getInstance().getInfosInGroup(info.getSerGroupId());
			
			if(selectSerInfoFromCache == null||selectSerInfoFromCache.isEmpty()){
				ExplorerInfoGroupManager.getInstance().deleteSerialGroup(info.getSerGroupId(), false, isTrueDel, operid);
				return;
			}
			
			if(selectSerInfoFromCache.size()==1){
				InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(selectSerInfoFromCache.get(0).getInfoid(),"");
				infoSnippetUpd.setSerialGroupId("");
				ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd,source);
				ExplorerInfoGroupManager.getInstance().deleteSerialGroup(selectSerInfoFromCache.get(0).getSerGroupId(), false, isTrueDel, operid);
			}
			
			return;
		}
		//删除后分组只剩一条信息时，解除该信息的分组并删除分组
		if(info.getInfoType()==InfoType.GROUP_VERSION){
			//获取版本分组的信息缓存数据
			List<InfoSelect> verInfoFromCache = ExplorerDataCache.getInstance().getInfosInGroup(info.getVerGroupId());
			
			if(verInfoFromCache == null||verInfoFromCache.isEmpty()){
				ExplorerInfoGroupManager.getInstance().deleteVersionGroup(info.getVerGroupId(), false, isTrueDel, operid);
				return;
			}
			
			if(verInfoFromCache.size()==1){
				InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(verInfoFromCache.get(0).getInfoid(),"");
				infoSnippetUpd.setVersionGroupId("");
				ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd,source);
				ExplorerInfoGroupManager.getInstance().deleteVersionGroup(verInfoFromCache.get(0).getVerGroupId(), false, isTrueDel, operid);
			}
			
			return;
		}
	}
	
	/**
	 * 删除版本表或者序列号表关闭版本号功能
	 * @param groupids
	 * @param source
	 */
	public void handleInfoGroupRule(List<String> groupids,Object source) {
		// Each id is first looked up as a serial group. Ids that are not found are assumed to be
		// version groups and are handled in a second pass. An id found in neither is logged and
		// skipped.
		if(groupids==null||groupids.isEmpty()) {
			return;
		}
		List<String> listVerGroupid = new ArrayList<>();
		for(int i=0;i<groupids.size();i++) {
			String groupid = groupids.get(i);
			SerialGroup serialGroup = ExplorerInfoGroupManager.getInstance().getSerialGroup(groupid);
			if (serialGroup == null) {
				listVerGroupid.add(groupid);
				continue;
			}
			//归档分类下信息条数等于1
			if(serialGroup.getInfoids().size()==1){
				String isid = serialGroup.getInfoids().get(0);
				InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(isid,"");
				infoSnippetUpd.setSerialGroupId("");
				ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd,source);
				ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupid);
				
			}else if(serialGroup.getInfoids().isEmpty()){
				ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupid);
			}
		}
		
		if(listVerGroupid.isEmpty()) {
			return;
		}
		
		for(int i=0;i<listVerGroupid.size();i++) {
			String groupid = listVerGroupid.get(i);
			VersionGroup verGroup = ExplorerInfoGroupManager.getInstance().getVersionGroup(groupid);
			if (verGroup == null) {
				log.error("handleInfoGroupRule error,group not exist,groupid:"+groupid);
				continue;
			}
			// Version groups follow the same one-member and empty rules as serial groups.
			if(verGroup.getInfoids().size()==1){
				String isid = verGroup.getInfoids().get(0);
				InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(isid,"");
				infoSnippetUpd.setVersionGroupId("");
				ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd,source);
				ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupid);
				
			}else if(verGroup.getInfoids().isEmpty()){
				ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupid);
			}
		}
	}
}
