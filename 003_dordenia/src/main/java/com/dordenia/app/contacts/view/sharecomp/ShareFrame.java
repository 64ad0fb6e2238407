/*
 * Shows a SharePanel for a ShareModel in an internal frame and registers itself as the model's
 * change listener so share progress updates the window. Each handled change is posted to the event
 * thread: type -1 locks the frame and shows the model's return message in the waiting panel, while
 * types 1 and 11 show the result. When the result's second element is empty, a one-shot two-second
 * timer closes the frame unless it has already been closed.
 */
package com.dordenia.app.contacts.view.sharecomp;

import com.dordenia.app.contacts.view.sharecomp.controller.ShareModelChangeEvent;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareModelChangeListener;
import com.dordenia.app.contacts.view.sharecomp.model.ShareModel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang.StringUtils;

public class ShareFrame extends ONormalFrame implements ShareModelChangeListener {
	
	private SharePanel sharePanel;
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private ShareModel model;

	public ShareFrame(ShareModel model) {
		super("", "ContactsIFrame", false, new boolean[] { true, true, true });
		setTitle(adapterUtil.getLocalString("Contacts_Share_FrameTitle"));
		setSize(adapterUtil.getGlobalBaseSize("DIALOG_LARGE_WIDTH"), adapterUtil
				.getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
		setIconifiable(false);
		setMaximizable(false);
		model.addShareModelChangeListener(this);
		sharePanel = new SharePanel(model);
		setWorkPane(sharePanel);
		this.model = model;
	}

	// -1 shows the returned message in the waiting panel; 1 and 11 show the result
	@Override
	public void fireShareModelChanged(ShareModelChangeEvent modelChangeEvent) {
		int changeType = modelChangeEvent.getChangeType();
		if (changeType == -1) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// While waiting, OK and Cancel are hidden and both close controls are
					// disabled, so the frame cannot be dismissed until a result arrives.
					setCloseButtonEnabled(false);
					getBtnOk().setVisible(false);
					getBtnCancel().setVisible(false);
					getBtnClose().setEnabled(false);
					getSharePanel().getWaitingPanel().getModel().setTips(getSharePanel().getModel().getReturnmsg());
					getSharePanel().getWaitingPanel().setVisible(true);
				}
			});
		} else if (changeType == 1) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showResult();
				}
			});
		} else if (changeType == 11) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					showResult();
				}
			});
		}
	}
	
	/**
	 * Re-enables closing, then auto-closes only when the result array exists and its second
	 * element is null or ""; any exception raised while checking is ignored, leaving the frame
	 * open.
	 */
	private void showResult() {
		getSharePanel().showResult();
		setCloseButtonEnabled(true);
		try {
			if (model.getResult() != null && StringUtils.isEmpty(model.getResult()[1])) {
				new javax.swing.Timer(2000, new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						((javax.swing.Timer) evt.getSource()).stop();
						// The timer stops itself on its first tick, so it fires once, and isClosed
						// prevents closing a frame the user already closed.
						if (!ShareFrame.this.isClosed) {
							closeFrame();
						}
					}
				}).start();
			}
		} catch (Exception e) {
		}
	}
	
	public void closeFrame() {
		close();
	}

	public OButtonEx getBtnOk() {
		return sharePanel.getBtnOk();
	}

	public OButtonEx getBtnCancel() {
		return sharePanel.getBtnCancel();
	}

	/**
	 * Returns the panel's close button instead of the base frame's.
	 */
	@Override
	public OButtonEx getBtnClose() {
		return sharePanel.getBtnClose();
	}

	public SharePanel getSharePanel() {
		return sharePanel;
	}
}
