/*
 * Shows a scrolling list of contact rows, either flat in name order or grouped under date headers
 * for the two time sorts. load and refreshItems give the model's items to the sorter, and reList
 * rebuilds the rows in the sorter's order. It reuses row and header components cached per item, so
 * their state carries across rebuilds. Scrolling near the bottom, or the scroll bar being hidden,
 * asks the controller for more while the model reports more. The list stays disabled until
 * refreshItems or load re-enables it, so only one load is pending at a time. Each rebuild ends by
 * highlighting the current contact and syncing every row's and header's checked state from the
 * model.
 */
package com.dordenia.app.channel.main.contact;

import com.dordenia.app.channel.component.animatelist.AnimateList;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.model.ContactItem;
import com.dordenia.app.channel.util.ContactDateUtil;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ContactList extends AnimateList {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private int space;

	private ContactListModel listModel;

	private ContactListSorter sorter;

	private ContactListController controller;

	/**
	 * Row components keyed by contact item. reList reuses them, and only load empties this cache.
	 */
	private Map<ContactItem, ContactListItem> contactListItems;

	/**
	 * Date header components keyed by date item, cached the same way as the rows.
	 */
	private Map<DateItem, ContactListDate> contactListDates;

	private AnimateListItem curSelectItem;

	/**
	 * Last scroll value handled, so viewport changes that do not move the bar are ignored.
	 */
	private int curBarValue;

	public ContactList() {
		listModel = new ContactListModel();
		sorter = new ContactListSorter();
		controller = new ContactListController(this, listModel);

		space = adapterUtil.getGlobalBaseSize("SPACING");
		contactListItems = new HashMap<ContactItem, ContactListItem>();
		contactListDates = new HashMap<DateItem, ContactListDate>();

		this.setBackground(adapterUtil
				.getLocalColor("CONTACT_LIST_BG"));

		this.getViewport()
				.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						if (curBarValue == getScrollBar()
								.getModel().getValue()) {
							return;
						}
						curBarValue = getScrollBar()
								.getModel().getValue();

						if (isEnabled()) {
							// Distance left to the bottom. With maximum 2000, extent 500 and value
							// 1300, offset is 200; with space 8 the threshold is 320, so more
							// items are requested.
							int offset = getScrollBar()
									.getModel().getMaximum()
									- getScrollBar()
											.getModel()
											.getExtent()
									- curBarValue;

							if (offset < 40 * space) {
								if (listModel
										.hasMoreForMsgSort()) {
									// Disabling the list is the guard that blocks a second
									// loadMore until refreshItems or load enables it again.
									setEnabled(false);
									controller.loadMore();
								}
							}
						}
					}
				});

		// A hidden scroll bar means no scroll can reach the threshold, so more items are requested
		// here instead.
		getScrollBar()
				.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentHidden(
							ComponentEvent e) {
						if (isEnabled()) {
							if (listModel
									.hasMoreForMsgSort()) {
								setEnabled(false);
								controller.loadMore();
							}
						}
					}
				});
	}

	/**
	 * Full reset: both caches are emptied, so every row and header is created anew, and the list
	 * returns to the top, enabled.
	 */
	public void load() {
		contactListItems.clear();
		contactListDates.clear();
		curSelectItem = null;
		sorter.initData(listModel.getContactItems(),
				listModel.getSortType(),
				listModel.getCurContactItem());
		reList();
		getScrollBar().setValue(0);
		setEnabled(true);
		curBarValue = 0;
	}

	/**
	 * Reopens and expands every cached date header before rebuilding in the new order.
	 */
	public void changeSortType() {
		sorter.setSortType(listModel.getSortType());
		for (ContactListDate contactListDate : contactListDates
				.values()) {
			contactListDate.setClose(0);
			contactListDate.setExpanded(true);
		}
		reList();
		getScrollBar().setValue(0);

	}

	/**
	 * A different item set re-initialises the sorter, first picking a current item through the
	 * sorter when none is set and items exist. An unchanged set is only re-sorted. Re-enabling
	 * afterwards ends any pending load guard.
	 */
	public void refreshItems() {
		if (hasChangeItems()) {
			if (listModel.getCurContactItem() == null
					&& listModel.getContactItems().size() > 0) {
				listModel.setCurContactItem(
						sorter.getPreContactItem(listModel
								.getContactItems()));
			}
			sorter.initData(listModel.getContactItems(),
					listModel.getSortType(),
					listModel.getCurContactItem());

		} else {
			sorter.sort();
		}
		reList();
		repaint();
		setEnabled(true);
	}

	/**
	 * Set comparison by contains in both directions, so order and duplicates don't count; cost
	 * grows with the product of both sizes.
	 */
	private boolean hasChangeItems() {
		for (ContactItem item : listModel.getContactItems()) {
			if (!sorter.getContactItems().contains(item)) {
				return true;
			}
		}
		for (ContactItem item : sorter.getContactItems()) {
			if (!listModel.getContactItems().contains(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each cached header's children are emptied first, so a row is added again only under the date
	 * it belongs to now.
	 */
	private void reList() {
		clear();
		for (ContactListDate contactListDate : this.contactListDates
				.values()) {
			contactListDate.getChildren().clear();
		}
		// Only these three sort types produce rows; any other leaves the list empty.
		if (sorter.getSortType().equals("sort_contact_time")
				|| sorter.getSortType()
						.equals("sort_msg_time")) {
			// 按时间分类排序
			for (DateItem dateItem : sorter
					.getDateFoldItems()) {
				// Date groups with no contacts get no header.
				if (dateItem.getContactItems().isEmpty()) {
					continue;
				}

				ContactListDate date = contactListDates
						.get(dateItem);
				if (date == null) {
					date = new ContactListDate(dateItem,
							controller);
					contactListDates.put(dateItem, date);
				}

				for (ContactItem contactItem : dateItem
						.getContactItems()) {
					ContactListItem contactListItem = contactListItems
							.get(contactItem);
					if (contactListItem == null) {
						contactListItem = new ContactListItem(
								contactItem, controller);
						contactListItem
								.addActionListener(controller);
						contactListItems.put(contactItem,
								contactListItem);
					}

					date.addChildItem(contactListItem);
				}
				addItem(date);
			}
		} else if (sorter.getSortType()
				.equals("sort_contact_name")) {
			// 按名称字母排序
			for (ContactItem contactItem : sorter
					.getContactItems()) {

				ContactListItem contactListItem = contactListItems
						.get(contactItem);
				if (contactListItem == null) {
					contactListItem = new ContactListItem(
							contactItem, controller);
					contactListItem
							.addActionListener(controller);
					contactListItems.put(contactItem,
							contactListItem);
				}
				addItem(contactListItem);
			}
		}
		// Layout comes first, then the current-row highlight, then the checked states.
		reLayout();
		refreshCur();
		refreshSelected();
	}

	/**
	 * Reports whether the first HISTORY date group that has a header is collapsed. It returns
	 * false when there are no date groups or no such header.
	 */
	public boolean isLastClosed() {
		if (sorter.getDateFoldItems().isEmpty()) {
			return false;
		}
		for (DateItem dateItem : sorter.getDateFoldItems()) {
			if (contactListDates.get(dateItem) != null &&
					dateItem.getDateMarkType()
						.equals(ContactDateUtil.DateMarkType.HISTORY)) {
				return !contactListDates
						.get(dateItem).isExpanded();
			}
		}
		return false;
	}

	/**
	 * Returns early when there are no rows, no current item, or no row for it. Otherwise it syncs
	 * the sorter and moves the highlight, clearing the previous row.
	 */
	public void refreshCur() {
		if (contactListItems.isEmpty()
				|| listModel.getCurContactItem() == null) {
			return;
		}
		ContactListItem contactListItem = contactListItems
				.get(listModel.getCurContactItem());
		if (contactListItem == null) {
			return;
		}
		sorter.setCurContactItem(
				listModel.getCurContactItem());

		if (curSelectItem != null
				&& contactListItem.equals(curSelectItem)) {
			return;
		}
		if (curSelectItem != null) {
			curSelectItem.setSelected(false);
		}
		curSelectItem = contactListItem;
		curSelectItem.setSelected(true);
	}

	public void refreshSelected() {
		for (ContactListItem contactListItem : contactListItems
				.values()) {
			contactListItem
					.refreshSelected(listModel.isSelected(
							contactListItem.getContactItem()));
		}
		// Headers exist only in the time sorts, so only there are their checked states synced.
		if (sorter.getSortType()
				.equals("sort_contact_time")
				|| sorter.getSortType()
						.equals("sort_msg_time")) {
			for (ContactListDate contactListDate : contactListDates
					.values()) {
				contactListDate.refreshSelected(
						listModel.isSelected(contactListDate
								.getDateItem()));
			}
		}
	}

}
