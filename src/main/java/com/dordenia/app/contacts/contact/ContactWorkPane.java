/*
 * Places three content panes in the same layout cell (the main contact content, a delete pane and
 * a search pane) and switches among them by visibility in response to their action commands.
 * Entering delete or search registers that pane as an app model listener, and leaving unregisters
 * it. The search mode follows the content pane's selected tab, and the inner Handler also changes
 * the search field caption when the tab changes. refreshData closes any delete or search view
 * before showing a contact, and initData loads data off the UI thread before showing everything.
 */
package com.dordenia.app.contacts.contact;

import com.dordenia.app.contacts.common.comp.BaseWorkPane;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.contact.fold.GroupListItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.DordeniaUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class ContactWorkPane extends BaseWorkPane {

	private ContactContentPane contentPane;

	private ContactDeleteContentPane deleteContentPane;

	private ContactSearchContentPane searchContentPane;
	
	/**
	 * Registered only on contentPane, after this, so that it can react to the tab change command.
	 */
	private Handler handler = new Handler();

	public ContactWorkPane() {
		super();

		contentPane = new ContactContentPane();
		// This class handles commands from all three panes, while the extra handler on contentPane
		// deals only with tab changes.
		contentPane.addActionListener(this);
		contentPane.addActionListener(handler);
		deleteContentPane = new ContactDeleteContentPane();
		deleteContentPane.addActionListener(this);
		deleteContentPane.setVisible(false);

		searchContentPane = new ContactSearchContentPane();
		searchContentPane.addActionListener(this);
		searchContentPane.setVisible(false);

		this.add(contentPane, "cell 0 1,grow,hidemode 3");
		this.add(deleteContentPane, "cell 0 1,grow,hidemode 3");
		this.add(searchContentPane, "cell 0 1,grow,hidemode 3");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		String cmd = e.getActionCommand();
		// Both delete commands require login, and the command name then picks the CONTACT or GROUP
		// delete mode.
		if ("deletecontact".equals(cmd) || "deletegroup".equals(cmd)) {
			if(!DordeniaUtil.isLogin()) {
				DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
				return;
			}

			deleteContentPane.registerAppModelListener();
			deleteContentPane.setDeleteMode("deletecontact".equals(cmd) ? ContactDeleteContentPane.DeleteMode.CONTACT
					: ContactDeleteContentPane.DeleteMode.GROUP);

			// The toolbar stays hidden during delete mode and comes back on canceldelete.
			toolBar.setVisible(false);
			contentPane.setVisible(false);
			deleteContentPane.setVisible(true);
			deleteContentPane.loadData();
		} else if ("canceldelete".equals(cmd)) {
			deleteContentPane.unRegisterAppModelListener();

			toolBar.setVisible(true);
			contentPane.setVisible(true);
			deleteContentPane.setVisible(false);
		}

		else if ("dosearch".equals(cmd)) {
			searchContentPane.registerAppModelListener();
			
			ContactSearchContentPane.SearchMode mode = ContactSearchContentPane.SearchMode.CONTACT;
			String tabSelected = contentPane.getTabbedListSelected();
			// Group mode is chosen only when the selected tab equals the GROUP item's name. An
			// empty or different tab keeps CONTACT.
			if (!StringUtils.isEmpty(tabSelected)
					&& tabSelected.equals(ContactContentPane.TabbedListItem.GROUP
							.toString())) {
				mode = ContactSearchContentPane.SearchMode.GROUP;
			}

			// preSearch runs only when the search pane opens. A repeated dosearch while results
			// are shown keeps the mode and only re-runs searchData with the field text.
			if (!searchContentPane.isVisible()) {
				contentPane.setVisible(false);
				returnBtn.setVisible(true);

				searchContentPane.setVisible(true);

				searchContentPane.preSearch(mode);
			}

			searchContentPane.searchData(searchField.getText());
		} else if ("cancelsearch".equals(cmd)) {
			searchContentPane.unRegisterAppModelListener();

			clearSearchFieldSilently();

			contentPane.setVisible(true);
			returnBtn.setVisible(false);

			searchContentPane.setVisible(false);
		} else if("skipgroup".equals(cmd)) {
			searchContentPane.unRegisterAppModelListener();

			clearSearchFieldSilently();

			contentPane.setVisible(true);
			returnBtn.setVisible(false);

			searchContentPane.setVisible(false);

			if (obj instanceof GroupListItem) {
				GroupItem gItem = ((GroupListItem) obj).getGroupItem();
				contentPane.doPositionByGroup(gItem);
			}
		}
		
		// Runs after every command, including ones no branch matched.
		revalidate();
		repaint();
	}
	
	@Override
	public void refreshData(Object data) {
		// Only ContactsContact data is handled. Any open search or delete view is closed and its
		// listener removed before the main pane shows the contact.
		if (data instanceof ContactsContact) {
			ContactsContact contact = (ContactsContact) data;
			
			if (searchContentPane.isVisible()) {
				searchContentPane.unRegisterAppModelListener();
				clearSearchFieldSilently();
				searchContentPane.setVisible(false);
				returnBtn.setVisible(false);
			}
			
			if (deleteContentPane.isVisible()) {
				deleteContentPane.unRegisterAppModelListener();
				deleteContentPane.setVisible(false);
				toolBar.setVisible(true);
			}
			 
			if(!contentPane.isVisible()) {
				contentPane.setVisible(true);
			}
			
			contentPane.refreshData(contact);
		}
	}

	@Override
	public void initData() {
		// Data loads on the pool, and showAll is queued on the event dispatch thread only after
		// loadTodoData returns.
		FixedThreadPool.getInstance().execute(() -> {
			ContactsCacheManager.getAppModel().setNeedLoadFile(true);
			ContactsCacheManager.getAppModel().loadTodoData();

			SwingUtilities.invokeLater(() -> {
				contentPane.showAll();
			});
		});
	}
	

	class Handler implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Sets the search caption to match the newly selected tab: the group caption for the
			// GROUP tab, the contact caption otherwise, including for a null tab name.
			if (e.getActionCommand().equals("contacttabchanged")) {
				String tabName = ContactWorkPane.this.contentPane.getTabbedListSelected();
				if (tabName != null
						&& tabName.equals(ContactContentPane.TabbedListItem.GROUP
								.toString())) {
					ContactWorkPane.this.searchField.setCaption(ContactWorkPane.this.adapterUtil.getLocalString("Contacts_Group_Label_SearchCaption"));
				} else {
					ContactWorkPane.this.searchField.setCaption(ContactWorkPane.this.adapterUtil.getLocalString("Contacts_Contact_Label_SearchCaption"));
				}
			}
		}
	}
}
