/*
 * Wraps a single contacts entity (a vcard, a contact or a group) so list and search views can read
 * its name, phone, email, company and dates the same way whatever the source. Each accessor checks
 * vcard first, then contact, then group, and returns null, "" or false when none applies. The
 * constructor computes a lowercase pinyin sort key once from the name. A search keyword, once set,
 * changes which name and detail lines are returned. Phone, email and address values are taken from
 * the entity's typed property list in a fixed priority order.
 */
package com.dordenia.app.contacts.model;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.util.PinyinUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人对象
 */
public class ContactsItem {

	/**
	 * Each entity constructor sets only one of vcard, contact and group; the no-argument
	 * constructor leaves all three null.
	 */
	private ContactsVcard vcard;

	private ContactsContact contact;

	private ContactsGroup group;
	
	/**
	 * Only stored and returned here; it stays 0 until setSyncFailedCode is called.
	 */
	private int syncFailedCode;

	/**
	 * 搜索关键字
	 */
	private String keyword;

	/**
	 * 分享人名字
	 */
	private String sharePerson;
	/**
	 * 名字的小写拼音，中文名字会先转换为拼音
	 */
	private String pinyin;
	
	/**
	 * Pinyin is worked out once here from the name and is not recomputed if the name or keyword
	 * changes later.
	 */
	public ContactsItem(ContactsVcard vcard) {
		this.vcard = vcard;		
		/**把中文名字转换到拼音*/
		String name = getName();
		// A name with at least one CJK ideograph goes through PinyinUtil; any other name is just
		// lowercased, for example "Anna" gives "anna".
		if(isContainChinese(name)){
			this.pinyin = PinyinUtil.getPinyin(getName()).toLowerCase();
		}else{
			this.pinyin = name.toLowerCase();
		}
	}
	
	public ContactsItem(ContactsContact contact) {
		this.contact = contact;
		/**把中文名字转换到拼音*/
		String name = getName();
		// This constructor turns a null name into "", so the pinyin key becomes "".
		if (name == null) {
			name = "";
		}
		if(isContainChinese(name)){
			this.pinyin = PinyinUtil.getPinyin(getName()).toLowerCase();
		}else{
			this.pinyin = name.toLowerCase();
		}
	}
	public static boolean isContainChinese(String str) {
		// Matches one character from U+4E00 to U+9FA5; find succeeds on the first such character
		// anywhere in the string, so "Li 明" counts as Chinese.
		Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}
	/**当前名字对应的拼音*/
	public String getPinyin() {
		return pinyin;
	}

	/**
	 * No keyword is set yet, so getName returns the group's own name.
	 */
	public ContactsItem(ContactsGroup group) {
		this.group = group;
		/**把中文名字转换到拼音*/
		String name = getName();
		if(isContainChinese(name)){
			this.pinyin = PinyinUtil.getPinyin(getName()).toLowerCase();
		}else{
			this.pinyin = name.toLowerCase();
		}
	}

	public ContactsItem() {
	}

	/**
	 * Returns the value of the first CYDOWID_DEFAULT property; failing that, the first property
	 * whose type contains PHONE is resolved through ContactsProcessor. Returns "" when neither is
	 * found and null if any exception is thrown.
	 */
	public String getDordeniaId() {
		String cydowid = "";
		try {
			if (!getProperties().isEmpty()) {
				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(
							ContactsProperty.CYDOWID_DEFAULT)) {
						cydowid = property.getValue();
						return cydowid;
					}
				}

				for (ContactsProperty property : getProperties()) {
					// contains rather than equals, so any phone subtype qualifies, and the first
					// one in list order wins.
					if (property.getType().contains(ContactsProperty.PHONE)) {
						cydowid = ContactsProcessor.getDordeniaIdByPhone(property.getValue(), false);
						return cydowid;
					}
				}
			}
			return cydowid;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 设置搜索的关键字，保存为小写
	 */
	public void setKeyword(String keyword) {
		// Stored lowercase because every match compares it against lowercased values; null
		// switches the item back to normal, non-search display.
		this.keyword = keyword;
		if (this.keyword != null)
			this.keyword = keyword.toLowerCase();
	}

