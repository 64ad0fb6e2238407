/*
 * Converts entities to and from JSON objects by reflection. Every non-static field declared on the
 * class and on each superclass up to Object maps to a key equal to the field name in lower case.
 * Values are converted by field type: Booleans become ints and Dates become strings through
 * DataStoreUtil, enums become strings, and lists are mapped according to their element type.
 * Failures are logged rather than thrown, and a public conversion that fails returns null.
 */
package com.dordenia.app.channel.data.util;

import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelAction;
import com.dordenia.sysplat.common.data.ChannelContentType;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class JsonUtil {
    protected static Logger logger = OriLog.getLogger(JsonUtil.class);

    /**
     * A null entity gives an empty object, not null.
     */
    public static <T> JSONObject entityToJson(T t) {
        try {
            JSONObject jsono = new JSONObject();
            if (t == null) {
                return jsono;
            }
            entityToJson(t.getClass(), t, jsono);

            return jsono;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));

            return null;
        }
    }

    private static void entityToJson(Class clazz, Object entity, JSONObject jsono){
        try{
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if ((!Modifier.isStatic(field.getModifiers()))) {
                    field.setAccessible(true);
                    // Keys are lowercased, so fields whose names differ only in case, or a
                    // subclass field and a superclass field with the same name, share one key; the
                    // superclass field is written after the subclass one.
                    jsono.put(field.getName().toLowerCase(), getValueFromEntity(field, entity));
                }
            }
            // Each call climbs one superclass and stops before Object, so fields of Object itself
            // are never read.
            if(!clazz.getSuperclass().equals(Object.class)){
                entityToJson(clazz.getSuperclass(), entity, jsono);
            }
        }catch (Exception ex){
            logger.error(OriLog.logStack(ex));
        }
    }

    private static Object getValueFromEntity(Field field, Object entity){
        try{
            // Only the types tested below are converted; any other field type, including a
            // primitive int or a Long, falls through to return null.
            if (field.get(entity) == null || field.getType()==null) {
                return null;
            }
            if(field.getType().equals(Integer.class)){
                return field.get(entity);
            }else if(field.getType().equals(String.class)){
                return field.get(entity);
            }else if(field.getType().equals(Boolean.class)){
                return DataStoreUtil.getIntFromBoolean((Boolean) field.get(entity));
            }else if(field.getType().equals(Date.class)){
                return DataStoreUtil.getStringFromDate((Date) field.get(entity));
            }else if(field.getType().isArray()){
                return field.get(entity);
            }else if(field.getType().equals(Map.class)){
                return new JSONObject((Map)field.get(entity));
            }else if(field.getType().equals(List.class)){
                List list = (List) field.get(entity);
                JSONArray array = new JSONArray();
                ParameterizedType genericType = (ParameterizedType) field.getGenericType();
                if(genericType != null){
                    // The element type comes from the declared generic argument, and enum elements
                    // become strings through enumToString.
                    if(((Class) genericType.getActualTypeArguments()[0]).isEnum()){
                        for(Object object : list){
                            array.put(enumToString(object));
                        }
                        return array;
                    }
                    // Among non-JDK element types only ChannelProtocol is nested as objects, and
                    // any other such type reaches the return null below. JDK element types are
                    // written with toString, so List<Integer> [1, 2] gives ["1", "2"].
                    if(!isJavaClass((Class) genericType.getActualTypeArguments()[0])){ //如果不是JAVA类
                        if(ChannelProtocol.class.equals((Class) genericType.getActualTypeArguments()[0])){
                            for(Object object : list){
                                array.put(entityToJson(object));
                            }
                            return array;
                        }
                    }else{                                                      //是JAVA类
                        for(Object object : list){
                            array.put(object.toString());
                        }
                        return array;
                    }
                } else {
                	for(Object object : list){
                        array.put(object.toString());
                    }
                	return array;
                }
                return null;
            }else if(field.getType().isEnum()){
                return enumToString(field.get(entity));
            }
        }catch (Exception ex){
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static <T> T jsonToEntity(JSONObject jsobj, Class<T> clazz){
        try {
            // clazz needs a no-argument constructor that reflection can reach; if instantiation
            // fails, the error is logged and null is returned.
            T instance = clazz.newInstance();
            jsonToEntity(clazz, instance, jsobj);
           return instance;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static void jsonToEntity(Class clazz, Object instance, JSONObject jsobj){
        try {

            // Uses the same lowercased keys and the same superclass walk as the entity-to-JSON
            // direction, so fields whose names differ only in case all receive the same value.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if ((!Modifier.isStatic(field.getModifiers()))) {
                    field.setAccessible(true);
                    // A value that does not fit its field is logged and leaves that field unset;
                    // the remaining fields and superclasses are still filled.
                    try {
                        field.set(instance, getValueFromJson(field, jsobj));
                    } catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            }
            if(!clazz.getSuperclass().equals(Object.class)){
                jsonToEntity(clazz.getSuperclass(), instance, jsobj);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    private static Object getValueFromJson(Field field, JSONObject jsobj){
        // A missing key or an explicit JSON null yields null.
        if (jsobj.isNull(field.getName().toLowerCase())) {
            return null;
        }
        if(field.getType().equals(Integer.class)){
            return jsobj.optInt(field.getName().toLowerCase());
        }else if(field.getType().equals(String.class)){
            return jsobj.optString(field.getName().toLowerCase());
        }else if(field.getType().equals(Boolean.class)){
            return DataStoreUtil.getBooleanFromInt(jsobj.optInt(field.getName().toLowerCase()));
        }else if(field.getType().equals(Date.class)){
            return DataStoreUtil.getDateFromString(jsobj.optString(field.getName().toLowerCase()));
        }else if(field.getType().isArray()){
            Object value = jsobj.opt(field.getName().toLowerCase());
            // A JSONArray is copied into a new array of the field's component type, and Array.set
            // throws if an element does not fit; any other value is returned as it is.
            if(value instanceof JSONArray){
                List list = ((JSONArray) value).getList();
                Object values = Array.newInstance(field.getType().getComponentType(), list.size());
                for(int i=0; i< list.size(); i++){
                    Array.set(values, i, list.get(i));
                }
                return values;
            }
            return value;
        }else if(field.getType().equals(Map.class) || field.getType().equals(HashMap.class)){
            try {
                // The value's string form is reparsed as an object, and a JSONException gives null
                // instead of failing the field.
                JSONObject jsono = new JSONObject(jsobj.optString(field.getName().toLowerCase()));
                return jsono.getMap();
            } catch (JSONException ex) {
                return null;
            }
        }
        else if(field.getType().equals(List.class)){
            try {
                // List values are also reparsed from their string form. Enum elements go through
                // getEnum, non-JDK element types are rebuilt one object at a time with
                // jsonToEntity, and JDK element types keep the parsed list as it is.
                JSONArray array = new JSONArray(jsobj.optString(field.getName().toLowerCase()));
                ParameterizedType genericType = field.getGenericType() instanceof ParameterizedType ? (ParameterizedType) field.getGenericType() : null;
                if(genericType != null){
                    List values = new ArrayList();
                    if(((Class) genericType.getActualTypeArguments()[0]).isEnum()){
                        for(int i=0; i< array.length(); i++){
                            values.add(getEnum((Class) genericType.getActualTypeArguments()[0], array.optString(i)));
                        }
                        return values;
                    }
                    if(!isJavaClass((Class) genericType.getActualTypeArguments()[0])){ //如果不是JAVA类
                        for(int i=0; i< array.length(); i++){
                            values.add(jsonToEntity(array.optJSONObject(i),(Class) genericType.getActualTypeArguments()[0]));
                        }
                    }else{
                        values = array.getList();
                    }
                    return values;
                }else{
                    return array.getList();
                }
            } catch (JSONException ex) {
                return null;
            }
        }else if(field.getType().isEnum()){
            return getEnum(field.getType(), jsobj.optString(field.getName().toLowerCase()));
        }else return jsobj.opt(field.getName().toLowerCase());
    }

    public static boolean isJavaClass(Class<?> clz) {
        // Classes from the bootstrap loader, which include JDK classes and primitives, report a
        // null loader, so String.class counts as a Java class and a class from an application
        // loader does not.
        return clz != null && clz.getClassLoader() == null;
    }

    private static Object getEnum(Class clazz, String value){
        // The three project enums are looked up by their own getEnumByValue rather than by
        // constant name.
        if(clazz.equals(ChannelType.class)){
            return ChannelType.getEnumByValue(value);
        }else if(clazz.equals(ChannelContentType.class)){
            return ChannelContentType.getEnumByValue(value);
        }else if(clazz.equals(ChannelAction.class)){
            return ChannelAction.getEnumByValue(value);
        }else
        {
            // Enum.valueOf needs the exact constant name and throws IllegalArgumentException
            // otherwise; that exception reaches the per-field catch in jsonToEntity.
            return Enum.valueOf(clazz, value);
        }
    }

    private static String enumToString(Object object){
        if(object == null){
            return null;
        }
        // Mirrors getEnum: the three project enums give getType or getAction, and any other value
        // gives toString.
        if(object instanceof ChannelType){
            return ((ChannelType) object).getType();
        }else if(object instanceof ChannelContentType){
            return ((ChannelContentType) object).getType();
        }else if(object instanceof ChannelAction){
            return ((ChannelAction) object).getAction();
        }else return object.toString();
    }
}
