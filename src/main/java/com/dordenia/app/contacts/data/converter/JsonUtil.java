/*
 * Converts entity objects to and from JSONObject by reflection. The key for each field is its
 * lowercased name, and both directions use the same rule, so a round trip matches keys. Each
 * direction walks the declared non-static fields of the class, then recurses into each superclass
 * until it reaches Object. Fields in ignoreField are skipped both ways, and fields in toJsonField
 * are written as nested JSON objects. Failures are logged and swallowed: the public methods return
 * null, and the recursive helpers stop partway and leave the target partly filled.
 */
package com.dordenia.app.contacts.data.converter;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class JsonUtil {
	protected static Logger logger = OriLog.getLogger(JsonUtil.class);

	/**
	 * Lowercased names skipped in both directions, e.g. ContactsProperty's "SNO" becomes "sno",
	 * and ContactsGroup's "groupRelations" becomes "grouprelations".
	 */
	private static final Set<String> ignoreField = new HashSet<String>();
	/**
	 * String fields whose text is written as a nested JSON object rather than a string. Compared
	 * against lowercased names, so "moreFields" matches "morefields".
	 */
	private static final Set<String> toJsonField;
	static {
		ignoreField.add("properties");
		ignoreField.add("sno");
		ignoreField.add("grouprelations");

		toJsonField = new HashSet<String>();
		toJsonField.add("morefields");
		toJsonField.add("origin");
		toJsonField.add("presrc");
	}

	/**
	 * A null entity gives an empty object, and any exception gives null. containNull swaps nulls
	 * for type defaults, and toDB picks JSONObject.NULL instead of "" for null dates and arrays.
	 */
	public static <T> JSONObject entityToJson(T t, boolean containNull, boolean toDB) {
		try {
			JSONObject jsono = new JSONObject();
			if (t == null) {
				return jsono;
			}
			entityToJson(t.getClass(), t, jsono, containNull, toDB);
			return jsono;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Subclass fields are put before superclass fields. An exception is caught here, so the rest
	 * of the fields and every superclass are skipped, but the object built so far is kept.
	 */
	private static void entityToJson(Class<?> clazz, Object t, JSONObject jsono, boolean containNull, boolean toDB) {
		try {
			Field[] fields = clazz.getDeclaredFields();
			for (Field f : fields) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				String fieldName = f.getName().toLowerCase();
				if (ignoreField.contains(fieldName)) {
					continue;
				}
				// Entity fields are private, so reflection must open them before get works.
				if (!f.isAccessible()) {
					f.setAccessible(true);
				}

				Object fieldValue = getValueFromEntity(f, t, containNull, toDB);
				
				// 如果此属性需要当做json字符串输出
				// Text that is not a JSON object is written as it is, as any other String field.
				if(fieldValue != null && toJsonField.contains(fieldName)){
					// An empty string becomes {}. Text that fails to parse is kept as the plain
					// string, because the catch leaves fieldValue unchanged.
					String str = fieldValue.toString();
					if(str.isEmpty()){
						fieldValue = new JSONObject();
					}else{
						try {
							fieldValue = new JSONObject(str);
						} catch (JSONException ex) {
						}
					}
				}
				jsono.put(fieldName, fieldValue);
			}
			if (!clazz.getSuperclass().equals(Object.class)) {
				entityToJson(clazz.getSuperclass(), t, jsono, containNull, toDB);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Maps a field value to its JSON form by declared type. Integer and String pass through,
	 * Boolean becomes an int, and Date becomes a string, both by DataStoreUtil. Map becomes a
	 * JSONObject, List a JSONArray, and an enum a string. Any other type returns null.
	 */
	private static Object getValueFromEntity(Field f, Object t, boolean containNull, boolean toDB)  {
		try {
			if (f.getType() == null) {
				return null;
			}
			Object fieldValue = f.get(t);
			if (!containNull && fieldValue == null) {
				return null;
			}
			if (f.getType().equals(Integer.class)) {
				// With containNull, a null Integer becomes 0 and a null String becomes "".
				if (containNull && fieldValue == null) {
					return 0;
				}
				return fieldValue;
			}
			if (f.getType().equals(String.class)) {
				if (containNull && fieldValue == null) {
					return "";
				}
				return fieldValue;
			}
			if (f.getType().equals(Boolean.class)) {
				// With containNull, a null Boolean becomes 0, the same form as the int conversion
				// below.
				if (containNull && fieldValue == null) {
					return 0;
				}
				return DataStoreUtil.getIntFromBoolean((Boolean) fieldValue);
			}
			if (f.getType().equals(Date.class)) {
				if (containNull && fieldValue == null) {
					return ((toDB) ? JSONObject.NULL : "");
				}
				return DataStoreUtil.getStringFromDate((Date) fieldValue);
			}
			if (f.getType().isArray()) {
				if (containNull && fieldValue == null) {
					return ((toDB) ? JSONObject.NULL : "");
				}
				return fieldValue;
			}
			if (f.getType().equals(Map.class)) {
				return new JSONObject((Map<?,?>) fieldValue);
			}
			if (f.getType().equals(List.class)) {
				List list = (List)fieldValue;
				JSONArray array = new JSONArray();
				// Both branches store each element's toString, so a list of entities comes out as
				// their string forms and not as nested objects.
				ParameterizedType genericType = (ParameterizedType) f.getGenericType();
				if( genericType != null ){
					for(Object tmp : list){
						array.put(tmp.toString());
					}
				}else{
					for(Object tmp : list){
						array.put(tmp.toString());
					}
				}
				return array;
			}
			if (f.getType().isEnum()) {
				return enumToString(f.get(t));
			}
			return null;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Needs a no-arg constructor that newInstance can reach; if it can't, the result is null.
	 */
	public static <T> T jsonToEntity(JSONObject jsobj, Class<T> clazz) {
		try {
			T instance = clazz.newInstance();
			jsonToEntity(clazz, instance, jsobj);
			return instance;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}

	/**
	 * Fills an existing instance. A field whose key isNull reports is set to null, which
	 * overwrites any value the instance already had. Writing through reflection bypasses setters,
	 * so setter side effects do not run.
	 */
	public static void jsonToEntity(Class<?> clazz, Object instance, JSONObject jsobj) {
		try {
			Field[] fields = clazz.getDeclaredFields();
			for (Field f : fields) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				String fieldName = f.getName().toLowerCase();
				if (ignoreField.contains(fieldName)) {
					continue;
				}
				if (!f.isAccessible()) {
					f.setAccessible(true);
				}
				f.set(instance, getValueFromJson(f, jsobj));
			}
			if (!clazz.getSuperclass().equals(Object.class)) {
				jsonToEntity(clazz.getSuperclass(), instance, jsobj);
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	@SuppressWarnings("unchecked")
	private static Object getValueFromJson(Field f, JSONObject jsobj) {
		if (jsobj.isNull(f.getName().toLowerCase())) {
			return null;
		}
		if (f.getType().equals(Integer.class)) {
			// optInt and optString take the value stored under the lowercased field name.
			return jsobj.optInt(f.getName().toLowerCase());
		}
		if (f.getType().equals(String.class)) {
			return jsobj.optString(f.getName().toLowerCase());
		}
		if (f.getType().equals(Boolean.class)) {
			// Booleans are read from their int form, the inverse of getValueFromEntity.
			return DataStoreUtil.getBooleanFromInt(jsobj.optInt(f.getName().toLowerCase()));
		}
		if (f.getType().equals(Date.class)) {
			String dateStr = jsobj.optString(f.getName().toLowerCase());
			// An empty date string gives null instead of being parsed.
			if (dateStr.isEmpty()) {
				return null;
			}
			return DataStoreUtil.getDateFromString(dateStr);
		}
		if (f.getType().isArray()) {
			String fieldName=f.getName().toLowerCase();
			// Only a value that is already a Java array is kept; a value of any other kind gives
			// null.
			if (!jsobj.isNull(fieldName) && !jsobj.optString(fieldName).isEmpty()) {
				Object v = jsobj.opt(f.getName().toLowerCase());
				if( v.getClass().isArray() == false){
					return null;
				}
				return v;
			}
			return null;
		}
		if (f.getType().equals(Map.class) || f.getType().equals(HashMap.class)) {
			try {
				// Parses the value's string form, so the value can be a nested object or JSON
				// text. Text that fails to parse gives null.
				JSONObject jsono = new JSONObject(jsobj.optString(f.getName().toLowerCase()));
				return jsono.getMap();
			} catch (JSONException ex) {
				return null;
			}
		}
		if (f.getType().equals(List.class)) {
			try {
				JSONArray array = new JSONArray(jsobj.optString(f.getName().toLowerCase()));
				ParameterizedType genericType = (ParameterizedType) f.getGenericType();
				if( genericType != null ){
					List values = new ArrayList();
					// When the element type is not a bootstrap class (e.g.
					// List<ContactsGroupRelation>), each array item is turned into an entity
					// recursively. When it is one (e.g. List<String>), getList is used as it is.
					if (!isJavaClass((Class<?>)genericType.getActualTypeArguments()[0])){
						for(int i = 0; i < array.length(); i++){
							values.add(jsonToEntity(array.optJSONObject(i), (Class) genericType.getActualTypeArguments()[0]));
						}
					} else {
						values = array.getList();
					}
					return values;
				}
				return array.getList();
			} catch (JSONException ex) {
				return null;
			}
		}
		if (f.getType().isEnum()) {
			try {
				// An enum name that Enum.valueOf does not know throws IllegalArgumentException,
				// which yields null.
				return getEnum(f.getType(), jsobj.optString(f.getName().toLowerCase()));
			} catch (IllegalArgumentException ex) {
				return null;
			}
		}
		// Any other type gets the raw value. If that value's type does not fit the field, f.set
		// throws, and the caller's catch skips the remaining fields.
		return jsobj.opt(f.getName().toLowerCase());
	}
	
	/**
	 * Classes loaded by the bootstrap loader report a null class loader, so String and Integer
	 * return true and app entities return false.
	 */
	public static boolean isJavaClass(Class<?> clz) {
		return clz != null && clz.getClassLoader() == null;
	}

	@SuppressWarnings("unchecked")
	private static Object getEnum(Class clazz, String value) {
		if (clazz.equals(ChannelType.class)) {
			return ChannelType.getEnumByValue(value);
		} else {
			return Enum.valueOf(clazz, value);
		}
	}

	/**
	 * The inverse of getEnum: a ChannelType is written as getType(), and any other enum as
	 * toString().
	 */
	private static String enumToString(Object object) {
		if (object == null) {
			return null;
		}
		if (object instanceof ChannelType) {
			return ((ChannelType) object).getType();
		} else {
			return object.toString();
		}
	}
	
}
