/*
 * Opens and tracks the VIP module's windows: a system message detail window, the VIP counter
 * window, the cancel-auto-renew window and a no-network alert. Each window lives in a static
 * field, so only one of each is tracked across all instances. A repeat request reactivates or
 * replaces the tracked window. Each window's doAfterClose sets its field back to null, so the next
 * request builds a fresh one. handleSysVipMsg is the entry point for a clicked VIP system message,
 * and checkThenLock can tie a newly shown window to the caller's frame when the params map asks
 * for it.
 */
package com.dordenia.app.vip.action;

import com.dordenia.app.vip.constants.VipConstants;
import com.dordenia.app.vip.constants.VipSysMsgType;
import com.dordenia.app.vip.notify.VipSysMsgHandler;
import com.dordenia.app.vip.utils.VipProcessor;
import com.dordenia.app.vip.utils.VipUtils;
import com.dordenia.app.vip.view.CancelAutoRenewFrame;
import com.dordenia.app.vip.view.CounterFrame;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.msgcenter.view.SysMsgDetailFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.system.SystemNotification;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * Vip相关Action提供类.
 * <p>
 * 
 */
public class VipActionProvider implements VipConstants {
    private Logger logger = OriLog.getLogger(VipActionProvider.class);
    /**
     * Static and shared by every instance; set to null by the window's own doAfterClose, so null
     * means no detail window is open.
     */
    private static SysMsgDetailFrame onlySysMsgDetailFrame; // 系统通知消息详情窗口
    private static CounterFrame onlyCounterFrame; // Vip服务下单窗口
    private static CancelAutoRenewFrame onlyCancelAutoRenewFrame; // 取消自动续期窗口
    private static OAlertFrame noNetAlertFrame; // 没有联网时提醒
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * 处理传递过来的系统消息.
     * 
     * @param params
     */
    public void handleSysVipMsg(Object[] params) {
        // Needs at least three elements: element 0 must be a JSONObject carrying msgId and element
        // 1 the notice id as a String. Shorter or null arrays are ignored silently, and a wrong
        // element type throws ClassCastException, which the catch below logs.
        if (params != null && params.length > 2) {
            try {
                JSONObject param = (JSONObject) params[0];
                String msgId = param.optString("msgId");
                String noticeId = (String) params[1];
                // Both ids must be non-empty. The message is acted on first and then marked read
                // (status 1) with cloud sync, which runs on a pool thread.
                if (!StringUtils.isEmpty(msgId) && !StringUtils.isEmpty(noticeId)) {
                    // If no stored transmit message is found, handleTransMessage receives null and
                    // falls back to opening the VIP settings.
                    handleTransMessage(VipProcessor.getTransMessage(msgId));
                    // 标记为已读
                    VipSysMsgHandler.changeMessageStatus(msgId, 1, true);
                }
            }
            catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Rebuilds a SystemNotification from the stored message and acts only when the body type maps
     * to a known VipSysMsgType. Action 1 opens the VIP settings, action 2 shows the detail window
     * with the body's data detail, and any other code does nothing. Any exception is logged rather
     * than thrown.
     */
    private void handleTransMessage(TransMessage msg) {
        if (msg != null) {
            try {
                SystemNotification notification = new SystemNotification(msg.getMsgid(), msg.getSubject(), msg.getBody(),
                        msg.getSendTime(), msg.getReceiveTime(), msg.getHandleState());
                VipSysMsgType msgType = VipSysMsgType.byValue(notification.getBody().getType());
                if (msgType != null) {
                    int action = notification.getBody().getAction();
                    // Stays null when the body has no data detail, so action 2 then shows nothing.
                    String dataDetail = null;
                    if (notification.getBody().getDataDetail() != null) {
                        dataDetail = notification.getBody().getDataDetail().toString();
                    }
                    if (action == 1) {// 进入个人中心
                        VipUtils.showVipSetting();
                    }
                    else if (action == 2) {// 弹出系统消息窗口
                        if (!StringUtils.isEmpty(dataDetail)) {
                            // 弹出系统消息窗口
                            showSysMsgDetailFrame(dataDetail);
                        }
                    }
                }
            }
            catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
        else {
            VipUtils.showVipSetting();
        }
    }

    /**
     * 显示系统消息详情窗口
     * 
     * @param message
     */
    private void showSysMsgDetailFrame(String message) {
        // Closes any window still tracked so two detail windows are never open at once; a failure
        // while closing is ignored because the field is overwritten right after.
        if (onlySysMsgDetailFrame != null) {
            try {
                onlySysMsgDetailFrame.close();
            }
            catch (Exception e) {
            }
        }
        String title = adapterUtil.getLocalString("Vip_Title");
        String frameClass = FRAME_CLASS;
        ImageIcon frameIcon = new ImageIcon(adapterUtil.getLocalImage("/vip_frame.png"));
        onlySysMsgDetailFrame = new SysMsgDetailFrame(title, frameClass, frameIcon, message);
        onlySysMsgDetailFrame.getBtnYes().setText(adapterUtil.getLocalString("Vip_SysMsgDetailFrame_Btn_Text"));
        // The confirm button closes this window and then opens the VIP settings.
        onlySysMsgDetailFrame.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                onlySysMsgDetailFrame.close();
                // 打开个人中心
                VipUtils.showVipSetting();
            }
        });
        onlySysMsgDetailFrame.setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() { // nothing
            }

            @Override
            public void doAfterClose() {
                // Clears the tracked reference so the next call sees no open window and does not
                // close it again.
                onlySysMsgDetailFrame = null;
            }
        });
        onlySysMsgDetailFrame.open();
    }

    /**
     * Reads abilityId and showInWindow from a Map in params[0]; without one, abilityId is null and
     * showInWindow is false. A tracked counter in the same mode is reused: it gets the new ability
     * id, is activated, and the method returns early. A tracked counter in the other mode is
     * closed and a new one is built.
     */
    public void openVipCounter(Object[] params) {
        String abilityId = null;
        boolean showInWindow = false;
        if (params.length > 0 && params[0] instanceof Map) {
            Map paramMap = (Map) params[0];
            abilityId = (String) ((Map) params[0]).get("abilityId"); // 传递的服务类型Id
            if (paramMap.get("showInWindow") != null) {
                // The value must be a Boolean; any other type throws ClassCastException here, and
                // this method does not catch it.
                showInWindow = (boolean) paramMap.get("showInWindow");
            }
        }
        boolean needNew = true;
        if (onlyCounterFrame != null) {
            // Example: a counter embedded in a window (true) with a new request for false is
            // closed and replaced by a new CounterFrame.
            if (onlyCounterFrame.isShowInWindow() != showInWindow) {
                onlyCounterFrame.close();
            }
            else {
                onlyCounterFrame.setAbilityId(abilityId);
                onlyCounterFrame.setShowInWindow(showInWindow);
                onlyCounterFrame.active();
                checkThenLock(onlyCounterFrame, params);
                needNew = false;
                return;
            }
        }
        if (needNew) {
            onlyCounterFrame = new CounterFrame(abilityId);
            // The executer is attached before open so that closing this counter always clears the
            // static field.
            onlyCounterFrame.setFrameExecuter(new OBaseFrameExecuter() {
                @Override
                public void doBeforeClose() { // nothing
                }

                @Override
                public void doAfterClose() {
                    onlyCounterFrame = null;
                }
            });
            onlyCounterFrame.setShowInWindow(showInWindow);
            onlyCounterFrame.open();
            checkThenLock(onlyCounterFrame, params);
        }
    }

    /**
     * Activates the alert that is already tracked, or builds one from the global alert title and
     * no-network text. Either way the alert then goes through checkThenLock with the same params.
     */
    private static void alertNoNet(Object[] params) {
        if (noNetAlertFrame != null) {
            noNetAlertFrame.active();
        }
        else {
            noNetAlertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), FRAME_CLASS, UIAdapterUtil
                    .getInstance().getGlobalString("CloudUser_Tip_NoNetwork"));
            noNetAlertFrame.setFrameExecuter(new OBaseFrameExecuter() {
                @Override
                public void doBeforeClose() { // nothing
                }

                @Override
                public void doAfterClose() {
                    noNetAlertFrame = null;
                }
            });
            noNetAlertFrame.open();
        }
        checkThenLock(noNetAlertFrame, params);
    }

    /**
     * 取消自动续期
     * 
     */
    public static void cancelAutoRenew(Object[] params) {
        // A tracked window is just reactivated on the calling thread. Otherwise reachability is
        // checked on a pool thread, and the result is handed to the Swing event thread, which
        // creates either the window or the no-network alert.
        if (onlyCancelAutoRenewFrame != null) {
            // 窗口已打开，激活窗口
            onlyCancelAutoRenewFrame.active();
            checkThenLock(onlyCancelAutoRenewFrame, params);
        }
        else {
            FixedThreadPool.getInstance().execute(() -> {
                boolean reachable = NetWorkManager.isInternetReachable();
                SwingUtilities.invokeLater(() -> {
                    if (reachable) {
                        // A null result leaves the field null, so nothing is opened or locked.
                        onlyCancelAutoRenewFrame = CancelAutoRenewFrame.checkThenShow();
                        if (onlyCancelAutoRenewFrame != null) {
                            onlyCancelAutoRenewFrame.setFrameExecuter(new OBaseFrameExecuter() {
                                @Override
                                public void doBeforeClose() { // nothing
                                }

                                @Override
                                public void doAfterClose() {
                                    onlyCancelAutoRenewFrame = null;
                                }
                            });
                            onlyCancelAutoRenewFrame.open();
                            checkThenLock(onlyCancelAutoRenewFrame, params);
                        }
                    }
                    else {
                        // 没有联网，提示
                        alertNoNet(params);
                    }
                });
            });
        }
    }
    
    /**
     * Locks the frame to the caller's frame only when params[0] is a Map whose lockSource equals
     * Boolean.TRUE and whose source is not the frame itself. The source may be an OBaseFrame, used
     * directly, or a JComponent whose enclosing frame is looked up. Any other source type, or no
     * parent found, leaves the frame unlocked. Example: the source is a button inside a frame
     * shown in a window, so the frame is set to showInWindow true and locked to that frame.
     */
    private static void checkThenLock(ONormalFrame frame, Object[] params) {
        if (frame != null) {
            Object source = null;
            Object lockSource = null;
            if (params.length > 0 && params[0] instanceof Map) {
                Map paramMap = (Map) params[0];
                source = paramMap.get("source");
                lockSource = paramMap.get("lockSource");
            }
            if (lockSource != null && lockSource.equals(Boolean.TRUE)) {
                if (source != null && !source.equals(frame)) {
                    OBaseFrame parentFrame = null;
                    if (source instanceof OBaseFrame) {
                        parentFrame = (OBaseFrame) source;
                    }
                    else if (source instanceof JComponent) {
                        parentFrame = FrameUtil.getParentFrame((JComponent) source);
                    }
                    if (parentFrame != null) {
                        frame.setShowInWindow(parentFrame.isShowInWindow());
                        frame.lockFrame(parentFrame);
                    }
                }
            }
        }
    }

}
