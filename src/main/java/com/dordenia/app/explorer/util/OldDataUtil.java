/*
 * Decides whether an item counts as old by comparing its creation time with a fixed cutoff that is
 * computed once when the class loads. It also checks whether a zip holds only images. The zip is
 * opened twice: first with ISO8859-1 to read the raw name bytes and choose UTF-8 or GBK, then with
 * the chosen charset to inspect the entries. The zip file is deleted on every exit path.
 */
package com.dordenia.app.explorer.util;

import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class OldDataUtil {
    public static Date CUTOFF_TIME_ZIPTODO = null;

    static {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, and this set call does not clear milliseconds, so the
        // cutoff keeps the millisecond at which the class loaded.
        c.set(2024, 07, 20, 0, 0, 0);
        CUTOFF_TIME_ZIPTODO = c.getTime();
    }

    /**
     * 是否旧的件
     */
    public static boolean isOldTodoInfo(Date createDate) {
        if (createDate == null) {
            return false;
        }
        // The comparison is strict, so a creation time equal to the cutoff is not old.
        return createDate.before(CUTOFF_TIME_ZIPTODO);
    }

    /**
     * 压缩包内容是否是图片列表
     * 压缩包文件名按utf-8或gbk编码判断，判断后删除压缩包文件
     */
    public static boolean zipIsImglist(String zipFilepath) {
        try {
            ZipFile zipfile = new ZipFile(zipFilepath);
            String encode = "ISO8859-1";
            zipfile.setFileNameCharset(encode);
            @SuppressWarnings("unchecked")
            List<FileHeader> list = zipfile.getFileHeaders();
            if (list.isEmpty()) {
                return false;
            }

            if (list.size() > 9) {
                return false;
            }
            String name = null;
            for (FileHeader f : list) {
                name = f.getFileName();
                byte[] b = name.getBytes("ISO8859-1");

                encode = "UTF-8";
                name = new String(b, encode);
                // A name that is not valid UTF-8 has its bad bytes replaced while decoding, so
                // re-encoding changes its length. For example, a lone byte 0xB0 comes back as
                // three bytes. One such name switches the whole archive to GBK.
                if (name.getBytes("UTF-8").length != b.length) {
                    encode = "GBK";
                    break;
                }
            }

            zipfile = null;
            zipfile = new ZipFile(zipFilepath);
            zipfile.setFileNameCharset(encode);

            if (zipfile.isEncrypted()) {
                return false;
            }
            list = zipfile.getFileHeaders();

            for (FileHeader f : list) {
                if (f.isDirectory() || f.isEncrypted()) {
                    return false;
                }

                name = f.getFileName();
                String ext = OFileTool.getExtensionName(name);
                // An entry with no extension passes; only an extension outside the image list
                // rejects the archive.
                if (ext != null) {
                    if (!ToolManager.getToolManager().getExtension("image").contains(ext.toLowerCase())) {
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception ex) {
            OriLog.getLogger(OldDataUtil.class)
                    .error(OriLog.logStack(ex));
            return false;
        } finally {
            OFileTool.deleteFile(zipFilepath);
        }
    }
}
