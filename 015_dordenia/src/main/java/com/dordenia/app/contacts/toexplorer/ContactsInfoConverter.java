/*
 * Converts contact data in both directions between explorer InfoSnippet records and the
 * contacts-side ContactsVcard and ContactsContact entities; the snippet's mainstruct map holds the
 * contact fields under fixed keys. The infoSnippetTo methods fill a caller-supplied entity and
 * return it. They copy scalar fields with casts, and rebuild each multi-valued field by first
 * removing every ContactsProperty of that type and then adding one property per comma-separated
 * value. The ToInfoSnippet methods write entity values back into mainstruct, mostly only under
 * keys that already exist, and join property lists with listToString. transGender maps digit codes
 * to Chinese and Chinese back to digits, so one helper serves both directions.
 */
package com.dordenia.app.contacts.toexplorer;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ContactsInfoConverter {
	private Logger logger=OriLog.getLogger(ContactsInfoConverter.class);
			
	/**
	 * Fills the given vcard from the snippet and returns that same instance. Each cast assumes its
	 * key holds the expected type, and a value of another type throws ClassCastException. An
	 * absent key makes the matching setter receive null, so existing values are overwritten rather
	 * than kept.
	 */
	public ContactsVcard infoSnippetToVcard(InfoSnippet infoSnippet, ContactsVcard vcard) {
		
		MainStruct mainstruct = infoSnippet.getMainstruct();
		
		vcard.setInfoId(infoSnippet.getId());
		
		//姓名
		vcard.setName((String) mainstruct.get("protagonist"));
		
		//性别
		vcard.setGender((transGender((String) mainstruct.get("gender"))));
		
		//个人头像
		vcard.setHeadPortrait(((byte[]) mainstruct.get("personphoto")));	
		
		//工作单位
		vcard.setCompany((String) mainstruct.get("affiorganization"));
		
		//职位
		vcard.setPosition((String) mainstruct.get("position"));		
		
		//移动电话
		removeProperties(vcard, ContactsProperty.PHONE_MOBILE);
		// The removal runs before this null check, so an absent key still clears every existing
		// mobile number. Values are split on commas without trimming: "138,139" gives two
		// properties, while "138, 139" keeps the leading space in " 139". An empty string splits
		// to one empty element and so adds one empty property.
		if(mainstruct.get("mobilephoneno") != null) {			
			String[] ss=mainstruct.get("mobilephoneno").toString().split(",");
			for (String s:ss) {
				vcard.getProperties().add(new ContactsProperty(vcard.getId(), ContactsProperty.PHONE_MOBILE, s));
			}
		}		
		
		//办公电话
		removeProperties(vcard, ContactsProperty.PHONE_WORK);
		if(mainstruct.get("telephoneno") != null) {			
			String[] ss=mainstruct.get("telephoneno").toString().split(",");
			for (String s:ss) {
				vcard.getProperties().add(new ContactsProperty(vcard.getId(), ContactsProperty.PHONE_WORK, s));
			}
		}
		
		//电子邮箱
		removeProperties(vcard, ContactsProperty.EMAIL_WORK);
		if(mainstruct.get("emailbox") != null) {			
			String[] ss=mainstruct.get("emailbox").toString().split(",");
			for (String s:ss) {
				vcard.getProperties().add(new ContactsProperty(vcard.getId(), ContactsProperty.EMAIL_WORK, s));
			}
		}
		
		//网页地址
		vcard.setWebsite((String) mainstruct.get("url"));						

		//联系地址
		removeProperties(vcard, ContactsProperty.ADDRESS_WORK);
		// Unlike the phone and email fields, the address is not split, so commas inside it are
		// kept, and an empty string adds nothing.
		if(mainstruct.get("physiaddress") != null) {
			if(!(mainstruct.get("physiaddress").toString().isEmpty())) {
				vcard.getProperties().add(new ContactsProperty(vcard.getId(), ContactsProperty.ADDRESS_WORK, (String) mainstruct.get("physiaddress")));
			}			
		}
		
		//版式生效时间
		vcard.setStartTime((Date) mainstruct.get("effecttime"));
		
		//版式失效时间
		vcard.setEndTime((Date) mainstruct.get("expiretime"));
		
		// The timestamps come from the snippet's Property map, not from mainstruct, and are cast
		// to Date.
		Property property = infoSnippet.getProperty();
		
		//创建时间
		vcard.setCreateTime((Date) property.get("createdtime"));
		
		//修改时间
		vcard.setUpdateTime((Date) property.get("updatedtime"));
		
		return vcard;
		
	}

	/**
	 * Works like infoSnippetToVcard, but emailbox, telephoneno and physiaddress may each hold
	 * either a nested MainStruct with sub-keys or a flat String. The branches below handle each
	 * shape separately. A value of any other type leaves the affected property types removed and
	 * adds nothing.
	 */
	public ContactsContact infoSnippetToContact(InfoSnippet infoSnippet, ContactsContact contact) {
		
		MainStruct mainstruct = infoSnippet.getMainstruct();
		
		contact.setInfoId(infoSnippet.getId());
		
		//个人头像
		contact.setHeadPortrait( (byte[]) mainstruct.get("personphoto"));
		
		//产品名称
		contact.setGoodsName((String) mainstruct.get("localtitle"));
		
		//姓名
		contact.setName((String) mainstruct.get("protagonist"));
		
		//性别
		contact.setGender((transGender((String) mainstruct.get("gender"))));
		
		//出生年月
		contact.setBirthday((Date) mainstruct.get("birthday"));
		
		//历法类型
		contact.setCalendarType((String) mainstruct.get("calendartype"));
		
		//移动电话
		removeProperties(contact, ContactsProperty.PHONE_MOBILE);
		if(mainstruct.get("mobilephoneno") != null) {			
			String[] ss=mainstruct.get("mobilephoneno").toString().split(",");
			for (String s:ss) {
				contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.PHONE_MOBILE, s));
			}
		}		
		
		//电子邮箱
		removeProperties(contact, ContactsProperty.EMAIL_PERSONAL);
		removeProperties(contact, ContactsProperty.EMAIL_WORK);
		// The nested form splits its personal and work entries into EMAIL_PERSONAL and EMAIL_WORK.
		// The flat String form sends every address to EMAIL_WORK.
		if((mainstruct.get("emailbox") != null) && (mainstruct.get("emailbox") instanceof MainStruct)) {
			MainStruct emailbox = (MainStruct) mainstruct.get("emailbox");
			if(emailbox.get("personal") != null) {
				String[] ss=emailbox.get("personal").toString().split(",");
				for (String s:ss) {
					contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.EMAIL_PERSONAL, s));
				}	
			}
			if(emailbox.get("work") != null) {
				String[] ss=emailbox.get("work").toString().split(",");
				for (String s:ss) {
					contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.EMAIL_WORK, s));
				}	
			}
		}else if((mainstruct.get("emailbox") != null) && (mainstruct.get("emailbox") instanceof String)) {			
			String[] ss=mainstruct.get("emailbox").toString().split(",");
			for (String s:ss) {
				contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.EMAIL_WORK, s));
			}					
		}

		//工作单位
		contact.setCompany((String) mainstruct.get("affiorganization")); 
		
		//部门
		if (mainstruct.get("class") != null) {
			// Department is only overwritten when the key has a value, so an absent or null class
			// keeps the contact's current department, unlike the other scalar fields, which are
			// set to null.
			contact.setDepartment((String) mainstruct.get("class"));
		}
		
		//职位
		contact.setPosition((String) mainstruct.get("position"));
		
		//电话
		removeProperties(contact, ContactsProperty.PHONE_HOME);
		removeProperties(contact, ContactsProperty.PHONE_WORK);
		// Both phone types were already removed just above, so the removals inside this branch
		// find nothing left to delete.
		if((mainstruct.get("telephoneno") != null)&&(mainstruct.get("telephoneno") instanceof MainStruct)) {
			MainStruct telephoneno = (MainStruct) mainstruct.get("telephoneno");
			if(telephoneno.get("work") != null) {
				removeProperties(contact, ContactsProperty.PHONE_WORK);
				String[] ss=telephoneno.get("work").toString().split(",");
				for (String s:ss) {
					contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.PHONE_WORK, s));
				}	
			}
			if(telephoneno.get("family") != null) {
				removeProperties(contact, ContactsProperty.PHONE_HOME);
				String[] ss=telephoneno.get("family").toString().split(",");
				for (String s:ss) {
					contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.PHONE_HOME, s));	
				}	
			}
		}else if((mainstruct.get("telephoneno") != null) && (mainstruct.get("telephoneno") instanceof String)) {			
			// A flat number string is copied into both types: "123" yields one PHONE_WORK and one
			// PHONE_HOME property with the same value.
			String[] ss=mainstruct.get("telephoneno").toString().split(",");
			for (String s:ss) {
				contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.PHONE_WORK, s));
				contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.PHONE_HOME, s));
			}					
		}
				
		//联系地址
		removeProperties(contact, ContactsProperty.ADDRESS_WORK);
		removeProperties(contact, ContactsProperty.ADDRESS_HOME);
		if((mainstruct.get("physiaddress") != null)&&(mainstruct.get("physiaddress") instanceof MainStruct)) {
			MainStruct physiaddress = (MainStruct) mainstruct.get("physiaddress");
			if(physiaddress.get("work") != null) {
				String[] ss=physiaddress.get("work").toString().split(",");
				for (String s:ss) {
					contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.ADDRESS_WORK, s));
				}
			}
			if(physiaddress.get("family") != null) {
				String[] ss=physiaddress.get("family").toString().split(",");
				for (String s:ss) {
					contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.ADDRESS_HOME, s));
				}
			}
		}else if((mainstruct.get("physiaddress") != null) && (mainstruct.get("physiaddress") instanceof String)) {
			// A flat address is wrapped whole in a one-element array instead of being split, so
			// commas in the address survive. It is added as both ADDRESS_WORK and ADDRESS_HOME,
			// whereas nested work and family values are split on commas.
			String[] ss={mainstruct.get("physiaddress").toString()};
			for (String s:ss) {
				contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.ADDRESS_WORK, s));
				contact.getProperties().add(new ContactsProperty(contact.getId(), ContactsProperty.ADDRESS_HOME, s));
			}					
		}

		//备注信息
		contact.setRemarks((String) mainstruct.get("note"));
		
		Property property = infoSnippet.getProperty();
		
		//创建时间
		contact.setCreateTime((Date) property.get("createdtime"));
		
		//修改时间
		contact.setUpdateTime((Date) property.get("updatedtime"));
		
		return contact;
		
	}
	
