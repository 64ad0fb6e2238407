/*
 * Connects the shared model to one ContactList: it registers with the model when built, and for
 * each event id it handles it acts only on END status, posting the matching list method to the
 * Swing event thread with invokeLater so all list work runs there whatever thread fires the event.
 * It is also the action listener of every contact row, turning a click on an unselected row into a
 * current-contact change followed by a background load.
 */
package com.dordenia.app.channel.main.contact;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ContactItem;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class ContactListController implements AppModelListener, ActionListener {
	private ContactList contactList;
	private ChannelAppModel appModel;

	public ContactListController(ContactList contactList) {
		this.contactList = contactList;
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		appModel.addAppModelListener(this);
	}

	/**
	 * Event ids not listed here, and any status other than END, are ignored.
	 */
	@Override
	public void appModelChange(AppModelEvent event) {
		if (event.getId() == AppModelEvent.CHANGE_CUR_CONTACT) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						contactList.refreshSelected();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.LOAD_FOR_APP 
				|| event.getId() == AppModelEvent.LOAD_FOR_ACCOUNT
				|| event.getId() == AppModelEvent.LOAD_FOR_MSGTYPE) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						contactList.reload();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.CHANGE_CUR_SORTTYPE) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						contactList.changeSortType();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.CONTACT_REFRESH){
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						contactList.refreshItems();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.CONTACTLIST_REFRESH){
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						contactList.refreshList();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.CHECKED_REFRESH){
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						contactList.refreshChecked();
					}
				});
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only ContactListItem rows register this listener (in reList), so the cast holds for
		// those sources.
		ContactListItem item = (ContactListItem) e.getSource();
		// Clicking the row that is already selected does nothing, so no load is started.
		if (item.isSelected())
			return;
		setCur(item.getContactItem());
	}

	public void setCur(ContactItem contactItem){
		// The model's current contact is changed on the calling thread before the load is queued,
		// so the load task runs after it has been set.
		appModel.changeCurContactItem(contactItem);
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run(){
				appModel.loadForContact();
			}
		});
	}
	

}
