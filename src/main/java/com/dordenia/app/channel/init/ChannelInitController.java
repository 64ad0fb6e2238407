/*
 * Runs the channel setup window's flow, reacting both to the account edit model and to the result
 * pane's buttons. stateChanged turns a SAVED event into the result view and a CANCEL event into an
 * exit confirmation. enterApp closes the setup frame and opens the main app. doAfterClose clears
 * the cached frame and hands control back to the app controller. The frame and the app controller
 * are fetched from ChannelCache, so the frame must have registered itself there before any of
 * these callbacks fire.
 */
package com.dordenia.app.channel.init;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.controller.ChannelAppController;
import com.dordenia.app.channel.setting.editor.MailAccountEditModel;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChannelInitController extends OBaseFrameExecuter implements ChangeListener {

	private ONormalFrame tempFrame;

	@Override
	public void doBeforeClose() {

	}

	@Override
	public void doAfterClose() {
		// The cache entry for the setup frame is removed before the app controller is told the
		// main window closed.
		ChannelCache.removeClassSingle(ChannelInitFrame.class);
		ChannelCache.getClassSingle(ChannelAppController.class).afterMainClose();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The edit model passes the event kind itself as the source, so the source is compared
		// with the enum constants; any other value is ignored.
		if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.SAVED)) {
			ChannelCache.getClassSingle(ChannelInitFrame.class).showResult();
		} else if (e.getSource().equals(MailAccountEditModel.AccountEditEvent.CANCEL)) {
			cancel();
		}
	}

	public void enterApp() {
		ChannelCache.getClassSingle(ChannelInitFrame.class).close();
		ChannelCache.getClassSingle(ChannelAppController.class).openApp(false);
	}

	public void cancel() {
		// Kept in a field so the anonymous Yes listener below can close this same dialog.
		tempFrame = new OConfirmFrame(UIAdapterUtil.getInstance().getLocalString("Channel_Alert_Title"), null,
				UIAdapterUtil.getInstance().getLocalString("Channel_Init_Exist"),
				OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false});
		tempFrame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Yes closes the confirmation first and then the setup frame; the No and close
				// paths are left to the dialog itself.
				tempFrame.close();
				ChannelCache.getClassSingle(ChannelInitFrame.class).close();
			}
		});
		// The confirmation is shown inside the cached setup frame, which must already exist.
		ChannelShowUtil.showFrameInFrame(tempFrame,ChannelCache.getClassSingle(ChannelInitFrame.class));
	}
}
