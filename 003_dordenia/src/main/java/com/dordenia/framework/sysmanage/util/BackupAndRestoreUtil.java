/*
 * Validates a directory picked for restoring a backup. checkRecoverPath rejects a null or empty
 * path and anything that is not an existing directory, then requires a cybak.properties file
 * inside it, then asks isCybakVersionHigher whether that file records a newer version or patch
 * than the running system reports through VersionManageService. Each failed check yields a
 * localized message from UIAdapterUtil, and an empty string means the directory passed. Versions
 * are split on dots and compared segment by segment, so "1.10" ranks above "1.9".
 */
package com.dordenia.framework.sysmanage.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.math.BigInteger;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class BackupAndRestoreUtil {
    private static Logger logger = OriLog.getLogger(BackupAndRestoreUtil.class);

    private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * the method is used to check cybak.properties file exists or not.
     *
     * @param cybakDir
     * @return
     */
    public static boolean isCybakPropertiesExist(File cybakDir) {
        boolean ret = true;
        // exists() is true whether the entry is a file or a directory, so a directory named
        // cybak.properties also counts as present.
        File proFile = new File(cybakDir.getAbsolutePath() + File.separator + "cybak.properties");
        ret = proFile.exists();
        return ret;
    }

    /**
     * the method use to check cybak.properties file has higher version or patch than that property file in system.
     *
     * @param cybakDir
     * @return
     */
    public static String isCybakVersionHigher(File cybakDir) {
        String dordeniaVer = VersionManageService.getInstance().getVersion();
        String cybakVer = "";
        // proFile is never null after the constructor, so only exists() decides which branch runs.
        File proFile = new File(cybakDir.getAbsoluteFile() + File.separator + "cybak.properties");
        if (proFile != null && proFile.exists()) {

            Properties properties = OFileTool.readProperties(proFile);
            cybakVer = properties.getProperty("version");
            // A version holding any letter skips the comparison entirely and returns "", so the
            // backup is accepted without a version check.
            if (judgeContainsLetter(cybakVer)) {
                return "";
            }

            int compare = compareVersion(cybakVer, dordeniaVer);

            // The patch is consulted only when the versions are equal, so a higher version wins
            // regardless of patch.
            if (compare == 0) {
                String dordeniaPatch = VersionManageService.getInstance().getPatch();
                // A missing patch on either side becomes "", which splits to one empty segment. It
                // then sorts below any non-empty patch, so an unpatched backup restored onto a
                // patched system counts as lower.
                if (dordeniaPatch == null) {
                    dordeniaPatch = "";
                }
                String cybakPatch = properties.getProperty("patch");
                if (cybakPatch == null) {
                    cybakPatch = "";
                }
                compare = compareVersion(cybakPatch, dordeniaPatch);
            }

            // Only a strictly higher backup is refused, and equal or lower returns "".
            if (compare > 0) {
                return adapterUtil.getGlobalString("BackupAndRestore_Recover_Version_Higher");
            }

            return "";
        } else {
            logger.error("cannot find file : " + proFile.getAbsolutePath());
            return adapterUtil.getGlobalString("BackupAndRestore_Recover_ProFile_NotExist");
        }
    }

    /**
     * Returns negative, zero or positive like compareTo. For "1.10" against "1.9", 10 > 9 gives
     * positive. When one list is a prefix of the other, the longer one ranks higher, so "1.2"
     * against "1.2.0" returns 2 - 3 = -1.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c;
            if (x[i].matches("\\d+") && y[i].matches("\\d+")) {
                // BigInteger handles all-digit segments of any length without overflow and ignores
                // leading zeros, so "007" equals "7".
                c = new BigInteger(x[i]).compareTo(new BigInteger(y[i]));
            } else {
                // If either segment has a non-digit, plain string order applies, so "10a" against
                // "9" is negative because '1' < '9'.
                c = x[i].compareTo(y[i]);
            }
            if (c != 0) {
                return c;
            }
        }
        return x.length - y.length;
    }

    /**
     * @param text
     * @return
     */
    private static boolean judgeContainsLetter(String text) {
        // matches() must cover the whole text, so the leading and trailing .* let a letter
        // anywhere count.
        String regex = ".*[a-zA-Z]+.*";
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.matches();

    }

    /**
     * the method is used to check path.
     *
     * @param path
     * @return
     */
    public static String checkRecoverPath(String path) {

        String ret = "";
        if (path == null || path.isEmpty()) {
            ret = adapterUtil.getGlobalString("BackupAndRestore_Recover_Dir_PathIsNull");
            return ret;
        }
        File dir = new File(path);

        // An existing regular file is rejected with the same message as a missing path.
        if (!dir.exists() || dir.isFile()) {
            ret = adapterUtil.getGlobalString("BackupAndRestore_Recover_Dir_NotExist");
            return ret;
        }

        boolean proExist = BackupAndRestoreUtil.isCybakPropertiesExist(dir);

        if (proExist) {
            String higher = BackupAndRestoreUtil.isCybakVersionHigher(dir);
            if (!higher.isEmpty()) {
                ret = higher;
            }
        } else {
            ret = adapterUtil.getGlobalString("BackupAndRestore_Recover_Dir_DataNotIntact");
        }
        return ret;
    }

}
