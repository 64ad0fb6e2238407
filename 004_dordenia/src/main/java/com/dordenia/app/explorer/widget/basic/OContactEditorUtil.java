/*
 * Helpers for a contact editor widget that map a channel type (mail, cloud id, mobile, or cloud id
 * or mobile) to an icon, an editor mode and a validator, and build OContactItem objects from
 * ContactsContact records. getAccounts gathers a contact's address strings for a mode, and the
 * item builders store those lists in an item's per-channel account map. The mobile helpers pick
 * items whose account looks like a phone number, look them up through SocialNetService in batches,
 * and split off the contacts that have no account found. Every method is static and no state is
 * kept between calls.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaId;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;
import com.dordenia.sysplat.common.tool.validation.core.IsMobile;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class OContactEditorUtil {
	/**
	 * Returns null for a null type or any type not listed; MOBILE and CYDOWCLOUD_OR_MOBILE reuse
	 * the cloud icon.
	 */
	public static Image getImageByChannelType(OContactChannelType type) {
		if (type==null) {
			return null;
		}
		
		if (type==OContactChannelType.MAIL) {
			return UIAdapterUtil.getInstance().getLocalImage("/channel/mail.png");  	
		} 
		 
		if (type==OContactChannelType.CYDOWCLOUD) {
			return UIAdapterUtil.getInstance().getLocalImage("/channel/cydowcloud.png");  
		}

		if (type==OContactChannelType.MOBILE) {
			return UIAdapterUtil.getInstance().getLocalImage("/channel/cydowcloud.png");  
		} 
		

		if (type==OContactChannelType.CYDOWCLOUD_OR_MOBILE) {
			return UIAdapterUtil.getInstance().getLocalImage("/channel/cydowcloud.png");  
		} 
		
		
		return null;
	}  
   
	/**
	 * The mail icon's width serves as the width for every channel icon; getWidth(null) passes no
	 * image observer.
	 */
	public static int getImageChannelTypeWidth() { 
		return UIAdapterUtil.getInstance().getLocalImage("/channel/mail.png").getWidth(null);
	}
	
	public static boolean retrieveData(String text,OContactChannelType chType) {
		if (text==null || text.trim().isEmpty()) {
			return false;
		}
 		
		if (chType==null) { 
			return true;
		}
		
		boolean ret = false;
		text = text.trim();
		if (chType.equals(OContactChannelType.MAIL)) {
			ret = IsEmail.isEmail().matches(text);
		}
		else if (chType.equals(OContactChannelType.CYDOWCLOUD)) {
			ret = IsDordeniaId.IsDordeniaId().matches(text); 
		}
		else if (chType.equals(OContactChannelType.MOBILE)) {
			ret = IsMobile.isMobile().matches(text);
		}
		else if (chType.equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE)) {
			// A cloud id or a mobile number is accepted, whichever validator matches.
			ret = IsDordeniaId.IsDordeniaId().matches(text)
					|| IsMobile.isMobile().matches(text);
		}
		
		return ret;
	}


	/**
	 * In NAME mode the channel stays null and no account list is stored. In account modes the item
	 * gets the channel and its default account, and a copy of accounts is stored under that
	 * channel. The cydowid-to-phone map is set only in the cloud-or-mobile mode and only when it
	 * is non-null.
	 */
	public static OContactItem convertToContactItem(ContactsContact info, OContactEditorMode contactEditorMode,
			List<String> accounts,Map<String, String> mapCydowidToPhone) { 
		OContactItem contact = new OContactItem();
		contact.setContactId(info.getId());
		contact.setName(info.getName());
 		contact.setContactType(OContactType.SINGLE);
 		if (contactEditorMode.equals(OContactEditorMode.NAME)) {
			contact.setContactChannelType(null);
		} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)) {
			contact.setContactChannelType(OContactChannelType.MAIL);
			contact.setContactAccount(contact.getDefaultContactAccount(OContactChannelType.MAIL));
		} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)) {
			contact.setContactChannelType(OContactChannelType.CYDOWCLOUD);
			contact.setContactAccount(contact.getDefaultContactAccount(OContactChannelType.CYDOWCLOUD));
		} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_MOBILE)) {
			contact.setContactChannelType(OContactChannelType.MOBILE);
			contact.setContactAccount(contact.getDefaultContactAccount(OContactChannelType.MOBILE));
		} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE)) {
			contact.setContactChannelType(OContactChannelType.CYDOWCLOUD_OR_MOBILE);
			contact.setContactAccount(contact.getDefaultContactAccount(OContactChannelType.CYDOWCLOUD_OR_MOBILE));
			if (mapCydowidToPhone!=null) {
				contact.setMapCydowidMobile(mapCydowidToPhone);
			}
		}
 		
 		// Copying keeps later changes to the caller's list out of the item; a null accounts list
 		// becomes an empty entry.
 		if (contact.getContactChannelType()!=null) {
 			List<String> list = new ArrayList<String>();
 			if (accounts!=null) {
 				list.addAll(accounts);
 			}
 			contact.getAccounts().put(contact.getContactChannelType(), list);
 		}

		contact.setContact(info);

 		return contact;
	}

 	/**
 	 * Fills listContactString in place after clearing it, or a new list when it is null, and
 	 * returns it. A null mapCydowidToPhone is replaced by a local map that the caller never sees.
 	 */
 	public static List<String> getAccounts(ContactsContact info, OContactEditorMode contactEditorMode,
 			List<String> listContactString,Map<String, String> mapCydowidToPhone) {
 		
 		if (listContactString==null) {
 			listContactString = new ArrayList<>(); 
 		} else {
 			listContactString.clear();
 		}
 		
 		if (mapCydowidToPhone==null) {
 			mapCydowidToPhone = new HashMap<>();
 		}


		if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)) {
			listContactString.addAll(info.getProperties(ContactsProperty.EMAIL));
		} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)) {
 			listContactString.addAll(info.getProperties(ContactsProperty.CYDOWID)); 
		} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_MOBILE)) {
 			listContactString.addAll(info.getProperties(ContactsProperty.PHONE)); 
		} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE)) {
			// A cloud id whose looked-up phone is also among the contact's phones is recorded in
			// the map, and that phone is dropped, so each pair is listed once. For ids [a,b],
			// phones [p,q] and a→p, the map becomes {a=p} and the result [a,b,q].
			List<String> cydowids = info.getProperties(ContactsProperty.CYDOWID); 
			List<String> phones = info.getProperties(ContactsProperty.PHONE); 
			for (int j = 0; j < cydowids.size(); j++) {
				String cydowid = cydowids.get(j);
				String phone = OISEditorProcessor.getPhoneByDordeniaId(cydowid);
				if (phone!=null && !phone.isEmpty() && phones.contains(phone)) {
					mapCydowidToPhone.put(cydowid, phone);
					phones.remove(phone);
				}
			}
			  
			listContactString.addAll(cydowids);
			listContactString.addAll(phones);
		}
		else if (contactEditorMode.equals(OContactEditorMode.NAME)) {
  		}

 		
 		return listContactString;
 	}




	/**
	 * Maps channel types to editor modes, and anything unmatched falls back to NAME. A null
	 * channelType throws NullPointerException at the first equals call.
	 */
	public static OContactEditorMode getContactEditorMode(OContactChannelType channelType) {
		if (channelType.equals(OContactChannelType.MAIL)) {
			return OContactEditorMode.ACCOUNT_EMAIL;
		} else if (channelType.equals(OContactChannelType.CYDOWCLOUD)) {
			return OContactEditorMode.ACCOUNT_CYDOWCLOUD;
		} else if (channelType.equals(OContactChannelType.MOBILE)) {
			return OContactEditorMode.ACCOUNT_MOBILE;
		} else if (channelType.equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE) ) {
			return OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE;
		} else if (channelType.equals(OContactEditorMode.NAME) ) {
			return OContactEditorMode.NAME;
		}
		return OContactEditorMode.NAME;
	}
	
	/**
	 * Replaces the item's whole account map with exactly three entries: cloud ids, e-mails and the
	 * merged cloud-or-mobile list. No MOBILE entry is added. The id-to-phone pairs found while
	 * merging become the item's map.
	 */
	public static void setAllTypeAccounts(OContactItem item,ContactsContact contact) {
		List<String> listAccounts = new ArrayList<>();
		Map<OContactChannelType,List<String>> accounts = new HashMap<>();
		accounts.put(OContactChannelType.CYDOWCLOUD, contact.getProperties(ContactsProperty.CYDOWID));
		accounts.put(OContactChannelType.MAIL, contact.getProperties(ContactsProperty.EMAIL));
		
		Map<String, String> mapCydowidToPhone = new HashMap<>();
		OContactEditorUtil.getAccounts(contact, OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE,listAccounts,mapCydowidToPhone); 
		List<String> list = new ArrayList<>();
		// The merged list gets its own copy, so the three map entries hold separate list objects
		// from listAccounts.
		list.addAll(listAccounts);
		accounts.put(OContactChannelType.CYDOWCLOUD_OR_MOBILE, list);
		
		item.setAccounts(accounts);
		item.setMapCydowidMobile(mapCydowidToPhone);
	}
	
	/**
	 * Does the same as the OContactItem overload, for an inner block.
	 */
	public static void setAllTypeAccounts(OContactInnerBlock item,ContactsContact contact) {
		List<String> listAccounts = new ArrayList<>();
		Map<OContactChannelType,List<String>> accounts = new HashMap<>();
		accounts.put(OContactChannelType.CYDOWCLOUD, contact.getProperties(ContactsProperty.CYDOWID));
		accounts.put(OContactChannelType.MAIL, contact.getProperties(ContactsProperty.EMAIL));
		
		Map<String, String> mapCydowidToPhone = new HashMap<>();
		OContactEditorUtil.getAccounts(contact, OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE,listAccounts,mapCydowidToPhone); 
		List<String> list = new ArrayList<>();
		list.addAll(listAccounts);
		accounts.put(OContactChannelType.CYDOWCLOUD_OR_MOBILE, list);
		
		item.setAccounts(accounts);
		item.setMapCydowidMobile(mapCydowidToPhone);
	}


	/**
	 * Unlike setAllTypeAccounts, only the entry for channelType is added or overwritten and the
	 * other entries are kept. The mode is derived from the channel, so a channel that maps to NAME
	 * stores an empty list. The item's cydowid map is replaced outright.
	 */
	public static void setContactAccounts(OContactItem contactItem, ContactsContact info, OContactChannelType channelType) {
		contactItem.setContact(info);
		Map<String, String> mapCydowidToPhone = new HashMap<>();
		List<String> listContactString = new ArrayList<>();
		OContactEditorUtil.getAccounts(info, OContactEditorUtil.getContactEditorMode(channelType),listContactString,mapCydowidToPhone);
		contactItem.getAccounts().put(channelType, listContactString);
		contactItem.setMapCydowidMobile(mapCydowidToPhone);
	}

	/**
	 * Differs from convertToContactItem in taking the name from the caller. No account list or
	 * contact account is set.
	 */
	public static OContactItem createDefaultContactItem(ContactsContact info, String name, OContactEditorMode contactEditorMode) { 
		OContactItem contact = new OContactItem();
		contact.setContactId(info.getId());
		contact.setName(name);
 		contact.setContactType(OContactType.SINGLE);
		contact.setContact(info);

		if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_EMAIL)) {
			contact.setContactChannelType(OContactChannelType.MAIL);
		} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD)) {
			contact.setContactChannelType(OContactChannelType.CYDOWCLOUD);
		} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_MOBILE)) {
			contact.setContactChannelType(OContactChannelType.MOBILE);
		} else if (contactEditorMode.equals(OContactEditorMode.ACCOUNT_CYDOWCLOUD_OR_MOBILE)) {
			contact.setContactChannelType(OContactChannelType.CYDOWCLOUD_OR_MOBILE);
		} else if (contactEditorMode.equals(OContactEditorMode.NAME) ) {
			contact.setContactChannelType(null);
		}
		return contact;
	}

	
	/**
	 * Each number is normalised with getRealMobileNum, and nulls and repeats are skipped. The
	 * distinct numbers are sent comma-joined in batches. A batch goes out when the distinct count
	 * reaches a multiple of 100 or at the last index, so 250 distinct numbers give queries of 100,
	 * 100 and 50.
	 */
	public static List<SocialUser> queryUsersFromCloudByMobile(List<String> allMobile) {
		List<SocialUser> ret = new ArrayList<SocialUser>();
		
		if (allMobile==null || allMobile.isEmpty()) {
			return ret;
		}

		Set<String> checkedMobiles = new HashSet<>();
		Set<String> hasIdMobiles = new HashSet<>();
		String mobiles = "";
		for (int i = 0; i < allMobile.size(); i++) { 
			String mobile = ContactsDataUtil.getRealMobileNum(allMobile.get(i));
			// At the last index a null or repeated number still falls through, so a pending batch
			// is sent.
			if (mobile==null || checkedMobiles.contains(mobile)) {
				if (i!=allMobile.size()-1) {
					continue;
				}
			}
			else {
				mobiles += ","+mobile;
				checkedMobiles.add(mobile);
			}
  			
 			// If the last element is skipped right after a full batch was sent, mobiles is empty
 			// here and no empty query is made.
 			if ( !mobiles.isEmpty()) {
				if ((checkedMobiles.size() > 0 && checkedMobiles.size() % 100 == 0) || i==allMobile.size()-1) {
					// Strips the leading comma that each append adds.
					mobiles = mobiles.substring(1);
					List<SocialUser> socialUsers = SocialNetService.getInstance().queryUsersFromCloudByMobile(mobiles);
					for (SocialUser socialUser : socialUsers) {
						hasIdMobiles.add(socialUser.getMobile());
 						ret.add(socialUser);
					}
					mobiles = "";

	 			}
			}
		}

		checkedMobiles.removeAll(hasIdMobiles);
		return ret;
	}


	public static List<OContactItem> getMobileContacts(List<OContactItem> items) {
		List<OContactItem> allMobileContacts = new ArrayList<OContactItem>();
 		for (OContactItem item : items) {
 			// An item counts as mobile only when its account string is exactly 11 characters long;
 			// a null account would throw.
 			if (item.getContactAccount().length()==11) {
 				allMobileContacts.add(item);
 			} 
		}
		return allMobileContacts;
	}


	/**
	 * Sends every item's account string to queryUsersFromCloudByMobile. An empty list returns at
	 * once without a query, and a null list would throw.
	 */
	public static List<SocialUser> queryUsersFromCloudByContacts(List<OContactItem> allMobileContacts) {
		List<SocialUser> ret = new ArrayList<SocialUser>();
		if (allMobileContacts.isEmpty()) {
 			return ret;
		} 
		
		List<SocialUser> socialUsers = OContactEditorUtil.queryUsersFromCloudByMobile(allMobileContacts.stream()
		.map(OContactItem::getContactAccount).collect(Collectors.toList()));  
		return socialUsers;  
	}

	/**
	 * Keeps the items whose account string is not in hasIdMobiles, by exact string equality, in
	 * their original order.
	 */
	public static List<OContactItem> getNoDordeniaAccountContacts(List<OContactItem> allMobileContacts,List<String> hasIdMobiles) {
		List<OContactItem> ret = new ArrayList<OContactItem>();
		if (allMobileContacts.isEmpty()) {
 			return ret;
		} 
		
		for (OContactItem item : allMobileContacts) {
			if (hasIdMobiles.contains(item.getContactAccount())) {
				continue;
			} 
			ret.add(item);
		}
		
		return ret;
	}



}
