/*
 * Reads person and contact data for the explorer from the user database and turns the rows into
 * ContactPerson and ContactRelationInfo objects. Each query method builds an SQL string and runs
 * it through getArray on the singleton's storage service. It then hands each JSON row to a parse
 * method for one kind of source: structured fields, explorer person data, share records, travel
 * records or relation records. The bulk queries drop rows whose fullpathlist contains one of the
 * markers in appDataTypeList, using isAppData. The aggregate methods catch every exception, log it
 * and return whatever was gathered up to that point.
 */
package com.dordenia.app.explorer.person;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.app.explorer.data.person.PersonSourceTypeEnum;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactWay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds one storage service and two filter lists, all set once in the private constructor, so
 * instances come only from getInstance.
 */
public class PersonObjectQueryAccess {

	/**
	 * Bound to the USER database in the constructor; every SQL string in this class runs through
	 * it via getArray.
	 */
	private SQLStorageService sqlStorageService;
	/**
	 * Obtained through OriLog; every caught exception is written here as a stack string at error
	 * level.
	 */
	private Logger log=OriLog.getLogger(PersonObjectQueryAccess.class);
	/**
	 * Lazily created singleton; written only inside the synchronized getInstance.
	 */
	private static PersonObjectQueryAccess inst = null;
	//需要过滤掉的业务数据类型
	private List<String> appDataTypeList;
	//旧设计中的需要过滤掉的个人字段
	private List<String> personFieldnameList;
	
	private PersonObjectQueryAccess() {
		// Runs once per process, because the constructor is reachable only through getInstance.
		sqlStorageService = SQLStorageFactory.getService(DataBaseType.USER);
		// isAppData matches each marker as a plain substring of fullpathlist, brackets included.
		// The brackets keep a marker from matching inside a longer number, e.g. "[2002]" is not
		// found in "[12002]".
		appDataTypeList=new ArrayList<String>();
		appDataTypeList.add("[2002]");//客户信息
		appDataTypeList.add("[1580]");//深度分析
		appDataTypeList.add("[2005]");//备忘
		appDataTypeList.add("[1101]");//人脉信息
		
		// Arrays.asList gives a fixed-size list, so calling add or remove on it throws
		// UnsupportedOperationException. It is only read, as the field list that the fallback path
		// of queryPersonsByInfoidList passes to parseMainstructPersons.
		personFieldnameList=Arrays.asList("destpersonname","labelpersonname");
	}

	/**
	 * The static method is synchronized, so concurrent first calls still construct exactly one
	 * instance; later calls return the cached one.
	 */
	public synchronized static PersonObjectQueryAccess getInstance() {
		if (inst == null) {
			inst = new PersonObjectQueryAccess();
		}
		return inst;
	}
	
	/**
	 * A returncode of 1 counts as success and yields the "result" array. Any other code throws a
	 * PersonObjectException carrying "returnmsg", which the aggregate callers catch and log.
	 */
	public JSONArray getArray(String sql) throws Exception {
		JSONObject ret = sqlStorageService.executeSQL(sql);
		if (ret.optInt("returncode") == 1) {
			return ret.optJSONArray("result");
		} else {
			throw PersonObjectException.localException(ret.optString("returnmsg"), null);
		}

	}
	
