/*
 * Wraps SQLStorageService as a lazily created singleton that stores and loads contact entities,
 * choosing the table from the entity's class and prefixing it with "user.". Writes go through
 * lDataConverter.entityToJson, and reads turn each returned JSON row back into an entity with
 * jDataConverter.jsonToEntity. Filter maps become SQL condition strings through getFilter (AND of
 * equality or IN clauses) or getLike (OR of LIKE clauses). Every call reports success only when
 * the storage reply has returncode 1; any other code or a JSONException gives false or an empty
 * list instead of an exception.
 */
package com.dordenia.app.contacts.access;

import com.dordenia.app.contacts.data.converter.JDataConverter;
import com.dordenia.app.contacts.data.converter.LDataConverter;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.framework.datastore.service.FileStorageService;
import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataAccess {

	protected static Logger logger = OriLog.getLogger(DataAccess.class);
	private static DataAccess inst = null;
	/**
	 * Static, but assigned only in the private constructor, so these services exist only after the
	 * first getInstance call.
	 */
	private static SQLStorageService service;
	private static FileStorageService fileStorageService;
	/**
	 * Maps each entity class to its table name; only the two classes registered in the constructor
	 * resolve, and any other class yields the key "user.null".
	 */
	private HashMap<Class, String> clazzMap = new HashMap<Class, String>();
	private LDataConverter lDataConverter;
	private JDataConverter jDataConverter;

	/**
	 * 获取DataAccess的单一实例
	 *
	 * @return DataAccess
	 */
	public static synchronized DataAccess getInstance() {
		// Lazy creation under the synchronized method, so concurrent first calls still build a
		// single instance and run the constructor once.
		if (inst == null) {
			inst = new DataAccess();
		}
		return inst;
	}

	/**
	 * Constructor DataAccess
	 */
	private DataAccess() {
		service = SQLStorageService.getInstance();
		fileStorageService = FileStorageService.getInstance();
		lDataConverter = LDataConverter.getInstance();
		jDataConverter = JDataConverter.getInstance();
		this.clazzMap.put(ContactsVcard.class, "contacts_vcard");
		this.clazzMap.put(ContactsContact.class, "contacts_contact");
	}


	/**
	 * 插入一个Entity对象
	 *
	 * @param <T>
	 * @param entity
	 * @return Boolean
	 */
	public <T> Boolean saveEntity(T entity) {
		Boolean ret = false;
		try {
			// The entity's runtime class picks the table, so entity must be a ContactsVcard or a
			// ContactsContact; the entity is converted with flag true.
			JSONObject saveRet = service.insert("user."+clazzMap.get(entity.getClass()), lDataConverter.entityToJson(entity, true));
			// Any reply other than returncode 1 leaves ret false; a reply without returncode
			// throws JSONException and also ends in false.
			if (saveRet.getInt("returncode") == 1) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}


	/**
	 * 删除一个Entity对象的方法
	 *
	 * @param <T>
	 * @param entity
	 * @param filters
	 * @return Boolean
	 */
	public <T> Boolean delEntity(T entity, HashMap<String, Object> filters) {
		Boolean ret = false;
		try {
			// Only the entity's class is used, to pick the table; its fields are ignored and the
			// rows removed are chosen by filters alone.
			JSONObject saveRet = service.delete("user."+clazzMap.get(entity.getClass()), getFilter(filters));
			if (saveRet.getInt("returncode") == 1) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}


	/**
	 * 更新一个Entity对象，filters是查询时的过滤条件
	 *
	 * @param <T>
	 * @param entity
	 * @param filters
	 * @return Boolean
	 */
	public <T> Boolean updateEntity(T entity, HashMap<String, Object> filters) {
		Boolean ret = false;
		try {
			JSONObject saveRet = service.update("user."+clazzMap.get(entity.getClass()), lDataConverter.entityToJson(entity, true), getFilter(filters));
			if (saveRet.getInt("returncode") == 1) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}


	/**
	 * 更新符合过滤条件的多个Entity对象
	 * 
	 * @param <T>
	 * @param entity
	 * @param filters
	 * @return Boolean
	 */
	public <T> Boolean updateEntities(T entity, HashMap<String, Object> filters) {
		Boolean ret = false;
		try {
			// Same as updateEntity except the entity is converted with flag false.
			JSONObject saveRet = service.update("user."+clazzMap.get(entity.getClass()), lDataConverter.entityToJson(entity, false), getFilter(filters));
			if (saveRet.getInt("returncode") == 1) {
				ret = true;
			}
		} catch (JSONException ex) {
			logger.error(ex);
			ret = false;
		}
		return ret;
	}


	/**
	 * 从数据库中读取Entity对象列表，返回所有属性值
	 *
	 * @param <T>
	 * @param clazz
	 * @param filters
	 * @param orderby
	 * @return List<T>
	 */
	public <T> List<T> get(Class<T> clazz, HashMap<String, Object> filters, String orderby) {
		return get(clazz, "*", filters, orderby);
	}

	/**
	 * Converts the filter map with getFilter; a null or empty map becomes a null condition.
	 */
	public <T> List<T> get(Class<T> clazz, String fieldlists, HashMap<String, Object> filters, String orderby) {
		return get(clazz, fieldlists, getFilter(filters), orderby);
	}

	/**
	 * 按查询条件读取Entity对象列表
	 *
	 * @param <T>
	 * @param clazz
	 * @param fieldlists
	 * @param condition
	 * @param orderby
	 * @return List<T>
	 */
	public <T> List<T> get(Class<T> clazz, String fieldlists, String condition, String orderby) {
		List<T> entitys = new ArrayList<T>();
		JSONObject query;
		try {
			// fieldlists is passed through as the column list, for example "*" from the
			// three-argument overload.
			query = service.query("user."+clazzMap.get(clazz), fieldlists, condition, orderby);
			if (query.getInt("returncode") == 1) {
				JSONArray dataArray = query.optJSONArray("result");
				// A missing or empty "result" array leaves the list empty, so callers get an empty
				// list for no rows, failure and errors alike.
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						entitys.add((T) jDataConverter.jsonToEntity(dataArray.getJSONObject(i), clazz));
					}
				}
			}
		} catch (JSONException ex) {
			logger.error(ex);
		}
		return entitys;
	}


	/**
	 * Like get, but always selects "*" and builds an OR of LIKE clauses through getLike instead of
	 * an AND of equalities.
	 */
	public <T> List<T> search(Class<T> clazz, HashMap<String, Object> filters, String orderby) {
		List<T> entitys = new ArrayList<T>();
		JSONObject query;
		try {
			query = service.query("user."+clazzMap.get(clazz), "*", getLike(filters), orderby);
			if (query.getInt("returncode") == 1) {
				JSONArray dataArray = query.optJSONArray("result");
				if (dataArray != null && dataArray.length() > 0) {
					for (int i = 0; i < dataArray.length(); i++) {
						entitys.add((T) jDataConverter.jsonToEntity(dataArray.getJSONObject(i), clazz));
					}
				}
			}
		} catch (JSONException ex) {
			logger.error(ex);
		}
		return entitys;
	}


	/*
	 * @return 将多个属性变成SQL中的并列条件
	 */
	public static String getFilter(HashMap<String, Object> filters) {
		// Null is returned rather than an empty string, so callers pass no condition at all when
		// there are no filters.
		if (filters == null || filters.isEmpty())
			return null;
		Set<String> keys = filters.keySet();
		StringBuilder filter = new StringBuilder();
		String and = " and ";
		// Clauses follow HashMap iteration order, not insertion order; for {name: "Bob", age: 5}
		// the result may be "name = 'Bob' and age = 5" in either order.
		for (String key : keys) {
			if (filter.length() > 0) {
				filter.append(and);
			}
			Object value = filters.get(key);
			// The operator is chosen before the value is written, so a List gives "key in (...)"
			// and every other value, null included, gives "key = ...".
			if (value instanceof List) {
				filter.append(key).append(" in ");
			} else
				filter.append(key).append(" = ");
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
				// Long values gain an "L" suffix, so 7L is written as "7L".
				val = "" + ((Long) value).longValue() + "L";
			} else if (value instanceof Date) {
				// Dates are written as DataStoreUtil formats them, with no quotes added here.
				val = DataStoreUtil.getStringFromDate((Date) value);
			} else if (value instanceof Boolean) {
				// Booleans become the numbers 1 or 0.
				val = (((Boolean) value).booleanValue() == true) ? "1" : "0";
			} else if (value instanceof List) {
				// Each element is turned into text and quoted; ["a","b"] becomes "('a','b')".
				List<?> list = (List<?>) value;
				val = "(";
				for (int i = 0; i < list.size(); i++) {
					Object string = list.get(i);
					if (i > 0) {
						val += ",";
					}
					// 单引号转义，防止SQL注入
					val += "'" + String.valueOf(string).replace("'", "''") + "'";
				}
				val += ")";
			} else
				filter.append("'").append(value.toString().replace("'", "''")).append("'");

			// The fallback branch has already written a quoted string and left val null, so
			// nothing more is appended for it.
			if (val != null) {
				filter.append(val.toString());
			}
		}
		return filter.toString();
	}

	/**
	 * Joins clauses with " or ", so a row matching any single filter is returned.
	 */
	public static String getLike(HashMap<String, Object> filters) {
		if (filters == null || filters.isEmpty())
			return null;
		Set<String> keys = filters.keySet();
		StringBuilder filter = new StringBuilder();
		String and = " or ";
		for (String key : keys) {
			Object value = filters.get(key);
			// Null values are skipped instead of written as null, unlike in getFilter.
			if (value == null) continue;
			// Double quotes and square brackets are stripped first, so a value of ["Li"] becomes
			// Li and gives "name like '%Li%'".
			String like = value.toString().replaceAll("\"", "").replaceAll("[\\[\\]]", "");
			// A value that is empty after stripping adds no clause; when every value is skipped
			// the result is an empty string, not null.
			if (like.isEmpty()) continue;
			if (filter.length() > 0) {
				filter.append(and);
			}
			filter.append(key).append(" like ");
			filter.append("'%").append(like.replace("'", "''")).append("%'");
		}
		return filter.toString();
	}
}
