/*
 * Keeps one instance each of the cloud-space window and its pop-ups in static fields. A frame is
 * built only when its field is null; otherwise the existing frame is brought forward, and each
 * frame's close callback resets its field so the next call builds a fresh one. Every pop-up except
 * the message detail frame locks onto the cloud-space frame, so it expects that frame to be open.
 * Pre-purchase pop-ups report the user's choice through resultLock, while the message helpers
 * query and update channel messages through the service bus.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.setting.view.comp.CloudSpaceFrame;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.msgcenter.view.SysMsgDetailFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.constants.GoodsType;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CloudSpaceUtils {

    private static Logger logger = OriLog.getLogger(CloudSpaceUtils.class);
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Each of these fields holds the currently open frame or null, and is set back to null by the
     * doAfterClose callback attached when the frame is created.
     */
    private static CloudSpaceFrame onlyCloudSpaceFrame;  //独占的云空间窗体
    private static SysMsgDetailFrame onlySysMsgDetailFrame;  //独占的消息弹窗
    private static OConfirmFrame onlyCancelAutoRenewFrame;  //独占的取消自动续费弹窗
    private static OAlertFrame noNetAlertFrame;  //独占的无网络提示弹窗

    //独占的预购物弹窗提示
    private static OAlertFrame prePurchaseAlertFrame;
    private static OConfirmFrame prePurchaseConfirmFrame;

    /**
     * Hand-off point for pre-purchase results. On close, the alert frame stores 1 under "type" and
     * the confirm frame stores 1 for OK or 0 otherwise. Each then calls notify on this object
     * inside a synchronized block, which wakes one thread waiting on it.
     */
    public static final JSONObject resultLock = new JSONObject();



    /**
     * Returns the release root only when the edition is exactly "Release"; a null, empty or any
     * other edition gets the dev root.
     */
    public static String getWebRoot() {
        String edition = VersionManageService.getInstance().getEdition();
        if (edition == null || edition.isEmpty() || !edition.equals("Release")) {
            return "https://dev.vendor.example/space-counter/";
        }
        return "https://web.vendor.example/space-counter/";
    }

    /**
     * 打开 云空间 窗体
     * 如果有独占窗体，激活展示
     * 如果没有独占窗体，新建
     *
     */
    public static void openCloudSpaceFrame(OBaseFrame parent) {
        // A second call while the frame is open only activates it, so only one cloud-space frame
        // exists at a time.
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
                    // Clearing the field here is what lets the next call create a new frame after
                    // the user closes this one.
                    onlyCloudSpaceFrame = null;
                }
            });
            onlyCloudSpaceFrame.open();
            // With a null parent the frame opens unlocked, which is how the message detail frame's
            // button opens it.
            if (parent != null) {
                onlyCloudSpaceFrame.lockFrame(parent);
            }
        }
    }


    /**
     * 云盘消息弹窗
     * @param message
     */
    public static void showSysMsgDetailFrame(String message) {
        // Any earlier message frame is closed and replaced, ignoring errors from close, so only
        // the newest message is shown.
        if (onlySysMsgDetailFrame != null) {
            try {
                onlySysMsgDetailFrame.close();
            } catch (Exception close) {
                // no code
            }
        }
        String title = adapterUtil.getLocalString("CloudSpace_Title");
        String frameClass = "CloudSpace";
        ImageIcon frameIcon = new ImageIcon(adapterUtil.getLocalImage("/setting/content/cloudspace.png"));
        onlySysMsgDetailFrame = new SysMsgDetailFrame(title, frameClass, frameIcon, message);
        onlySysMsgDetailFrame.getBtnYes().setText(adapterUtil.getLocalString("CloudSpace_SysMsgDetailFrame_Btn_Text"));
        // The button closes this message frame and then opens or activates the cloud-space frame
        // with no parent to lock to.
        onlySysMsgDetailFrame.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onlySysMsgDetailFrame.close();
                openCloudSpaceFrame(null);
            }
        });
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
     * 获取消息（历史消息）
     * @param msgId
     * @return
     */
    public static DordeniaChannelMessage getMsg(String msgId) {
        try {
            JSONObject Info = new JSONObject();
            // Single quotes in the id are doubled so the id stays inside the quoted literal of the
            // condition. For example, a'b becomes a''b.
            Info.put("condition", "transtype=1 and msgid='" + String.valueOf(msgId).replace("'", "''") + "'");
            JSONArray array = (JSONArray) Service.execute("OriChannelService.queryCyChnlMessageFromLocal", Info, true);
            ArrayList list = array.getList();
            // Returns the first matching local message or null. Any exception, including a failed
            // cast, is logged and gives null.
            if (list.isEmpty()) {
                return null;
            }
            return (DordeniaChannelMessage) list.get(0);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }


    /**
     * 修改消息状态
     * @param msgId
     */
    public static void tryGiveupMsg(String msgId) {
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        // Lookup and update run on the shared pool, so the caller returns at once and gets no
        // result.
        FixedThreadPool.getInstance().execute(() -> {
            DordeniaChannelMessage ccm = getMsg(msgId);
            if (ccm != null) {
                // The message is marked with handle state 3 and written back with onlyLocal set to
                // false.
                ccm.setHandleState(3);
                updateCyChnlMessageFromLocal(ccm, false);
            }
        });
    }

    public static Boolean updateCyChnlMessageFromLocal(DordeniaChannelMessage message, boolean onlyLocal) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("message", message);
            Info.put("onlyLocal", onlyLocal);
            // Returns the service's Boolean result; any exception is logged and gives false.
            return (Boolean) Service.execute("OriChannelService.updateCyChnlMessageFromLocal", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }


    /**
     * 取消自动续费弹窗
     */
    public static void cancelAutoRenew() {
        if (onlyCancelAutoRenewFrame != null) {
            onlyCancelAutoRenewFrame.active();
        } else {
            // Reachability is checked on a pool thread to keep the network probe off the UI
            // thread, and the frame work is then posted to the Swing event thread.
            FixedThreadPool.getInstance().execute(() -> {
                boolean reachable = NetWorkManager.isInternetReachable();
                SwingUtilities.invokeLater(() -> {
                    // The field is checked again because another call may have created the frame
                    // while the probe was running.
                    if (onlyCancelAutoRenewFrame != null) {
                        onlyCancelAutoRenewFrame.active();
                        return;
                    }
                    if (reachable) {
                        onlyCancelAutoRenewFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
                                onlyCloudSpaceFrame.getFrameClass(), "", OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
                        onlyCancelAutoRenewFrame.setFrameExecuter(new OBaseFrameExecuter() {
                            @Override
                            public void doBeforeClose() {
                            }

                            @Override
                            public void doAfterClose() {
                                // The field is cleared before reading the result; space contracts
                                // are cancelled only when the user pressed OK.
                                onlyCancelAutoRenewFrame = null;
                                OConfirmFrame frame = (OConfirmFrame) this.getFrame();
                                if (frame.isOkClicked()) {
                                    CloudUserManageService.getInstance().cancelContracts(GoodsType.SPACE);
                                }
                            }
                        });
                        onlyCancelAutoRenewFrame.setSupportHTML(true);
                        String alertMsg = adapterUtil.getLocalString("CloudSpace_CancelAutoRenewFrame_Tip");
                        // The localized tip is a format string filled with the size of the global
                        // MIN_FONT font.
                        int size = adapterUtil.getGlobalFont("MIN_FONT").getSize();
                        alertMsg = String.format(alertMsg, size);
                        onlyCancelAutoRenewFrame.setAlertMsg(alertMsg);
                        onlyCancelAutoRenewFrame.open();
                        onlyCancelAutoRenewFrame.lockFrame(onlyCloudSpaceFrame);
                    } else {
                        // When the network is unreachable, the no-network alert is shown instead
                        // of the confirm frame.
                        alertNoNet();
                    }
                });
            });
        }
    }


    /**
     * 预购物弹窗的处理方法
     * 根据参数中的 type 决定弹窗的类型
     * @param params
     */
    public static void showPrePurchaseTip(Map<String, Object> params) {
        // params must carry an Integer "type", a frame "title" and a "content" map holding "title"
        // and "content". Type 2 opens the buttonless alert, type 4 opens the confirm frame, and
        // any other type shows nothing.
        Integer type = (Integer) params.get("type");
        String frameTitle = (String) params.get("title");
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


    //后台返回的数据类型为 无按钮弹窗
    private static void showPrePurchaseAlertFrame(String title, String tip) {
        if (prePurchaseAlertFrame != null) {
            prePurchaseAlertFrame.active();
        } else {
            prePurchaseAlertFrame = new OAlertFrame(title,
                    "OriVip", "");
            prePurchaseAlertFrame.setFrameExecuter(new OBaseFrameExecuter() {
                @Override
                public void doBeforeClose() {

                }

                @Override
                public void doAfterClose() {
                    try {
                        // Closing the buttonless alert always counts as accepted (type 1).
                        CloudSpaceUtils.resultLock.put("type", 1);
                    } catch (JSONException ex) {
                        logger.error(ex);
                    }
                    // The field is reset before notify, so a woken waiter that shows another tip
                    // gets a new frame.
                    prePurchaseAlertFrame = null;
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
    }


    //后台返回的数据类型为 有按钮弹窗
    private static void showPrePurchaseConfirmFrame(String title, String tip) {
        if (prePurchaseConfirmFrame != null) {
            prePurchaseConfirmFrame.active();
        } else {
            prePurchaseConfirmFrame = new OConfirmFrame(title, onlyCloudSpaceFrame.getFrameClass(),
                    "", OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
            prePurchaseConfirmFrame.setFrameExecuter(new OBaseFrameExecuter() {
                @Override
                public void doBeforeClose() {

                }

                @Override
                public void doAfterClose() {
                    OConfirmFrame frame = (OConfirmFrame) this.getFrame();
                    try {
                        // Stores 1 when OK was clicked and 0 for any other close.
                        CloudSpaceUtils.resultLock.put("type",
                                frame.isOkClicked() ? 1 : 0);
                    } catch (JSONException ex) {
                        logger.error(ex);
                    }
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
    }



    //返回的数据进行格式化处理
    private static String handleStyle(String title, String content) {
        // Builds HTML with the title as one paragraph and each newline-separated line of content
        // as its own paragraph, sized to the MIN_FONT size. For example, content "a\nb" yields
        // three paragraphs: the title, then a, then b.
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


    //无网络提示
    private static void alertNoNet() {
        // Only one no-network alert is shown at a time; a repeat call activates it.
        if (noNetAlertFrame != null) {
            noNetAlertFrame.active();
        } else {
            noNetAlertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                    "OriVip",
                    UIAdapterUtil.getInstance().getGlobalString("CloudUser_Tip_NoNetwork"));
            noNetAlertFrame.setFrameExecuter(new OBaseFrameExecuter() {
                @Override
                public void doBeforeClose() {

                }

                @Override
                public void doAfterClose() {
                    noNetAlertFrame = null;
                }
            });
            noNetAlertFrame.open();
            noNetAlertFrame.lockFrame(onlyCloudSpaceFrame);
        }
    }
}