	/**
	 * 根据关键字、显示项实体不同，显示的内容也不同，显示行
	 */
	public List<String> getShowLines() {
		// Lines come only from a contact or a vcard; a group or an empty item gives an empty list.
		List<String> lines = new ArrayList<String>();
		if (contact != null) {
			if (keyword == null) {
				// Contacts whose type is "1151" show company, department and phone; all others
				// show company, phone and email.
				if (!contact.getType().equals("1151")) {
					getNormalLines(lines);
				} else {
					String line = getCompany();
					if (line != null && !line.isEmpty()) {
						lines.add(line);
					}
					line = contact.getDepartment();
					if (line != null && !line.isEmpty()) {
						lines.add(line);
					}
					line = getPhone();
					if (line != null && !line.isEmpty()) {
						lines.add(line);
					}
				}
			} else {
				// In search mode a phone containing the keyword is preferred; otherwise the plain
				// priority phone is shown.
				String line = getPhoneWithKey(keyword);
				if (line != null && !line.isEmpty()) {
					lines.add(line);
				} else {
					line = getPhone();
					if (line != null && !line.isEmpty()) {
						lines.add(line);
					}
				}
				line = getCompany();
				// At most one of company, address and position is added, and only the first of
				// them, in that order, that contains the keyword.
				if (line != null && !line.isEmpty()
						&& line.toLowerCase().contains(keyword)) {
					lines.add(line);
				} else {
					line = getAddressWithKey(keyword);
					if (line != null && !line.isEmpty()
							&& line.toLowerCase().contains(keyword)) {
						lines.add(line);
					} else {
						line = contact.getPosition();
						if (line != null && !line.isEmpty()
								&& line.toLowerCase().contains(keyword)) {
							lines.add(line);
						}
					}
				}
				// The share person line is always added in search mode when set, prefixed with a
				// localized label.
				if (sharePerson != null && !sharePerson.isEmpty()) {
					line = UIAdapterUtil.getInstance().getLocalString(
							"Contacts_Search_Person_Label") + sharePerson;
					lines.add(line);
				}
			}
		}
		else if (vcard != null) {
			// Vcards ignore the keyword and always show the normal lines.
			getNormalLines(lines);
		}
		return lines;
	}

	/**
	 * Appends company, phone and email in that order, skipping any that is null or empty.
	 */
	private void getNormalLines(List<String> lines) {
		String line = getCompany();
		if (line != null && !line.isEmpty()) {
			lines.add(line);
		}

		line = getPhone();
		if (line != null && !line.isEmpty()) {
			lines.add(line);
		}
		line = getEmailAddr();
		if (line != null && !line.isEmpty()) {
			lines.add(line);
		}
	}

