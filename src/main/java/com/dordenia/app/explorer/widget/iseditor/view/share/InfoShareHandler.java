/*
 * Shares one InfoSnippet by first letting the user pick a channel in a ChooseShareTypeFrame, then
 * opening a share editor for cloud or email. The cloud path needs a logged-in user and the email
 * path a default mail account; each runs its size check on a FixedThreadPool thread and posts
 * every window back to the Swing thread. When the editor fires event type 8, the chooser is
 * reopened through shareInfoSnippet(true, ...) with the contacts and note gathered so far.
 * isDordeniaCloud remembers the last confirmed channel across these round trips, so a switch of
 * channel drops the carried note. After a successful cloud share from an OISEditor parent, a commu
 * invite is offered.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * 信息单元共享处理类
 *
 */
public class InfoShareHandler {
    /**
     * 共享信息单元
     */
    private InfoSnippet info;

    /**
     * 界面资源工具
     */
    private UIAdapterUtil adapter;

    /**
     * 分享目的选择框
     */
    private ChooseShareTypeFrame chooseChannel;

    /**
     * 共享目标是否是云资源池
     */
    private Boolean isDordeniaCloud = null;

    /**
     * 父窗体
     */
    private OBaseFrame parentFrame;

    /**
     *构造器
     * @param info 等待共享的InfoSnippet对象
     * @param parentFrame 父窗体
     */
    public InfoShareHandler(InfoSnippet info, OBaseFrame parentFrame) {
        this.info = info;
        this.parentFrame = parentFrame;
        this.adapter = UIAdapterUtil.getInstance();
    }

    /**
     * 开始共享
     */
    public void startShare() {
        // A first call passes isLast false, so the network check runs and a new chooser is built.
        this.shareInfoSnippet(false, null, "");
    }

    public InfoSnippet getInfo() {
        return info;
    }

    public void setInfo(InfoSnippet info) {
        this.info = info;
    }

    public OBaseFrame getParentFrame() {
        return parentFrame;
    }

