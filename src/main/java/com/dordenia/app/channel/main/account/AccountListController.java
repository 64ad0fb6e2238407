/*
 * Keeps the account popup in step with ChannelAppModel and turns row clicks into account switches.
 * Model events are acted on only at END status, and the matching list update is scheduled on the
 * Swing event thread. A click hides the popup and, unless the row is already current, switches the
 * current account and loads its data on a pool thread. Mouse enter and exit set the menu selection
 * path, which drives row hover.
 */
package com.dordenia.app.channel.main.account;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public class AccountListController extends MouseAdapter implements AppModelListener, ActionListener {
		
	private AccountList accountList;
	private ChannelAppModel appModel;

	public AccountListController(AccountList accountList) {
		this.accountList = accountList;
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		// Registers with the cached model, the same instance AccountList reads from.
		ChannelCache.getClassSingle(ChannelAppModel.class).addAppModelListener(this);
	}

	@Override
	public void appModelChange(AppModelEvent event) {
		// Full load and account-list refresh both rebuild the rows; a current-account change only
		// re-marks the selection; an account refresh only repaints.
		if (event.getId() == AppModelEvent.LOAD_FOR_APP) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				// Events can come from worker threads such as the pool running loadForAccount, so
				// Swing updates are handed to the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						accountList.reLoad();
					}
				});				
			}
		}else if (event.getId() == AppModelEvent.CHANGE_CUR_ACCOUNT) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						accountList.refreshSelectedItem();
					}
				});				
			}
		}else if (event.getId() == AppModelEvent.ACCOUNT_REFRESH) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						accountList.repaint();						
					}
				});				
			}
		}else if (event.getId() == AppModelEvent.ACCOUNTLIST_REFRESH) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						accountList.reLoad();
					}
				});				
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The popup hides first, even when the clicked row is already the current account.
		accountList.setVisible(false);
		AccountListItem item = (AccountListItem)e.getSource();
		if (item.isSelected()) {
			return;
		}
		// The current account is switched on the calling thread, while the possibly slow
		// loadForAccount runs on the fixed thread pool.
		appModel.changeCurAccountItem(item.getAccountItem());
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				appModel.loadForAccount();
			}
		});
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Setting the path to popup then row makes the selection manager call the row's
		// menuSelectionChanged(true), which turns on its hover.
		MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[]{accountList, (MenuElement) e.getSource()});
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Shortening the path to the popup alone deselects the row and clears its hover.
		MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[]{accountList});
	}
}
