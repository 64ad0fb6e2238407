/*
 * Opens the VIP client windows for message-center commands and other callers, keeping one shared
 * instance of each window in static fields. A VIP system message arrives in handleSysVipMsg. Its
 * stored transfer message is looked up and turned into a notification whose action opens either
 * the VIP settings or a detail window, and the message is then marked handled in the background.
 * Each window's close hook resets its static field, so the next request builds a fresh window
 * instead of reactivating a closed one. Every opener passes its params to checkThenLock, which can
 * lock the window to the calling frame.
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

public class VipActionProvider implements VipConstants {
    private Logger logger = OriLog.getLogger(VipActionProvider.class);
    /**
     * These are static so every provider object shares the same windows. Each is set when its
     * window opens and set back to null in that window's doAfterClose hook.
     */
    private static SysMsgDetailFrame onlySysMsgDetailFrame;
    private static CounterFrame onlyCounterFrame;
    private static CancelAutoRenewFrame onlyCancelAutoRenewFrame;
    private static OAlertFrame noNetAlertFrame;

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    public void handleSysVipMsg(Object[] params) {
        // Runs only with at least three entries. params[0] must be a JSONObject holding msgId and
        // params[1] a String notice id; a wrong type throws ClassCastException, which is logged
        // below.
        if (params != null && params.length > 2) {
            try {
                JSONObject param = (JSONObject) params[0];
                final String msgId = param.optString("msgId");
                String noticeId = (String) params[1];

                // Both ids must be non-empty. The message is handled first and then released with
                // tryGiveupMsg, which marks it handled on a pool thread.
                if (! StringUtils.isEmpty(msgId) && ! StringUtils.isEmpty(noticeId)) {
                    handleTransMessage(VipProcessor.getTransMessage(msgId));
                    VipSysMsgHandler.tryGiveupMsg(msgId);
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * A null message, such as one VipProcessor no longer finds, falls back to opening the VIP
     * settings. For a known type, action 1 opens the settings and action 2 opens the detail window
     * with the body's detail data. Any other action, an unknown type, or action 2 with empty
     * detail does nothing.
     */
    private void handleTransMessage(final TransMessage msg) {
        if (msg != null) {
            try {
                SystemNotification notification = new SystemNotification(msg.getMsgid(), msg.getSubject(), msg.getBody(), msg.getSendTime(),
                        msg.getReceiveTime());
                VipSysMsgType msgType = VipSysMsgType.byValue(notification.getBody().getType());

                if (msgType != null) {
                    int action = notification.getBody().getAction();
                    String dataDetail = null;

                    if (notification.getBody().getDataDetail() != null) {
                        dataDetail = notification.getBody().getDataDetail().toString();
                    }

                    if (action == 1) {
                        VipUtils.showVipSetting();
                    } else if (action == 2 && ! StringUtils.isEmpty(dataDetail)) {
                        showSysMsgDetailFrame(dataDetail);
                    }
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        } else {
            VipUtils.showVipSetting();
        }
    }

    /**
     * Closes any earlier detail window first and swallows errors from closing it, so only the
     * newest message is shown.
     */
    private void showSysMsgDetailFrame(String message) {
        if (onlySysMsgDetailFrame != null) {
            try {
                onlySysMsgDetailFrame.close();
            } catch (Exception e) {
            }
        }

        String title = adapterUtil.getLocalString("Vip_Title");
        String frameClass = "OriVip";
        ImageIcon frameIcon = new ImageIcon(adapterUtil.getGlobalImage("/vip/vip_frame.png"));

        onlySysMsgDetailFrame = new SysMsgDetailFrame(title, frameClass, frameIcon, message);
        onlySysMsgDetailFrame.getBtnYes().setText(adapterUtil.getLocalString("Vip_SysMsgDetailFrame_Btn_Text"));
        // The confirm button closes this window and then opens the VIP settings.
        onlySysMsgDetailFrame.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                onlySysMsgDetailFrame.close();
                VipUtils.showVipSetting();
            }
        });

        onlySysMsgDetailFrame.setFrameExecuter(new OBaseFrameExecuter() {

            @Override
            public void doBeforeClose() {
            }

            @Override
            public void doAfterClose() {
                // Clearing the shared field here lets the next call skip the close step.
                onlySysMsgDetailFrame = null;
            }
        });

        onlySysMsgDetailFrame.open();
    }

    /**
     * params must not be null. When params[0] is a Map, its "abilityId" entry goes to the counter
     * window; otherwise the ability id is null. An open counter window is reused with the new id
     * and brought to the front rather than recreated.
     */
    public void openVipCounter(Object[] params) {
        String abilityId = null;

        if (params.length > 0 && (params[0] instanceof Map<?, ?>)) {
            abilityId = (String) ((Map<?, ?>) params[0]).get("abilityId");
        }

        if (onlyCounterFrame != null) {
            onlyCounterFrame.setAbilityId(abilityId);
            onlyCounterFrame.active();
            checkThenLock(onlyCounterFrame, params);
        } else {
            onlyCounterFrame = new CounterFrame(abilityId);
            onlyCounterFrame.setFrameExecuter(new OBaseFrameExecuter() {
                public void doBeforeClose() {
                }

                public void doAfterClose() {
                    onlyCounterFrame = null;
                }
            });
            onlyCounterFrame.open();
            checkThenLock(onlyCounterFrame, params);
        }
    }

    /**
     * Shows the no-network alert, or reactivates it if it is already open. It then applies the
     * same lock rule as the other windows.
     */
    private static void alertNoNet(Object[] params) {
        if (noNetAlertFrame != null) {
            noNetAlertFrame.active();
        } else {
            noNetAlertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "OriVip", UIAdapterUtil.getInstance()
                    .getGlobalString("CloudUser_Tip_NoNetwork"));
            noNetAlertFrame.setFrameExecuter(new OBaseFrameExecuter() {
                public void doBeforeClose() {
                }

                public void doAfterClose() {
                    noNetAlertFrame = null;
                }
            });
            noNetAlertFrame.open();
        }

        checkThenLock(noNetAlertFrame, params);
    }

    /**
     * An open cancel window is only reactivated. Otherwise reachability is tested on a pool thread
     * so the Swing thread does not wait on the network check, and the result is handed back to the
     * event thread, where the frame is built. If the network is reachable,
     * CancelAutoRenewFrame.checkThenShow is called, and a null result opens nothing. If it is
     * unreachable, the no-network alert is shown.
     */
    public static void cancelAutoRenew(Object[] params) {
        if (onlyCancelAutoRenewFrame != null) {
            onlyCancelAutoRenewFrame.active();
            checkThenLock(onlyCancelAutoRenewFrame, params);
        } else {
            FixedThreadPool.getInstance().execute(() -> {
                        boolean reachable = NetWorkManager.isInternetReachable();
                        SwingUtilities.invokeLater(() -> {
                                    if (reachable) {
                                        onlyCancelAutoRenewFrame = CancelAutoRenewFrame.checkThenShow();
                                        if (onlyCancelAutoRenewFrame != null) {
                                            onlyCancelAutoRenewFrame.setFrameExecuter(new OBaseFrameExecuter() {
                                                @Override
                                                public void doBeforeClose() {
                                                }

                                                @Override
                                                public void doAfterClose() {
                                                    onlyCancelAutoRenewFrame = null;
                                                }
                                            });
                                            onlyCancelAutoRenewFrame.open();
                                            checkThenLock(onlyCancelAutoRenewFrame, params);
                                        }
                                    } else {
                                        alertNoNet(params);
                                    }
                                }
                        );
                    }
            );
        }
    }

    /**
     * Locks frame to the caller only when params[0] is a Map whose "lockSource" equals
     * Boolean.TRUE and whose "source" is non-null and is not frame itself. A source frame is used
     * directly, and for a component its parent frame is looked up; any other source type leaves
     * the frame unlocked. For example, {source: a button, lockSource: true} locks to the button's
     * frame, while lockSource given as the String "true" does not equal Boolean.TRUE and locks
     * nothing.
     */
    private static void checkThenLock(ONormalFrame frame, Object[] params) {
        if (frame != null) {
            Object source = null;
            Object lockSource = null;
            if (params.length > 0 && (params[0] instanceof Map<?, ?>)) {
                source = ((Map<?, ?>) params[0]).get("source");
                lockSource = ((Map<?, ?>) params[0]).get("lockSource");
            }
            if (lockSource != null && lockSource.equals(Boolean.TRUE) && (source != null) && ! source.equals(frame)) {
                if (source instanceof OBaseFrame) {
                    frame.lockFrame((OBaseFrame) source);
                } else if (source instanceof JComponent) {
                    frame.lockFrame(FrameUtil.getParentFrame((JComponent) source));
                }
            }
        }
    }
}