    public void setParentFrame(OBaseFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    /**
     * 分享信息单元
     *
     * @param isLast 是否是最后一步
     */
    private void shareInfoSnippet(boolean isLast, List<OContactItem> items, String note) {
        // The network check is skipped when coming back from an editor, since the user has already
        // passed it once.
        if (!isLast && !NetWorkManager.isInternetReachable()) {
            OISEditorTool.showAlertFrame(this.parentFrame, adapter.getLocalString("ISEditor_Share_Tip_NoNetWork"), OConfirmFrame.ConfirmType.WARN);
            return;
        }

        // On return from an editor the existing chooser is reused instead of rebuilt; a brand-new
        // chooser is made on a first call or if none exists yet.
        if (!isLast || this.chooseChannel == null) {
            this.chooseChannel = new ChooseShareTypeFrame(adapter.getLocalString("ISEditor_Share_Type_ChooseType"), adapter.getLocalString("ISEditor_Share_Type_ChooseTypeTip"));
        }
        this.chooseChannel.refreshVipStatus();

        // 注册事件
        ActionListener[] ls = this.chooseChannel.getBtnYes().getActionListeners();
        for (ActionListener l : ls) {
            this.chooseChannel.getBtnYes().removeActionListener(l);
        }
        this.chooseChannel.getBtnYes().addActionListener(e -> {
            // 共享方式变更时不沿用之前的附言
            boolean dordeniaCloud = this.chooseChannel.isDordeniaCloudType();
            boolean changeCloudType = false;
            // isDordeniaCloud stays null until the first confirm, so the first choice never counts as
            // a change. Example: cloud first, back, then email gives changeCloudType true and the
            // note is dropped.
            if (this.isDordeniaCloud == null) {
                this.isDordeniaCloud = dordeniaCloud;
            }
            else {
                changeCloudType = this.isDordeniaCloud != dordeniaCloud;
                this.isDordeniaCloud = dordeniaCloud;
            }

            // Cloud branch: the login check comes before closing the chooser, so after logging in
            // the user can confirm again from the same chooser.
            if (dordeniaCloud) {
                // The chooser stays open while the user logs in. isDordeniaCloud is already updated,
                // so confirming the same type again is not a change.
                if (!DordeniaUtil.isLogin()) {
                    DordeniaUtil.showLoginFrame(parentFrame);
                    return;
                }
                this.chooseChannel.close();

                // Only this one snippet is converted to an IsView, and inOneGroup is passed as
                // false.
                List<IsView> isViews = new ArrayList<>();
                isViews.add(OISEditorProcessor.transformInfoSnippet(info));
                shareInfoByCloud(items, isViews,false, changeCloudType ? "" : note);
            } else {
                // Without a default mail account, a confirm frame is shown over the chooser, which
                // stays open; its OK button asks the OriSetting app to select the channel settings
                // page.
                if (!OISEditorProcessor.hasDefaultEMailAccount()) {
                    OConfirmFrame alertFrame = new OConfirmFrame(
                            adapter.getGlobalString("Global_Title_Alert"),
                            "",
                            adapter.getLocalString("ISEditor_SendMsg_Tip_NoDefaultMail"),
                            OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, true}) {
                        @Override
                        public void btnOkClick() {
                            this.close();
                            HashMap msg = new HashMap();
                            msg.put("itemid", "OriChannel.ChannelSettingPage");
                            OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
                        }
                    };
                    alertFrame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_Add"));
                    alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));
                    OISEditorTool.showDialogInDialog(this.chooseChannel, alertFrame);
                    return;
                }

                this.chooseChannel.close();
                this.shareInfoByEmail(items, changeCloudType ? "" : note);
            }
        });
        OISEditorTool.showDialogInDialog(this.parentFrame, this.chooseChannel);
    }

    /**
     * 获取信息单元的大小（包含非结构化数据）
     */
    private long getTotalDataSize(IsView view) {
        // For a group, the sizes of the child views are added up and the group's own dsize is not
        // counted; otherwise only the view's own dsize is used.
        long ret = 0;
        if (view.isGroup()) {
            for (IsView isView : view.getIsViews()) {
                long dsize = OISEditorTool.getInfoUnstruDataSize(isView.get("dsize"));
                ret += dsize;
            }
        }
        else {
            ret = OISEditorTool.getInfoUnstruDataSize(view.get("dsize"));
        }
        return ret;
    }

    /**
     * 分享信息到云资源池
     */
    private void shareInfoByCloud(List<OContactItem> items, List<IsView> isViews,  boolean inOneGroup, String note) {
        // The size check runs off the Swing thread; both the alert and the editor are posted back
        // with invokeLater.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long totalSize = 0L;
                    long allowSize = InfoDataTransUtil.getShareMaxSize(ChannelType.CYDOWCLOUD);
                    for (IsView isView : isViews) {
                        // 判断分享信息单元大小能否上传成功
                        totalSize += getTotalDataSize(isView);
                    }
                    // Only a strictly larger total is refused, so a total equal to the limit
                    // passes; the message shows the limit divided by 1024 twice, e.g. 20971520
                    // gives 20.
                    if(totalSize > allowSize){
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                OAlertFrame oAlertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), null,
                                        String.format(adapter.getLocalString("ISEditor_Tip_CloudShare_OutSize"), allowSize / 1024L / 1024L),
                                        OConfirmFrame.ConfirmType.WARN);
                                oAlertFrame.open();
                                oAlertFrame.lockFrame(parentFrame);
                            }
                        });
                        return;
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            OISEditorFactory factory = new OISEditorFactory();
                            HashMap<String, Object> initdata = new HashMap<String, Object>();
                            initdata.put("isid", info.getId());
                            initdata.put("isviews", isViews);
                            initdata.put("share_by_dordenia", true);
                            initdata.put("in_one_group", inOneGroup);
                            // Carried-over contacts are reused only when the first one is of the
                            // cloud-or-mobile type; otherwise defaults are taken from the
                            // snippet's destination person.
                            if (items != null && !items.isEmpty() &&items.get(0).getContactChannelType().equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE)) {
                                initdata.put("init_contactitem", items);
                            } else {
                                initdata.put("init_contactitem", OISEditorTool.getContactItemOfDestPerson(info, OContactChannelType.CYDOWCLOUD_OR_MOBILE));
                            }
                            // init_note is set only for a non-empty note, so a note dropped on a
                            // channel change leaves the key out.
                            if (!StringUtils.isEmpty(note)) {
                                initdata.put("init_note", note);
                            }
                            ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.SHARE, initdata);

                            factory.getOISEditorView().addISEditorListener(e -> {
                                // 8：返回选择共享方式；9：共享完成
                                if (e.getType() == 8) {
                                    List<OContactItem> itemsExist = null;
                                    String note = "";
                                    if (e.getData() != null) {
                                        Map<String, Object> eventData = (Map) e.getData();
                                        itemsExist = (List) eventData.get("contacts");
                                        note = (String) eventData.get("note");
                                    }
                                    // Event 8 reopens the chooser with isLast true, carrying the
                                    // editor's contacts and note; with no event data they are null
                                    // and empty.
                                    shareInfoSnippet(true, itemsExist, note);
                                } else if (e.getType() == 9) {
                                    OISEditorShareModel shareModel = (OISEditorShareModel) factory.getOISEditorView().getParentModel();

                                    // With no successful recipients, nothing follows the share.
                                    if(shareModel.getSucList().isEmpty()){
                                        return;
                                    }
                                    // The commu invite is offered only when the parent frame is an
                                    // OISEditor.
                                    if (parentFrame instanceof OISEditor) {
                                        List<OContactItem> listContact = shareModel.getListContact();
                                        CommuTool.inviteCommuAfterShareOneInfo(
                                                parentFrame, info.getId(), listContact, new CommuTool.CommuInviteCallback() {
                                                    @Override
                                                    public void invite(CommuRoom room, List<OContactItem> contacts) {
                                                        CommuTool.openISEditorAndCommuRoomDoInvite(info.getId(), room, contacts);
                                                    }
                                                });
                                    }

                                }
                            });
                            editor.open();
                            editor.lockFrame(parentFrame);
                            clearFocusOwnerForShare(editor);
                        }
                    });
                }
                catch (Exception ex){
                    // Only exceptions thrown on the pool thread are caught and logged; code inside
                    // the invokeLater runnables runs later and is not covered.
                    OriLog.getLogger(InfoShareHandler.class).error(OriLog.logStack(ex));
                }

            }
        });
    }

    /**
     * 分享信息到邮箱
     */
    private void shareInfoByEmail(List<OContactItem> items, String note) {
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The id list holds only this snippet's id, but the loop below keeps a running
                // total over the whole list.
                List<String> isids = new ArrayList<>();
                isids.add(info.getId());

                long totalSize = 0L;
                long allowSize = InfoDataTransUtil.getShareMaxSize(ChannelType.EMAIL);
                LDataConverter lDataConverter = new LDataConverter();
                for (String isid : isids) {
                    // The snippet is loaded again by id; if it cannot be loaded it is skipped and
                    // adds nothing to the total.
                    InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
                    if(infoSnippet == null){
                        continue;
                    }
                    // Unstructured data counts only when the snippet's template enables it.
                    boolean isEnableUnsc = InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate());
                    if (isEnableUnsc) {
                        totalSize += OISEditorTool.getInfoUnstruDataSize(infoSnippet.getMainstruct().get("dsize"));
                    }
                    // The JSON form is measured in bytes using the platform's default charset.
                    totalSize += lDataConverter.EntityToJson(infoSnippet).toString().getBytes().length;
                    // The check is inside the loop, so it stops at the first id that pushes the
                    // total over the limit, again only when strictly greater.
                    if(totalSize > allowSize){
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                OAlertFrame oAlertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), null,
                                        String.format(adapter.getLocalString("ISEditor_Tip_EmailShare_OutSize"), allowSize / 1024 / 1024),
                                        OConfirmFrame.ConfirmType.WARN);
                                oAlertFrame.open();
                                oAlertFrame.lockFrame(parentFrame);
                            }
                        });
                        return;
                    }
                }

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        OISEditorFactory factory = new OISEditorFactory();
                        Map<String, Object> initdata = new HashMap<>();
                        // Unlike the cloud path, isid here is the list of ids, not a single id.
                        initdata.put("isid", isids);
                        if (items != null && !items.isEmpty() && items.get(0).getContactChannelType().equals(OContactChannelType.MAIL)) {
                            initdata.put("init_contactitem", items);
                        } else {
                            initdata.put("init_contactitem", OISEditorTool.getContactItemOfDestPerson(info, OContactChannelType.MAIL));
                        }
                        if (!StringUtils.isEmpty(note)) {
                            initdata.put("init_note", note);
                        }
                        initdata.put("ExpByOri", InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate()));
                        OISEditor isEditor = factory.createOISEditor(OISEditorFactory.OISEditorType.SHARE, initdata);

                        // Only event 8 is handled on this path, so no commu invite follows an
                        // email share.
                        factory.getOISEditorView().addISEditorListener(e -> {
                            // 8：返回选择共享方式
                            if (e.getType() == 8) {
                                List<OContactItem> itemsExist = null;
                                String note = "";
                                if (e.getData() != null) {
                                    Map<String, Object> eventData = (Map) e.getData();
                                    itemsExist = (List) eventData.get("contacts");
                                    note = (String) eventData.get("note");
                                }
                                shareInfoSnippet(true, itemsExist, note);
                            }
                        });
                        isEditor.open();
                        isEditor.lockFrame(parentFrame);
                        clearFocusOwnerForShare(isEditor);
                    }
                });
            }
        });
    }

    /**
     * 清理焦点所有权并恢复焦点
     */
    private void clearFocusOwnerForShare(ONormalFrame editor) {
        // The work is queued with invokeLater, so it runs after the events already pending from
        // opening the editor; it clears the global focus owner and then restores focus within the
        // editor.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
                FrameUtil.restoreSubcomponentFocus(editor);
            }
        });
    }
}
