/*
 * Runs mail polling behind a progress window. `poll` and `initPoll` open the progress, then on a
 * pool thread pause, check the network, and have the shared poll list model poll either the
 * current account or all accounts; with no network the progress closes and an alert is shown on
 * the Swing thread. App model events drive it as well: the end of the first current-contact change
 * can schedule one full poll, the end of an account add starts an incremental poll, and
 * poll-change events feed notifications and progress refreshes while the window is open. The
 * "cancelPoll" action closes the window and cancels polling in the background.
 */
package com.dordenia.app.channel.main.account.poll;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.data.event.ReceiveNotify;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.executer.ChannelExecutor;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 轮询控制
 *
 */
public class PollController implements AppModelListener, ActionListener {
	private ChannelAppModel appModel;

	private MessagePollProgress pollProgress;
	private PollListModel pollListModel;

	private UIAdapterUtil adapterUtil;

	// 是否需要全部轮询
	private boolean needPollAll = true;

	public PollController() {
		// Registers as a listener on the cached app model; the list model is taken from the
		// progress, so both share one instance.
		this.appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		this.appModel.addAppModelListener(this);

		this.pollProgress = new MessagePollProgress(this);
		this.pollListModel = this.pollProgress.getPollListModel();
		this.adapterUtil = UIAdapterUtil.getInstance();
	}

	/**
	 * 增量轮询
	 */
	public void poll() {
		openPollProgress();

		FixedThreadPool.getInstance().execute(new ChannelExecutor(false) {
			@Override
			public void work() {
				try {
					// Pauses 200 ms before the network check; an interrupt here is ignored.
					Thread.sleep(200);
				} catch (Exception ex) {
				}

				if (!NetWorkManager.isInternetReachable()) {// 判断网络
					// This code runs on a pool thread, so closing the window and showing the alert
					// are passed to the Swing thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							pollProgress.close();
							showNoNet();
						}
					});
					return;
				}
				pollListModel.pollCurAccount();
			}
		});
	}

	/**
	 * 初始化轮询
	 */
	public void initPoll() {
		openPollProgress();

		FixedThreadPool.getInstance().execute(new ChannelExecutor(false) {
			@Override
			public void work() {
				try {
					Thread.sleep(200);
				} catch (Exception ex) {
				}

				if (!NetWorkManager.isInternetReachable()) {// 判断网络
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							pollProgress.close();
							showNoNet();
						}
					});
					return;
				}
				pollListModel.pollAllAccount();
			}
		});
	}

	private void openPollProgress() {
		// Skips reopening while the window is showing, so repeated poll calls reuse it.
		if (this.pollProgress.isShowing()) {
			return;
		}

		this.pollProgress.open();
	}

	private void showNoNet() {
		OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null,
				adapterUtil.getLocalString("Channel_Tip_NoNetWork"), OConfirmFrame.ConfirmType.INFORMATION);
		ChannelShowUtil.showFrameInApp(oAlertFrame);
	}

	@Override
	public void appModelChange(AppModelEvent event) {
		if (event.getId() == AppModelEvent.CHANGE_CUR_CONTACT
				&& event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
			// `needPollAll` is cleared on the first end of this event whatever the outcome, so the
			// full poll is scheduled at most once, and only when the app model asks for it.
			if (appModel.isNeedInitPoll() && needPollAll) {
				// One-shot 500 ms Swing timer: it stops itself on its first tick, then starts the
				// full poll.
				new Timer(500, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						((Timer) e.getSource()).stop();

						initPoll();
					}
				}).start();
			}
			needPollAll = false;
			return;
		}

		if (event.getId() == AppModelEvent.ACCOUNT_CHANGE_ADD) {
			// 增加账户
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// 增加账户，添加初始化轮询数据
						if (!ChannelCache.getClassSingle(ChannelIFrame.class).isSelected()) {
							ChannelCache.getClassSingle(ChannelIFrame.class).active();
						}
						// Closes a visible window first, because `poll` only opens the progress
						// when it is not already showing.
						if (pollProgress != null && pollProgress.isVisible()) {
							pollProgress.close();
						}
						poll();
					}
				});
			}
			return;
		}

		// Any other event is ignored unless the progress window exists and is open.
		if (pollProgress == null || pollProgress.isClosed()) {
			return;
		}
		if (event.getId() == AppModelEvent.POLL_CHANGE) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				// A START event carries the received notification, which is added to the list
				// model.
				ReceiveNotify receiveNotify = (ReceiveNotify) event.getData();
				pollListModel.addNotify(receiveNotify);
			} else if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				if (pollProgress == null || pollProgress.isClosed()) {
					return;
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						pollProgress.refresh();
					}
				});
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("cancelPoll")) {
			// Closes the window at once; the list model's cancel runs on a pool thread, off the
			// Swing thread.
			pollProgress.closeForCancel();

			FixedThreadPool.getInstance().execute(new ChannelExecutor(false) {
				@Override
				public void work() {
					pollListModel.cancelPoll();
				}
			});
		}
	}
}
