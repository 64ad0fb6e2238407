package com.dordenia.app.contacts.access;

import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsGroupRelation;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.data.entity.ContactsVcardSharePerson;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datastore.util.LocalDBUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataAccess {

	protected static Logger logger = OriLog.getLogger(DataAccess.class);

	private static DataAccess inst = null;

	public synchronized static DataAccess getInstance() {
		if (inst == null) {
			inst = new DataAccess();
		}
		return inst;
	}

	private static SQLStorageService service;

	private DataAccess() {
		service = SQLStorageFactory.getService(DataBaseType.USER);
		/**
		 * put all tables
		 */
		clazzMap.put(ContactsVcard.class, "contacts.vcard");
		clazzMap.put(ContactsContact.class, "contacts.contact");
		clazzMap.put(ContactsProperty.class, "contacts.properties");
		clazzMap.put(ContactsGroup.class, "contacts.group");
		clazzMap.put(ContactsGroupRelation.class,
				"contacts.group_relation");
		clazzMap.put(SearchRecord.class, "contacts.searchrecord");
		clazzMap.put(ContactsInitVcard.class, "contacts.initvcard");
		clazzMap.put(ContactsLatestPerson.class, "contacts.latestperson");
		clazzMap.put(ContactsVcardSharePerson.class, "contacts.vcardshareperson");

	}

	private HashMap<Class, String> clazzMap = new HashMap<Class, String>();

	/**
	 * get table name from a given class
	 * 
	 * @param <T>
	 * 
	 * @param tClass
	 * @return
	 */
	public <T> String getTableName(Class<T> tClass) {
		return clazzMap.get(tClass);
	}


	/**
	 * the function is for save a entity into local db
	 * 
	 * @param entity
	 * @return
	 */
	public <T> Boolean saveEntity(T entity) {
		Boolean ret = false;
		try {
			JSONObject saveRet = service.insert(clazzMap.get(entity.getClass()),
					JsonUtil.entityToJson(entity, true, true));
			if (saveRet.getInt(RET) == SUCCESS) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * the function is for save a jsonobject into local db
	 * 
	 * @param entity
	 * @return
	 */
	public Boolean saveEntityByJson(String tableName, JSONObject entity) {
		Boolean ret = false;
		try {
			JSONObject saveRet = service.insert(tableName, entity);
			if (saveRet.getInt(RET) == SUCCESS) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * the function is for save a list of entities into local db
	 * 
	 * @param entities
	 * @return
	 */
	public <T> Boolean saveEntities(List<T> entities) {
		Boolean ret = false;
		if (entities == null || entities.isEmpty()) {
			return true;
		}
		try {
			Set<String> keySet = new HashSet<String>();
			for (Object object : entities) {
				JSONObject json = JsonUtil.entityToJson(object, true, true);
				keySet.addAll(json.getMap().keySet());
			}
			List<String> keys = new ArrayList<String>(keySet);

			String fields = " (";
			for (String key : keys) {
				fields += key + ",";
			}
			fields = fields.substring(0, fields.length() - 1);
			fields += ") ";

			String values = "values ";
			for (Object object : entities) {
				JSONObject json = JsonUtil.entityToJson(object, true, true);
				values += "(";
				for (String key : keys) {
					if (json.isNull(key)) {
						// an empty date or binary field goes in as NULL, as the single insert writes it
						values += "NULL,";
					} else if (json.opt(key) instanceof String) {
						values += "'"
								+ DataStoreUtil.sqlEscapeSingleQuote(json
										.optString(key)) + "',";
					} else if (json.opt(key) instanceof byte[]) {
						byte[] binary = (byte[]) json.opt(key);
						values += "'binary("
								+ Utils.binaryToString(binary)
								+ ")',";
					}
					else {
						// a contact's origin, presrc and morefields come as JSON objects: quoted as the single insert quotes them
						values += LocalDBUtil.getSqlStr(json.opt(key)) + ",";
					}
				}
				values = values.substring(0, values.length() - 1);
				values += "),";
			}
			values = values.substring(0, values.length() - 1);

			JSONObject saveRet = service.executeSQL("insert into "
					+ clazzMap.get(entities.get(0).getClass()) + fields + values);

			if (saveRet.getInt(RET) == SUCCESS) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * the function is for save a list of entities into local db
	 * 
	 * @param entities
	 * @return
	 */

	public Boolean saveEntitiesByJson(String tableName,
			List<JSONObject> entities) {
		Boolean ret = false;
		if (entities == null || entities.isEmpty()) {
			return true;
		}

		try {
			Set<String> keySet = new HashSet<String>();
			for (JSONObject object : entities) {
				keySet.addAll(object.getMap().keySet());
			}
			List<String> keys = new ArrayList<String>(keySet);

			String fields = " (";
			for (String key : keys) {
				fields += key + ",";
			}
			fields = fields.substring(0, fields.length() - 1);
			fields += ") ";

			String values = "values ";
			for (JSONObject json : entities) {
				values += "(";
				for (String key : keys) {
					if (json.isNull(key)) {
						values += "NULL,";
					} else if (json.opt(key) instanceof String) {
						values += "'"
								+ DataStoreUtil.sqlEscapeSingleQuote(json
										.optString(key)) + "',";

					} else if (json.opt(key) instanceof byte[]) {
						byte[] binary = (byte[]) json.opt(key);
						values += "'binary("
								+ Utils.binaryToString(binary)
								+ ")',";
					} 
					else {
						values += LocalDBUtil.getSqlStr(json.opt(key)) + ",";
					}
				}
				values = values.substring(0, values.length() - 1);
				values += "),";
			}
			values = values.substring(0, values.length() - 1);
			JSONObject saveRet = service.executeSQL("insert into " + tableName
					+ fields + values);
			if (saveRet.getInt(RET) == SUCCESS) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * delete entities in local db based on a given filters
	 * 
	 * @param clazz
	 * @param filters
	 * @return
	 */
	public <T> Boolean delEntity(Class<T> clazz, HashMap<String, Object> filters) {
		Boolean ret = false;
		try {
			JSONObject saveRet = service.delete(clazzMap.get(clazz), getFilter(filters));
			if (saveRet.getInt(RET) == SUCCESS) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * update entity in local db based on a given filters
	 * 
	 * @param entity
	 * @param filters
	 * @return
	 */
	public <T> Boolean updateEntity(T entity, HashMap<String, Object> filters) {
		Boolean ret = false;
		try {
			JSONObject saveRet = service.update(clazzMap.get(entity.getClass()),
					JsonUtil.entityToJson(entity, true, true),
					getFilter(filters));
			if (saveRet.getInt(RET) == SUCCESS) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * update entity in local db based on a given filters,this method will just
	 * put the fields which not null
	 * 
	 * @param entity
	 * @param filters
	 * @return
	 */
	public <T> Boolean updateEntities(T entity, HashMap<String, Object> filters) {
		Boolean ret = false;
		try {
			JSONObject saveRet = service.update(clazzMap.get(entity.getClass()),
					JsonUtil.entityToJson(entity, false, true),
					getFilter(filters));
			if (saveRet.getInt(RET) == SUCCESS) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}

	/**
	 * get entities in local db based on a given filters ,transfer to entity
	 * 
	 * @param clazz
	 * @param filters
	 * @param orderby
	 * @return
	 */
	public <T> List<T> get(Class<T> clazz, HashMap<String, Object> filters,
			String orderby) {
		return get(clazz, "*", filters, orderby);
	}

	/**
	 * get entities in local db based on a given filters ,transfer to entity
	 * 
	 * @param clazz
	 * @param fieldlists
	 * @param filters
	 * @param orderby
	 * @return
	 */
	public <T> List<T> get(Class<T> clazz, String fieldlists,
			HashMap<String, Object> filters, String orderby) {
		return get(clazz, fieldlists, getFilter(filters), orderby);
	}

	/**
	 * get entities in local db based on a given condition ,transfer to entity
	 * 
	 * @param clazz
	 * @param fieldlists
	 * @param condition
	 * @param orderby
	 * @return
	 */
	public <T> List<T> get(Class<T> clazz, String fieldlists, String condition,
			String orderby) {
		List<T> entitys = new ArrayList<T>();
		try {
			JSONObject query = service.query(clazzMap.get(clazz), fieldlists, condition, orderby);
			if (query.getInt(RET) == SUCCESS) {
				JSONArray dataArray = query.optJSONArray(RESULT_JSON_ARRAY);
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						entitys.add(JsonUtil.jsonToEntity(
								dataArray.getJSONObject(i), clazz));
					}
				}
			}
		} catch (JSONException ex) {
			logger.error(ex);
		}

		return entitys;
	}

	/**
	 * get count os specified condition in local db
	 * 
	 * @param clazz
	 * @param filters
	 * @return
	 */
	public int count(Class clazz, HashMap<String, Object> filters) {
		try {
			JSONObject query = service.query(clazzMap.get(clazz), "count(*)", getFilter(filters), "");
			if (query.getInt(RET) == SUCCESS) {
				JSONArray dataArray = query.optJSONArray(RESULT_JSON_ARRAY);
				if (dataArray != null && dataArray.length() > 0) {
					return dataArray.getJSONObject(0).optInt("count(*)");
				}
			}
		} catch (JSONException ex) {
			logger.error(ex);
		}

		return 0;
	}

	/**
	 * search entities in local db with like statements built from the given
	 * filters
	 * 
	 * @param clazz
	 * @param filters
	 * @return
	 */
	public <T> List<T> search(Class<T> clazz, HashMap<String, Object> filters,
			boolean conditionAnd, String moreCondition, String orderby) {
		List<T> entitys = new ArrayList<T>();
		if (moreCondition == null) {
			moreCondition = "";
		}
		try {
			JSONObject query = service.query(
					clazzMap.get(clazz), "*",
					getLike(filters, conditionAnd) + moreCondition, orderby);
			if (query.getInt(RET) == SUCCESS) {
				JSONArray dataArray = query.optJSONArray(RESULT_JSON_ARRAY);
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						entitys.add(JsonUtil.jsonToEntity(
								dataArray.getJSONObject(i), clazz));
					}
				}
			}
		} catch (JSONException ex) {
			logger.error(ex);
		}
		return entitys;
	}

	/**
	 * use this method will return a entity list
	 * 
	 * @param clazz
	 * @param sql
	 * @return
	 */

	public <T> List<T> excuteSQL(Class<T> clazz, String sql) {
		List<T> entitys = new ArrayList<T>();
		if (sql == null || sql.isEmpty()) {
			return entitys;
		}
		try {
			JSONObject query = service.executeSQL(sql);
			if (query.getInt(RET) == SUCCESS) {
				JSONArray dataArray = query.optJSONArray(RESULT_JSON_ARRAY);
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						entitys.add(JsonUtil.jsonToEntity(
								dataArray.getJSONObject(i), clazz));
					}
				}
			}
		} catch (JSONException ex) {
			logger.error(ex);
		}
		return entitys;
	}

	/**
	 * use this method will return a jsonarray
	 * 
	 * @param sql
	 * @return
	 */
	public JSONArray excuteSQL(String sql) {
		try {
			JSONObject query = service.executeSQL(sql);
			if (query.getInt(RET) == SUCCESS) {
				return query.optJSONArray(RESULT_JSON_ARRAY);
			}
		} catch (JSONException ex) {
			logger.error(ex);
			return null;
		}
		return null;
	}

	/**
	 * Runs an insert, update or delete statement; true when it succeeded.
	 */
	public boolean excuteUpdate(String sql) {
		try {
			JSONObject ret = service.executeSQL(sql);
			return ret.getInt(RET) == SUCCESS;
		} catch (JSONException ex) {
			logger.error(ex);
			return false;
		}
	}

	/**
	 * Runs the statements in one transaction; true when all succeeded.
	 */
	public boolean executeBatchSQLs(List<String> sqls) {
		try {
			JSONObject ret = service.executeBatchSQLs(sqls, true);
			return ret.getInt(RET) == SUCCESS;
		} catch (JSONException ex) {
			logger.error(ex);
			return false;
		}
	}

	/**
	 * create a sql statement based on a given filter
	 * 
	 * @param filters
	 * @return
	 */
	public static String getFilter(HashMap<String, Object> filters) {
		if (filters == null || filters.isEmpty()) {
			return null;
		}
		Set<String> keys = filters.keySet();
		StringBuilder filter = new StringBuilder();
		String and = " and ";
		for (String key : keys) {
			if (filter.length() > 0) {
				filter.append(and);
			}
			Object value = filters.get(key);
			if (value instanceof List) {
				filter.append(key).append(" in ");
			} else {
				filter.append(key).append(" = ");
			}
			if (value == null) {
				filter.append("null");
				continue;
			}
			String val = null;
			if (value instanceof Integer) {
				val = "" + (Integer) value;
			} else if (value instanceof Float) {
				val = "" + (Float) value;
			} else if (value instanceof Double) {
				val = "" + (Double) value;
			} else if (value instanceof Long) {
				val = "" + (Long) value + "L";
			} else if (value instanceof Date) {
				val = DataStoreUtil.getStringFromDate((Date) value);
			} else if (value instanceof Boolean) {
				val = ((Boolean) value).booleanValue() ? "1" : "0";
			} else if (value instanceof List) {
				@SuppressWarnings("unchecked")
				List<?> list = (List<?>) value;
				val = "(";
				for (int i = 0; i < list.size(); i++) {
					String string = DataStoreUtil
							.sqlEscapeSingleQuote(String.valueOf(list.get(i)));
					if (i > 0) {
						val += ",";
					}
					val += "'" + string + "'";
				}
				val += ")";
			} else {
				filter.append("'");
				filter.append(DataStoreUtil.sqlEscapeSingleQuote(value
						.toString()));
				filter.append("'");
			}
			if (val != null) {
				filter.append(val.toString());
			}
		}
		return filter.toString();
	}

	/**
	 * create a like statement based on a given condition
	 * 
	 * @param filters
	 * @param conditionAnd
	 *            if true this method will join the like statements with
	 *            "and", otherwise with "or"
	 * @return
	 */
	public static String getLike(HashMap<String, Object> filters,
			boolean conditionAnd) {
		if (filters == null || filters.isEmpty()) {
			return "";
		}
		Set<String> keys = filters.keySet();
		StringBuilder filter = new StringBuilder();
		String and = " or ";
		if (conditionAnd) {
			and = " and ";
		}
		for (String key : keys) {
			Object value = filters.get(key);
			if (value == null) {
				continue;
			}
			String like = DataStoreUtil.sqlEscapeLikeSelect(value.toString()
					.replaceAll("\"", "").replaceAll("[\\[\\]]", ""));
			if (like.isEmpty()) {
				continue;
			}
			if (filter.length() > 0) {
				filter.append(and);
			}
			filter.append(key).append(" like ");
			filter.append("'%");
			filter.append(like);
			filter.append("%'").append(DataStoreUtil.SQL_ESCAPE);

		}
		return filter.toString();
	}

	private static final String RESULT_JSON_ARRAY = "result";
	private static final String RET = "returncode";

	// 1 means succeed
	private static final Integer SUCCESS = 1;

}
