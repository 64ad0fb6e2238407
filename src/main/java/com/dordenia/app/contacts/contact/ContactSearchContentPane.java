/*
 * Shows search results in one of two list panes, contacts or groups, stacked in the same layout
 * cell, and shows the clicked item's details in the inherited detail container. A search starts
 * with preSearch, which picks the mode and preloads that pane, then searchData, which splits the
 * keyword into terms and loads the matching pane. The stored searchKey lets app model events
 * re-run the same search. The inner Handler receives every action from both list panes and acts by
 * command string: clicks build detail panes, refresh and return commands reuse the detail pane at
 * index 0, and delete and share commands run their checks and confirmations. "skipgroup" is passed
 * on to this pane's own listeners.
 */
package com.dordenia.app.contacts.contact;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.common.comp.BaseContentPane;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.contact.fold.ContactListItem;
import com.dordenia.app.contacts.contact.fold.ContactPane;
import com.dordenia.app.contacts.contact.fold.GroupListItem;
import com.dordenia.app.contacts.contact.fold.GroupPane;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.search.ContactsSearchHelper;
import com.dordenia.app.contacts.share.comp.controller.ShareController;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.task.service.TaskService;
import com.dordenia.framework.task.util.TaskConstants;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * Relies on members it does not declare (listContainer, detailContainer, appModel, sceneMode,
 * space, fireActionEvent), which come from BaseContentPane.
 */
public class ContactSearchContentPane extends BaseContentPane {

	private ContactPane contactPane;

	private GroupPane groupPane;

	private Handler handler;

	/**
	 * Decides which list pane searchData shows and loads. The constructor sets it to CONTACT, and
	 * preSearch or setSearchMode change it.
	 */
	private SearchMode searchMode;
	
	/**
	 * Terms produced from searchKey by ContactsSearchHelper.splitKeywords and handed to the
	 * visible pane's loadData.
	 */
	private List<String> searchKeys;
	
	/**
	 * Last raw keyword given to searchData. It is reused when model events re-run the search, and
	 * saved as a search record after a group click.
	 */
	private String searchKey;

	public SearchMode getSearchMode() {
		return searchMode;
	}

	public void setSearchMode(SearchMode searchMode) {
		this.searchMode = searchMode;
	}

	/**
	 * sceneMode, searchMode and handler must be set before createComps, because createListPane
	 * registers handler on both list panes.
	 */
	public ContactSearchContentPane() {
		super();
		sceneMode = SceneMode.SEARCH;
		searchMode = SearchMode.CONTACT;
		handler = new Handler();
		createComps();
	}

	private void createComps() {
		createListPane();
		// Pads the single column on each side by three times the inherited space value, with no
		// row padding. Both panes sit in cell 0 0, and hidemode 3 gives the hidden one no size, so
		// only the visible pane shapes the layout.
		listContainer.setLayout(new MigLayout("insets 0",
				(3 * space) + "[grow]" + (3 * space), "0[grow]0"));
		listContainer.add(contactPane, "cell 0 0,grow,hidemode 3");
		listContainer.add(groupPane, "cell 0 0,grow,hidemode 3");
	}

	private void createListPane() {
		contactPane = new ContactPane(SceneMode.SEARCH);
		contactPane.addActionListener(handler);
		groupPane = new GroupPane(SceneMode.SEARCH);
		groupPane.addActionListener(handler);
	}

