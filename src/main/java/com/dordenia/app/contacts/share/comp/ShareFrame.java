/*
 * Internal frame that shows a share in progress and then its result, reacting to change events
 * from the ShareModel it registers with. Change type -1 switches to the waiting view, and types 1
 * and 11 show the result; each update runs later on the Swing event thread. If the
 * receiver-account check fails, a dialog drops contacts without accounts and continues the share
 * through the controller. A result with no failures closes the frame after two seconds.
 */
package com.dordenia.app.contacts.share.comp;

import com.dordenia.app.contacts.share.comp.controller.ShareController;
import com.dordenia.app.contacts.share.comp.controller.ShareModelChangeEvent;
import com.dordenia.app.contacts.share.comp.controller.ShareModelChangeListener;
import com.dordenia.app.contacts.share.comp.model.ShareModel;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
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
	private UIAdapterUtil adapterUtil;
	private ShareModel model;
	private ShareController controller;

	public ShareFrame(ShareModel model,ShareController controller) {
		super("", "ContactsIFrame", false, new boolean[] {true,true,true});  //显示3个按钮
    	this.adapterUtil = UIAdapterUtil.getInstance();
		setTitle(adapterUtil.getLocalString("Contacts_Share_FrameTitle"));
        setSize(adapterUtil.getGlobalBaseSize("DIALOG_LARGE_WIDTH"), adapterUtil.getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
        setIconifiable(false);
        setMaximizable(false);
        model.addShareModelChangeListener(this);
        sharePanel = new SharePanel(model);
        this.setWorkPane(sharePanel);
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
		// Hides the OK and cancel buttons and disables both close controls, leaving no button
		// active while waiting, then shows the model's return message in the waiting panel.
		case -1:{
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					setCloseButtonEnabled(false);
					getBtnOk().setVisible(false);
					getBtnCancel().setVisible(false);
					getBtnClose().setEnabled(false);
					getSharePanel().getWaitingPanel().getModel().setTips(getSharePanel().getModel().getReturnmsg());
					getSharePanel().getWaitingPanel().setVisible(true);
				}
			});
			break;
		}
		case 1:{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showResult();
				}
			});
			break;
		}
		case 11:{
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					showResult();
				}
			});
			break;
		}
		default:
			break;
		}
	}

    private void showResult() {
		getSharePanel().showResult();
    	setCloseButtonEnabled(true);
    	// A failed account check shows the check dialog and returns, so no automatic close is
    	// scheduled.
    	if (!model.getResult().isCheckReciverSuc()) {		//校验账号是否存在
			showCheckDordeniaAccountResult();
			return;
		}

    	// 发送成功后，关闭窗口
    	try {
    		if (model.getResult().getFailList().isEmpty() && model.getResult().getNoDordeniaAccountContacts().isEmpty()) {
    			// The timer stops itself on its first tick, so the frame closes once, two seconds
    			// later, and only if it is still open.
    			Timer timer = new Timer(2000, new ActionListener() {
        			//时间完成后
        			public void actionPerformed(ActionEvent e) {
        				((Timer) e.getSource()).stop();
        				if (!isClosed) {
        					closeFrame();
        				}
        			}
        		});
        		timer.start();
			}
		} catch (Exception e) {}
	}


	/**
	 * 显示账号校验结果，并且发送成功账号的分享
	 */
	public void showCheckDordeniaAccountResult() {
		final CheckDordeniaAccountResultFrame alert = new CheckDordeniaAccountResultFrame(model.getListContact(), model.getResult().getNoDordeniaAccountContacts());
		alert.getBtnYes().addActionListener(e -> {
        			alert.close();
        			// The model's contact list is changed in place: contacts without a Dordenia
        			// account are removed before the remaining ones are passed to continueShare.
        			model.getListContact().removeAll(model.getResult().getNoDordeniaAccountContacts());
        			model.setContinueShare(true);
        			//发送名片
        			ShareResult ret = model.getResult().getContactsShareModel().continueShare(model.getListContact());
        			// The continued share's result is handed back to the controller to complete.
        			controller.shareComplete(ret);
        			});
		OISEditorTool.showDialogInDialog(this, alert);
	}

	public void closeFrame() {
		this.close();
	}

	/**
	 * These accessors hand out SharePanel's buttons, so hiding or disabling them in
	 * fireShareModelChanged acts on the panel's buttons.
	 */
	public OButtonEx getBtnOk(){
    	return sharePanel.getBtnLast();
    }

    public OButtonEx getBtnCancel(){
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
