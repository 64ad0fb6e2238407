/*
 * Turns a received shared-info message into saved info snippets in the user's own node tree.
 * saveMessage checks on a pool thread that the payload's datatype is known and its minimum version
 * is supported, then picks a starting node path. It then opens a path chooser, whose OK check and
 * selection listeners keep the shared field percPath current. Once a leaf is accepted,
 * loadMessageAttachmentAndStartSave downloads the first attachment, resolves it into snippets and
 * opens an import editor; that editor's save event marks the message, records the saved ids,
 * offers to open the first one and sends a receipt. Worker-thread failures are passed to the event
 * thread and mapped to alerts by handleSaverExcetion.
 */
package com.dordenia.app.explorer.share;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.transmit.ExplorerTransmitUtils;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneListener;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoDataTransUtil;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Each instance serves one message. saveMessage must run first, because it fills percPath and
 * localtitle before the chooser is built and the later steps read them.
 */
public class ExplorerNewMsgSaver {
    private Logger log = OriLog.getLogger(ExplorerNewMsgSaver.class);
    private TransMessage message;
    private ShareNewMsgFrame msgFrame;
    private String noticeId;
    /**
     * When true, a successful save also sets the message's transmit status to 2.
     */
    private boolean thenGiveupMessage;

    private UIAdapterUtil adapterUtil;
    /**
     * Holds the payload's "infoid" for a single info or its "groupid" for a group.
     * appendInfoSnippet stamps it into any snippet that has no source, so it is set before that
     * method runs.
     */
    private String srcInfoId;
    /**
     * Target node path. It is first set by saveMessage, then moved by resetCurModelPath to leaf
     * selections in the chooser, and finally set to the path reported by the chooser's completion
     * event.
     */
    private String percPath;
    private String localtitle;

    /**
     * Result of resolving the attachment. It is kept so its temp files can be deleted when the
     * import editor reports event type 3.
     */
    private IsFileResolverData isFileResolverData = null;

    /**
     * Failure categories that handleSaverExcetion maps to alert texts. Only UNSUPPORTED,
     * VERSIONTOOLOW and NODEDISABLED get their own text; the rest share the generic save-failed
     * alert.
     */
    private enum SaverErrType {
        UNSUPPORTED, VERSIONTOOLOW, NODEDISABLED, NOATTACHMENTS, LOADFAILED, CREATEFAILED
    }

    /**
     * Carries a category and an optional payload. For NODEDISABLED the payload must be a String
     * array of at least three entries: a node id, then two arguments for the alert text.
     */
    private class SaverException extends Exception{
        SaverErrType errType;
        Object data;
        public SaverException(SaverErrType errType, String message) {
            this(errType, message, null);
        }

        public SaverException(SaverErrType errType, String message, Object data) {
            super(message);
            this.errType = errType;
            this.data = data;
        }
    }

    /**
     * The constructor only stores references; nothing is loaded or shown until saveMessage is
     * called.
     */
    public ExplorerNewMsgSaver(TransMessage message, ShareNewMsgFrame msgFrame, String noticeId, boolean thenGiveupMessage) {
        this.message = message;
        this.msgFrame = msgFrame;
        this.noticeId = noticeId;
        this.thenGiveupMessage = thenGiveupMessage;
        this.adapterUtil = UIAdapterUtil.getInstance();
    }

    private void showWaiting(boolean show) {
        this.msgFrame.showWaiting(show);
    }

    private String getDefaultPercpath() {
        return OISEditorProcessor.getDefaultPercPath();
    }

    /**
     * 检查数据载荷的版本号格式是否合适
     */
    public boolean checkDataVersion(int datatype, int minVer) {
        // The supported version is 1 for every datatype, so the result depends only on minVer. For
        // example, minVer 1 returns true and minVer 2 returns false.
        int curVer = 1;
        if(datatype == 0) {
            curVer = 1;
        }
        else if(datatype == 1 || datatype == 2) {
            curVer = 1;
        }

        if(curVer < minVer){
            return false;
        }
        return true;
    }