	@Override
	public void appModelChanged(final ContactsAppModelEvent event) {
		// The listed model events lead to Swing updates, so the work is queued on the event
		// dispatch thread with invokeLater instead of running on the thread that fired the event.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// re-run the current search when contact or group data changes
				if (event.getEventID() == 20 || event.getEventID() == 17 || event.getEventID() == 1
						|| event.getEventID() == 5
						|| event.getEventID() == 3
						|| event.getEventID() == 10
						|| event.getEventID() == 12
						|| event.getEventID() == 11
						|| event.getEventID() == 19
						|| event.getEventID() == 14
						|| event.getEventID() == 16
						|| event.getEventID() == 15) {
					// Uses the stored key, so the result list is rebuilt with the same terms the
					// user last searched for.
					searchData(searchKey);
				}
			}
		});
	}

	/**
	 * Clears any detail view left from earlier results. ContactWorkPane calls this only when the
	 * search pane first becomes visible, before the first searchData.
	 */
	public void preSearch(SearchMode mode) {
		if (mode != searchMode) {
			searchMode = mode;
		}
		if (searchMode == SearchMode.CONTACT) {
			contactPane.preLoad();
			detailContainer.removeAll();
		} else {
			groupPane.preLoad();
			detailContainer.removeAll();
		}
	}
	

	/**
	 * Stores the key for later re-runs, then shows only the pane for the current mode, hiding the
	 * other, and loads it with the split terms.
	 */
	public void searchData(String searchKey) {
		this.searchKey = searchKey;
		searchKeys = ContactsSearchHelper.splitKeywords(searchKey);
		if (searchMode == SearchMode.CONTACT) {
			contactPane.setVisible(true);
			groupPane.setVisible(false);
			contactPane.loadData(searchKeys);
		} else {
			contactPane.setVisible(false);
			groupPane.setVisible(true);
			groupPane.loadData(searchKeys);
		}
		// Switching which pane is visible changes the shared cell's layout, so the whole pane is
		// laid out and painted again.
		revalidate();
		repaint();
	}

	/**
	 * Checks run in this order: logged in, at least one item checked, and no checked contact open
	 * in an editor. Each failure shows a login frame or an alert and returns before any confirm
	 * frame is shown.
	 */
	private void doDeleteContacts() {
		if (!DordeniaUtil.isLogin()) {
			DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
			return;
		}
		if (!contactPane.hasItemChecked()) {
			ContactsAlertFactoty.alert(21, null);
			return;
		}
		
		final List<String> contactList = contactPane.getSelectedContactIds();
		String checkInfoOpen = checkInfoOpen(contactList);
		if(checkInfoOpen != null) {
			// The name returned by checkInfoOpen is passed as the alert's argument, so the message
			// can name the open contact.
			ContactsAlertFactoty.alert(12, null, new String[] { checkInfoOpen });
			return;
		}

		final OConfirmFrame confirmFrame = ContactsAlertFactoty
				.alert(2, null);
		// Deletion happens only when the user confirms. It runs on the thread pool so the UI
		// thread is not held, and finishTask in the finally block runs whether deleteContacts
		// completes or throws.
		confirmFrame.getBtnYes().addActionListener(e -> {
			confirmFrame.close();
			FixedThreadPool.getInstance().execute(() -> {
				try {
					ContactsCacheManager.getAppFrame().showDeleting(true);
					TaskService.getInstance().startTask(TaskConstants.TYPE_BATCH);
				appModel.deleteContacts(contactList);
				} catch(Exception e1) {
					return;
				} finally {
					TaskService.getInstance().finishTask(TaskConstants.TYPE_BATCH);
					ContactsCacheManager.getAppFrame().showWaiting(false);
				}
				
			});
		});
		// The result of this ability check chooses the confirm frame's bottom tip text. When the
		// ability is missing, an extra bottom panel is also added.
		boolean canAccessRecycleBin = CloudUserManageService
				.getInstance().isAccessableAbility("003001001");
		confirmFrame.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));
		if(!canAccessRecycleBin) {
			LayoutUtil.createDeleteBottomPanel(confirmFrame.getPanelBottom());		
		}	
	}
	
	/**
	 * Returns the name of the first contact, in list order, whose info id has an editor in
	 * OISEditorCache. Ids the model does not know are skipped. The result is null when none match,
	 * including for an empty list.
	 */
	public String checkInfoOpen(List<String> contactIds) {
		for(String contactId : contactIds) {
			ContactsContact contact = appModel.getContact(contactId);
			if(contact!=null && OISEditorCache.getISEditorFromCache(contact.getInfoId())!=null){
				return contact.getName();
			}
		}
		return null;
	}

	/**
	 * Checks run in this order: network reachable, logged in, and at least one item checked. Each
	 * failure alerts or shows the login frame and stops.
	 */
	private void shareContacts() {
		if (!NetWorkManager.isInternetReachable()) {
			ContactsAlertFactoty.alert(11,
					FrameUtil.getParentFrame(this));
			return;
		}
		
		if (!DordeniaUtil.isLogin()) {
			DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
			return;
		}

		if (!contactPane.hasItemChecked()) {
			ContactsAlertFactoty.alert(22, null);
			return;
		}
		List<String> contactList = contactPane.getSelectedContactIds();
		if (!contactList.isEmpty()) {
			// doShare runs on the thread pool. It copies the controller model's contact ids into
			// the app model's selection, shares, then hands the ShareResult to shareComplete.
			ShareController shareController = new ShareController() {

				@Override
				protected void doShare(final List<OContactItem> listcontact,
						final String shareNote, final boolean isDordeniaCloudType, boolean continueShare) {
					FixedThreadPool.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							// This local appModel, taken from ContactsCacheManager, hides the
							// inherited field of the same name inside the runnable.
							ContactsAppModel appModel = ContactsCacheManager
									.getAppModel();
							appModel.setSelectedContactIds(getModel()
									.getContactIds());
							ShareResult ret = appModel.share(listcontact,
									shareNote, isDordeniaCloudType);
							shareComplete(ret);
						}
					});
				}
			};
			// The ids are copied into a new ArrayList, so the controller model holds its own list
			// rather than the one the pane returned.
			List<String> contactIds = new ArrayList<String>();
			contactIds.addAll(contactList);
			shareController.getModel().setContactIds(contactIds);
			shareController.setLockingFrame(FrameUtil.getParentFrame(this));
			shareController.startShare();
		}
	}

	/**
	 * Follows the same login, checked-item and confirm-then-pool flow as doDeleteContacts, with no
	 * open-editor check and no recycle bin tip.
	 */
	private void deleteGroups() {
		if (!DordeniaUtil.isLogin()) {
			DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
			return;
		}
		if (!groupPane.hasItemChecked()) {
			ContactsAlertFactoty.alert(16, null);
			return;
		}
		final List<String> groupList = groupPane.getCheckedGroupIds();

		final OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(
				44, null);
		confirmFrame.getBtnYes().addActionListener(e -> {
			confirmFrame.close();
			FixedThreadPool.getInstance().execute(() -> {
				try {
					ContactsCacheManager.getAppFrame().showDeleting(true);
					TaskService.getInstance().startTask(TaskConstants.TYPE_BATCH);
				appModel.deleteGroups(groupList);
				} catch(Exception e1) {
					return;
				} finally {
					TaskService.getInstance().finishTask(TaskConstants.TYPE_BATCH);
					ContactsCacheManager.getAppFrame().showWaiting(false);
				}
				
			});
		});
	}

	public enum SearchMode {
		CONTACT, GROUP;
	}

	/**
	 * Listens on both list panes and acts on the action command string. Commands it does not
	 * recognise are ignored.
	 */
	class Handler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();
			String cmd = e.getActionCommand();
			if ("clickitem".equals(cmd)) {
				if (obj instanceof ContactListItem) {
					ContactListItem item = (ContactListItem) obj;

					handleSingleSelectedListItem(e);

					// A new ContactDetailPane replaces whatever the detail container held, and tab
					// 0 is selected before the contact is loaded.
					ContactDetailPane contactDetailPane = new ContactDetailPane();
					detailContainer.removeAll();
					detailContainer.add(contactDetailPane, "cell 0 0,grow");
					contactDetailPane.setSelectedIndex(0);
					contactDetailPane
							.loadData(item.getContactItem().getContact());
					
					detailContainer.revalidate();
					detailContainer.repaint();
				} else if (obj instanceof GroupListItem) {
					GroupListItem item = ((GroupListItem) obj);
					detailContainer.removeAll();
					handleSingleSelectedListItem(e);

					GroupItem groupItem = item.getGroupItem();
					// No detail is built only for an auto group with an empty parent id. Example:
					// an auto group with a parent id while logged out shows the login frame and
					// returns. A non-auto group with a parent id needs function access or shows
					// the VIP rights. A non-auto group without a parent id goes straight to its
					// detail.
					if (!groupItem.isAuto()
							|| !StringUtils.isEmpty(groupItem.getParentId())) {
						if ((groupItem.isAuto() && !DordeniaUtil.isLogin())) {
							DordeniaUtil
									.showLoginFrame(FrameUtil
											.getParentFrame(ContactSearchContentPane.this));
							return;
						}
						if ( !groupItem.isAuto() && !StringUtils.isEmpty(groupItem.getParentId())
								&& !VipUtil.hasFuncAccess("005002002")) {
							VipUtil.lookVipRights("005002002");
							return;
						}
						GroupDetailPane groupDetailPane = new GroupDetailPane();
						detailContainer.add(groupDetailPane, "cell 0 0,grow");
						groupDetailPane.loadData(item.getGroupItem());
					}

					detailContainer.revalidate();
					detailContainer.repaint();
					// Runs only when a group click gets past both early returns above, so blocked
					// clicks save no search record.
					appModel.saveSearchRecord(searchKey);
				}
			} else if ("refreshitem".equals(cmd)) {
				if (e.getSource() instanceof ContactListItem) {
					ContactListItem contactListItem = (ContactListItem) e
							.getSource();
					// Reloads the existing detail pane at index 0 in place. It is cast to the
					// detail type that matches the source item.
					if (detailContainer.getComponents().length > 0) {
						ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer
								.getComponent(0);
						contactDetailPane.loadData(contactListItem
								.getContactItem().getContact());
					}
				} else if (e.getSource() instanceof GroupListItem) {
					GroupListItem groupListItem = (GroupListItem) e.getSource();
					if (detailContainer.getComponents().length > 0) {
						GroupDetailPane groupDetailPane = (GroupDetailPane) detailContainer
								.getComponent(0);
						groupDetailPane.loadData(groupListItem.getGroupItem());
					}
				}
				detailContainer.revalidate();
				detailContainer.repaint();
			} else if ("removedetail".equals(cmd)) {
				detailContainer.removeAll();
				detailContainer.revalidate();
				detailContainer.repaint();
			} else if ("searchdodeletecontact".equals(cmd)) {
				doDeleteContacts();
			} else if ("searchdosharecontact".equals(cmd)) {
				shareContacts();
			} else if ("return".equals(cmd)) {
				// Shows again the detail pane that a share or delete command hid, without
				// rebuilding it.
				if (e.getSource() instanceof ContactListItem) {
					ContactListItem contactListItem = (ContactListItem) e
							.getSource();
					ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer
							.getComponent(0);
					contactDetailPane.setVisible(true);
					detailContainer.revalidate();
					detailContainer.repaint();
				} else if (e.getSource() instanceof GroupListItem) {
					GroupListItem groupListItem = (GroupListItem) e.getSource();
					GroupDetailPane groupDetailPane = (GroupDetailPane) detailContainer
							.getComponent(0);
					groupDetailPane.setVisible(true);
					detailContainer.revalidate();
					detailContainer.repaint();
				}
			} else if ("searchsharecontact".equals(cmd)) {
				// Hides the contact detail without removing it, so "return" can show it again. The
				// type check makes this do nothing when a group detail is shown.
				if (detailContainer.getComponents().length > 0
						&& detailContainer.getComponent(0) instanceof ContactDetailPane) {
					ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer
							.getComponent(0);
					contactDetailPane.setVisible(false);

					detailContainer.revalidate();
					detailContainer.repaint();
				}
			} else if ("searchdeletecontact".equals(cmd)) {
				if (detailContainer.getComponents().length > 0
						&& detailContainer.getComponent(0) instanceof ContactDetailPane) {
					ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer
							.getComponent(0);
					contactDetailPane.setVisible(false);

					detailContainer.revalidate();
					detailContainer.repaint();
				}
			} else if ("searchdeletegroup".equals(cmd)) {
				// Hides the group detail pane the same way, so "return" from a group item can
				// restore it.
				if (detailContainer.getComponents().length > 0) {
					GroupDetailPane groupDetailPane = (GroupDetailPane) detailContainer
							.getComponent(0);
					groupDetailPane.setVisible(false);
				}

				detailContainer.revalidate();
				detailContainer.repaint();
			} else if ("searchdodeletegroup".equals(cmd)) {
				deleteGroups();
			} else if ("checkitem".equals(cmd)) {
				// Only group items are forwarded. changeCheck receives the group id, the item's
				// new checked state and its parent id.
				if (obj instanceof GroupListItem) {
					GroupListItem item = (GroupListItem) obj;
					GroupItem groupItem = item.getGroupItem();
					groupPane.changeCheck(groupItem.getId(), item.isChecked(),
							groupItem.getParentId());
				}
			} else  if("skipgroup".equals(cmd)) {
				// Keeps the original list item as the source and the same event id, so
				// ContactWorkPane can read the GroupListItem when it handles "skipgroup".
				fireActionEvent(new ActionEvent(e.getSource(), e.getID(), "skipgroup"));
				
			}

		}

	}
}