	/**
	 * Searches mobile, then work, then home numbers for a value containing the key; for example
	 * key "138" matches mobile "13800001111" before any work number. Returns "" when none matches.
	 */
	private String getPhoneWithKey(String key) {
		String phone = "";
		try {
			if (!getProperties().isEmpty()) {
					for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_MOBILE)
								&& property.getValue().toLowerCase().contains(key)) {
					phone = property.getValue();
						return phone;
				}
					}
				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_WORK)
							&& property.getValue().toLowerCase().contains(key)) {
						phone = property.getValue();
						return phone;
					}
				}
				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_HOME)
							&& property.getValue().toLowerCase().contains(key)) {
						phone = property.getValue();
						return phone;
					}
				}
			}
			return phone;
		} catch (Exception e) {
			return null;
		}
	}

	private String getAddressWithKey(String key) {
		String addr = "";
		try {
			if (!getProperties().isEmpty()) {
				for (ContactsProperty property : getProperties()) {
					// Work addresses are tried before home addresses; the result is "" when
					// neither contains the key.
					if (property.getType().equals(ContactsProperty.ADDRESS_WORK) && property.getValue().toLowerCase().contains(key)) {
						addr = property.getValue();
						return addr;
					}
				}
				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.ADDRESS_HOME) && property.getValue().toLowerCase().contains(key)) {
						addr = property.getValue();
						return addr;
					}
				}
			}
			return addr;
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * Work email is preferred over personal email; "" when neither exists, null on an exception.
	 */
	public String getEmailAddr() {
		String emailAddr = "";
		try {
			if (!getProperties().isEmpty()) {
				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.EMAIL_WORK)) {
						emailAddr = property.getValue();
						return emailAddr;
					}
				}
				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(
							ContactsProperty.EMAIL_PERSONAL)) {
						emailAddr = property.getValue();
						return emailAddr;
					}
				}
			}
			return emailAddr;
		} catch (Exception e) {
			return null;
		}
	}

	public Date getEndTime() {
		if (vcard != null) {
			return vcard.getEndTime();
		}
		return null;
	}

	/**
	 * Groups have no portrait and get null.
	 */
	public byte[] getHeadPortrait() {
		if(vcard != null){
			return vcard.getHeadPortrait();
		}
		if(contact != null){
			return contact.getHeadPortrait();
		}
		return null;
	}

	public List<Image> getGroupHeads() {
		if (group != null) {
			List<Image> images = new ArrayList<Image>();
			// Asks the cache for up to 4 members and turns each portrait into an image; the loop
			// also stops at 4 images in case more are returned. Non-groups get null.
			List<ContactsContact> cons = ContactsCacheManager.getAppModel().getGroupContacts(group, 4);
			for (ContactsContact con : cons) {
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
		if (group != null) {
			// The localized format string receives the number of group relations as its argument.
			return String.format(UIAdapterUtil.getInstance().getLocalString("Contacts_Group_Sum_Str"),
					group.getGroupRelations().size());
		}
		return null;
	}

	public String getId() {
		if(vcard != null){
			return vcard.getId();
		}
		if(contact != null){
			return contact.getId();
		}
		if(group != null){
			return group.getId();
		}
		return null;
	}

	public String getName() {
		if(vcard != null){
			return vcard.getName();
		}
		if(contact != null){
			// With a keyword set, the contact's name wins if it contains the keyword, otherwise
			// the goods name does; for example keyword "tea", name "Li" and goods name "Green Tea"
			// give "Green Tea".
			if (keyword != null) {
				if (contact.getName() != null && !contact.getName().isEmpty() && contact.getName().toLowerCase().contains(keyword)) {
					return contact.getName();
				} else {
					if (contact.getGoodsName() != null && contact.getGoodsName().toLowerCase().contains(keyword)) {
						return contact.getGoodsName();
					}
				}
			}
			// Without a keyword match, a non-empty name is used, otherwise the goods name, which
			// may itself be null.
			if (contact.getName() != null && !contact.getName().isEmpty()) {
				return contact.getName();
			} else {
				return contact.getGoodsName();
			}
		}
		if(group != null){
			return group.getName();
		}
		return null;
	}

	/**
	 * Groups and empty items get a new empty list, so the property finders return "" for them.
	 */
	private List<ContactsProperty> getProperties() {
		if(vcard != null){
			return vcard.getProperties();
		}
		if(contact != null){
			return contact.getProperties();
		}
		return new ArrayList<ContactsProperty>();
	}

	public String getPhone() {
		String phone = "";
		try {
			if (!getProperties().isEmpty()) {
				// Mobile numbers take priority over work numbers, and work over home; the first
				// match in list order within each type is used.
				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_MOBILE)) {
						phone = property.getValue();
						return phone;
					}
				}
				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_WORK)) {
						phone = property.getValue();
						return phone;
					}
				}
				for (ContactsProperty property : getProperties()) {
					if (property.getType().equals(ContactsProperty.PHONE_HOME)) {
						phone = property.getValue();
						return phone;
					}
				}
			}
			return phone;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Groups have no company, so callers must accept null.
	 */
	private String getCompany() {
		if(vcard != null){
			return vcard.getCompany();
		}
		if(contact != null){
			return contact.getCompany();
		}
		return null;
	}

	public Date getStartTime() {
		if(vcard != null){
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

	public Date getCreateTime() {
		if(vcard != null){
			return vcard.getCreateTime();
		}
		if(contact != null){
			return contact.getCreateTime();
		}
		if(group != null){
			return group.getCreateTime();
		}
		return null;
	}

	public Date getUpdateTime() {
		if(vcard != null){
			return vcard.getUpdateTime();
		}
		if(contact != null){
			return contact.getUpdateTime();
		}
		if(group != null){
			return group.getUpdateTime();
		}
		return null;
	}

	public boolean isDefaultVcard() {
		if(vcard != null){
			// Only vcards can be the default; contacts and groups always report false.
			return vcard.getDefaultflag();
		}
		return false;
	}

	public String getGender() {
		if(vcard != null){
			return vcard.getGender();
		}
		if(contact != null){
			return contact.getGender();
		}
		return null;
	}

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
