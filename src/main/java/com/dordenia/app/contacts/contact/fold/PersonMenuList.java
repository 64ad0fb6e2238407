/*
 * Builds a foldable list of person items from ContactPerson records, reusing the item components
 * from the previous load so that their selected state survives a reload. loadData saves the
 * current items into oldItemList and clears the list. For each person it then takes a matching old
 * item by id or creates a new one. After the rebuild it fires "refreshitem" for the first item
 * that is still selected, or "removedetail" when a selection has gone. Item clicks pass through
 * the shared Handler to this list's own listeners, and the summed item heights are kept for
 * getPreferredHeight.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.comp.fold.FoldList;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.common.comp.fold.FoldListItemsPane;
import com.dordenia.app.contacts.common.comp.fold.PersonMenuListItem;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 人员菜单列表
 *
 */
public class PersonMenuList extends FoldList {
	private Logger logger = OriLog.getLogger(this.getClass());

	private Handler handler;
	
	/**
	 * Items from before the current load. loadData fills it at the start, drains it as items are
	 * reused and empties it at the end, so items that were not reused are dropped.
	 */
	private List<FoldListItem> oldItemList;
	
	/**
	 * Whether any item was selected before the current load; it is compared with the rebuilt list
	 * to decide whether to fire removedetail.
	 */
	private boolean existedSelectedItem;
	/**
	 * Sum of the item heights plus one pixel per item, computed in loadData.
	 */
	private int preferredHeight;
	
	public PersonMenuList(){
		super();
		setOpaque(false);
		setGap(0, 0);
		setRoundStrategy(FoldListItemsPane.RoundStrategy.CUSTOM);
		
		this.oldItemList=new ArrayList<FoldListItem>();
		this.handler=new Handler();
	}

	/**
	 * 清除所有的数据
	 */
	public void clearData(){
		this.oldItemList.clear();
		super.clear();
	}
	
	public void loadData(List<ContactPerson> contactPersonList) {
		// Reset so that the height counts only the items added by this call.
		this.preferredHeight=0;
		try {
			Component[] componentArray=this.getItemsPane().getComponents();
			this.oldItemList.clear();
			
			existedSelectedItem=false;
			for (Component component : componentArray) {
				FoldListItem listItem=(FoldListItem)component;
				// Old listeners are removed because handler is attached again below; without this
				// a reused item would fire once for every load it has been through.
				listItem.clearActionListener();
				
				if(listItem.isSelected()){
					existedSelectedItem=true;
				}
				this.oldItemList.add(listItem);
			}
			// The items leave the pane but stay in oldItemList, so they can be reused.
			this.clear();
			
			for (int i = 0; i < contactPersonList.size(); i++) {				
				ContactPerson contactPerson=contactPersonList.get(i);
				String itemId="PersonMenuListItem_";
				String contactId=contactPerson.getContactId();
				String name=contactPerson.getName();
				// The id is keyed by contactId and falls back to name when contactId is empty;
				// e.g. contactId "" and name "A" give PersonMenuListItem_A. When two people share
				// a key, only the first gets the reused component and the second gets a new one.
				itemId+=StringUtils.isEmpty(contactId)?name:contactId;
				PersonMenuListItem personMenuListItem=(PersonMenuListItem)this.getOrCreateFoldListItem(itemId, PersonMenuListItem.class);
				personMenuListItem.setContactPerson(contactPerson);
				// Every item except the last shows a separator.
				personMenuListItem.setShowSeparator(i!=contactPersonList.size()-1);
				
				personMenuListItem.addActionListener(handler);
				this.addItem(personMenuListItem);
				// The extra 1 adds a pixel per row; three 40-pixel items give a total of 123.
				preferredHeight+=personMenuListItem.getPreferredSize().height+1;
			}
			this.oldItemList.clear();
			
			// Reused items keep their selected state, so a selection survives only if its person
			// is still in the new list.
			componentArray=this.getItemsPane().getComponents();
			boolean hasSelectedItem=false;
			for (Component component : componentArray) {
				if(((FoldListItem)component).isSelected()){
					hasSelectedItem=true;
					// Only the first selected item triggers refreshitem, with that item as the
					// event source.
					ActionEvent event=new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "refreshitem");
					this.fireActionEvent(event);
					break;
				}
			}
			
			// When an item was selected before but no selected item remains, removedetail is fired
			// with the list as the source.
			if(existedSelectedItem&&!hasSelectedItem){
				ActionEvent event=new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "removedetail");
				this.fireActionEvent(event);
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, and the list keeps whatever was built up to
			// that point.
			this.logger.error(OriLog.logStack(e));
		}
	}
	
	public boolean hasContactSelected() {
		Component[] componentArray=this.getItemsPane().getComponents();
		
		for (Component component : componentArray) {
			// Every item is cast to PersonMenuListItem; the result is true only for an item that
			// is both a contact and selected.
			PersonMenuListItem listItem=(PersonMenuListItem)component;
			if(listItem.isContact()){
				if(listItem.isSelected()){
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Linear search of oldItemList by id. A match is removed so it cannot be handed out twice in
	 * one load, and the loop breaks right after the remove so it does not go on over the changed
	 * list.
	 */
	private FoldListItem getOrCreateFoldListItem(String itemId,Class itemClass){
		FoldListItem foldListItem=null;
		for (FoldListItem listItem : this.oldItemList) {
			if(!StringUtils.isEmpty(listItem.getId())&&listItem.getId().equals(itemId)){
				foldListItem=listItem;
				this.oldItemList.remove(listItem);
				break;
			}
		}
		if(foldListItem==null)
		{
			if(itemClass==PersonMenuListItem.class){
				foldListItem=new PersonMenuListItem();
			}
		}
		// The id is set on reused and new items alike.
		foldListItem.setId(itemId);
		
		return foldListItem;
	}
	
	/**
	 * Passes item events on unchanged to the list's listeners through fireActionEvent.
	 */
	class Handler implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			fireActionEvent(e);;
		}
		
	}

	public int getPreferredHeight() {
		return preferredHeight;
	}
}
