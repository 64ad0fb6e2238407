/*
 * Shows the progress and result of a contact share inside an internal frame built around a
 * SharePanel, driven by change events from the ShareModel it listens to. The model's change type
 * picks the UI step: a waiting state hides the buttons and shows the progress panel, and a success
 * or error state shows the result. When the receiver check failed, a dialog lists the contacts
 * without a Dordenia account; confirming it drops them and continues the share through the
 * controller. A fully successful result closes the frame on its own after two seconds.
 */
package com.dordenia.app.contacts.view.sharecomp;

import com.dordenia.app.contacts.view.sharecomp.controller.ShareController;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareModelChangeEvent;
import com.dordenia.app.contacts.view.sharecomp.controller.ShareModelChangeListener;
import com.dordenia.app.contacts.view.sharecomp.model.ShareModel;
import com.dordenia.app.contacts.view.sharecomp.model.ShareResult;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.share.CheckDordeniaAccountResultFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ShareFrame extends ONormalFrame implements ShareModelChangeListener {
	
	
	private SharePanel sharePanel;

	private  UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private ShareModel model;
	
	private ShareController controller;

	public ShareFrame(ShareModel model, ShareController controller) {
		super("", "ContactsIFrame", false, new boolean[] { true, true, true });
		
		setTitle(adapterUtil.getLocalString("Contacts_Share_FrameTitle"));
		setSize(adapterUtil.getGlobalBaseSize("DIALOG_LARGE_WIDTH"),
				adapterUtil.getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
		setIconifiable(false);
		setMaximizable(false);
		// The listener is registered before the model and controller fields are assigned, and
		// fireShareModelChanged reads controller, so no event may reach this frame before the
		// constructor ends.
		model.addShareModelChangeListener(this);
		
		sharePanel = new SharePanel(model);
		setWorkPane(sharePanel);
		this.model = model;
		this.controller = controller;
		
	}


	@Override
	public void fireShareModelChanged(ShareModelChangeEvent modelChangeEvent) {
		// A frame the controller has replaced by a new one ignores the model's events.
		if (controller.getShareFrame() != this)
			return;
		int changeType = modelChangeEvent.getChangeType();
		switch (changeType) {
		case -1://等待
			// Every branch goes through invokeLater, so the Swing changes run on the event
			// dispatch thread whatever thread fired the event.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setCloseButtonEnabled(false);//禁用关闭按钮
					getBtnOk().setVisible(false);//停止发送按钮
					getBtnCancel().setVisible(false);//返回按钮
					
					getBtnClose().setEnabled(false);//禁用关闭按钮
					getSharePanel().getWaitingPanel().getModel().setTips(getSharePanel().getModel().getReturnmsg());//修改显示内容
					getSharePanel().getWaitingPanel().setVisible(true);//显示发送进度界面
				}
			});
			break;
		case 1://发送成功
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showResult();
				}
			});
			break;
		// The error state takes the same path as success; showResult tells them apart from the
		// model's result lists.
		case 11://发送错误
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showResult();
				}
			});
			break;
		}
	}
	

	/**
	 * 显示发送结果
	 */
	private void showResult() {
		getSharePanel().showResult();
		setCloseButtonEnabled(true);
		
		// A failed receiver check returns before the auto-close timer, so the frame stays open
		// behind the check dialog.
		if(!model.getResult().isCheckReciverSuc()){//检查账号列表失败
			showCheckDordeniaAccountResult();//显示校验结果
			return;
		}
		
		try {
			// The frame closes by itself only when nothing failed and every contact has a Dordenia
			// account.
			if(model.getResult().getFailList().isEmpty() && model.getResult().getNoDordeniaAccountContacts().isEmpty()) {//所有名片发送成功，等待2秒关闭面板
				// A Swing Timer repeats by default, so the handler stops it on its first tick,
				// giving one close attempt 2000 ms later; isClosed skips frames the user already
				// closed in that time.
				Timer timer = new Timer(2*1000, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						((Timer)e.getSource()).stop();
						if(!isClosed)
							closeFrame(); //关闭IFrame
					}
				});
				timer.start();
			}
		} catch (Exception e) {
			//吞掉
		}
	}
	
	/**
	 * 显示结果
	 */
	public void showCheckDordeniaAccountResult() {
		CheckDordeniaAccountResultFrame alert = new CheckDordeniaAccountResultFrame(model.getListContact(),model.getResult().getNoDordeniaAccountContacts());
		
		//YES按钮
		alert.getBtnYes().addActionListener(e -> {
			alert.close();
			// This changes the model's own contact list, so the continued share and any later read
			// of getListContact see only contacts that have an account.
			model.getListContact().removeAll(model.getResult().getNoDordeniaAccountContacts());
			model.setContinueShare(true);
			ShareResult ret = model.getResult().getContactsShareModel().continueShare(model.getListContact());
			// The continued share's result goes back to the controller instead of being shown here
			// directly.
			controller.shareComplete(ret);
		});
		
		OISEditorTool.showDialogInDialog(this, alert);
	}
	
	/**
	 * 关闭IFrame
	 */
	public void closeFrame() {
		close();
	}
	
	
	public OButtonEx getBtnOk() {
		return sharePanel.getBtnLast();
	}

	
	public OButtonEx getBtnCancel() {
		return sharePanel.getBtnOk();
	}

	@Override
	public OButtonEx getBtnClose() {
		return sharePanel.getBtnCancel();
	}


	public SharePanel getSharePanel() {
		return sharePanel;
	}
	
	
}
