/*
 * Shows the shared model's contacts as an animated list, either grouped under date headers or as
 * one flat list, depending on the sorter's sort type. The sorter holds the ordered data. reload,
 * changeSortType, refreshItems and refreshList each re-feed or re-sort it and then call reList,
 * which rebuilds the visible rows. Row components are cached in two maps keyed by model item, so a
 * rebuild reuses existing rows and their listeners; only reload empties those caches. The
 * controller built here receives model events and row clicks, and calls back into these public
 * methods on the Swing thread.
 */
package com.dordenia.app.channel.main.contact;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.animatelist.AnimateList;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ContactItem;
import com.dordenia.app.channel.model.DateItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.HashMap;
import java.util.Map;

public class ContactList extends AnimateList {
    private UIAdapterUtil adapterUtil;
    private ChannelAppModel appModel = ChannelCache
            .getClassSingle(ChannelAppModel.class);
    private ContactListSorter sorter = new ContactListSorter();
    private ContactListController controller = new ContactListController(this);
    /**
     * One row component per contact, kept across reList calls so each contact's row and its
     * controller listener are created once until reload clears the map.
     */
    private Map<ContactItem, ContactListItem> contactListItems;
    private Map<DateItem, ContactListDate> contactListDates;
    /**
     * The row currently drawn as selected, kept so refreshSelected can unselect it when the
     * current contact changes.
     */
    private AnimateListItem curSelectItem;

    public ContactList() {
    	adapterUtil = UIAdapterUtil.getInstance();
    	contactListItems = new HashMap<ContactItem, ContactListItem>();
    	contactListDates = new HashMap<DateItem, ContactListDate>();
    	setBackground(adapterUtil.getLocalColor("CONTACT_LIST_BG"));
    }
    
    public void reload(){
    	// The caches and the selection are dropped before initData, so rows for contacts no longer
    	// in the model are never reused.
    	contactListItems.clear();
    	contactListDates.clear();
    	curSelectItem = null;
    	sorter.initData(appModel.getContactItems(), appModel.getSortType(), appModel.getCurContactItem());
    	reList();
    	// set the scroll bar position to top viewpoint
    	getScrollBar().setValue(0);		
    }
    
    public void changeSortType(){
    	sorter.setSortType(appModel.getSortType());
    	// Every date group is reopened (close 0.0, expanded), so after a re-sort no group is left
    	// collapsed; the data is re-sorted by the sorter, not re-read from the model.
    	for(ContactListDate contactListDate : contactListDates.values()){
    		contactListDate.setClose(0.0);
			contactListDate.setExpanded(true);
    	}
		reList();
		// set the scroll bar position to top viewpoint		
		getScrollBar().setValue(0);
    }
    
    public void refreshItems(){
    	// A size mismatch between model and sorter means contacts were added or removed and needs
    	// initData; for example model 5 and sorter 4 re-initializes, while equal sizes only
    	// re-sort the data already held.
    	if(appModel.getContactItems().size() != sorter.getContactItems().size()){
    		// no current contact yet: pick one before re-initializing
	    	if(appModel.getCurContactItem() == null && appModel.getContactItems().size() > 0)  
	    		controller.setCur(sorter.getPreContactItem(appModel.getContactItems()));
    		// add or delete items
    		sorter.initData(appModel.getContactItems(), appModel.getSortType(), appModel.getCurContactItem());
    	}else{
    		sorter.sort();
    	}
		reList();
		repaint();
    }
    
    
    public void refreshList(){
		
		if(appModel.getCurContactItem() == null && appModel.getContactItems().size() > 0)  
			// Choose a non empty message to set the starting position.
    		controller.setCur(sorter.getPreContactItem(appModel.getContactItems()));
		// Unlike refreshItems, this always re-initializes the sorter from the model, whether or
		// not the contact count changed.
		sorter.initData(appModel.getContactItems(), appModel.getSortType(), appModel.getCurContactItem());
		reList();
		repaint();
    }
    
    
    
    private void reList(){ 
    	// clear removes rows from the list, but the maps still hold them; group children are
    	// emptied so re-adding a contact does not put it in its group twice.
    	clear();
    	for(ContactListDate contactListDate : contactListDates.values()){
    		contactListDate.getChildren().clear();
    	}
    	
    	// In time mode each non-empty date group becomes a header with its contacts as children;
    	// in name mode contacts are added flat; any other sort type leaves the list empty.
    	if(sorter.getSortType().equals(ChannelAppConstant.CHNL_MAIL_SORT_TYPE_TIME)){
    		for(DateItem dateItem : sorter.getDateFoldItems()){ 
	    			
	    		// A date group with no contacts gets no header.
	    		if(dateItem.getContactItems().isEmpty()) 
	    			continue;
	
    			ContactListDate date = contactListDates.get(dateItem);
    			if(date == null){
					date = new ContactListDate(dateItem);
					contactListDates.put(dateItem, date);
    			}
    				
    			for(ContactItem contactItem : dateItem.getContactItems()){
	    			ContactListItem contactListItem = contactListItems.get(contactItem);
	    			if(contactListItem == null){
	    				contactListItem = new ContactListItem(contactItem);
	    				contactListItem.addActionListener(controller);
	    				contactListItems.put(contactItem, contactListItem);
	    			}
					date.addChildItem(contactListItem);
	    		}
				addItem(date);
	    	}
    	}else if(sorter.getSortType().equals(ChannelAppConstant.CHNL_MAIL_SORT_TYPE_NAME)){
			for(ContactItem contactItem : sorter.getContactItems()){
				ContactListItem contactListItem = contactListItems.get(contactItem);
				if(contactListItem == null){
					contactListItem = new ContactListItem(contactItem);
					contactListItem.addActionListener(controller);
					contactListItems.put(contactItem, contactListItem);
				}
				addItem(contactListItem);
			}
    	}
    	reLayout();
    	// Selection runs last, after every row for the current sorting is in contactListItems, so
    	// the lookup for the current contact can succeed.
    	refreshSelected();
    }
    
    public void refreshSelected(){
    	// Returns without change when no rows exist, no contact is current, or the current contact
    	// has no row yet; otherwise it also passes the current contact to the sorter.
    	if(contactListItems.isEmpty() || appModel.getCurContactItem() == null)
    		return ;
    	ContactListItem contactListItem = contactListItems.get(appModel.getCurContactItem());
    	if(contactListItem == null)
    		return;
    	sorter.setCurContactItem(appModel.getCurContactItem());
    	
    	// At most one row is selected: the previous one is cleared before the new one is set, and
    	// reselecting the same row does nothing.
    	if(curSelectItem != null && contactListItem.equals(curSelectItem)){
    		return;
    	}
    	if(curSelectItem != null)
    		curSelectItem.setSelected(false);
    	curSelectItem = contactListItem;
    	curSelectItem.setSelected(true);
    }
    
    
    public void refreshChecked(){
    	for(ContactListItem contactListItem : contactListItems.values()){
    		contactListItem.refreshChecked();
    	}
    	// Date headers are refreshed only in time mode.
    	if(sorter.getSortType().equals(ChannelAppConstant.CHNL_MAIL_SORT_TYPE_TIME)){
	    	for(ContactListDate contactListDate : contactListDates.values()){
	    		contactListDate.refreshChecked();
	    	}
    	}
    }
    
}
