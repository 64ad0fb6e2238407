/*
 * Connects the channel model's events to the main frame and handles the frame's close. The
 * constructor installs itself as the frame's executer and listens on the cached ChannelAppModel.
 * Loading events toggle the waiting pane on START and END, and a NO_ACCOUNT event shows an alert
 * whose closing also closes the main frame. After close it unregisters the frame, notifies the
 * controller and clears temporary files on a pool thread.
 */
package com.dordenia.app.channel;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.controller.ChannelAppController;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.util.ChannelAppFileUtil;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import javax.swing.SwingUtilities;

public class MainFrameController extends OBaseFrameExecuter implements AppModelListener {
	private ChannelIFrame frame;

	public MainFrameController(ChannelIFrame frame) {
		this.frame = frame;
		frame.setFrameExecuter(this);
		// Expects the model to be in ChannelCache already; the ChannelIFrame constructor runs
		// openApp before creating this controller.
		ChannelCache.getClassSingle(ChannelAppModel.class).addAppModelListener(this);
	}

	@Override
	public void doBeforeClose() {
	}

	@Override
	public void doAfterClose() {
		// Removing the entry first means a later getClassSingle(ChannelIFrame.class) returns null
		// once the frame is gone.
		ChannelCache.removeClassSingle(ChannelIFrame.class);
		ChannelCache.getClassSingle(ChannelAppController.class).afterMainClose();
		// File cleanup runs on a FixedThreadPool thread, so the close path does not wait on disk
		// work.
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				ChannelAppFileUtil.clearTempOpenFiles();
			}
		});
	}

	@Override
	public void appModelChange(AppModelEvent event) {
		// 等待加载框
		if (event.getId() == AppModelEvent.LOAD_FOR_APP || event.getId() == AppModelEvent.LOAD_FOR_ACCOUNT
				|| event.getId() == AppModelEvent.LOAD_FOR_MSGTYPE || event.getId() == AppModelEvent.LOAD_FOR_CONTACT
				|| event.getId() == AppModelEvent.LOAD_MSGIDS_FOR_CONTACT || event.getId() == AppModelEvent.HANDLE_DATA
				|| event.getId() == AppModelEvent.LOAD_SEARCH || event.getId() == AppModelEvent.SEARCH_LOADMORE) {
			// Only START and END act; any other status of a loading event changes nothing. The UI
			// change goes through invokeLater so it runs on the event dispatch thread whichever
			// thread raised the event.
			if(event.getEventStatus().equals(AppModelEvent.EventStatus.START)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						frame.showWaitingPane(true);
					}
				});
			} else if(event.getEventStatus().equals(AppModelEvent.EventStatus.END)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						frame.showWaitingPane(false);
					}
				});
			}
		} 
		// 暂无账号被删除
		else if(event.getId() == AppModelEvent.NO_ACCOUNT){
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					OAlertFrame oAlertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getLocalString("Channel_Alert_Title"), null, UIAdapterUtil.getInstance().getLocalString("Channel_Setting_DelAll_Restar"), OConfirmFrame.ConfirmType.WARN);
					ChannelShowUtil.showFrameInApp(oAlertFrame);
					
					// The executer is set on the alert after it is shown; its doAfterClose closes
					// the main frame, so dismissing the alert ends the app window.
					oAlertFrame.setFrameExecuter(new OBaseFrameExecuter() {
						@Override
						public void doBeforeClose() {
						}
						@Override
						public void doAfterClose() {
							frame.close();
						}
					});
				}
			});
		}
	}
}
