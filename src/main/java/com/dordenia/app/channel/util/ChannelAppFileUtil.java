/*
 * Builds paths under the channel app's temp folder and creates the folders they need. Files for
 * opening attachments go in an "open" subfolder, while each getSavePath call makes a fresh "save"
 * subfolder named by the current millisecond. uniqueSaveFile places a name under such a folder,
 * and byteCountToDisplaySize formats sizes for display.
 */
package com.dordenia.app.channel.util;

import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * description:声讯的文件夹处理工具类
 */
public class ChannelAppFileUtil {
    public static final String APP_DIR = DordeniaDataUtils.DIR_DORDENIA_APPS + "channel" + File.separator;
    public static final String TEMP_DIR = DordeniaDataUtils.DIR_DORDENIA_TEMP + "channel" + File.separator;

    /**
     * 清空临时的open文件夹
     */
    public synchronized static void clearTempOpenFiles() {
        OFileTool.deleteDirectory(TEMP_DIR + "open");
    }

    /**
     * 获取打开附件是的路径
     * @param messageAttachment 附件
     * @return path
     */
    public synchronized static String getOpenPath(MessageAttachment messageAttachment) {
        String extension = "";
        // The extension is added only when the file type is non-blank, e.g. type "pdf" and id 7
        // give "7.pdf", while a blank type gives just "7".
        if (messageAttachment.getFileType() != null && !messageAttachment.getFileType().trim().isEmpty()) {
            extension = "." + messageAttachment.getFileType();
        }
        String path = TEMP_DIR + "open" + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path + messageAttachment.getAttachId() + extension;
    }

    /**
     * 获取临时文件的路径
     * @return path
     */
    public synchronized static String getTempFilePath() {
        String path = TEMP_DIR + "open" + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path + System.currentTimeMillis();
    }

    /**
     * 获取保存的路径
     * @return path
     */
    public synchronized static String getSavePath() {
        // Each call creates a new folder named by the current millisecond, so the returned path
        // differs between calls made in different milliseconds.
        String path = TEMP_DIR + "save" + File.separator + System.currentTimeMillis() + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * A file of this name in a save folder, in a numbered subfolder when the name is taken there,
     * so that two attachments of one name don't overwrite each other.
     */
    public static File uniqueSaveFile(String name) {
        File target = new File(getSavePath() + name);
        // Each attempt calls getSavePath again, so a taken name moves the file into a numbered
        // subfolder "1", "2" and so on under a newly created save folder.
        for (int i = 1; target.exists(); i++) {
            target = new File(getSavePath() + i + File.separator + name);
        }
        // getSavePath creates only the save folder itself, so the numbered subfolder has to be
        // created here.
        target.getParentFile().mkdirs();
        return target;
    }

    /**
     * 换算出文件大小的显示
     * 把bytes替换为B
     * @param fileSize 文件字节大小
     * @return 展示大小
     */
    public static String byteCountToDisplaySize(long fileSize){
        // commons-io writes sizes under 1 KB as e.g. "512 bytes"; that word is shortened to "512
        // B", while "3 KB" and larger are left as they are.
        String ret = FileUtils.byteCountToDisplaySize(fileSize);
        if (ret!=null && !ret.trim().isEmpty() && ret.contains("bytes")){
            ret = ret.replace("bytes", "B");
        }
        return ret;
    }
}
