/*
 * Keeps a private copy of the contact items and orders it one of two ways, tracking which contact
 * is current. In name mode the flat list is sorted by the lower-cased pinyin of each name. In any
 * other mode each contact goes into a DateItem bucket chosen from its message date and today, and
 * the buckets are kept in mark-type order. initData, addContactItem and setSortType each rerun
 * sort; removeContactItem deletes without resorting. getPreContactItem walks whichever ordering is
 * active to pick a neighbour of the current contact from a new list.
 */
package com.dordenia.app.channel.main.contact;

import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.model.ContactItem;
import com.dordenia.app.channel.model.DateItem;
import com.dordenia.app.channel.util.ContactDateUtil;
import com.dordenia.sysplat.common.tool.pinyin.HanziToPinyin;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按照联系人列表展示，对相应列表的显示数据进行排序。
 * 
 */
public class ContactListSorter {
	private String sortType = ChannelAppConstant.CHNL_MAIL_SORT_TYPE_TIME;

	private ContactItem curContactItem;

	private List<ContactItem> contactItems;

	private List<DateItem> dateItems;

	public ContactListSorter() {
		contactItems = new ArrayList<ContactItem>();
		dateItems = new ArrayList<DateItem>();
	}

	public void initData(List<ContactItem> contactItems, String sortType,
			ContactItem curContactItem) {
		// Copies the references into the sorter's own list, so sorting in name mode never reorders
		// the caller's list.
		this.contactItems.clear();
		this.contactItems.addAll(contactItems);
		this.sortType = sortType;
		this.curContactItem = curContactItem;
		sort();
	}

	public void sort() {
		// Buckets are emptied but kept, so existing DateItem objects are reused and buckets left
		// empty by this pass stay in dateItems.
		for(DateItem dateItem: dateItems){
			dateItem.getContactItems().clear();
		}
		if (contactItems == null || contactItems.isEmpty()) {
			return;
		}
		// Any other sort type, including null, falls through to date grouping.
		if (sortType != null
				&& sortType.equals(ChannelAppConstant.CHNL_MAIL_SORT_TYPE_NAME)) {
			Collections.sort(contactItems, new Comparator<ContactItem>() {
				@Override
				public int compare(ContactItem o1, ContactItem o2) {
					String namePinyin1 = HanziToPinyin.getPinyinText(o1.getName())
							.toLowerCase();
					String namePinyin2 = HanziToPinyin.getPinyinText(o2.getName())
							.toLowerCase();
					return namePinyin1.compareTo(namePinyin2);
				}
			});
			// With no current contact, the first contact in pinyin order becomes current.
			if (curContactItem == null) {
				curContactItem = contactItems.get(0);
			}
		} else {
			for (ContactItem contactItem : contactItems) {
				DateItem dateItem = getDateItem(contactItem);
				// Skips a contact already in its bucket, which can only happen when contactItems
				// holds equal items twice.
				if (!dateItem.getContactItems().contains(contactItem)) {
					dateItem.getContactItems().add(contactItem);
					dateItem.sortContactItems();
				}
			}
			// With no current contact, the first contact of the earliest non-empty bucket becomes
			// current.
			if (curContactItem == null) {
				for (DateItem dateItem : dateItems) {
					if (!dateItem.getContactItems().isEmpty()) {
						curContactItem = dateItem.getContactItems().get(0);
						break;
					}
				}
			}
		}
	}

