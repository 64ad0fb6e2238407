/*
 * Static helpers for the unsaved-document folders. They list candidate files, match names, format
 * timestamps, and move files from the temp data directory into its unsaved subdirectory. The
 * marker strings CHECK, LOAD and DELETE are inserted into file names elsewhere, for example by
 * FindUnsavedManager, and are used here to filter listings. getUnsavedISData drives the move and
 * relies on existsInDir to find earlier copies and on deleteRelatedFile and deleteDir to remove
 * companion entries. A single SimpleDateFormat instance is shared by every call to getDateFormat.
 */
package com.dordenia.app.setting.view.comp.findunsaved;

import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindUnsavedUtils {

  public static String CHECK = "-check";
  public static String LOAD = "-load";
  public static String DELETE = "-delete";
  public static String UNSAVED_INFO = UIAdapterUtil.getInstance().getLocalString(
      "FindCrashFile_Dialog_Unsaved_Info");
  /**
   * Minute precision with no separators, giving a 12-digit string of year, month, day, hour and
   * minute.
   */
  private static DateFormat format = new SimpleDateFormat("yyyyMMddHHmm");

  /**
   * 根据路径获取符合条件的未保存文档文件
   * 
   * @param path
   * @return
   */
  public static List<File> getUnsavedFiles(String path) {
    // A missing path or one that is not a directory yields an empty list rather than null.
    List<File> files = new ArrayList<File>();
    File file = new File(path);
    if (file.exists() && file.isDirectory()) {
      File[] fs = file.listFiles();
      for (File f : fs) { // 符合条件：是文件，不是以~$开头，不包含-delete
        // Subdirectories, names starting with "~$" and names containing the DELETE marker are left
        // out.
        if (f.isFile() && !f.getName().startsWith("~$") && !f.getName().contains(DELETE)) {
          files.add(f);
        }
      }
    }
    return files;
  }

  /**
   * 判断folderpath文件夹中是否包含了samefile文件
   * 
   * @param folderpath
   * @param samefile
   * @return
   */
  public static boolean isSameFileInFolder(String folderpath, String samefile) {
    File folder = new File(folderpath);
    if (samefile == null || samefile.isEmpty() || folder == null || !folder.exists()
        || !folder.isDirectory()) return false;
    File[] files = folder.listFiles();
    String name = null;
    for (File f : files) {
      int dot = f.getName().lastIndexOf(".");
      // Only the last extension is removed, so "a.b.doc" becomes "a.b", and a name with no dot is
      // compared whole.
      name = dot < 0 ? f.getName() : f.getName().substring(0, dot); // 去掉文件扩展名
      // This is a prefix test rather than equality: samefile "report-load.doc" matches a folder
      // entry "report.doc", because "report" is a prefix.
      if (samefile.startsWith(name)) return true;
    }
    return false;
  }

  /**
   * 时间格式化
   * 
   * @param timestamp
   * @return
   */
  public static String getDateFormat(String timestamp) {
    long time = 0;
    try {
      // The string is read as epoch milliseconds; null, empty or non-digit input throws
      // NumberFormatException and the method returns null.
      time = new Long(timestamp);
      Date date = new Date(time);
      return format.format(date);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * 获取本地临时数据temp下的未保存的文档
   */
  public static void getUnsavedISData() {
    try {
      File fileTemp = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
      if (!fileTemp.exists()) return;// 如果临时文件temp目录不存在不保存任何文档
      File dirUnsaved = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA_UNSAVED);

      // The unsaved directory is created so that the copy target below has somewhere to go.
      if (!dirUnsaved.exists()) dirUnsaved.mkdirs();
      File fileUnsaved = null;

      File[] listFiles = fileTemp.listFiles();// 获取所有文件
      // Listed once before the loop; existsInDir skips entries deleted since then.
      File[] listFilesUnsaved = dirUnsaved.listFiles();// 所有未保存文档
      File file = null;
      String dformat = "";
      // 获取不能新建的文件扩展名
      List<String> unableNewTypes = ToolManager.getToolManager().getUnableNewExtensions();
      // Each plain file is either dropped, because an earlier copy already exists, or copied into
      // the unsaved folder; its related files are deleted in both cases.
      for (int i = 0; i < listFiles.length; i++) {
        if (listFiles[i].isDirectory()) continue;
        dformat = OFileTool.getExtensionName(listFiles[i].getName());
        if (unableNewTypes != null && !unableNewTypes.isEmpty() && unableNewTypes.contains(dformat))// 不能新建的文件不保存
          continue;
        // Names starting with "~$" or "open-" are skipped and stay in the temp folder.
        if (listFiles[i].getName().startsWith("~$")
            || listFiles[i].getName().startsWith("open-")) continue;
        fileUnsaved =
            new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA_UNSAVED + listFiles[i].getName());
        // Removing the stale copy first means existsInDir, which skips entries that no longer
        // exist, cannot match it, so the file is copied afresh unless some other name matches.
        if (fileUnsaved.exists()) // 已经从tempisdata拷贝过的文件，前后内容可能不一样
                fileUnsaved.delete();
        // For example, "report.doc" in temp matches "report.doc" or "report-delete.doc" in the
        // unsaved folder.
        file = existsInDir(listFilesUnsaved, OFileTool.getFileNameNoEx(listFiles[i].getName()));
        if (file != null) {
          // On a match the temp file is discarded instead of copied; the matched file is also
          // removed if its name contains "delete" and the temp delete succeeded.
          boolean flag = listFiles[i].delete();
          if (flag && file.getName().contains("delete")) file.delete();// 已存在的文件名包含delete时一并删除
          deleteRelatedFile(listFiles, listFiles[i].getName());// 删除关联文件
        } else { // 文件不存在，执行拷贝，并删除本地文件
          OFileTool.copyFile(listFiles[i], fileUnsaved);
          listFiles[i].delete();
          deleteRelatedFile(listFiles, listFiles[i].getName());
        }
      }

    } catch (Exception e) {
      // Any exception ends the whole pass, and files not yet processed stay where they are.
      OriLog.getLogger(DordeniaDataUtils.class).error(OriLog.logStack(e));
    }
  }

  /**
   * 扫描文件列表，删除名称包含filename主干部分的关联文件
   * 
   * @param listFiles
   * @param filename
   */
  private static void deleteRelatedFile(File[] listFiles, String filename) {
    if (filename == null || filename.isEmpty() || listFiles == null || listFiles.length == 0)
      return;// 文件名不存在或所在目录文件不存在
    int dot = filename.lastIndexOf(".");
    if (dot < 0) dot = filename.length();
    // The first two characters are always dropped, whatever they are: "~$report.doc" gives
    // "report", while "report.doc" gives "port"; a stem of two characters or fewer returns early.
    if (dot <= "~$".length()) return;
    String subName = filename.substring("~$".length(), dot);// 不包含后缀名
    for (File f : listFiles) {
      // This is a substring match, so any other entry containing the stem is removed, including
      // directories; the file itself is excluded by a case-insensitive name check.
      if (!f.exists() || !f.getName().contains(subName) || f.getName().equalsIgnoreCase(filename))
        continue;
      deleteDir(f);
    }

  }

  /**
   * 递归删除文件
   * 
   * @param dir
   * @return
   */
  private static boolean deleteDir(File dir) {
    // Deletion is depth-first and stops at the first child that fails, returning false and leaving
    // the remaining entries in place.
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
    }
    return dir.delete();
  }

  /**
   * 判断文件是否存在集合中，存在返回该文件，不存在就返回null(文件名不包含扩展名)
   * 
   * @param listFiles
   * @param filename
   * @return
   */
  private static File existsInDir(File[] listFiles, String filename) {
    if (listFiles == null || listFiles.length == 0) return null;
    if (filename == null || filename.isEmpty()) return null;
    String name = "";
    for (int i = 0; i < listFiles.length; i++) {
      if (listFiles[i].isDirectory() || !listFiles[i].exists()) continue;
      name = OFileTool.getFileNameNoEx(listFiles[i].getName());
      // Exact or "-"-suffixed match on the name without its extension, returning the first hit in
      // array order. For example "report" matches "report-delete.doc".
      if (name.equals(filename) || name.startsWith(filename + "-")) return listFiles[i];
    }
    return null;
  }
}
