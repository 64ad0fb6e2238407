/*
 * Holds an init vCard record with a list of typed ContactsProperty entries, and makes copies of
 * it. getProperties(type) picks property values by substring match on type. clone copies the dates
 * and clones each property. copyFull wraps clone and returns null on failure. copyNew clears the
 * ids and timestamps and resets deleted to false.
 */
package com.dordenia.app.contacts.data.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactsInitVcard implements Serializable,Cloneable {
	
	//数据
	private String id;//id
	private String type; //分类编号
	private String goodsName;
	private String name;//名称
	private String pinyin;//拼音
	private String structData;	//扩展对象 
	private Date createTime; //创建时间
	private Date updateTime; //修改时间
	/**
	 * A Boolean wrapper, so it may be null; JsonUtil stores it in its int form.
	 */
	private Boolean deleted;
	/**
	 * JsonUtil writes this text as a nested JSON object.
	 */
	private String moreFields;
	/**
	 * JsonUtil skips this field ("properties").
	 */
	private List<ContactsProperty> properties = new ArrayList<ContactsProperty>();
	
	
	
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
	}
	
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public String getStructData() {
		return structData;
	}
	public void setStructData(String structData) {
		this.structData = structData;
	}
	
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public Boolean getDeleted() {
		return deleted;
	}
	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}
	public String getMoreFields() {
		return moreFields;
	}
	public void setMoreFields(String moreFields) {
		this.moreFields = moreFields;
	}
	
	public List<ContactsProperty> getProperties() {
		return properties;
	}
	public void setProperties(List<ContactsProperty> properties) {
		this.properties = properties;
	}
	
	/**
	 * Matches by substring: "phone" returns the values of "phone.mobile", "phone.home" and
	 * "phone.work". An empty list comes back when nothing matches.
	 */
	public List<String> getProperties(String type) {
		List<String> ret = new ArrayList<>();
		for(ContactsProperty property : properties) {
			if(property.getType().contains(type)) {
				ret.add(property.getValue());
			}
		}
		return ret;
	}
	
	
	
	@Override
	protected ContactsInitVcard clone() throws CloneNotSupportedException {
	    // Each ContactsProperty is cloned, so changing the copy's properties leaves the original's
	    // alone.
	    ContactsInitVcard cloneObj = (ContactsInitVcard) super.clone();
	    
	    // 深复制
		if (createTime != null) {
			cloneObj.createTime = (Date) createTime.clone();
		}
		if(updateTime!=null){
			cloneObj.updateTime = (Date) updateTime.clone();
		}
		
		if (properties != null) {
			cloneObj.properties = new ArrayList<ContactsProperty>();
			for (ContactsProperty contactsProperty : properties) {
				cloneObj.properties.add(contactsProperty.clone());
			}
		}
	    
	    return cloneObj;
	}
	
	/**
	 * Returns null instead of throwing when cloning fails.
	 */
	public ContactsInitVcard copyFull(){
	    try {
	        return clone();
	    } catch (Exception e) {
	        return null;
	    }
	}
	
	public ContactsInitVcard copyNew(){
	    ContactsInitVcard copy = copyFull();
	    if(copy==null){
	    	return null;
	    }
	    
	    // The record id and each property id are cleared, so the copy carries no keys of the
	    // original.
	    copy.setId(null);
	    
	    for(ContactsProperty contactsProperty : copy.getProperties()) {
	    	contactsProperty.setId(null);
	    }
	    
	    copy.setCreateTime(null);
	    copy.setUpdateTime(null);
	    // deleted is set to false, not null, so the copy reads as not deleted.
	    copy.setDeleted(false);
	    
	    
	    return copy;
	}
	
	

}
