/*
 * Immutable model event pairing an integer id from the constants below with an untyped payload.
 * Ids 0 to 5 add, update or delete vcards and contacts, 6 and 7 refresh and sort, 10 to 12 cover
 * groups, and 13 is a further refresh.
 */
package com.dordenia.app.contacts.model;

/**
 * DordeniaContactsAppMoel的事件
 */
public class ContactsAppModelEvent {

	/**
	 * 添加entity事件
	 */
	public static final int VCARD_ADD = 0;
	
	public static final int CONTACT_ADD = 1;
	
	/**
	 * 更新entity事件
	 */
	public static final int VCARD_UPDATE = 2;
	
	public static final int CONTACT_UPDATE = 3;
	
	/**
	 * 删除entity事件
	 */
	public static final int VCARD_DEL = 4;
	
	public static final int CONTACT_DEL =5;
	
	/**
	 * 刷新视图事件（数据库中entity未变）
	 */
	public static final int REFRESH_DEFAULT = 6;
	
	public static final int CONTACT_SORT = 7;

	//联系人分组添加事件
	public static final int GROUP_ADD = 10;

	//联系人分组修改事件
	public static final int GROUP_UPDATE = 11;

	//联系人分组删除事件
	public static final int GROUP_DEL = 12;
    
    public final static int REFRESH_CYDOWID = 13;
    
	private int eventID;
	
	/**
	 * Payload whose type depends on the event id; it is set only in the constructor.
	 */
	private Object data;
	
	public ContactsAppModelEvent(int eventID, Object data) {
		this.eventID = eventID;
		this.data = data;
	}

	public int getEventID() {
		return eventID;
	}

	public Object getData() {
		return data;
	}

}
