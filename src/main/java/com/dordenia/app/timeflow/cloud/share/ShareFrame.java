/*
 * Internal dialog that hosts SharePanel during a share and follows the model's stage events. It
 * registers as the model's listener and in TimeFlowCacheManager under its frame id, and it
 * unregisters from the cache after closing. START hides the buttons and shows the waiting panel.
 * SHOW_CYDOWACCOUNT_CHECK_RESULT opens the account-check dialog, whose Yes button resumes through
 * the controller. COMPLETED shows the result and closes now or after two seconds, and
 * COMPLETED_FAILED closes and shows returnmsg in an alert. START, COMPLETED and COMPLETED_FAILED
 * post their Swing work through invokeLater.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.share.CheckDordeniaAccountResultFrame;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ShareFrame extends ONormalFrame implements ShareModelChangeListener {

    private SharePanel sharePanel;
    private ShareModel model;
    private ShareController controller;

    public ShareFrame(ShareModel model, ShareController controller) {
        super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_FrameTitle"), "TimeFlowView", false, new boolean[]{true, true, true});
        this.model = model;
        this.controller = controller;
        this.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH"), UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
        setIconifiable(false);
        setMaximizable(false);
        // Registered before SharePanel is built, so this frame hears every event the model fires
        // from now on.
        model.addShareModelChangeListener(this);
        this.sharePanel = new SharePanel(model);

        setWorkPane(sharePanel);
        
        setFrameExecuter(new OBaseFrameExecuter() {
            public void doBeforeClose() {
            }

            public void doAfterClose() {
                // Drops the cache entry added at the end of the constructor once the frame has
                // closed.
                TimeFlowCacheManager.removeShareFrame(getFrameId());
            }
        });
        TimeFlowCacheManager.addShareFrame(getFrameId(), this);
    }

    public void showCheckDordeniaAccountResult() {
        // The dialog gets the full recipient list and the recipients without an account; its Yes
        // button closes it and continues the share.
        CheckDordeniaAccountResultFrame alert = new CheckDordeniaAccountResultFrame(model.getListContact(), model.getNoDordeniaAccountContacts());
        alert.getBtnYes().addActionListener(e -> {
            alert.close();
            controller.continieShare();
        });
        OISEditorTool.showDialogInDialog(this, alert);
    }

    @Override
    public void fireShareModelChanged(ShareModelChangeEvent modelChangeEvent) {
        int changeType = modelChangeEvent.getChangeType();
        if (changeType == ShareModelChangeEvent.START) {
        	SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					// Blocks closing and hides the action buttons while the share runs, and shows
					// the model's returnmsg as the waiting tip.
					setCloseButtonEnabled(false);
					getBtnOk().setVisible(false);
		        	getBtnCancel().setVisible(false);
		        	getBtnClose().setEnabled(false);
		        	updateAttachImage(false);
		        	getSharePanel().getWaitingPanel().getModel().setTips(getSharePanel().getModel().getReturnmsg());
		        	getSharePanel().getWaitingPanel().setVisible(true);
				}
			});
        	
        } else if (changeType == ShareModelChangeEvent.BLOCK) {
            //do nothing
        } else if(changeType == ShareModelChangeEvent.SHOW_CYDOWACCOUNT_CHECK_RESULT) {
            // Unlike the other branches, this one runs directly on the thread that fired the
            // event.
            sharePanel.showCheckContactResult();
            //检测手机号状态结果
            showCheckDordeniaAccountResult();
        } else if (changeType == ShareModelChangeEvent.COMPLETED) {
        	SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					setCloseButtonEnabled(true);
			        sharePanel.showResult();
		        	String failText = getSharePanel().getModel().getSharedFailTip();
		        	String sucText = getSharePanel().getModel().getSharedSucTip();
		        	// Enters this branch when at least one tip has non-whitespace text; with both
		        	// blank, the frame closes right away.
		        	if ((sucText != null && !sucText.trim().isEmpty()) || (failText != null && !failText.trim().isEmpty())) {
		        		// Only null or "" counts as no failure here; the text is not trimmed.
		        		boolean bStatus = failText == null || failText.isEmpty();
		        		boolean bInvited = sharePanel.getModel().getJoinWay() == 3;
		        		// Closes at once, yet control still reaches the timer check; the timer
		        		// checks isClosed, so it will not close a second time.
		        		if (bStatus && bInvited) {
		        			closeFrame();
		            	} 
		        		
		        		try {
							// Auto-closes after 2000 ms only when nothing failed and no recipient
							// lacks an account. Otherwise the failure link or contact list stays
							// on screen for the user.
							if (model.getFailList().isEmpty() && model.getNoDordeniaAccountContacts().isEmpty()) {
								Timer timer = new Timer(2000, new ActionListener() {									
									@Override
									public void actionPerformed(ActionEvent e) {
										((Timer) e.getSource()).stop();
										// The user may already have closed the frame during the
										// delay.
										if (!isClosed) {
											closeFrame();
										}
									}
								});
								timer.start();
							}
						} catch (Exception e) {
						}	
		        		
		            } else {
		                closeFrame();
		            }
				}
			});
            
        } else if (changeType == ShareModelChangeEvent.COMPLETED_FAILED) {
        	SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					// The frame closes first, then an alert with the same title shows returnmsg.
					closeFrame();
				  	OAlertFrame alertdialog=new OAlertFrame(ShareFrame.this.title,"TimeFlowView",getSharePanel().getModel().getReturnmsg()) {};
				  	alertdialog.open();
					
				}
			});
        }
    }

    public void closeFrame() {
        // The isClosed check lets this be called more than once without closing twice.
        if (ShareFrame.this!=null && !isClosed) {
            close();
        }
    }

    /**
     * The buttons belong to SharePanel; the frame only forwards to them.
     */
    public OButtonEx getBtnOk() {
        return sharePanel.getBtnOk();
    }

    public OButtonEx getBtnCancel() {
        return sharePanel.getBtnCancel();
    }

    @Override
    public OButtonEx getBtnClose() {
    	return sharePanel.getBtnClose();
    }
    
    /**
     * @return the sharePanel
     */
    public SharePanel getSharePanel() {
        return sharePanel;
    }
    
    public void updateAttachImage(boolean show) {
    	sharePanel.updateAttachImage(show);
    }

    public void refreshShowVip(boolean showVip) {
        sharePanel.refreshShowVip(showVip);
    }
}
