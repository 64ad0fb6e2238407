/*
 * Turns application-model events into updates of the account list. For each event id, the START
 * phase changes the AccountListModel on whatever thread delivers the event. The END phase posts a
 * UI refresh of the popup to the Swing event thread, so the list re-reads the model after it has
 * changed. It also handles clicks on rows, which hide the popup and switch the current account.
 * Mouse enter and exit on a row set the Swing menu selection path, which turns the row's hover
 * highlight on and off.
 */
package com.dordenia.app.channel.main.account;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public class AccountListController extends MouseAdapter implements AppModelListener, ActionListener {

	/** 账户列表 **/
	private AccountList accountList;

	/** 应用程序模型 **/
	private ChannelAppModel appModel;

	/** 账户列表数据模型 **/
	private AccountListModel listModel;

	/**
	 * 构造函数。
	 *
	 * @param accountList
	 *            账户列表
	 * @param accountsModel
	 *            账户列表数据模型
	 */
	public AccountListController(AccountList accountList, AccountListModel accountsModel) {
		this.accountList = accountList;
		listModel = accountsModel;

		// The listener is registered on the shared ChannelAppModel as soon as AccountList builds
		// this controller, so events start arriving right away.
		appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		appModel.addAppModelListener(this);
	}

	public AccountListModel getListModel() {
		return listModel;
	}

	/**
	 * 程序事件接收通知；程序模块的事件开始或结束时，触发调用一次。
	 *
	 * @param event
	 *            程序事件
	 */
	public void appModelChange(AppModelEvent event) {
		// Ids not tested below, and statuses other than START and END, are ignored.
		if (event.getId() == AppModelEvent.APP_INIT) {
			// 程序初始化开始，加载账户项
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				// Loading the items at START makes them ready for the list rebuild posted at END.
				listModel.loadAccountItems();
			}
			// 程序初始化完成，加载列表并提示定位结果
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				// Swing components are touched only through invokeLater, so the rebuild and any
				// alert run on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						accountList.load();

						// No locate target was requested, so no alert is shown.
						if (appModel.getLocateUserAccount() == null) {
							return;
						}

						UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
						// A target account was named but not found; the alert is formatted with
						// the requested account.
						if (appModel.getLocateUserAccountID() == null) {
							OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"),
									null,
									String.format(adapterUtil.getLocalString("Channel_Message_Locate_NoAccount"),
											appModel.getLocateUserAccount()),
									OConfirmFrame.ConfirmType.INFORMATION);
							ChannelShowUtil.showFrameInApp(oAlertFrame);
						} else if (appModel.getLocateMsgID() == null) {
							String subject = appModel.getLocateMsgSubject();
							// A null subject becomes a single space; a subject longer than 37
							// characters is cut to 37 characters plus "...", so a 50-character
							// subject shows as 40 characters.
							if (subject == null) {
								subject = " ";
							} else if (subject.length() > 37) {
								subject = subject.substring(0, 37) + "...";
							}
							OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"),
									null,
									String.format(adapterUtil.getLocalString("Channel_Message_Locate_NoMsg"), subject),
									OConfirmFrame.ConfirmType.INFORMATION);
							ChannelShowUtil.showFrameInApp(oAlertFrame);

						}
					}
				});
			}
		} else if (event.getId() == AppModelEvent.LOCATE_MESSAGE) {
			// 准备开始，定位账户
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				// The model picks its account for the locate request before the END phase shows
				// any alert.
				listModel.locateAccount();
			}
			// 定位完成，提示未找到的账户或消息
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				// Same alerts as at the end of initialization, but the list is not rebuilt here
				// and there is no early return when no locate account was given.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
						if (appModel.getLocateUserAccountID() == null) {
							OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"),
									null,
									String.format(adapterUtil.getLocalString("Channel_Message_Locate_NoAccount"),
											appModel.getLocateUserAccount()),
									OConfirmFrame.ConfirmType.INFORMATION);
							ChannelShowUtil.showFrameInApp(oAlertFrame);
						} else if (appModel.getLocateMsgID() == null) {
							String subject = appModel.getLocateMsgSubject();
							if (subject == null) {
								subject = " ";
							} else if (subject.length() > 37) {
								subject = subject.substring(0, 37) + "...";
							}

							OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"),
									null,
									String.format(adapterUtil.getLocalString("Channel_Message_Locate_NoMsg"), subject),
									OConfirmFrame.ConfirmType.INFORMATION);
							ChannelShowUtil.showFrameInApp(oAlertFrame);
						}
					}
				});
			}
		} else if (event.getId() == AppModelEvent.ACCOUNT_CHANGE_ADD) {
			// 添加账户数据
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				// The event data must be a UserAccount here, or the cast throws
				// ClassCastException.
				UserAccount userAccount = (UserAccount) event.getData();
				listModel.addAccount(userAccount);
			}
			// 重新加载列表界面
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						accountList.load();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.ACCOUNT_CHANGE_UPDATE) {
			// 更新账户数据
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				UserAccount userAccount = (UserAccount) event.getData();
				listModel.updateAccount(userAccount);
			}
			// 重新加载列表界面
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						accountList.load();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.ACCOUNT_CHANGE_DEL) {
			// 删除账户数据，并清理该账户已打开的附件
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				UserAccount userAccount = (UserAccount) event.getData();
				listModel.delAccount(userAccount);
				// The id is read on the delivering thread, so the posted task only holds the
				// string and not the event.
				String accountId = userAccount.getId();

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Only the attachments opened for the deleted account are cleared, on the
						// event thread.
						ChannelCache.clearAttachOpenByAccount(accountId);
					}
				});
			}
			// 重新加载列表界面
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						accountList.load();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.CHANGE_CUR_ACCOUNT) {
			// 记录上次的账户，并清理所有已打开的附件
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				// The account being left is recorded at START, before the switch finishes.
				listModel.recordLastAccount();

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// Unlike account deletion, every open attachment is cleared, whichever
						// account it belongs to.
						ChannelCache.clearAttachOpenAll();
					}
				});
			}
			// 同步列表界面条目选择
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The rows stay the same on a switch, so only the selection and the button
						// text are refreshed.
						accountList.refreshSelectedItem();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.MSG_CHANGE_ADD) {
			// 添加消息数据
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				ComMessage message = (ComMessage) event.getData();
				// Message changes only update model data; END refreshes selection, which also
				// rewrites the button text from getNameWithSum.
				listModel.addMessage(message);
			}
			// 刷新列表项界面显示
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						accountList.refreshSelectedItem();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.MSG_CHANGE_REMOVE_MANY) {
			// 删除消息后刷新账户项数据
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				listModel.refreshAccountItems();
			}
			// 刷新列表项界面显示
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						accountList.refreshSelectedItem();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.MSG_CHANGE_REMOVE_ALL) {
			// 删除全部消息后刷新账户项数据
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				listModel.refreshForRemoveAllMsg();
			}
			// 刷新列表项界面显示
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						accountList.refreshSelectedItem();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.MSG_CHANGE_UPDATE) {
			// 更新消息数据
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				ComMessage message = (ComMessage) event.getData();
				listModel.updateMessage(message);
			}
			// 刷新列表项界面显示
			else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						accountList.refreshSelectedItem();
					}
				});
			}
		}
	}

	/**
	 * 动画列表接收列表项选择通知；列表项被选择时，触发一次。
	 *
	 * @param e
	 *            动作事件
	 */
	public void actionPerformed(ActionEvent e) {
		// 隐藏菜单
		accountList.setVisible(false);

		// Only rows built in AccountList.load have this listener, so the source is always an
		// AccountListItem.
		AccountListItem item = (AccountListItem) e.getSource();
		// Clicking the row that is already selected only hides the popup and leaves the current
		// account unchanged.
		if (item.isSelected()) {
			return;
		}
		listModel.setCurAccountItem(item.getAccountItem());
	}

	/**
	 * 当鼠标指针进入账户列表项时，设置列表项为被激活的。
	 *
	 * @param e
	 *            鼠标事件
	 */
	public void mouseEntered(MouseEvent e) {
		// A path of the popup and then the row makes MenuSelectionManager call
		// menuSelectionChanged(true) on the row, which sets its hover state.
		MenuElement[] path = new MenuElement[2];
		((Object[]) path)[0] = (MenuElement) accountList;
		path[1] = (MenuElement) e.getSource();
		MenuSelectionManager.defaultManager().setSelectedPath(path);
	}

	/**
	 * 当鼠标指针离开账户列表项时，取消列表项的激活状态。
	 *
	 * @param e
	 *            鼠标事件
	 */
	public void mouseExited(MouseEvent e) {
		// Cutting the path back to the popup alone drops the row from it, so the row gets
		// menuSelectionChanged(false) and its hover is cleared.
		MenuElement[] path = new MenuElement[1];
		((Object[]) path)[0] = (MenuElement) accountList;
		MenuSelectionManager.defaultManager().setSelectedPath(path);
	}
}
