/*
 * Runs the Swing flow that shares selected time cards with contacts, either as cloud messages or
 * as one email with exported attachments. ShareController listens to the buttons of
 * ChooseShareTypeFrame and ShareFrame and dispatches them by action command. startShare or
 * startShareByCloud check the card list and the network, then shareByType validates the chosen
 * channel and opens ShareFrame. Its "DoShare" button, "RETRY" and continieShare each submit a
 * ShareJob to FixedThreadPool. The job fills ShareModel's success and failure lists and tips,
 * writes share and usage records, and fires a model change event. Frames opened here copy class
 * and icon from lockingFrame, so it must be set first.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.cloud.util.InfoShareUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.ClipboardUtils;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * A single actionPerformed serves every button wired below and tells them apart only by their
 * action command strings. The frame fields hold the current flow's windows, so later steps can
 * close, reopen or lock to them.
 */
public class ShareController implements ActionListener {

    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * Shared between the Swing side and each ShareJob running on the pool. It carries the selected
     * card ids, contacts, note, chosen channel and the per-run success and failure lists.
     */
    private ShareModel model;
    /**
     * Null when the flow began through startShareByCloud without a prior startShare. shareByType
     * checks it to decide where alerts lock and whether there is a frame to close.
     */
    private ChooseShareTypeFrame chooseShareTypeFrame;
    /**
     * Set to the SharePanel of each new ShareFrame; this class only stores it.
     */
    private SharePanel page;
    private ShareFrame shareFrame;

    /**
     * Parent frame that the alert dialogs, ChooseShareTypeFrame and ShareFrame lock to. Their
     * frame class and icon are also taken from it.
     */
    private OBaseFrame lockingFrame;

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Ends with a separator, so exportInfoToLocal can append a per-export subdirectory name
     * straight onto it.
     */
    public static final String TEMP_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "timeflow" + File.separator;

    /**
     * Each controller starts with its own fresh model; setModel can replace it later.
     */
    public ShareController() {
        model = new ShareModel();
    }


    /**
     * Skips ChooseShareTypeFrame and goes straight to shareByType with the given flag: true
     * selects cloud sharing and false selects email. The same empty-list and network checks as
     * startShare run first.
     */
    public void startShareByCloud(boolean cloudType) {

        //判断卡片列表是否为空
        if (model.getTimecardIds() == null || model.getTimecardIds().isEmpty()) {
            // A null or empty id list stops the flow here, before any network probe is made.
            showAlertFrame(adapterUtil.getLocalString("TimeFlow_Share_Tip_NoCard"), ConfirmType.WARN);
            return;
        }

        //判断网络是否联通
        boolean connect = NetWorkManager.isInternetReachable();
        if (!connect) {
            showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"), ConfirmType.WARN);
            return;
        }
        shareByType(cloudType);
    }

    //开始批量时光共享
    public void startShare() {
        // 判断选中卡片是否为空
        if ((model.getTimecardIds() == null) || model.getTimecardIds().isEmpty()) {
            showAlertFrame(adapterUtil.getLocalString("TimeFlow_Share_Tip_NoCard"), ConfirmType.WARN);
            return;
        }
        //判断网络是否联通
        boolean connect = NetWorkManager.isInternetReachable();
        if (!connect) {
            showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"), ConfirmType.WARN);
            return;
        }
        // Builds a new ChooseShareTypeFrame on every call. Its Yes button leads back into
        // actionPerformed as "ChooseShareType", where the selected type is read from the frame.
        try {
            chooseShareTypeFrame = new ChooseShareTypeFrame(
                    adapterUtil.getLocalString("TimeFlow_Share_Type_ChooseType"),
                    adapterUtil.getLocalString("TimeFlow_Share_Type_ChooseTypeTip"));
            chooseShareTypeFrame.setFrameClass(lockingFrame.getFrameClass());
            chooseShareTypeFrame.setFrameIcon(lockingFrame.getFrameIcon());
            // actionPerformed matches on this command; a button without it would fall through
            // every branch.
            chooseShareTypeFrame.getBtnYes().setActionCommand("ChooseShareType");
            chooseShareTypeFrame.getBtnYes().addActionListener(this);
            chooseShareTypeFrame.open();
            // The lock is applied after open, the same order every frame in this class uses.
            chooseShareTypeFrame.lockFrame(lockingFrame);
        } catch (Throwable ex) {
            // Any failure while building or opening the frame, Throwable included, is only logged,
            // and the user gets no alert.
            logger.error(OriLog.logStack(ex));
        }
    }

    //时光云共享：测试是否支持通过时光云共享
    private boolean isSupportSharedByCloud(List<String> ids) {
        // Returns true only when every card qualifies: its infocat contains "[2005]", or it is
        // type 1 with "[2003]" in infocat, or it is type 5. The first card that fails breaks the
        // loop with false. For example, with ids [a, b], where a is type 5 and b is type 3 with
        // neither tag, a sets true, b sets false and the loop stops, giving false. An empty list
        // keeps the initial true.
        boolean flag = true;
        for (String id : ids) {
            TimeCard tfNode = TimeFlowServiceUtils.getTimeCardById(id);
            if (!tfNode.getInfocat().contains("[2005]") //文字信息
                    && !(tfNode.getType() == 1 && tfNode.getInfocat().contains("[2003]")) //带图纪念日
                    && tfNode.getType() != 5) {
                //不支持
                flag = false;
            } else {
                //支持
                flag = true;

            }
            if (!flag) {
                break;
            }
        }
        return flag;
    }

    /**
     * Opens the cloud account alert and locks it to the given frame. shareByType itself calls
     * CloudUtils.showNoCloudIdAlert rather than this method.
     */
    public static void showNoCloudIdAlert(OBaseFrame lockFrame) {
        CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
        alertFrame.open();
        alertFrame.lockFrame(lockFrame);
    }