	private DateItem getDateItem(ContactItem contactItem) {
		for (DateItem dateItem : dateItems) {
			if (dateItem.getContactItems().contains(contactItem)) {
				return dateItem;
			}
		}
		Calendar today = Calendar.getInstance();
		Calendar contactCalendar = Calendar.getInstance();
		contactCalendar.setTime(contactItem.getMsgDate());
		ContactDateUtil.DateMarkType dateMarkType = ContactDateUtil.getDateMarkType(today,
				contactCalendar);
		for (DateItem dateItem : dateItems) {
			if (dateItem.getDateMarkType().equals(dateMarkType)) {
				return dateItem;
			}
		}
		DateItem dateItem = new DateItem(dateMarkType);
		dateItems.add(dateItem);
		// A new bucket is appended and the whole list is re-sorted by mark type, so later code can
		// treat list order as display order.
		Collections.sort(dateItems, new Comparator<DateItem>() {
			@Override
			public int compare(DateItem o1, DateItem o2) {
				return o1.getDateMarkType().compareTo(o2.getDateMarkType());
			}
		});
		return dateItem;
	}

	public void setCurContactItem(ContactItem curContactItem) {
		this.curContactItem = curContactItem;
	}

	/**
	 * Returns the nearest contact before the current one in display order that is also in
	 * newItems. Failing that, it returns the first display-order contact found in newItems, and
	 * then newItems.get(0), which throws for an empty list.
	 */
	public ContactItem getPreContactItem(List<ContactItem> newItems) {
		if (sortType == null
				|| !sortType
						.equals(ChannelAppConstant.CHNL_MAIL_SORT_TYPE_NAME)) {
			ALL: for (int i = 0; i < dateItems.size(); i++) {
				if (dateItems.get(i).getContactItems().contains(curContactItem)) {
					int oldIndex = dateItems.get(i).getContactItems()
							.indexOf(curContactItem);
					if (oldIndex != 0) {
						for (int j = oldIndex - 1; j >= 0; j--) {
							if (newItems.contains(dateItems.get(i)
									.getContactItems().get(j))) {
								return dateItems.get(i).getContactItems().get(j);
							}
						}
					}
					// Continues into earlier buckets, scanning each from its last contact. For
					// example, if the current contact heads bucket 2, the last contact of bucket 1
					// is checked first.
					for (; i > 0; i--) {
						for (int j = dateItems.get(i - 1).getContactItems()
								.size() - 1; j >= 0; j--) {
							if (newItems.contains(dateItems.get(i - 1)
									.getContactItems().get(j))) {
								return dateItems.get(i - 1).getContactItems()
										.get(j);
							}
						}
					}
					break ALL;
				}
			}
			for (DateItem dateItem : dateItems) {
				for (ContactItem contactItem : dateItem.getContactItems()) {
					if (newItems.contains(contactItem)) {
						return contactItem;
					}
				}
			}
		} else {
			// indexOf gives -1 when the current contact is null or absent, so the loop starts at
			// -2, does nothing, and the first-match fallback below decides.
			int oldIndex = contactItems.indexOf(curContactItem);
			if (oldIndex != 0) {
				for (int i = oldIndex - 1; i >= 0; i--) {
					if (newItems.contains(contactItems.get(i))) {
						return contactItems.get(i);
					}
				}
			}
			for (ContactItem contactItem : contactItems) {
				if (newItems.contains(contactItem)) {
					return contactItem;
				}
			}
		}
		return newItems.get(0);
	}

	public ContactItem getCurContactItem() {
		return curContactItem;
	}

	public void addContactItem(ContactItem contactItem) {
		contactItems.add(contactItem);
		sort();
	}

	/**
	 * Unlike addContactItem, this does not resort; clearing curContactItem lets the next sort
	 * choose a new current contact.
	 */
	public void removeContactItem(ContactItem contactItem) {
		contactItems.remove(contactItem);
		if (contactItem.equals(curContactItem)) {
			curContactItem = null;
		}
		for (DateItem dateItem : dateItems) {
			dateItem.getContactItems().remove(contactItem);
		}
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
		sort();
	}

	public String getSortType() {
		return sortType;
	}

	/**
	 * Both list getters return the internal lists themselves, so changes made by callers change
	 * the sorter's state.
	 */
	public List<ContactItem> getContactItems() {
		return contactItems;
	}

	public List<DateItem> getDateFoldItems() {
		return dateItems;
	}

}
