/*
 * Runs a polling pass over the user's accounts and the progress window that reports on it. poll
 * and initPoll open the window, then on a pool thread wait 200 ms and check reachability. If there
 * is no network they close the window and alert on the Swing thread; otherwise they ask the shared
 * list model to poll the loaded accounts or all accounts. Model events feed results back:
 * poll-change events add notifications and refresh the open window, and an added account starts a
 * fresh poll. A "cancelPoll" action closes the window and cancels the remaining accounts off the
 * Swing thread.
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

public class PollController implements AppModelListener, ActionListener {

	private ChannelAppModel appModel;

	private MessagePollProgress pollProgress;

	private PollListModel pollListModel;

	private UIAdapterUtil adapterUtil;

	/**
	 * Starts true and is cleared by the first CHANGE_CUR_CONTACT END event, so only that first
	 * event can schedule the full poll.
	 */
	private boolean needPollAll = true;

	public PollController() {
		this.appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		this.appModel.addAppModelListener(this);
		// The list model comes from the progress window, so the window and this controller share
		// one account set and one notification list.
		pollProgress = new MessagePollProgress(this);
		pollListModel = pollProgress.getPollListModel();
		adapterUtil = UIAdapterUtil.getInstance();
	}

	public void poll() {
		openPollProgress();
		FixedThreadPool.getInstance()
				.execute(new ChannelExecutor(false) {
					public void work() {
						try {
							// Any interruption during the pause is swallowed and the reachability
							// check still runs.
							Thread.sleep(200);
						} catch (Exception e) {
						}
						if (!NetWorkManager.isInternetReachable()) {
							// work() runs on a pool thread, so closing the window and showing the
							// alert are posted to the Swing thread.
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									PollController.this.pollProgress.close();
									showNoNet();
								}
							});
						} else {
							pollListModel.pollCurAccount();
						}
					}
				});
	}

	/**
	 * Same flow as poll, except that it polls every user account instead of only the loaded ones.
	 */
	public void initPoll() {
		openPollProgress();
		FixedThreadPool.getInstance()
				.execute(new ChannelExecutor(false) {
					public void work() {
						try {
							Thread.sleep(200);
						} catch (Exception e) {
						}
						if (!NetWorkManager.isInternetReachable()) {
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									PollController.this.pollProgress.close();
									showNoNet();
								}
							});
						} else {
							pollListModel.pollAllAccount();
						}
					}
				});
	}

	private void openPollProgress() {
		// Keeps repeated calls on one window instead of reopening it while it is already showing.
		if (pollProgress.isShowing()) {
			return;
		}
		pollProgress.open();
	}

	@SuppressWarnings("static-access")
	private void showNoNet() {
		OAlertFrame oAlertFrame = new OAlertFrame(
				adapterUtil.getLocalString("Channel_Alert_Title"),
				null, adapterUtil.getLocalString(
						"Channel_Tip_NoNetWork"),
				OConfirmFrame.ConfirmType.INFORMATION);
		ChannelShowUtil.showFrameInApp(oAlertFrame);
	}

	@Override
	public void appModelChange(AppModelEvent event) {
		if (event.getId() == AppModelEvent.CHANGE_CUR_CONTACT
				&& event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
			if (appModel.getLocateUserAccount() == null) {
				if (needPollAll) {
					// One-shot timer: the listener stops it on its first fire, so initPoll runs
					// once, about 500 ms later, on the Swing thread.
					new Timer(500, new ActionListener() {
						@Override
						public void actionPerformed(
								ActionEvent e) {
							((Timer) e.getSource()).stop();
							initPoll();
						}
					}).start();
				}
			}
			// Cleared whether or not a poll was scheduled. A first event that found a located
			// account therefore rules out any later full poll.
			needPollAll = false;
		} else if (event.getId() == AppModelEvent.ACCOUNT_CHANGE_ADD) {
			if (event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				// Brings the channel frame forward and closes a visible progress window, so the
				// following poll() opens it again for the new run.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (!ChannelCache.getClassSingle(
								ChannelIFrame.class)
								.isSelected()) {
							ChannelCache.getClassSingle(
									ChannelIFrame.class)
									.active();
						}
						if (pollProgress != null
								&& pollProgress.isVisible()) {
							pollProgress.close();
						}
						poll();
					}
				});

			}
		} else if (pollProgress != null && !pollProgress.isClosed()) {
			// Poll-change events count only while the window is open. START carries a
			// ReceiveNotify to record; END repaints the window on the Swing thread.
			if (event.getId() == AppModelEvent.POLL_CHANGE) {
				if (event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
					ReceiveNotify receiveNotify = (ReceiveNotify) event
							.getData();
					pollListModel.addNotify(receiveNotify);
				} else if (event.getEventStatus().equals(
						AppModelEvent.EventStatus.END)) {
					if (pollProgress != null
							&& !pollProgress.isClosed()) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								pollProgress.refresh();
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("cancelPoll")) {
			pollProgress.closeForCancel();
			// The window closes at once, and the processor cancel calls run on a pool thread.
			FixedThreadPool.getInstance()
					.execute(new ChannelExecutor(false) {
						@Override
						public void work() {
							pollListModel.cancelPoll();
						}
					});
		}
	}
}
