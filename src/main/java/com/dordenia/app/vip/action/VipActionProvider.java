/*
 * Opens VIP windows in response to message-center commands and to other callers. handleSysVipMsg
 * turns a stored channel message into the matching window, while openVipCounter and
 * cancelAutoRenew show the checkout and auto-renew cancellation frames. Each kind of window is
 * held in a static field, so a repeat request activates the open frame instead of building
 * another. Each frame's doAfterClose clears its field so the next request creates a fresh one.
 * After every open or activation, checkThenLock can make the new frame lock the caller's frame
 * when the caller's parameter map asks for it.
 */
package com.dordenia.app.vip.action;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.vip.constants.VipConstants;
import com.dordenia.app.vip.constants.VipSysMsgType;
import com.dordenia.app.vip.notify.VipSysMsgHandler;
import com.dordenia.app.vip.utils.VipProcessor;
import com.dordenia.app.vip.utils.VipUtils;
import com.dordenia.app.vip.view.CancelAutoRenewFrame;
import com.dordenia.app.vip.view.CounterFrame;
import com.dordenia.framework.cloud.sysmsg.data.CloudSysMsg;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.msgcenter.view.SysMsgDetailFrame;
import com.dordenia.framework.net.NetWorkManager;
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

public class VipActionProvider implements VipConstants{
    private Logger logger = OriLog.getLogger(VipActionProvider.class);
    // 系统消息详情
    private static SysMsgDetailFrame onlySysMsgDetailFrame;
    // 会员收银台
    private static CounterFrame onlyCounterFrame;
    // 自动续费取消框
    private static CancelAutoRenewFrame onlyCancelAutoRenewFrame;
    //无网络弹框
    private static OAlertFrame noNetAlertFrame;
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    // 系统消息入口
    public void handleSysVipMsg(Object[] params) {
        // 消息中心执行的动作方法,第二个参数为消息ID noticeId
        if(null == params || params.length < 2)
            return;
        // The first element is the JSON object built by VipSysMsgHandler.notifyRecvMsg, which
        // carries only msgId; a wrong shape throws, and the catch below turns a malformed command
        // into a no-op.
        try {
            JSONObject param = (JSONObject) params[0];
            String msgId = param.optString("msgId");
            String noticeId = (String) params[1];
            if(StringUtils.isEmpty(msgId) || StringUtils.isEmpty(noticeId))
                return;
            // getMsg can yield null when the message is no longer stored; handleVipMsg then falls
            // back to opening VIP settings directly.
            DordeniaChannelMessage msg = VipProcessor.getMsg(msgId);
            handleVipMsg(msg);
            // Runs after the window is shown, even when the lookup returned null, because
            // tryGiveupMsg only checks the id before marking the stored message on a pool thread.
            VipSysMsgHandler.tryGiveupMsg(msgId);
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Rebuilds a CloudSysMsg from the channel message and dispatches on its body type. Action 1
     * opens VIP settings for every listed type. Action 2 opens the detail frame only for the
     * will-expire and expired types. Any other action does nothing.
     */
    private void handleVipMsg(DordeniaChannelMessage msg) {
        if (null != msg) {
            try {
                CloudSysMsg sysMessage = new CloudSysMsg(msg.getMsgid(), msg.getSubject(), msg.getBody(), msg.getSendTime(), msg.getReceiveTime());
                // byValue returns null for a code outside the five enum constants, for example
                // 1001006, and the method then returns without opening anything.
                VipSysMsgType msgType = VipSysMsgType.byValue(sysMessage.getBody().getType());
                if(msgType == null){
                    return;
                }
                switch (msgType){
                    case VIP_BUY_SUCCESS:
                        //VIP-购买成功
                        if (sysMessage.getBody().getAction() == 1) {
                            VipUtils.showVipSetting();
                        }
                        break;
                    case VIP_WILL_EXPIRE:
                        //VIP-即将到期提醒
                        if (sysMessage.getBody().getAction() == 1 ) {
                            VipUtils.showVipSetting();
                        }else if(sysMessage.getBody().getAction() == 2){
                            showSysMsgDetailFrame(sysMessage);
                        }
                        break;
                    case VIP_EXPIRED:
                        //VIP-已经到期提醒
                        if (sysMessage.getBody().getAction() == 1 ) {
                            VipUtils.showVipSetting();
                        }else if(sysMessage.getBody().getAction() == 2){
                            showSysMsgDetailFrame(sysMessage);
                        }
                        break;
                    case VIP_AUTO_RENEW_FAILED:
                        //VIP-自动续费失败
                        if (sysMessage.getBody().getAction() == 1 ) {
                            VipUtils.showVipSetting();
                        }
                        break;
                    case VIP_TIME_PREFERENCE:
                        //VIP-开关自动续费会员彩蛋
                        if (sysMessage.getBody().getAction() == 1 ) {
                            VipUtils.showVipSetting();
                        }
                        break;
                        default:
                            break;
                }
            }catch (Exception e){
                return;
            }
        } else {
            // 消息如果已处理，暂时没有消息数据，直接打开会员入口
            VipUtils.showVipSetting();
            return;
        }
    }

    private void showSysMsgDetailFrame(CloudSysMsg sysMessage) {
        // A previous detail frame is closed first, with close errors ignored, so a new message
        // replaces the old window instead of stacking a second one.
        if (onlySysMsgDetailFrame != null){
            try {
                onlySysMsgDetailFrame.close();
            }catch (Exception e1){
            }
        }
        String title = adapterUtil.getLocalString("Vip_Title");
        String frameClass = FRAME_CLASS;
        ImageIcon frameIcon = new ImageIcon(adapterUtil.getGlobalImage("/vip/vip_frame.png"));
        // The frame shows the body's data detail as its text, not the plain content that the
        // message center lists.
        String message = sysMessage.getBody().getDataDetail().toString();
        onlySysMsgDetailFrame = new SysMsgDetailFrame(title,frameClass,frameIcon,message);
        onlySysMsgDetailFrame.getBtnYes().setText(adapterUtil.getLocalString("Vip_SysMsgDetailFrame_Btn_Text"));
        // The button both closes the detail frame and moves the user on to VIP settings.
        onlySysMsgDetailFrame.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onlySysMsgDetailFrame.close();
                VipUtils.showVipSetting();
            }
        });
        onlySysMsgDetailFrame.setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {}
            @Override
            public void doAfterClose() {
                // Clearing the field on close means a later call does not try to close a frame
                // that is already gone.
                onlySysMsgDetailFrame = null;
            }
        });
        onlySysMsgDetailFrame.open();
    }

    /**
     * The ability id comes from an optional map in params[0]; any other first element leaves it
     * null. params itself must not be null, because its length is read directly. An open counter
     * receives the new id and is brought forward instead of being reopened.
     */
    public void openVipCounter(Object[] params) {
        String abilityId = null;
        if(params.length > 0 && params[0] instanceof Map)
            abilityId = (String) ((Map)params[0]).get("abilityId");
        if (onlyCounterFrame != null) {
            onlyCounterFrame.setAbilityId(abilityId);
            onlyCounterFrame.active();
            checkThenLock(onlyCounterFrame, params);
        } else {
            onlyCounterFrame = new CounterFrame(abilityId);
            onlyCounterFrame.setFrameExecuter(new OBaseFrameExecuter() {
                @Override
                public void doBeforeClose() {
                }
                @Override
                public void doAfterClose() {
                    // Once the counter closes, the next call takes the creation branch and builds
                    // a new CounterFrame.
                    onlyCounterFrame = null;
                }
            });
            onlyCounterFrame.open();
            checkThenLock(onlyCounterFrame, params);
        }
    }

    /**
     * Shows the single no-network alert, or re-activates it if it is already open. The lock rule
     * is applied after either branch.
     */
    private static void alertNoNet(Object[] params) {
        if (noNetAlertFrame != null){
            noNetAlertFrame.active();
        }else {
            noNetAlertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), "OriVip", UIAdapterUtil.getInstance().getGlobalString("CloudUser_Tip_NoNetwork"));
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
        }
        checkThenLock(noNetAlertFrame, params);
    }

    /**
     * An open cancellation frame is activated at once on the calling thread. Otherwise the network
     * check runs on a pool thread, and its result is handed back to the Swing thread through
     * invokeLater before any frame is touched.
     */
    public static void cancelAutoRenew(Object[] params) {
        // 防止重复打开
        if (onlyCancelAutoRenewFrame != null) {
            onlyCancelAutoRenewFrame.active();
            checkThenLock(onlyCancelAutoRenewFrame, params);
        } else {
            FixedThreadPool.getInstance().execute(()-> {
                boolean reachable = NetWorkManager.isInternetReachable();
                SwingUtilities.invokeLater(()-> {
                    // The field is checked again on the Swing thread because another call may have
                    // opened the frame while the reachability check was running.
                    if (onlyCancelAutoRenewFrame != null) {
                        onlyCancelAutoRenewFrame.active();
                        checkThenLock(onlyCancelAutoRenewFrame, params);
                    } else if (reachable) {
                        // checkThenShow may return null, and then no frame is opened and no lock
                        // is applied.
                        onlyCancelAutoRenewFrame = CancelAutoRenewFrame.checkThenShow();
                        if(onlyCancelAutoRenewFrame != null) {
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
                        // When the internet is not reachable, the no-network alert is shown
                        // instead and is locked to the same source.
                        VipActionProvider.alertNoNet(params);
                    }
                });
            });
        }
    }

    /**
     * 按参数要求用窗口锁定来源窗口
     *
     * @param frame 需要打开的窗口
     */
    private static void checkThenLock(ONormalFrame frame, Object[] params) {
        // Locks only when the map in params[0] has lockSource equal to Boolean.TRUE and a source
        // other than the frame itself. An OBaseFrame source is locked directly, a JComponent
        // through its parent frame, and other sources are ignored. For example, {source: aButton,
        // lockSource: true} locks the frame that contains the button.
        if(frame != null) {
            Object source = null;
            Object lockSource = null;
            if (params.length > 0 && params[0] instanceof Map) {
                source = ((Map) params[0]).get("source");
                lockSource = ((Map) params[0]).get("lockSource");
            }
            // The equality check keeps a frame that is re-activated from inside itself from
            // locking itself.
            if (lockSource != null && lockSource.equals(Boolean.TRUE) && source != null && !source.equals(frame)) {
                if (source instanceof OBaseFrame) {
                    frame.lockFrame((OBaseFrame) source);
                } else if (source instanceof JComponent) {
                    frame.lockFrame(FrameUtil.getParentFrame((JComponent) source));
                }
            }
        }
    }
}
