/*
 * Singleton that saves, deletes and reads records of business data that failed to sync, building
 * SQL text that it passes to DbAccessor. Rows to insert are joined into one comma-separated list
 * of parenthesised tuples. Lookups and deletes filter on the moduleid column. Single quotes in
 * string values are doubled before each value is wrapped in quotes.
 */
package com.dordenia.framework.datasync.cloud.core;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.access.DbAccessor;
import com.dordenia.framework.datasync.cloud.entity.FailBsnData;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 失败业务数据管理类
 *
 */
public class FailBsnDataManager {
	private Logger logger = OriLog.getLogger(FailBsnDataManager.class);
	private static FailBsnDataManager inst = null;

	private DbAccessor dbAccessor = null;
	
	private FailBsnDataManager(){
		dbAccessor = new DbAccessor();
	}
	
	public static synchronized FailBsnDataManager getInstance() {
		if (inst == null) {
			inst = new FailBsnDataManager();
		}
		return inst;
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 * @param value
	 * @return 转义后的字符串
	 */
	private static String escapeSql(String value){
		// Doubling keeps a quote inside its literal, so it's becomes it''s. A null passes through
		// unchanged, and concatenation then writes it as the text null between quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 添加失败业务数据
	 * 
	 * @param failBsnDataList
	 */
	public void addFailBsnDatas(List<FailBsnData> failBsnDataList){
		if(failBsnDataList == null || failBsnDataList.isEmpty()){
			return;
		}
		
		StringBuilder builder = new StringBuilder();
		// The timestamp is taken once, before the loop, so every row in a batch gets the same
		// create time.
		Date createTime = new Date();
		for (int i=0;i<failBsnDataList.size();i++) {
			FailBsnData failBsnData = failBsnDataList.get(i);
			
			String moduleId = failBsnData.getModuleId();
			String dataId = failBsnData.getDataId();
			String dataType = failBsnData.getDataType();
			String content = failBsnData.getContent();
			int failReason = failBsnData.getFailReason();
			// getDirect() must not return null, because its code is read directly.
			int direct = failBsnData.getDirect().getCode();
			
			// Each tuple holds, in order: module id, data id, data type, content, fail reason,
			// direction code and create time.
			builder.append("(");
			builder.append("'" + escapeSql(moduleId) + "'").append(",");
			builder.append("'" + escapeSql(dataId) + "'").append(",");
			builder.append("'" + escapeSql(dataType) + "'").append(",");
			builder.append("'" + escapeSql(content) + "'").append(",");
			builder.append(failReason).append(",");
			builder.append(direct).append(",");
			builder.append("'" + DataStoreUtil.getStringFromDate(createTime) + "'");
			builder.append(")");
			// Commas go only between tuples, never after the last one, so two items give
			// (...),(...).
			if (i != failBsnDataList.size() - 1) {
				builder.append(",");
			}
		}
		
		dbAccessor.batchAddFailBsnData(builder.toString());
	}
	
	/**
	 * 删除某一模块的失败业务数据
	 * 
	 * @param moduleId
	 */
	public void deleteFailBsnDataByModuleId(String moduleId){
		String cond = "moduleid='" + escapeSql(moduleId) + "'";
		dbAccessor.deleteFailBsnData(cond);
	}
	
	/**
	 * 获取某一模块的失败数据
	 * 
	 * @param moduleId
	 * @return
	 */
	public List<FailBsnData> getFailBsnDataByModuleId(String moduleId){
		String cond = "moduleid='" + escapeSql(moduleId) + "'";
		return dbAccessor.getFailBsnData(cond);
	}
}
