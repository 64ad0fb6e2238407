/*
 * Provides person-related queries through a lazily created singleton. Each call is passed straight
 * to PersonObjectQueryAccess and its result is returned unchanged.
 */
package com.dordenia.app.explorer.person;

import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 人物统计信息的查询服务类
 */
public class PersonObjectQueryService {
     
	
	/**
	 * Fetched once in the constructor and shared by every call on the singleton.
	 */
	private PersonObjectQueryAccess queryAccess;
	private Logger log = OriLog.getLogger(PersonObjectQueryService.class);
	private static PersonObjectQueryService inst = null;

	private PersonObjectQueryService() {
		queryAccess = PersonObjectQueryAccess.getInstance();
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized PersonObjectQueryService getInstance() {
		if (inst == null) {
			inst = new PersonObjectQueryService();
		}
		return inst;
	}
	/**
	 * Returns the access layer's list as is, with no filtering or copying here.
	 */
	public List<ContactPerson> queryAllHasInfoPersons(){
		
		return this.queryAccess.queryAllHasInfoPersons();
	}
	
	public List<ContactRelationInfo>  queryAllHasPersonInfos(){
		
		return this.queryAccess.queryAllHasPersonInfos();
	}
	
	public List<ContactRelationInfo>  queryAllHasPersonSocialRecords(){
		
		return this.queryAccess.queryAllHasPersonSocialRecords();
	}
	
	
	/**
	 * 查询帖子中的人物信息
	 */
	public Map<String,Object>    queryPersonsByInfoidList(List<String> infoidList){
		
		
		return this.queryAccess.queryPersonsByInfoidList(infoidList);
	}
	
	
	/**
	 * Same input as queryPersonsByInfoidList, answered by the access layer's share-from query.
	 */
	public Map<String,Object>    queryShareFromPersonsByInfoidList(List<String> infoidList){
		
		return this.queryAccess.queryShareFromPersonsByInfoidList(infoidList);
	}
	
	
	public Map<String,Object>    queryShareToPersonsByInfoidList(List<String> infoidList){
		
		return this.queryAccess.queryShareToPersonsByInfoidList(infoidList);
	}
	
	
	
	/**
	 * 查询与指定人物有交互的记录列表
	 */
	public List<ContactRelationInfo>  querySocialRecordsByContactid(String contactId){
		
		return this.queryAccess.querySocialRecordsByContactid(contactId);
	}
	
	/**
	 * 选取指定人物的待办对象id
	 */
	public List<String>  queryTodoInfoidsByContactid(String contactId){
		
		return this.queryAccess.queryTodoInfoidsByContactid(contactId);
	}
	
	public List<ContactPerson>  querySharetoPersonsOfTodo(){
		
		return this.queryAccess.querySharetoPersonsOfTodo();
	}
	
	
	public List<ContactPerson>  querySharefromPersonsOfTodo(){
		
		return this.queryAccess.querySharefromPersonsOfTodo();
	}
	
	
}
