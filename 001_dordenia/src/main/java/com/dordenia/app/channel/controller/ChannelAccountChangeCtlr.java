/*
 * Keeps a drop-down account switcher in step with the active channel accounts and their message
 * counts. The constructor and updateAccountMenu fetch the active accounts through a service call.
 * They rebuild the inner menu with an "ALLACCOUNT" entry whose count is the sum of the per-account
 * counts, and they cache the default email account as the current one in ChannelNativeCache.
 * Pressing the button opens the menu, unless the create-message glass pane is visible; then it
 * asks to save or discard the open drafts instead. Choosing an item updates the cached account and
 * the button text and notifies registered listeners. Count events adjust the menu step by step,
 * and updateNums recounts using the cached account list.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.event.AccountMsgStatisEvent;
import com.dordenia.app.channel.event.AccountMsgStatisListener;
import com.dordenia.app.channel.event.ChannelAccountChangeEvent;
import com.dordenia.app.channel.event.ChannelAccountChangeListener;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.view.create.ComplexMailMsgPanel;
import com.dordenia.app.channel.view.create.CreateMsgGlassPane;
import com.dordenia.app.channel.view.create.MailTabPanel;
import com.dordenia.app.channel.view.section.OChannelAccountMenu;
import com.dordenia.app.channel.view.section.OChannelAccountMenuAdapter;
import com.dordenia.app.channel.view.section.element.ChannelAccountMenuItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelAccountChangeCtlr extends ChnlControllerAdapter implements ActionListener,
		NormalSelectListener, AccountMsgStatisListener {

	/**
	 * Shows the current account name with its count, and is the component the menu is shown under.
	 */
	private ODropDownButton btnSwitch;
	
	private OChannelAccountMenuAdapter adapter;
	private OChannelAccountMenu accountMenu;//inner menu
	/**
	 * Replaced by the service result on each updateAccountMenu call, so it can be null; itemSelect
	 * resolves menu ids against it.
	 */
	private List<ChannelAccount> accounts;
	
	private ChannelAccountMenuItem currentAccountItem;
	/**
	 * Listeners are called in registration order, synchronously, on every item selection.
	 */
	private List<ChannelAccountChangeListener> listeners = new ArrayList<ChannelAccountChangeListener>();
	
	/**
	 * Registers with the AccountMsgStatisManager singleton; nothing here removes that
	 * registration, so the manager keeps a reference to this controller.
	 */
	public ChannelAccountChangeCtlr(ODropDownButton btnSwitch) {
		this.btnSwitch = btnSwitch;
		adapter = new OChannelAccountMenuAdapter();
		adapter.addItemSelectionListener(this);
		accountMenu = adapter.getInnerMenu();
		accounts = new ArrayList<ChannelAccount>();
		
		updateAccountMenu();
		
		AccountMsgStatisManager.getInstance().addAccountMsgStatisListener(this);
	}		
	
	public void updateAccountMenu() {
		accountMenu.clearItems();
		accounts.clear();
		
		// The "ALLACCOUNT" key is shared with updateItem and getItem calls elsewhere; it starts at
		// 0 and gets its total only after the loop.
		accountMenu.addItem("ALLACCOUNT", "全部邮箱账户", "全部邮箱账户", null, 0, false);
		
		HashMap<String, Object> filter = new HashMap<String, Object>();
		filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
		Object tmpobj = CallServiceUtil.getInstance().callService("queryChnlAccount", "QUERY", 
				new ChannelMapAdapter(filter));
		// If the service returns null, the loop is skipped and the menu holds only the
		// all-accounts entry.
		accounts = (List<ChannelAccount>)tmpobj;
		
		Integer allNum = 0;
		if (accounts != null && (!accounts.isEmpty())) {
			for (ChannelAccount acc : accounts) {
				HashMap<String, Object> query = new HashMap<String, Object>();
				query.put("accountID", acc.getId());
				Integer msgNum = ChannelProcessor.queryMessageNum(query);
				// Example: two accounts with 3 and 5 messages give allNum 8 for the all-accounts
				// entry.
				allNum += msgNum;
				
				//设置缺省账户
				if (ChannelType.EMAIL.equals(acc.getChannelType()) && acc.getIsdefault()) {
					accountMenu.addItem(acc.getId(), acc.getUsername(), 
							acc.getAccountname(), null, msgNum, true);
					ChannelNativeCache.setCurChannelAccount(acc);
				} else {
					accountMenu.addItem(acc.getId(), acc.getUsername(), 
							acc.getAccountname(), null, msgNum, false);
				}
			}
		}

		accountMenu.updateItem("ALLACCOUNT", allNum);
		accountMenu.validate();
		accountMenu.repaint();
	}	
	
	/**
	 * Does nothing when the menu has no items or nothing is selected.
	 */
	public void selectDefaultItem() {
		if (!(accountMenu.getItems().isEmpty()) && accountMenu.getModel().getCurselitem() != null) {
			ChannelAccountMenuItem currSelItem = accountMenu.getModel().getCurselitem();
			accountMenu.setDefaultItem(currSelItem);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() != null && e.getActionCommand().equals("arrow")) {
			
		}
		
		//去判断是否打开创建邮件窗
		if (ChannelNativeCache.getCreateMsgGlassPane().isVisible()) {
			final OConfirmFrame alertFrame = new OConfirmFrame(
					UIAdapterUtil.getInstance().getLocalString("Channel_AccountChangeConfirm_Title"),
					"ChannelIFrame", 
					UIAdapterUtil.getInstance().getLocalString("Channel_AccountChangeConfirm_Content"), 
					OConfirmFrame.ConfirmType.CONFIRM, 
					new boolean[]{true, true, false}, false);
			// The frame's own listener is removed so that the button runs only the handler added
			// below.
			alertFrame.getBtnNo().removeActionListener(alertFrame);
			// "No" closes the dialog and removes every open compose tab without saving it.
			alertFrame.getBtnNo().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					alertFrame.close();
					List<ComplexMailMsgPanel> paneList = queryCurrentTabPanes();
					for (ComplexMailMsgPanel cmmp : paneList) {
						//这里要关闭以及移除的操作
						ChannelNativeCache.getCreateMsgGlassPane().removeTab(cmmp);
					}
				}
			});
			alertFrame.getBtnYes().removeActionListener(alertFrame);
			// "Yes" asks each open compose tab to save itself as a draft; the menu is not shown in
			// either case.
			alertFrame.getBtnYes().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					alertFrame.close();
					List<ComplexMailMsgPanel> paneList = queryCurrentTabPanes();
					for (ComplexMailMsgPanel cmmp : paneList) {
						cmmp.sendMsg("SAVE_TO_DRAFT");
					}
				}
			});
			ChannelUtil.showDialogInApp(alertFrame);
		} else {
			// Takes focus before showing, so the popup is anchored under btnSwitch.
			adapter.requestFocusInWindow();
			adapter.showByCom(btnSwitch);
		}
	}
	
	/**
	 * Builds a snapshot list, so callers can remove tabs while they iterate without shifting the
	 * indexes used here. Each tab is cast to ComplexMailMsgPanel, so a tab of any other type
	 * throws ClassCastException.
	 */
	public List<ComplexMailMsgPanel> queryCurrentTabPanes() {
		CreateMsgGlassPane createMsgGlassPane = ChannelNativeCache.getCreateMsgGlassPane();
		MailTabPanel mailTabPane = createMsgGlassPane.getMailTabPane();
		int tabCount = mailTabPane.getTabCount();
		List<ComplexMailMsgPanel> paneList = new ArrayList<ComplexMailMsgPanel>();
		for (int i = 0; i < tabCount; i++) {
			ComplexMailMsgPanel panel = (ComplexMailMsgPanel)mailTabPane.getTabAt(i);
			paneList.add(panel);
		}
		return paneList;
	}
	
	/**
	 * An item id with no match in accounts resolves to null. accountMsgStatis and updateNums read
	 * a null current account as the all-accounts case.
	 */
	public void itemSelect(NormalSelectEvent nse) {
		currentAccountItem = (ChannelAccountMenuItem)nse.getSource();
		
		//在切换邮件账户的时候，清空批删信息及修改邮件账户
		ChannelNativeCache.getDesktop().clearBatchDelMsgIds();
		ChannelNativeCache.setCurChannelAccount(
				getChannelAccountById(currentAccountItem.getAccountID()));
		
		String btnText = getBtnText(currentAccountItem);
		btnSwitch.setText(btnText);
		btnSwitch.setToolTipText(btnText);

		notifyChnlAccChange(getChannelAccountById(currentAccountItem.getAccountID()));
	}
	
	/**
	 * Appends the count in full-width parentheses only when it is positive; for example "Work"
	 * with 4 becomes "Work（4）", and 0 or null leaves the name alone.
	 */
	private String getBtnText(ChannelAccountMenuItem item) {
		String btnText = item.getAccountName();
		Integer msgNum = item.getMsgNum();
		if (msgNum != null && msgNum > 0) {
			btnText = btnText.concat("（" + msgNum + "）");
		}
		return btnText;
	}
	
	/**
	 * A null or blank id returns null without searching; otherwise this returns the first account
	 * whose id is equal, or null.
	 */
	private ChannelAccount getChannelAccountById(String accId) {
		ChannelAccount ret = null;
		if (accId == null || "".equals(accId.trim())) {
			return ret;
		}
		if (accounts != null && (!accounts.isEmpty())) {
			for (ChannelAccount acc : accounts) {
				if (acc.getId().equals(accId)) {
					ret = acc;
					break;
				}
			}
		}
		return ret;
	}
	
	private void notifyChnlAccChange(ChannelAccount newChnlAcc) {
		fireAccountChange(new ChannelAccountChangeEvent(newChnlAcc));
	}
	
	/**
	 * Runs on the caller's thread, so a slow listener delays the rest of itemSelect.
	 */
	private void fireAccountChange(ChannelAccountChangeEvent e) {
		for (ChannelAccountChangeListener listener : listeners) {
			listener.channelAccountChange(e);
		}
	}	
	
	public void addChnlAccChangeListener(ChannelAccountChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChnlAccChangeListener(ChannelAccountChangeListener listener) {
    	listeners.remove(listener);
    }

	/**
	 * Ignores events that carry no account or an added count of zero. It applies the added count
	 * to the account's entry and to the all-accounts entry. The button text changes only in
	 * all-accounts mode or when the event's account is the current one.
	 */
	@Override
	public synchronized void accountMsgStatis(AccountMsgStatisEvent evnt) {
		//不做任何处理
		if (evnt == null || evnt.getAccountID() == null || 
				evnt.getMsgAddNum() == null || evnt.getMsgAddNum() == 0) {
			return;
		}
		
		accountMenu.updateItem(evnt.getAccountID(), evnt.getMsgAddNum());
		//更新全部邮箱账户的信息
		accountMenu.updateItem("ALLACCOUNT", evnt.getMsgAddNum());
		
		if (ChannelNativeCache.getCurChannelAccount() == null) {//为全部邮箱账户的情况
			ChannelAccountMenuItem allitem = accountMenu.getItem("ALLACCOUNT");

			String allbtnText = getBtnText(allitem);
			btnSwitch.setText(allbtnText);
			btnSwitch.setToolTipText(allbtnText);
		} else if (evnt.getAccountID().equals(ChannelNativeCache.getCurChannelAccount().getId())) {//单个邮箱收取
			ChannelAccountMenuItem item = accountMenu.getItem(evnt.getAccountID());

			String btnText = getBtnText(item);

			//设置按钮文字
			btnSwitch.setText(btnText);
			btnSwitch.setToolTipText(btnText);
		}
	}
	
	
	/**
	 * Returns the internal list itself, not a copy, and it may be null.
	 */
	public List<ChannelAccount> getCurenChnlAccounts() {
		return accounts;
	}
	
	/**
	 * Unlike updateAccountMenu, this makes no account query. It marks the account equal to the
	 * cached current one rather than the default, and it then refreshes the button text.
	 */
	public void updateNums() {
		accountMenu.clearItems();
		
		accountMenu.addItem("ALLACCOUNT", "全部邮箱账户", 
				"全部邮箱账户", null, 0, false);

		Integer allNum = 0;
		if (accounts != null && (!accounts.isEmpty())) {
			for (ChannelAccount acc : accounts) {
				HashMap<String, Object> query = new HashMap<String, Object>();
				query.put("accountID", acc.getId());
				Integer msgNum = ChannelProcessor.queryMessageNum(query);
				allNum += msgNum;
				
				//设置缺省账户
				if (acc.equals(ChannelNativeCache.getCurChannelAccount())) {
					accountMenu.addItem(acc.getId(), acc.getUsername(), 
							acc.getAccountname(), null, msgNum, true);
				} else {
					accountMenu.addItem(acc.getId(), acc.getUsername(), 
							acc.getAccountname(), null, msgNum, false);
				}
			}
		}

		accountMenu.updateItem("ALLACCOUNT", allNum);
		
		if (ChannelNativeCache.getCurChannelAccount() == null) {//为全部邮箱账户的情况
			ChannelAccountMenuItem allitem = accountMenu.getItem("ALLACCOUNT");
			String allbtnText = getBtnText(allitem);
			btnSwitch.setText(allbtnText);
			btnSwitch.setToolTipText(allbtnText);
		} else {
			ChannelAccountMenuItem item = accountMenu.getItem(
					ChannelNativeCache.getCurChannelAccount().getId());
			String btnText = getBtnText(item);
			btnSwitch.setText(btnText);
			btnSwitch.setToolTipText(btnText);
		}
		accountMenu.validate();
		accountMenu.repaint();
	}
}
