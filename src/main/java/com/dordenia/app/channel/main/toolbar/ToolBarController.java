/*
 * Handles the toolbar's action commands and the app model's events for it. Each command is matched
 * by its string; model work (polling, editing, marking, deleting, searching) runs on the
 * FixedThreadPool, while alerts and widget updates run on the Swing event thread, posted there
 * with invokeLater from worker threads. Marking or deleting checked messages first warns when
 * nothing is checked; both deletes go through a confirm frame whose Yes runs the deletion in the
 * background and whose No clears the checks. Model events act only on END status, refreshing the
 * toolbar and the poll progress panel; the end of LOAD_FOR_APP also opens the panel and polls
 * every account.
 */
package com.dordenia.app.channel.main.toolbar;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.constant.ChannelConstants;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.SwingUtilities;

public class ToolBarController implements AppModelListener, ActionListener {
	private ToolBar toolBar;
	// 轮询过程显示
	private MessagePollProgress pollProgress;
	// model
	private ChannelAppModel appModel;
	// 界面适配器
	private UIAdapterUtil adapterUtil;
	// 临时Frame
	private ONormalFrame tempFrame;

	/**
	 * Registers itself with the shared model here, so events can arrive as soon as the toolbar is
	 * constructed.
	 */
	public ToolBarController(ToolBar toolBar) {
		this.toolBar = toolBar;
		this.appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		// 添加app模型监听器
		appModel.addAppModelListener(this);
		adapterUtil = UIAdapterUtil.getInstance();
	}

