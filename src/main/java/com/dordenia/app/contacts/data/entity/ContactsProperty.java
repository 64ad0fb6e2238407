/*
 * Holds one typed contact value, such as a phone, email or address, and keeps phone values
 * normalized. The type strings follow a "category.subtype" form, so a contains check on the
 * category matches every subtype. Both constructors and both setters for type and value call
 * handlePhoneFormat, so the value is normalized once both are set, whatever the order. clone is
 * shallow, since every field is a String or Boolean.
 */
package com.dordenia.app.contacts.data.entity;

import com.dordenia.app.contacts.util.ContactsDataUtil;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class ContactsProperty implements Serializable,Cloneable {
	
	//属性分类
	public static String PHONE = "phone";
	public static String PHONE_MOBILE = "phone.mobile";
	public static String PHONE_HOME = "phone.home"; 
	public static String PHONE_WORK = "phone.work";
	
	public static String EMAIL = "email";
	public static String EMAIL_PERSONAL = "email.personal";
	public static String EMAIL_WORK = "email.work";
	
	public static String CYDOWID = "cydowid";
	public static String CYDOWID_DEFAULT = "cydowid.default";

	public static String ADDRESS="address";
	public static String ADDRESS_HOME="address.home";
	public static String ADDRESS_WORK="address.work";

	public static String FAX="fax";
	public static String FAX_DEFAULT="fax.default";
	
	/**
	 * JsonUtil skips this field ("sno").
	 */
	private String SNO;
	private String id;//主键
	private String type;//分类
	private String value;//值
	private Boolean deleted;
	
	public ContactsProperty(){}
	
	/**
	 * handlePhoneFormat runs after type and value are both assigned; if it ran earlier, the type
	 * check would see null.
	 */
	public ContactsProperty(String SNO,String id,String type,String value){
		this.SNO=SNO;
		this.id=id;
		this.type=type;
		this.value=value;
		// 手机号过滤
		handlePhoneFormat();
	}
	public ContactsProperty(String id,String type,String value){
		this.id=id;
		this.type=type;
		this.value=value;
		// 手机号过滤
		handlePhoneFormat();
	}

	// 手机号过滤
	public void handlePhoneFormat() {
		if(type != null && type.contains(PHONE) && !StringUtils.isEmpty(value)) {
			String handledPhone = ContactsDataUtil.handlePhoneFormat(value);
			if(handledPhone != null){
				value = handledPhone;
			}
		}
	}

	public String getSNO() {
		return SNO;
	}
	public void setSNO(String sNO) {
		SNO = sNO;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
		// 手机号过滤
		handlePhoneFormat();
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
		// 手机号过滤
		handlePhoneFormat();
	}
	public Boolean getDeleted() {
		return deleted;
	}
	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}
	
	@Override
	protected ContactsProperty clone() throws CloneNotSupportedException {
	    return (ContactsProperty) super.clone();
	}
	
	/**
	 * Returns null instead of throwing when cloning fails.
	 */
	public ContactsProperty copyFull(){
	    try {
	        return clone();
	    } catch (Exception e) {
	        return null;
	    }
	}
}