    /**
     * Validation and node lookup run on a FixedThreadPool thread, so the message frame shows its
     * waiting state until the chooser is about to open.
     */
    public void saveMessage() {
        showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    // The datatype code is mapped to an InfoType. An unknown code gives null,
                    // which is rejected as UNSUPPORTED before any node lookup.
                    JSONObject dataJson = message.getBody().optJSONObject("data");
                    int datatype = dataJson.optInt("datatype");
                    InfoType infotype = InfoType.getInfoTypeByCode(datatype);
                    if (infotype == null) {
                        throw new SaverException(SaverErrType.UNSUPPORTED, "Unsupported datatype : " + datatype);
                    }
                    // --------检查小版本信息-------
                    int minVer = 1;
                    // minVer stays 1 when "version" is absent or null, or when it has no "min";
                    // only an explicit "min" can raise it.
                    if(!dataJson.isNull("version")) {
                        JSONObject version = dataJson.optJSONObject("version");
                        if (version != null && !version.isNull("min")){
                            minVer = version.optInt("min");
                        }
                    }
                    if(!checkDataVersion(datatype, minVer)){
                        throw new SaverException(SaverErrType.VERSIONTOOLOW, "version too low : " + dataJson.toString());
                    }
                    // ----------------------------
                    // ----------检查基础信息节点---------
                    String infocat = dataJson.optString("infocat");
                    // localtitle is kept for the chooser's file-name field that choosePipsPath
                    // builds.
                    localtitle = dataJson.optString("localtitle");

                    // First try the exact node named by infocat. If it is missing, fall back to
                    // its parent node. The default path is used when the parent is also missing,
                    // is disabled, or has no children, and when the exact node is a category in no
                    // folder of the life tree.
                    Percnode percNode = OISEditorProcessor.getPercNode("", infocat, false, false);
                    if(percNode == null) {
                        // The parent path of infocat is turned back into a node id. That lookup
                        // passes true as the last flag, unlike the exact lookup above.
                        String needCheckNode = PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(infocat));
                        percNode = OISEditorProcessor.getPercNode("", needCheckNode, false, true);
                        if(percNode == null) {
                            percPath = getDefaultPercpath();  //如果没有找到可用节点，那么使用默认节点
                        }
                        else if(percNode.isIsDisabled()) {
                            percPath = getDefaultPercpath();  //如果节点已禁用，那么使用默认节点
                        }
                        else {
                            String parentPath = PercNodeHelper.getLifePath(percNode.getFullPathList());
                            if(percNode.getChildrenIdList() == null || percNode.getChildrenIdList().isEmpty()) {
                                percPath = getDefaultPercpath();  //如果节点下没有子节点，那么使用默认节点
                            }
                            else {
                                // The first child id in bracket form is appended to the parent's
                                // life path. For example, a parent life path P and first child id
                                // c give P + "[c]".
                                percPath = parentPath + "["+ percNode.getChildrenIdList().get(0) + "]"; //或者使用父节点下的第一个子节点作为默认存储位置
                            }
                        }
                    }
                    else {
                        // Even when the exact node is found, its life path is used only if it lies
                        // in the life dimension; otherwise percPath falls back to the default.
                        percPath = PercNodeHelper.getLifePath(percNode.getFullPathList());
                        if(!PercNodeHelper.isLifeDimension(percPath)) {
                            percPath = getDefaultPercpath();  //信息类别节点不在生活内容树中，使用默认节点
                        }
                    }

                    // ---------------------------------------

                    // --------以下是加信息过程-----------
                    showWaiting(false);

