package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * 补充处理个人信息中新增字段数据
 * 升级涉及到的sql及文件处理通过这个类实现
 * 2.2.15.002
 */
public class Dordenia2215002 {

    private static final Logger logger = OriLog.getLogger(Dordenia2215002.class);


    public Dordenia2215002(){
        // 补充处理升级前的已登录用户的个人信息
        replenishPipsOtherInfo();
        // 迁移本地数据到新的Cydow目录
        moveLocalDordeniaData();

        // timeflow数据升级
       oriTimeFlowUpdate("2.2.15.002");
     }


    /**
     * 补充处理pips升级后 新增的字段值
     */
    private void replenishPipsOtherInfo(){
            try {
                DordeniaCloudUser cloudUser = CloudUserManageService.getInstance().getCurrentUser();
                PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
                // A null join-program flag is taken to mean the new fields were never filled; once
                // it is set, a rerun leaves the user untouched. If pipsUser is null, the getters
                // throw and the catch below logs it.
                if (cloudUser != null && cloudUser.getJoinUserExpeProgram() == null) {
                    cloudUser.setBirthday(pipsUser.getBirthday());
                    cloudUser.setJoinUserExpeProgram(pipsUser.getJoinUserExpeProgram());
                    cloudUser.setvCardCreated(pipsUser.getvCardCreated());
                    cloudUser.setProvince(pipsUser.getProvince());
                    cloudUser.setCity(pipsUser.getCity());
                    cloudUser.setGender(pipsUser.getGender());
                    cloudUser.setCalendarType(pipsUser.getCalendarType());

                    // 保存用户信息到本地
                    CloudUserManageService.getInstance().updateUserToLocal(cloudUser);
                }
            } catch (Exception ex) {
                logger.error("replenishPipsOtherInfo error.");
                logger.error(OriLog.logStack(ex));
            }
    }

    /**
     * 将java.io.tmpdir上级目录下Cydow中的本地数据迁移至CydowDataUtils.DIR_DORDENIA，并删除旧目录
     */
    private void moveLocalDordeniaData(){
        try {
                logger.info("start moveLocalDordeniaData...");
                File file = new File(System.getProperty("java.io.tmpdir"));
                // With java.io.tmpdir "/var/tmp" the old location is "/var/Dordenia".
                String dirDordenia = file.getParentFile().getPath() + DordeniaDataUtils.FILE_SEPARATOR + "Dordenia";
                // Copies only; the source is removed below, once the copy has returned without
                // throwing.
                moveFile(dirDordenia,DordeniaDataUtils.DIR_DORDENIA,DordeniaDataUtils.FILE_SEPARATOR);
                logger.info("moveLocalDordeniaData-copy dirs success.");
                // 删除旧文件夹
                boolean deleteDirectory = OFileTool.deleteDirectory(dirDordenia);
                if (deleteDirectory) {
                    logger.info("moveLocalDordeniaData-delete old dirs success.");
                } else {
                    logger.info("moveLocalDordeniaData-delete old dirs failed.");
                }
        } catch (Exception ex) {
            logger.error("moveLocalDordeniaData error.");
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 将srcDir下的文件递归复制至destDir下
     * @param srcDir 源文件夹
     * @param destDir 目标文件夹
     * @param fileSeparator 文件夹分隔符
     */
    private void moveFile(String srcDir,String destDir,String fileSeparator) throws Exception{
        File fileSrc = new File(srcDir);
        // A missing source, at any level of the recursion, is skipped without error.
        if (!fileSrc.exists()){
            return;
        }
        File fileDest = new File(destDir);
        if(fileDest.isDirectory()){
            if (!fileDest.exists()){
                fileDest.mkdirs();
            }
        }
        else{
            if (!fileDest.getParentFile().exists()){
                fileDest.getParentFile().mkdirs();
            }
        }
        // A plain file is copied to destDir as its exact target path, not into it.
        if(fileSrc.isFile()){
            OFileTool.copyFile(fileSrc,fileDest);
            return;
        }
        File[] listFiles = fileSrc.listFiles();
        for (int i =0;i<listFiles.length;i++){
            // 路径含temp且位于isdata下的条目，只复制其中的unsaved文件夹至DIR_DORDENIA_TEMP_ISDATA_UNSAVED
            if (listFiles[i].getPath().contains("temp") && listFiles[i].getParentFile().getName().equals("isdata")){
                if (listFiles[i].isDirectory() && listFiles[i].getName().equals("unsaved")){
                    // Unsaved items go to a fixed destination rather than under destDir, so they
                    // leave the mirrored layout.
                    moveFile(listFiles[i].getPath(),DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA_UNSAVED,fileSeparator);
                }
                // Every other entry under such a temp isdata folder is skipped, not copied.
                continue;
            }
            // Appended once and kept for later iterations. For example, "/data/Dordenia" becomes
            // "/data/Dordenia/" and the child target "/data/Dordenia/apps".
            if (!destDir.endsWith(fileSeparator)){
                destDir = destDir + fileSeparator;
            }
            // Each child keeps its name under destDir, so the tree is mirrored level by level.
            moveFile(listFiles[i].getPath(),destDir + listFiles[i].getName(),fileSeparator);
        }

    }

    /**
     * dordenia timeflow 相关的数据升级
     * @param code 补丁代码
     */
    private void oriTimeFlowUpdate(String code){
        try {
            logger.info("DORDENIA_PATCH_NO : " + code);
            JSONObject Info = new JSONObject();
            Info.put("DORDENIA_PATCH_NO", code);

            Service.execute("OriTimeFlowService.handleOldData", Info, true);
        } catch (Exception ex){
            logger.error(ex);
        }
    }

}
