/*
 * Packs local image files into a zip for cloud sync, unpacks a downloaded zip back into local
 * image files, and maps a cloud JSON body to a sync record. The two file methods use mirrored
 * naming: resolveUnstructData turns "a.jpg" into "a@@<stamp>.jpg.image", and createUnstructdData
 * turns that back into "a.jpg". Both methods work in a folder named by the current millisecond and
 * delete it when done. fetchSyncInfo returns a LessonSyncInfo only when "infocategory" is 5, and
 * null otherwise.
 */
package com.dordenia.app.timeflow.datasync.cloud.util;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.data.entity.LessonSyncInfo;
import com.dordenia.app.timeflow.data.entity.SyncInfo;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Zip4jUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 数据同步辅助类
 */
public class DataSyncUtil {

    /**
     * 根据非结构数据，生成同步云端的非结构数据
     *
     * @param type            同步数据类型
     * @param files           非结构数据文件集合
     * @param unstruDataPath  同步云端临时目录
     * @return 生成的同步云端数据文件，如果方法返回 null，则没有生成任何数据文件
     */
    public static File createUnstructdData(int type, List<File> files, String unstruDataPath) {
        File result = null;
        if (files == null || files.isEmpty()) {
            return result;
        }
        String tempPath = unstruDataPath;
        if (type != 3) {
            return result;
        }
        // unstruDataPath is joined as-is, so it needs a trailing separator; without one the
        // millisecond folder name is glued onto its last segment.
        String subTempPath = tempPath + new Date().getTime() + File.separator;

        String tempName;
        String rename;
        for (File f : files) {
            rename = null;
            tempName = f.getName();
            // The ".image" suffix is dropped, and an "@@" part is cut only when it comes before the
            // last dot. For example "a@@5.jpg.image" becomes "a.jpg", while "a.jpg@@5.image"
            // becomes "a.jpg@@5". Names without ".image" get ".png" appended.
            if (tempName.lastIndexOf(".image") != -1) {
                tempName = tempName.substring(0, tempName.lastIndexOf(".image"));
                int index1 = tempName.lastIndexOf("@@");
                int index2 = tempName.lastIndexOf(".");
                if (index1 != -1 && index2 != -1 && index1 < index2) {
                    tempName = tempName.substring(0, index1) + tempName.substring(index2);
                }
                rename = tempName;
            } else {
                rename = tempName + ".png";
            }
            DordeniaDataUtils.mkdirs(subTempPath); //创建文件夹
            File target = new File(subTempPath + rename);
            // A failed copy is only logged and the loop goes on, so the zip can hold fewer files
            // than were passed in.
            try {
                OFileTool.copyFile(f, target);
            } catch (Exception ex) {
                OriLog.getLogger(DataSyncUtil.class).error(OriLog.logStack(ex));
            }
        }
        File subTempDirectory = new File(subTempPath);
        if (subTempDirectory.exists()) {
            File[] listFiles = subTempDirectory.listFiles();
            List<String> listPaths = new ArrayList<String>();
            for (File f : listFiles) {
                listPaths.add(f.getAbsolutePath());
            }
            // The zip is written next to the temporary folder, not inside it, and takes a fresh
            // timestamp, so its name can differ from the folder's.
            File destFile = new File(tempPath + "open-" + new Date().getTime() + ".zip");
            Zip4jUtils.zip(listPaths, destFile.getAbsolutePath(), false, ""); //文件夹压缩为 zip 文件
            // If zipping produced no file, the method returns null, but the folder is still
            // removed below.
            if (destFile.exists()) {
                result = destFile;
            }
            OFileTool.deleteDirectory(subTempDirectory.getAbsolutePath());//删除文件夹，包括下面的所有文件
            subTempDirectory.delete();//删除自己
        }
        return result;
    }

