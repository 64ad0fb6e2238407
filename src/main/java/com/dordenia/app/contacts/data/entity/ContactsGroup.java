/*
 * Holds a contact group and its list of group relations, and makes copies of it. clone copies the
 * dates and clones each relation, so the copy and the original do not share them. copyFull wraps
 * clone and returns null on failure. copyNew builds on copyFull and clears the ids, timestamps and
 * parentId, giving a copy with no identity.
 */
package com.dordenia.app.contacts.data.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactsGroup implements Serializable,Cloneable {
	
	/**
	 * JsonUtil skips this field ("sno").
	 */
	private String SNO;
	private String id;//id
	private String name;//名称
	private Date createTime;//添加时间
	private Date updateTime;//修改时间
	/**
	 * Starts as an empty list; JsonUtil skips it ("grouprelations").
	 */
	private List<ContactsGroupRelation> groupRelations = new ArrayList<ContactsGroupRelation>();
	/**
	 * JsonUtil writes this text as a nested JSON object.
	 */
	private String moreFields;
	
	//冗余字段存储
	private String parentId;
	
	public String getSNO() {
		return SNO;
	}
	public void setSNO(String sNO) {
		SNO = sNO;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public List<ContactsGroupRelation> getGroupRelations() {
		return groupRelations;
	}
	public void setGroupRelations(List<ContactsGroupRelation> groupRelations) {
		this.groupRelations = groupRelations;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getMoreFields() {
		return moreFields;
	}
	public void setMoreFields(String moreFields) {
		this.moreFields = moreFields;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	
	@Override
	protected ContactsGroup clone() throws CloneNotSupportedException {
	    ContactsGroup cloneObj = (ContactsGroup) super.clone();
	    
	    // 深复制
		if (createTime != null) {
			cloneObj.createTime = (Date) createTime.clone();
		}
		if(updateTime!=null){
			cloneObj.updateTime = (Date) updateTime.clone();
		}
		
		if (groupRelations != null) {
			cloneObj.groupRelations = new ArrayList<ContactsGroupRelation>();
			for (ContactsGroupRelation relation : groupRelations) {
				cloneObj.groupRelations.add(relation.clone());
			}
		}
	    
	    return cloneObj;
	}

	/**
	 * Returns null instead of throwing when cloning fails.
	 */
	public ContactsGroup copyFull(){
	    try {
	    	return clone();
	    } catch (Exception e) {
	        return null;
	    }
	}
	
	/**
	 * The group id and each relation's id and groupId are cleared, so the copy holds no link to
	 * the original group's keys.
	 */
	public ContactsGroup copyNew(){
	    ContactsGroup copy = copyFull();
	    if(copy==null){
	    	return null;
	    }
	    
	    copy.setId(null);
	    
	    List<ContactsGroupRelation> relations = copy.getGroupRelations();
	    for(ContactsGroupRelation relation : relations) {
	    	relation.setId(null);
	    	relation.setGroupId(null);
	    }
	    
	    // 清除时间及冗余数据
	    copy.setCreateTime(null);
	    copy.setUpdateTime(null);
	    copy.setParentId(null);
	    
	    return copy;
	}
	
}
