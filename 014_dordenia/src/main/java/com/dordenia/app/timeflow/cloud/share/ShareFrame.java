/*
 * Shows the share dialog for time cards and listens to its ShareModel from the constructor on,
 * turning each event type into a UI step. Type -1 hides the action buttons and shows a waiting
 * panel. Type 2 shows the contacts that lack an account and lets the user resume through the
 * ShareController. Type 1 shows the result, decides success from the failure tip and may close the
 * frame at once or after two seconds, and type 11 closes the frame and alerts with the model's
 * return message. The frame stays in TimeFlowCacheManager while open; after a successful cloud
 * share of exactly one card, closing offers to invite the contacts into a communication room.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrame;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrameManager;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.share.CheckDordeniaAccountResultFrame;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ShareFrame extends ONormalFrame implements ShareModelChangeListener {
    private SharePanel sharePanel;
    private ShareModel model;
    private ShareController controller;
    /**
     * Set only when the final result arrives: true when the model's failure tip is null or empty;
     * doAfterClose reads it to decide whether to offer the invite.
     */
    private boolean shareSucceed;// 是否分享成功

    public ShareFrame(ShareModel model, ShareController controller) {
        super(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Share_FrameTitle"), "TimeFlowView", false , new boolean[]{true, true, true});

        this.model = model;
        this.controller = controller;

        setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_LARGE_WIDTH"),
                UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SMALL_HEIGHT"));
        setIconifiable(false);
        setMaximizable(false);
        model.addShareModelChangeListener(this);
        sharePanel = new SharePanel(model);
        setWorkPane(sharePanel);

        // The lock frame is captured in doBeforeClose so that doAfterClose still has a parent for
        // the invite dialog, falling back to the app frame when it is null.
        setFrameExecuter(new OBaseFrameExecuter() {
            OBaseFrame baseFrame = null;

            public void doBeforeClose() {
                baseFrame = ShareFrame.this.getLockFrame();
            }

            @Override
            public void doAfterClose() {
                // Undoes the cache registration made at the end of the constructor, whether or not
                // the share succeeded.
                TimeFlowCacheManager.removeShareFrame(ShareFrame.this.getFrameId());
                //如果分享成功，则弹出邀请的创建类云空间的界面
                if (shareSucceed) {
                    //如果分享的目标是cydowcloud的用户，则弹出邀请创建者框
                    if (model.isIsDordeniaCloudType()) {
                        //弹出邀请朋友进类云空间的界面
                        if(baseFrame == null){
                            baseFrame = TimeFlowCacheManager.getAppFrame();
                        }
                        showCommuInvite(baseFrame);
                    }
                }
            }
        });

        //添加缓存引用
        TimeFlowCacheManager.addShareFrame(getFrameId(), this);
    }

    //检查是否有帐号的结果
    public void showCheckDordeniaAccountResult() {
        // Lists all contacts together with those lacking an account; only the yes button is wired
        // here, so the share resumes through controller.continieShare only when it is clicked,
        // after the alert has closed.
        CheckDordeniaAccountResultFrame alert = new CheckDordeniaAccountResultFrame(model.getListContact(), model.getNoDordeniaAccountContacts());
        alert.getBtnYes().addActionListener(e -> {
            alert.close();
            //继续执行分享操作
            controller.continieShare();
        });
        OISEditorTool.showDialogInDialog(ShareFrame.this, alert);
    }

    @Override
    public void fireShareModelChanged(ShareModelChangeEvent modelChangeEvent) {
        int changeType = modelChangeEvent.getChangeType();
        // Type -1 marks the start: closing is blocked and OK and Cancel are hidden while the share
        // runs, then the waiting panel shows the model's return message as its tip, all posted to
        // the event dispatch thread with invokeLater.
        if (changeType == -1) {//开始分享
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ShareFrame.this.setCloseButtonEnabled(false);
                    ShareFrame.this.getBtnOk().setVisible(false);
                    ShareFrame.this.getBtnCancel().setVisible(false);
                    ShareFrame.this.getBtnClose().setEnabled(false);

                    ShareFrame.this.updateAttachImage(false);
                    ShareFrame.this.getSharePanel().getWaitingPanel().getModel().setTips(ShareFrame.this.getSharePanel().getModel().getReturnmsg());
                    ShareFrame.this.getSharePanel().getWaitingPanel().setVisible(true);
                }
            });
        } else if (changeType == 0) {//初始化

        } else if (changeType == 2) {//检测是否有帐号
            // Unlike the other branches, this one runs directly on the thread that fired the
            // event.
            sharePanel.showCheckContactResult();
            showCheckDordeniaAccountResult();
        } else if (changeType == 1) { //最后一个正确返回结果
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ShareFrame.this.setCloseButtonEnabled(true);

                    // 显示结果
                    ShareFrame.this.sharePanel.showResult();

                    // 通过失败提示判断是否分享成功
                    String failText = ShareFrame.this.getSharePanel().getModel().getSharedFailTip();
                    String sucText = ShareFrame.this.getSharePanel().getModel().getSharedSucTip();
                    // Success depends only on the failure tip, so a null or empty tip counts as
                    // success even when failList holds cards.
                    if (failText == null || failText.isEmpty()) {
                        ShareFrame.this.shareSucceed = true;
                    } else {
                        ShareFrame.this.shareSucceed = false;
                    }
                    // With both tips blank after trimming there is nothing to show, so the frame
                    // closes at once; e.g. failure tip " " with success tip null closes it, while
                    // shareSucceed stays false because " " is not empty.
                    if (sucText == null || sucText.trim().isEmpty()) {
                        if (failText == null || failText.trim().isEmpty()) {
                            ShareFrame.this.closeFrame();
                            return;
                        }
                    }

                    boolean bStatus = (failText == null || failText.isEmpty());
                    boolean bInvited = false;
                    if (bStatus && bInvited) {
                        ShareFrame.this.closeFrame();
                    }

                    //添加一个延时定时器
                    try {
                        // Auto-close only when nothing failed and every contact had an account;
                        // otherwise the frame stays open so the failures or missing accounts
                        // remain visible.
                        if (ShareFrame.this.model.getFailList().isEmpty() && ShareFrame.this.model.getNoDordeniaAccountContacts().isEmpty()) {
                            new Timer(2 * 1000, new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    //关闭定时器
                                    ((Timer) e.getSource()).stop();

                                    if(!ShareFrame.this.isClosed){
                                        ShareFrame.this.closeFrame();
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {

                    }

                }

            });

        } else if (changeType == 11) { //没有邮箱服务器

            // Type 11 closes the share frame first, then opens an alert carrying the model's
            // return message under the frame's title.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ShareFrame.this.closeFrame();
                    OAlertFrame alertdialog = new OAlertFrame(title, "TimeFlowView", ShareFrame.this.getSharePanel().getModel().getReturnmsg()) {
                    };
                    alertdialog.open();
                }
            });

        }

    }

    /**
     * 弹出邀请朋友加入类云空间的对话
     */
    private void showCommuInvite(OBaseFrame baseFrame) {
        //只处理成功分享了一条的情况
        if(model.getSucList() == null || model.getSucList().isEmpty() || model.getSucList().size() > 1 || (model.getFailList() != null && !model.getFailList().isEmpty() )){
            return;
        }
        //只分享了一条
        TimeCard card = model.getSucList().get(0);
        String isid = card.getIsid();
        CommuTool.inviteCommuAfterShareOneInfo(baseFrame, isid, model.getListContact(), new CommuTool.CommuInviteCallback() {
            @Override
            public void invite(CommuRoom cr, List<OContactItem> list) {
                //如果是待办事项或者是纪念日，则直接打开类云空间并邀请
                if (TimeFlowUtil.isTodo(card.getInfocat()) || TimeFlowUtil.isMemoDay(card.getInfocat())) {
                    SwingUtilities.invokeLater(() -> {
                        TimeFlowEditor editor = TimeFlowEditorFactory.newProcessEditor(card);
                        InfoSnippet info = editor.getPanel().getModel().getInfoSnippet();
                        CommuRoomFrame commuRoomFrame = CommuRoomFrameManager.getInstance().openCommuRoom(cr, info, editor);
                        commuRoomFrame.setCommuInfoDownloadListener(editor);
                        commuRoomFrame.doInviteAfterShareInfo(list);
                    });
                } else {
                    CommuTool.openISEditorAndCommuRoomDoInvite(isid, cr, list);
                }
            }
        });
    }

    /**
     * Checks isClosed so the timer, type 11 and result paths can call this more than once without
     * closing twice.
     */
    public void closeFrame() {
        if (ShareFrame.this != null) {
            if (!ShareFrame.this.isClosed) {
                ShareFrame.this.close();
            }
        }
    }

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

    public SharePanel getSharePanel() {
        return sharePanel;
    }

    public void updateAttachImage(boolean show) {
        this.sharePanel.updateAttachImage(show);
    }

    /**
     * Keeps the panel and the controller in step on whether the VIP mark is shown.
     */
    public void refreshShowVip(boolean showVip){
        sharePanel.refreshShowVip(showVip);
        controller.refreshShowVip(showVip);
    }
}
