/*
 * Saves a shared info message from a transmit channel into the local knowledge tree, in two
 * background stages joined by a path-selection window. saveMessage reads the message's "data" JSON
 * and rejects unknown datatypes or minimum versions that are too high. It works out a starting
 * tree path into the shared percPath field, then opens the selection window. Once the user picks a
 * leaf whose info template accepts every file format the message carries,
 * loadMessageAttachmentAndStartSave downloads the first attachment, resolves it into info
 * snippets, stamps their source and opens the import editor. Exceptions from either worker go back
 * to the Swing thread through handleSaverExcetion, which picks an alert by error type.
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
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.entity.TransMessageAttachment;
import com.dordenia.framework.transmit.service.TransmitService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ExplorerNewMsgSaver {
    private Logger log = OriLog.getLogger(ExplorerNewMsgSaver.class);
    private TransMessage message;
    private ReceiveDetailFrame msgFrame;
    /**
     * Message-center notice id that is removed after a successful import when thenGiveupMessage is
     * set; a null id skips the removal.
     */
    private String noticeId;
    private boolean thenGiveupMessage;
    /**
     * Shared between both stages. percPath starts from the resolved node and follows each leaf the
     * user clicks. The completion event sets it once more before the attachment is resolved
     * against it. srcInfoId is set just before appendInfoSnippet runs and becomes the source id of
     * any newly created InfoSource.
     */
    private String srcInfoId, percPath, localtitle;
    /**
     * Kept after resolution so that the editor's cancel event can delete the temporary files the
     * resolver produced.
     */
    private IsFileResolverData isFileResolverData=null;

    /**
     * Error categories that handleSaverExcetion maps to separate alerts; a category without its
     * own case gets the generic save-failed alert.
     */
    private enum SaverErrType{
        UNSUPPORTED,VERSIONTOOLOW,NODEDISABLED,NOATTACHMENTS,LOADFAILED,CREATEFAILED;
    }

    /**
     * Carries the category plus optional extra data. For NODEDISABLED the data must be a String
     * array with at least three entries: a node id followed by two values formatted into the alert
     * text.
     */
    private class SaverException extends Exception{
        SaverErrType errType;
        Object data;

        public SaverException(SaverErrType errType, String message) {
            this(errType,message,null);
        }

        public SaverException(SaverErrType errType, String message, Object data) {
            super(message);
            this.errType = errType;
            this.data = data;
        }
    }

    public ExplorerNewMsgSaver(TransMessage message, ReceiveDetailFrame msgFrame, String noticeId, boolean thenGiveupMessage) {
        this.message = message;
        this.msgFrame = msgFrame;
        this.noticeId=noticeId;
        this.thenGiveupMessage=thenGiveupMessage;
    }

    private void showWaiting(boolean show){
        msgFrame.showWaiting(show);
    }

    private String getDefaultPercpath(){
        String path= OISEditorProcessor.getDefaultPercPath();
        return path;
    }

    /**
     * Returns whether the supported data version reaches the required minimum. curVer resolves to
     * 1 for every datatype. So minVer 1 returns true, while minVer 2 returns false, which
     * saveMessage turns into a VERSIONTOOLOW error.
     */
    public boolean checkDataVersion(int datatype, int minVer){
        int curVer=1;
        if(datatype==0){
            curVer=1;
        } else if(datatype==1|| datatype==2){
            curVer=1;
        }

        if(curVer<minVer) return false;
        return true;
    }

    /**
     * Runs the first stage on the shared thread pool so the JSON checks and tree lookups do not
     * block the caller. Waiting is shown first. Any exception reaches the handler through
     * invokeLater, so alerts are built on the Swing thread.
     */
    public void saveMessage(){
        showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject dataJson=message.getBody().optJSONObject("data");

                    int datatype=dataJson.optInt("datatype");
                    InfoType infotype=InfoType.getInfoTypeByCode(datatype);
                    if(infotype==null) throw new SaverException(SaverErrType.UNSUPPORTED,"Unsupported datatype : "+datatype);
                    int minVer=1;//默认最低版本为1
                    // The version object is optional; when it or its "min" key is absent, the
                    // minimum stays 1.
                    if(!dataJson.isNull("version")) {
                        JSONObject version=dataJson.optJSONObject("version");
                        if(version!=null&&!version.isNull("min")) minVer=version.optInt("min");
                    }
                    if(!checkDataVersion(datatype,minVer))
                        throw  new SaverException(SaverErrType.VERSIONTOOLOW,"version too low : "+dataJson.toString());

                    String infocat=dataJson.optString("infocat");
                    localtitle=dataJson.optString("localtitle");
                    //判断指定percpath是否存在
                    Percnode percNode=OISEditorProcessor.getPercNode("",infocat,false,false);
                    if(percNode==null){//不存在时，根据父级地址查找，查找范围包含enableDels=true
                        // The second lookup goes through the parent node's id and includes
                        // disabled nodes. A deleted parent is therefore found and sent to the
                        // default path instead of being treated as missing.
                        String needCheckNode= PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(infocat));
                        percNode=OISEditorProcessor.getPercNode("",needCheckNode,false,true);
                        if(percNode==null){//父节点不存在，直接取默认节点的地址
                            percPath=getDefaultPercpath();
                        }else{
                            if(percNode.isIsDisabled()){// 已删除，直接取默认节点的地址
                                percPath=getDefaultPercpath();
                            }else{//取第一个子节点的地址
                                String parentPath= PercNodeHelper.getLifePath(percNode.getFullPathList());
                                if (percNode.getChildrenIdList()!=null&&!percNode.getChildrenIdList().isEmpty()) {
                                    // The first child's path is built by appending its id in
                                    // brackets. For a parent life path "[1][5]" and a first child
                                    // "7", the result would be "[1][5][7]".
                                    percPath =parentPath+"["+percNode.getChildrenIdList().get(0)+"]" ;
                                }else{
                                    percPath=getDefaultPercpath();
                                }
                            }
                        }
                    }else{
                        // The requested node exists, so its own full path list becomes the
                        // starting path.
                        percPath=PercNodeHelper.getLifePath(percNode.getFullPathList());
                    }

                    // Waiting is hidden before the selection window opens, so the user can work
                    // with that window.
                    showWaiting(false);
                    //获取要保存文件格式列表并匹配知识造粒
                    List<String> allFileFormat=getAllFileFormats(dataJson);
                    choosePipsPath(allFileFormat);
                } catch (Exception e) {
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
     * Collects the distinct, non-empty file formats the message carries. Datatype 0 holds one
     * "unstruct" object. Any other datatype holds an "infos" array whose entries each carry one,
     * so formats "doc", "pdf", "doc" yield ["doc", "pdf"]. A missing section returns an empty
     * list.
     */
    private List<String> getAllFileFormats(JSONObject dataJson){
        List<String > ret=new ArrayList<>();
        int datatype=dataJson.optInt("datatype");
        if(datatype==0){
            if(dataJson.isNull("unstruct")) return ret;
            JSONObject unstructJson=dataJson.optJSONObject("unstruct");
            if(!unstructJson.optString("dformat").isEmpty()) ret.add(unstructJson.optString("dformat"));
        }else{
            if(dataJson.isNull("infos")) return ret;
            JSONArray infos=dataJson.optJSONArray("infos");
            for(int i=0;i<infos.length();i++){
                JSONObject unstructJson=infos.optJSONObject(i).optJSONObject("unstruct");
                String dformat=unstructJson.optString("dformat");
                if(!dformat.isEmpty()&&!ret.contains(dformat)) ret.add(dformat);
            }
        }
        return ret;
    }

    /**
     * Opens the leaf-selection window at percPath, with localtitle offered as the name. Tree
     * clicks and path-selector picks both go through resetCurModelPath, so percPath follows the
     * latest leaf chosen.
     */
    private void choosePipsPath(List<String> allFileFormat) {
        String treePath = "[1]";
        final OPipsSelectFilesWindow imFileWin = new OPipsSelectFilesWindow(UIAdapterUtil.getInstance().getLocalString(
                "Share_ReceiveDetailFrame_FileChoose_Title"), percPath, 1, UIAdapterUtil.getInstance().getLocalString(
                "Pips_ImExport_ExFileNameLabel"), true, localtitle, UIAdapterUtil.getInstance().getLocalString(
                "Pips_ImExport_Next"), true, false, "", false, false);
        imFileWin.setIconifiable(false);
        imFileWin.setTreePath(treePath);
        imFileWin.setFrameIcon(new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/explorer/logo/pips.png")));
        imFileWin.setFrameClass("OriExplorerFrame");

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
        // The window's own OK handling is detached so the format check in imSelectPathCompleted
        // runs first. That method closes the window and notifies its listeners only when the check
        // passes.
        imFileWin.getBtnOK().removeActionListener(imFileWin);
        // percPath is read when the button is clicked, not when the lambda is created, so the
        // check uses the leaf the user selected last.
        imFileWin.getBtnOK().addActionListener(e -> imSelectPathCompleted(imFileWin, percPath,allFileFormat));
        imFileWin.addListeners(new OPipsSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
                log.info("imFileWin actionCompleted,create and open OISEditor");
                // The event's path overrides percPath, and the second stage resolves the
                // attachment against it.
                percPath=opsfwe.getPath();

                loadMessageAttachmentAndStartSave(opsfwe);
            }
        });
        OISEditorTool.showDialogInDialog(msgFrame,  imFileWin);
    }

    /**
     * Compares the message's formats with those the leaf's info template enables. For example,
     * formats ["doc","pdf"] against a node that enables only "doc" leave "pdf" unsupported. A
     * warning then names it and the window stays open.
     */
    private void imSelectPathCompleted(OPipsSelectFilesWindow imFileWin, String path,List<String> allFileFormat) {
        if (!PercNodeHelper.isLeaf(path)) {
        } else {
            Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(path));
            List<String> enableFileFormatsWithIS = InfoSnippetHelper.getEnableFileFormatsWithIS(istpl);
            List<String> canImportFiles=new ArrayList<>();
            List<String> notImportFiles=new ArrayList<>();
            for(String fileFormat:allFileFormat){
                if(enableFileFormatsWithIS.contains(fileFormat)) canImportFiles.add(fileFormat);
                else notImportFiles.add(fileFormat);
            }

            // With a single format the alert names that format directly; with several, the
            // unsupported ones are joined with commas.
            if (allFileFormat.size()==1&&!notImportFiles.isEmpty()) {
                String msg = UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_NodeNotSupport");
                String message = String.format(msg, notImportFiles.get(0));
                nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,
                        imFileWin);
            }else if(allFileFormat.size()!=1&&!notImportFiles.isEmpty()){
                String msg = UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_NodeNotSupport");
                String message = String.format(msg, Utils.changeListToString(notImportFiles,"",","));
                nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,
                        imFileWin);
            }else {
                // Runs only when every format is supported. notifyListeners fires the
                // actionCompleted listener added in choosePipsPath, which starts the attachment
                // stage; the path usage record is updated afterwards.
                imFileWin.close();
                imFileWin.notifyListeners();
                imFileWin.updatePathUsageRecord();
            }
        }
    }

    /**
     * The alert is locked to the given frame, here the selection window, so the user corrects the
     * choice there.
     */
    private void nullSelectedAlert(String title, String message, OBaseFrame frame) {
        OAlertFrame alertdialog = new OAlertFrame(title, "OriExplorerFrame", message,
                OConfirmFrame.ConfirmType.WARN);
        alertdialog.open();
        alertdialog.lockFrame(frame);
    }

    /**
     * Second stage, run on the thread pool. Only the first attachment is downloaded. It is
     * resolved into one snippet for SINGLE data, or into a list otherwise, and the editor's init
     * map is filled. An empty attachment list, a failed download or an empty resolve result each
     * raise a SaverException.
     */
    private void loadMessageAttachmentAndStartSave(OPipsSelectFilesWindowEvent opsfwe){
        showWaiting(true);;
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject dataJson=message.getBody().optJSONObject("data");

                    int datatype=dataJson.optInt("datatype");
                    InfoType infotype=InfoType.getInfoTypeByCode(datatype);

                    if(message.getAttachments()==null||message.getAttachments().isEmpty())
                        throw new SaverException(SaverErrType.NOATTACHMENTS,"DordeniaChannelMessage attachments is empty : "+message.getMsgid());
                    String attachmentPath= TransmitService.getInstance().loadMessageAttachment(message.getMsgid(),((TransMessageAttachment)message.getAttachments().get(0)).getAttachId(),null);
                    if(attachmentPath==null||attachmentPath.isEmpty())
                        throw new SaverException(SaverErrType.LOADFAILED,"Attachment load failed : "+message.getMsgid());

                    HashMap<String,Object> initdata=new HashMap<String, Object>();
                    // The target path and the switch path both use the leaf confirmed in the
                    // selection window.
                    initdata.put("percpath",percPath);
                    initdata.put("switchpath",percPath);

                    if(infotype.equals(InfoType.SINGLE)){
                        // srcInfoId must be set before appendInfoSnippet runs, because that method
                        // copies it into new sources. Single data takes it from "infoid", groups
                        // from "groupid".
                        srcInfoId=dataJson.optString("infoid");
                        isFileResolverData=OISEditorProcessor.resolveToInfoSnippetByNodeid(percPath,attachmentPath);
                        InfoSnippet willSaveInfo=isFileResolverData.getInfo();
                        if(willSaveInfo==null)  throw new SaverException(SaverErrType.CREATEFAILED,"resolveToInfoSnippet failed : "+message.getMsgid());

                        appendInfoSnippet(willSaveInfo);
                        initdata.put("infosnippet",willSaveInfo);
                    }else{
                        srcInfoId=dataJson.optString("groupid");
                        isFileResolverData=OISEditorProcessor.resolveGroupFile(percPath,attachmentPath);
                        List<InfoSnippet> willSaveInfo=isFileResolverData.getInfoList();
                        if(willSaveInfo==null||willSaveInfo.isEmpty()) throw new SaverException(SaverErrType.CREATEFAILED,"resolveGroupFile failed : "+message.getMsgid());

                        willSaveInfo.forEach(info->appendInfoSnippet(info));
                        initdata.put("infosnippets",willSaveInfo);
                    }

                    // When a group is chosen in the window, that group's view decides the import
                    // mode and supplies its id. Otherwise the message's infotype decides and the
                    // group name comes from the resolved file. For example, a GROUP_SERIAL message
                    // gets sequenceimport with its resolved group name.
                    if(opsfwe.isInGroup()&& opsfwe.getGroupView()!= null){
                        IsView groupView= opsfwe.getGroupView();
                        if(groupView.isSerialGroup()){
                            initdata.put("sequenceimport",true);
                            initdata.put("sergroupid",groupView.getId());
                        }else if(groupView.isVersionGroup()){
                            initdata.put("versionimport",true);
                            initdata.put("vergroupid",groupView.getId());
                        }else{
                            initdata.put("singleimport",true);
                        }
                    }else{
                        if(infotype.equals(InfoType.GROUP_SERIAL)){
                            initdata.put("sequenceimport",true);
                            initdata.put("sergroupname",isFileResolverData.getGroup().getGroupName());
                        }else if(infotype.equals(InfoType.GROUP_VERSION)){
                            initdata.put("versionimport",true);
                            initdata.put("vergroupname",isFileResolverData.getGroup().getGroupName());
                        }else{
                            initdata.put("singleimport",true);
                        }
                    }
                    showWaiting(false);
                    showImportDialog(initdata);
                } catch (Exception e) {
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
     * Opens the import editor with the prepared data plus the share flag. It then listens on the
     * factory's view for the editor's result, registering the listener after open.
     */
    private void showImportDialog(HashMap<String,Object> initdata){
        OISEditorFactory factory=new OISEditorFactory();
        initdata.put("import_share_info",true);
        OISEditor imEditor=factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT_INFO,initdata);
        imEditor.open();

        // type 3: cancelled, type 0: created
        factory.getOISEditorView().addISEditorListener(e -> {
            if (e.getType() == 3) {
                // Cancelling removes the resolver's temporary files; a null resolver skips this.
                if(isFileResolverData!=null) isFileResolverData.deleteTempFiles();
            } else if (e.getType() == 0) {
                // On creation the message frame closes. When thenGiveupMessage is set, the message
                // is also marked handled and its notice is deleted.
                msgFrame.close();
                if(thenGiveupMessage){
                    ExplorerTransmitUtils.setTransMessageHandled(message.getMsgid());
                    if(noticeId!=null) MessageCenter.getInstance().deleteMessageById(noticeId, true);
                }

                // The event data is read as the list of created info ids. Only the first id is
                // offered for opening, and an empty list shows no success frame.
                List<String> infoids=(List <String>)e.getData();
                if(!infoids.isEmpty()) {
                    showSaveSucFrame(infoids.get(0));
                }
            }
        });
        log.info("open OISEditor IMPORT_INFO Successful");
    }

    /**
     * Success prompt whose yes button is relabeled so that it opens the given info in the
     * explorer.
     */
    private void showSaveSucFrame(String infoid){
        final OConfirmFrame confirm=new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                "OriExplorerFrame",UIAdapterUtil.getInstance().getLocalString("Share_ReceiveDetailFrame_Tip_SaveSuc"),
                OConfirmFrame.ConfirmType.OK,new boolean[]{true,false,true});
        confirm.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Share_ReceiveDetailFrame_Btn_Open"));
        confirm.getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Share_ReceiveDetailFrame_Btn_Close"));
        confirm.getBtnYes().addActionListener(e-> ToolImportUtil.callExplorerOpenInfo(infoid));
        confirm.setFrameIcon(msgFrame.getFrameIcon());
        confirm.open();
    }

    /**
     * Marks a snippet as received through sharing. An existing source keeps its ids but gets
     * source type 3 and channel "OriExplorer"; a missing one is created with srcInfoId. The
     * archive channel is the cloud channel type, and the archive account is the message sender.
     */
    private void appendInfoSnippet(InfoSnippet infoSnippet){
        InfoSource source=infoSnippet.getSource();
        if(source==null){
            source=new InfoSource(srcInfoId,"OriExplorer",3);
        }else{
            source.setSrcType(3);
            source.setSrcChannel("OriExplorer");
        }
        infoSnippet.setSource(source);
        infoSnippet.setArchivedChannelType(ChannelType.CYDOWCLOUD);
        infoSnippet.setArchivedChannelAccount(message.getSenderId());
    }

    /**
     * Runs on the Swing thread. A SaverException picks an alert by its category and logs its
     * message. For any other exception, the message is parsed as JSON: returncode 106 shows the
     * load-failed alert and returns. Anything else, including text that cannot be parsed, shows
     * the generic failure and logs the stack.
     */
    private void handleSaverExcetion(Exception e){
        if(e instanceof SaverException){
            switch (((SaverException) e).errType){
                case UNSUPPORTED:
                    showAlertFrame(UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_UnsupportInfocat"), OConfirmFrame.ConfirmType.WARN);
                    break;
                case VERSIONTOOLOW:
                    showAlertFrame(UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_VersionTooLow"), OConfirmFrame.ConfirmType.WARN);
                    break;
                case NODEDISABLED:
                    // Index 0 is the node id that is looked up on confirm; indexes 1 and 2 fill
                    // the formatted message.
                    String[] data=( String[])((SaverException) e).data;
                    OConfirmFrame confirmFrame=new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                            "OriExplorerFrame", String.format(UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_NodeDisabled"),data[1],data[2]), OConfirmFrame.ConfirmType.CONFIRM,new boolean[]{true,true,false}){
                        @Override
                        public void btnOkClick() {
                            super.btnOkClick();

                            // 打开“知识造粒-知识分层”
                            HashMap<String,Object> msg=new HashMap<>();
                            msg.put("itemid","OriExplorer.PipsSettingPage");

                            Percnode percNode=OISEditorProcessor.getPercNode("1",data[0],false,true);
                            for(String pId:percNode.getParentIdList()) {
                                if(!pId.startsWith("1")) continue;
                                HashMap<String,Object> refreshData=new HashMap<>();
                                refreshData.put("contentType",4);
                                refreshData.put("parentId",pId);

                                msg.put("refreshPage",refreshData);
                                break;
                            }

                            OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
                        }
                    };
                    // The yes button is relabeled as skip, while its click still runs the
                    // btnOkClick override above.
                    confirmFrame.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Btn_Skip"));
                    confirmFrame.open();
                    confirmFrame.lockFrame(msgFrame);
                    break;
                default:
                    showAlertFrame( UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_SaveInfoFailed"), OConfirmFrame.ConfirmType.WARN);
                    break;
            }
            log.error(e.getMessage());
        }else{
            try {
                JSONObject errJson=new JSONObject(e.getMessage());
                if(!errJson.isNull("returncode")&&errJson.optInt("returncode")==106){
                    showAlertFrame( UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_LoadFailed"), OConfirmFrame.ConfirmType.WARN);
                    // This early return skips the final hide below, so waiting is hidden here as
                    // well.
                    showWaiting(false);
                    return;
                }
            }catch(Exception ex){}

            showAlertFrame( UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_SaveInfoFailed"), OConfirmFrame.ConfirmType.WARN);
            log.error(OriLog.logStack(e));
        }
        // Reached on every other path, so the waiting indicator never stays visible after an error
        // alert.
        showWaiting(false);
    }

    /**
     * Alerts are locked to msgFrame, so the message frame stays blocked until they close.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type){
        OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                "OriExplorerFrame", msg, type);
        alertdialog.open();
        alertdialog.lockFrame(msgFrame);
    }

    /**
     * Only leaf paths replace percPath; selecting a branch node leaves the previously chosen leaf
     * in place.
     */
    private void resetCurModelPath(String path) {
        if (PercNodeHelper.isLeaf(path)) {
            percPath = path;
        }
    }
}