                    // The distinct attachment formats are collected here so the chooser's OK check
                    // can test them against the chosen node.
                    List<String> allFileFormat = getAllFileFormats(dataJson);
                    choosePipsPath(allFileFormat);
                }catch (Exception e) {
                    //在事件线程中处理异常
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Any failure in this job, SaverException or otherwise, is handled on
                            // the event thread. That handler also clears the waiting state.
                            handleSaverExcetion(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * 回执接口
     * 默认使用消息接收时间
     * @param receiveMessage 已收到的消息
     * @return 生成的回执消息
     */
    public TransMessage createReceiptMessage(TransMessage receiveMessage) {
        // Returns null when there is no logged-in user, when the current user sent the original
        // message, or when anything throws. The caller sends the receipt only when the result is
        // non-null.
        try {
            DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
            // 如果获取不到当前用户，或当前用户等于消息发送方，返回null
            if(cloudUser == null || receiveMessage.getSenderId().equals(cloudUser.getUserId())) {
                return null;
            }

            // Builds a new message back to the original sender on the "explorer" channel, with the
            // same subject so the two can be matched.
            TransMessage message = new TransMessage();
            //复制主题以对应原消息
            message.setSubject(receiveMessage.getSubject());
            message.setChannel("explorer");
            message.setSenderId(cloudUser.getUserId());
            JSONObject senderObj = new JSONObject();
            senderObj.put(cloudUser.getUserId(), cloudUser.getFullName());
            message.setSender(senderObj);

            // Sender and receiver are swapped: the original sender id and sender object become the
            // receiver.
            message.setReceiverId(receiveMessage.getSenderId());
            message.setReceiver(receiveMessage.getSender());

            // 设置消息内容
            JSONObject body = getReceiptBody(receiveMessage);
            message.setBody(body);
            message.setMsgVersion("0.1");

            // 设置推送
            Integer pushType = 12;//信息接收回执
            JSONObject extra = new JSONObject();
            JSONObject push = new JSONObject();
            extra.put("push", push);
            push.put("type", pushType);
            // The push title uses the user's full name, or the user id when the name is empty,
            // followed by the localized receipt suffix.
            String title = StringUtils.isEmpty(cloudUser.getFullName())?cloudUser.getUserId():cloudUser.getFullName();
            title = title + " " + adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PosTitle");

            push.put("title", title);
            String content = adapterUtil.getGlobalString("MessageCenter_Message_Receipt_PreContent") + receiveMessage.getSubject();

            push.put("content", content);

            message.setExtra(extra);

            return message;
        }
        catch (Throwable ex) {
            // Throwable is caught here, so even errors end in a logged stack trace and a null
            // return.
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Produces {version:{cur:1,min:1}, data:{title, sendTime}, action:"receipt", transcode:"1"}.
     * sendTime is the original message's receive time in epoch milliseconds.
     */
    private JSONObject getReceiptBody(TransMessage receiveMessage) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("title", receiveMessage.getSubject());
        long currentTime = receiveMessage.getReceiveTime().getTime();
        data.put("sendTime", currentTime);

        // The data object has no "morefields", so handleSendData only wraps it with the version
        // block here.
        JSONObject retBody = handleSendData(data);
        retBody.put("action", "receipt");
        retBody.put("transcode", "1");
        retBody.put("data", data);
        return retBody;
    }

    /**
     * Wraps data with a version block of cur 1 and min 1, and moves the entries of "morefields" up
     * into data itself. The data passed in is changed in place.
     */
    public JSONObject handleSendData(JSONObject data){
        JSONObject handledData = new JSONObject();
        try {
            JSONObject version = new JSONObject();
            version.put("cur", 1);
            version.put("min", 1);
            handledData.put("version", version);

            // Example: {title:"t", morefields:{a:1}} becomes {title:"t", a:1}. A morefields key
            // with the same name as an existing key overwrites it.
            if(!data.isNull("morefields")){
                // If "morefields" is not a JSONObject, the cast throws after the entry was already
                // removed. The catch then logs it and returns only the version block, without
                // "data".
                JSONObject morefields = (JSONObject)data.remove("morefields");
                Iterator<String> it = morefields.keys();
                while (it.hasNext()){
                    String next = it.next();
                    data.put(next, morefields.opt(next));
                }
            }
            handledData.put("data", data);
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
        return handledData;
    }

    /**
     * Resolves a display name for a user id: the local social cache first, then the cloud. If
     * neither finds the user, the id itself is returned.
     */
    public static String getTitle(String senderId){
        String ret = senderId;
        SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(senderId);
        if(socialUser == null) {
            socialUser = SocialNetService.getInstance().getUserFromCloudByUserId(senderId);
        }
        if(socialUser != null) {
            ret = socialUser.getFullName();
        }
        return ret;
    }

    /**
     * Returns each distinct non-empty "dformat" in first-seen order. The comparison is
     * case-sensitive, so "PDF" and "pdf" are both kept until imSelectPathCompleted lowercases
     * them.
     */
    private List<String> getAllFileFormats(JSONObject dataJson){
        List<String> ret = new ArrayList<>();
        int datatype = dataJson.optInt("datatype");
        // Datatype 0 carries a single "unstruct" object; every other datatype carries an "infos"
        // array whose entries may each have one.
        if(datatype == 0) {
            if(!dataJson.isNull("unstruct")){
                JSONObject unstructJson = dataJson.optJSONObject("unstruct");
                if(!unstructJson.optString("dformat").isEmpty()){
                    ret.add(unstructJson.optString("dformat"));
                }
            }
        }
        else {
            if(!dataJson.isNull("infos")){
                JSONArray infos = dataJson.optJSONArray("infos");
                // Entries without an "unstruct" object are skipped, so an empty or all-structured
                // array gives an empty list.
                for(int i = 0; i < infos.length(); i ++){
                    JSONObject unstructJson = infos.optJSONObject(i).optJSONObject("unstruct");
                    if(unstructJson != null) {
                        String dformat = unstructJson.optString("dformat");
                        if(!dformat.isEmpty() && !ret.contains(dformat)) {
                            ret.add(dformat);
                        }
                    }
                }
            }
        }
        return ret;
    }

    private void choosePipsPath(List<String> allFileFormat) {
        // The tree pane starts at "[1]", while the chooser's own path starts at percPath.
        String treePath = "[1]";
        OPipsSelectFilesWindow imFileWin = new OPipsSelectFilesWindow(adapterUtil.getLocalString("Share_NewMsgFrame_FileChoose_Title"), percPath, 1, adapterUtil.getLocalString("Pips_ImExport_ExFileNameLabel"), true, localtitle, adapterUtil.getLocalString("Pips_ImExport_Next"), true, false, "", false, false);
        imFileWin.setIconifiable(false);
        imFileWin.setTreePath(treePath);
        imFileWin.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/explorer/logo/pips.png")));
        imFileWin.setFrameClass("OriExplorerFrame");
        // Tree changes and path-selector picks both go through resetCurModelPath, so only leaf
        // paths replace percPath.
        imFileWin.getTreePane().addListeners(new OPipsTreePaneListener() {
            @Override
            public void treeChange(OPipsTreePaneEvent optpe) {
                resetCurModelPath(optpe.getPerPath().getPath());
            }
        });
        imFileWin.getPathSelector().addListeners(new OPathSelectorListener() {
            @Override
            public void pathSelected(OPathSelectorEvent opse) {
                resetCurModelPath(opse.getPath());
            }
        });

        // The window's own OK handler is removed so that imSelectPathCompleted can check the node
        // before the window closes.
        imFileWin.getBtnOK().removeActionListener(imFileWin);
        // percPath is read when the button is clicked, so the check uses the last leaf path
        // chosen, not the value at setup time.
        imFileWin.getBtnOK().addActionListener(e -> imSelectPathCompleted(imFileWin, percPath, allFileFormat));

        // Fires after a checked OK. The reported path becomes percPath before the attachment is
        // loaded and resolved.
        imFileWin.addListeners(new OPipsSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
                log.info("imFileWin actionCompleted,create and open OISEditor");
                percPath = opsfwe.getPath();
                loadMessageAttachmentAndStartSave(opsfwe);
            }
        });
        // The chooser is shown as a dialog over the message frame.
        OISEditorTool.showDialogInDialog(this.msgFrame, imFileWin);
    }

    /**
     * 检查是否可以存储，如果不能，则给出警告
     */
    private void imSelectPathCompleted(OPipsSelectFilesWindow imFileWin, String path, List<String> allFileFormat) {
        // A non-leaf path does nothing, so the window stays open until a leaf is chosen.
        if (PercNodeHelper.isLeaf(path)) {
            Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(path));
            List<String> enableFileFormatsWithIS = InfoSnippetHelper.getEnableFileFormatsWithIS(istpl);
            List<String> canImportFiles = new ArrayList<>();
            List<String> notImportFiles = new ArrayList<>();
            // Formats are lowercased before testing them against the node template's enabled
            // formats. Example: enabled ["pdf"] and formats ["PDF","doc"] give can ["pdf"] and not
            // ["doc"].
            for (String fileFormat : allFileFormat) {
                fileFormat = fileFormat.toLowerCase();
                if (enableFileFormatsWithIS.contains(fileFormat)) {
                    canImportFiles.add(fileFormat);
                } else {
                    notImportFiles.add(fileFormat);
                }
            }
            // Both branches warn and keep the window open; they differ only in how the unsupported
            // formats are written. One format is shown alone, several are joined with commas.
            if (allFileFormat.size() == 1 && !notImportFiles.isEmpty()) {
                String message = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_NodeNotSupport"), notImportFiles.get(0));
                nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message, imFileWin);
            } else if (allFileFormat.size() != 1 && !notImportFiles.isEmpty()) {
                String message = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_NodeNotSupport"), Utils.changeListToString(notImportFiles, "", ","));
                nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message, imFileWin);
            } else {
                // check the vip rights if in the insurance node
                if (PercNodeHelper.isInsuranceRecordNode(path)) {
                    if (!ExplorerVipUtils.isVip() && !ExplorerVipUtils.hasFuncAccess("004003001")) {
                        ExplorerVipUtils.lookVipRights("004003001"); // if is not VIP, show the dialog to open VIP
                        return;
                    }
                }
                // This is reached only when every format is supported, including when there are
                // none. Insurance-record nodes also need VIP or the function access code;
                // otherwise the rights dialog is shown and the window stays open.
                imFileWin.close();
                imFileWin.notifyListeners();
                imFileWin.updatePathUsageRecord();
            }
        }
    }

    /**
     * 弹出所选对象为空或类型不符的提示
     */
    private void nullSelectedAlert(String title, String message, OBaseFrame frame) {
        // The alert is locked to the given frame, not to the message frame.
        OAlertFrame alertdialog = new OAlertFrame(title,"OriExplorerFrame", message, OConfirmFrame.ConfirmType.WARN);
        alertdialog.open();
        alertdialog.lockFrame(frame);
    }

    /**
     * Runs on a pool thread after the chooser completes; it uses percPath as finally set by the
     * completion listener.
     */
    private void loadMessageAttachmentAndStartSave(OPipsSelectFilesWindowEvent opsfwe) {
        showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try{
                    JSONObject dataJson = message.getBody().optJSONObject("data");
                    int datatype = dataJson.optInt("datatype");
                    InfoType infotype = InfoType.getInfoTypeByCode(datatype);

                    // Only the first attachment is downloaded. A missing or empty list stops here
                    // with NOATTACHMENTS.
                    if(message.getAttachments() == null || message.getAttachments().isEmpty()) {
                        throw new SaverException(SaverErrType.NOATTACHMENTS, "DordeniaChannelMessage attachments is empty : " + message.getMsgid());
                    }
                    // The download returns a local path; null or empty is treated as LOADFAILED.
                    String attachmentPath = TransmitService.getInstance().loadMessageAttachment(message.getMsgid(), message.getAttachments().get(0).getAttachId(), null);
                    if(attachmentPath == null || attachmentPath.isEmpty()) {
                        throw new SaverException(SaverErrType.LOADFAILED, "Attachment load failed : " + message.getMsgid());
                    }
                    // Both percpath and switchpath start as the chosen node.
                    HashMap<String, Object> initdata = new HashMap<>();
                    initdata.put("percpath", percPath);
                    initdata.put("switchpath", percPath);

                    // A SINGLE payload must resolve to one snippet, and any other type to a
                    // non-empty list. Each snippet is stamped by appendInfoSnippet before being
                    // handed to the editor.
                    if(infotype.equals(InfoType.SINGLE)) {
                        srcInfoId = dataJson.optString("infoid");
                        isFileResolverData = OISEditorProcessor.resolveToInfoSnippetByNodeid(percPath, attachmentPath);
                        InfoSnippet willSaveInfo = isFileResolverData.getInfo();
                        if(willSaveInfo == null) {
                            throw new SaverException(SaverErrType.CREATEFAILED, "resolveToInfoSnippet failed : " + message.getMsgid());
                        }
                        appendInfoSnippet(willSaveInfo);
                        initdata.put("infosnippet", willSaveInfo);
                    }
                    else  {
                        srcInfoId = dataJson.optString("groupid");
                        isFileResolverData = OISEditorProcessor.resolveGroupFile(percPath, attachmentPath);
                        List<InfoSnippet> willSaveInfo = isFileResolverData.getInfoList();
                        if(willSaveInfo == null || willSaveInfo.isEmpty()) {
                            throw new SaverException(SaverErrType.CREATEFAILED, "resolveGroupFile failed : " + message.getMsgid());
                        }

                        willSaveInfo.forEach(info -> appendInfoSnippet(info));
                        initdata.put("infosnippets", willSaveInfo);
                    }

                    // A group chosen in the window decides the import mode by its own kind and
                    // passes the group id. Otherwise the payload's type decides, passing the
                    // resolved group's name for serial or version groups, and any other case falls
                    // back to a single import.
                    if(opsfwe.isInGroup() && opsfwe.getGroupView() != null){
                        IsView groupView = opsfwe.getGroupView();
                        if (groupView.isSerialGroup()) {
                            initdata.put("sequenceimport", true);
                            initdata.put("sergroupid", groupView.getId());
                        }else if (groupView.isVersionGroup()) {
                            initdata.put("versionimport", true);
                            initdata.put("vergroupid", groupView.getId());
                        } else {
                            initdata.put("singleimport", true);
                        }
                    }
                    else if(infotype.equals(InfoType.GROUP_SERIAL)) {
                        initdata.put("sequenceimport", true);
                        initdata.put("sergroupname", isFileResolverData.getGroup().getGroupName());
                    }
                    else if(infotype.equals(InfoType.GROUP_VERSION)) {
                        initdata.put("versionimport", true);
                        initdata.put("vergroupname", isFileResolverData.getGroup().getGroupName());
                    }
                    else  {
                        initdata.put("singleimport", true);
                    }

                    showWaiting(false);
                    showImportDialog(initdata);
                }catch (Exception e) {
                    //在事件线程中处理异常
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            handleSaverExcetion(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds the sender details that mark this as a shared import, then opens the import editor. Its
     * listener is attached after open().
     */
    private void showImportDialog(HashMap<String, Object> initdata){
        OISEditorFactory factory = new OISEditorFactory();
        initdata.put("import_share_info", true); //这是扩展的selection页面用来显示发信人信息的标志
        initdata.put("sender", this.message.getSender());
        initdata.put("senderid", this.message.getSenderId());
        OISEditor imEditor =  factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT_INFO, initdata);
        imEditor.open();
        factory.getOISEditorView().addISEditorListener(e -> {
            // Event type 3 only removes the resolver's temp files.
            if(e.getType() == 3) {
                // delete the temp files of the resolved data
                if(this.isFileResolverData != null) {
                    this.isFileResolverData.deleteTempFiles();
                }
            }
            else if (e.getType() == 0) {
                // Event type 0 is the save: it closes the message frame, optionally marks the
                // message, and then handles the saved ids.
                this.msgFrame.close();

                if(this.thenGiveupMessage) {
                    ExplorerTransmitUtils.changeTransMessageStatus(this.message.getMsgid(), 2);
                }

                // The event data is cast to a list of saved info ids. An empty list skips the
                // bookkeeping, the success frame and the receipt.
                List<String> infoids = (List<String>)e.getData();
                if(!infoids.isEmpty()) {
                    try {
                        JSONObject bizData = new JSONObject();
                        // The ids are stored comma-joined on the message, for example ["a","b"]
                        // gives "a,b". A JSON failure is logged and does not stop the success
                        // frame or the receipt.
                        bizData.put("infoids", StringUtils.join(infoids, ","));
                        ExplorerTransmitUtils.updateMessageBizData(this.message.getMsgid(), bizData);    //修改消息业务信息
                    }catch (JSONException ex) {
                        log.error(OriLog.logStack(ex));
                    }

                    // Only the first saved id is offered for opening.
                    showSaveSucFrame(infoids.get(0));

                    // 回执逻辑
                    TransMessage receiptMessage = createReceiptMessage(message);
                    // The receipt is sent only if createReceiptMessage returned a message, so none
                    // is sent for messages the user sent to themselves.
                    if(receiptMessage != null) {
                        TransmitService.getInstance().sendMessage(receiptMessage);
                    }
                }
            }
        });

        log.info("open OISEditor IMPORT_INFO Successful");
    }

    /**
     * The Yes button is relabelled to open the saved info and offer to add the sender as a
     * contact. The Close button only shows the add-contact confirm.
     */
    private void showSaveSucFrame(String infoid){
        OConfirmFrame confirm = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OriExplorerFrame", adapterUtil.getLocalString("Share_NewMsgFrame_Tip_SaveSuc"), OConfirmFrame.ConfirmType.OK, new boolean[]{true, false, true});
        confirm.getBtnYes().setText(adapterUtil.getLocalString("Share_NewMsgFrame_Btn_Open"));
        confirm.getBtnClose().setText(adapterUtil.getLocalString("Share_NewMsgFrame_Btn_Close"));
        confirm.getBtnYes().addActionListener(e -> {
            ToolImportUtil.callExplorerOpenInfoAndAddContact(infoid, this.message);
        });
        confirm.getBtnClose().addActionListener(e -> {
            InfoDataTransUtil.showAddContactsConfirm(this.msgFrame, this.message, true);
        });
        confirm.setFrameIcon(this.msgFrame.getFrameIcon());
        confirm.open();
    }

    /**
     * Marks a snippet as coming from this share. An existing source keeps its other fields and
     * gets type 3 and channel "OriExplorer"; a missing one is created from srcInfoId.
     */
    private void appendInfoSnippet(InfoSnippet infoSnippet) {
        InfoSource source = infoSnippet.getSource();
        if(source == null) {
            source = new InfoSource(this.srcInfoId, "OriExplorer", 3);
        }
        else {
            source.setSrcType(3);
            source.setSrcChannel("OriExplorer");
        }
        infoSnippet.setSource(source);
        // The archive account is the id of the currently logged-in cloud user.
        infoSnippet.setArchivedChannelType(ChannelType.CYDOWCLOUD);
        DordeniaCloudUser user = CloudUserManageService.getInstance().getCurrentUser();
        infoSnippet.setArchivedChannelAccount(user.getUserId());
    }

    /**
     * Runs on the event thread and ends the waiting state on every path; the 106 branch does this
     * before its early return.
     */
    private void handleSaverExcetion(Exception e) {
        if(e instanceof  SaverException) {
            SaverErrType errType = ((SaverException) e).errType;
            switch (errType) {
                case UNSUPPORTED: {
                    showAlertFrame(adapterUtil.getLocalString("Share_Cloud_NewMsg_Tip_UnsupportInfocat"), OConfirmFrame.ConfirmType.WARN);
                    break;
                }
                case VERSIONTOOLOW: {
                    showAlertFrame(adapterUtil.getLocalString("Share_Cloud_NewMsg_Tip_VersionTooLow"), OConfirmFrame.ConfirmType.WARN);
                    break;
                }
                case NODEDISABLED: {
                    // Data entry 0 is a node id; entries 1 and 2 fill the alert text.
                    String[] data = (String[])((SaverException) e).data;
                    OConfirmFrame confirmFrame =  new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OriExplorerFrame", String.format(adapterUtil.getLocalString("Share_Cloud_NewMsg_Tip_NodeDisabled"), data[1], data[2]), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}) {
                        @Override
                        public void btnOkClick() {
                            super.btnOkClick();
                            HashMap<String, Object> msg = new HashMap<String, Object>();
                            msg.put("itemid", "OriExplorer.PipsSettingPage");
                            // On confirm, the first parent id starting with "1" becomes the
                            // settings page refresh target. If there is none, the settings menu
                            // item opens without a refresh.
                            Percnode percNode = OISEditorProcessor.getPercNode("1", data[0], false, true);
                            for(String pId : percNode.getParentIdList()) {
                                if(!pId.startsWith("1")) {
                                    continue;
                                }
                                HashMap<String, Object> refreshData = new HashMap<>();
                                refreshData.put("contentType", 4);
                                refreshData.put("parentId", pId);
                                msg.put("refreshPage", refreshData);
                                break;
                            }
                            OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
                        }
                    };
                    confirmFrame.getBtnYes().setText(adapterUtil.getLocalString("Share_Cloud_NewMsg_Btn_Skip"));
                    confirmFrame.open();
                    confirmFrame.lockFrame(this.msgFrame);
                    break;
                }
                default: {
                    showAlertFrame(UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_SaveInfoFailed"), OConfirmFrame.ConfirmType.WARN);
                    break;
                }
            }
            // Only the message is logged for expected failures; other exceptions log the full
            // stack below.
            log.error(e.getMessage());
        }
        else {
            try{
                // Some failures carry a JSON error body as their message. If parsing fails, the
                // exception is ignored and the generic alert is shown.
                JSONObject errJson = new JSONObject(e.getMessage());
                if(!errJson.isNull("returncode")) {
                    int errCode = errJson.optInt("returncode");
                    // Return code 106 gets the load-failed text instead of the generic save-failed
                    // one.
                    if(errCode == 106) {
                        showAlertFrame(UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_LoadFailed"), OConfirmFrame.ConfirmType.WARN);
                        showWaiting(false);
                        return;
                    }
                }
            }
            catch (Exception ex){
            }
            showAlertFrame(UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_SaveInfoFailed"), OConfirmFrame.ConfirmType.WARN);
            log.error(OriLog.logStack(e));
        }
        showWaiting(false);
    }

    /**
     * Shows a titled alert locked to the message frame.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type){
        OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),"OriExplorerFrame", msg, type);
        alertdialog.open();
        alertdialog.lockFrame(this.msgFrame);
    }

    /**
     * A non-leaf path is ignored, so percPath keeps the last leaf chosen or its initial value.
     */
    private void resetCurModelPath(String path) {
        if (PercNodeHelper.isLeaf(path)) {
            this.percPath = path;
        }
    }
}