	/**
	 * Returns false for null or empty input. Otherwise it returns true as soon as any marker in
	 * appDataTypeList appears in the path string, e.g. "[10][2002][7]" is true.
	 */
	public boolean isAppData(String fullpathlist) {
		if (fullpathlist == null || fullpathlist.isEmpty()) {
			return false;
		} else {
			int size=appDataTypeList.size();
			for(int i=0;i<size;i++) {
				if(fullpathlist.contains(appDataTypeList.get(i))) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * 返回聯系人列表。每個聯系人都绑定关联信息
	 * 
	 */
	public List<ContactPerson> queryAllHasInfoPersons() {
		// The four sources are appended in a fixed order: travel records, share records,
		// relations, then structured persons. If one of them throws, the later ones are skipped
		// and the partial list is returned unsorted.
		List<ContactPerson> ret = new ArrayList<ContactPerson>();
		try {
			List<ContactPerson> sharefromPersons = queryAllTravelRecordPersons();
			ret.addAll(sharefromPersons);

			List<ContactPerson> sharetoPersons = queryAllShareRecordPersons();
			ret.addAll(sharetoPersons);

			List<ContactPerson> relationPersons = queryAllUserRelationPersons();
			ret.addAll(relationPersons);

			List<ContactPerson> mainstructPersons = queryAllMainstructPersons();
			ret.addAll(mainstructPersons);


			// Uses ContactPerson's natural ordering; it is reached only when all four source
			// queries succeed.
			Collections.sort(ret);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;

	}
	
	/**
	 * Compares with ==, not equals. It returns relInfo itself when that same instance is already
	 * in the list and null otherwise, so an equal but distinct object is not found.
	 */
	public ContactRelationInfo getExistRelationInfo(List<ContactRelationInfo> ret,ContactRelationInfo relInfo) {
		int size=ret.size();
		for(int i=0;i<size;i++) {
			ContactRelationInfo existInfo=ret.get(i);
			if(existInfo==relInfo) {
				return existInfo;
			}
		}
		return null;
	}
		
	public List<ContactRelationInfo> queryAllHasPersonInfos() {
		// Collects relation infos from share records, travel records, relations and structured
		// persons in that order. Unlike queryAllHasInfoPersons, it does not sort, and an exception
		// ends collection at the failing source.
		List<ContactRelationInfo> ret = new ArrayList<ContactRelationInfo>();
		try {
			// 通过sql查询的结果组装为对象

		
			List<ContactRelationInfo> sharetoPersons = queryAllHasPersonShareRecordInfos();
			ret.addAll(sharetoPersons);

			List<ContactRelationInfo> sharefromPersons = queryAllHasPersonTravelRecordInfos();
			ret.addAll(sharefromPersons);

			List<ContactRelationInfo> relationPersons = queryAllHasPersonUserRelationInfos();
			ret.addAll(relationPersons);

			List<ContactRelationInfo> mainstructPersons = queryAllHasPersonMainstructInfos();
			ret.addAll(mainstructPersons);

			
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * 根据关联信息id列表查询关系类型数据，返回以关联信息id为key的map: infoid=List<ContactPerson>
	 * 
	 * @param infoidList
	 * @return
	 */
	public Map<String, Object> queryPersonsByInfoidList(List<String> infoidList) {
		// Map values are List<ContactPerson> stored as Object; the casts below rely on every put
		// storing such a list.
		Map<String, Object> ret = new HashMap<String, Object>();
		try {
			// A copy, so the ids found in explorer.person can be removed without changing the
			// caller's list; what remains drives the fallback query.
			List<String> infoidListNotInExplorerPerson=new ArrayList<String>(infoidList);
			JSONArray array ;
			//先从关联信息新表中查询
			array = queryExplorerPerson(infoidList,Arrays.asList("affipersonal","creator"));
			// Rows come from queryExplorerPerson with scenes ending in "affipersonal" or "creator"
			// excluded, so those persons never enter the map from this path.
			int size=array.length();
			for (int i = 0; i < size; i++) {
				JSONObject mainstructData = array.getJSONObject(i);
				String infoid = mainstructData.optString("infoid");
				List<ContactPerson> personList=parseExplorerPersons(mainstructData);
				//就目前的来说，可能会有相同的关联id数据
				if(ret.containsKey(infoid)) {
					// Several scene rows can share one infoid, so later rows extend the list
					// stored for the first row.
					List<ContactPerson> personListExist=(List<ContactPerson>)ret.get(infoid);
					personListExist.addAll(personList);
				}else {
					// First row for this infoid; removing it from the fallback list means this id
					// will not also be read from structeddata.
					ret.put(infoid, personList);
					//从关联信息新表中已经查询到的，则移除否则查融入表中
					infoidListNotInExplorerPerson.remove(infoid);
				}
				
			}
			//从关联信息新表中没有查询到的数据，从融入表中查询
			if (!infoidListNotInExplorerPerson.isEmpty()) {
				// Runs only for ids with no usable explorer.person row. Their persons are split
				// from the structeddata fields named in personFieldnameList.
				array = queryMainstruct(infoidListNotInExplorerPerson);
				//再从融入表中查询
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsono = array.optJSONObject(i);
					String infoid = jsono.optString("infoid");
					List<ContactPerson> personList = parseMainstructPersons(jsono,personFieldnameList);
					//就目前的来说，可能会有相同的关联id数据
					if(ret.containsKey(infoid)) {
						List<ContactPerson> personListExist=(List<ContactPerson>)ret.get(infoid);
						personListExist.addAll(personList);
					}else {
						ret.put(infoid, personList);
					}
				}
			}

		} catch (Exception ex) {
			// On failure the map holds what was merged before the exception, possibly nothing.
			log.error(OriLog.logStack(ex));
		}
		return ret;
	}

	

	/**
	 * 根据关联信息id列表查询旅行记录类型数据，返回以关联信息id为key的map: infoid=List<ContactPerson>
	 * 
	 * @param infoidList
	 * @return
	 */
	public Map<String, Object> queryShareFromPersonsByInfoidList(List<String> infoidList) {
		Map<String, Object> ret = new HashMap<String, Object>();
		try {
			// Only rows whose travelrecord text contains "retrieved" come back, so other ids are
			// absent from the map.
			JSONArray array = queryTravelRecord(infoidList);
			int size=array.length();
			for (int i = 0; i <size; i++) {
				JSONObject jsono = array.optJSONObject(i);
				String infoid = jsono.optString("infoid");
				// A row without at least two travel entries yields an empty list, which is still
				// stored under its infoid.
				List<ContactPerson> personList = parseTravelRecordPersons(jsono);
				// 就目前的来说，可能会有相同的关联id数据
				if (ret.containsKey(infoid)) {
					List<ContactPerson> personListExist = (List<ContactPerson>) ret.get(infoid);
					personListExist.addAll(personList);
				} else {
					ret.put(infoid, personList);
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;
	}

	
	/**
	 * 根据关联信息id列表查询分享记录类型数据，返回以关联信息id为key的map: infoid=List<ContactPerson>
	 * @param infoidList
	 * @return
	 */
	public Map<String, Object> queryShareToPersonsByInfoidList(List<String> infoidList) {
		Map<String, Object> ret = new HashMap<String, Object>();
		try {
			// Only share records of type 2 whose infopiece is not deleted come back, newest first.
			JSONArray array = queryShareRecord(infoidList);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsono = array.optJSONObject(i);
				String infoid = jsono.optString("infoid");
				// A row whose sharechannel maps to no channel type yields an empty list, which is
				// still stored.
				List<ContactPerson> personList = parseShareRecordPersons(jsono);
				// 就目前的来说，可能会有相同的关联id数据
				if (ret.containsKey(infoid)) {
					List<ContactPerson> personListExist = (List<ContactPerson>) ret.get(infoid);
					personListExist.addAll(personList);
				} else {
					ret.put(infoid, personList);
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	/**
	 * 查询所有社交记录infoid对象
	 * @return
	 * @throws Exception 
	 */
	public JSONArray queryAllSocialRecords() throws Exception{
		StringBuilder sql=new StringBuilder();
		// Selects undeleted records under the social-record path marker; isAppData is not applied
		// to these rows.
		sql.append("SELECT infoid,nodeid,localtitle,structeddata FROM pips.infopiece WHERE deleteflag=0 and fullpathlist like '%[1101]%';");
		return getArray(sql.toString());
	}

	/**
	 * 获取有person数据的社交信息详情
	 */
	public List<ContactRelationInfo> queryAllHasPersonSocialRecords() {
		// Builds one relation info per social record that has a protagonist and at least one
		// explorer person outside the affipersonal scene. Any affipersonal persons are attached to
		// the record's detail.
		List<ContactRelationInfo> ret=new ArrayList<ContactRelationInfo>();
		try {
			JSONArray array=queryAllSocialRecords();
			// No social records means no explorer query is run.
			if(array.length()<1) {
				return ret;
			}
			JSONArray hasPersonRecordList=new JSONArray();
			List<String> hasPersonInfoidList=new ArrayList<String>();
			int size=array.length();
			for(int i=0;i<size;i++) {
				JSONObject recordData=array.optJSONObject(i);
				String infoid=recordData.optString("infoid");
				// structeddata must parse as a JSON object. If one row fails, the exception ends
				// the whole method and the still-empty result is returned.
				JSONObject mainstruct=new JSONObject(recordData.optString("structeddata"));
				// Records without a protagonist value are left out of both the id list and the
				// record list used below.
				if(mainstruct.isNull("protagonist")||mainstruct.optString("protagonist").isEmpty()) {
					continue;
				}
				hasPersonInfoidList.add(infoid);
				hasPersonRecordList.put(recordData);
			}
			Map<String,List<ContactPerson>> mapInfoPerson=new HashMap<String,List<ContactPerson>>();
			Map<String,List<ContactPerson>> mapAffipersonal=new HashMap<String,List<ContactPerson>>();
			
			// Excludes labelpersonname and creator scenes. If no record had a protagonist, the id
			// list is empty, the IN filter is omitted and all persons are fetched; the loop at the
			// end still yields nothing because the record list is empty.
			JSONArray arrayPerson=queryExplorerPerson(hasPersonInfoidList,Arrays.asList("labelpersonname","creator"));
			int size1=arrayPerson.length();
			for (int i = 0; i < size1; i++) {
				JSONObject mainstructData = arrayPerson.getJSONObject(i);
				String infoid = mainstructData.optString("infoid");
				List<ContactPerson> personList=parseExplorerPersons(mainstructData);
				if(personList.isEmpty()) {
					continue;
				}
				//复制到人脉
				String sceneid=mainstructData.optString("sceneid");
				// Rows from an affipersonal scene go to a separate map. put replaces any earlier
				// list for that infoid instead of merging.
				if(sceneid.contains("affipersonal")) {
					mapAffipersonal.put(infoid, personList);
				}else if(mapInfoPerson.containsKey(infoid)) {
					List<ContactPerson> personListExist=mapInfoPerson.get(infoid);
					personListExist.addAll(personList);
				}else {
					mapInfoPerson.put(infoid, personList);
				}
			}
			
			
			int size2=hasPersonRecordList.length();
			for(int i=0;i<size2;i++) {
				JSONObject recordData=hasPersonRecordList.optJSONObject(i);
				String relInfoid = recordData.optString("infoid");
				
				
				List<ContactPerson> personList=mapInfoPerson.get(relInfoid);
				// A record whose only persons come from the affipersonal scene is dropped here.
				if(personList==null||personList.isEmpty()) {
					continue;
				}
				List<ContactPerson> recordPersonList=mapAffipersonal.get(relInfoid);
				//把人脉信息加到社交信息记录里
				if(recordPersonList!=null&&!recordPersonList.isEmpty()) {
					// Stored on the row so that createContactRelationInfoOfSocialRecord can copy
					// it into the detail object.
					recordData.put("person_affipersonal", recordPersonList);
				}
				
				ContactRelationInfo relInfo=createContactRelationInfoOfSocialRecord(recordData,personList);
				ret.add(relInfo);
			}
			// Uses ContactRelationInfo's natural ordering; it is skipped if any earlier step
			// threw.
			Collections.sort(ret);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	/**
	 * A null personList is kept as null on the result. An empty one is filled with names split
	 * from localtitle.
	 */
	private ContactRelationInfo createContactRelationInfoOfSocialRecord(JSONObject recordData,List<ContactPerson> personList)throws JSONException{
		String relInfoid = recordData.optString("infoid");
		String nodeid = recordData.optString("nodeid");
		String localtitle = recordData.optString("localtitle");
		
		
		// Parsed from the string, so the detail is a new object and changes to it do not reach
		// recordData.
		JSONObject mainstruct = new JSONObject(recordData.optString("structeddata"));
		// Present only when the caller attached persons from the affipersonal scene.
		if(!recordData.isNull("person_affipersonal")) {
			mainstruct.put("person_affipersonal", recordData.opt("person_affipersonal"));
		}
		//更新时间=事件时间
		Date updatedtime =DataStoreUtil.getDateFromString(mainstruct.optString("eventtime"));
		// The source type is always MAINSTRUCT here, and the time comes from eventtime in the
		// structured data, not from modifydate.
		ContactRelationInfo relInfo = new ContactRelationInfo(relInfoid, nodeid, localtitle, PersonSourceTypeEnum.MAINSTRUCT,
				updatedtime);
		//如果没有取到任何人物信息则取本信息名称为人名列表
		if(personList!=null&&personList.isEmpty()) {
			// Example: a title of "Zhang，Li" gives two persons named "Zhang" and "Li". An empty
			// title gives one person with an empty name, because Java splits "" into a single
			// empty string.
			String[] names =getDefaultPersonList(localtitle);
			for(String name:names) {
				ContactPerson person = new ContactPerson(null, name, null, relInfoid, PersonSourceTypeEnum.MAINSTRUCT,updatedtime);
				personList.add(person);
			}
		}
		relInfo.setPersonList(personList);
		relInfo.setInfoDetail(mainstruct);
		return relInfo;
	}
	
	/**
	 * Splits on ASCII comma and semicolon plus the full-width comma, semicolon and full stop. The
	 * pieces are not trimmed, so "A, B" yields "A" and " B".
	 */
	public String[] getDefaultPersonList(String personnameStr) {
		return personnameStr.split(",|，|;|；|。");
	}
	
	/**
	 * 查询联系人关联信息
	 * 
	 * @throws Exception
	 */
	public JSONArray queryUserInfoRelation() throws Exception {
		StringBuilder sql = new StringBuilder();
		// Joins each relation row to its source infopiece. It keeps types '0' and '1' whose source
		// lies under the [2002] path marker; "type" is quoted in the SQL text.
		sql.append("select r.srcinfoid,r.tgtinfoid,r.type,i.nodeid,i.localtitle,i.modifydate from pips.relationrecordview r ")
				.append("left join pips.infopiece i on r.srcinfoid=i.infoid ")
				.append("where i.deleteflag=0 and (\"type\" ='0' or \"type\" ='1') ")
				.append("and srcinfoid in(select infoid from pips.infopiece i where i.fullpathlist like '%[2002]%');");
		return getArray(sql.toString());
	}

	public List<ContactPerson> queryAllUserRelationPersons() throws Exception {

		List<ContactPerson> ret = new ArrayList<ContactPerson>();

		// Each row pairs a source infoid, which becomes the person, with a target infoid, which
		// becomes the relation info.
		JSONArray array = queryUserInfoRelation();
		if (array.length() == 0) {
			return ret;
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsono = array.optJSONObject(i);
			String name = jsono.optString("localtitle");
			String contactId = jsono.optString("srcinfoid");
			String relInfoid = jsono.optString("tgtinfoid");

			// Details of the target come from the in-memory cache, not from the query. A target
			// missing from the cache is skipped with a debug log.
			JSONObject relInfoJson = ExplorerDataCache.getInstance().getInfoSelectJson(relInfoid);
			if (relInfoJson == null) {
				log.debug("not find relationInfo:" + relInfoid);
				continue;
			}
			String fullpathlist = relInfoJson.optString("fullpathlist");
			// The app-data filter applies to the target's path, not to the source's.
			if (isAppData(fullpathlist)) {
				continue;
			}

			// The timestamp is the cached target's modifydate and is used for both the person and
			// the relation info.
			Date updatedtime = DataStoreUtil.getDateFromString(relInfoJson.optString("modifydate"));
			// The person's id is the source infoid and its name is the source title, with no
			// contact way.
			ContactPerson person = new ContactPerson(contactId, name, null, relInfoid, PersonSourceTypeEnum.RELATION,
					updatedtime);

			String nodeid = relInfoJson.optString("nodeid");
			String localtitle = relInfoJson.optString("localtitle");
			ContactRelationInfo relInfo = new ContactRelationInfo(relInfoid, nodeid, localtitle,
					PersonSourceTypeEnum.RELATION, updatedtime);
			person.addRelationInfo(relInfo);
			ret.add(person);
		}

		return ret;

	}
	
	/**
	 * Same rows and filters as queryAllUserRelationPersons, but with the containment inverted:
	 * each relation info holds its one person.
	 */
	public List<ContactRelationInfo> queryAllHasPersonUserRelationInfos()
			throws Exception {

		List<ContactRelationInfo> ret = new ArrayList<ContactRelationInfo>();

		JSONArray array = queryUserInfoRelation();
		if (array.length() == 0) {
			return ret;
		}

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsono = array.optJSONObject(i);
			String name = jsono.optString("localtitle");
			String contactId = jsono.optString("srcinfoid");
			String relInfoid = jsono.optString("tgtinfoid");

			JSONObject relInfoJson = ExplorerDataCache.getInstance().getInfoSelectJson(relInfoid);
			if (relInfoJson == null) {
				log.debug("not find relationInfo:" + relInfoid);
				continue;
			}
			String fullpathlist = relInfoJson.optString("fullpathlist");
			if (isAppData(fullpathlist)) {
				continue;
			}

			Date updatedtime = DataStoreUtil.getDateFromString(relInfoJson.optString("modifydate"));
			ContactPerson person = new ContactPerson(contactId, name, null, relInfoid, PersonSourceTypeEnum.RELATION,
					updatedtime);

			String nodeid = relInfoJson.optString("nodeid");
			String localtitle = relInfoJson.optString("localtitle");
			ContactRelationInfo relInfo = new ContactRelationInfo(relInfoid, nodeid, localtitle,
					PersonSourceTypeEnum.RELATION, updatedtime);
			relInfo.addContactPerson(person);
			ret.add(relInfo);
		}

		return ret;
	}
	
	/**
	 * 查询融入的人物
	 * 
	 * @return
	 * @throws Exception
	 */
	public JSONArray queryMainstruct(List<String> infoidList) throws Exception {
		// With a null or empty list the IN filter is omitted and every undeleted infopiece row is
		// returned.
		StringBuilder sql = new StringBuilder();
		sql.append("select infoid,nodeid,localtitle,structeddata,fullpathlist,modifydate from pips.infopiece i")
				.append(" where i.deleteflag =0");
		if (infoidList != null && !infoidList.isEmpty()) {
			// The id list is joined by Utils.changeListToString and placed directly into the IN
			// clause.
			sql.append(" and i.infoid in(").append(Utils.changeListToString(infoidList)).append(")");
		}
		sql.append(";");
		return getArray(sql.toString());
	}

	/**
	 * Flattens persons from all rows. Names are de-duplicated only within one row by
	 * parseMainstructPersons, not across rows.
	 */
	public List<ContactPerson> queryMainstructPerson(List<String> infoidList, List<String> fieldList) throws Exception {
		JSONArray array = queryMainstruct(infoidList);
		List<ContactPerson> ret = new ArrayList<ContactPerson>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsono = array.optJSONObject(i);
			ret.addAll(parseMainstructPersons(jsono, fieldList));
		}

		return ret;
	}
	
	/**
	 * 查询关联计划的人物
	 * 
	 * @param infoidList
	 * @param ignoreFieldList
	 * @return
	 * @throws Exception
	 */
	public JSONArray queryExplorerPerson(List<String> infoidList, List<String> ignoreFieldList) throws Exception {
		StringBuilder sql = new StringBuilder();
		// Each person row is joined to the infopiece whose infoid equals the part of sceneid
		// before the first '.', e.g. "abc.mainstruct.x" joins to infoid "abc".
		sql.append("select p.sceneid,p.data,i.infoid,i.modifydate,i.nodeid,i.fullpathlist,i.localtitle from ")
				.append("explorer.person p left join pips.infopiece i on")
				.append(" substring(p.sceneid,1,position('.' in p.sceneid)-1)=i.infoid where i.deleteflag =0");
		if (infoidList != null && !infoidList.isEmpty()) {
			sql.append(" and i.infoid in(").append(Utils.changeListToString(infoidList)).append(")");
		}
		// Rows with empty, "[]" or "null" data are dropped in SQL, and only scenes containing
		// ".mainstruct." are kept.
		sql.append(" and p.data is not null and p.data != '' and p.data !='[]' and p.data!='null'")
		.append(" and p.sceneid like '%.mainstruct.%'");
		
		if (ignoreFieldList != null && !ignoreFieldList.isEmpty()) {
			ignoreFieldList.forEach((field) -> {
				// The pattern has no trailing %, so it removes only sceneids that end with
				// ".mainstruct.<field>", e.g. field "creator" removes "abc.mainstruct.creator" but
				// not "abc.mainstruct.creator2".
				sql.append(" and p.sceneid not like '%.mainstruct.").append(field).append("'");
			});
		}
		
		sql.append(";");
		return getArray(sql.toString());
	}
	
	public List<ContactPerson> queryAllMainstructPersons() throws Exception {

		// Only creator scenes are excluded here, so affipersonal and labelpersonname persons are
		// included.
		JSONArray array = queryExplorerPerson(null,Arrays.asList("creator"));
		List<ContactPerson> ret = new ArrayList<ContactPerson>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsono = array.optJSONObject(i);
			String fullpathlist=jsono.optString("fullpathlist");
			//过滤业务数据
			if(isAppData(fullpathlist)) {continue;}
			ret.addAll(parseExplorerPersons(jsono));
		}
		return ret;
	}


	/**
	 * Linear search by equals on infoid, so grouping all rows costs time proportional to rows
	 * times groups.
	 */
	private ContactRelationInfo findContactRelationInfo(String infoid,List<ContactRelationInfo> ret) {
		int size = ret.size();
		for (int i = 0; i < size; i++) {
			if(infoid.equals(ret.get(i).getInfoid())) {
				return  ret.get(i);
			}
		}
		return null;
	}
	
	public List<ContactRelationInfo> queryAllHasPersonMainstructInfos() throws Exception {

		// Groups scene rows by infoid into one relation info each. The first row for an infoid
		// supplies the node id, title and time.
		JSONArray array = queryExplorerPerson(null, Arrays.asList("creator"));
		List<ContactRelationInfo> ret = new ArrayList<ContactRelationInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject jsono = array.optJSONObject(i);
			String fullpathlist = jsono.optString("fullpathlist");

			// 过滤业务数据
			if (isAppData(fullpathlist)) {
				continue;
			}

			String nodeid = jsono.optString("nodeid");

			Date updatedtime = DataStoreUtil.getDateFromString(jsono.optString("modifydate"));

			String relInfoid = jsono.optString("infoid");
			String localtitle = jsono.optString("localtitle");
			
			List<ContactPerson> personList = parseExplorerPersons(jsono);
			ContactRelationInfo findContactRelationInfo = findContactRelationInfo(relInfoid, ret);
			if(findContactRelationInfo!=null) {
				// Later rows for the same infoid append their persons to the list returned by
				// getPersonList of the first relation info.
				findContactRelationInfo.getPersonList().addAll(personList);
			}else {
				ContactRelationInfo relInfo = new ContactRelationInfo(relInfoid, nodeid, localtitle,
						PersonSourceTypeEnum.MAINSTRUCT, updatedtime);
				relInfo.setPersonList(personList);
				ret.add(relInfo);
			}
			
		}
		return ret;
	}

	public List<ContactPerson> querySharetoPersonsOfTodo() {

		List<ContactPerson> ret = new ArrayList<ContactPerson>();
		try {
			StringBuilder sql = new StringBuilder();
			// Share records of type 2 limited to the [2005] path marker. The bulk share query
			// skips these same rows, because "[2005]" is in appDataTypeList.
			sql.append("SELECT a.infoid,a.fromperson,a.sharechannel,a.labeltime,b.nodeid,b.fullpathlist,b.localtitle FROM pips.userecordview a")
					.append(" LEFT JOIN pips.infopiece b on a.infoid=b.infoid WHERE a.type=2 and b.deleteflag=0 and b.fullpathlist like '%[2005]%'");
			sql.append(" order by a.createtime desc;");
			JSONArray array = getArray(sql.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsono = array.optJSONObject(i);
				// No isAppData filter here, since the SQL already restricts rows to that marker.
				ret.addAll(parseShareRecordPersons(jsono));
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;

	}

	/**
	 * 查询备忘的旅行记录，只有已经接收到的才转存为分享来源联系人
	 */
	public List<ContactPerson> querySharefromPersonsOfTodo() {

		List<ContactPerson> ret = new ArrayList<ContactPerson>();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(
					"SELECT infoid,nodeid,fullpathlist,localtitle,modifydate,travelrecord FROM pips.infopiece i WHERE deleteflag=0 and fullpathlist like '%[2005]%'");
			sql.append(" and travelrecord like '%retrieved%';");

			JSONArray array = getArray(sql.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsono = array.optJSONObject(i);
				ret.addAll(parseTravelRecordPersons(jsono));
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;

	}

	
	/**
	 * 查询分享记录
	 * @return
	 * @throws Exception
	 */
	public JSONArray queryShareRecord(List<String> infoidList) throws Exception {
		StringBuilder sql = new StringBuilder();
		// The LEFT JOIN is narrowed by b.deleteflag=0, so share rows without an undeleted
		// infopiece drop out.
		sql.append("SELECT a.infoid,a.fromperson,a.sharechannel,a.labeltime,b.nodeid,b.fullpathlist,b.localtitle FROM pips.userecordview a")
				.append(" LEFT JOIN pips.infopiece b on a.infoid=b.infoid WHERE a.type=2 and b.deleteflag=0");
		if (infoidList != null && !infoidList.isEmpty()) {
			sql.append(" and b.infoid in(").append(Utils.changeListToString(infoidList)).append(")");
		}
		// Newest share first; the bulk callers keep this order in their results.
		sql.append(" order by a.createtime desc;");
		return getArray(sql.toString());
	}

	
	public List<ContactPerson> queryAllShareRecordPersons() throws Exception {
		// A null id list means all share records.
		JSONArray array = queryShareRecord(null);
		List<ContactPerson> ret = new ArrayList<ContactPerson>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsono = array.optJSONObject(i);
			String fullpathlist = jsono.optString("fullpathlist");
			//过滤非关联信息对象
			if(isAppData(fullpathlist)) {continue;}
			ret.addAll(parseShareRecordPersons(jsono));
		}

		return ret;
	}

	public List<ContactRelationInfo> queryAllHasPersonShareRecordInfos() throws Exception {
		
		JSONArray array = queryShareRecord(null);
		List<ContactRelationInfo> ret = new ArrayList<ContactRelationInfo>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsono = array.optJSONObject(i);
			String fullpathlist = jsono.optString("fullpathlist");
			//过滤非关联信息对象
			if(isAppData(fullpathlist)) {continue;}
			String nodeid = jsono.optString("nodeid");
			// The share's labeltime, not the infopiece modifydate, becomes the relation info's
			// time.
			Date updatedtime = DataStoreUtil.getDateFromString(jsono.optString("labeltime"));

			String relInfoid = jsono.optString("infoid");
			String localtitle = jsono.optString("localtitle");

			// One relation info per share row, so an infoid shared several times appears several
			// times in the result.
			ContactRelationInfo relInfo = new ContactRelationInfo(relInfoid, nodeid, localtitle,
					PersonSourceTypeEnum.SHARE_TO, updatedtime);

			List<ContactPerson> personList = parseShareRecordPersons(jsono);
			relInfo.setPersonList(personList);
			ret.add(relInfo);
		}
		return ret;
	}
	
	/**
	 * 查询旅行记录
	 * @return
	 * @throws Exception
	 */
	public JSONArray queryTravelRecord(List<String> infoidList) throws Exception{
		StringBuilder sql = new StringBuilder();
		sql.append(
				"SELECT infoid,nodeid,fullpathlist,localtitle,modifydate,travelrecord FROM pips.infopiece i WHERE deleteflag=0")
				;
		if (infoidList != null && !infoidList.isEmpty()) {
			sql.append(" and i.infoid in(").append(Utils.changeListToString(infoidList)).append(")");
		}
		
		// A plain substring test on the raw travelrecord text.
		sql.append(" and travelrecord like '%retrieved%';");
		
		
		return getArray(sql.toString());
	}

	
	public List<ContactPerson> queryAllTravelRecordPersons() throws Exception {

		// A null id list means all retrieved travel records.
		JSONArray array = queryTravelRecord(null);
		List<ContactPerson> ret = new ArrayList<ContactPerson>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsono = array.optJSONObject(i);
			String fullpathlist = jsono.optString("fullpathlist");
			//过滤非关联信息对象
			if(isAppData(fullpathlist)) {continue;}

			ret.addAll(parseTravelRecordPersons(jsono));
		}

		return ret;
	}

	public List<ContactRelationInfo> queryAllHasPersonTravelRecordInfos() throws Exception {

		JSONArray array = queryTravelRecord(null);
		List<ContactRelationInfo> ret = new ArrayList<ContactRelationInfo>();

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsono = array.optJSONObject(i);
			String fullpathlist = jsono.optString("fullpathlist");
			//过滤非关联信息对象
			if(isAppData(fullpathlist)) {continue;}
			
			String nodeid = jsono.optString("nodeid");
			Date updatedtime = DataStoreUtil.getDateFromString(jsono.optString("modifydate"));

			String relInfoid = jsono.optString("infoid");
			String localtitle = jsono.optString("localtitle");

			// One relation info per infopiece row, tagged SHARE_FROM and timed by modifydate.
			ContactRelationInfo relInfo = new ContactRelationInfo(relInfoid, nodeid, localtitle,
					PersonSourceTypeEnum.SHARE_FROM, updatedtime);

			List<ContactPerson> personList = parseTravelRecordPersons(jsono);
			relInfo.setPersonList(personList);
			ret.add(relInfo);
		}
		return ret;
	}

	/**
	 * Returns null for a null or empty array but an empty list when every entry is skipped.
	 * parseExplorerPersons ignores the null case.
	 */
	public List<ContactWay> parseToContactWayObject(JSONArray array) {
		if (array == null || array.length() < 1) {
			return null;
		}
		List<ContactWay> ret = new ArrayList<ContactWay>();
		for (int i = 0; i < array.length(); i++) {

			try {

				JSONObject jsonChannelData = array.getJSONObject(i);
				// Entries are skipped when the channel type is missing, unknown to
				// ChannelType.getEnumByValue, or when accounts is missing, empty or "[]".
				if (jsonChannelData.isNull("channelType") || jsonChannelData.optString("channelType").isEmpty()) {
					continue;
				}
				ChannelType channelType = ChannelType.getEnumByValue(jsonChannelData.optString("channelType"));
				if (channelType == null) {
					continue;
				}
				if (jsonChannelData.isNull("accounts") || jsonChannelData.optString("accounts").isEmpty()
						|| jsonChannelData.optString("accounts").equals("[]")) {
					continue;

				}

				ContactWay contactWay = new ContactWay();
				contactWay.setChannelType(channelType);
				contactWay.setAccounts(jsonChannelData.optJSONArray("accounts").getList());
				contactWay.setChannelAccount(jsonChannelData.optString("channelAccount"));

				ret.add(contactWay);
			} catch (JSONException ex) {
				// A malformed entry is logged and skipped, and the loop moves on to the next one.
				log.error(OriLog.logStack(ex));
			}
		}

		return ret;
	}

	/**
	 * True when any contact way's accounts contain the current cloud user's id, compared with
	 * List.contains. It is false when there is no current user or user id.
	 */
	private boolean isUserSelf(List<ContactWay> contactWays) {
		if (contactWays == null || contactWays.isEmpty()) {
			return false;
		}
		String userid = null;
		DordeniaCloudUser currentUser = CloudUserManageService.getInstance().getCurrentUser();
		if (currentUser != null) {
			userid = currentUser.getUserId();
		}
		if (userid == null) {
			return false;
		}
		for (int i = 0; i < contactWays.size(); i++) {
			ContactWay contactWay = contactWays.get(i);
			if (contactWay.getAccounts() != null && contactWay.getAccounts().contains(userid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides only for a list with exactly one person, by that person's contact ways.
	 */
	private boolean isUserSelfByPerson(List<ContactPerson> personList) {
		if (personList == null || personList.size() != 1) {
			return false;
		}
		ContactPerson person = personList.get(0);
		return isUserSelf(person.getContactWays());
	}

	
	/**
	 * 主题或主语列表归类，名称相同的归为一类
	 * @param jsono
	 * @param fieldList
	 * @return
	 */
	public List<ContactPerson> parseMainstructPersons(JSONObject jsono, List<String> fieldList) {
		// Splits each named field of structeddata into names and makes one person per distinct
		// name. All of them share a single MAINSTRUCT relation info.
		List<ContactPerson> ret = new ArrayList<ContactPerson>();

		try {
			// If structeddata is not a JSON object, the exception is logged and the empty list is
			// returned.
			JSONObject mainstruct = new JSONObject(jsono.optString("structeddata"));
			String relInfoid = jsono.optString("infoid");
			String localtitle = jsono.optString("localtitle");
			String nodeid = jsono.optString("nodeid");
			Date updatedtime = DataStoreUtil.getDateFromString(jsono.optString("modifydate"));

			ContactRelationInfo relInfo = new ContactRelationInfo(relInfoid, nodeid, localtitle,
					PersonSourceTypeEnum.MAINSTRUCT, updatedtime);

			String fieldname = null;
			String name = null;
			List<String> filter=new ArrayList<String>();
			// Fields are read in list order, so when a name appears in two fields, the first field
			// produces it.
			for (int j = 0; j < fieldList.size(); j++) {
				fieldname = fieldList.get(j);
				if (!mainstruct.isNull(fieldname) && !mainstruct.optString(fieldname).isEmpty()
						&& mainstruct.opt(fieldname) != JSONObject.NULL) {
					String personStr = mainstruct.optString(fieldname);
					// Example: "Li, Wang；Li" splits to "Li", " Wang", "Li". After trimming and the
					// filter check this gives two persons, Li and Wang.
					String[] names = personStr.trim().split(",|，|;|；|。");
					for (int i = 0; i < names.length; i++) {
						name = names[i].trim();
						if (!name.isEmpty()) {
							
							if(!filter.contains(name)) {
								ContactPerson person = new ContactPerson(null, name, null, relInfoid,
										PersonSourceTypeEnum.MAINSTRUCT, updatedtime);
								person.addRelationInfo(relInfo);
								
								ret.add(person);//相同名称的只加一次
								
								filter.add(name);
							}
							
						}
					}
				}
			}

		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}

		return ret;

	}

	/**
	 * 关联信息人物列表
	 * @param jsono
	 * @return
	 */
	public List<ContactPerson> parseExplorerPersons(JSONObject jsono)  {
		// data must hold a JSON array of person objects. Null, empty, an empty JSON string literal
		// and "null" all give an empty list.
		List<ContactPerson> ret = new ArrayList<ContactPerson>();
		if (jsono.isNull("data") || jsono.optString("data").isEmpty() || jsono.optString("data").equals("\"\"")
				|| jsono.optString("data").equals("null")) {
			return ret;
		}
		try {
			JSONArray personFieldData = new JSONArray(jsono.optString("data"));

			String relInfoid = jsono.optString("infoid");
			String localtitle = jsono.optString("localtitle");
			String nodeid = jsono.optString("nodeid");
			Date updatedtime = DataStoreUtil.getDateFromString(jsono.optString("modifydate"));

			// One relation info is shared by every person parsed from this row.
			ContactRelationInfo relInfo = new ContactRelationInfo(relInfoid, nodeid, localtitle,
					PersonSourceTypeEnum.MAINSTRUCT, updatedtime);
			

			for (int j = 0; j < personFieldData.length(); j++) {
				JSONObject subPerson = personFieldData.optJSONObject(j);
				String name = subPerson.optString("name");
				String contactId = subPerson.optString("contactId");
				// When contactId is empty, infoId stands in; an entry lacking both ids and a name
				// is skipped.
				if (contactId.isEmpty()) {
					contactId = subPerson.optString("infoId");
				}
				if (contactId.isEmpty() && name.isEmpty()) {// 无效数据
					continue;
				}
				
					ContactPerson person = new ContactPerson(contactId, name, null, relInfoid,PersonSourceTypeEnum.MAINSTRUCT, updatedtime);
					// contactWays is read as a string and reparsed as a JSON array. An empty
					// result from parseToContactWayObject still replaces the person's ways, but
					// null does not.
					if (!subPerson.isNull("contactWays") 
							&& !subPerson.optString("contactWays").isEmpty()
							&& !subPerson.optString("contactWays").equals("null")) {
						List<ContactWay> contactWays = parseToContactWayObject(new JSONArray(subPerson.optString("contactWays")));
						if(contactWays!=null) {
							person.setContactWays(contactWays);
						}
					}
					
					person.addRelationInfo(relInfo);
					ret.add(person);
				
				
			}
		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;
	}

	public List<ContactPerson> parseShareRecordPersons(JSONObject jsono) {

		List<ContactPerson> ret = new ArrayList<ContactPerson>();

		// Rows whose sharechannel maps to no channel type yield no persons at all.
		String channelType = getChannelTypeByShareChannel(jsono.optString("sharechannel"));
		if (channelType == null) {
			return ret;
		}

		String relInfoid = jsono.optString("infoid");
		String localtitle = jsono.optString("localtitle");
		String nodeid = jsono.optString("nodeid");

		Date updatedtime = DataStoreUtil.getDateFromString(jsono.optString("labeltime"));
		ContactRelationInfo relInfo=new ContactRelationInfo(relInfoid, nodeid, localtitle,
				PersonSourceTypeEnum.SHARE_TO, updatedtime);

		// Parses fromperson entries such as "name<account><contactid:id>" separated by ';'.
		List<SharePersonData> personData = analysisSharePersonAccount(jsono.optString("fromperson"));
		if (personData == null || personData.isEmpty()) {
			return ret;
		}
		for (int j = 0; j < personData.size(); j++) {
			SharePersonData subPerson = personData.get(j);
			String name = subPerson.getName();
			// Every person from one row gets the same channel, paired with that person's own
			// account.
			ContactWay contactWay = new ContactWay(ChannelType.getEnumByValue(channelType),
					subPerson.getAccount());

			ContactPerson person = new ContactPerson(subPerson.getContactId(), name, contactWay, relInfoid,
					PersonSourceTypeEnum.SHARE_TO, updatedtime);
			person.addRelationInfo(relInfo);
			
			ret.add(person);
		}

		return ret;
	}

	public List<ContactPerson> parseTravelRecordPersons(JSONObject jsono) {

		List<ContactPerson> ret = new ArrayList<ContactPerson>();

		String relInfoid = jsono.optString("infoid");
		String localtitle = jsono.optString("localtitle");
		String nodeid = jsono.optString("nodeid");

		// The infopiece modifydate becomes the time of both the persons and the relation info.
		Date updatedtime = DataStoreUtil.getDateFromString(jsono.optString("modifydate"));

		ContactRelationInfo relInfo = new ContactRelationInfo(relInfoid, nodeid, localtitle,
				PersonSourceTypeEnum.SHARE_FROM, updatedtime);

		// Yields at most one person: the latest delivered travel entry.
		List<SharePersonData> personData = analysisTravelPersonAccount(jsono.optString("travelrecord"));
		if (personData == null || personData.isEmpty()) {
			return ret;
		}
		for (int j = 0; j < personData.size(); j++) {
			SharePersonData subPerson = personData.get(j);
			String name = subPerson.getName();
			// The channel comes from each travel entry and may be null when
			// analysisTravelPersonAccount could not find one.
			ContactWay contactWay = new ContactWay(ChannelType.getEnumByValue(subPerson.getChannelType()), subPerson.getAccount());

			ContactPerson person = new ContactPerson(subPerson.getContactId(), name, contactWay, relInfoid,
					PersonSourceTypeEnum.SHARE_FROM, updatedtime);
			person.addRelationInfo(relInfo);
			ret.add(person);
		}

		return ret;
	}

	/**
	 * Returns null for null or blank input, otherwise a possibly empty list. Entries without a
	 * name are skipped.
	 */
	public List<SharePersonData> analysisSharePersonAccount(String personData) {

		if (personData == null || personData.trim().isEmpty()) {
			return null;
		}
		List<SharePersonData> ret = new ArrayList<SharePersonData>();
		// Only the ASCII ';' separates entries; blank pieces are skipped below.
		String[] personStrs = personData.split(";");
		String name;
		String account;
		String person;
		String contactid;
		String contactidKey = "<contactid:";
		int contactIndex;
		for (int i = 0; i < personStrs.length; i++) {
			name = "";
			account = null;
			contactid = null;
			person = personStrs[i];
			if (person.trim().isEmpty()) {
				continue;
			}
			// 格式: name<account> 或 name<account><contactid:id>
			contactIndex = person.indexOf(contactidKey);
			if (contactIndex > -1) {
				contactid = person.substring(contactIndex + contactidKey.length(), person.length() - 1);
				person = person.substring(0, contactIndex);
			}
			if (person.indexOf('<') > -1 && person.indexOf('>') > -1) {
				name = person.substring(0, person.lastIndexOf('<'));
				account = person.substring(person.lastIndexOf('<') + 1, person.length() - 1);
			} else {
				name = person;
			}
			if (name.isEmpty()) {
				continue;
			}
			if (account == null) {
				account = name;// 没有账号时用姓名作为账号
			}
			SharePersonData sharePersonData = new SharePersonData(name, account);
			sharePersonData.setContactId(contactid);
			ret.add(sharePersonData);
		}
		return ret;
	}

	public List<SharePersonData> analysisTravelPersonAccount(String travelrecordData) {

		// Returns null for blank input and for fewer than two entries. Otherwise it returns a list
		// with one entry, or an empty list if no entry has a deliverytime or the text is not a
		// JSON array.
		if (travelrecordData == null || travelrecordData.trim().isEmpty()) {
			return null;
		}
		List<SharePersonData> ret = new ArrayList<SharePersonData>();
		try {
			JSONArray travelRecords = new JSONArray(travelrecordData);
			// 少于两条旅行记录的不处理
			if (travelRecords.length() < 2) {
				// Callers treat null and an empty list the same, as having no persons.
				return null;
			}
			// 从最新的记录取值，只取一条
			int len = travelRecords.length();
			// Walks from the end and stops at the first entry that has a deliverytime.
			for (int i = len - 1; i >= 0; i--) {
				JSONObject record = travelRecords.optJSONObject(i);

				if (record.isNull("deliverytime")) {
					continue;
				}
				String name = record.optString("personname");
				String account = null;
				String accountData = record.optString("deliverychannel");


				// 如果无法从发送渠道得到channelType，则从老的账号字段中取值
				String channelType = getChannelTypeByShareChannel(accountData);
				// If the channel text does not identify a channel, userid, then emailbox, supply
				// account and channel. If neither is present, both stay null.
				if (channelType == null) {
					if (!record.isNull("userid")) {
						account = record.optString("userid");
						channelType = "cydowcloud";
					} else if (!record.isNull("emailbox")) {
						account = record.optString("emailbox");
						channelType = "email";
					}
				} else {
					// 从发送渠道中解析出尖括号内的账号
					if (accountData != null && accountData.indexOf("<") > -1) {
						account = accountData.substring(accountData.lastIndexOf('<') + 1, accountData.length() - 1);
					}
				}
				
				SharePersonData sharePersonData = new SharePersonData(name, account, channelType);
				ret.add(sharePersonData);
				return ret;
			}

		} catch (JSONException ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;

	}

	/**
	 * Tests each channel marker text in turn and returns at the first one found, so text
	 * containing two markers maps to the earlier branch. Text with none gives null.
	 */
	public String getChannelTypeByShareChannel(String shareChannel) {

		if (shareChannel == null || shareChannel.trim().isEmpty()) {
			return null;
		}
		if (shareChannel.indexOf("慧影") > -1) {
			return "cydowcloud";
		} else if (shareChannel.indexOf("邮件") > -1) {
			return "email";
		} else if (shareChannel.indexOf("库外复制") > -1) {
			return "local_pc";
		} else {
			return null;
		}
	}
	
	
	/**
	 * 根据联系人id（userid或邮箱地址），查询有联系人物的社交信息
	 */
	public List<ContactRelationInfo> querySocialRecordsByContactid(String contactId) {

		List<ContactRelationInfo> ret = new ArrayList<ContactRelationInfo>();

		try {
			// A null or empty id returns at once, without querying.
			if (contactId == null || contactId.isEmpty()) {
				return ret;
			}
			JSONArray arrayRecord = queryAllSocialRecords();
			if (arrayRecord.length() < 1) {
				return ret;
			}

			List<String> infoidList = new ArrayList<String>();
			int size = arrayRecord.length();

			// 先缓存，提高查询效率
			for (int i = 0; i < size; i++) {
				// Social-record ids are gathered first, so person rows can be intersected with
				// them.
				infoidList.add(arrayRecord.optJSONObject(i).optString("infoid"));
			}
			// 转义单引号，防止SQL注入
			String escapedContactId = contactId.replace("'", "''");
			StringBuilder sql = new StringBuilder();
			// relationinfoids is matched with LIKE around the id, so any stored value that
			// contains it as a substring matches. The query returns the distinct scene-prefix
			// infoids.
			sql.append("select substring(p.sceneid,1,position('.' in p.sceneid)-1) as infoid from ")
					.append("explorer.person p where relationinfoids like '%").append(escapedContactId).append("%'")
					.append(" group by infoid;");
			JSONArray arrayPerson = getArray(sql.toString());
			if (arrayPerson.length() < 1) {
				return ret;
			}
			List<String> hasPersonInfoidList = new ArrayList<String>();
			int size1 = arrayPerson.length();
			for (int i = 0; i < size1; i++) {
				String infoid = arrayPerson.optJSONObject(i).optString("infoid");
				// Keeps only infoids that are also social records; List.contains makes this a
				// linear scan per row.
				if (infoidList.contains(infoid)) {
					hasPersonInfoidList.add(infoid);
				}
			}
			int size2 = arrayRecord.length();
			for (int i = 0; i < size2; i++) {
				JSONObject recordData = arrayRecord.optJSONObject(i);
				String infoid = recordData.optString("infoid");
				// Walks the social records rather than the person rows, so the result follows the
				// record query's order.
				if (!hasPersonInfoidList.contains(infoid)) {
					continue;
				}
				

				// A null person list makes the relation info carry no persons and leaves the title
				// unsplit.
				ContactRelationInfo relInfo = createContactRelationInfoOfSocialRecord(recordData, null);
				ret.add(relInfo);

			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;
	}
	
	/**
	 * 根据联系人id（userid或邮箱地址），查询有数据引用的备忘信息
	 */
	public List<String> queryTodoInfoidsByContactid(String contactId) {

		List<String> ret = new ArrayList<String>();

		try {
			if (contactId == null || contactId.isEmpty()) {
				return ret;
			}
			//查询所有备忘
			StringBuilder sql=new StringBuilder();
			// Collects every undeleted infoid under the [2005] path marker.
			sql.append("SELECT infoid FROM pips.infopiece WHERE deleteflag=0 and fullpathlist like '%[2005]%';");
			JSONArray array = getArray(sql.toString());
			if(array.length()<1) {
				return ret;
			}
			
			List<String> todoInfoidList=new ArrayList<String>();
			int size=array.length();
			for(int i=0;i<size;i++) {
				todoInfoidList.add(array.optJSONObject(i).optString("infoid"));
			}
			
			//过滤关联人脉信息有该用户的数据
			// 转义单引号，防止SQL注入
			String escapedContactId = contactId.replace("'", "''");
			// The builder is cleared and reused for the person query.
			sql.delete(0, sql.length());
			sql.append("select substring(p.sceneid,1,position('.' in p.sceneid)-1) as infoid from ")
			.append("explorer.person p where relationinfoids like '%").append(escapedContactId).append("%'")
			.append(" group by infoid;");
			array = getArray(sql.toString());
			if (array.length() < 1) {
				return ret;
			}

			int size1 = array.length();
			for (int i = 0; i < size1; i++) {
				String infoid = array.optJSONObject(i).optString("infoid");
				if (todoInfoidList.contains(infoid) && !ret.contains(infoid)) {
					ret.add(infoid);
				}
			}
			
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * An inner, non-static class that holds one person parsed from share or travel text.
	 * channelType is set only by the three-argument constructor, and contactId only through its
	 * setter.
	 */
	class SharePersonData {

		private String name;
		private String account;

		private String channelType;
		private String contactId;

		/**
		 * Used for travel entries, where the channel comes from each entry and may be null.
		 */
		public SharePersonData(String name,String account,String channelType) {
			super();
			this.name = name;
			this.account = account;
			this.channelType = channelType;
		}
		
		/**
		 * Used for share entries, whose channel is decided per row by the caller, so channelType
		 * stays null.
		 */
		public SharePersonData(String name, String account) {
			super();
			this.name = name;
			this.account = account;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getChannelType() {
			return channelType;
		}

		public void setChannelType(String ChannelType) {
			this.channelType = ChannelType;
		}

		public String getContactId() {
			return contactId;
		}

		public void setContactId(String contactId) {
			this.contactId = contactId;
		}

	}

}
