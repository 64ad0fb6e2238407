/*
 * Builds a folding list of contact records grouped by month, where each month title holds person
 * items and record items. The data comes either from the filtered or searched record cache
 * (loadData) or from the records of one contact (loadDataByContact). Each load takes a snapshot of
 * the current items into oldItemList, clears the list and rebuilds it, reusing any old item whose
 * id matches so that its state carries over; the snapshot is emptied when the load ends. Users
 * without VIP or the checked function access see at most three records, followed by a VIP button.
 * Item events are forwarded to this list's own listeners, except clicks on the VIP button, which
 * call VipUtil.lookVipRights with a code chosen by scene.
 */
package com.dordenia.app.contacts.record.fold;

import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.common.comp.fold.FoldList;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.common.comp.fold.FoldListItemsPane;
import com.dordenia.app.contacts.common.comp.fold.PersonListItem;
import com.dordenia.app.contacts.common.comp.fold.TitleListItem;
import com.dordenia.app.contacts.common.comp.fold.VipButtonListItem;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.search.ContactsSearchHelper;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RecordList extends FoldList implements ActionListener {
	private Logger logger = OriLog.getLogger(this.getClass());
	/**
	 * Items shown before the current load, kept so getOrCreateFoldListItem can reuse them by id;
	 * filled at the start of each load and cleared at its end.
	 */
	private List<FoldListItem> oldItemList;
	/**
	 * Set when any top-level item was selected before the rebuild, so listeners can be told to
	 * remove the detail if no selected item survives.
	 */
	private boolean existedSelectedItem;
	/**
	 * Total records in the data loadData worked on, counted before the three-record cap, so it can
	 * exceed what is shown.
	 */
	private int count;
	/**
	 * Counts shown records for users without full access; after three it is 3, and the next
	 * attempt to add bumps it to 4 and stops every loop, which also requests the VIP button. It
	 * stays 0 for users with access.
	 */
	private int showItemCount = 0;
	/**
	 * Search hit data per record, filled by ContactsSearchHelper in search mode and handed to
	 * person and record items.
	 */
	private Map<ContactRelationInfo, Map> hitValueMap;
	private SceneMode sceneMode;
	/**
	 * Keys of the previous loadData call, compared with the new keys to detect that a search was
	 * cleared.
	 */
	private List<String> searchKeys;
	
	public RecordList(SceneMode sceneMode) {
		this.setOpaque(false);
		setGap(2 * space, 0);
		this.setRoundStrategy(FoldListItemsPane.RoundStrategy.AUTO_MULTIPLE);
		oldItemList = new ArrayList<FoldListItem>();
		this.sceneMode = sceneMode;
		this.hitValueMap = new HashMap<ContactRelationInfo, Map>();
	}
	
	public int loadData(List<String> searchKeys) {
		boolean needLoadAllWhenSearchNull = true;
		// When the previous keys had text and the new ones are all empty, nothing is loaded, so
		// clearing a search leaves an empty list instead of every record.
		if (!isEmptyKeys(this.searchKeys) && isEmptyKeys(searchKeys)) {
			needLoadAllWhenSearchNull = false;
		}
		this.searchKeys = searchKeys;
		this.showItemCount = 0;
		this.count = 0;
		try {
			// Listeners are cleared on the snapshot because each reused item gets
			// addActionListener(this) again during the rebuild.
			Component[] componentArray = this.getItemsPane().getComponents();
			oldItemList.clear();
			existedSelectedItem = false;
			for (Component component : componentArray) {
				FoldListItem listItem = (FoldListItem)component;
				listItem.clearActionListener();
				if (listItem.isSelected()) {
					existedSelectedItem = true;
				}
				oldItemList.add(listItem);
			}
			this.clear();
			this.hitValueMap.clear();
			// Stays empty when loading is skipped; in search mode the helper then searches this
			// empty array.
			JSONArray dataArray = new JSONArray();
			if(needLoadAllWhenSearchNull){
				dataArray = ContactsCacheManager.getAppModel().getSocialRecordsByFilter();
			}
			if (sceneMode == SceneMode.SEARCH) {
				dataArray = ContactsSearchHelper.doSearchInRecord(searchKeys, dataArray, hitValueMap);
			}
			count = calculateRecordCount(dataArray);
			if (count > 0) {
				for (int i=0; i<dataArray.length(); i++) {
                    // Example without access: month A has a person with 2 records, month B a
                    // person with 2. A shows two (counter 2), B shows one (counter 3), the next
                    // record attempt makes it 4, and this check ends the month loop.
                    if(showItemCount == 3){
                        showItemCount++;
                    }
					if (showItemCount > 3){
						break;
					}

					JSONObject monthObj = dataArray.getJSONObject(i);
			    	String month = monthObj.getString("month");
			    	// Shadows the field; it adds each visited person's full record count, even
			    	// when the cap cut some of that person's items.
			    	int count = 0;
			    	JSONArray personRecordArray = monthObj.getJSONArray("personRecords");
			    	
			    	String itemId = "TitleListItem_"+month;
			 		// Month titles are keyed by month text, so a reused title keeps its expanded
			 		// state; its old children are dropped and rebuilt.
			 		TitleListItem titleListItem = (TitleListItem) this.getOrCreateFoldListItem(itemId, TitleListItem.class);
			 		titleListItem.getChildren().clear();
			 		titleListItem.addActionListener(this);

			    	titleListItem.setTitle(month);
			    	for (int j=0; j<personRecordArray.length(); j++) {
                        if(showItemCount == 3){
                            showItemCount++;
                        }
                        if (showItemCount > 3){
                            break;
                        }

			    		JSONObject personRecordObj = personRecordArray.getJSONObject(j);
			    		JSONArray personArray = personRecordObj.getJSONArray("personList");
			    		JSONArray recordArray = personRecordObj.getJSONArray("records");
			    		// The first record names multi-person groups and supplies the hit value
			    		// for the person item.
			    		ContactRelationInfo contactRelationInfo = (ContactRelationInfo) recordArray.get(0);
			    		PersonListItem personListItem = createPersonListItem(personArray, titleListItem, contactRelationInfo);
			    		List<RecordListItem> recordItemList = createRecordListItem(recordArray, titleListItem, true, false, false, null);
			    		//人物标题使用第一条记录的事件标题。
			    		personListItem.setTitle(recordItemList.get(0).getEvent());
			    		count += recordArray.length();
			     	}
			    	titleListItem.setCount(String.valueOf(count));
			    	addItem(titleListItem);
			     }
			}
			
			// Above 3 only after a fourth record was attempted, so a user without access who has
			// exactly three records gets no VIP button.
			if (this.showItemCount > 3) {
				VipButtonListItem vipButtonListItem = new VipButtonListItem();
				vipButtonListItem.setId("Todo_Person_Vip");
				vipButtonListItem.addActionListener(this);
				this.addItem(vipButtonListItem);
			}
			
			this.oldItemList.clear();
			// Only top-level items are checked; a reused item that is still selected is sent to
			// listeners as the source of "refreshitem".
			componentArray = this.getItemsPane().getComponents();
			boolean hasSelectedItem = false;
        	for (Component component : componentArray) {
        		if (((FoldListItem)component).isSelected()) {
        			hasSelectedItem = true;
        			ActionEvent event= new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "refreshitem");
        			this.fireActionEvent(event);
        			break;
        		}
        	}
        	// A selection existed before, but no shown item is selected now, so listeners are told
        	// to remove the detail.
        	if (existedSelectedItem && !hasSelectedItem) {
        		ActionEvent event= new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "removedetail");
    			this.fireActionEvent(event);
        	}
		} catch (Exception ex) {
			// Any parse or cast failure is logged, and the count reached so far is returned with a
			// partly built list.
			logger.error(OriLog.logStack(ex));
		}
		return count;
	}
	
	/**
	 * Sums the lengths of every "records" array under every month's "personRecords": groups of 2
	 * and 3 records in one month and 1 in another give 6. An empty array gives 0.
	 */
	@SuppressWarnings({ "rawtypes" })
	private int calculateRecordCount(JSONArray dataArray) throws JSONException {
		int count = 0;
		if (dataArray.length() > 0) {
	    	for(int i=0; i<dataArray.length(); i++) {
	    		JSONObject monthObj = dataArray.getJSONObject(i);
		    	JSONArray personRecordArray = monthObj.getJSONArray("personRecords");
		    	for(int j=0; j<personRecordArray.length(); j++) {
		    		JSONObject personRecordObj = personRecordArray.getJSONObject(j);
		    		JSONArray recordArray = personRecordObj.getJSONArray("records");
		    		count += recordArray.length();
		     	}
	    	}
		}
		return count;
	}
	
	/**
	 * Returns the total from the last loadData; loadDataByContact does not update it.
	 */
	public int getRecordCount() {
		return count;
	}

	/**
	 * 根据联系人, 展现记录列表.
	 * @param contactId 联系人ID
	 */
	@SuppressWarnings("unchecked")
	public int loadDataByContact(String contactId) {
		// Unlike loadData, it reads the unfiltered social records, ignores search keys, and
		// neither tracks nor reports selection.
		this.showItemCount = 0;
		Component[] componentArray = this.getItemsPane().getComponents();
		oldItemList.clear();
		for (Component component : componentArray) {
			FoldListItem listItem = (FoldListItem)component;
			// Reused record items lose the passed-days tip here; only the first record of the new
			// list may show it again.
			if(listItem instanceof RecordListItem){
				((RecordListItem)listItem).setShowPassedDaysTip(false);
			}
			listItem.clearActionListener();
			oldItemList.add(listItem);
		}
		this.clear();
		int recordCount = 0;
		try {
			JSONArray dataArray = ContactsCacheManager.getAppModel().getSocialRecords();
			if (dataArray != null && dataArray.length() > 0) {
				// The loop condition stops at the next month once the cap was exceeded.
				for(int i=0; i<dataArray.length() && this.showItemCount<=3; i++) {
					JSONObject monthObj = dataArray.getJSONObject(i);
			    	String month = monthObj.getString("month");
			    	int count = 0;
			    	JSONArray personRecordArray = monthObj.getJSONArray("personRecords");
			    	
			    	String itemId = "TitleListItem_"+month;
			 		TitleListItem titleListItem = (TitleListItem) this.getOrCreateFoldListItem(itemId, TitleListItem.class);
			 		titleListItem.getChildren().clear();
			 		titleListItem.addActionListener(this);
			 		// Titles and records are indented in this view; no person items are built, so
			 		// records sit directly under the month.
			 		titleListItem.setGapLeft(6 * space);
			 		
			 		for(int j=0; j<personRecordArray.length(); j++) {
			    		JSONObject personRecordObj = personRecordArray.getJSONObject(j);
			    		JSONArray personArray = personRecordObj.getJSONArray("personList");
			    		boolean hasThePerson = false;
			    		// A group is kept only if one of its persons has a non-empty contact ID
			    		// equal to contactId.
			    		for (int k=0; k<personArray.length(); k++) {
			    			ContactPerson contactPerson = (ContactPerson) personArray.get(k);
			    			String conId = contactPerson.getContactId();
			    			if(!StringUtils.isEmpty(conId) && conId.equals(contactId)) {
			    				hasThePerson = true;
			    				break;
			    			}
			    		}
			    		if (hasThePerson) {
			    			// The cap is checked before a matching group is built; at 3 it becomes
			    			// 4, ending this month and, through the outer condition, the load.
			    			if(this.showItemCount == 3){
	                            this.showItemCount++;
	                            break;
	                        }
			    		    JSONArray recordArray = personRecordObj.getJSONArray("records");
			    		    //只有列表中的第一条记录才显示已过去天数的提示。
			    		    boolean isFirstMonthRecord = this.getItems().isEmpty() && titleListItem.getChildren().isEmpty();
			    		    List<RecordListItem> recordItemList = createRecordListItem(recordArray, titleListItem, false, true, true, contactId);
			    		    if(isFirstMonthRecord){
			    		    	RecordListItem firstItem = recordItemList.get(0);
			    		    	// The tip shows only when the event date is before now and
			    		    	// OriDate.dateDiffByPureDay gives a positive day count.
			    		    	Date eventDate = firstItem.getEventDate();
			    		    	Date now = new Date();
			    		    	if(now.compareTo(eventDate) > 0 ){
			    		    		int days = OriDate.dateDiffByPureDay(eventDate, now);
			    		    		if( days > 0 ){
			    		    			firstItem.setShowPassedDaysTip(true);
			    		    		}
			    		    	} 
			    		    }
			    		 	// Uses the month's local count; records cut by the cap are still
			    		 	// counted.
			    		 	count += recordArray.length();
			    		}
			    	}
			    	// Months without matching groups get no title, and recordCount sums only the
			    	// months that were added.
			    	if(count > 0){
			    		titleListItem.setTitle(month);
			    		titleListItem.setCount(String.valueOf(count));
			    		addItem(titleListItem);
			    		recordCount += count;
			    	}
				}
			}
			if (this.showItemCount > 3) {
				VipButtonListItem vipButtonListItem = new VipButtonListItem();
				vipButtonListItem.setId("Todo_Person_Vip");
				vipButtonListItem.addActionListener(this);
				this.addItem(vipButtonListItem);
			}
			this.oldItemList.clear();
		} catch (Exception ex) {
			// On failure the records counted in months already added are returned.
			logger.error(OriLog.logStack(ex));
		}
		return recordCount;
	}
	
	/**
	 * Returns the first snapshot item with this id, keeping its old state; otherwise it creates a
	 * new item for the three handled classes, and new month titles start expanded. Matches are
	 * found only during a load, since the snapshot is cleared after each.
	 */
	@SuppressWarnings({ "rawtypes" })
	private FoldListItem getOrCreateFoldListItem(String itemId, Class itemClass) {
		FoldListItem foldListItem = null;
		for (FoldListItem listItem : oldItemList) {
			if (!StringUtils.isEmpty(listItem.getId())
					&& listItem.getId().equals(itemId)) {
				foldListItem = listItem;
				break;
			}
		}
		if (foldListItem == null) {
			if (itemClass == TitleListItem.class) {
				foldListItem = new TitleListItem();
				foldListItem.setExpanded(true);
			} else if (itemClass == PersonListItem.class) {
				foldListItem = new PersonListItem();
			} else if (itemClass == RecordListItem.class) {
				foldListItem = new RecordListItem();
			}
		}
		foldListItem.setId(itemId);
		return foldListItem;
	}
	
	private PersonListItem createPersonListItem(JSONArray personArray, TitleListItem titleListItem, ContactRelationInfo contactRelationInfo) throws JSONException {
		PersonListItem personListItem = null;
		// The id is the month title plus, for a single person, the contact ID or the name if the
		// ID is empty, and for several persons the first record's info id. For example, one person
		// with ID C in month M gives PersonListItem_M_C.
		String itemId ="PersonListItem_"+titleListItem.getTitle()+"_";
		@SuppressWarnings("unchecked")
		List<ContactPerson> personList = (List<ContactPerson>) personArray.getList();
		if (personList.size() == 1) {
			ContactPerson person = personList.get(0);
			String contactId = person.getContactId();
			String name = person.getName();
			itemId += (StringUtils.isEmpty(contactId) ? name : contactId);
		} else {
			itemId += contactRelationInfo.getInfoid();
		}
		personListItem = (PersonListItem) this.getOrCreateFoldListItem(itemId, PersonListItem.class);
		personListItem.setContactPersonList(personList);
		personListItem.addActionListener(this);
		// Outside search mode, keys and hit value are reset so a reused item drops data from an
		// earlier search.
		if (sceneMode == SceneMode.SEARCH) {
			personListItem.setSearchKeys(this.searchKeys);
			personListItem.setHitValue(hitValueMap.get(contactRelationInfo));
		} else {
			personListItem.setSearchKeys(null);
			personListItem.setHitValue(null);
		}
		
		titleListItem.addChildItem(personListItem);
		
		return personListItem;
	}
	
	/**
	 * Builds one item per record until the cap stops it, and returns only the items built.
	 * isForContact selects alignment 1 and the extra indent of the contact view; otherwise
	 * alignment is 2.
	 */
	@SuppressWarnings({ "rawtypes" })
	private List<RecordListItem> createRecordListItem(JSONArray recordArray, TitleListItem titleListItem, boolean supportSelect, 
															boolean showInitialRecord, boolean isForContact, String contactId) throws JSONException {
		List<RecordListItem> itemList = new ArrayList<RecordListItem>();
		int length = recordArray.length();
		for (int i=0; i<length; i++) {
			if(this.showItemCount == 3){
                this.showItemCount++;
                break;
            }
			
			ContactRelationInfo contactRelationInfo = (ContactRelationInfo) recordArray.get(i);
			String itemId = "RecordListItem_"+contactRelationInfo.getInfoid();
			RecordListItem recordListItem = (RecordListItem) this.getOrCreateFoldListItem(itemId, RecordListItem.class);
			recordListItem.setContactRelationInfo(contactRelationInfo);
			recordListItem.setSupportSelect(supportSelect);
			recordListItem.setShowInitialRecord(showInitialRecord);
			// Only the group's last record gets the complete separator, which is not built when
			// the cap stops the loop earlier.
			recordListItem.setShowCompleteSeparator(i == (length-1));
			recordListItem.addActionListener(this);
			recordListItem.setAlignType(isForContact ? 1 : 2);
			recordListItem.setShowPassedDaysTip(false);
			recordListItem.setContactId(contactId);
			if (sceneMode == SceneMode.SEARCH) {
				recordListItem.setSearchKeys(this.searchKeys);
				recordListItem.setHitValue(hitValueMap.get(contactRelationInfo));
			} else {
				recordListItem.setSearchKeys(null);
				recordListItem.setHitValue(null);
			}
			recordListItem.resetPreferredSize();
			if (isForContact) {
				recordListItem.setGapLeft(6 * space);
			}
			titleListItem.addChildItem(recordListItem);
			itemList.add(recordListItem);
	    	// A record counts toward the cap only without full access; with access the counter
	    	// stays 0 and nothing is cut.
	    	if(!canAccessMoreData()){
	    		this.showItemCount++;
	    	}
		}
		return itemList;
	}
	
	/**
	 * True for null, for an empty list, or when every key is null or empty.
	 */
	private boolean isEmptyKeys(List<String> searchKeys) {
		if (searchKeys != null) {
			for (String key : searchKeys) {
				if (!StringUtils.isEmpty(key)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Full access means VIP or the function access checked here; without it the list is capped at
	 * three records.
	 */
	private boolean canAccessMoreData() {
		return VipUtil.isVip() || VipUtil.hasFuncAccess("005001002");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The VIP button opens the VIP rights with a code for the search or normal scene; every
		// other event is forwarded unchanged to this list's listeners.
		if(e.getSource() instanceof VipButtonListItem){
			if (sceneMode == SceneMode.SEARCH) {
				VipUtil.lookVipRights("005003002");
		    } else {
		    	VipUtil.lookVipRights("005001002");
		    }
		}else{
			this.fireActionEvent(e);
		}
	}
}