    //根据共享类型执行共享
    public void shareByType(boolean shareType) {

        // Every failed check below returns early. The closing block that opens ShareFrame
        // therefore runs only when canShare holds, meaning a cloud user exists and all cards
        // qualify, or a default mailbox exists and the size stays under the limit.
        boolean canShare = false;
        if (shareType) {
            //云共享，检查本地时光云信息是否配置完整
            canShare = true;
            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance()
                    .getCurrentUser();
            // With no current cloud user, the share cannot go on. The account alert is locked to
            // ChooseShareTypeFrame when there is one and otherwise opens unlocked.
            if (cloudUser == null) {
                canShare = false;
            }
            if (!canShare) {
                if (chooseShareTypeFrame != null) {
                    CloudUtils.showNoCloudIdAlert(chooseShareTypeFrame);
                } else {
                    // 没有登陆Cydow云帐户
                    CheckCloudAlertFrame alertFrame = new CheckCloudAlertFrame();
                    alertFrame.open();
                }
                return;
            }

            // 检查卡片是否支持通过时光云共享
            boolean isSupport = isSupportSharedByCloud(model.getTimecardIds());
            if (!isSupport) {
                // 提示用户存在不支持时光云共享的卡片
                showAlertFrame(adapterUtil.getLocalString("TimeFlow_Share_Tip_NotTimeInfo"),
                        ConfirmType.WARN);
                return;
            }
        } else {
            //邮件共享，检查邮箱是否已经添加
            canShare = OISEditorProcessor.hasDefaultEMailAccount();
            if (!canShare) {
                // 打开邮件配置面板
                OConfirmFrame alertFrame = new OConfirmFrame(adapterUtil.getLocalString("TimeFlow_Share_AlertTitle"),
                        "TimeFlowFrame", adapterUtil.getLocalString("TimeFlow_Share_Tip_NoDefaultEmail"),
                        ConfirmType.INFORMATION, new boolean[] { true, false, true }) {
                    @Override
                    public void btnOkClick() {
                        this.close();
                        HashMap<String, Object> msg = new HashMap<String, Object>();
                        msg.put("itemid", "OriChannel.ChannelSettingPage");
                        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem",
                                new Object[] { msg }, true);
                    }
                };
                alertFrame.getBtnYes().setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_AddEmail"));
                alertFrame.getBtnClose().setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_Cancel"));
                alertFrame.open();
                // The dialog is locked only when ChooseShareTypeFrame exists; in the
                // startShareByCloud path it stays unlocked.
                if (chooseShareTypeFrame != null) {
                    alertFrame.lockFrame(chooseShareTypeFrame);
                }
                return;
            }

            /**
             * 设置邮箱共享的文件大小阈制为50M，精灵记录的和应用传入的都算
             */
            List<String> timecardIds = model.getTimecardIds();
            // Holds the isids already counted, so cards that point at the same snippet add its
            // size only once.
            final Set<String> checkedCache = new HashSet<>();
            if (null != timecardIds) {
                long totalSize = 0;
                final long allowSize = 50 * 1024 * 1024;
                LDataConverter lDataConverter = new LDataConverter();
                for (String id : timecardIds) {
                    TimeCard tis = TimeFlowServiceUtils.getTimeCardById(id);
                    String isid = tis.getIsid();
                    if (checkedCache.contains(isid)) {
                        continue;
                    }
                    InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
                    // A missing snippet is skipped without being cached, so a later card with the
                    // same isid fetches it again.
                    if (null == infoSnippet) {
                        continue;
                    }
                    //1. 信息精灵原始数据的大小
                    boolean isEnableUnsc = InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate());
                    // The stored dsize counts only when the snippet's template enables
                    // unstructured data and the value is a Long; any other type adds nothing.
                    if (isEnableUnsc) {
                        Object dsize = infoSnippet.getMainstruct().get("dsize");
                        if (null != dsize && dsize instanceof Long) {
                            totalSize += (long) dsize;
                        }
                    }
                    //2. 信息精灵json的大小
                    totalSize += lDataConverter.EntityToJson(infoSnippet).toString().getBytes().length;

                    // The limit is tested after each snippet, so the loop stops at the first one
                    // that crosses it, without looking at the rest.
                    if (totalSize > allowSize) {
                        // The warning is queued onto the Swing event thread. shareByType then
                        // returns with ChooseShareTypeFrame, if any, still open.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                showAlertFrame(
                                        String.format(adapterUtil.getLocalString(
                                                        "TimeFlow_Share_Tip_EmailShare_OutSize"),
                                                50),
                                        ConfirmType.WARN);
                            }
                        });
                        return;
                    }
                    // An isid is cached only after it has been fully counted.
                    checkedCache.add(isid);
                }
            }

        }
        if (canShare) {
            // 检测成功，进入分享人选择界面
            if (this.chooseShareTypeFrame != null) {
                // The chooser closes only on success, so after any failed check above the user can
                // still pick the other type.
                this.chooseShareTypeFrame.close();
            }
            // ShareJob reads this flag to pick the channel, and addShareRecord reads it to pick
            // the record list.
            model.setIsDordeniaCloudType(shareType);
            // A new ShareFrame is built on each pass, so reaching this point again after
            // "GoChooseShareType" replaces the frame that was closed there.
            shareFrame = new ShareFrame(model, this);
            shareFrame.setFrameClass(lockingFrame.getFrameClass());
            shareFrame.setFrameIcon(lockingFrame.getFrameIcon());

            setPage(shareFrame.getSharePanel());

            // When joinWay is 3, the OK button, which leads back to the type chooser, is hidden.
            // Otherwise it carries "GoChooseShareType".
            if (3 == model.getJoinWay()) {
                shareFrame.getBtnOk().setVisible(false);
            } else {
                shareFrame.getBtnOk().setActionCommand("GoChooseShareType");
                shareFrame.getBtnOk().addActionListener(this);
            }


            // The Cancel button carries "DoShare" and the Close button "CloseShareFrame"; the
            // dispatch goes by these commands, not by the button names.
            shareFrame.getBtnCancel().setActionCommand("DoShare");
            shareFrame.getBtnClose().setActionCommand("CloseShareFrame");
            shareFrame.getBtnCancel().addActionListener(this);
            shareFrame.getBtnClose().addActionListener(this);
            shareFrame.open();
            shareFrame.lockFrame(lockingFrame);
        }

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Compares the command with equals, so an event with a null command would throw here.
        if (e.getActionCommand().equals("ChooseShareType")) {
            boolean shareType = this.chooseShareTypeFrame.isDordeniaCloudType();
            // isInit is set to false when the user goes back via "GoChooseShareType". Only then
            // does a change of type against the model's stored type clear the note and contacts
            // kept from the other type.
            if (!model.isInit()) {
                if (shareType != model.isIsDordeniaCloudType()) {
                    model.setShareNote("");
                    model.getListContact().clear();
                }
            }
            this.shareByType(shareType);
        } else if (e.getActionCommand().equals("GoChooseShareType")) {
            // keepValue is called before close, while the panel still exists, and the existing
            // ChooseShareTypeFrame is reopened and locked again rather than rebuilt.
            model.setInit(false);
            shareFrame.getSharePanel().keepValue();
            shareFrame.close();
            chooseShareTypeFrame.open();
            chooseShareTypeFrame.lockFrame(lockingFrame);
        } else if (e.getActionCommand().equals("DoShare")) {
            // getValue returns whether the panel's input is valid; when it is not, nothing is
            // sent.
            boolean isValid = shareFrame.getSharePanel().getValue();
            if (isValid) {
                if (model.isHasTodo()) {
                    int checkShareMaxSize = InfoShareUtils.checkShareMaxSize(model.getTimecardIds(),
                            model.isIsAttachImage());
                    if (checkShareMaxSize == -1) {
                        showAlertFrame(adapterUtil.getLocalString("Cloud_Msg_Unknown_Err_Tip"),
                                ConfirmType.WARN);
                        return;
                    } else if (checkShareMaxSize != 0) {
                        showAlertFrame(
                                String.format(adapterUtil.getLocalString(
                                        "TimeFlow_Share_Btn_UnsupportSize"), checkShareMaxSize),
                                ConfirmType.WARN);
                        return;
                    }
                }
                // Event code -1 shows the waiting state before the job is queued; the job ends
                // with code 1 from shareComplete, or code 2 for contacts without an account.
                model.setReturnmsg(adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
                model.fireShareModelChanged(new ShareModelChangeEvent(-1, this));
                FixedThreadPool.getInstance().execute(new ShareJob());
            }
        } else if (e.getActionCommand().equals("CloseShareFrame")) {
            shareFrame.close();
        } else if (e.getActionCommand().equals("RETRY")) {
            model.setReturnmsg(adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
            model.fireShareModelChanged(new ShareModelChangeEvent(-1, this));
            model.getTimecardIds().clear();

            List<String> collect = model.getFailList().stream().map(TimeCard::getId).collect(Collectors.toList());
            model.getTimecardIds().addAll(collect);

            FixedThreadPool.getInstance().execute(new ShareJob());
        } else if (e.getActionCommand().equals("COPY_SHARE_LINK")) {
            copyShareLink();
        }
    }

    //继续共享Job
    public void continieShare() {
        // Called after a job reported, with event code 2, contacts that have no cloud account.
        // Those contacts are removed from the recipients and continueShare is set, so the next
        // ShareJob skips that check and sends straight away.
        model.setReturnmsg(adapterUtil.getLocalString("TimeFlow_Share_Tip_Waiting"));
        model.fireShareModelChanged(new ShareModelChangeEvent(-1, this));
        model.getListContact().removeAll(model.getNoDordeniaAccountContacts());
        model.setContinueShare(true);
        FixedThreadPool.getInstance().execute(new ShareJob());
    }

    public void copyShareLink() {
        // For 2000 ms the Cancel button becomes a disabled "copied" label, then the timer restores
        // the text and enables it again.
        shareFrame.getBtnCancel()
                .setText(adapterUtil.getLocalString("Share_Button_CopyShareLinkSuc"));
        shareFrame.getBtnCancel().setEnabled(false);
        shareFrame.updateAttachImage(false);
        // Fallback name used in the copied text when PipsUserManageService has no current user.
        String username = "慧影";
        PipsUser user = PipsUserManageService.getInstance().getCurrentUser();
        if (user != null) {
            username = user.getUserName();
        }
        // The localized link template is formatted with the user name and placed on the system
        // clipboard.
        ClipboardUtils.setClipboardString(String
                .format(adapterUtil.getLocalString("Share_ShareLink"), username));

        // A Swing Timer repeats by default, so the listener stops its own timer on the first tick.
        // The restore runs once, on the event thread.
        final Timer timer = new Timer(2000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((Timer) e.getSource()).stop();
                shareFrame.getBtnCancel()
                        .setText(adapterUtil.getLocalString("Share_Button_CopyShareLink"));
                shareFrame.getBtnCancel().setEnabled(true);
            }
        });

        timer.start();
    }

    //通知共享完成，改变视图，显示界面。
    public void shareComplete() {
        // Event code 1 signals completion; listeners read the success and failure lists and tips
        // from the model. It is fired from the ShareJob worker thread.
        model.fireShareModelChanged(new ShareModelChangeEvent(1, this));
    }

    private void showAlertFrame(String msg, ConfirmType type) {
        // The empty anonymous subclass creates a plain OAlertFrame, which is always locked to
        // lockingFrame after it opens.
        OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
                "TimeFlowFrame", msg, type) {
        };
        alertdialog.open();
        alertdialog.lockFrame(lockingFrame);
    }

    /**
     * Each submission creates a new ShareJob, so these per-run lists and maps start empty. The
     * three email lists each get one entry per distinct exported snippet, in the same order.
     */
    class ShareJob implements Runnable {
        // 依照含有附件的info,分别相邻存放：标题、列表、附件地址列表。
        private List<String> emailTitleList = new ArrayList<String>();
        private List<String> emailContentList = new ArrayList<String>();
        private List<String> emailAttachPathList = new ArrayList<String>();

        /**
         * Snippet cache keyed by isid. exportInfoToLocal fills it on the email path and getBody on
         * the cloud path, and addShareRecord reads it back.
         */
        private Map<String, InfoSnippet> infoSnippets = new HashMap<String, InfoSnippet>();
        // 邮件共享已处理的isid顺序，用于添加分享记录
        private List<String> mailSharedOrder = new ArrayList<String>();
        // 云共享已处理的isid顺序，用于添加分享记录
        private List<String> cloudSharedOrder = new ArrayList<String>();
        /**
         * Cards fetched by exportInfoToLocal, repeats included. On the email path they are added
         * as one block to either the success list or the failure list.
         */
        private List<TimeCard> timeCardList = new ArrayList<TimeCard>();

        @Override
        public void run() {
            // The channel flag is read once, so the whole run uses one path even if the model
            // changes meanwhile.
            boolean isDordeniaCloudType = model.isIsDordeniaCloudType();
            try {
                boolean shareRet = false;
                // Results from the previous run are cleared first. "RETRY" therefore has to copy
                // failList before this point.
                model.getSucList().clear();
                model.getFailList().clear();
                if (isDordeniaCloudType) {
                    // On a first attempt, recipients are checked for cloud accounts. If any lack
                    // one, event code 2 is fired and the method returns before shareComplete, so
                    // that event is the only notification for this run.
                    if (!model.isContinueShare()) {
                        boolean checkRet = model
                                .checkNoDordeniaAccountContacts(model.getListContact());
                        OriLog.getLogger(getClass()).info("ContactApp checkNoDordeniaAccountContacts over");
                        if (!checkRet) {
                            OriLog.getLogger(getClass()).info("ContactApp Has NoDordeniaAccountContacts");
                            model.fireShareModelChanged(new ShareModelChangeEvent(2, this));
                            return;
                        }
                    }

                    shareRet = shareByDordeniaCloud();
                } else {
                    shareRet = shareByEmail();
                }

                // Share and usage records are written only when at least one card succeeded, or
                // when the cloud path found every invitee already a member.
                if (shareRet) {
                    // 4. 添加分享历史记录
                    addShareRecord();
                    // 5. 添加使用记录
                    addUsageRecordToContact(isDordeniaCloudType);
                }
                // 6. 完成交互反馈处理提示
            } catch (Exception ex) {
                // Exceptions from either path are logged and swallowed, and shareComplete still
                // fires below, so the UI always leaves the waiting state.
                logger.error(OriLog.logStack(ex));
            }
            shareComplete();
        }

        private boolean shareByDordeniaCloud() throws JSONException {
            // Sends one TransMessage per selected card. It returns true when at least one send
            // succeeded, or when joinWay is 3 and every recipient is already a member, in which
            // case nothing is sent.
            List<String> infoIds = model.getTimecardIds();
            infoSnippets.clear();

            StringBuilder successTitle = new StringBuilder();
            StringBuilder failTitle = new StringBuilder();

            DordeniaCloudUser cloudUser = CloudUserManageService
                    .getInstance().getCurrentUser();
            List<OContactItem> contacts = model.getListContact();
            // receiverObj holds semicolon-separated ids under "id" and a "name" object keyed by
            // those ids, as the filtering below uses them.
            JSONObject receiverObj = CloudUtils.getCloudAddressFromContactItem(contacts);
            //将已经加入的成员剔除
            StringBuilder receiverIds = new StringBuilder();
            JSONObject receiverName = receiverObj.optJSONObject("name");
            // For joinWay 3, recipients who are already members are dropped from both the id list
            // and the name object. For example, ids "u1;u2;u3" with member u2 give receiverIds
            // "u1;u3", and u2 is removed from the names.
            if (model.getJoinWay() == 3) {
                String userIds = receiverObj.optString("id");
                String[] userIdArr = userIds.split(";");
                for (String uId : userIdArr) {
                    if (isExistInMembers(uId)) {
                        receiverName.remove(uId);
                    } else {
                        if (receiverIds.toString().isEmpty()) {
                            receiverIds.append(uId);
                        } else {
                            receiverIds.append(";").append(uId);
                        }
                    }
                }
                if (receiverIds.toString().isEmpty()) {
                    return true;
                }
            }

            for (String id : infoIds) {
                TimeCard tis = TimeFlowServiceUtils.getTimeCardById(id);
                String shareNote = model.getShareNote();

                // Sender is sent both as the user id and as a JSON object that maps that id to the
                // user's full name.
                TransMessage message = new TransMessage();
                message.setSubject(tis.getTitle());
                message.setChannel("timeflow");
                message.setSenderId(cloudUser.getUserId());
                JSONObject senderObj = new JSONObject();
                senderObj.put(cloudUser.getUserId(), cloudUser.getFullName());
                message.setSender(senderObj);
                if (model.getJoinWay() == 3) {
                    message.setReceiverId(receiverIds.toString());
                    message.setReceiver(receiverName);
                } else {
                    message.setReceiverId(receiverObj.optString("id"));
                    message.setReceiver(receiverObj.optJSONObject("name"));
                }
                StringBuilder title = new StringBuilder();
                // getBody returns null only for card types other than 1, 3 and 5; such cards are
                // counted as failures without any send.
                JSONObject body = getBody(tis, title);
                if (null == body) {
                    model.getFailList().add(tis);
                    failTitle.append(tis.getTitle()).append(",");
                    continue;
                }
                message.setBody(body);
                message.setDescription(shareNote);
                // Type 5 cards send lesson attachments with message version "0.2". Type 3 cards
                // attach images only when the model asks for it. Everything else uses version
                // "0.1" with no attachments.
                if (tis.getType() == 5) {
                    message.setAttachments(InfoShareUtils.getShareAttachments(
                            infoSnippets.get(tis.getIsid()), cloudUser));
                    message.setMsgVersion("0.2");
                } else if (tis.getType() == 3 && model.isIsAttachImage()) {
                    message.setAttachments(InfoShareUtils.getShareAttachmentsByTF(
                            infoSnippets.get(tis.getIsid()), cloudUser));
                    message.setMsgVersion("0.1");
                } else {
                    message.setMsgVersion("0.1");
                }

                // Card types 3, 1 and 5 map to push types 3, 5 and 6, sent as {"push":{"type":n}}
                // in extra; other types send no extra.
                Integer pushType = null;
                if (tis.getType() == 3) {
                    pushType = 3;
                } else if (tis.getType() == 1) {
                    pushType = 5;
                } else if (tis.getType() == 5) {
                    pushType = 6;
                }
                if (null != pushType) {
                    JSONObject extra = new JSONObject();
                    JSONObject push = new JSONObject();
                    extra.put("push", push);
                    push.put("type", pushType);
                    message.setExtra(extra);
                }
                String sendRet = CloudUtils.sendTransMessage(message);
                // A null or empty reply from sendTransMessage counts as a failure; any other reply
                // counts as success.
                if (sendRet == null || sendRet.isEmpty()) {
                    model.getFailList().add(tis);
                    // Type 5 tips use the localtitle that getBody wrote into title, not the card
                    // title.
                    if (tis.getType() == 5) {
                        failTitle.append(title).append(",");
                    } else {
                        failTitle.append(tis.getTitle()).append(",");
                    }
                    logger.error("share by cloud failed : " + sendRet);
                } else {
                    model.getSucList().add(tis);
                    // A non-blank share note goes out as a separate comment message only for cards
                    // that are neither type 1 nor type 5. Since other types never get a body, in
                    // practice that means type 3.
                    if (tis.getType() != 5 && tis.getType() != 1) {
                        if (null != shareNote && !shareNote.trim().isEmpty()) {
                            CommuMessage commuMessage = getCommentMessage(message, shareNote);
                            CommuService.getInstance().sendMessage(commuMessage);
                        }
                    }

                    // In the joinWay 3 case, one invite tip opens for each successful card.
                    if (model.getJoinWay() == 3) {
                        showInviteFinishTipFrame(tis.getType());
                    }
                    if (tis.getType() == 5) {
                        successTitle.append(title).append(",");
                    } else {
                        successTitle.append(tis.getTitle()).append(",");
                    }
                    logger.info("share by cloud success : " + sendRet);
                }
            }

            // Both tips are joined with commas, and the trailing one is removed. For example,
            // "A,B," becomes "A,B". Tips are set only when there is at least one title.
            if (successTitle.length() > 0) {
                successTitle.deleteCharAt(successTitle.length() - 1);
                model.setSharedSucTip(successTitle.toString());
            }
            if (failTitle.length() > 0) {
                failTitle.deleteCharAt(failTitle.length() - 1);
                model.setSharedFailTip(failTitle.toString());
            }
            return successTitle.length() > 0 ? true : false;
        }

        private boolean isExistInMembers(String id) {
            // A linear scan comparing member user ids with equals; a null or empty member list
            // means not a member.
            List<CommuMember> members = model.getMembers();
            if (members == null || members.isEmpty()) {
                return false;
            }
            for (CommuMember mem : members) {
                if (mem.getUserId().equals(id)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 显示邀请已发出的提示
         */
        private void showInviteFinishTipFrame(int type) {
            String tipWord = null;
            if (type == 3) {
                tipWord = adapterUtil.getLocalString("TimeFlow_Contacts_Todo_VistFinishTip");
            } else {
                tipWord = adapterUtil.getLocalString("TimeFlow_Contacts_Memorial_VistFinishTip");
            }
            OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
                    "TimeFlowFrame", tipWord, ConfirmType.OK);
            alertdialog.open();
            alertdialog.lockFrame(lockingFrame);
        }

        private CommuMessage getCommentMessage(TransMessage transMessage, String shareNote) {
            // Wraps the note as {"data": note} in a text/plain CommuMessage to the same receivers,
            // with visitType 2 and bsnType 3. subjectId joins the origin user id and the data id
            // from the message body; for example, origin userid "u9" and id "c1" give "u9_c1".
            CommuMessage message = new CommuMessage();
            // content
            CommuMessageContent content = new CommuMessageContent();
            JSONObject data = new JSONObject();
            try {
                // A failure to put the note is logged, and the message is still built with
                // whatever data holds.
                data.put("data", shareNote);
            } catch (JSONException ex) {
                logger.error(OriLog.logStack(ex));
            }
            content.setBody(data);
            message.setContent(content);
            // receivers
            String receiverIds = transMessage.getReceiverId();
            if (null != receiverIds) {
                receiverIds = receiverIds.replaceAll(";", ",");
            }
            message.setReceivers(receiverIds);
            // visitType
            message.setVisitType(2);
            // sender
            String userId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
            message.setSender(userId);
            // subjectId
            JSONObject origin = transMessage.getBody().optJSONObject("data").optJSONObject("origin");
            String uId = origin.optString("userid");
            String dId = transMessage.getBody().optJSONObject("data").optString("id");
            message.setSubjectId(uId + "_" + dId);
            // bsnType
            message.setBsnType(3);
            // contentType
            message.setDataType("text/plain");
            return message;
        }

        private boolean shareByEmail() throws JSONException {
            // The email path exports first and sends only if every snippet was found. On an export
            // failure, each card fetched so far is marked failed and no mail is sent.
            boolean shareRet = false;
            logger.info("Export Info to local...");
            boolean exportInfoToLocal = exportInfoToLocal();
            logger.info("Completed export Info to local");
            if (!exportInfoToLocal) {
                model.getFailList().addAll(timeCardList);
                return false;
            }
            shareRet = sendMsg();

            return shareRet;
        }

        /**
         * All cards go out in one mail, so a single shareInfoSnippet result marks every card in
         * timeCardList either succeeded or failed together.
         */
        private boolean sendMsg() {
            try {
                logger.info("Start Append Mail Msg Content...");


                JSONObject mailData = new JSONObject();
                // 收件人列表
                String loginname = PipsUserManageService.getInstance().getCurrentUser().getFullName();

                String contacts = CloudUtils.getEmailAddressFromContactItem(model.getListContact());
                mailData.put("destpersonname", contacts);
                // 本地标题
                StringBuilder title = new StringBuilder();
                if (!emailTitleList.isEmpty()) {
                    for (int j = 0; j < emailTitleList.size(); j++) {
                        title.append(emailTitleList.get(j));
                        if (j != emailTitleList.size() - 1) {
                            title.append("，");
                        }
                    }
                }
                String localTitle = loginname + "："
                        + title;
                mailData.put("localtitle", localTitle);
                // 邮件内容
                title = new StringBuilder();
                // Content entries are joined the same way and formatted, together with the
                // sender's name, into the localized mail body template.
                if (!emailContentList.isEmpty()) {
                    for (int j = 0; j < emailContentList.size(); j++) {
                        title.append(emailContentList.get(j));
                        if (j != emailContentList.size() - 1) {
                            title.append("，");
                        }
                    }
                }
                StringBuilder content = new StringBuilder();
                content.append(String.format(
                        adapterUtil.getLocalString("TimeFlow_ShareModel_MailContent"),
                        loginname, title.toString()));

                String shareNote = model.getShareNote();
                // A non-empty note is placed after a blank line, using two system line separators.
                if (null != shareNote && !shareNote.isEmpty()) {
                    content.append(System.getProperty("line.separator"));
                    content.append(System.getProperty("line.separator"));
                    content.append(shareNote);
                }

                mailData.put("dcontent", content.toString());

                // 邮件附件
                if (!emailAttachPathList.isEmpty()) {
                    mailData.put("filelist", new ArrayList<String>(
                            emailAttachPathList));
                }

                // Rebuilds the titles with ASCII commas for the tip the UI shows. For example, [A,
                // B] gives "A,B".
                title = new StringBuilder();
                if (!emailTitleList.isEmpty()) {
                    for (int j = 0; j < emailTitleList.size(); j++) {
                        title.append(emailTitleList.get(j));
                        if (j != emailTitleList.size() - 1) {
                            title.append(",");
                        }
                    }
                }
                logger.info("Begin ShareInfo by service:OISEditorProcessor.shareInfoSnippet");
                boolean bRet = OISEditorProcessor.shareInfoSnippet(mailData);
                if (bRet) {
                    model.getSucList().addAll(timeCardList);
                    model.setSharedSucTip(title.toString());
                } else {
                    model.getFailList().addAll(timeCardList);
                    model.setSharedFailTip(title.toString());
                }
                return bRet;
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
            return false;
        }

        /**
         * 将选中卡片对应的信息精灵导出到临时目录，作为邮件附件
         */
        private boolean exportInfoToLocal() {
            // Exports one file per distinct snippet, each into its own new directory TEMP_DIR +
            // "is" + current millis. The file paths are recorded in the attachment list in the
            // same order as the title and content lists. A null id list returns true with nothing
            // exported.
            infoSnippets.clear();
            InfoSnippet infoSnippet;

            List<String> timecardIds = model.getTimecardIds();
            if (timecardIds == null) {
                return true;
            }
            for (String id : timecardIds) {
                TimeCard tis = TimeFlowServiceUtils.getTimeCardById(id);
                // The card is recorded before the repeat check, so cards that share a snippet all
                // end up in timeCardList.
                timeCardList.add(tis);

                String isid = tis.getIsid();
                logger.info("start export the " + isid + " info...");
                infoSnippet = null;
                if (!infoSnippets.containsKey(isid)) {
                    infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
                    // The first missing snippet stops the export and returns false; cards already
                    // fetched stay in timeCardList for the failure list.
                    if (null == infoSnippet) {
                        return false;
                    }
                    infoSnippets.put(isid, infoSnippet);
                    mailSharedOrder.add(isid);

                    // The same snippet yields two names: one with the false flag for the mail
                    // title list and one with the true flag for the content list.
                    emailTitleList.add(OISEditorTool.createIsFileName(infoSnippet, false));
                    emailContentList.add(OISEditorTool.createIsFileName(infoSnippet, true));

                    StringBuilder fullPath = new StringBuilder();

                    String fileName = OISEditorTool.createExportFileName(infoSnippet, true);
                    fullPath.append(TEMP_DIR);
                    fullPath.append("is").append(String.valueOf(System.currentTimeMillis()))
                            .append(File.separator);
                    File tempFile = new File(fullPath.toString());
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                    fullPath.append(fileName);

                    // 添加邮件附件列表
                    emailAttachPathList.add(fullPath.toString());

                    // The snippet is tagged with the email channel and the default mail account
                    // before being written to the attachment path.
                    infoSnippet.setDeliveryChannelType(ChannelType.EMAIL);
                    infoSnippet.setDeliveryChannelAccount(OISEditorProcessor
                            .getDefaultEMailAccount());
                    OISEditorProcessor.exportInfoSnippet(infoSnippet, fullPath.toString());

                    logger.info("completed export the " + isid + " info");
                }
            }

            return true;
        }

        private void addShareRecord() {
            // Writes one ShareRecord per isid in the list for the current channel. Both channels
            // use the email address string of the contacts as the person name. isids whose snippet
            // is not cached are skipped, and any exception is logged.
            try {
                String contacts = CloudUtils.getEmailAddressFromContactItem(model.getListContact());
                List<String> orderList = null;
                if (model.isIsDordeniaCloudType()) {
                    // getBody appends an isid each time it builds a body, before the send, while
                    // the mail list holds each isid only once.
                    orderList = cloudSharedOrder;
                } else {
                    orderList = mailSharedOrder;
                }
                if (null != orderList) {
                    for (String infoId : orderList) {
                        InfoSnippet infoSnippet = infoSnippets.get(infoId);
                        if (infoSnippet == null) {
                            continue;
                        }
                        ShareRecord record = new ShareRecord();
                        record.setPersonname(contacts);
                        record.setLabeltime(new Date());
                        if (model.isIsDordeniaCloudType()) {
                            record.setSharechannel(adapterUtil.getLocalString("TimeFlow_ShareModel_ShareRecord_DordeniaCloud"));
                        } else {
                            record.setSharechannel(adapterUtil
                                    .getLocalString("TimeFlow_ShareModel_ShareRecord_Channel"));
                        }
                        // The optional applyevent, applyproc and destorganization properties are
                        // copied only when present and are cast to String.
                        if (null != infoSnippet.getProperty().get("applyevent")) {
                            record.setApplyevent((String) infoSnippet.getProperty().get("applyevent"));
                        }
                        if (null != infoSnippet.getProperty().get("applyproc")) {
                            record.setApplyproc((String) infoSnippet.getProperty().get("applyproc"));
                        }
                        if (null != infoSnippet.getProperty().get("destorganization")) {
                            record.setDestorganization((String) infoSnippet.getProperty().get("destorganization"));
                        }
                        record.setShareFormat(0);
                        OISEditorProcessor.addIsShareRecord(infoSnippet.getId(), record);
                    }
                }
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        }

        private void addUsageRecordToContact(boolean isCloudShare) {
            // Adds a usage record to each contact that has a non-empty contact id and an info id,
            // stamped with the current Pips user's full name and a system call type for cloud or
            // email. Contacts without a contact id are skipped silently, and those without an info
            // id are logged as errors.
            String cydowuser = PipsUserManageService.getInstance().getCurrentUser().getFullName();

                List<OContactItem> listContact = model.getListContact();
                for (int i = 0; i < listContact.size(); i++) {
                    String infoId = null;
                    OContactItem contactItem = listContact.get(i);
                    if (contactItem.getContactId() == null || contactItem.getContactId().isEmpty()) {
                        continue;
                    }
                    if (null != contactItem.getContact()) {
                        infoId = contactItem.getContact().getInfoId();
                    }
                    if (infoId != null && !infoId.isEmpty()) {
                        UseRecord userecord = new UseRecord();
                        userecord.setDestpersonname(cydowuser);
                        if (isCloudShare) {
                            userecord.setSyscall(SysCallType.SYSTEM_2_CLOUD_SHARE_INFO);
                        } else {
                            userecord.setSyscall(SysCallType.SYSTEM_1_EMAIL_SHARE_INFO);
                        }
                        userecord.setLabeltime(new Date());
                        userecord.setUseFormat(0);
                        OISEditorProcessor.addIsLocalRecord(infoId, userecord);
                    } else {
                        logger.error("add usagerecord to contact " + contactItem
                                .getContact() + " failed,infoId is " + infoId);
                    }
                }

        }

        /**
         * 构造云共享的消息体。待办事项附带图片时datastructurestate=2，否则为1；
         * 不支持的卡片类型返回null
         */
        private JSONObject getBody(TimeCard tis, StringBuilder title) throws JSONException {

            // Resolves the snippet from the cache, fetching and caching it on a miss. It returns
            // an empty body, not null, when the card is null or the snippet cannot be found.
            // Otherwise the isid is appended to cloudSharedOrder before the body is built by card
            // type.
            JSONObject retBody = new JSONObject();
            JSONObject data = new JSONObject();
            InfoSnippet info = null;
            if (tis == null) {
                return retBody;
            }
            if (!infoSnippets.containsKey(tis.getIsid())) {
                info = OISEditorProcessor.getInfoSnippet(tis.getIsid(), "", false);
                if (info != null) {
                    infoSnippets.put(tis.getIsid(), info);
                }
            } else {
                info = infoSnippets.get(tis.getIsid());
            }
            if (info == null) {
                return retBody;
            }
            cloudSharedOrder.add(tis.getIsid());

            MainStruct mainstruct = info.getMainstruct();

            if (tis.getType() == 3
                    || tis.getType() == 1) {

                // The first parent id of the snippet's node is sent as "type". The data "id" is
                // the id of the main card that shares this card's pipsid.
                Percnode pcnode = OISEditorProcessor.getPercNode("", info.getNodeid(), false, false);
                List<String> idList = pcnode.getParentIdList();
                String type = idList.get(0);
                // Single quotes in pipsid are doubled before being embedded in the condition; for
                // example, pipsid a'b gives "pipsid = 'a''b' and ismaincard = 1".
                List<TimeCard> mainCard = TimeFlowServiceUtils.getTimeCardByCondition("pipsid = '"
                        + String.valueOf(tis.getPipsid()).replace("'", "''")
                        + "' and ismaincard = 1");
                String id = mainCard.get(0).getId();
                // Dates are sent as epoch milliseconds, and null dates are left out of data.
                if (null != tis.getCreateTime()) {
                    data.put("createtime", tis.getCreateTime().getTime());
                }
                if (null != tis.getUpdateTime()) {
                    data.put("updatetime", tis.getUpdateTime().getTime());
                }

                // 云共享处理
                if (tis.getType() == 1) {
                    // id
                    data.put("id", id);
                    // type
                    data.put("type", type);
                    // 本地标题
                    data.put("localtitle", tis.getTitle());
                    // calenderType
                    data.put("calendartype", tis.getCalendarType());
                    // comment
                    data.put("comment", mainstruct.get("note"));
                    // xxx纪念日/xx周年
                    Object commemortimeObj = mainstruct.get("commemortime");
                    // mainstruct date values such as commemortime and labeltime are cast to Date
                    // and sent as epoch milliseconds, and are omitted when absent. Other
                    // mainstruct values are put as they are.
                    if (null != commemortimeObj) {
                        Date commemortime = (Date) commemortimeObj;
                        data.put("commemortime", commemortime.getTime());
                    }
                    // 提醒时间
                    data.put("remindtime", mainstruct.get("beforetimelen"));
                    // 创建人
                    data.put("affipersonal", mainstruct.get("affipersonal"));
                    // 记录人
                    data.put("destpersonname", mainstruct.get("destpersonname"));
                    // 对方姓名
                    data.put("eventname", mainstruct.get("eventname"));
                    // 对方职务
                    data.put("procname", mainstruct.get("procname"));
                    // 创建时间
                    Object createdtimeObj = mainstruct.get("labeltime");
                    if (null != createdtimeObj) {
                        Date createdtime = (Date) createdtimeObj;
                        data.put("createdtime", createdtime.getTime());
                    }
                } else {
                    // id
                    data.put("id", id);
                    // type
                    data.put("type", type);
                    // procname[biz:1256]=项目名称:[procname]
                    if (type.equals("1256")) {
                        // procname is sent only when the first parent id equals "1256".
                        data.put("procname", mainstruct.get("procname"));
                    }
                    // title
                    data.put("title", tis.getTitle());
                    // starttime

                    data.put("start", tis.getStart().getTime());
                    // starttimetype
                    data.put("starttimetype", tis.getStartTimeType());
                    // endtime

                    data.put("end", tis.getEnd().getTime());
                    // endtimetype
                    data.put("endtimetype", tis.getEndTimeType());
                    // endremindtime
                    data.put("endremindtime", tis.getAfterTimeLen());
                    // createby
                    data.put("createby", mainstruct.get("affipersonal"));
                    // destpersonname
                    data.put("destpersonname", mainstruct.get("destpersonname"));
                    // connectby
                    data.put("connectby", mainstruct.get("labelpersonname"));
                    // connectphone
                    data.put("connectphone", mainstruct.get("phoneno"));
                    // remindtime
                    data.put("remindtime", mainstruct.get("beforetimelen"));
                    // location
                    data.put("location", tis.getAddress());
                    // comment
                    data.put("comment", mainstruct.get("note"));

                    // cycle_type格式为cycleid或cycleid-selection
                    if (null != mainstruct.get("cycle_type")) {
                        // cycle_type holds "cycleid" or "cycleid-selection". For example, "11-2"
                        // gives cycleid 11, and then cycletype carries the unit, frequency and
                        // selection "2". "3-5" gives cycleid 3 with only selection "5". A value
                        // that splits into more than two parts leaves cycleid 0 with no selection.
                        // Unit and frequency default to 0.
                        JSONObject cycle = new JSONObject();

                        String cycleType = (String) mainstruct.get("cycle_type");
                        Date cycleendtime = (Date) mainstruct.get("cycle_endtime");
                        int cType = 0;
                        if (null != mainstruct.get("cycle_unit")) {
                            cType = (int) mainstruct.get("cycle_unit");
                        }
                        int cFrequency = 0;
                        if (null != mainstruct.get("cycle_frequency")) {
                            cFrequency = (int) mainstruct.get("cycle_frequency");
                        }
                        String[] cycleTypeArr = cycleType.split("-");
                        int cycleid = 0;
                        String selection = null;
                        if (cycleTypeArr.length == 1) {
                            // A non-numeric cycle id throws NumberFormatException out of getBody,
                            // which ends the whole run in ShareJob.run's catch.
                            cycleid = new Integer(cycleTypeArr[0]);
                        } else if (cycleTypeArr.length == 2) {
                            cycleid = new Integer(cycleTypeArr[0]);
                            selection = cycleTypeArr[1];
                        }
                        cycle.put("cycleid", cycleid);
                        if (cycleid == 11) { // 动态重复
                            JSONObject subJson = new JSONObject();
                            subJson.put("type", cType);
                            subJson.put("frequency", cFrequency);
                            subJson.put("selection", selection);
                            cycle.put("cycletype", subJson);
                        } else {
                            if (null != selection && !selection.isEmpty()) {
                                JSONObject subJson = new JSONObject();
                                subJson.put("selection", selection);
                                cycle.put("cycletype", subJson);
                            }
                        }
                        // A missing cycle end time is sent as 0.
                        if (null != cycleendtime) {
                            cycle.put("cycleendtime", cycleendtime.getTime());
                        } else {
                            // 无结束时间
                            cycle.put("cycleendtime", 0);
                        }
                        data.put("cycle", cycle);
                    } else {
                        // 无重复
                        JSONObject cycle = new JSONObject();
                        // Without cycle_type, the cycle is sent as cycleid 1 with end time 0.
                        cycle.put("cycleid", 1);
                        cycle.put("cycleendtime", 0);
                        data.put("cycle", cycle);
                    }
                }
                String userId = CloudUserManageService.getInstance().getCurrentUser().getUserId();

                //origin信息，如果没有则默认给自己
                if (tis.getOrigin() != null && tis.getOrigin().length() > 0) {
                    data.put("origin", tis.getOrigin());
                } else {
                    JSONObject origin = new JSONObject();
                    origin.put("userid", userId);
                    data.put("origin", origin);
                }

                //分享来源
                JSONObject presrc = new JSONObject();
                // presrc records the model's joinWay and the current cloud user as the share
                // source.
                presrc.put("way", model.getJoinWay());
                presrc.put("userid", userId);
                data.put("presrc", presrc);

                //时光属性
                if (tis.getMoreFields() != null && tis.getMoreFields().length() > 0) {
                    data.put("morefields", tis.getMoreFields());
                }

                // handleSendData turns data into the outer body, then action "share" and transcode
                // "1" are set on it. data itself is put under "data" at the end, replacing any
                // value already stored under that key.
                retBody = ShareVersionHandler.handleSendData(data);
                retBody.put("action", "share");
                retBody.put("transcode", "1");

                // datastructurestate is set only for type 3 cards: 2 when images are attached and
                // 1 otherwise.
                if (tis.getType() == 3) {
                    if (model.isIsAttachImage()) {
                        retBody.put("datastructurestate", 2);
                    } else {
                        retBody.put("datastructurestate", 1);
                    }
                }
                //data
                retBody.put("data", data);
            } else if (tis.getType() == 5) {
                // Type 5 (lesson) cards fill the caller's title buffer from the snippet's
                // localtitle. shareByDordeniaCloud uses that text instead of the card title in its
                // success and failure tips.
                title.append((String) info.getMainstruct().get("localtitle"));
                // The lesson share view from InfoShareUtils is added into data before the same
                // wrapping, and a localized type display name is added.
                data.append(InfoShareUtils.getLessonInfoShareView(info));

                retBody = ShareVersionHandler.handleSendData(data);
                retBody.put("action", "share");
                retBody.put("transcode", "1");

                //data
                retBody.put("data", data);
                //typedispname
                retBody.put("typedispname",
                        adapterUtil.getLocalString("TimeFlow_Share_Lesson_TypeDispname"));

            } else {
                // Any other card type has no cloud body; the caller counts it as failed.
                return null;
            }

            return retBody;
        }

    }


    public ShareModel getModel() {
        return model;
    }


    /**
     * Replaces the model; every later step and each ShareJob read this field anew when they run.
     */
    public void setModel(ShareModel model) {
        this.model = model;
    }


    public ChooseShareTypeFrame getChooseShareTypeFrame() {
        return chooseShareTypeFrame;
    }

    public void setChooseShareTypeFrame(ChooseShareTypeFrame chooseShareTypeFrame) {
        this.chooseShareTypeFrame = chooseShareTypeFrame;
    }

    public SharePanel getPage() {
        return page;
    }

    public void setPage(SharePanel page) {
        this.page = page;
    }

    public ShareFrame getShareFrame() {
        return shareFrame;
    }

    public void setShareFrame(ShareFrame shareFrame) {
        this.shareFrame = shareFrame;
    }

    public OBaseFrame getLockingFrame() {
        return lockingFrame;
    }

    /**
     * Must be called before startShare or shareByType, since both read the frame class and icon
     * from this frame and lock their windows to it.
     */
    public void setLockingFrame(OBaseFrame lockingFrame) {
        this.lockingFrame = lockingFrame;
    }

    public UIAdapterUtil getAdapterUtil() {
        return adapterUtil;
    }

    public void setAdapterUtil(UIAdapterUtil adapterUtil) {
        this.adapterUtil = adapterUtil;
    }


}
