/*
 * Drives a drop-down button that picks the message type shown in the channel view and the sort
 * order of messages. The constructor builds a popup adapter that holds a type menu and a sort
 * menu, registers itself for item selections, and fills both menus; account changes rebuild them.
 * Clicking the button opens the popup, unless compose tabs are open, in which case it first asks
 * whether to save them as drafts or discard them. Choosing a type updates ChannelNativeCache and
 * the button, and both type and sort choices can send a ChannelTypeChangeEvent to registered
 * listeners.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.event.ChannelAccountChangeEvent;
import com.dordenia.app.channel.event.ChannelAccountChangeListener;
import com.dordenia.app.channel.event.ChannelTypeChangeEvent;
import com.dordenia.app.channel.event.ChannelTypeChangeListener;
import com.dordenia.app.channel.model.SortCondition;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.view.create.ComplexMailMsgPanel;
import com.dordenia.app.channel.view.create.CreateMsgGlassPane;
import com.dordenia.app.channel.view.create.MailTabPanel;
import com.dordenia.app.channel.view.section.OChannelPopuMenu;
import com.dordenia.app.channel.view.section.OChannelPopuMenuAdapter;
import com.dordenia.app.channel.view.section.element.ChannelPopuMenuItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelTypeChangeCtlr extends ChnlControllerAdapter implements ActionListener, NormalSelectListener,
                                   ChannelAppConstant,ChannelAccountChangeListener {

	/**
	 * Button whose text, icon and tooltip follow the selected type item; it is also the anchor the
	 * popup is shown against.
	 */
	private ODropDownButton                btnType;
    
    /**
     * Popup that owns both menus and reports item clicks to itemSelect through the selection
     * listener registered in the constructor.
     */
    private OChannelPopuMenuAdapter        adapter;
    private OChannelPopuMenu               typeMenu;
    private OChannelPopuMenu               sortMenu;
 
    /**
     * Last type item chosen; sort items never land here, since itemSelect returns before assigning
     * them.
     */
    private ChannelPopuMenuItem            currentMsgTypeItem;
    
    /**
     * Receivers of type and sort events, called in registration order; a listener added twice is
     * kept twice and called twice.
     */
    private List<ChannelTypeChangeListener> listeners = new ArrayList<ChannelTypeChangeListener>();

    public ChannelTypeChangeCtlr(ODropDownButton btnType){
    	this.btnType = btnType;
    	this.adapter = new OChannelPopuMenuAdapter(true,true);
    	this.adapter.addItemSelectionListener(this);
    	
    	this.typeMenu = this.adapter.getInnerMenu();
    	this.sortMenu = this.adapter.getSortMenu();
    	
    	// Starts with the full per-account list (default, draft, trashed) rather than the reduced
    	// all-accounts list.
    	updateTypeMenu(false);
    }
    
	@Override
	public void channelAccountChange(ChannelAccountChangeEvent evnt) {
		// Resets the selection to the default type and time sort before rebuilding, so the menus
		// do not keep a choice from the previous account.
		typeMenu.setSelectItem(CHNL_MAIL_TYPE_DEFAULT, false);
		sortMenu.setSelectItem(CHNL_MAIL_SORT_TYPE_TIME, false);
		
		// A null changed account is taken as the all-accounts view, which gets only the default
		// type.
		updateTypeMenu(evnt.getChangedAccount() == null);
		
	}

    /**
     * @param isAllAcc - is all acc or not
     */
    public void updateTypeMenu(boolean isAllAcc) {
    	this.typeMenu.clearItems();
    	this.sortMenu.clearItems();
    	
        typeMenu.addItem(CHNL_MAIL_TYPE_DEFAULT,
                         UIAdapterUtil.getInstance().getLocalImage("/channel/toolbar/mail_enabled.png"),
                         UIAdapterUtil.getInstance().getLocalImage("/channel/toolbar/mail_hover.png"),
                         true);
        
        // The cache is reset here directly, not through itemSelect, so no listener hears about
        // this change.
        ChannelNativeCache.setCurChannelType(CHNL_MAIL_TYPE_DEFAULT);
        
        if (!isAllAcc) {
            typeMenu.addItem(CHNL_MAIL_TYPE_DRAFT,
            				UIAdapterUtil.getInstance().getLocalImage("/channel/toolbar/draft_enabled.png"),
            				UIAdapterUtil.getInstance().getLocalImage("/channel/toolbar/draft_hover.png"),
            				false);
            typeMenu.addItem(CHNL_MAIL_TYPE_TRASHED,
            				UIAdapterUtil.getInstance().getLocalImage("/channel/toolbar/delete_enable.png"),
            				UIAdapterUtil.getInstance().getLocalImage("/channel/toolbar/delete_hover.png"),
            				false);
        }
        sortMenu.addItem(CHNL_MAIL_SORT_TYPE_TIME,UIAdapterUtil.getInstance().getLocalImage("/channel/toolbar/selected.png"),
        		UIAdapterUtil.getInstance().getLocalImage("/channel/toolbar/selected_hover.png"), true);
        sortMenu.addItem(CHNL_MAIL_SORT_TYPE_NAME,UIAdapterUtil.getInstance().getLocalImage("/channel/toolbar/selected.png"), 
        		UIAdapterUtil.getInstance().getLocalImage("/channel/toolbar/selected_hover.png"),
        		false);
        // Items may be added after the menus were laid out, so both are revalidated and repainted.
        typeMenu.validate();
        typeMenu.repaint();
        sortMenu.validate();
        sortMenu.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand() == null || e.getActionCommand().equals("arrow")) {
        }
        
        // Open compose panes take priority: the popup is not shown, and after either answer the
        // user must click the button again to pick a type.
        if(ChannelNativeCache.getCreateMsgGlassPane().isVisible()){
        	final OConfirmFrame alertFrame = new OConfirmFrame(UIAdapterUtil.getInstance().getLocalString("Channel_TypeChange_Confirm_Title"),
        			"ChannelIFrame",
					UIAdapterUtil.getInstance().getLocalString("Channel_TypeChange_Confirm_Content"),
					OConfirmFrame.ConfirmType.CONFIRM,
					new boolean[]{true,true,false},false);
        	// The frame's own listener is removed so that only the handler below reacts to No,
        	// which closes the dialog and removes every open compose tab.
        	alertFrame.getBtnNo().removeActionListener(alertFrame);
        	alertFrame.getBtnNo().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					alertFrame.close();
					List<ComplexMailMsgPanel> paneList = queryCurrentTabPanes();
					for(ComplexMailMsgPanel cmmp : paneList){
                        ChannelNativeCache.getCreateMsgGlassPane().removeTab(cmmp);
                    }
				}
			});
        	
        	// Likewise Yes closes the dialog and asks each open compose tab to save itself as a
        	// draft.
        	alertFrame.getBtnYes().removeActionListener(alertFrame);
        	alertFrame.getBtnYes().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					alertFrame.close();
					List<ComplexMailMsgPanel> paneList = queryCurrentTabPanes();
                    for(ComplexMailMsgPanel cmmp : paneList){
                        cmmp.sendMsg("SAVE_TO_DRAFT");
                    }
				}
			});
        	ChannelUtil.showDialogInApp(alertFrame);
        } else {
            adapter.requestFocusInWindow();
            adapter.showByCom(btnType);
        }
    }

    /**
     * Copies the compose tabs into a new list so callers can remove tabs while looping without
     * shifting the indices being read. Every tab is cast to ComplexMailMsgPanel, so a tab of
     * another type throws ClassCastException; with no tabs the list is empty.
     */
    private List<ComplexMailMsgPanel> queryCurrentTabPanes() {
        ComplexMailMsgPanel panel;
        CreateMsgGlassPane createMsgGlassPane = ChannelNativeCache.getCreateMsgGlassPane();
        MailTabPanel mailTabPane = createMsgGlassPane.getMailTabPane();
        int tabCount = mailTabPane.getTabCount();
        List<ComplexMailMsgPanel> paneList = new ArrayList<ComplexMailMsgPanel>();
        for (int i = 0; i < tabCount; i++) {
         panel = (ComplexMailMsgPanel)mailTabPane.getTabAt(i);
         paneList.add(panel);
        }
        return paneList;
    }

	@Override
	public void itemSelect(NormalSelectEvent nse) {
		
		// The event source is assumed to be a menu item; its name decides both the branch taken
		// and the text shown on the button.
		ChannelPopuMenuItem operItem = (ChannelPopuMenuItem)nse.getSource();
		
		String itemName = operItem.getItemName();
		
		// Sort items are told apart by name: choosing the name item sends SortCondition.NAME and
		// the time item SortCondition.TIME, and neither touches the cache, the button or
		// currentMsgTypeItem.
		if(CHNL_MAIL_SORT_TYPE_NAME.equals(itemName) || CHNL_MAIL_SORT_TYPE_TIME.equals(itemName)){
			if(nse.isNotifyOtherListener()){
				notifyChnlSortTypeChange(CHNL_MAIL_SORT_TYPE_NAME.equals(itemName) ? SortCondition.NAME : SortCondition.TIME);
			}
			
			return;
		}
		
		currentMsgTypeItem = operItem;
		ChannelNativeCache.setCurChannelType(currentMsgTypeItem.getItemName());
		// The item name serves alike as the button label, the tooltip and the cached channel type.
		btnType.setText(currentMsgTypeItem.getItemName());
		btnType.setButtonIcon(currentMsgTypeItem.getItemIcon());
		btnType.setToolTipText(currentMsgTypeItem.getItemName());
		// When the event asks not to notify others, the cache and button are still updated but no
		// listener is called.
		if(nse.isNotifyOtherListener()){
			notifyChnlTypeChange(currentMsgTypeItem.getItemName());
		}
		
	}

	private void notifyChnlTypeChange(String newChnlType){
		fireChnlTypeChange(new ChannelTypeChangeEvent(newChnlType));
	}
	
	private void notifyChnlSortTypeChange(SortCondition sortConditon){
		fireChnlTypeChange(new ChannelTypeChangeEvent(sortConditon));
	}
	
	/**
	 * Calls each listener synchronously on the caller's thread in list order; a listener that adds
	 * or removes listeners during the loop makes the ArrayList iterator throw
	 * ConcurrentModificationException.
	 */
	private void fireChnlTypeChange(ChannelTypeChangeEvent e){
		Iterator<ChannelTypeChangeListener> iter = listeners.iterator();
		while(iter.hasNext()){
			iter.next().channelTypeChange(e);
		}
	}
	
	public void addChnlTypeChangeListener(ChannelTypeChangeListener listener){
		listeners.add(listener);
	}
	
	public void removeChnlTypeChangeListener(ChannelTypeChangeListener listener){
		// Removes only the first matching registration, so a listener added twice still receives
		// each event once.
		listeners.remove(listener);
	}
}
