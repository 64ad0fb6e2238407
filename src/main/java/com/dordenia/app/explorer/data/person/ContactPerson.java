/*
 * A contact gathered from several sources, with tests for whether two records are the same person
 * and a merge that folds one record into another. equals decides by contact id when both ids are
 * set, then by a shared account on the same channel type, then by equal names; the equalsBy
 * methods expose each test alone. mergePerson keeps the newer name and collects the others as
 * aliases, merges relation infos by infoid and adds unseen contact ways. clone gives new lists
 * over shared elements, and compareTo orders the latest sortTime first.
 */
package com.dordenia.app.explorer.data.person;

import com.dordenia.sysplat.common.data.ContactWay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactPerson implements Cloneable, Comparable<ContactPerson> {
	private String contactId;
	private String name;
	private String relInfoId;
	private PersonSourceTypeEnum sourceType;
	private List<ContactRelationInfo> relInfoList;
	private List<ContactWay> contactWays;
	/**
	 * Stays null until mergePerson first meets a differing name.
	 */
	private List<String> anotherNameList;
	private Date sortTime;
	
	public ContactPerson() {	
	}
	
	/**
	 * Leaves the lists null, so relInfoList must be set before addRelationInfo or mergePerson.
	 */
	public ContactPerson(String name, String contactId) {
		this.name = name;
		this.contactId = contactId;
	}
	
	public ContactPerson(String contactId, String name, ContactWay contactWay, String relInfoId,
			PersonSourceTypeEnum sourceType, Date sortTime) {
		this.contactId = contactId;
		this.name = name;
		this.relInfoId = relInfoId;
		this.sourceType = sourceType;
		this.sortTime = sortTime;
		contactWays = new ArrayList<ContactWay>();
		if(contactWay != null) {
			contactWays.add(contactWay);
		}
		relInfoList = new ArrayList<ContactRelationInfo>();
	}
	
	public void addRelationInfo(ContactRelationInfo relInfo){
		relInfoList.add(relInfo);
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getRelInfoId() {
		return relInfoId;
	}

	public void setRelInfoId(String relInfoId) {
		this.relInfoId = relInfoId;
	}

	public PersonSourceTypeEnum getSourceType() {
		return sourceType;
	}

	public void setSourceType(PersonSourceTypeEnum sourceType) {
		this.sourceType = sourceType;
	}

	public List<ContactRelationInfo> getRelInfoList() {
		return relInfoList;
	}

	public void setRelInfoList(List<ContactRelationInfo> relInfoList) {
		this.relInfoList = relInfoList;
	}

	public List<ContactWay> getContactWays() {
		return contactWays;
	}

	public void setContactWays(List<ContactWay> contactWays) {
		this.contactWays = contactWays;
	}

	public List<String> getAnotherNameList() {
		return anotherNameList;
	}

	public void setAnotherNameList(List<String> anotherNameList) {
		this.anotherNameList = anotherNameList;
	}

	public Date getSortTime() {
		return sortTime;
	}

	public void setSortTime(Date sortTime) {
		this.sortTime = sortTime;
	}
	
	/**
	 * 字符串是否为空
	 */
	public boolean isNullOrEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().isEmpty();
	}
	
	/**
	 * List是否为空
	 */
	public boolean isNullOrEmpty(List list) {
		return list == null || list.isEmpty();
	}
	
	/**
	 * 判断两个账号列表是否有相同账号
	 * @param accounts1
	 * @param accounts2
	 */
	public boolean hasSameAccount(List<String> accounts1,
			List<String> accounts2) {
		if(accounts1 == null || accounts1.isEmpty()) {//当某联系人0联系方式时，不和其它任何人合并
			return false;
		}
		if(accounts2 == null || accounts2.isEmpty()) {
			return false;
		}

		// Compares every pair with equals, so one account present in both lists is enough. Entries
		// of accounts1 must be non-null.
		for(int i = 0; i < accounts1.size(); i++) {
			String ac1 = accounts1.get(i);
			for(int j = 0; j < accounts2.size(); j++) {
				String ac2 = accounts2.get(j);
				if(ac1.equals(ac2)) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * 判断两组联系方式中是否有相同账号
	 * @param contactWays1
	 * @param contactWays2
	 */
	public boolean hasSameContactWay(List<ContactWay> contactWays1,
			List<ContactWay> contactWays2) {
		if(contactWays1 == null || contactWays1.isEmpty()) {
			return false;
		}
		if(contactWays2 == null || contactWays2.isEmpty()) {
			return false;
		}

		for(int i = 0; i < contactWays1.size(); i++) {
			ContactWay cw1 = contactWays1.get(i);
			if(hasSameContactWay(cw1, contactWays2)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 判断联系方式与列表中同类联系方式的账号是否相同
	 * @param cw1
	 * @param contactWays2
	 */
	public boolean hasSameContactWay(ContactWay cw1, List<ContactWay> contactWays2) {
		if(contactWays2 == null || contactWays2.isEmpty()) {
			return false;
		}

		// Only the first way with the same channel type is checked. If contactWays2 holds two ways
		// of that channel and only the second shares an account, the result is false.
		for(int j = 0; j < contactWays2.size(); j++) {
			ContactWay cw2 = contactWays2.get(j);
			if(cw1.getChannelType().equals(cw2.getChannelType())) {//联系方式相同
				return hasSameAccount(cw1.getAccounts(), cw2.getAccounts());//账号判断
			}
		}

		return false;
	}
	@Override
	public boolean equals(Object obj) {
		if(obj == null) {
			return false;
		}
		
		ContactPerson person = (ContactPerson)obj;
		// When both ids are non-blank they alone decide, even if accounts or names agree.
		// Otherwise a shared account, then equal names, mean the same person.
		if(!isNullOrEmpty(contactId) && !isNullOrEmpty(person.getContactId())) {//都不为null
			return contactId.equals(person.getContactId());
		}
		//账号相同则判为同一人
		if(hasSameContactWay(contactWays, person.getContactWays())) {
			return true;
		}
		
		//其它情况
		return equalsByName(person);
	}

	public boolean equalsByContactId(ContactPerson obj) {
		if(obj == null) {
			return false;
		}
		
		ContactPerson person = obj;
		if(!isNullOrEmpty(contactId) && !isNullOrEmpty(person.getContactId())) {//都不为null
			if(contactId.equals(person.getContactId())) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean equalsByAccount(ContactPerson obj) {
		if(obj == null) {
			return false;
		}
		
		ContactPerson person = obj;
		//账号相同则判为同一人
		if(hasSameContactWay(contactWays, person.getContactWays())) {
			return true;
		}
		
		return false;
	}
	
	public boolean equalsByName(ContactPerson obj) {
		if(obj == null) {
			return false;
		}
		
		ContactPerson person = obj;
		if(!isNullOrEmpty(name) && !isNullOrEmpty(person.getName())) {//都不为null
			if(name.equals(person.getName())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Unlike equals, differing ids do not end the test here: the names still decide, and accounts
	 * are never compared.
	 */
	public boolean equalsByContactIdOrName(ContactPerson obj) {
		if(obj == null) {
			return false;
		}
		
		ContactPerson person = obj;
		if(!isNullOrEmpty(contactId) && !isNullOrEmpty(person.getContactId())) {//都不为null
			if(contactId.equals(person.getContactId())) {
				return true;
			}
		}
		
		//否则：比较姓名
		return equalsByName(person);
	}
	
	public void addContactWay(ContactWay contactWay) {
		// Creates the list when null. A way is added unless a way of the same channel already
		// shares an account with it, so a known channel with new accounts becomes a separate
		// entry.
		if(contactWays == null) {
			contactWays = new ArrayList<ContactWay>();
		}
		if(contactWays.isEmpty()) {
			contactWays.add(contactWay);
		} else if(!hasSameContactWay(contactWay, contactWays)) {
			contactWays.add(contactWay);
		}
	}
	
	public ContactRelationInfo getExistRelInfo(String infoid, List<ContactRelationInfo> list){
		// Linear search for the first entry with this infoid; infoid must be non-null, and null
		// means no match.
		ContactRelationInfo relInfo = null;
		
		int size = list.size();
		for(int i = 0; i < size; i++) {
			if(infoid.equals(list.get(i).getInfoid())) {
				relInfo = list.get(i);
				break;
			}
		}
		
		return relInfo;
	}
	
	/**
	 * 合并相同联系人信息
	 * @param person
	 */
	public void mergePerson(ContactPerson person) {
		//1、name
		if(!isNullOrEmpty(person.getName())) {
			if(isNullOrEmpty(name)) {
				name = person.getName();
			} else {
				if(!name.equals(person.getName())) {
					if(anotherNameList == null) {
						anotherNameList = new ArrayList<String>();
					}
					// The later sortTime wins the main name, and the other name joins the aliases
					// once. Equal times keep the current name. Both sortTimes must be non-null
					// here.
					if(person.getSortTime().after(sortTime)) {
						if(!anotherNameList.contains(name)) {
							anotherNameList.add(name);
						}
						name = person.getName();
					} else {
						if(!anotherNameList.contains(person.getName())) {
							anotherNameList.add(person.getName());
						}
					}
				}
			}
		}
		
		//2、relInfoList
		List<ContactRelationInfo> relInfoListMerge = person.getRelInfoList();
		if(!isNullOrEmpty(relInfoListMerge)) {
			int size = relInfoListMerge.size();
			for(int i = 0; i < size; i++) {
				ContactRelationInfo relInfo = relInfoListMerge.get(i);
				// An unseen infoid is added as the same object; relInfoList must be non-null.
				ContactRelationInfo relInfoExist = getExistRelInfo(relInfo.getInfoid(), relInfoList);
				if(relInfoExist == null) {
					relInfoList.add(relInfo);
				} else {
					// A lower source code takes over: an existing RELATION(3) met by SHARE_FROM(1)
					// becomes SHARE_FROM with the incoming time. Equal codes keep the later time,
					// and a higher code is ignored. The change is made in place, so clones sharing
					// the object see it.
					if(relInfo.getSourceType().getCode() < relInfoExist.getSourceType().getCode()) {
						//替换
						relInfoExist.setSortTime(relInfo.getSortTime());
						relInfoExist.setSourceType(relInfo.getSourceType());
					} else if(relInfo.getSourceType().getCode() == relInfoExist.getSourceType().getCode()) {
						if(relInfo.getSortTime().after(relInfoExist.getSortTime())) {
							relInfoExist.setSortTime(relInfo.getSortTime());
						}
					}
				}
			}
		}
		
		//3、contactWays
		List<ContactWay> contactWaysMerge = person.getContactWays();
		if(!isNullOrEmpty(contactWaysMerge)) {
			int size = contactWaysMerge.size();
			for(int i = 0; i < size; i++) {
				ContactWay cw = contactWaysMerge.get(i);
				// Follows the same rule as addContactWay, but contactWays must already be non-null
				// here.
				if(!hasSameContactWay(cw, contactWays)) {
					contactWays.add(cw);
				}
			}
		}
	}
	
	public boolean isContactAccountEmpty() {
		// True unless some contact way holds at least one account.
		if(contactWays == null || contactWays.isEmpty()) {
			return true;
		}
		for(int i = 0; i < contactWays.size(); i++) {
			ContactWay contactWay = contactWays.get(i);
			if(contactWay.getAccounts() == null || contactWay.getAccounts().size() <= 0) {
			    continue;
			}else{
				return false;
			}
		}
		return true;
	}

	@Override
	protected ContactPerson clone() throws CloneNotSupportedException {
		// super.clone copies field references, so each list is rebuilt and sortTime copied, while
		// relation infos and contact ways stay shared.
		ContactPerson cloneObj = (ContactPerson)super.clone();
		if(sortTime != null) {
			cloneObj.sortTime = (Date)sortTime.clone();
		}
		if(relInfoList != null) {
			cloneObj.relInfoList = new ArrayList<ContactRelationInfo>();
			for(ContactRelationInfo relInfo: relInfoList) {
				cloneObj.relInfoList.add(relInfo);
			}
		}
		if(contactWays != null) {
			cloneObj.contactWays = new ArrayList<ContactWay>();
			for(ContactWay cw: contactWays) {
				cloneObj.contactWays.add(cw);
			}
		}
		if(anotherNameList != null) {
			cloneObj.anotherNameList = new ArrayList<String>();
			cloneObj.anotherNameList.addAll(anotherNameList);
		}
		return cloneObj;
	}
	
	/**
	 * 复制，列表为新列表，元素共享
	 */
	public ContactPerson copyFull() {
		// Gives null if clone throws.
		try{
			return this.clone();
		} catch(Exception e) {
			return null;
		}
	}

	@Override
	public int compareTo(ContactPerson o) {
		// Later times sort first: this at 2000 ms against 1000 ms returns -1. Both sortTimes must
		// be non-null.
		long thisTime = this.getSortTime().getTime();
        long anotherTime = o.getSortTime().getTime();  
        return (thisTime < anotherTime ? 1 : (thisTime == anotherTime ? 0 : -1));  
	}
}
