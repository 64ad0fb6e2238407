/*
 * Checks whether a directory can be used to restore a backup. checkRecoverPath returns an empty
 * string when the directory is usable, and otherwise a localized message. It fails for an empty
 * path, a missing directory, a missing cybak.properties, or a backup whose version, and then
 * patch, is higher than the running one. Version codes become padded digit strings and are
 * compared as longs.
 */
package com.dordenia.framework.sysmanage.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class BackupAndRestoreUtil {

  private static Logger logger = OriLog
      .getLogger(BackupAndRestoreUtil.class);
  private static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

  public static boolean isCybakPropertiesExist(File cybakDir) {
    boolean ret = true;
    // The properties file must sit directly in cybakDir.
    File proFile = new File(cybakDir.getAbsolutePath() + File.separator
        + "cybak.properties");
    ret = proFile.exists();
    return ret;
  }

  /**
   * Returns an empty string when the backup may be restored, and a localized message otherwise.
   */
  public static String isCybakVersionHigher(File cybakDir) {
    String dordeniaVer = VersionManageService.getInstance().getVersion();
    String cybakVer = "";
    File proFile = new File(cybakDir.getAbsoluteFile() + File.separator
        + "cybak.properties");
    if (null != proFile && proFile.exists()) {
      Properties properties = OFileTool.readProperties(proFile);
      cybakVer = properties.getProperty("version");
      
      //Check version
      if(cybakVer == null){
        // A backup with no version entry is treated as higher, so the restore is refused.
        return adapterUtil.getGlobalString("BackupAndRestore_Recover_Version_Higher");
      }
      // Any ASCII letter in the version, as in '2.1.0beta', skips the check and allows the
      // restore.
      if(judgeContainsLetter(cybakVer)){
        return "";
      }
      // On equal versions the patch decides. A backup patch against no local patch counts as
      // higher; otherwise both go through compareCode. That call gives -1, meaning not higher,
      // when either patch is not a 3- or 4-part code, for example when both patches are empty.
      int compare = compareCode(cybakVer, dordeniaVer);
      if (compare == 0) {
        String dordeniaPatch = VersionManageService.getInstance().getPatch();
        if (dordeniaPatch == null) {
          dordeniaPatch = "";
        }
        String cybakPatch = properties.getProperty("patch");
        if (cybakPatch == null) {
          cybakPatch = "";
        }
        compare = (dordeniaPatch.isEmpty() && !cybakPatch.isEmpty()) ? 1
            : compareCode(cybakPatch, dordeniaPatch);
      }
      // Only a strictly higher backup is refused; an equal or lower one returns the empty string.
      if (compare > 0) {
        return adapterUtil.getGlobalString("BackupAndRestore_Recover_Version_Higher");
      } else {
        return ""; 
      }
    } else {
      logger.error("cannot find file : " + proFile.getAbsolutePath());
      return adapterUtil.getGlobalString("BackupAndRestore_Recover_ProFile_NotExist");
    }
  }
  
  private static boolean judgeContainsLetter(String text){
    String regex = ".*[a-zA-Z]+.*";
    Matcher m = Pattern.compile(regex).matcher(text);
    return m.matches();
  }
  
  
  /**
   * Each failure returns its own localized message at once, and the empty string means the
   * directory passed every check.
   */
  public static String checkRecoverPath(String path) {
    String ret = "";
    if(path == null || path.isEmpty()){
      ret = adapterUtil.getGlobalString("BackupAndRestore_Recover_Dir_PathIsNull");
      return ret;
    }
    File dir = new File(path);
    if(!dir.exists() || dir.isFile()) {
      ret = adapterUtil.getGlobalString("BackupAndRestore_Recover_Dir_NotExist");
      return ret;
    }
    boolean proExist = isCybakPropertiesExist(dir);
    if (proExist){
      String higher = isCybakVersionHigher(dir);
      if (!higher.isEmpty()) {
        ret = higher;
      }
    } else {
      ret = adapterUtil.getGlobalString("BackupAndRestore_Recover_Dir_DataNotIntact");
    }
    return ret;
  }

  /**
   * Returns -1 whenever either code is invalid, after logging the exception.
   */
  public static int compareCode(String code1, String code2) {
    int ret = -1;
    try {
      String codeIntStr1 = changeCodeFormat(code1);
      String codeIntStr2 = changeCodeFormat(code2);
      Long parseInt1 = Long.valueOf(codeIntStr1);
      Long parseInt2 = Long.valueOf(codeIntStr2);
      if (parseInt1 != null && parseInt2 != null) {
        ret = parseInt1.compareTo(parseInt2);
      }
    } catch (Exception ex) {
      logger.error(ex);
    }
    return ret;
  }

  private static String changeCodeFormat(String code) {
    String ret = "";
    StringBuilder builder = new StringBuilder();
    if (code == null || code.isEmpty()) {
      logger.error("code is null : " + code);
      return ret;
    }
    String[] numStrs = code.split("\\.");
    if (numStrs.length < 3 || numStrs.length > 4) {
      logger.error("code is invalidate : " + code);
      return ret;
    }
    for (int i = 0; i < numStrs.length; i++) {
      if (numStrs[i].isEmpty()) {
        logger.error("code item is invalidate : " + code);
        return ret;
      }
    }
    if (numStrs.length == 3) {
      String yCode = numStrs[1];
      if (yCode.length() == 1) {
        yCode = "0" + yCode;
      }
      String zCode = numStrs[2];
      if (zCode.length() == 1) {
        zCode = "0" + zCode;
      }
      builder.append(numStrs[0]).append(yCode)
          .append(zCode).append(String.format("%010d", 0));
    } else if (numStrs.length == 4) {
      String yCode = numStrs[1];
      if (yCode.length() == 1) {
        yCode = "0" + yCode;
      }
      String zCode = numStrs[2];
      if (zCode.length() == 1) {
        zCode = "0" + zCode;
      }
      // The fourth part takes ten digits, so a longer one never outranks the version.
      String wCode = String.format("%010d", Integer.parseInt(numStrs[3]));
      builder.append(numStrs[0]).append(yCode)
              .append(zCode).append(wCode);
    }
    ret = builder.toString();
    return ret;
  }

}
