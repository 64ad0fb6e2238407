/*
 * Turns a query key into contact suggestions. It refuses certain special-character or dot-only
 * keys, fetches candidate contacts for the current channel, and builds a ContactItem for each
 * matching address or ID. The channel defaults to EMAIL and can be set to CYDOWCLOUD; it decides
 * both the lookup call and the validation pattern. The item list and the mapContactItem map pair
 * each item with its source contact, so a newer contact can replace an older one with the same
 * anchor. Both are cleared at the start of every query, and the list returned is the item field
 * itself.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.framework.widget.basic.controller.DataLoader;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactDataLoader implements DataLoader<ContactItem> {
	private List<ContactItem> item = new ArrayList<ContactItem>();
	private Map<ContactItem, ContactsContact> mapContactItem = new HashMap();
	private ChannelType channelType;

	public ContactDataLoader() {
		channelType = channelType;
		channelType = ChannelType.EMAIL;
	}

	public List<ContactItem> queryDatas(String key) {
		List<ContactItem> retDatas = new ArrayList<ContactItem>();

		if (!checkSpecialChars(key)) {
			return retDatas;
		}

		retDatas = getContacts(key);

		return retDatas;
	}

	/**
	 * Returns false when the whole key equals one of the listed characters or contains nothing but
	 * dots. So ".", ".." and the empty string are refused, while "a.b" passes because only
	 * whole-key matches count.
	 */
	private boolean checkSpecialChars(String key) {
		boolean ret = true;

		if (key.equals("\"") || key.equals("\\") || key.equals("/")
				|| key.equals("\b") || key.equals("\f") || key.equals("\n")
				|| key.equals("\r") || key.equals("\t")) {
			ret = false;
		}

		if (key.equals("?") || key.equals("^") || key.equals("$")
				|| key.equals("*") || key.equals("@") || key.equals(".")
				|| key.equals("%") || key.equals("^") || key.equals("|")) {
			ret = false;
		}

		if (key.replace(".", "").isEmpty()) {
			ret = false;
		}

		return ret;
	}

	private List<ContactItem> getContacts(String key) {
		item.clear();
		mapContactItem.clear();

		List<ContactsContact> lookInfos = null;

		// Any other channel type leaves lookInfos null, so the empty item list is returned.
		if (channelType.equals(ChannelType.EMAIL)) {
			lookInfos = OISEditorProcessor.lookEmailContacts(key);
		} else if (channelType.equals(ChannelType.CYDOWCLOUD)) {
			lookInfos = OISEditorProcessor.lookDordeniaIDContacts(key);
		}

		if ((lookInfos == null || lookInfos.isEmpty())) {
			return item;
		}

		ContactsContact info = null;
		List<String> jobEmail = null;
		List<String> ownEmail = null;
		String name = null;
		Date updateTime = null;
		String dordeniaID = null;

		List<String> listContactString = new ArrayList<String>();
		for (int i = 0; i < lookInfos.size(); i++) {
			info = lookInfos.get(i);

			jobEmail = info.getJobInfo().getJobEmailAddr();
			ownEmail = info.getBasicInfo().getOwnEmailAddr();
			name = info.getBasicInfo().getName();
			updateTime = info.getUpdateTime();
			dordeniaID = info.getBasicInfo().getDordeniaId();

			// For email, job addresses are listed before personal ones, and a contact with neither
			// is skipped.
			if (channelType.equals(ChannelType.EMAIL)) {
				listContactString.clear();
				if (jobEmail != null && !jobEmail.isEmpty()) {
					listContactString.addAll(jobEmail);
				}

				if (ownEmail != null && !ownEmail.isEmpty()) {
					listContactString.addAll(ownEmail);
				}

				if (listContactString == null || listContactString.isEmpty()) {
					continue;
				}

			} else if (channelType.equals(ChannelType.CYDOWCLOUD)) {
				// For CYDOWCLOUD, a contact with a blank ID is skipped before its ID becomes the
				// single anchor.
				if (dordeniaID == null || dordeniaID.trim().isEmpty()) {
					continue;
				}

				listContactString.clear();
				listContactString.add(dordeniaID);
				if (listContactString == null || listContactString.isEmpty()) {
					continue;
				}
			}

			// Contacts without a usable name or update time are dropped. The name labels the item,
			// and the time decides between two contacts with the same anchor.
			if (name == null || name.trim().isEmpty() || updateTime == null
					|| updateTime.toString().trim().isEmpty()) {
				continue;
			}

			name = name.trim().toString();

			for (int j = 0; j < listContactString.size(); j++) {
				String innerText = listContactString.get(j);

				if (innerText == null || innerText.trim().isEmpty()) {
					continue;
				}
				innerText = innerText.trim();

				// A candidate is kept when the key appears, case-sensitively, in the anchor or the
				// name, and the anchor also matches the channel's pattern.
				if (innerText.contains(key) || name.contains(key)) {
					if (validateEmail(innerText)) {
						// An identical name and anchor pair that is already listed is skipped.
						if (isExist(name, innerText)) {
							continue;
						}

						ContactItem sameEmailContact = getSameEmailContact(innerText);
						if (sameEmailContact != null) {
							ContactsContact oldInfo = mapContactItem
									.get(sameEmailContact);
							Date oldDate = oldInfo.getUpdateTime();
							Date newDate = updateTime;

							// For the same anchor under another name, the later update time wins.
							// If this contact's time is equal or earlier, the existing item stays
							// and this one is skipped.
							if (newDate.after(oldDate)) {
								item.remove(sameEmailContact);
								mapContactItem.remove(sameEmailContact);
							} else {
								continue;
							}

						}

						ContactItem contact = new ContactItem();
						contact.setName(name);
						contact.setChlanchor(innerText);
						contact.setChltype(channelType.getType());

						item.add(contact);
						mapContactItem.put(contact, info);
					}
				}
			}
		}

		return item;
	}

	private boolean isExist(String name, String email) {
		boolean exist = false;

		for (int i = 0; i < item.size(); i++) {
			ContactItem contact = item.get(i);
			if (contact.getName().equals(name)
					&& contact.getChlanchor().equals(email)) {
				exist = true;
				break;
			}
		}

		return exist;
	}

	private ContactItem getSameEmailContact(String email) {
		ContactItem ret = null;
		for (int i = 0; i < item.size(); i++) {
			ContactItem contact = item.get(i);
			if (contact.getChlanchor().equals(email)) {
				ret = contact;
				break;
			}
		}

		return ret;
	}

	private boolean validateEmail(String email) {
		boolean ret = false;
		email = email.trim();
		if (email != null) {
			String check = "";

			if (channelType.equals(ChannelType.EMAIL)) {
				check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
			} else if (channelType.equals(ChannelType.CYDOWCLOUD)) {
				// CYDOWCLOUD anchors must be exactly nine digits.
				check = "^(\\d){9}+$";
			}

			Pattern pat = Pattern.compile(check);
			Matcher mat = pat.matcher(email);
			boolean r1 = mat.find();
			ret = r1;
		}
		return ret;
	}

	public ChannelType getChannelType() {
		return channelType;
	}

	public void setChannelType(ChannelType channelType) {
		this.channelType = channelType;
	}

}
