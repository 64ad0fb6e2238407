/*
 * Wraps one backing record, which is a vcard, a contact or a group, and gives a contacts list one
 * view of it: id, name, timestamps, portraits, a pinyin sort key and a few secondary display
 * lines. Most getters test vcard, then contact, then group, and answer from the first one that is
 * set. A search keyword set through setKeyword changes which name, phone and extra lines are
 * chosen, preferring values that contain the lowercased keyword. Phone-to-id pairing goes through
 * ContactsProcessor.getDordeniaIdByPhone, and phones are always ranked mobile, then work, then
 * home.
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.common.PinyinUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsItem {
   /**
    * The one-argument constructors set only one of vcard, contact and group, and the no-argument
    * constructor sets none.
    */
   private ContactsVcard vcard;
   
   private ContactsContact contact;
   
   private ContactsGroup group;
   
   /**
    * Only stored and returned for callers; nothing in this class reads it.
    */
   private int syncFailedCode;
   
   /**
    * Lowercased search term, where null means no search; it steers getName, getShowLines and the
    * id/phone choice.
    */
   private String keyword;
   
   /**
    * Appended with a localized label as the last display line, but only while a keyword is set on
    * a contact item.
    */
   private String sharePerson;
   
   /**
    * Computed once in the constructors, before any keyword can be set, so it follows the
    * unsearched name; it stays null for the no-argument constructor.
    */
   private String pinyin;
   
   /**
    * A null name becomes "", giving an empty key. A name with any ideograph goes through
    * PinyinUtil, and any other name is just lowercased, so "Li Ming" gives "li ming".
    */
   public ContactsItem(ContactsVcard vcard) {
      this.vcard = vcard;
      String name = getName();
      if (name == null)
    	  name = "";
      if (isContainChinese(name))
    	  pinyin = PinyinUtil.getPinyin(getName()).toLowerCase();
      else 
    	  pinyin = name.toLowerCase();
   }
   
   /*****************************
    * 判断一个字符是否包含中文
    *****************************/
   public static boolean isContainChinese(String str) {
    	// Finds any character from U+4E00 to U+9FA5 anywhere in str, so "A张" counts. Callers must
    	// pass non-null, and the constructors swap null for "".
    	Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);

		if (m.find()) 
			return true;

		return false;
   }
   
   public String getPinyin() {
	   return pinyin;
   }
   
   /**
    * Same key rule as the vcard constructor. With keyword still null, getName yields the contact's
    * name, or its goods name when the name is empty.
    */
   public ContactsItem(ContactsContact contact) {
      this.contact = contact;
      String name = getName();
      if (name == null)
    	  name = "";
      if (isContainChinese(name))
    	  pinyin = PinyinUtil.getPinyin(getName()).toLowerCase();
      else 
    	  pinyin = name.toLowerCase();
   }
   
   /**
    * Same key rule, based on the group's name.
    */
   public ContactsItem(ContactsGroup group) {
      this.group = group;
      String name = getName();
      if (name == null)
    	  name = "";
      if (isContainChinese(name))
    	  pinyin = PinyinUtil.getPinyin(getName()).toLowerCase();
      else 
    	  pinyin = name.toLowerCase();
   }
   
   /**
    * With no backing record, getters return null, "" or an empty list, and pinyin stays null.
    */
   public ContactsItem() {   
   }
   
   public String getDordeniaId() {
      // Runs the full id/phone resolution, including a processor lookup per phone, on every call.
      String[] cydowidAndPhone = getDordeniaIdAndPhone();
      return cydowidAndPhone[0];
   }
   
   public void setKeyword(String keyword) {
	   // Property values are lowercased before each contains() check, so lowercasing here makes
	   // matching case-insensitive. The keyword is not trimmed.
	   this.keyword = keyword;
	   if (keyword != null) {
		   this.keyword = keyword.toLowerCase();
	   }
   }
   
   /**
    * Groups and empty items get an empty list. Vcards always get company, phone and email, though
    * getPhone still follows the keyword.
    */
   public List<String> getShowLines() {
      List<String> lines = new ArrayList<String>();
      if(contact != null) {
    	 if (keyword == null) {//无关键字搜索
    		 // Contacts of type "1151" show department instead of email. Other contacts get the
    		 // normal three lines.
    		 if (! contact.getType().equals("1151")) {
    			 getNormalLines(lines);
    		 }
    		 else {
    			 String line = getCompany();//公司名称
    			 if (line != null && !line.isEmpty()) {
    				 lines.add(line);
    			 }
    			 line = contact.getDepartment();//部门
    			 if (line != null && !line.isEmpty()) {
    				 lines.add(line);
    			 }
    			 line = getPhone();//电话
    			 if (line != null && !line.isEmpty()) {
    				 lines.add(line);
    			 }
    		 }
    	 }
    	 else {
    		 // Only the phone slot is shown here. It can be a fallback phone that does not contain
    		 // the keyword.
    		 String[] cydowidAndPhone = getDordeniaIdAndPhone();
    		 String line = cydowidAndPhone[1];
    		 if (line != null && !line.isEmpty()) {
    			 lines.add(line);
    		 }
    		 // At most one of company, address and position is added, tried in that order. With
    		 // keyword "shen", company "Acme" and work address "Shenzhen Rd", the address is shown
    		 // and position is never checked.
    		 line = getCompany();//公司名称
    		 if (line != null && !line.isEmpty() && line.toLowerCase().contains(keyword)) {
    			 lines.add(line);
    		 }
    		 else {
    			 // Returns "" when nothing matches, which the emptiness check then drops, or null
    			 // if the property scan throws.
    			 line = getAddressWithKey(keyword);//地址
        		 if (line != null && !line.isEmpty() && line.toLowerCase().contains(keyword)) {
        			 lines.add(line);
        		 }
        		 else {
        			 line = contact.getPosition();//职位
        			 if (line != null && !line.isEmpty() && line.toLowerCase().contains(keyword)) {
        				 lines.add(line);
        			 }
        		 }
    		 }
    		 if (sharePerson != null && !sharePerson.isEmpty()) {
    			 line = UIAdapterUtil.getInstance().getLocalString("Contacts_Search_Person_Label") + sharePerson;//共享人
    			 lines.add(line);
    		 }
    	 }
      }
      else if (vcard != null) {
    	  getNormalLines(lines);
      }
      
      return lines;
   }
   
   /**
    * Each null or empty value is skipped, so 0 to 3 lines are added.
    */
   private void getNormalLines(List<String> lines) {
	   String line = getCompany();//公司名称
		 if (line != null && !line.isEmpty()) {
			 lines.add(line);
		 }
		 line = getPhone();//电话
		 if (line != null && !line.isEmpty()) {
			 lines.add(line);
		 }
		 line = getEmailAddr();//邮箱
		 if (line != null && !line.isEmpty()) {
			 lines.add(line);
		 }
   }
   
   /**
    * Returns the first id property containing key, with its stored case, or "" if none. key should
    * already be lowercase for a case-insensitive match.
    */
   public String getDordeniaIdWidthKey(String key) {
		String cydowid = "";
		for (ContactsProperty property : getProperties()) {
			if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)) {
				//英文需要返回原始大小写
				if (property.getValue().toLowerCase().contains(key))
					return property.getValue();
			}
		}
		return cydowid;
   }
   
   /**
    * Returns {dordeniaId, phone}, and each slot stays "" when nothing is found. An exception is
    * logged, and whatever was found before it is returned. With a keyword, the rules run in this
    * order. If both ids and phones match, it prefers a matching phone whose looked-up id is also a
    * matching id. If only ids match, it scans all phones for one that maps to a matching id. If
    * only phones match, it takes the first matching phone that maps to any id. If nothing matches,
    * it behaves as if there were no keyword.
    */
   private String[] getDordeniaIdAndPhone() {
      String dordeniaId = "", phone = "";
      List<String> dordeniaIds = getDordeniaIds();
      List<String> phones = getPhones();
      try {
    	  if (keyword != null && !keyword.trim().isEmpty()) {
    	    		  List<String> matchDordeniaIds = getDordeniaIdsByKey(keyword);
    	    		  List<String> matchPhones = getPhonesByKey(keyword);
    	    		  if (!matchDordeniaIds.isEmpty() && !matchPhones.isEmpty()) {
    	    			  outer: for (String p : matchPhones) {
    	    				  // Example: ids ["Alice01","bob7"], keyword "7", mobile "1357". Then
    	    				  // matchDordeniaIds is ["bob7"] and matchPhones is ["1357"], and if
    	    				  // the lookup of "1357" gives "bob7" that pair is returned.
    	    				  String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
    	    				  if (id != null && !id.isEmpty()) {
    	    					  if (matchDordeniaIds.contains(id)) {//匹配cydowid中
    	    						  dordeniaId = id;
    	    						  phone = p;
    	    						  break outer;
    	    					  }
    	    				  }
    	    			  }
    	    			  
    	    			  if (dordeniaId == null || dordeniaId.isEmpty()) {
    	    				  // No matching phone resolved to a matching id. The first matching id
    	    				  // and the first matching phone are paired even though the lookup did
    	    				  // not link them.
    	    				  dordeniaId = matchDordeniaIds.get(0);
    	    				  phone = matchPhones.get(0);
    	    			  }
    	    			  return new String[] { dordeniaId, phone };
    	    		  }
    	    		  
    	    		  if (!matchDordeniaIds.isEmpty()) {
    	    			  // Scans every phone, not only matching ones, because the keyword hit was
    	    			  // in the id.
    	    			  outer: for (String p : phones) {
    	    				  String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
    	    				  if (id != null && !id.isEmpty()) {
    	    					  if (matchDordeniaIds.contains(id)) {//匹配cydowid中
    	    						  dordeniaId = id;
    	    						  phone = p;
    	    						  break outer;
    	    					  }
    	    				  }
    	    			  }
    	    			  
    	    			  if (dordeniaId == null || dordeniaId.isEmpty()) {
    	    				  // Fallback: the first matching id, and the first ranked phone if
    	    				  // there is any.
    	    				  dordeniaId = matchDordeniaIds.get(0);
    	    				  if (!phones.isEmpty())
    	    					  phone = phones.get(0);
    	    			  }
    	    			  return new String[] { dordeniaId, phone };
    	    		  }
    	    		  
    	    		  if (!matchPhones.isEmpty()) {
    	    			  outer: for (String p : matchPhones) {
    	    				  String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
    	    				  if (id != null && !id.isEmpty()) {
    		    				  dordeniaId = id;
  	    					      phone = p;
  	    					      break outer;
    	    				  }
    	    			  }
    	    			  
    	    			  if (dordeniaId == null || dordeniaId.isEmpty()) {
    	    				  if (dordeniaIds != null && !dordeniaIds.isEmpty()) {
    	    					  // No matching phone resolved to any id. Use the first stored id,
    	    					  // if any, beside the first matching phone.
    	    					  dordeniaId = dordeniaIds.get(0);
    	    				  }
    	    				  phone = matchPhones.get(0);
    	    			  }
    	    			  return new String[] { dordeniaId, phone };
    	    		  }

    	    		  // Reached only when a keyword matched neither ids nor phones, and this
    	    		  // repeats the no-keyword rule.
    	    		  for (String p : phones) {
  	    				  String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
  	    				  if (id != null && !id.isEmpty()) {
  	    					  dordeniaId = id;
  	    					  phone = p;
  	    					  break;
  	    				  }
  	    			  }
  	    			  
    	    		  // Fallback to the first stored id when no phone resolved to one.
    	    		  if ((dordeniaId == null || dordeniaId.isEmpty()) && !dordeniaIds.isEmpty()) {
    	    			  dordeniaId = dordeniaIds.get(0);
    	    		  }
  	    			  
   	    		      if ((phone == null || phone.isEmpty()) && !phones.isEmpty()) {
    	    			  phone = phones.get(0);
    	    		  }
    	  }
    	  else {
    		  // Takes the first phone, in mobile/work/home order, that the processor maps to a
    		  // non-empty id.
    		  for (String p : phones) {
  				  String id = ContactsProcessor.getDordeniaIdByPhone(p, false);
  				  if (id != null && !id.isEmpty()) {
  					  dordeniaId = id;
  					  phone = p;
  					  break;
  				  }
  			  }
    		  
    		  if ((dordeniaId == null || dordeniaId.isEmpty()) && !dordeniaIds.isEmpty()) {
    			  dordeniaId = dordeniaIds.get(0);
    		  }
  			  
	    	  // When no phone resolved, still show the top-ranked phone.
	    	  if ((phone == null || phone.isEmpty()) && !phones.isEmpty()) {
    			  phone = phones.get(0);
    		  }
    	  }
    	  
     } catch (Exception ex) {
 		OriLog.getLogger(ContactsItem.class).error("", ex);
 	  }
      
      return new String[] { dordeniaId, phone };
   }
   
   /**
    * All id-typed property values, in stored order.
    */
   private List<String> getDordeniaIds() {
	   List<String> dordeniaIds = new ArrayList<String>();
	   for (ContactsProperty property : getProperties()) {
			if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT)) {//cydowid
				dordeniaIds.add(property.getValue());
			}
		}
	   return dordeniaIds;
   }
   
   private List<String> getDordeniaIdsByKey(String key) {
	   List<String> dordeniaIds = new ArrayList<String>();
	   for (ContactsProperty property : getProperties()) {
			if (property.getType().equals(ContactsProperty.CYDOWID_DEFAULT) && property.getValue().toLowerCase().contains(key)) {//cydowid
				dordeniaIds.add(property.getValue());
			}
		}
	   return dordeniaIds;
   }
   
   /**
    * Three passes rank phones by type whatever their stored order: [home H, mobile M, work W]
    * gives [M, W, H]. An exception ends the scan silently and keeps what was collected.
    */
   private List<String> getPhones() {
	   List<String> phones = new ArrayList<String>();
	   try {
		   if (getProperties().isEmpty()) {
			  return phones;
		   }
		   for (ContactsProperty property : getProperties()) {//电话
				if (property.getType().equals(ContactsProperty.PHONE_MOBILE)) {//手机
					phones.add(property.getValue());
				}
		   }
		   for (ContactsProperty property : getProperties()) {//电话
				if (property.getType().equals(ContactsProperty.PHONE_WORK)) {//单位电话
					phones.add(property.getValue());
				}
		   }
		   for (ContactsProperty property : getProperties()) {//电话
				if (property.getType().equals(ContactsProperty.PHONE_HOME)) {//家庭电话
					phones.add(property.getValue());
				}
		   }  
	   } catch (Exception ex) {
	   }
	   
	   return phones;
   }
   
   /**
    * Same mobile/work/home ranking, kept only where the lowercased value contains key.
    */
   private List<String> getPhonesByKey(String key) {
	   List<String> phones = new ArrayList<String>();
	   try {
		   if (getProperties().isEmpty()) {
			  return phones;
		   }
		   for (ContactsProperty property : getProperties()) {//电话
				if (property.getType().equals(ContactsProperty.PHONE_MOBILE) && property.getValue().toLowerCase().contains(key)) {//手机
					phones.add(property.getValue());
				}
		   }
		   for (ContactsProperty property : getProperties()) {//电话
				if (property.getType().equals(ContactsProperty.PHONE_WORK) && property.getValue().toLowerCase().contains(key)) {//单位电话
					phones.add(property.getValue());
				}
		   }
		   for (ContactsProperty property : getProperties()) {//电话
				if (property.getType().equals(ContactsProperty.PHONE_HOME) && property.getValue().toLowerCase().contains(key)) {//家庭电话
					phones.add(property.getValue());
				}
		   }  
	   } catch (Exception ex) {
	   }
	   
	   return phones;
   }
   
   /**
    * A matching work address beats a matching home address. The result is "" when none matches and
    * null if the scan throws.
    */
   private String getAddressWithKey(String key) {
	   String addr = "";
	   try {
		   if (getProperties().isEmpty()) {
			  return addr;
		   }
		   for (ContactsProperty property : getProperties()) {//地址
				if (property.getType().equals(ContactsProperty.ADDRESS_WORK) && property.getValue().toLowerCase().contains(key)) {//公司地址
					return property.getValue();
				}
		   }
		   for (ContactsProperty property : getProperties()) {//地址
				if (property.getType().equals(ContactsProperty.ADDRESS_HOME) && property.getValue().toLowerCase().contains(key)) {//家庭地址
					return property.getValue();
				}
		   }  
	   } catch (Exception ex) {
		   return null;
	   }
	   
	   return addr;
   }
   
   /**
    * A work email beats a personal one whatever their order. The result is "" when neither exists
    * and null if the scan throws.
    */
   public String getEmailAddr() {
      String emailAddr = "";
      try {
    	  if (getProperties().isEmpty()) {
    		  return emailAddr;
    	  }
    	  for (ContactsProperty property : getProperties()) {
			if (property.getType().equals(ContactsProperty.EMAIL_WORK)) {//公司邮箱
				return property.getValue();
			}
		  }
    	  for (ContactsProperty property : getProperties()) {
			if (property.getType().equals(ContactsProperty.EMAIL_PERSONAL)) {//个人邮箱
				return property.getValue();
			}
		  }
      } catch (Exception ex) {
    	  return null;
      }
      
      return emailAddr;
   }
   
   /**
    * Only vcards carry validity times; others return null.
    */
   public Date getEndTime() {
      if(vcard != null) {
         return vcard.getEndTime();
      }
      return null;
   }
   
   /**
    * Groups get null here; their images come from getGroupHeads.
    */
   public byte[] getHeadPortrait() {
      if(vcard != null) {
         return vcard.getHeadPortrait();
      }
      if(contact != null) {
    	 return contact.getHeadPortrait();
      }
      
      return null;
   }
   
   /**
    * Returns up to four member portraits for a group, or null for any other item. It requests four
    * from the cache and also stops at four itself.
    */
   public List<Image> getGroupHeads() {
	   if(group != null) {
		      List<Image> images = new ArrayList<Image>();
		      List<ContactsContact> contacts = ContactsCacheManager.getAppModel().getGroupContacts(group, 4);
		      for (ContactsContact con : contacts) {
		    	  images.add(OFileTool.bytesToImage(con.getHeadPortrait()));
		    	  if (images.size() == 4) {
		    		  return images;
		    	  }
		      }
		      
		      return images;
		   }
		   return null;
   }
   
   public String getGroupMemberSum() {
	   if(group != null) {
		     // Fills a localized template with the group's relation count. Other items get null.
		     return String.format(UIAdapterUtil.getInstance().getLocalString("Contacts_Group_Sum_Str"), group.getGroupRelations().size());
		}
		return null;
   }
   
   /**
    * Same vcard, contact, group precedence as the other shared getters.
    */
   public String getId() {
	   if(vcard != null) {
		   return vcard.getId();
	   }
	   if(contact != null) {
		   return contact.getId();
	   }
	   if(group != null) {
		   return group.getId();
	   }
	   return null;
   }
   
   /**
    * With a keyword, a contact returns whichever of name or goods name contains it, name first.
    * Name "Zhang", goods "Tea Set" and keyword "tea" give "Tea Set", and with no keyword they give
    * "Zhang".
    */
   public String getName() {
      if(vcard != null) {
         return vcard.getName();
      }
      if(contact != null) {
    	 if (keyword != null) {
    		 if (contact.getName() != null && !contact.getName().isEmpty() && contact.getName().toLowerCase().contains(keyword)) {
    			 return contact.getName();
    		 }
    		 else if (contact.getGoodsName() != null && contact.getGoodsName().toLowerCase().contains(keyword)) {
    			 return contact.getGoodsName();
    		 }
    	 }
    	 if (contact.getName() != null && !contact.getName().isEmpty()) {
    		 return contact.getName();
    	 }
    	 return contact.getGoodsName();
      }
      if(group != null) {
    	 return group.getName();
      }
      return null;
   }
   
   /**
    * Groups and empty items get a fresh empty list, so every property scan finds nothing.
    */
   private List<ContactsProperty> getProperties() {
      if(vcard != null) {
         return vcard.getProperties();
      }
      if(contact != null) {
    	 return contact.getProperties();
      }
      
      return new ArrayList<ContactsProperty>();
   }
   
   public String getPhone() {
      // Second slot of the same resolution, so it follows the current keyword.
      String[] cydowidAndPhone = getDordeniaIdAndPhone();
      return cydowidAndPhone[1];
   }
   
   /**
    * Groups and empty items return null, which display code skips.
    */
   private String getCompany() {
      if(vcard != null) {
         return vcard.getCompany();
      }
      if(contact != null) {
    	 return contact.getCompany();
      }
      
      return null;
   }
   
   public Date getStartTime() {
      if(vcard != null) {
         return vcard.getStartTime();
      }
      return null;
   }
   
   public ContactsContact getContact() {
      return contact;
   }
   
   public ContactsVcard getVcard() {
      return vcard;
   }
   
   public ContactsGroup getGroup() {
      return group;
   }
   
   /**
    * Same precedence as getId; all three sources carry timestamps.
    */
   public Date getCreateTime() {
	   if(vcard != null) {
		   return vcard.getCreateTime();
	   }
	   if(contact != null) {
		   return contact.getCreateTime();
	   }
	   if(group != null) {
		   return group.getCreateTime();
	   }
	   return null;
   }
   
   public Date getUpdateTime() {
	   if(vcard != null) {
		   return vcard.getUpdateTime();
	   }
	   if(contact != null) {
		   return contact.getUpdateTime();
	   }
	   if(group != null) {
		   return group.getUpdateTime();
	   }
	   return null;
   }
   
   /**
    * Non-vcard items are never default.
    */
   public boolean isDefaultVcard() {
	   if(vcard != null) {
		   return vcard.getDefaultflag();
	   }
	   return false;
   }
   
   /**
    * Groups have no gender, so null.
    */
   public String getGender() {
	   if(vcard != null) {
		   return vcard.getGender();
	   }
	   if(contact != null) {
		   return contact.getGender();
	   }
	   return null;
   }
   
   /**
    * Read only by the keyword branch of getShowLines.
    */
   public void setSharePerson(String sharePerson) {
	   this.sharePerson = sharePerson;
   }

   public int getSyncFailedCode() {
      return syncFailedCode;
   }

   public void setSyncFailedCode(int syncFailedCode) {
      this.syncFailedCode = syncFailedCode;
   }
}
