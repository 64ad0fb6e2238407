/*
 * Static helpers behind collaboration rooms for info snippets. Before a room is created or
 * updated, they check the network, the login, the file size, the ability limits and the cloud
 * space. A failed check shows its own alert and returns false or null, so callers just stop. A
 * passing path exports the snippet to a timestamped temp file and hands that path to CommuService,
 * and the temp file is deleted after the service call. Other helpers drive the dialogs for
 * invitations, browsing room history, opening or saving a downloaded version, and recording share
 * and usage entries.
 */
package com.dordenia.app.explorer.widget.commu.util;

import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.commu.history.HistoryInfoFrame;
import com.dordenia.app.explorer.widget.commu.invite.ChooseInviteTypeFrame;
import com.dordenia.app.explorer.widget.commu.invite.InviteByWxFrame;
import com.dordenia.app.explorer.widget.commu.invite.InviteFrame;
import com.dordenia.app.explorer.widget.commu.update.ChooseUpdateInfoCallBack;
import com.dordenia.app.explorer.widget.commu.update.ChooseUpdateTypeFrame;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.app.explorer.widget.iseditor.util.InfoSaver;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoDataTransUtil;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.cloud.CloudClientEvent;
import com.dordenia.framework.cloud.CloudClientListener;
import com.dordenia.framework.commu.entity.CommuMember;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.entity.CommuSubjectInfo;
import com.dordenia.framework.commu.entity.InviteMemberRet;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.CloudSpaceState;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.manager.CloudUserManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;

/**
 * @类名：CommuTool
 * @功能：信息交流小工具
 * 
 */
public class CommuTool {

    /**
     * @类说明
     * @功能：邀请联系人加入交流室的回调
     */
    public interface CommuInviteCallback{
        /**
         * Called by inviteCommuAfterShareOneInfo when the user confirms. room is the single room
         * found for the info, or null when the info has none. listContact holds only the contacts
         * left after filtering.
         */
        public void invite(CommuRoom room, List<OContactItem> listContact);
    }
    
    /**
     * @功能：返回信息交流相关操作的结果类型记录
     */
    public static enum ResultType{
        /**
         * Returned only when CommuService.updateSubject answers true. It is also kept if a later
         * step, such as writing the share record, throws.
         */
        Succeed,
        /**
         * Returned when a pre-flight check stops the update. It is also the result when an
         * exception is thrown before updateSubject answers, because the result variable starts
         * with this value.
         */
        Fail_Check,
        /**
         * Returned when updateSubject ran and answered false.
         */
        Fail_Execute        
    }
    
    /**
     * @功能：创建交流室，之前会做一些检查
     */
    public static String checkBeforeCreateCommuRoom(InfoSnippet info, OBaseFrame parentFrame) {
        
        //检查是否有网
        if(!checkNetwork(parentFrame)) {
            // The checks run in a fixed order: network, login, declared size, room count, then
            // cloud space. Only the last needs the exported file, so the earlier ones reject the
            // info without writing anything to disk.
            return null;
        }        
        //用户检查
        if(!checkUser(parentFrame)) {
            return null;
        }
        //文件大小检查
        long totalSize = OISEditorTool.getInfoUnstruDataSize(info.getMainstruct().get("dsize"));
        if(!checkMaxCloudFilesize(parentFrame, totalSize)) {
            return null;
        }
        //功能权限检查
        if(!checkInfoCreateRoomCount(parentFrame, info.getId())) {
            // This room-count limit applies only on the create path.
            // checkBeforeUpdateInfoToCommuRoom has no equivalent step.
            return null;
        }        
        // getExportFilepath makes a fresh directory named by the current millisecond, so each
        // export normally lands in its own folder.
        String infoFilePath = getExportFilepath(OISEditorTool.createExportFileName(info, true));
        // The channel and account are set before exporting so the written file carries them.
        info.setDeliveryChannelType(ChannelType.CYDOWCLOUD_INFOCOMMU);
        DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
        info.setDeliveryChannelAccount(dordeniaCloudUser.getUserId());
        OISEditorProcessor.exportInfoSnippet(info, infoFilePath);
        
        File file = new File(infoFilePath);
        // The real exported size can differ from the declared dsize. This real size is what the
        // cloud-space check sees.
        long filesize = file.length();
        //云空间检查
        if(!checkCloudSpace(parentFrame, filesize)) {
            // On failure both the file and its timestamp folder are removed. On success the caller
            // owns the file and must delete it; createCommuRoom does so after createRoom.
            OFileTool.deleteFile(infoFilePath);
            file.getParentFile().delete();
            return null;
        }
        return infoFilePath;
    }  
    
    /**
     * Runs the same steps as checkBeforeCreateCommuRoom, except there is no room-count check and
     * the export uses ChannelType.CYDOWCLOUD. updateLocalInfoToCommuRoom switches the in-memory
     * info to the commu channel only after this export, so the file keeps CYDOWCLOUD.
     */
    public static String checkBeforeUpdateInfoToCommuRoom(InfoSnippet info, OBaseFrame parentFrame) {
        
        //检查是否有网
        if(!checkNetwork(parentFrame)) {
            return null;
        }        
        //用户检查
        if(!checkUser(parentFrame)) {
            return null;
        }
        //文件大小检查
        long totalSize = OISEditorTool.getInfoUnstruDataSize(info.getMainstruct().get("dsize"));
        if(!checkMaxCloudFilesize(parentFrame, totalSize)) {
            return null;
        }
        String infoFilePath = getExportFilepath(OISEditorTool.createExportFileName(info, true));
        info.setDeliveryChannelType(ChannelType.CYDOWCLOUD);
        DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
        info.setDeliveryChannelAccount(dordeniaCloudUser.getUserId());
        OISEditorProcessor.exportInfoSnippet(info, infoFilePath);
        
        File file = new File(infoFilePath);
        long filesize = file.length();
        //云空间检查
        if(!checkCloudSpace(parentFrame, filesize)) {
            OFileTool.deleteFile(infoFilePath);
            file.getParentFile().delete();
            return null;
        }
        return infoFilePath;
    }
    
