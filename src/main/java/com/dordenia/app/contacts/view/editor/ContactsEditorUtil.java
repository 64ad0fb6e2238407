/*
 * Converts contact and vcard entities to and from the editor's key-value maps by way of JSON.
 * upEntity keeps a fixed set of the entity's own fields, lays the map values over them with
 * per-key conversions, rebuilds the entity, and then replaces its property list with the rows from
 * phone, email, address and fax. upMap works the other way round for the keys already in the map,
 * and writes each group's "values" list of rows holding "key" (a localized label), "value" and
 * "lazy". moveDordeniaIdToPhone pairs phone numbers with ids found by ContactsProcessor and can
 * queue cloud lookups on a thread pool. Labels pass through localized strings, so getProShowType
 * and getProSaveType must build the same resource keys.
 */
package com.dordenia.app.contacts.view.editor;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.converter.JsonUtil;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.app.explorer.data.constant.CalendarType;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ContactsEditorUtil {

	/**
	 * These are the only property types that getProSaveType can map a label back to.
	 */
	private static String[] proTypes = new String[] {
		ContactsProperty.PHONE_MOBILE,
		ContactsProperty.PHONE_WORK,
		ContactsProperty.PHONE_HOME,
		ContactsProperty.EMAIL_PERSONAL,
		ContactsProperty.EMAIL_WORK,
		ContactsProperty.FAX_DEFAULT,
		ContactsProperty.ADDRESS_HOME,
		ContactsProperty.ADDRESS_WORK
	};

	/* 将map中的字段保存到实体对象，失败时返回null */
    @SuppressWarnings("unchecked")
	public static <T> T upEntity(T t, Map<String, Object> kvs) {
        try {
            // The entity is turned into JSON only to read the fields that are kept below.
            JSONObject tmp = JsonUtil.entityToJson(t, false, false);

            // Fields of t that are in neither this list nor kvs are not carried into the new JSON.
            JSONObject json = new JSONObject();
            //保留原有字段
            json.put("id", tmp.opt("id"));
            json.put("infoid", tmp.opt("infoid"));
            json.put("createtime", tmp.opt("createtime"));
            json.put("updatetime", tmp.opt("updatetime"));
            json.put("deleted", tmp.opt("deleted"));
            json.put("morefields", tmp.opt("morefields"));
            json.put("origin", tmp.opt("origin"));
            json.put("presrc", tmp.opt("presrc"));

            for(Map.Entry<String, Object> entry : kvs.entrySet()) {
                // Null values are not written at all.
                if(entry.getValue() != null) {
                    if(entry.getValue() instanceof java.util.Date) {
                        json.put(entry.getKey(), DataStoreUtil.getStringFromDate((java.util.Date) entry.getValue()));
                    }
                    else if(entry.getValue() instanceof MainStruct) {
                        // The value's entries are stored under its key as a JSON text string.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.getMap().putAll((HashMap<String, Object>) entry.getValue());
                        json.put(entry.getKey(), jsonObject.toString());
                    }
                   
                    else if(entry.getKey().equals("type")) {
                        // Turns the type name shown in the form back into the type's node id, the
                        // reverse of upMap.
                        json.put(entry.getKey(), ContactsCacheManager.getAppModel().getContactType((String) entry.getValue()).getNodeId());
                    }

                    else if(entry.getKey().equals("defaultflag")) {//默认联系人标记
                        // true is stored as 1, and false as 0.
                        json.put(entry.getKey(), entry.getValue() != null && (boolean) entry.getValue() ? 1 : 0);
                    }
                   
                    else if(entry.getKey().equals("gender")) {
                        // Matches the value against the localized woman and man labels, storing
                        // "0" or "1"; any other value writes nothing for gender.
                        if(entry.getValue().equals(UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_woman")))
                            json.put(entry.getKey(), "0");
                        else if(entry.getValue().equals(UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_man")))
                            json.put(entry.getKey(), "1");
                    }
                   
                    else if(entry.getKey().equals("birthday")) {
                        HashMap<String, Object> birthday = (HashMap<String, Object>) entry.getValue();

                        // The birthday value is a map holding "date" and "calendartype", the same
                        // shape that upMap builds.
                        json.put("birthday", DataStoreUtil.getStringFromDate((Date) birthday.get("date")));
                        json.put("calendartype", birthday.get("calendartype"));

                        // A formatted date that starts with "000" is stored as an empty birthday
                        // with calendar type "0".
                        if (json.optString("birthday").startsWith("000")) {
                            json.put("birthday", "");
                            json.put("calendartype", "0");
                        }
                    }
                   
                    else if(entry.getKey().equals("company1")) {
                         // company1 and department1 are form aliases, saved under company and
                         // department.
                         json.put("company", entry.getValue());
                    }
                    else if(entry.getKey().equals("department1")) {
                         json.put("department", entry.getValue());
                    }
                    else {
                        json.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            // Rebuilds a new entity of the same class from the merged JSON.
            t = (T) JsonUtil.jsonToEntity(json, t.getClass());

            //处理电话、邮件、地址、传真
            List<Map<String, String>> proTmp = new ArrayList<Map<String, String>>();
            // The phone, email and fax values are cast to HashMap and must hold a "values" list;
            // address is read only when it is a Map.
            if(kvs.get("phone") != null){
                HashMap<String, Object> map = (HashMap<String, Object>) kvs.get("phone");
                proTmp.addAll((List<Map<String, String>>)map.get("values"));
            }
            if(kvs.get("email") != null){
                HashMap<String, Object> map = (HashMap<String, Object>) kvs.get("email");
                proTmp.addAll((List<Map<String, String>>)map.get("values"));
            }
            if(kvs.get("address") != null && kvs.get("address") instanceof Map) {
                HashMap<String, Object> map = (HashMap<String, Object>) kvs.get("address");
                proTmp.addAll((List<Map<String, String>>) map.get("values"));
            }
            if(kvs.get("fax") != null) {
                HashMap<String, Object> map = (HashMap<String, Object>) kvs.get("fax");
                proTmp.addAll((List<Map<String, String>>) map.get("values"));
            }

            if(t instanceof ContactsContact) {
                ContactsContact contact = (ContactsContact) t;
                // Properties are cleared and rebuilt from the rows. A row with a value gives a
                // property typed by getProSaveType from its label, and a row with a lazy id adds a
                // separate "cydowid.default" property. Example: {key: mobile label, value:"123",
                // lazy:"x"} gives two properties.
                contact.getProperties().clear();

                for(Map<String, String> pro : proTmp) {
                    if(pro.get("value") != null && !pro.get("value").isEmpty())
                        contact.getProperties().add(new ContactsProperty(contact.getId(), getProSaveType(pro.get("key")), pro.get("value")));
                    if(pro.get("lazy") != null && !pro.get("lazy").isEmpty())
                        contact.getProperties().add(new ContactsProperty(contact.getId(), "cydowid.default", pro.get("lazy")));
                }
            }

            if(t instanceof ContactsVcard) {
                ContactsVcard vcard = (ContactsVcard) t;
                vcard.getProperties().clear();

                for(Map<String, String> pro : proTmp) {
                    if(pro.get("value") != null && !pro.get("value").isEmpty())
                        vcard.getProperties().add(new ContactsProperty(vcard.getId(), getProSaveType(pro.get("key")), pro.get("value")));
                    if(pro.get("lazy") != null && !pro.get("lazy").isEmpty())
                        vcard.getProperties().add(new ContactsProperty(vcard.getId(), "cydowid.default", pro.get("lazy")));
                }
            }
        } catch (Exception e) {
            // Any failure is logged and null is returned instead of the entity.
            OriLog.getLogger(ContactsEditorUtil.class).error(OriLog.logStack(e));
            return null;
        }
        return t;
    }

    /**
     * 将entity中的字段保存到map（包含entity的字段以及它的ContactsProperty）
     * @param t
     * @param kvs
     * @param <T>
     */
    @SuppressWarnings("unchecked")
	public static <T> void upMap(T t, Map<String, Object> kvs) {
    	
    	// Values under these keys are turned into Date objects.
    	List<String> timeKeys = new ArrayList<String>();
    	timeKeys.add("starttime");
    	timeKeys.add("endtime");
    	
        try {
            JSONObject json = JsonUtil.entityToJson(t, false, false);

            // Every put in this loop uses the current key, which already exists, so the map gains
            // no keys while it is being iterated.
            for(Map.Entry<String, Object> entry : kvs.entrySet()) {
                // A key is filled only when the entity's JSON has a value for it.
                if(json.opt(entry.getKey()) != null) {
                	
                	if(timeKeys.contains(entry.getKey())) {
                		
                		kvs.put(entry.getKey(), DataStoreUtil.getDateFromString(json.optString(entry.getKey())));
                		
                	} else if(entry.getKey().equals("birthday")) {
                    	
                		HashMap<String, Object> birthday = new HashMap<String, Object>();
                		birthday.put("date", json.opt("birthday"));
                		// The calendar type falls back to the solar value when the JSON has none.
                		birthday.put("calendartype", json.optString("calendartype", CalendarType.SOLAR.getValue()));
                		kvs.put("birthday", birthday);
                		continue;
                	} else if(entry.getKey().equals("headportrait")) {//头像
                		// The head portrait is passed on as a byte array.
                		kvs.put(entry.getKey(), (byte[]) json.opt(entry.getKey()));
                    }
                	else if(entry.getKey().equals("type")) {
                    	
                		// Turns the stored node id into the type's name for the form.
                		kvs.put(entry.getKey(), ContactsCacheManager.getAppModel().getContactType(json.optString(entry.getKey())).getName());
                    }
    
                	else if(entry.getKey().equals("defaultflag")) {//默认联系人标记
                		
                		int defaultflag = json.optInt(entry.getKey(), 0);
                		
                		// Only 1 maps to true; a missing flag defaults to 0 and gives false.
                		kvs.put(entry.getKey(), defaultflag == 1);
                    
                	}
                    else if(entry.getKey().equals("gender")) {
                    	
                    	String gender = json.optString(entry.getKey());
                		
                		// "0" and "1" become the localized woman and man labels; any other value
                		// leaves the map's earlier value in place.
                		if(gender.equals("0"))
                			kvs.put(entry.getKey(), UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_woman"));
                		else if(gender.equals("1"))
                			kvs.put(entry.getKey(), UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Label_man"));
                	
                    } else {
                    	kvs.put(entry.getKey(), json.optString(entry.getKey()));
                    }
                }
                else if(entry.getKey().equals("starttime") || entry.getKey().equals("endtime") || entry.getKey().equals("birthday")) {
                    // Time and birthday keys that are absent from the JSON are set to null.
                    kvs.put(entry.getKey(), null);
                }
                // Filled from company and department, whether or not the JSON has the alias keys.
                if(entry.getKey().equals("company1")){
                    kvs.put(entry.getKey(), json.optString("company"));
                }
                if(entry.getKey().equals("department1")){
                    kvs.put(entry.getKey(), json.optString("department"));
                }
            }

            /* 处理电话、邮箱、地址、传真的内容 */
            HashMap<String, Object> phone = (HashMap<String, Object>) kvs.get("phone");
            HashMap<String, Object> email = (HashMap<String, Object>) kvs.get("email");
            HashMap<String, Object> address = (HashMap<String, Object>) kvs.get("address");
            HashMap<String, Object> fax = (HashMap<String, Object>) kvs.get("fax");

            List<Map<String, String>> phoneValues = new ArrayList<Map<String, String>>();
            List<Map<String, String>> emailValues = new ArrayList<Map<String, String>>();
            List<Map<String, String>> addressValues = new ArrayList<Map<String, String>>();
            List<Map<String, String>> faxValues = new ArrayList<Map<String, String>>();
            List<ContactsProperty> lists;

            if(t instanceof ContactsContact)
            	lists = ((ContactsContact) t).getProperties();
            else
            	lists =  ((ContactsVcard) t).getProperties();

            for(ContactsProperty pro : lists) {
                Map<String, String> values = new HashMap<String, String>();

                // A property whose type contains "cydowid" becomes a phone row under the mobile
                // label, with an empty value and the id held in "lazy".
                if(pro.getType().contains("cydowid")) {
                    values.put("key", ContactsEditorUtil.getProShowType("phone.mobile"));
                    values.put("value", "");
                    values.put("lazy", pro.getValue());
                    phoneValues.add(values);
                    continue;
                }else {
                    values.put("key", ContactsEditorUtil.getProShowType(pro.getType()));
                    values.put("value", pro.getValue());
                }

                // Substring checks, so a type containing more than one of these words goes into
                // each matching list.
                if(pro.getType().contains("phone"))
                    phoneValues.add(values);
                if(pro.getType().contains("email"))
                    emailValues.add(values);
                if(pro.getType().contains("address"))
                    addressValues.add(values);
                if(pro.getType().contains("fax"))
                    faxValues.add(values);
                }

            //将手机号和CydowId放在一起
            moveDordeniaIdToPhone(phoneValues, true);

            /* 设置电话、邮箱、地址、传真的内容 */
            if(phone != null)
            	phone.put("values", phoneValues);
            if(email != null)
            	email.put("values", emailValues);
            if(address != null)
            	address.put("values", addressValues);
            if(fax != null)
            	fax.put("values", faxValues);
        } catch (Exception e) {
            // Errors are logged, and kvs keeps whatever was updated before the failure.
            OriLog.getLogger(ContactsEditorUtil.class).error(e);
        }
    }

    public static String getProShowType(String type) {
        // Example: type "phone.mobile" is looked up as "Contacts_Editor_Property_phone.mobile".
        return UIAdapterUtil.getInstance().getLocalString("Contacts_Editor_Property_" + type);
    }

    /**
     * Reverses getProShowType by a linear scan over proTypes, returning null when no label
     * matches.
     */
    public static String getProSaveType(String type) {
        for(String protype : proTypes) {
            if(type.equals(UIAdapterUtil.getInstance()
                    .getLocalString("Contacts_Editor_Property_" + protype)))
                return protype;
        }
        return null;
    }
   
    /**
     * 保证手机号和CydowId的一一对应，
     * 		某一行有CydowId且与手机号识别出的不匹配则拆分该行，
     * 		没有CydowId的行使用手机号识别出的CydowId，并去掉只有该CydowId的行
     * @param phoneValues
     * @param move 是否再从云端查询CydowId
     */
    public static void moveDordeniaIdToPhone(List<Map<String, String>> phoneValues, boolean move) {
    	
    	// A manual index is used because rows are inserted and removed during the walk.
    	int i = 0;
    	
    	// allPhone collects every non-empty number for the cloud lookup; getIds collects the ids
    	// found so far in the walk.
    	Set<String> allPhone = new HashSet<String>();
    	Set<String> getIds = new HashSet<String>();
    	while(i < phoneValues.size()) {
    		Map<String, String> one = phoneValues.get(i);
    		String phone = one.get("value");
    		if (!StringUtils.isEmpty(phone)) 
    			allPhone.add(phone);
    		
    		String lazy = one.get("lazy");
    		// Rows with no number, such as rows holding only an id, are left as they are.
    		if(StringUtils.isEmpty(phone)) {
    			i++;
    			continue;
    		}
    		
    		// Looked up here with false; the background task uses true.
    		String id = ContactsProcessor.getDordeniaIdByPhone(phone, false);
    		
    		if (!StringUtils.isEmpty(id))
    			getIds.add(id);
    		
    		if(!StringUtils.isEmpty(lazy)) {
    			// The row's id matches the one found for its number, so the row is kept as it is.
    			if(!StringUtils.isEmpty(id) && id.equals(lazy)) {
    				i++;
    				continue;
    			}
    			
    			// The row's id was not found for any number so far, so the row is split: the
    			// original keeps the number, and a new row with the same key and only "lazy" is
    			// inserted right after it. The pre-increment plus the i++ below skip the new row.
    			// Example: {value:"123", lazy:"A"} with "123" giving "B" becomes {value:"123"}
    			// followed by {lazy:"A"}.
    			if (!getIds.contains(lazy)) {
    				Map<String, String> n = new HashMap<String, String>();
    	    		n.putAll(one);
    	    		one.remove("lazy");
    	    		n.remove("value");
    	    		phoneValues.add(++i, n);
    			} else {
    				// The id is already paired with a number, so only the row's id is dropped.
    				one.remove("lazy");
    			}
    			i++;
    			
    		} else if (!StringUtils.isEmpty(id)) {
				// 去掉只有该CydowId而没有手机号的行
    			Iterator<Map<String, String>> it = phoneValues.iterator();
    			while (it.hasNext()) {
    				Map<String, String> tmp = it.next();
    				String tPhone = tmp.get("value");
    				String tLazy = tmp.get("lazy");
    				if (!StringUtils.isEmpty(tLazy) && id.equals(tLazy) && StringUtils.isEmpty(tPhone)) {
    					it.remove();
    				}
				}
    			one.put("lazy", id);
    			i = phoneValues.indexOf(one) + 1;
    		} else {
    			i++;
    		}
    	}
    	
    	// Cloud lookups are queued only when move is true and at least one number exists.
    	if (move && !allPhone.isEmpty()) {
    		getDordeniaIdFromCloud(new ArrayList<String>(allPhone));
    	}
    }
    /**
     * Wraps one number in a list for the list overload.
     */
    public static void getDordeniaIdFromCloud(final String phone) {
    	List<String> phones = new ArrayList<String>();
    	phones.add(phone);
    	getDordeniaIdFromCloud(phones);
    }
    /**
     * A null or empty list returns without queuing a task. Otherwise the lookups run on a pool
     * thread with true, and nothing is returned to the caller.
     */
    private static void getDordeniaIdFromCloud(final List<String> phones) {
    	if (phones == null || phones.isEmpty()) {
    		return;
    	}
    	
    	FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				for (String phone : phones) {
					ContactsProcessor.getDordeniaIdByPhone(phone, true);
				}
			}
		});
    	
    }
}
