/*
 * Checks whether a chosen .cybak archive can be restored into the running system and returns a
 * localized message for the first problem found. checkRecoverPath tests, in order: the path is
 * non-empty, it has the .cybak extension, the file exists, the archive contains cybak.properties,
 * and the version stored there is not higher than the running one. The version check extracts that
 * entry into the temp directory and reads it with getProperties. An empty return string means
 * every check passed.
 */
package com.dordenia.framework.sysmanage.util;

import static com.dordenia.framework.sysmanage.constants.BackupAndRestoreConstants.BACKUP_EXTENTION_NAME;
import static com.dordenia.framework.sysmanage.constants.BackupAndRestoreConstants.PROPERTIES_CYBAK;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.VersionManager;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 备份与恢复功能的实用工具类 <br>
 * 
 * 
 */
public class BackupAndRestoreUtil {
    private static Logger logger = OriLog.getLogger(BackupAndRestoreUtil.class);

    /**
     * Resolved once at class load and used for every localized message that checkRecoverPath
     * returns.
     */
    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * 判断cybak文件中是否存在cybak.properties <br>
     * 
     * @param rarPath
     *            选择的cybak文件的路径
     * @return true:存在，false:不存在
     */
    public static boolean isCybakPropertiesExist(String rarPath) {

        // The entry name here has the same value as PROPERTIES_CYBAK. The file's existence is not
        // checked here; checkRecoverPath does that beforehand.
        return ZipUtils.isFileInZip("cybak.properties", new File(rarPath));
    }

    /**
     * 判断cybak文件中的版本号是否高于当前版本 <br>
     * 
     * @param cybakPath
     *            cybak文件的路径
     * @return true：高于当前版本，false:不高于当前版本
     */
    public static boolean isCybakVersionHigher(String cybakPath) {
        // The running version must contain an underscore, because the substring below is cut up to
        // it without a check.
        String dordeniaVer = VersionManager.getInstance().getVersion();

        String cybakVer = "";
        try {
            String destPath = Utils.TEMP_DIR;
            String destFilePath = Utils.TEMP_DIR + PROPERTIES_CYBAK;

            // 从cybak文件中解开cybak.properties
            ZipUtils.unZipFileFromZip(PROPERTIES_CYBAK, new File(cybakPath), destPath);

            // 解开文件后，从cybak.properties中读出含有版本信息的key
            File destFile = new File(destFilePath);
            // If the entry is absent after extraction, cybakVer stays "" and the archive is
            // reported as higher.
            if (destFile.exists()) {
                Properties properties = getProperties(destFile);

                // getProperties returns null when reading fails, which gives a null version and
                // the same "higher" result.
                cybakVer = properties == null ? null : properties.getProperty("version");
            }
        } catch (IOException e) {
            // After an I/O failure cybakVer stays "", which has no "_", so the version is treated
            // as not restorable below. Callers check for the entry first, as checkRecoverPath does.
            logger.error(e);
        }

        // A missing or unreadable version is reported as higher, so the file is not restored.
        if (cybakVer == null || cybakVer.indexOf("_") < 0) {
            return true;
        }

        // 取版本号x.x.x_xxx中下划线前的部分，按点号分段后逐段按数值进行比较

        String xyzDordeniaVer = dordeniaVer.substring(0, dordeniaVer.indexOf("_"));

        // For example, "1.2.0_005" yields "1.2.0".
        String xyzCybakVer = cybakVer.substring(0, cybakVer.indexOf("_"));

        // Each dot-separated part is compared by numeric value, so "2.10.0" is higher than "2.9.0".
        return compareVersions(xyzCybakVer, xyzDordeniaVer) > 0;
    }

    /**
     * Returns a negative, zero or positive int, like compareTo. Leading zeros are dropped, though
     * "0" and "00" each stay a single "0", and a missing part counts as "0". Examples: "2.1"
     * against "2.1.0" gives 0, "2.01" against "2.1" gives 0, and "2.10" against "2.9" is positive
     * because length 2 beats length 1.
     */
    private static int compareVersions(String first, String second) {
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            String a = i < firstParts.length ? firstParts[i].replaceFirst("^0+(?=\\d)", "") : "0";
            String b = i < secondParts.length ? secondParts[i].replaceFirst("^0+(?=\\d)", "") : "0";
            // Two all-digit parts of different lengths are ordered by length. Parts of equal
            // length, or parts with non-digits such as "1a", fall back to plain string order.
            int cmp = (a.matches("\\d+") && b.matches("\\d+") && a.length() != b.length())
                    ? a.length() - b.length() : a.compareTo(b);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    /**
     * Returns null instead of throwing when the file cannot be opened or parsed. Properties.load
     * on a stream decodes it as ISO-8859-1.
     */
    private static Properties getProperties(File proFile) {

        Properties property = null;

        InputStream in = null;

        try {
            in = new FileInputStream(proFile);

            property = new Properties();

            property.load(in);

        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
            property = null;
        } finally {
            try {
                if (null != in) {

                    in.close();
                }
            } catch (Exception e) {
                logger.error(OriLog.logStack(e));
            }
        }

        return property;
    }
    
    /**
     * 检查需要恢复的文件路径是否合法，若不合法，返回相关的提示值。
     * @param path 选择的恢复路径。
     * @return 校验结果，返回值为空表示正常，否则错误。
     */
    public static String checkRecoverPath(String path){
        // Each branch sets at most one message, so only the first failing check is reported.
        String ret ="";
        if (path != null && !path.isEmpty()){
            // The extension test is case-sensitive, so "a.CYBAK" gets the wrong-format message.
            if (path.endsWith(BACKUP_EXTENTION_NAME)){
                File file = new File (path);
                if (file != null && file.exists()){
                    boolean proExist = BackupAndRestoreUtil.isCybakPropertiesExist(path);
                    
                    if (proExist) {   //如果 .cybak 文件中 包含有 cybak.properties 文件
                        boolean higher = BackupAndRestoreUtil.isCybakVersionHigher(path);
                        if (higher) {    ///如果 .cybak 文件中 的版本号高于当前版本号
                            ret = adapterUtil.getLocalString("Init_RegOrRecover_Recover_File_Version_Higher");
                        }
                    } else {
                        // An archive without cybak.properties gets its own message, separate from
                        // the version-too-high one.
                        ret = adapterUtil.getLocalString("Init_RegOrRecover_Recover_File_Version_1x");
                    }
                } else {
                    ret = adapterUtil.getLocalString("Init_RegOrRecover_Recover_File_Not_Exist");
                }
            }else{
                ret = adapterUtil.getLocalString("Init_RegOrRecover_Recover_Filename_Must_Ori_Format");
            }
        }else{
            ret = adapterUtil.getLocalString("Init_RegOrRecover_Choose_Recover_File_Please");
        }
        return ret;
    }
}