    /**
     * 解析非结构数据，返回本地空间的文件集合
     *
     * @param type        解析数据类型
     * @param infoId      信息主键ID，不能为 null 或 空字符串
     * @param tpid        云端（移动端）infoid
     * @param destPath    非结构数据解析存放目标目录，不能为 null 或 空字符串
     * @return 非结构数据解析文件集合，解析失败时返回空集合
     */
    public static List<File> resolveUnstructData(int type, String infoId, String tpid, String destPath) {
        List<File> result = new ArrayList<File>();
        if (infoId == null || infoId.trim().isEmpty() || destPath == null || destPath.trim().isEmpty()) {
            return result;
        }
        if (type != 3) {
            return result;
        }
        // Work files go under the application temp directory, never under destPath, so only the
        // renamed images end up there.
        String tempPath = DordeniaDataUtils.DIR_DORDENIA_TEMP + File.separator + "timeflow" + File.separator;
        DordeniaDataUtils.mkdirs(tempPath);
        String tempName = "open-" + new Date().getTime();
        String tempFile = tempPath + tempName + ".zip";

        // Success is judged only by whether the zip file exists afterwards; nothing is returned
        // from the load call.
        OISEditorProcessor.loadUnstruData(infoId, tempFile, tpid);
        File unstructData = new File(tempFile);
        if (!unstructData.exists()) {
            return result;
        }

        String tempDirectory = tempPath + tempName + File.separator;
        DordeniaDataUtils.mkdirs(tempDirectory);
        try {
            Zip4jUtils.unzip(unstructData.getAbsolutePath(), tempDirectory, null);
        } catch (Exception ex) {
            OriLog.getLogger(DataSyncUtil.class).error(OriLog.logStack(ex));
        }
        File directory = new File(tempDirectory);
        File[] listFiles = directory.listFiles();
        // listFiles returns null when the path is not a readable directory, so both null and empty
        // lead to cleanup.
        if (listFiles == null || listFiles.length == 0) {
            unstructData.delete();
            OFileTool.deleteDirectory(directory.getAbsolutePath());
            return result;
        }
        List<File> tempList = new ArrayList<File>();
        for (File f : listFiles) {
            if (f.getName().contains(".")) {
                String ext = f.getName().substring(f.getName().lastIndexOf(".") + 1);
                // The extension is checked as a substring of this comma list after trimming and
                // lower-casing, so "JPG" and "Png" both pass.
                if (ext != null && "jpeg,png,jpg,gif,bmp".contains(ext.trim().toLowerCase())) {
                    tempList.add(f);
                }
            }
        }
        // Uses case-sensitive String order, so "B.png" sorts before "a.png" and "10.png" before
        // "2.png"; this order decides which nine are kept.
        Collections.sort(tempList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        if (tempList.size()>9){ //只取前9个
            tempList = tempList.subList(0, 9);
        }
        // The stamp grows by one per file, so names stay distinct; from 1000, "a.jpg" and "b.png"
        // become "a@@1000.jpg.image" and "b@@1001.png.image".
        long timestamp = new Date().getTime();
        File rename;
        String name;
        String ext;
        StringBuilder builder;
        for (File f : tempList) {
            builder = new StringBuilder(f.getName());
            name = "";
            ext = "";
            if (builder.lastIndexOf(".") != -1) {
                // ext keeps its leading dot, e.g. ".jpg".
                ext = builder.substring(builder.lastIndexOf("."));
                name = builder.substring(0, builder.lastIndexOf("."));
                // Removes tildes and every run of two or more dots; "my..pic~" becomes "mypic".
                name = name.replaceAll("~", "").replaceAll("\\.{2,}", "");
                if (name.endsWith(".")) {
                    name = name.substring(0, name.length() - 1);
                }
            } else {
                name = builder.toString().replaceAll("~", "").replaceAll("\\.{2,}", "");
            }
            rename = new File(destPath + File.separator + name + "@@" + timestamp + ext + ".image");
            timestamp++;
            // Files whose move fails are left out of the result and removed with the temp folder
            // below.
            if(f.renameTo(rename)){
                result.add(rename);
            }
        }
        // Deletes the zip and the unzip folder on the success path too; moved files are no longer
        // inside it.
        unstructData.delete();
        OFileTool.deleteDirectory(directory.getAbsolutePath());
        return result;
    }

    /**
     * 填充 SyncInfo
     *
     * @param dataBody    云端数据JSON对象（data-&gt;body）
     * @param updateDate  最后修改日期（data-&gt;updatedate 转 Date 类型）
     * @return SyncInfo，方法返回 null 意味着数据类型不受支持
     */
    public static SyncInfo fetchSyncInfo(JSONObject dataBody, Date updateDate) {
        int dataType = dataBody.optInt("infocategory");
        if (dataType == 5) {
            LessonSyncInfo info = new LessonSyncInfo();
            info.setId(dataBody.optString("id"));
            info.setType(dataType);
            info.setInfocat(dataBody.optString("type"));
            info.setAnchor(dataBody.optBoolean("ispastanchor"));
            info.setCompleteds(dataBody.optJSONObject("completed"));
            // source falls back to "0" when the key is absent.
            info.setSource(dataBody.optString("source", "0"));
            info.setInfoId(dataBody.optString("infoid"));
            info.setUpdateDate(updateDate);
            info.setMoreFields(dataBody.optJSONObject("morefields"));
            return info;
        }
        return null;
    }
}
