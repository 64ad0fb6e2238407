/*
 * Validates a backup chosen for a full restore and reports the first problem as a localized
 * message; an empty string means the backup may be restored. checkRecoverPath checks for an empty
 * path, existence, extension and size. It then asks isCybakPropertiesExist whether
 * cybak.properties is present and isCybakVersionHigher whether that file's version is newer than
 * the running one. The backup may be a .cybak zip, whose properties entry is first unzipped into
 * the temp directory, or a folder that holds the properties file directly. Versions are compared
 * numerically part by part, and equal versions fall back to comparing patch strings.
 */
package com.dordenia.framework.sysmanage.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class BackupAndRestoreUtil {
  private static Logger logger = OriLog.getLogger(BackupAndRestoreUtil.class);

  private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

  /**
   * Only zip files are inspected; for a directory this returns true, and a missing properties file
   * is reported later by isCybakVersionHigher.
   */
  public static boolean isCybakPropertiesExist(File cybakFile) {
    boolean ret = true;
    if (cybakFile.isFile()) {
      ret = ZipUtils.isFileInZip("cybak.properties", cybakFile);
    }

    return ret;
  }

  /**
   * Returns a message when the backup's properties cannot be found or read, or when the backup is
   * newer than the current version. Otherwise it returns an empty string, including when the
   * backup's version is absent or holds any letter.
   */
  public static String isCybakVersionHigher(File cybakFile) {

    String dordeniaVer = VersionManageService.getInstance().getVersion();
    String cybakVer = "";

    File destFile = null;
    if (cybakFile.isFile()) {
      try {
        String destPath = Utils.TEMP_DIR;
        String destFilePath = Utils.TEMP_DIR + "cybak.properties";
        // If extraction throws, destFile stays null and the method ends in the not-found branch,
        // which logs the zip's own path.
        ZipUtils.unZipFileFromZip("cybak.properties", cybakFile, destPath);
        destFile = new File(destFilePath);
      } catch (Exception ex) {
        logger.error(ex);
      }
    } else {
      destFile = new File(cybakFile.getAbsoluteFile() + File.separator + "cybak.properties");
    }

    if (destFile != null && destFile.exists()) {
      Properties properties = getProperties(destFile);
      if (properties == null) {
        return adapterUtil.getGlobalString("BackupAndRestore_Recover_ConfigFile_NotExist");
      }
      cybakVer = properties.getProperty("version");
      if (cybakVer == null || judgeContainsLetter(cybakVer)) {
        return "";
      }
      int compare = compareVersion(cybakVer, dordeniaVer);
      if (compare == 0) {
        String dordeniaPatch = VersionManageService.getInstance().getPatch();
        if (dordeniaPatch == null) {
          dordeniaPatch = "";
        }
        String cybakPatch = properties.getProperty("patch");
        if (cybakPatch == null) {
          cybakPatch = "";
        }
        // Patches are compared as plain strings, so an absent patch on either side sorts before
        // any non-empty one.
        compare = cybakPatch.compareTo(dordeniaPatch);
      }

      // 若.cybak版本高于当前版本，则提示不让恢复。
      if (compare > 0) {
        return adapterUtil.getGlobalString("BackupAndRestore_Recover_File_Version_Higher");
      }
    } else {
      logger.error("cannot find file : " + (destFile != null ? destFile.getAbsolutePath() : cybakFile.getAbsolutePath()));
      return adapterUtil.getGlobalString("BackupAndRestore_Recover_ConfigFile_NotExist");
    }
    return "";
  }

  private static boolean judgeContainsLetter(String text) {
    String regex = ".*[a-zA-Z]+.*";
    Matcher m = Pattern.compile(regex).matcher(text);
    return m.matches();
  }

  /**
   * Compares dot-separated parts left to right and pads the shorter version with "0". Leading
   * zeros are stripped, but a lone "0" is kept. When both parts are digits the longer one wins, so
   * "2.10" beats "2.9" (length 2 against 1); otherwise the parts compare as strings.
   */
  private static int compareVersion(String v1, String v2) {
    String[] p1 = v1.split("\\.");
    String[] p2 = v2.split("\\.");
    for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
      String s1 = i < p1.length ? p1[i].trim().replaceFirst("^0+(?=\\d)", "") : "0";
      String s2 = i < p2.length ? p2[i].trim().replaceFirst("^0+(?=\\d)", "") : "0";
      int c = (s1.matches("\\d+") && s2.matches("\\d+")) ? Integer.compare(s1.length(), s2.length()) : 0;
      if (c == 0) {
        c = s1.compareTo(s2);
      }
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  /**
   * Returns null when the file cannot be opened or parsed; the stream is closed in either case.
   */
  private static Properties getProperties(File proFile) {
    InputStream in = null;
    try {
      in = new FileInputStream(proFile);
      Properties property = new Properties();
      property.load(in);
      return property;
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception ex) {
          logger.error(OriLog.logStack(ex));
        }
      }
    }
    return null;
  }

  /**
   * 恢复文件的检查规则，恢复模式选择"全部恢复"。 1.检查选择的文件是否为空。 2.检查选择的文件是否存，不存在则提示"选择的文件不存在"。 3.检查选择的文件是否为.cybak格式，如果不是，则提示"恢复文件必须为.cybak格式"。
   * 4.检查选择的文件是否大于4G，如果是，更加格式化的提示，如"恢复文件不能超过4G"。 5.检查选择的文件中是否存在cybak.properties文件，如果不存在，则提示" 恢复文件过旧，不支持此版本的恢复"。
   * 6.检查选择的恢复文件的版本号是否比当前高，如果是，则提示"不可恢复高于当前版本的文件"。
   */
  public static String checkRecoverPath(String path) {
    String ret = "";

    if (path == null || path.isEmpty()) {
      ret = adapterUtil.getGlobalString("BackupAndRestore_Choose_Recover_File_Please");
      return ret;
    }
    File file = new File(path);
    if (file == null || !file.exists()) {
      ret = adapterUtil.getGlobalString("BackupAndRestore_Recover_File_Not_Exist");
      return ret;
    }
    // The extension and size limits apply only to a file; a directory goes straight to the
    // properties check.
    if (file.isFile()) {
      if (!path.endsWith(".cybak")) {
        ret = adapterUtil.getGlobalString("BackupAndRestore_Recover_Filename_Must_Ori_Format");
        return ret;
      }
      // 4G备份文件
      // 当选中的恢复文件是大于4G的备份文件，就提示：“恢复文件不能超过4G”
      if (file.length() > 4294960000l) {
        ret = adapterUtil.getGlobalString("BackupAndRestore_Recover_FileSize_Over4G");
        return ret;
      }
    }

    // 检查选择的文件中是否存在cybak.properties文件
    boolean proExist = isCybakPropertiesExist(file);
    if (proExist) {
      // 检查选择的恢复文件的版本号是否比当前高
      String higher = isCybakVersionHigher(file);
      // An empty result from the version check leaves ret empty, meaning the restore may proceed.
      if (!higher.isEmpty()) {
        ret = higher;
      }
    } else {
      ret = adapterUtil.getGlobalString("BackupAndRestore_Recover_File_Version_1x");
    }
    return ret;
  }
}
