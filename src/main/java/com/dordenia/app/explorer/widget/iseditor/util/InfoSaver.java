/*
 * Saves an info received in a communication room into the local store, either by updating an
 * existing local info or by importing it as a new info under a node the user picks. The
 * constructor reads the room subject's extension JSON to find a default node path.
 * startSaveCommuInfo then either asks whether to update or save as new (when a local info id is
 * present) or goes straight to the node chooser. The update branch runs on a pool thread, merges
 * the cloud info into the local one, resolves title conflicts and stores it; the save-as branch
 * checks the chosen leaf node against the file formats in the data, then opens an import editor
 * whose save event links the new info to the room. Both branches end with a one-second success
 * notice, and failures of the update branch are turned into alerts by handleSaverExcetion;
 * percPath is state shared by the node chooser's listeners, its OK handler and its completion
 * listener.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrame;
import com.dordenia.app.explorer.widget.commu.CommuRoomFrameManager;
import com.dordenia.app.explorer.widget.commu.save.ChooseSaveTypeFrame;
import com.dordenia.app.explorer.widget.commu.util.CommuTool;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneListener;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuSubjectInfo;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class InfoSaver {
    private UIAdapterUtil adapterUtil;
    /**
     * Import target node path: starts as the category default and is later replaced only by leaf
     * paths from resetCurModelPath or by the path the file window reports on completion.
     */
    private String percPath;
    /**
     * Parsed subject extensions; stays null if the constructor fails to parse them.
     */
    private JSONObject dataJson;
    private OBaseFrame parentFrame;
    private CommuSubjectInfo commuSubjectInfo;
    private InfoSnippet cloudCommuInfo;
    /**
     * Id of an existing local copy; null or empty selects the save-as path in startSaveCommuInfo
     * and makes refreshCurInfo do nothing.
     */
    private String localInfoid;
    /**
     * Error kinds carried by SaverException; handleSaverExcetion gives UNSUPPORTED and
     * VERSIONTOOLOW their own alert texts and maps every other kind to the generic save-failed
     * alert.
     */
    private enum SaverErrType{
        UNSUPPORTED,VERSIONTOOLOW,NODEDISABLED,NOATTACHMENTS,LOADFAILED,CREATEFAILED
    }
    /**
     * Pairs an error kind with a message and an optional data payload; the two-argument
     * constructor passes null data.
     */
    private class SaverException extends Exception{
        SaverErrType errType;
        Object data;
        public SaverException(SaverErrType errType, String message){
            this(errType, message, null);
        }

        public SaverException(SaverErrType errType, String message, Object data){
           super(message);
           this.errType = errType;
           this.data = data;
        }
    }

    /**
     * Stores the context, then reads "infocat" from the subject's extensions to get the default
     * save path; if parsing throws, the error is only logged and both dataJson and percPath keep
     * their earlier values (null).
     */
    public InfoSaver(OBaseFrame parentFrame,CommuSubjectInfo commuSubjectInfo,InfoSnippet cloudCommuInfo,String localInfoid){
        this.parentFrame = parentFrame;
        this.commuSubjectInfo = commuSubjectInfo;
        this.cloudCommuInfo = cloudCommuInfo;
        this.localInfoid = localInfoid;
        adapterUtil = UIAdapterUtil.getInstance();

        try {
            dataJson = new JSONObject(commuSubjectInfo.getExtensions());
            String infocat =  dataJson.optString("infocat");
            percPath = CommuTool.getDefaultSavePercpath(infocat);
        }catch (Exception e){
            OISEditorTool.log.error(OriLog.logStack(e));
        }

    }

    /**
     * Entry point: with a local id, the user chooses between updating that info and saving a new
     * copy; without one, the node chooser opens directly.
     */
    public void startSaveCommuInfo(){
        if(localInfoid!=null&&!localInfoid.isEmpty()){
            ChooseSaveTypeFrame chooseFrame = new ChooseSaveTypeFrame( UIAdapterUtil.getInstance().getLocalString("Commu_SaveInfo_Tip") );
            // replace the default behaviour of the yes button
            ActionListener[] ls = chooseFrame.getBtnYes().getActionListeners();
            // Every listener is removed so that only the handler added below runs when Yes is
            // pressed, instead of the frame's own handling as well.
            for(ActionListener l:ls){
                chooseFrame.getBtnYes().removeActionListener(l);
            }
            chooseFrame.getBtnYes().addActionListener(e->{
                boolean isUpdate = chooseFrame.isUpdate();
                chooseFrame.close();
                OBaseFrame inviteframe = null;
                if(isUpdate){
                    showParentWaiting(true);
                    // The update runs on a pool thread; the waiting pane is shown before it starts
                    // and hidden once the info has been saved or the update has failed.
                    FixedThreadPool.getInstance().execute(()->{
                      try{
                        // The local info's main structure is replaced by a fresh one initialised
                        // for the same node, so the cloud content copied in next starts from the
                        // node's initial structure.
                        InfoSnippet info = OISEditorProcessor.getInfoSnippet(localInfoid,"",false);
                        InfoSnippet infoInit = OISEditorProcessor.initInfoSnippet(info.getNodeid());
                        info.setMainstruct(infoInit.getMainstruct());

                        CommuTool.updateCommuInfoToLocal(cloudCommuInfo,info);
                        // Must run before the travel record is created, because the record is
                        // built from the archive type, channel and account that appendInfoSnippet
                        // sets.
                        appendInfoSnippet(info);
                        TravelRecord record = OISEditorProcessor.createTravelRecord(info.getArchivedType(),info.getArchivedChannelType(),info.getArchivedChannelAccount());
                        info.getTravelrecords().add(record);

                        // on a conflict, save under the proposed copy name
                        InfoSaveChecker infoSaveChecker = OISEditorProcessor.getInfoSaveChecker(info,info.getNodeid(),null);
                        // startCheck returning true means a conflict; the COPY resolution value is
                        // written both under the template's title key in the main structure and as
                        // the local title, then the info is stored with the same update call as
                        // the no-conflict branch.
                        if(infoSaveChecker.startCheck()){
                            Object copyName = infoSaveChecker.getMapResolutionData().get(InfoResolutionType.COPY);
                            String localtitleKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
                            info.getMainstruct().put(localtitleKey,copyName);
                            info.setLocaltitle(copyName.toString());
                            OISEditorProcessor.updateInfoSnippet(info,"",false,true);
                        }else{
                            OISEditorProcessor.updateInfoSnippet(info,"",false,true);
                        }
                        // The waiting pane is hidden before the success notice, which after one
                        // second closes an editor parent; refreshCurInfo then makes the cached
                        // room re-download its info.
                        showParentWaiting(false);
                        showSaveSucFrame(localInfoid,true);
                        refreshCurInfo();
                      }catch (Exception ex){
                        showParentWaiting(false);
                        // The alert is built on the event thread since this catch runs on the pool
                        // thread.
                        SwingUtilities.invokeLater(()->handleSaverExcetion(ex));
                      }
                    });
                }else{
                    // Choosing save-as in the dialog follows the same path as having no local id.
                    List<String> allFileFormat = getAllFileFormats(dataJson);
                    choosePipsPath(allFileFormat, cloudCommuInfo.getLocaltitle());
                }
            });
            OISEditorTool.showDialogInDialog(parentFrame,chooseFrame);
        }else{
            List<String> allFileFormat = getAllFileFormats(dataJson);
            choosePipsPath(allFileFormat, cloudCommuInfo.getLocaltitle());
        }
    }

    /**
     * Posts to the event thread so it can be called from the pool thread; only OISEditor and
     * CommuRoomFrame parents react, any other parent is left unchanged.
     */
    public void  showParentWaiting(boolean show){
        SwingUtilities.invokeLater(()->{
            if(parentFrame instanceof OISEditor){
                OISEditor editor = (OISEditor) parentFrame;
                if(show){
                    editor.getView().getParentModel().setReturnmsg(adapterUtil.getLocalString("Commu_SaveInfo_Updating"));
                    editor.getView().showWaitingPane();
                }else{
                    editor.getView().closeWaitingPane();
                }
            }else if(parentFrame instanceof CommuRoomFrame){
                CommuRoomFrame room = (CommuRoomFrame) parentFrame;
                // For a room the tip text is set on both show and hide, and showWaiting receives
                // the flag directly.
                room.getWaiting().getModel().setTips(adapterUtil.getLocalString("Commu_SaveInfo_Updating"));
                room.showWaiting(show);
            }
        });

    }

    /**
     * Asks the cached room frame for this subject's room to fire its info download; nothing
     * happens without a local id or when the room is not in the cache.
     */
    public void refreshCurInfo(){
        if(localInfoid!=null&&!localInfoid.isEmpty()){
            CommuRoomFrame commuFrame = CommuRoomFrameManager.getInstance().getCommuRoomFromCache(commuSubjectInfo.getRoomId());
            if(commuFrame!=null){
                commuFrame.fireCommuInfoDownload();
            }
        }else{
            return;
        }
    }

    /**
     * Collects the distinct non-empty "dformat" values. A missing "datatype" reads as 0, so the
     * single "unstruct" entry is used; otherwise each "infos" element is read. Example: datatype 1
     * with infos in pdf, pdf, jpg gives [pdf, jpg].
     */
    private List<String> getAllFileFormats(JSONObject dataJson){
        List<String> ret = new ArrayList<String>();
        int datatype = dataJson.optInt("datatype");
        if(datatype == 0){// 0: a single "unstruct" entry, otherwise a list of "infos"
            if(!dataJson.isNull("unstruct")){
                JSONObject unstructJson = dataJson.optJSONObject("unstruct");
                if(!unstructJson.optString("dformat").isEmpty()){
                    ret.add(unstructJson.optString("dformat"));
                }
            }
        }else{
            if(!dataJson.isNull("infos")){
                JSONArray infos = dataJson.optJSONArray("infos");
                for(int i=0;i<infos.length();i++){
                    JSONObject unstructJson = infos.optJSONObject(i).optJSONObject("unstruct");
                    String dformat = unstructJson.optString("dformat");
                    // Skips empty formats and keeps first-seen order while removing duplicates.
                    if(!dformat.isEmpty()&&(!ret.contains(dformat))){
                        ret.add(dformat);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Opens the node chooser at tree path "[1]" and the current percPath, with the cloud title
     * prefilled as the file name.
     */
    private void choosePipsPath(List<String> allFileFormat,String localtitle){
        String treePath = "[1]";
        OPipsSelectFilesWindow imFileWin = new OPipsSelectFilesWindow(
                adapterUtil.getLocalString("Share_NewMsgFrame_FileChoose_Title"), percPath, 1, adapterUtil.getLocalString("Pips_ImExport_ExFileNameLabel"), true,
                localtitle, adapterUtil.getLocalString("Pips_ImExport_Next"), true, false, "", false, false);
        imFileWin.setIconifiable(false);
        imFileWin.setTreePath(treePath);
        imFileWin.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/explorer/logo/pips.png")));
        imFileWin.setFrameClass("OriExplorerFrame");

        // Tree changes and path selections both go through resetCurModelPath, so percPath only
        // ever takes leaf paths here.
        imFileWin.getTreePane().addListeners(new OPipsTreePaneListener(){
            @Override
            public void treeChange(OPipsTreePaneEvent optpe) {
                resetCurModelPath(optpe.getPerPath().getPath());
            }
        });

        imFileWin.getPathSelector().addListeners(new OPathSelectorListener(){
            @Override
            public void pathSelected(OPathSelectorEvent opse) {
                resetCurModelPath(opse.getPath());
            }
        });

        // take over the OK button so the chosen node is validated first
        imFileWin.getBtnOK().removeActionListener(imFileWin);
        // percPath is read when OK is clicked, so validation sees the last leaf the user selected.
        imFileWin.getBtnOK().addActionListener(e->{
            imSelectPathCompleted(imFileWin, percPath, allFileFormat);
        });
        imFileWin.addListeners(new OPipsSelectFilesWindowListener(){
            @Override
            public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe){
                OISEditorTool.log.info("imFileWin actionCompleted,create and open OISEditor");
                percPath = opsfwe.getPath();
                HashMap<String,Object> initdata = new HashMap<String,Object>();
                initdata.put("percpath", percPath);
                initdata.put("switchpath", percPath);
                // A new info is initialised for the chosen node, filled from the cloud info, given
                // the cloud info's travel records and marked as received through the room channel.
                InfoSnippet destInfo = OISEditorProcessor.initInfoSnippet(percPath);
                CommuTool.updateCommuInfoToLocal(cloudCommuInfo,destInfo);
                destInfo.setTravelrecords(cloudCommuInfo.getTravelrecords());
                appendInfoSnippet(destInfo);
                initdata.put("infosnippet",destInfo);
                // Import mode follows the target group: a serial group gives a sequence import
                // with its group id, a version group gives a version import, and anything else,
                // including no group, gives a single import.
                if (opsfwe.isInGroup() && opsfwe.getGroupView() != null) {
                    IsView groupView = opsfwe.getGroupView();
                    if (groupView.isSerialGroup()) {
                        initdata.put("sequenceimport", true);
                        initdata.put("sergroupid", groupView.getId());
                    } else if (groupView.isVersionGroup()) {
                        initdata.put("versionimport", true);
                        initdata.put("vergroupid", groupView.getId());
                    } else {
                        initdata.put("singleimport", true);
                    }
                } else {
                    initdata.put("singleimport", true);
                }
                showImportDialog(initdata);
            }
        });
        OISEditorTool.showDialogInDialog(parentFrame, imFileWin);
    }

    /**
     * Does nothing unless the path is a leaf, leaving the window open. Formats are split by what
     * the node's template accepts; for example, [pdf, docx] against a node that allows only pdf
     * puts docx in notImportFiles and shows a warning naming it.
     */
    private void imSelectPathCompleted(OPipsSelectFilesWindow imFileWin,String path,List<String> allFileFormat){
        if(PercNodeHelper.isLeaf(path)){
            Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(path));
            List<String> enableFileFormatsWithIS = InfoSnippetHelper.getEnableFileFormatsWithIS(istpl);
            List<String> canImportFiles = new ArrayList<String>();
            List<String> notImportFiles = new ArrayList<String>();
            for(String fileFormat : allFileFormat){
                if(enableFileFormatsWithIS.contains(fileFormat)){
                    canImportFiles.add(fileFormat);
                }else{
                    notImportFiles.add(fileFormat);
                }
            }

            // The two warning branches differ only in the message: one format is named directly,
            // several are joined with commas; an empty format list has nothing unsupported and
            // falls to the final branch.
            if(allFileFormat.size() == 1 && (!notImportFiles.isEmpty())){
                String message = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_NodeNotSupport"), notImportFiles.get(0));
                nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message, imFileWin);
            }else if(allFileFormat.size() != 1 && (!notImportFiles.isEmpty())){
                String message = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_NodeNotSupport"), Utils.changeListToString(notImportFiles, "", ","));
                nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_ImExport_DialogTitle"), message,imFileWin);
            }else{
                // An insurance record node requires VIP status or access to the given function
                // code; without it the rights prompt is shown and the window stays open.
                if (PercNodeHelper.isInsuranceRecordNode(path) && !(ExplorerVipUtils.isVip() || ExplorerVipUtils.hasFuncAccess("004003001"))) {
                    ExplorerVipUtils.lookVipRights("004003001");
                } else {
                    // Closing, then notifying, triggers the actionCompleted listener registered in
                    // choosePipsPath, after which the path usage record is updated.
                    imFileWin.close();
                    imFileWin.notifyListeners();
                    imFileWin.updatePathUsageRecord();
                }
            }
        }
    }
    /**
     * Opens a warning alert and passes the file window to lockFrame.
     */
    private void nullSelectedAlert(String title,String message,OBaseFrame frame){
        OAlertFrame alertdialog = new OAlertFrame(title,"OriExplorerFrame",message, OConfirmFrame.ConfirmType.WARN);
        alertdialog.open();
        alertdialog.lockFrame(frame);
    }

    /**
     * Marks the init data as a room import and opens the import editor; the save listener is added
     * to the view held by the same factory instance after the editor is opened.
     */
    private void showImportDialog(HashMap<String, Object> initdata) {
        OISEditorFactory factory = new OISEditorFactory();
        initdata.put("import_commu_info", true);
        OISEditor imEditor = factory.createOISEditor(OISEditorFactory.OISEditorType.IMPORT_INFO, initdata);
        imEditor.open();
        // once the import editor has saved, link the new info to the room
        factory.getOISEditorView().addISEditorListener(e-> {
            // Type 0 carries the list of saved info ids; only the first is linked to the room, a
            // failed link is only logged, and the save-as notice is shown either way.
            if (e.getType() == 0) {
                List<String> infoids = (List<String>) e.getData();
                if (!infoids.isEmpty()) {
                    boolean create = CommuService.getInstance().createRelation(commuSubjectInfo.getRoomId(), infoids.get(0));
                    if (!create) {
                        OISEditorTool.log.error(String.format("after save commu info createRelation error! roomid:%d, localInfoid:%s",
                                commuSubjectInfo.getRoomId(), infoids.get(0)));
                    }
                    showSaveSucFrame(infoids.get(0),false);

                }
            }
        });

    }
    /**
     * Picks the update or save-as text, then a non-repeating 1000 ms timer stops itself on its
     * first tick, closes the notice, closes an editor parent, and for save-as opens the new info
     * in the explorer.
     */
    private void showSaveSucFrame(String infoid,boolean isUpdate){
        String tip = adapterUtil.getLocalString("Commu_SaveInfo_Saveas_Suc");
        if(isUpdate){
            tip = adapterUtil.getLocalString("Commu_SaveInfo_Update_Suc");
        }
        OConfirmFrame confirm = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OriExplorerFrame",
                tip,
                OConfirmFrame.ConfirmType.OK,new boolean[]{false,false,true});
        confirm.getBtnClose().setText(adapterUtil.getGlobalString("Global_Button_Ok"));
        confirm.setFrameIcon(parentFrame.getFrameIcon());
        confirm.open();
        new Timer(1000,new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ((Timer) e.getSource()).stop();
                confirm.close();
                if(parentFrame instanceof OISEditor){
                    parentFrame.close();
                }
                if(!isUpdate){
                    ToolImportUtil.callExplorerOpenInfo(infoid);
                }
            }
        }).start();
    }


    /**
     * An existing source object is reused with its type and channel overwritten; otherwise a new
     * one is created with the cloud info's id. Archive type, channel and account (the current
     * cloud user's id) are set in both cases.
     */
    private void appendInfoSnippet(InfoSnippet infoSnippet){
        InfoSource source = infoSnippet.getSource();
        if(source==null){
            source = new InfoSource(cloudCommuInfo.getId(),"OriExplorer", 4);
        }else{
            source.setSrcType(4);
            source.setSrcChannel("OriExplorer");
        }
        infoSnippet.setSource(source);
        infoSnippet.setArchivedType(ArchivedType.RECEIVE_INFOCOMMU);
        infoSnippet.setArchivedChannelType(ChannelType.CYDOWCLOUD_INFOCOMMU);
        DordeniaCloudUser user = CloudUserManageService.getInstance().getCurrentUser();
        infoSnippet.setArchivedChannelAccount(user.getUserId());
    }


    /**
     * Error kinds of a SaverException choose the alert text and only the message is logged. For
     * other exceptions the message is tried as JSON: returncode 106 shows the load-failed alert
     * and returns without logging, while any other code or non-JSON text shows the generic alert
     * and logs the stack.
     */
    private void handleSaverExcetion(Exception e){
        if(e instanceof SaverException){
            switch (((SaverException)e).errType){
                case UNSUPPORTED:
                    showAlertFrame(adapterUtil.getLocalString("Share_Cloud_NewMsg_Tip_UnsupportInfocat"),OConfirmFrame.ConfirmType.WARN);
                    break;
                case VERSIONTOOLOW:
                    showAlertFrame(adapterUtil.getLocalString("Share_Cloud_NewMsg_Tip_VersionTooLow"),OConfirmFrame.ConfirmType.WARN);
                    break;
                default:
                    showAlertFrame(UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_SaveInfoFailed"),OConfirmFrame.ConfirmType.WARN);
                    break;
            }
            OISEditorTool.log.error(e.getMessage());
        }else{
            try{
                JSONObject errJson = new JSONObject(e.getMessage());
                if(!errJson.isNull("returncode")&&errJson.optInt("returncode")==106){
                    showAlertFrame(UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_LoadFailed"), OConfirmFrame.ConfirmType.WARN);
                    return;
                }
            }catch (Exception ee){
                // message is not JSON, fall through to the generic alert
            }
            showAlertFrame(UIAdapterUtil.getInstance().getLocalString("Share_Cloud_NewMsg_Tip_SaveInfoFailed"),OConfirmFrame.ConfirmType.WARN);
            OISEditorTool.log.error(OriLog.logStack(e));
        }
    }

    /**
     * Alert with the global alert title, passed to lockFrame with the parent frame.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type){
        OAlertFrame alertdialog = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),"OriExplorerFrame",msg, type);
        alertdialog.open();
        alertdialog.lockFrame(parentFrame);
    }

    /**
     * Non-leaf paths are ignored, so selecting a folder keeps the last leaf chosen as the import
     * target.
     */
    private void resetCurModelPath(String path) {
        if (PercNodeHelper.isLeaf(path)) {
            percPath = path;
        }

    }
}
