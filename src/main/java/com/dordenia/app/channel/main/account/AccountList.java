/*
 * Shows the model's accounts as a popup menu and marks the current one. reLoad rebuilds the rows
 * from ChannelAppModel, wires each row to the controller, refreshes the selection and resizes the
 * popup. The controller registers with the same cached model and calls back into reLoad and
 * refreshSelectedItem when the model finishes loading or switching accounts.
 */
package com.dordenia.app.channel.main.account;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.animatelist.AnimateList;
import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.model.AccountItem;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;

public class AccountList extends OPopupMenu {
	
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	private AnimateList accountList = new AnimateList();
	private ChannelAppModel appModel;
	private AccountListController controller; 
	
	public AccountList() {
		// One-pixel separator between rows; the extra (itemSize - 1) pixels in reSize make room
		// for it.
		accountList.setSeparator(1,adapterUtil.getGlobalColor("SOFT_BLUE") ,false);
		this.add(accountList);
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		// Built after appModel is fetched; the controller registers itself as a listener on that
		// same model.
		this.controller = new AccountListController(this);
	}
	
	public void reLoad(){
		accountList.clear();
		for (AccountItem accountItem : appModel.getAccountItems()) {
			AccountListItem listItem = new AccountListItem(accountItem);
			// One controller handles clicks and hover for every row.
			listItem.addActionListener(controller);
			listItem.addMouseListener(controller);
			accountList.addItem(listItem);
		}
		refreshSelectedItem();
		accountList.reLayout();
		reSize();
	}
	
	/**
	 * Row sizes come from the first item's minimum size, so the list needs at least one account
	 * when this runs.
	 */
	private void reSize(){		
		int itemWidth = accountList.getItems().get(0).getMinimumSize().width;
		int itemHeight = accountList.getItems().get(0).getMinimumSize().height;
		int itemSize = accountList.getItems().size() > 4 ? 4 : accountList.getItems().size();
		// At most four rows are shown. With 6 rows 50 px high and space 5: itemSize 4, height 4*50
		// + 3 + 20 = 223 px.
		this.setPopupSize(itemWidth + space*4, itemHeight*itemSize + (itemSize - 1) + space*4);
		accountList.revalidate();
	}
	
	/**
	 * Marks the row whose AccountItem equals the model's current one; other rows are cleared only
	 * if they are currently selected.
	 */
	public void refreshSelectedItem(){
		for (AnimateListItem listItem : accountList.getItems()) {
			if (((AccountListItem)listItem).getAccountItem().equals(appModel.getCurAccountItem())) {
				listItem.setSelected(true);				
			}else if (listItem.isSelected()) {
				listItem.setSelected(false);
			}
		}
	}
}
