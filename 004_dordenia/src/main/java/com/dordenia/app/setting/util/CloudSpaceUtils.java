/*
 * Static helpers for the cloud space screens. Each frame is kept as a single instance in a static
 * field: a second request reactivates it, and doAfterClose clears the field so the next request
 * builds a new one. The pre-purchase dialogs pass the user's answer back through resultLock by
 * storing "type" (1 to continue, 0 to decline) and then notifying one thread waiting on that lock.
 * The class also picks a web root from the product edition and looks up unhandled transmit
 * messages, marking them handled on a pool thread. Before asking whether to cancel auto-renewal,
 * it checks that the network is reachable.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.setting.view.comp.CloudSpaceFrame;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.msgcenter.view.SysMsgDetailFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.constants.GoodsType;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CloudSpaceUtils {

    private static Logger logger = OriLog.getLogger(CloudSpaceUtils.class);

    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Non-null only while the cloud space frame is open. The confirm dialogs read its frame class,
     * and every dialog here locks onto it as parent.
     */
    private static CloudSpaceFrame onlyCloudSpaceFrame;

    private static SysMsgDetailFrame onlySysMsgDetailFrame;

    private static OConfirmFrame onlyCancelAutoRenewFrame;

    private static OAlertFrame noNetAlertFrame;

    private static OAlertFrame prePurchaseAlertFrame;

    private static OConfirmFrame prePurchaseConfirmFrame;

    /**
     * Shared between the dialog close handlers and a thread waiting for the pre-purchase answer;
     * only the key "type" is written.
     */
    public static final JSONObject resultLock = new JSONObject();

    /**
     * Only an edition exactly equal to "Release" gets the production root; a null, empty or any
     * other edition gets the development root.
     */
    public static String getWebRoot() {
        String edition = VersionManageService.getInstance().getEdition();
        if (edition == null || edition.isEmpty() || !edition.equals("Release")) {
            return "https://dev.vendor.example/space-counter";
        } else {
            return "https://web.vendor.example/space-counter/";
        }
    }

    /**
     * When the frame is already open it is only brought forward and parent is ignored; otherwise
     * it opens, and is locked to parent when one is given.
     */
    public static void openCloudSpaceFrame(OBaseFrame parent) {
        if (onlyCloudSpaceFrame != null) {
            onlyCloudSpaceFrame.active();
        } else {
            onlyCloudSpaceFrame = new CloudSpaceFrame();
            onlyCloudSpaceFrame.setFrameExecuter(new OBaseFrameExecuter() {
                @Override
                public void doBeforeClose() {
                }

                @Override
                public void doAfterClose() {
                    // Clearing the field lets the next call build a new frame.
                    onlyCloudSpaceFrame = null;
                }
            });
            onlyCloudSpaceFrame.open();
            if (parent != null) {
                onlyCloudSpaceFrame.lockFrame(parent);
            }
        }
    }

    /**
     * Unlike the other helpers, this closes any open detail frame and builds a new one, so the
     * latest message is always shown; errors from that close are ignored.
     */
    public static void showSysMsgDetailFrame(String message) {

        if (onlySysMsgDetailFrame != null) {
            try {
                onlySysMsgDetailFrame.close();
            } catch (Exception ignore) {
            }
        }

        String title = adapterUtil.getLocalString("CloudSpace_Title");
        String frameClass = "CloudSpace"; // 用于在资源文件选择正确的提示
        ImageIcon frameIcon = new ImageIcon(adapterUtil.getLocalImage("/setting/content/cloudspace.png")); // 信息框图标

        // 构造参数
        onlySysMsgDetailFrame = new SysMsgDetailFrame(title, frameClass, frameIcon, message);
        onlySysMsgDetailFrame.getBtnYes().setText(adapterUtil.getLocalString("CloudSpace_SysMsgDetailFrame_Btn_Text"));
        // The confirm button closes this frame and opens the cloud space frame with no parent.
        onlySysMsgDetailFrame.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // 关闭本框架
                onlySysMsgDetailFrame.close();
                // 打开云空间框架
                CloudSpaceUtils.openCloudSpaceFrame(null);
            }
        });

        // 指定框架执行器
        onlySysMsgDetailFrame.setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
            }

            @Override
            public void doAfterClose() {
                onlySysMsgDetailFrame = null;
            }
        });


        onlySysMsgDetailFrame.open();
    }

    /**
     * Returns the first unhandled (handlestate=0) transmit message of transtype 1 with this msgid,
     * or null when none matches or the query throws. For example, a''b is searched for the id a'b.
     */
    public static TransMessage getTransMessage(String msgId) {
        try {
            // 转义单引号，防止拼接条件被篡改
            String safeMsgId = msgId == null ? null : msgId.replace("'", "''");
            String condition = "handlestate=0 and transtype=1 and msgid='" + safeMsgId + "'";
            List<TransMessage> list = TransmitService.getInstance().queryMessage(condition);
            if (list.isEmpty()) {
                return null;
            } else {
                return list.get(0);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * A null or empty msgId does nothing. The lookup and marking run on a pool thread, so a caller
     * such as notifyRecvMsg returns without waiting for the query.
     */
    public static void tryGiveupMsg(String msgId) {
        if (!StringUtils.isEmpty(msgId)) {
            FixedThreadPool.getInstance().execute(() -> {
                TransMessage transMessage = getTransMessage(msgId);
                if (transMessage != null) {
                    TransmitService.getInstance().setMessageHandled(msgId);
                }
            });
        }
    }

    /**
     * The reachability check runs on a pool thread and the dialog is built on the Swing event
     * thread through invokeLater; an already open confirm dialog is just reactivated.
     */
    public static void cancelAutoRenew() {
        if (onlyCancelAutoRenewFrame != null) {
            onlyCancelAutoRenewFrame.active();
        } else {
            FixedThreadPool.getInstance().execute(() -> {
                boolean reachable = NetWorkManager.isInternetReachable();
                SwingUtilities.invokeLater(() -> {
                    if (reachable) {
                        // 指定界面类型、设置按钮、确定按钮事件、执行按钮事件
                        onlyCancelAutoRenewFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
                                onlyCloudSpaceFrame.getFrameClass(), "", OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});

                        // 指定框架执行器
                        onlyCancelAutoRenewFrame.setFrameExecuter(new OBaseFrameExecuter() {
                            @Override
                            public void doBeforeClose() {

                            }

                            @Override
                            public void doAfterClose() {
                                // The field is cleared first, and contracts for the SPACE goods
                                // type are cancelled only when OK was clicked.
                                onlyCancelAutoRenewFrame = null;
                                OConfirmFrame frame = (OConfirmFrame) getFrame();
                                if (frame.isOkClicked()) {
                                    // 取消自动续约
                                    CloudUserManageService.getInstance().cancelContracts(GoodsType.SPACE);
                                }
                            }
                        });

                        // 提示
                        onlyCancelAutoRenewFrame.setSupportHTML(true);
                        String alertMsg = adapterUtil.getLocalString("CloudSpace_CancelAutoRenewFrame_Tip");
                        int size = adapterUtil.getGlobalFont("MIN_FONT").getSize();
                        // The localized tip is a format string whose placeholder receives the
                        // MIN_FONT size.
                        alertMsg = String.format(alertMsg, size);
                        onlyCancelAutoRenewFrame.setAlertMsg(alertMsg);

                        onlyCancelAutoRenewFrame.open();
                        onlyCancelAutoRenewFrame.lockFrame(onlyCloudSpaceFrame);
                    } else {
                        // 网络不可用提示
                        alertNoNet();
                    }
                });
            });
        }
    }

    /**
     * Expects "type" as an Integer, "title" as a String and "content" as a map with "title" and
     * "content" strings; a missing or wrongly typed value throws to the caller. Type 2 shows an
     * alert and type 4 a confirm dialog. Any other type shows nothing and never writes or notifies
     * resultLock.
     */
    public static void showPrePurchaseTip(Map<String, Object> params) {
        Integer type = (Integer) params.get("type");
        String frameTitle = (String) params.get("title");
        @SuppressWarnings("unchecked")
        Map<String, Object> contentParams = (Map<String, Object>) params.get("content");
        String title = (String) contentParams.get("title");
        String content = (String) contentParams.get("content");

        String tip = handleStyle(title, content);

        if (type.equals(2)) {
            showPrePurchaseAlertFrame(frameTitle, tip);
        } else if (type.equals(4)) {
            showPrePurchaseConfirmFrame(frameTitle, tip);
        }
    }

    private static void showPrePurchaseAlertFrame(String title, String tip) {
        // A second request only reactivates the open alert and returns without showing the new
        // tip; the open alert still notifies when it closes.
        if (prePurchaseAlertFrame != null) {
            prePurchaseAlertFrame.active();
            return;
        }
        prePurchaseAlertFrame = new OAlertFrame(title, "CloudSpace", "");
        prePurchaseAlertFrame.setFrameExecuter(new OBaseFrameExecuter() {

            @Override
            public void doBeforeClose() {

            }

            @Override
            public void doAfterClose() {
                try {
                    // The alert always reports 1, however it was closed.
                    resultLock.put("type", 1);  // 只为提供可以继续购买的标识
                } catch (JSONException ex) {
                    logger.error(ex);
                }
                // 关闭对话框
                prePurchaseAlertFrame = null;
                // notify must be called while holding the lock, or it throws
                // IllegalMonitorStateException. The result is stored before this, so the woken
                // waiter reads it; only one waiting thread is woken.
                synchronized (resultLock) {
                    resultLock.notify();
                }
            }
        });

        prePurchaseAlertFrame.setSupportHTML(true);
        prePurchaseAlertFrame.setAlertMsg(tip);

        prePurchaseAlertFrame.open();
        prePurchaseAlertFrame.lockFrame(onlyCloudSpaceFrame);
    }

    private static void showPrePurchaseConfirmFrame(String title, String tip) {
        if (prePurchaseConfirmFrame != null) {
            prePurchaseConfirmFrame.active();
            return;
        }

        // 指定界面类型、设置按钮、确定按钮事件、执行按钮事件
        prePurchaseConfirmFrame = new OConfirmFrame(title, onlyCloudSpaceFrame.getFrameClass(), "",
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});

        // 指定框架执行器
        prePurchaseConfirmFrame.setFrameExecuter(new OBaseFrameExecuter() {

            @Override
            public void doBeforeClose() {
            }

            @Override
            public void doAfterClose() {
                OConfirmFrame frame = (OConfirmFrame) getFrame();
                try {
                    // 1 when OK was clicked, otherwise 0.
                    resultLock.put("type", frame.isOkClicked() ? 1 : 0);
                } catch (JSONException ex) {
                    logger.error(ex);
                }
                // 关闭对话框
                prePurchaseConfirmFrame = null;
                synchronized (resultLock) {
                    resultLock.notify();
                }
            }
        });

        prePurchaseConfirmFrame.setSupportHTML(true);
        prePurchaseConfirmFrame.setAlertMsg(tip);

        prePurchaseConfirmFrame.open();
        prePurchaseConfirmFrame.lockFrame(onlyCloudSpaceFrame);
    }


    /**
     * Wraps the title in its own paragraph, then each line of content split on "\n" in a black
     * span at the MIN_FONT pixel size. For example, "A\nB" with size 12 gives two spans styled
     * font-size:12px. A null content throws.
     */
    private static String handleStyle(String title, String content) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<p style=\"margin-bottom:6px\">").append(title).append("</p>");
        String[] subContents = content.split("\n");
        int size = adapterUtil.getGlobalFont("MIN_FONT").getSize();
        for (String subContent : subContents) {
            builder.append("<p style=\"margin-bottom:6px\">")
                    .append("<span style=\"color:#000000;font-size:").append(size).append("px;\">")
                    .append(subContent).append("</span></p>");
        }
        builder.append("</html>");
        return builder.toString();
    }

    /**
     * Shows at most one no-network alert, locked to the cloud space frame; while it is open, later
     * calls reactivate it.
     */
    private static void alertNoNet() {
        if (noNetAlertFrame != null) {
            noNetAlertFrame.active();
        } else {
            // 框架标题、框架类别、框架提示信息：暂无网络
            noNetAlertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                    "CloudSpace", UIAdapterUtil.getInstance().getGlobalString("CloudUser_Tip_NoNetwork"));

            noNetAlertFrame.setFrameExecuter(new OBaseFrameExecuter() {

                @Override
                public void doBeforeClose() {

                }

                @Override
                public void doAfterClose() {
                    // 关闭对话框
                    noNetAlertFrame = null;
                }
            });

            noNetAlertFrame.open();
            noNetAlertFrame.lockFrame(onlyCloudSpaceFrame);
        }
    }

}