	public void actionPerformed(ActionEvent e) {
		// Poll opens the progress panel on the event thread first, then checks the network and
		// polls the current account on a worker thread.
		if (e.getActionCommand().equals("Poll")) {
			// 打开轮询进度面板
			openPollProgress();
			FixedThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					// The reachability check runs off the event thread; without a network the
					// panel is closed and an alert shown on the event thread.
					if (!NetWorkManager.isInternetReachable()) {
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								pollProgress.close();
								showNoNet();
							}
						});
					} else {
						// pollCurAccount runs on the worker; its result is handed to the panel
						// there, and only the repaint is posted to the event thread.
						pollProgress.setCurAccounts(appModel.pollCurAccount());
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								pollProgress.refresh();
							}
						});
					}
				}
			});
			return;
		}
		if (e.getActionCommand().equals("cancelPoll")) {
			// The panel closes at once; the model's cancel runs in the background so the event
			// thread is not held.
			pollProgress.closeNow();
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					appModel.cancelPoll();
				}
			});
			return;
		}
		if (e.getActionCommand().equals("NewMsg")) {
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					// A new, empty ComMessage opened in EDIT mode starts a fresh message.
					appModel.editMessage(new ComMessage(),
							ChannelAppConstant.MsgEditType.EDIT);
				}
			});
			return;
		}
		if (e.getActionCommand().equals("markRead")) {
			// With nothing checked a warning is shown and nothing is marked.
			if (appModel.getCheckedMessages().isEmpty()) {
				if (appModel.getCheckedMessages().isEmpty()) {
					OAlertFrame oAlertFrame = new OAlertFrame(
							adapterUtil
									.getLocalString("Channel_Alert_Title"),
							null,
							adapterUtil
									.getLocalString("Channel_Alert_Mark_NoMsg"),
							OConfirmFrame.ConfirmType.WARN);
					ChannelShowUtil.showFrameInApp(oAlertFrame);
					return;
				}
				return;
			}
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					// true marks the checked messages as seen; markUnread below passes false.
					appModel.seenChecked(true);
				}
			});
			return;
		}
		if (e.getActionCommand().equals("markUnread")) {
			// 检测是否有消息被选
			if (appModel.getCheckedMessages().isEmpty()) {
				OAlertFrame oAlertFrame = new OAlertFrame(
						adapterUtil
								.getLocalString("Channel_Alert_Title"),
						null,
						adapterUtil
								.getLocalString("Channel_Alert_Mark_NoMsg"),
						OConfirmFrame.ConfirmType.WARN);
				ChannelShowUtil.showFrameInApp(oAlertFrame);
				return;
			}
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					appModel.seenChecked(false);
				}
			});
			return;
		}
		// Mark-all has no checked-message guard; it applies to all messages with no prompt.
		if (e.getActionCommand().equals("markAllRead")) {
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					appModel.seenAll(true);
				}
			});
			return;
		}
		if (e.getActionCommand().equals("markAllUnread")) {
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					appModel.seenAll(false);
				}
			});
			return;
		}
		if (e.getActionCommand().equals("delChecked")) {
			// 检查是否有选中邮件
			if (appModel.getCheckedMessages().isEmpty()) {
				OAlertFrame oAlertFrame = new OAlertFrame(
						adapterUtil
								.getLocalString("Channel_Alert_Title"),
						null,
						adapterUtil
								.getLocalString("Channel_Alert_Del_NoMsg"),
						OConfirmFrame.ConfirmType.WARN);
				ChannelShowUtil.showFrameInApp(oAlertFrame);
				return;
			}
			tempFrame =  new OConfirmFrame(
					UIAdapterUtil
					.getInstance()
					.getLocalString(
							"Channel_ToolBar_Delete"),
							null,
							// Only in the trash is the delete permanent; elsewhere the mail
							// moves to 已删除, as the card's delete says.
							UIAdapterUtil
							.getInstance()
							.getLocalString(ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED.equals(appModel.getMsgType())
									? "Channel_Alert_Del_True" : "Channel_Msg_Del_Confirm"),
					OConfirmFrame.ConfirmType.CONFIRM, new boolean[] {
						true, true, false });
			
			// Yes closes the dialog first, then deletes the checked messages on a worker thread.
			tempFrame.getBtnYes().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tempFrame.close();
					FixedThreadPool.getInstance().execute(
							new Runnable() {
								public void run() {
									appModel.delChecked();
								}
							});
				}
			});
			tempFrame.getBtnNo().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tempFrame.close();
					// No leaves the messages in place and clears the current checks, on the event
					// thread.
					appModel.clearChecked();
				}});
			// 显示删除确认框
			ChannelShowUtil.showFrameInApp(tempFrame);
			return;
		}
		if (e.getActionCommand().equals("delAll")) {
			// The confirm text is chosen by the current mailbox type: default, draft or trashed
			// each have their own string; any other type keeps alert as initialized above.
			String channelType = appModel.getMsgType();
			String alert = "";
			if (ChannelAppConstant.CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
				alert = UIAdapterUtil
						.getInstance()
						.getLocalString(
								"Channel_Alert_DelAll_Default");
			}
			if (ChannelAppConstant.CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
				alert = UIAdapterUtil
						.getInstance()
						.getLocalString(
								"Channel_Alert_DelAll_Draft");
			}
			if (ChannelAppConstant.CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
				alert = UIAdapterUtil
						.getInstance()
						.getLocalString(
								"Channel_Alert_DelAll_Trashed");
			}
			tempFrame =  new OConfirmFrame(
					UIAdapterUtil
					.getInstance()
					.getLocalString(
							"Channel_ToolBar_Delete_All"),
							null, alert,
					OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false });
			tempFrame.getBtnYes().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tempFrame.close();
					FixedThreadPool.getInstance().execute(
							new Runnable() {
								public void run() {
									appModel.delAll();
								}
							});
				}
			});
			tempFrame.getBtnNo().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tempFrame.close();
					appModel.clearChecked();
				}});
			ChannelShowUtil.showFrameInApp(tempFrame);
			return;
		}
		if (e.getActionCommand().equals("Setting")) {
			// Settings asks the app manager to run OriSetting's selectLeftMenuItem with an itemid
			// pointing at the channel settings page.
			HashMap<String, Object> msg = new HashMap<String, Object>();
			msg.put("itemid", "OriChannel.ChannelSettingPage");
			OAppManager.getInstance().execAction("OriSetting",
					"selectLeftMenuItem", new Object[] { msg }, true);
			return;
		}
	}

	/**
	 * 方法描述：打开轮询界面
	 */
	private void openPollProgress() {
		// The panel is created once and reused; if it is already showing, a second poll does not
		// reopen it.
		if(pollProgress == null){
			pollProgress = new MessagePollProgress(this);
		}
		if (pollProgress.isShowing()) {
			return;
		}
		pollProgress.open();
	}

	/**
	 * Called from wherever the model fires, so each toolbar update is posted with invokeLater;
	 * only END events trigger any work.
	 */
	@Override
	public void appModelChange(AppModelEvent event) {
		// 根据模型事件通知ToolBar刷新
		if (event.getId() == AppModelEvent.CHANGE_CUR_ACCOUNT) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						toolBar.refreshAccountBtn();
						toolBar.refreshTypeBtn();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.ACCOUNT_REFRESH) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						toolBar.refreshAccountBtn();
						toolBar.refreshTypeBtn();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.CHANGE_CUR_MSGTYPE) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						toolBar.refreshTypeBtn();
					}
				});
			}
		} else if (event.getId() == AppModelEvent.ACCOUNT_POLL_REFRESH) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				// 当接收到轮询通知后
				if (pollProgress != null && !pollProgress.isClosed()) {
					pollProgress.addNotify(appModel
							.getCurReceiveNotify());
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							pollProgress.refresh();
						}
					});
				}
			}
		} else if ((event.getId() == AppModelEvent.LOAD_FOR_APP)
				|| (event.getId() == AppModelEvent.LOAD_FOR_ACCOUNT)
				|| (event.getId() == AppModelEvent.LOAD_FOR_MSGTYPE)
				|| (event.getId() == AppModelEvent.CONTACTLIST_REFRESH)) {
			// At app load end the panel is opened on the event thread, then a pool task submits a
			// second pool task that checks the network and calls pollAllAccount, not just the
			// current account.
			if (event.getId() == AppModelEvent.LOAD_FOR_APP) {
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)){
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							openPollProgress();
							FixedThreadPool.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									FixedThreadPool.getInstance().execute(new Runnable() {
										@Override
										public void run() {
											if (!NetWorkManager.isInternetReachable()) {
												SwingUtilities.invokeLater(new Runnable() {
													@Override
													public void run() {
														pollProgress.close();
														showNoNet();
													}
												});
											} else {
												// 当网络正常时,才进行轮询邮件
												pollProgress.setCurAccounts(appModel
														.pollAllAccount());
												SwingUtilities.invokeLater(new Runnable() {
													@Override
													public void run() {
														pollProgress.refresh();
													}
												});
											}
										}
									});
								}
							});
						}
					});
				}
			}
			// All four load and contact-list events, LOAD_FOR_APP included, end with
			// refreshBtnAbled, enabling or disabling mark and delete from the contact list.
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END))
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						toolBar.refreshBtnAbled();
					}
				});
		}
	}
	
	/**
	 * Information alert shown when the network is unreachable; both callers reach it on the event
	 * thread.
	 */
	private void showNoNet() {
		OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil
				.getLocalString("Channel_Alert_Title"), null,
				adapterUtil
						.getLocalString("Channel_Tip_NoNetWork"),
				OConfirmFrame.ConfirmType.INFORMATION);
		ChannelShowUtil.showFrameInApp(oAlertFrame);
	}
	
	/**
	 * 方法描述：按类型搜索消息，关键字为空时不搜索
	 * @param searchType
	 * @param key
	 */
	public void searchByType(ChannelConstants.SearchType searchType, String key) {
		if (key == null || key.isEmpty()) {
			return;
		}
		// The key is stored on the model first, so the background searchMessage uses this type and
		// key.
		appModel.setSearchKey(searchType, key);
		FixedThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				appModel.searchMessage();
			}
		});
	}
	 
}