    public static boolean checkNetwork(OBaseFrame parentFrame) {
        // When the internet is unreachable, a warning alert is shown and false is returned. Every
        // caller in this class treats false as "abort silently".
        if (!NetWorkManager.isInternetReachable()) {
            OISEditorTool.showAlertFrame(parentFrame,
                    UIAdapterUtil.getInstance().getGlobalString("Global_Tip_NoNetwork"), ConfirmType.WARN);
            return false;
        }
        return true;
    }
    
    
    public static boolean checkUser(OBaseFrame parentFrame) {
        
        // The login frame is opened and false is returned at once. The action that triggered the
        // check is not resumed after login, so the user has to start it again.
        if (!DordeniaUtil.isLogin()) {
            DordeniaUtil.showLoginFrame(parentFrame);
            return false;
        }
        return true;
    }
    
    //开通功能权限检查
    public static boolean checkInfoCreateRoomCount(OBaseFrame parentFrame, String infoId) { 
        
        String abilityId = "004002004";
        // A user holding this ability id may create rooms without limit.
        if(ExplorerVipUtils.hasFuncAccess(abilityId)) {
            return true;
        }
        // Without the ability, any existing room owned by the user for this info blocks creation.
        // With zero owned rooms the check passes; with one or more, the alert is shown and false
        // is returned.
        List<CommuRoom> rooms = CommuService.getInstance().getOwnRoomsByInfoId(infoId);
        if(rooms.isEmpty()) {
            return true;
        }
        
        OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), null, UIAdapterUtil.getInstance().getLocalString("Commu_Vip_CreateRoom_OutCount"), ConfirmType.WARN);
        // The bottom panel offers to open the same ability id that gates the limit.
        LayoutUtil.createBottomPanel(UIAdapterUtil.getInstance().getLocalString("Commu_Vip_CreateRoom_OpenAccess"), alertFrame.getPanelBottom(),abilityId);
        OISEditorTool.showDialogInDialog(parentFrame, alertFrame);
        return false;
    }
    
    //开通功能权限检查
    public static boolean checkRoomInfoUpdateCount(OBaseFrame parentFrame, Integer roomid) { 
        //查询房间是否是老版本数据
        boolean oldDataOrClear = false;
        // This queries the cloud directly even when offline. The room counts as old data, and so
        // exempt, if the query returns null or an empty list, or if its first entry has a blank
        // file name.
        List<CommuSubjectInfo> subjectInfos=CommuService.getInstance().querySubjectInfoFromCloud(roomid);
        if(subjectInfos==null || subjectInfos.isEmpty() ||subjectInfos.get(0).getFileName()==null || subjectInfos.get(0).getFileName().trim().isEmpty()) {
            oldDataOrClear = true;
        }
        
        //老数据和VIP用户不限制更新次数
        String abilityId = "004002003";
        // The update limit applies only when the user lacks the ability and the room is not
        // exempt. Then the remaining count from CommuService must be above zero: a count of 3
        // passes, while 0 shows the alert and returns false.
        if(!ExplorerVipUtils.hasFuncAccess(abilityId) && !oldDataOrClear) {
            int count =CommuService.getInstance().getAvailableUpdateCount(roomid);
            if(count > 0) {
                return true;
            } else {
                OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), null, UIAdapterUtil.getInstance().getLocalString("Commu_Vip_UpdateInfo_OutCount"), ConfirmType.WARN);
                LayoutUtil.createBottomPanel(UIAdapterUtil.getInstance().getLocalString("Commu_Vip_UpdateInfoCount_OpenAccess"), alertFrame.getPanelBottom(),abilityId);
                OISEditorTool.showDialogInDialog(parentFrame, alertFrame);
                return false;
            }
        }
        return true;
    }
    
    //检查用户是否可以保存信息交流信息到本地
    public static boolean checkSaveCommuInfoAccess(OBaseFrame parentFrame,Integer roomid) {
        
        // Organizers pass first, so they never need the ability and never see the rights page.
        if(currentUserIsOrganizer(roomid)) {
            return true;
        }
        
        String abilityId = "004002001";
        if(ExplorerVipUtils.hasFuncAccess(abilityId)) {
            return true;
        } else {
            //只引导看会员页面
            ExplorerVipUtils.lookVipRights(abilityId);
            return false;
        }
    }
    
    public static boolean checkMaxCloudFilesize(OBaseFrame parentFrame, long totalSize) {

        // allowSize is in bytes, as produced by getCommuMaxSize.
        long allowSize = getCommuMaxSize();
        if (totalSize > allowSize) {
            // The limit is shown in megabytes by integer division. A limit of 10485760 bytes
            // prints as 10.
            OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                    null, String.format(UIAdapterUtil.getInstance().getLocalString("Commu_Vip_UploadInfo_OutSize"), allowSize/1024/1024),
                    ConfirmType.WARN);
            // Users who already hold the ability only get a bottom tip. Others get an upgrade
            // panel showing the VIP limit straight from the service, which getCommuMaxSize treats
            // as megabytes, so no conversion is needed.
            if(ExplorerVipUtils.hasFuncAccess("004002002")){
                alertFrame.setBottomTipMsg(UIAdapterUtil.getInstance().getLocalString("Commu_CreateRoom_TipBottom"));
            }
            else {
                long vipAllowSize = CommuService.getInstance().getVipMaxSubjectInfoFileSize();
                LayoutUtil.createBottomPanel(String.format(UIAdapterUtil.getInstance().getLocalString("Commu_Vip_UploadInfoSize_OpenAccess"),vipAllowSize), alertFrame.getPanelBottom(), "004002002");
            }
            OISEditorTool.showDialogInDialog(parentFrame, alertFrame);
            return false;
        }
        return true;
    }
    /**
     * @功能：获取信息交流单个文件的大小 单位byte
     */
    public static long getCommuMaxSize() {

        // 10 is the fallback in megabytes, kept if the service call throws. It yields 10 * 1024 *
        // 1024 = 10485760 bytes.
        int maxSendSize=10;
        try {
            if(ExplorerVipUtils.hasFuncAccess("004002002")) {
                maxSendSize = CommuService.getInstance().getVipMaxSubjectInfoFileSize();
            }
            else {
                maxSendSize = CommuService.getInstance().getMaxSubjectInfoFileSize();    
            }            
        }catch (Exception e) {
            OriLog.getLogger(CommuTool.class).error(OriLog.logStack(e));
        }
        // The long literals force 64-bit arithmetic. With int math, a limit of 4096 MB would reach
        // 4294967296 and overflow.
        return maxSendSize * 1024l * 1024l;
    }
    
    public static boolean checkCloudSpace(OBaseFrame parentFrame, long totalSize) {
        //检查云空间
        CloudSpaceState cloudSpaceState = CloudUserManageService.getInstance().getCloudSpaceState();
        // A null state means the space could not be read from the server. It is treated as a
        // failure and shown as a server error, not as "space available".
        if (cloudSpaceState == null) {
            OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                    null, UIAdapterUtil.getInstance().getGlobalString("CloudUser_Error_ServerExecuteError"),
                    ConfirmType.WARN);
            alertFrame.setBottomTipMsg(UIAdapterUtil.getInstance().getLocalString("Commu_CreateRoom_TipBottom"));
            OISEditorTool.showDialogInDialog(parentFrame, alertFrame);
            return false;
        }
        //空间不足提示
        if (cloudSpaceState.getUsedSpace() + totalSize > cloudSpaceState.getTotalSpace()) {
            OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                    null, UIAdapterUtil.getInstance().getLocalString("Commu_CreateRoom_Tip_SpaceNotEnough"),
                    ConfirmType.WARN);
            alertFrame.setBottomTipMsg(UIAdapterUtil.getInstance().getLocalString("Commu_CreateRoom_TipBottom"));
            OISEditorTool.showDialogInDialog(parentFrame, alertFrame);
            return false;
        }
        return true;
    }
    
    /**
     * @功能：创建交流室
     */
    public static CommuRoom createCommuRoom(InfoSnippet info, String infoFilePath) {
        String subjectName = info.getLocaltitle();
        String infoId = info.getId();
        
        // dformat becomes an empty string when mainstruct has no entry for it, so createRoom never
        // receives null for it.
        String dformat = "";
        if(info.getMainstruct().get("dformat") != null){
            dformat = info.getMainstruct().get("dformat").toString();
        }
        
        try {
            // With no path given, the info is exported here with the CYDOWCLOUD channel. On this
            // path no size, space or room-count check runs.
            if(infoFilePath == null || infoFilePath.isEmpty()){
                String exportFileName = OISEditorTool.createExportFileName(info, true);
                infoFilePath = getExportFilepath(exportFileName);
                info.setDeliveryChannelType(ChannelType.CYDOWCLOUD);
                DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
                info.setDeliveryChannelAccount(dordeniaCloudUser.getUserId());
                OISEditorProcessor.exportInfoSnippet(info, infoFilePath); 
            }

            // The extensions are serialized as a JSON string. A JSONException from building them
            // falls into the catch, which logs it and returns null.
            String extensions = getCommuInfoExtensions(info).toString();

            CommuRoom commuRoom = CommuService.getInstance().createRoom(subjectName, infoId, dformat, infoFilePath, extensions);
            // The temp export is deleted after createRoom returns. If an exception is thrown,
            // the temp export is deleted, null is returned and the error is logged.
            OFileTool.deleteFile(infoFilePath);
            return commuRoom;
        } catch (Exception e) {
            OriLog.getLogger(CommuTool.class).error(OriLog.logStack(e));
            // The path may still be null or empty if the failure happened before a path was built.
            // Otherwise the temp export is removed, just as on success.
            if (infoFilePath != null && !infoFilePath.isEmpty()) {
                OFileTool.deleteFile(infoFilePath);
            }
        }

        return null;
    }
    
    /**
     * Builds the temp dir constant + "commu" + separator + millis + separator + fileName, for
     * example TEMP + "commu/12345/" + name. Nothing is inserted between the constant and "commu".
     * The folder is created eagerly, but the file itself is not. Two calls in the same millisecond
     * share one folder.
     */
    private static String getExportFilepath(String fileName) {
        StringBuilder fullPath = new StringBuilder();
        fullPath.append(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
        fullPath.append( "commu");
        fullPath.append(DordeniaDataUtils.FILE_SEPARATOR);
        fullPath.append(String.valueOf(System.currentTimeMillis()));
        fullPath.append(DordeniaDataUtils.FILE_SEPARATOR);
        File tempFile = new File(fullPath.toString());
        if(!tempFile.exists()) {
            tempFile.mkdirs();
        }
        fullPath.append(fileName);
        return fullPath.toString();
    }
    
    /**
     * "datatype" is always 0. "fullpathname" is added only when the snippet's node id resolves to
     * a Percnode. The "unstruct" block with dformat and dsize is added only when the template
     * enables unstructured data. getCommuInfoFileIcon later reads "infocat" back from this JSON.
     */
    private static JSONObject getCommuInfoExtensions(InfoSnippet infoSnippet) throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("datatype", 0);
        ret.put("id", infoSnippet.getId());
        ret.put("infocat", InfoSnippetHelper.getPathInfocat(infoSnippet));
        ret.put("localtitle", infoSnippet.getLocaltitle());
        String nodeid = infoSnippet.getNodeid();
        Percnode node=OISEditorProcessor.getPercNode("", nodeid, false, false);
        if (node != null) {
            ret.put("fullpathname",ToolImportUtil.loseLifeRootName(node.getInhertitleName()));
        }

        if (InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())) {
            JSONObject unstrudata = new JSONObject();

            unstrudata.put("dformat", infoSnippet.getMainstruct().get("dformat"));
            unstrudata.put("dsize", infoSnippet.getMainstruct().get("dsize"));

            ret.put("unstruct", unstrudata);
        }
        return ret;
    }
    
    /**
     * @功能：开始邀请协作
     */
    public static void startInvite(OBaseFrame parentFrame, Integer roomid, InfoSnippet info, boolean isFirstInvite){
        // Only login is checked up front. The network is checked when Yes is pressed, so an
        // offline user still sees the chooser.
        if (!DordeniaUtil.isLogin()) {
            DordeniaUtil.showLoginFrame(parentFrame);
            return;
        }

        ChooseInviteTypeFrame chooseFrame = new ChooseInviteTypeFrame(UIAdapterUtil.getInstance().getLocalString("Pips_Tip_ChooseInviteType"));

        // Every listener already on the Yes button is removed first. This makes the lambda below
        // the only handler, replacing whatever default the frame installed.
        ActionListener[] ls = chooseFrame.getBtnYes().getActionListeners();
        for (ActionListener l : ls)
        {
            chooseFrame.getBtnYes().removeActionListener(l);
        }
        chooseFrame.getBtnYes().addActionListener(e -> {
            // If offline, the network alert appears and the chooser stays open, so the user can
            // retry.
            if(checkNetwork(parentFrame)) {
                // The chosen type is read before close() so the choice is not lost. true opens the
                // cloud invite frame, and false opens the other invite frame.
                boolean dordeniaCloud = chooseFrame.isDordeniaCloudType();
                chooseFrame.close();
                OBaseFrame inviteframe = null;
                if(dordeniaCloud) {
                    inviteframe = new InviteFrame(roomid, info, isFirstInvite);
                } else {
                    inviteframe = new InviteByWxFrame(roomid, info, isFirstInvite);
                }
                OISEditorTool.showDialogInDialog(parentFrame, inviteframe);
            }
            
        });

        OISEditorTool.showDialogInDialog(parentFrame, chooseFrame);
    }
    
    /**
     * @功能：当前用户是否是组织者
     */
    public static boolean currentUserIsOrganizer(Integer roomid) {

        // True only when the current user is a member with status 1 and role 1. A missing member,
        // or any other status, gives false.
        DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
        CommuMember member = CommuService.getInstance().getMemberByUserId(roomid, dordeniaCloudUser.getUserId());
        if (member != null && member.getStatus() == 1) {
            return member.getRole() == 1;
        }
        return false;
    }
    
    /**
     * @功能：分享信息后 提示邀请联系人加入协作
     */
    public static void inviteCommuAfterShareOneInfo(OBaseFrame parentFrame, String infoid, List<OContactItem> listContact, CommuInviteCallback callback) {

        // Any null input ends the method without a prompt.
        if(parentFrame == null || infoid == null || listContact == null) {
            return;
        }
        //处理联系人列表
        List<CommuRoom> listRoom = CommuService.getInstance().getRoomsByInfoId(infoid);
        // An info linked to more than one room gets no prompt at all.
        if(listRoom.size() > 1) {
           //多个房间时不处理
           return; 
        }
        
        CommuRoom room = null;
        DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
        List<OContactItem> listContactNew = new ArrayList<OContactItem>();
        //一个房间
        if(listRoom.size() == 1) {
            room = listRoom.get(0);
            //房间状态不可用
            if(room.getStatus() != 1) {
                return;
            }
            //当前用户不在房间里
            CommuMember member = CommuService.getInstance().getMemberByUserId(room.getRoomId(), dordeniaCloudUser.getUserId());
            // The current user must be a member of the room with status 1, otherwise nothing is
            // offered.
            if (member == null || member.getStatus() != 1) {
                return;
            }
            //剔除已经加入协作的联系人
            List<CommuMember> listCommuMember =CommuService.getInstance().queryMemberByRoomId(room.getRoomId());
            // Contacts who are already members with status 1 are dropped. That includes the
            // current user, who was just confirmed as such a member. If the member list is null or
            // empty, listContactNew stays empty, so the method returns below.
            if(listCommuMember != null && !listCommuMember.isEmpty()) {
                listContact.forEach(c ->{
                    if (!existInMemberList(listCommuMember, c)) {
                        listContactNew.add(c);
                    }
                });
            }
        } else {
            //没找到记录  从联系人中除去当前用户
            listContact.forEach(c ->{
                if(!c.getContactAccount().equals(dordeniaCloudUser.getUserId())) {
                    listContactNew.add(c);
                }
            }); 
        }
        
        // If filtering left nobody to invite, no dialog is shown.
        if(listContactNew.isEmpty()) {
            return;
        }
        
        OConfirmFrame confirm = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                parentFrame.getFrameClass(),
                UIAdapterUtil.getInstance().getLocalString("Commu_Tip_Invite_AfterShareOneInfo"),
                ConfirmType.CONFIRM, new boolean[]{true,true,false});
        //设置按钮
        confirm.getBtnYes().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Invite"));
        confirm.getBtnNo().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel"));
        
        // The lambda captures the room list and the filtered contacts, so the click uses the state
        // computed above. A single room is passed to the callback; otherwise null is passed so the
        // callback can create a room.
        confirm.getBtnYes().addActionListener(e ->{
            if(listRoom.size() == 1) {
                    callback.invite(listRoom.get(0), listContactNew);
            } else {
                    callback.invite(null, listContactNew);
            }   
        });
        
        OISEditorTool.showDialogInDialog(parentFrame,  confirm);
    }
    
    //之前是否已经邀请过
    public static boolean existInMemberList( List<CommuMember> listCommuMember,  OContactItem item) {
        // A contact counts as present only if a member with status 1 has the same account id.
        // Members with any other status do not match, so they can be invited again. The loop stops
        // at the first match.
        boolean exist = false;
        for (int i = 0; i < listCommuMember.size(); i++) {
            CommuMember member = listCommuMember.get(i);
            if (member.getStatus() == 1 && item.getContactAccount().equals(member.getUserId())) {
                exist = true;
                break;
            }
        }
        return exist;
    }
    
    /*
     * @功能：打开协作编辑器并在房间中邀请成员
     */
    public static void openISEditorAndCommuRoomDoInvite(String isid, CommuRoom room, List<OContactItem> listContact) {
        // With a cached editor, the room and contacts go through an OPEN_COMMUROOM_AND_INVITE
        // event under the keys "room" and "contacts". With no cached editor, a new OPEN_AND_COMMU
        // editor gets them under "CommuRoom" and "contacts" plus flags. The two paths use
        // different key names.
        JComponent compFromCache=OISEditorCache.getISEditorFromCache(isid);
        if(compFromCache!=null) {
            OISEditor editor = (OISEditor)compFromCache;  
            // The isid is set on the model before the event fires, so listeners handling the event
            // see it.
            editor.getView().getParentModel().setIsid(isid);
            ISEditorModelChangeEvent event = new ISEditorModelChangeEvent(ISEditorModelChangeEvent.OPEN_COMMUROOM_AND_INVITE, editor);
            HashMap<String, Object> commuRoomData = new HashMap<String,Object>();
            commuRoomData.put("room", room);
            commuRoomData.put("contacts", listContact);
            event.setData(commuRoomData);
            editor.getView().getParentModel().fireISEditorModelChanged(event);
            // active() brings the existing editor forward after the event has been delivered.
            editor.active();
        } else {
            HashMap<String,Object> initdata=new HashMap<String,Object>();
            initdata.put("isid", isid);
            initdata.put("showisid", isid);
            initdata.put("openAndInviteCommu", true); 
            initdata.put("CommuRoom", room);
            initdata.put("contacts", listContact);
            OISEditorFactory factory=new OISEditorFactory();
            OISEditor editor=factory.createOISEditor(OISEditorFactory.OISEditorType.OPEN_AND_COMMU, initdata);
            editor.open(); 
        }
    }
    
    /**
     * @功能：协作邀请
     */
    public static boolean sendInviteMessage(Integer roomid, InfoSnippet info, List<OContactItem> listContact, boolean createRoom) {
        // receiverId collects a comma-separated id list for the service. contact collects a
        // semicolon-separated list for the share record. receiverObj drops duplicate ids.
        StringBuilder receiverId = new StringBuilder();
        Set<String> receiverObj = new HashSet<>();
        StringBuilder contact = new StringBuilder();
        
        DordeniaCloudUser dordeniaUser =CloudUserManager.getInstance().getCurrentUser();
        List<OContactItem> listContactNew = new ArrayList<>();
        
        for (int i=0;i<listContact.size();i++) {
            OContactItem to = listContact.get(i);
            // A blank name is replaced by the account id. This changes the caller's own contact
            // objects.
            if(to.getName()==null || to.getName().isEmpty()){
                to.setName(to.getContactAccount());
            }
            to.getName();
            String id = to.getContactAccount();
            // Duplicates and the current user are skipped. For contacts A, self, A, B this gives
            // receiverId "A,B" and listContactNew [A, B].
            if(!receiverObj.contains(id) && !id.equals(dordeniaUser.getUserId())) {
                listContactNew.add(to);
                // Separators are written only between contacts that were kept.
                if (listContactNew.size() > 1) {
                    receiverId.append(",");
                    contact.append(";");
                }
                receiverId.append(id);
                receiverObj.add(id);
                contact.append(InfoDataTransUtil.appendCloudNameAndAddress(to));
            }
        }
        // Success is judged only by a non-empty inviter id in the reply. On failure, no share or
        // usage record is written.
        InviteMemberRet inviteMemberRet = CommuService.getInstance().inviteMember(roomid, 1, receiverId.toString(), "");
        if (inviteMemberRet != null && inviteMemberRet.getInviterId() != null && !inviteMemberRet.getInviterId().isEmpty()) {
            // A share record is added only for invitations sent while creating a room. Usage
            // records are written on every success.
            if(createRoom) {
               addShareRecord(info, contact.toString(), ChannelType.CYDOWCLOUD_INFOCOMMU); 
            }
            
            //使用记录
            addUsageRecordToContact(info,listContactNew);
            return true;
        }
        return false;
    }
    
    /**
     * @功能：获取房间中最近发送的信息
     */
    public static CommuMessage getLastMessageByInfoid(List<CommuRoom> listRoom) {
        // The room ids are collected as Integer objects and then unboxed to the int[] that
        // getLastMessageByRoomIds takes. An empty room list becomes an empty array.
        Integer[] roomIds = listRoom.stream().map(CommuRoom::getRoomId).toArray(Integer[]::new);
        return  CommuService.getInstance().getLastMessageByRoomIds(Arrays.stream(roomIds).mapToInt(Integer::valueOf).toArray());
    }
    
    /**
     * @功能：是否有未读信息
     */
    public static boolean hasUnReadMessage(List<CommuRoom> listRoom) {
        // Makes one service call per room and stops at the first room not marked read. An empty
        // list returns false.
        boolean ret = false;
        for(int i = 0; i < listRoom.size(); i++) {
            boolean isRead = CommuService.getInstance().isRoomAlRead(listRoom.get(i).getRoomId());
            if(!isRead) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    /**
     * @功能：查看历史修订记录
     */
    public static void lookHistoryInfosByInfoid(String infoid, OBaseFrame parentFrame) {

        //优先查看最近发送信息的房间  没有信息就查看第一个房间
        List<CommuRoom> listRoom = CommuService.getInstance().getRoomsByInfoId(infoid);
        // Prefers the room holding the most recent message and falls back to the first room when
        // no message exists. A null or empty room list shows an alert instead.
        if (listRoom != null && !listRoom.isEmpty()) {
            CommuMessage commuMessage = getLastMessageByInfoid(listRoom);
            if (commuMessage == null) {
                lookHistoryInfos(listRoom.get(0).getRoomId(), infoid, parentFrame);
            } else {
                lookHistoryInfos(commuMessage.getRoomId(), infoid, parentFrame);
            }
        } else {
            OISEditorTool.showAlertFrame(parentFrame, "未查询到信息相关的讨论室！");
            return;
        }
    }
    
    /**
     * @功能：查看历史修订记录
     */
    public static void lookHistoryInfos(Integer roomid, String srcInfoid, OBaseFrame parentFrame) {
        // A null query result becomes an empty list, so the history frame always receives a list.
        List<CommuSubjectInfo> listSubjectInfo = querySubjectInfoByRoomId(roomid);
        if (listSubjectInfo == null) {
            listSubjectInfo = new ArrayList<>();
        }
        HistoryInfoFrame historyFrame = new HistoryInfoFrame(listSubjectInfo, srcInfoid);
        OISEditorTool.showDialogInDialog(parentFrame, historyFrame);
    }
    
    /**
     * @功能：保存协作版本到本地
     */
    public static boolean startSaveCommuInfo(OBaseFrame parentFrame,CommuSubjectInfo commuSubjectInfo, String localInfoid) {
        //检查保存权限
        if(!CommuTool.checkSaveCommuInfoAccess(parentFrame,commuSubjectInfo.getRoomId())) {
            return false;
        }

        InfoSnippet cloudCommuInfo = null;
        String infoFilepath = "";
        try {
            // The listener is a no-op, so no download progress is reported. The call returns a
            // local file path.
            infoFilepath = CommuService.getInstance().getSubjectInfoFile(commuSubjectInfo.getRoomId(), commuSubjectInfo.getInfoId(), new CloudClientListener() {
                @Override
                public void notifyPostBinaryProcess(CloudClientEvent event) {
                }
            });
            
            // An empty path means the version is no longer available, so the "deleted" alert is
            // shown.
            if (infoFilepath == null || infoFilepath.isEmpty()) {
                OISEditorTool.showAlertFrame(parentFrame, UIAdapterUtil.getInstance().getLocalString("Commu_Tip_HistoryInfo_Deleted"));
                return false;
            }
            IsFileResolverData isFileResolverData = OISEditorProcessor.resolveToInfoSnippet(infoFilepath);
            // A file that does not resolve to a snippet ends the save with false and shows no
            // message.
            if (isFileResolverData.getInfo() == null) {
                return false;
            }
            cloudCommuInfo = isFileResolverData.getInfo();
        } catch (Exception e) {
            // On any exception, an offline user sees the network alert. Either way the save
            // returns false.
            if (!checkNetwork(parentFrame)) {
                return false;
            }
            return false;
        }
        //开始保存过程
        startSaveCommuInfo(parentFrame, commuSubjectInfo, cloudCommuInfo, localInfoid);
        return true;
    }
    
    /**
     * @功能：开始保存协作版本信息
     */
    private static void startSaveCommuInfo(OBaseFrame parentFrame,CommuSubjectInfo commuSubjectInfo, InfoSnippet cloudCommuInfo, String localInfoid){
        // InfoSaver receives the frame, the version metadata, the downloaded snippet and the local
        // id, and carries out the actual save.
        InfoSaver infoSaver = new InfoSaver(parentFrame, commuSubjectInfo, cloudCommuInfo, localInfoid);
        infoSaver.startSaveCommuInfo();
    }
 
    /**
     * @功能：获取当前房间记录的最新信息
     */
    public static CommuSubjectInfo getLatestCommuSubjectInfo(Integer roomid) {
        // The first entry is taken as the latest. No sorting happens here, so this relies on the
        // order of the list returned below.
        List<CommuSubjectInfo> listSubjectInfo = querySubjectInfoByRoomId(roomid);
        if (listSubjectInfo != null && !listSubjectInfo.isEmpty()) {
            return listSubjectInfo.get(0);
        }
        return null;
    }
    
    /**
     * @功能：获取当前房间下的历史版本文件
     */
    public static List<CommuSubjectInfo> querySubjectInfoByRoomId(Integer roomid) {

        // Offline it reads the local copy; online it queries the cloud. Either branch may return
        // null.
        if (!NetWorkManager.isInternetReachable()) {
            return CommuService.getInstance().querySubjectInfoFromLocal(roomid);
        } else {
            return CommuService.getInstance().querySubjectInfoFromCloud(roomid);
        }
    }
    
    /**
     * @功能：打开协作版本文件
     */
    public static OBaseFrame openSubjectInfo(CommuSubjectInfo subjectInfo, String srcInfoid, OBaseFrame parentFrame) {

        String filepath = "";
        try {
             // A download failure is only logged. filepath then stays empty, and the empty-path
             // branch below reports it.
             filepath = CommuService.getInstance().getSubjectInfoFile(subjectInfo.getRoomId(), subjectInfo.getInfoId(),new CloudClientListener() {
                @Override
                public void notifyPostBinaryProcess(CloudClientEvent event) {
                }
            });
        } catch(Exception e){
            OriLog.getLogger(CommuTool.class).error(OriLog.logStack(e));
        }

        if (filepath == null || filepath.isEmpty()) {
            // Offline users get the network alert. Online users get the alert that the version was
            // deleted.
            if (!checkNetwork(parentFrame)) {
                return null;
            }
            OISEditorTool.showAlertFrame(parentFrame, UIAdapterUtil.getInstance().getLocalString("Commu_Tip_HistoryInfo_Deleted"));
            return null;
        }
        // The title joins the info name, a dot, the file's extension and a localized postfix. The
        // extension also decides the file type given to the editor.
        String extensionName = OFileTool.getExtensionName(filepath);
        String fileType = FileHelper.getFileTypeByName(extensionName);
        String title = subjectInfo.getInfoName() + "." + extensionName + UIAdapterUtil.getInstance().getLocalString("Commu_OpenSubjectInfoFile_Title_PostFix");
        
        // The cache is keyed by the downloaded file path. Reopening the same file brings the
        // existing window forward unless that window is closed.
        JComponent compFromCache = OISEditorCache.getCompFromCache(filepath);
        
        // Casting before the null check is fine, because a null reference casts to null.
        OISEditor editor = (OISEditor) compFromCache;
        if (compFromCache != null && !editor.isClosed()) {
            editor.active();
        } else {
            Map<String, Object> initdata = new HashMap<String, Object>();
            initdata.put("filetype", fileType);
            initdata.put("filepath", filepath);
            initdata.put("commusubjectinfo", subjectInfo);
            initdata.put("src_infoid", srcInfoid);
            initdata.put("containerTitle", title);
            OISEditorFactory editorFactory = new OISEditorFactory();
            editor = editorFactory.createOISEditor(OISEditorFactory.OISEditorType.OPEN_COMMUINFO, initdata);

            if (editor != null) {
                //用独立框架显示
                editor.open(2);
                // The editor is cached only after it has opened, then tied to the parent frame as
                // owner.
                OISEditorCache.putCompToCache(filepath, editor);
                editor.setFrameOwner(parentFrame);
                return editor;
            }
        }
        // Returns the reused cached editor, or null when the factory produced none.
        return editor;
    }
    
    /*
     * @功能：开始更新信息
     */
    public static void startUpdateCommuInfo(Integer roomid, OBaseFrame parentFrame, InfoSnippet curOpenInfo, ChooseUpdateInfoCallBack callback) {

        //检查网络
        if (!checkNetwork(parentFrame)) {
            return;
        }
        //检查更新权限
        if (!checkRoomInfoUpdateCount(parentFrame,roomid)) {
            return;
        }
        ChooseUpdateTypeFrame chooseFrame = new ChooseUpdateTypeFrame(roomid, parentFrame, curOpenInfo,callback);
        OISEditorTool.showDialogInDialog(parentFrame, chooseFrame);
    }
    
    /*
     * @功能：更新信息到信息交流室
     * 
     * @param:needCount 是否计入更新统计
     */
    public static ResultType updateLocalInfoToCommuRoom(Integer roomid, String infoid, OBaseFrame parentFrame, boolean onlyUpload, boolean needSendMsg, boolean needCount){
        // Loads the snippet by id and delegates. The overload below does all the work.
        InfoSnippet info = OISEditorProcessor.getInfoSnippet(infoid, "", false);
        return updateLocalInfoToCommuRoom(roomid, info, parentFrame, onlyUpload, needSendMsg, needCount);
    }
    
    /*
     * @功能：更新信息到信息交流室
     * 
     * @param: onlyUpload 是更新信息还是只上传一次信息
     * @param:needCount 是否计入更新统计
     */
    public static ResultType updateLocalInfoToCommuRoom(Integer roomid, InfoSnippet info, OBaseFrame parentFrame, boolean onlyUpload, boolean needSendMsg, boolean needCount){
        // The result starts as Fail_Check, so an exception before updateSubject answers returns
        // Fail_Check after logging. An exception after success has been set still returns Succeed.
        ResultType type = ResultType.Fail_Check;
        String infoFilePath = "";
        try {
            // onlyUpload skips the network check and the update-count check done here.
            // checkBeforeUpdateInfoToCommuRoom still checks network, login, size and cloud space.
            if (!onlyUpload) {
                //检查网络
                if (!checkNetwork(parentFrame)) {
                    return ResultType.Fail_Check;
                }
                //检查更新权限 
                if (!checkRoomInfoUpdateCount(parentFrame,roomid)) {
                    return ResultType.Fail_Check;
                }
            }
            infoFilePath = checkBeforeUpdateInfoToCommuRoom(info, parentFrame);
            // null means a check failed and has already shown its dialog and removed any partial
            // export.
            if(infoFilePath==null) {
                return ResultType.Fail_Check;
            }
            
            // The channel switches to the commu channel after the export, so only the in-memory
            // info and the share record carry it.
            info.setDeliveryChannelType(ChannelType.CYDOWCLOUD_INFOCOMMU);
            DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
            info.setDeliveryChannelAccount(dordeniaCloudUser.getUserId());
            
            String extensions = getCommuInfoExtensions(info).toString();
            String dformat = "";
            if(info.getMainstruct().get("dformat") != null){
                dformat = info.getMainstruct().get("dformat").toString();
            }
            
            // needSendMsg and needCount go straight to the service. needCount decides whether this
            // update is counted against the limit that checkRoomInfoUpdateCount reads.
            boolean update = CommuService.getInstance().updateSubject(roomid, info.getId(), info.getLocaltitle(),
                    dformat, infoFilePath, extensions, needSendMsg, needCount);
            if (update) {
                type = ResultType.Succeed;
                //更新成功记录分享
                List<CommuMember> members = CommuService.getInstance().queryMemberByRoomId(roomid);
                // A share record is written only for rooms with more than one member.
                if(members!=null && members.size() >1) {
                    StringBuilder contact = new StringBuilder();
                   for(int i =0; i < members.size(); i++) {
                       CommuMember c = members.get(i);//是否为管理员《创建者》 和是否是拒绝状态
                       // Members with role 1 or status 2 are left out. Each remaining member is
                       // written as name<id>, and a blank name falls back to the id. For example:
                       // "Ann<u1>;u2<u2>".
                       if(c.getRole() != 1 && c.getStatus() != 2) {
                         String fullName=c.getFullName();
                         if(c.getFullName()==null || c.getFullName().trim().isEmpty()) {
                             fullName=c.getUserId();
                         }
                         if(contact.length() > 0) {
                             contact.append(";");
                         }
                         contact.append(fullName).append("<").append(c.getUserId()).append(">");
                       }
                   } 
                   addShareRecord(info, contact.toString(), ChannelType.CYDOWCLOUD_INFOCOMMU);
                }
            } else {
                type = ResultType.Fail_Execute;
            }
            return type;
        } catch (Exception e) {
            OriLog.getLogger(CommuTool.class).error(OriLog.logStack(e));
        } finally {
            // The finally block deletes the temp export on every exit, including early returns.
            // The null guard covers a failed pre-flight check that already removed its file.
            if (infoFilePath != null) {
                OFileTool.deleteFile(infoFilePath);
            }
        }
        return type;
    }
    
    /**
     * @功能：将协作信息保存到本地
     */
    public static void updateCommuInfoToLocal(InfoSnippet oldInfo, InfoSnippet newInfo) {

        // 结构化数据
        OISEditorTool.transferMainstruct(oldInfo.getMainstruct(), newInfo.getMainstruct(),
                newInfo.getIstemplate().getMainstructtpl(), true);
        newInfo.getMainstruct().put("serialno", newInfo.getSerialNo());
        newInfo.getMainstruct().put("version", newInfo.getVersionName());
        // 应用数据
        OISEditorTool.transferAppData(oldInfo, newInfo);
        newInfo.setPersons(oldInfo.getPersons());
        // The clear flag is set along with the old travel records. This lets newInfo carry over
        // the local history instead of keeping the cloud copy's.
        newInfo.setClearTravelRecord(true);
        newInfo.setTravelrecords(oldInfo.getTravelrecords());
        // 业务数据保存
        OISEditorTool.handleBussinessData(oldInfo, newInfo);
        OISEditorTool.handleLocalTitle(oldInfo, newInfo);

        // 注解数据保存
        List<Annotation> annotations = oldInfo.getAnnotations();
        // Only user annotations pass through transferUserAnnotation. If none remain, newInfo's
        // annotations are left untouched.
        if (annotations != null && !annotations.isEmpty()) {
            List<Annotation> annotationsUser = OISEditorTool.transferUserAnnotation(annotations);
            if (!annotationsUser.isEmpty()) {
                newInfo.putAnnotations(annotationsUser);
            }
        }
        //非结构化数据
        OISEditorTool.handleUnstrucData(oldInfo, newInfo);
    }
    
    /**
     * @功能：获取默认的知识地图路径
     */
    public static String getDefaultPercpath() {
        return OISEditorProcessor.getDefaultPercPath();
    }
    
    /**
     * @功能：获取默认保存的知识地图路径
     */
    public static String getDefaultSavePercpath(String infocat) {
        String percPath="";
        // If the category node exists, its own life path is returned. Otherwise the parent path's
        // node is looked up; if that node is missing, disabled or has no children, the default
        // path is used. If not, the result is parentPath + "[" + first child id + "]", for example
        // "P[n1]".
        Percnode percNode=OISEditorProcessor.getPercNode("", infocat, false,false);
        if(percNode==null) {
            String needCheckNode=PercNodeHelper.getNodeidByPath(PercNodeHelper.getParentPath(infocat));
            percNode=OISEditorProcessor.getPercNode("", needCheckNode, false,true);
            if(percNode==null) {
                percPath=getDefaultPercpath();
            }else {
                if(percNode.isIsDisabled()) {
                    percPath=getDefaultPercpath();
                }else {
                    String parentPath = PercNodeHelper.getLifePath(percNode.getFullPathList());
                    if(percNode.getChildrenIdList()==null || percNode.getChildrenIdList().isEmpty()) {
                        percPath=getDefaultPercpath();
                    }else {
                        percPath =parentPath+"["+percNode.getChildrenIdList().get(0)+"]"; 
                    } 
                }  
            }
        }
        else {
            percPath=PercNodeHelper.getLifePath(percNode.getFullPathList());
        }
        return percPath;
    }
    
    /**
     * @功能：获取房间记录的本地信息
     */
    public static  List<IsView> getLocalInfoByRoomId(int roomId){
        List<String> infoIds=CommuService.getInstance().getInfoIdsByRoomId(roomId);
        // Only records with deleteflag=0 whose id is in the room's id list are returned. Each id
        // is escaped before it is joined into the quoted IN list.
        return OISEditorProcessor.lookISLists("deleteflag=0  and infoid in (" + Utils.changeListToString(escapeSqlLiterals(infoIds),"'",",") + ")", "",0,0);
    }
    
    private static List<String> escapeSqlLiterals(List<String> values) {
        // A null list comes back as null, and null elements stay null. Each embedded quote is
        // doubled so it stays inside its literal: b'c becomes b''c.
        if (values == null) {
            return null;
        }
        List<String> ret = new ArrayList<>(values.size());
        for (String value : values) {
            ret.add(value == null ? null : value.replace("'", "''"));
        }
        return ret;
    }
    
    /**
     * @功能：根据用户ID获取用户名，没有则返回用户ID
     */
    public static String getUserNameByUserId(String userId){
        // Looks the user up only in the local social cache. A missing user or a blank full name
        // falls back to the raw user id.
        SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(userId);
        if(socialUser != null &&  !StringUtils.isEmpty(socialUser.getFullName())) {
            return  socialUser.getFullName();
        }
        return userId;
    }
    
    /**
     * @功能：获取协作子版本文件的图标
     */
    public static BufferedImage getCommuInfoFileIcon(CommuSubjectInfo commuSubjectInfo) {
        try {
            // The extensions string is parsed as JSON. A missing "infocat" comes back as an empty
            // string from optString. Any parse failure falls back to the icon for a null file
            // type.
            JSONObject dataJson = new JSONObject(commuSubjectInfo.getExtensions());
            String infocat = dataJson.optString("infocat");
            return getCommuInfoFileIcon(infocat, commuSubjectInfo.getDformat());
        } catch (Exception e) {
            return OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_LIST, null);
        }
    }
    
    public static BufferedImage getCommuInfoFileIcon(String infocat, String dformat) {
        String filetype = null;
        if (infocat != null && PercNodeHelper.isToDoNode(infocat)) {
            filetype = "todolist";
        } else {
            //计算文件类型
            filetype = OISEditorTool.getFileTypeByName(dformat);
        }        
        return OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_LIST, filetype);
    }
    
    /**
     * @功能：添加分享记录
     */
    public static void addShareRecord(InfoSnippet info, String contact, ChannelType channelType){
        // With a null info, no record is written.
        if(info == null) {
            return;
        }
        
        // The contact string becomes the person name, and share format is fixed at 0. The apply
        // event, apply proc and destination organization are copied only when present in the
        // info's properties.
        ShareRecord record = new ShareRecord();
        record.setPersonname(contact);
        record.setLabeltime(new Date());
        record.setSharechannel(OISEditorTool.getShareChannel(channelType));
        if (info.getProperty().get("applyevent") != null) {
            record.setApplyevent((String) info.getProperty().get("applyevent"));
        }
        if (info.getProperty().get("applyproc") != null) {
            record.setApplyproc((String) info.getProperty().get("applyproc"));
        }
        if (info.getProperty().get("destorganization") != null) {
            record.setDestorganization((String) info.getProperty().get("destorganization"));
        }
        record.setShareFormat(0);
        OISEditorProcessor.addIsShareRecord( info.getId(), record);  
    }
    
    /**
     * @功能：添加使用记录到联系人
     */
    public static void addUsageRecordToContact(InfoSnippet curInfoSnippet, List<OContactItem> listContact) {

        // A null or empty contact list writes nothing.
        if (listContact==null || listContact.isEmpty()) {
            return;
        }
        // Every record stores the current Pips user's full name in destpersonname.
        String cydowuser=PipsUserManageService.getInstance().getCurrentUser().getFullName();
        for (int i=0; i<listContact.size();i++) {
            // Each contact's contact id serves as the record's info id. Contacts without one are
            // skipped rather than failing.
            String infoid = listContact.get(i).getContactId();
            if(infoid == null || infoid.isEmpty()) {
                continue;
            }
            UseRecord userecord = new UseRecord();
            userecord.setDestpersonname(cydowuser);
            userecord.setSyscall(SysCallType.SYSTEM_7_COMMU_INFO);
            userecord.setIsid(infoid);
            userecord.setLabeltime(new Date());
            if(curInfoSnippet!=null) {
                if (curInfoSnippet.getProperty().get("applyevent") != null) {
                    userecord.setApplyevent((String) curInfoSnippet.getProperty().get("applyevent"));
                }
                if (curInfoSnippet.getProperty().get("applyproc") != null) {
                    userecord.setApplyproc((String) curInfoSnippet.getProperty().get("applyproc"));
                }
                if (curInfoSnippet.getProperty().get("destorganization") != null) {
                    userecord.setDestorganization((String) curInfoSnippet.getProperty().get("destorganization"));
                }
            }
            userecord.setUseFormat(0);
            OISEditorProcessor.addIsLocalRecord(infoid, userecord);
        }
    }
    
    public static boolean curUserIsInRoom(int roomid) {
        DordeniaCloudUser currentUser = CloudUserManageService.getInstance().getCurrentUser();
        // Unlike currentUserIsOrganizer, this guards against having no current user and returns
        // false in that case.
        if (currentUser == null) {
            return false;
        }
        CommuMember memberByUserId = CommuService.getInstance().getMemberByUserId(roomid, currentUser.getUserId());
        if (memberByUserId == null) {
            return false;
        }
        // Membership counts only with status 1. A member found with any other status returns
        // false.
        return memberByUserId.getStatus() == 1;
    }
}