// 从Vcard转换成为版式
	public InfoSnippet vcardToInfoSnippet(ContactsVcard vcard, InfoSnippet infoSnippet) {
		// 获取联系人主要内容
		MainStruct mainstruct = infoSnippet.getMainstruct();
		//姓名
		if(mainstruct.containsKey("protagonist")) mainstruct.put("protagonist", vcard.getName());
		//性别
		if(mainstruct.containsKey("gender")) mainstruct.put("gender", transGender(vcard.getGender()));
		//个人头像
		if(mainstruct.containsKey("personphoto")) mainstruct.put("personphoto", vcard.getHeadPortrait());
		//工作单位
		if(mainstruct.containsKey("affiorganization")) mainstruct.put("affiorganization", vcard.getCompany());
		//职位
		if(mainstruct.containsKey("position")) mainstruct.put("position", vcard.getPosition());
		//移动电话
		if(mainstruct.containsKey("mobilephoneno")) mainstruct.put("mobilephoneno", listToString(vcard.getProperties(ContactsProperty.PHONE_MOBILE)));
		//办公电话
		if(mainstruct.containsKey("telephoneno")) mainstruct.put("telephoneno", listToString(vcard.getProperties(ContactsProperty.PHONE_WORK)));
		//电子邮箱
		if(mainstruct.containsKey("emailbox")) mainstruct.put("emailbox", listToString(vcard.getProperties(ContactsProperty.EMAIL_WORK)));
		//网页地址
		if(mainstruct.containsKey("url")) mainstruct.put("url", vcard.getWebsite());
		//联系地址
		if(mainstruct.containsKey("physiaddress")) mainstruct.put("physiaddress", listToString(vcard.getProperties(ContactsProperty.ADDRESS_WORK)));
		//版式生效时间
		if(mainstruct.containsKey("effecttime")) mainstruct.put("effecttime", vcard.getStartTime());
		//版式失效时间
		if(mainstruct.containsKey("expiretime")) mainstruct.put("expiretime", vcard.getEndTime());
		
		// Each field is written only when mainstruct already has that key, so the snippet's
		// existing keys decide which fields it receives. Only the work-type phone, email and
		// address lists are exported, each joined into one comma string, and gender is turned back
		// into its other form by transGender.
		infoSnippet.setMainstruct(mainstruct);
		// Returns the same snippet object that was passed in.
		return infoSnippet;
	}

	// 从Contact转换成为版式
	public InfoSnippet contactToInfoSnippet(ContactsContact contact, InfoSnippet infoSnippet) {
		// 获取联系人主要内容
		MainStruct mainstruct = infoSnippet.getMainstruct();
		
		//个人头像
		if(mainstruct.containsKey("personphoto")) mainstruct.put("personphoto", contact.getHeadPortrait());
		//产品名称
		if(mainstruct.containsKey("localtitle")) mainstruct.put("localtitle", contact.getGoodsName());
		//姓名
		if(mainstruct.containsKey("protagonist")) mainstruct.put("protagonist",contact.getName());
		//性别
		if(mainstruct.containsKey("gender")) mainstruct.put("gender",transGender(contact.getGender()));
		//出生年月
		if(mainstruct.containsKey("birthday")) mainstruct.put("birthday", contact.getBirthday());
		//历法类型
		if(mainstruct.containsKey("calendartype")) mainstruct.put("calendartype", contact.getCalendarType());
		//移动电话
		mainstruct.put("mobilephoneno", listToString(contact.getProperties(ContactsProperty.PHONE_MOBILE)));
		//电子邮箱
		if(mainstruct.get("emailbox") != null && mainstruct.get("emailbox") instanceof MainStruct) {
			// Unlike mobilephoneno just above, which is written even when the key is absent, the
			// nested emailbox has both sub-keys overwritten; an empty list becomes "".
			MainStruct emailbox = (MainStruct) mainstruct.get("emailbox");
			emailbox.put("personal", listToString(contact.getProperties(ContactsProperty.EMAIL_PERSONAL)));
			emailbox.put("work", listToString(contact.getProperties(ContactsProperty.EMAIL_WORK)));
			mainstruct.put("emailbox", emailbox);
		}else if(mainstruct.containsKey("emailbox") && (mainstruct.get("emailbox") == null || mainstruct.get("emailbox") instanceof String)) {
			// A flat or null emailbox holds a single string, so only one type is kept: work emails
			// if there are any, otherwise personal ones, otherwise "". Personal emails are dropped
			// whenever work emails exist.
			if(!contact.getProperties(ContactsProperty.EMAIL_WORK).isEmpty()) {
				mainstruct.put("emailbox", listToString(contact.getProperties(ContactsProperty.EMAIL_WORK)));
			}else if(!contact.getProperties(ContactsProperty.EMAIL_PERSONAL).isEmpty()) {
				mainstruct.put("emailbox", listToString(contact.getProperties(ContactsProperty.EMAIL_PERSONAL)));
			}else{
				mainstruct.put("emailbox", "");
			}
		}
		//职位
		if(mainstruct.containsKey("position")) mainstruct.put("position", contact.getPosition());
		//电话
		if(mainstruct.get("telephoneno") != null && mainstruct.get("telephoneno") instanceof MainStruct) {
			MainStruct telephoneno = (MainStruct) mainstruct.get("telephoneno");
			telephoneno.put("work", listToString(contact.getProperties(ContactsProperty.PHONE_WORK)));;
			telephoneno.put("family", listToString(contact.getProperties(ContactsProperty.PHONE_HOME)));;
			mainstruct.put("telephoneno", telephoneno);
		}else if(mainstruct.containsKey("telephoneno") && (mainstruct.get("telephoneno") == null || mainstruct.get("telephoneno") instanceof String)) {
			// The flat telephone fallback prefers home numbers over work numbers, the reverse of
			// the email order. Because infoSnippetToContact copies a flat number into both types,
			// "123" comes back here as "123".
			if(!contact.getProperties(ContactsProperty.PHONE_HOME).isEmpty()) {
				mainstruct.put("telephoneno", listToString(contact.getProperties(ContactsProperty.PHONE_HOME)));
			}else if(!contact.getProperties(ContactsProperty.PHONE_WORK).isEmpty()) {
				mainstruct.put("telephoneno", listToString(contact.getProperties(ContactsProperty.PHONE_WORK)));
			}else{
				mainstruct.put("telephoneno", "");
			}
		}
		//联系地址
		if(mainstruct.get("physiaddress") != null && mainstruct.get("physiaddress") instanceof MainStruct) {
			MainStruct physiaddress = (MainStruct) mainstruct.get("physiaddress");
			physiaddress.put("work", listToString(contact.getProperties(ContactsProperty.ADDRESS_WORK)));
			physiaddress.put("family", listToString(contact.getProperties(ContactsProperty.ADDRESS_HOME)));
			mainstruct.put("physiaddress", physiaddress);
		}else if(mainstruct.containsKey("physiaddress") && (mainstruct.get("physiaddress") == null || mainstruct.get("physiaddress") instanceof String)) {
			// Same rule as telephone: a flat address takes the home list first, then the work
			// list, else "".
			if(!contact.getProperties(ContactsProperty.ADDRESS_HOME).isEmpty()) {
				mainstruct.put("physiaddress", listToString(contact.getProperties(ContactsProperty.ADDRESS_HOME)));
			}else if(!contact.getProperties(ContactsProperty.ADDRESS_WORK).isEmpty()) {
				mainstruct.put("physiaddress", listToString(contact.getProperties(ContactsProperty.ADDRESS_WORK)));
			}else{
				mainstruct.put("physiaddress", "");
			}
		}
		//工作单位
		if(mainstruct.containsKey("affiorganization")) mainstruct.put("affiorganization", contact.getCompany());
		//部门
		if(mainstruct.containsKey("class")) mainstruct.put("class", contact.getDepartment());
		//备注信息
		if(mainstruct.containsKey("note")) mainstruct.put("note", contact.getRemarks());
		
		// The updated map is stored back on the snippet before the snippet is returned.
		infoSnippet.setMainstruct(mainstruct);
		return infoSnippet;
	}
	
	/**
	 * Deletes through Iterator.remove so that entries can be dropped during traversal. Every
	 * property's getType must be non-null, or equals throws NullPointerException.
	 */
	private void removeProperties(ContactsContact contact, String type) {
		for (Iterator<ContactsProperty> iterator = contact.getProperties().iterator(); iterator.hasNext();) {
			if (iterator.next().getType().equals(type)) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Same filtering as the contact overload, applied to a vcard's property list.
	 */
	private void removeProperties(ContactsVcard vcard, String type) {
		for (Iterator<ContactsProperty> iterator = vcard.getProperties().iterator(); iterator.hasNext();) {
			if (iterator.next().getType().equals(type)) {
				iterator.remove();
			}
		}
	}
	
	// list转换为string
	private String listToString(List<String> list) {
		// Relies on the List.toString format "[a, b]": it strips all square brackets, then turns
		// ", " into ",". Example: ["138","139"] becomes "[138, 139]", then "138, 139", then
		// "138,139". An empty list gives "". Brackets and ", " inside a value are altered too.
		return list.toString().replaceAll("[\\[\\]]", "").replaceAll(", ", ",");
	}
	
	//性别转换
	public String transGender(String gender) {
		// Null and any unrecognised value give "". The mapping is symmetric, so a value read in
		// and written back returns to its stored form: "1" becomes "男" on the way in and "1" again
		// on the way out.
		if(gender == null) return "";
		// 由数字转换成中文
		if (gender.equals("0")) {
			return "女";
		} else if (gender.equals("1")) {
			return "男";
		}
		// 由中文转换成数字
		if (gender.equals("女")) {
			return "0";
		} else if (gender.equals("男")) {
			return "1";
		} else {
			return "";
		}

	}
}
