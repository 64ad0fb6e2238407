/*
 * Provides static helpers for the update process: HTTP GET requests to the update server,
 * comparison of date-style version codes, parsing of the update configuration XML into ConfigData,
 * and utilities for counting, listing and moving files. Every server call goes through
 * executeGetMethod on one shared HttpClient and yields the response body or null. compareCode
 * turns each code into a fixed-width digit string via changeCodeFormat and compares the resulting
 * numbers. calSubFileCount and tree share the static subFileCount counter, which is reset before
 * each walk.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.sysupd.data.ConfigData;
import com.dordenia.framework.sysupd.data.Dlurl;
import com.dordenia.framework.sysupd.data.PackageType;
import com.dordenia.framework.sysupd.data.UpdateType;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipFile;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 更新机制–软件自动更新
 */
public class SysUpdUtils {
  private static Logger logger = OriLog.getLogger(SysUpdUtils.class);

  /**
   * 获取当前环境信息
   */
  public static String getSysInfoFromServer() {
    // The edition picks the host: Dev uses the debug host and Release uses the main one.
    String edition = VersionManageService.getInstance().getEdition();
    String host = "";
    if (edition.equals("Dev")) {
      host = SysUpdConstants.HOST_DEBUG;
    } else if (edition.equals("Release")) {
      host = SysUpdConstants.HOST;
    }
    String url = "http://" + host + ":" + SysUpdConstants.PORT + "/upgrade/getSysInfo?version=1.0&edition=" + edition;
    return executeGetMethod(url);
  }

  /**
   * 从server获取最新的配置文件
   */
  public static String getLatestVersionConfigFromServer(String url) {
    return executeGetMethod(url);
  }

  /**
   * 从server获取最新的配置文件
   */
  public static String getLatestPatchConfigFromServer(String url) {
    return executeGetMethod(url);
  }

  /**
   * Counter filled by tree during calSubFileCount; it is reset at the start of each count.
   */
  private static int subFileCount = 0;

  /**
   * One client serves all requests; executeGetMethod sets its charset and timeout before each
   * call.
   */
  private static HttpClient httpClient = new HttpClient();

  /**
   * Returns the response body only for HTTP 200; any other status or an exception is logged and
   * yields null. The connection is released in every case.
   */
  private static String executeGetMethod(String url) {
    GetMethod getMethod = null;
    try {
      httpClient.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
      httpClient.getParams().setParameter(HttpMethodParams.SO_TIMEOUT, SysUpdConstants.TIMEOUT);

      getMethod = new GetMethod(url);

      int statusCode = httpClient.executeMethod(getMethod);

      if (statusCode == HttpStatus.SC_OK) {
        String responseBody = getMethod.getResponseBodyAsString();
        return responseBody;
      } else {
        logger.error("execute getmethod failed " + statusCode + " " + getMethod.getStatusText());
      }
    } catch (Exception ex) {
      logger.error("execute getmethod meet exception");
      logger.error(OriLog.logStack(ex));
    } finally {
      if (getMethod != null) {
        getMethod.releaseConnection();
      }
    }
    return null;
  }

  /**
   * 比较两个code，版本格式是X.Y.Z[.patch]，其中patch为可选，经changeCodeFormat转换后按整数比较，出错时返回-1。
   * 
   * @return -1 code1<code2 | 0 code1 = code2 | 1 code1>code2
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
      logger.error(OriLog.logStack(ex));
    }
    return ret;
  }

  /**
   * 上传的Code格式为： YYYY.M.D[.__] 转换为： YYYYMMDD加十位补丁号（无补丁为0），可以直接进行整型比较的格式。
   */
  private static String changeCodeFormat(String code) {
    String ret = "";
    StringBuilder builder = new StringBuilder();

    if (code == null || code.isEmpty()) {
      logger.error("code is null : " + code);
    } else {
      // 分隔成item.
      String[] numStrs = code.split("\\.");
      if (numStrs.length < 3 || numStrs.length > 4) {
        logger.error("code is invalidate : " + code);
        return ret;
      }
      // 检查是否为非法的格式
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

        // The patch takes ten digits, 0 when there is none, so a patch never outranks the version.
        builder.append(numStrs[0]).append(yCode).append(zCode).append(String.format("%010d", 0));

      } else if (numStrs.length == 4) {
        String yCode = numStrs[1];
        if (yCode.length() == 1) {
          yCode = "0" + yCode;
        }

        String zCode = numStrs[2];
        if (zCode.length() == 1) {
          zCode = "0" + zCode;
        }

        builder.append(numStrs[0]).append(yCode).append(zCode)
            .append(String.format("%010d", Integer.parseInt(numStrs[3])));
      }
    }

    ret = builder.toString();
    return ret;
  }

  /**
   * Returns the root element, or null when the file is missing or cannot be parsed.
   */
  public static Element readXmlFile(String path) {
    try {
      SAXReader reader = new SAXReader();
      Document document = reader.read(new File(path));
      Element root = document.getRootElement();
      return root;
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
      return null;
    }
  }

  /**
   * ---------------------------- 配置xml解析 ----------------------------
   */

  public static ConfigData readConfigXml(String path) {
    Element root = readXmlFile(path);
    if (root == null) {
      return null;
    }
    return parseToConfigData(root);
  }

  /**
   * The code, updtype, packtype, needexit, dlurls and delpaths elements are required. dom4j
   * returns null for a missing child and the next call throws, which readConfigXml does not catch.
   */
  private static ConfigData parseToConfigData(Element root) {
    ConfigData data = new ConfigData();

    String code = root.element(SysUpdConstants.CONFIGXML_CODE).getTextTrim();
    data.setCode(code);

    String updType = root.element(SysUpdConstants.CONFIGXML_UPDTYPE).getTextTrim();
    data.setUpdateType(UpdateType.getUpdateType(updType));

    String packType = root.element(SysUpdConstants.CONFIGXML_PACKTYPE).getTextTrim();
    data.setPackageType(PackageType.getPackageType(packType));

    String needexitStr = root.element(SysUpdConstants.CONFIGXML_NEEDEXIT).getTextTrim();
    // Only the exact text "true" enables exiting; any other value, including "TRUE", means false.
    if (needexitStr.equals("true")) {
      data.setNeedExit(true);
    } else {
      data.setNeedExit(false);
    }

    List<Dlurl> dlurls = new ArrayList<Dlurl>();
    Iterator iterator = root.element(SysUpdConstants.CONFIGXML_DLURLS).elementIterator(SysUpdConstants.CONFIGXML_DLURL);
    Element element = null;
    while (iterator.hasNext()) {
      element = (Element) iterator.next();

      Dlurl dlurl = new Dlurl();
      // The element text is the download URL. Its updtype, packtype and size attributes describe
      // that package, and size is kept as text.
      dlurl.setUrl(element.getTextTrim());

      String updtypeStr = element.attributeValue(SysUpdConstants.CONFIGXML_UPDTYPE);
      dlurl.setUpdateType(UpdateType.getUpdateType(updtypeStr));

      String packtypeStr = element.attributeValue(SysUpdConstants.CONFIGXML_PACKTYPE);
      dlurl.setPackageType(PackageType.getPackageType(packtypeStr));

      String size = element.attributeValue(SysUpdConstants.CONFIGXML_SIZE);
      dlurl.setSize(size);

      dlurls.add(dlurl);
    }
    data.setDlurls(dlurls);

    List<String> delpaths = new ArrayList<String>();
    iterator = root.element(SysUpdConstants.CONFIGXML_DELPATHS).elementIterator(SysUpdConstants.CONFIGXML_DELPATH);
    while (iterator.hasNext()) {
      element = (Element) iterator.next();
      delpaths.add(element.getTextTrim());
    }
    data.setDelpaths(delpaths);

    return data;
  }

  /**
   * 获取压缩包内的文件数量
   */
  public static int getZipEntryCount(File zipFile) {
    ZipFile zip = null;
    int count = 0;
    try {
      zip = new ZipFile(zipFile);
      Enumeration entries = zip.getEntries();
      while (entries.hasMoreElements()) {
        entries.nextElement();
        count++;
      }
      zip.close();
    } catch (IOException ex) {
      if (zip != null) {
        try {
          zip.close();
        } catch (IOException e) {
          logger.error(OriLog.logStack(ex));
        }
      }
      logger.error(OriLog.logStack(ex));
      return 0;
    }
    return count;
  }

  /**
   * Cuts at the last dot, so "a.tar.gz" gives "a.tar" and ".cybak" gives an empty name; a name
   * without a dot is returned unchanged.
   */
  public static String getFileNameWithoutExt(File file) {
    String fileName = file.getName();
    int dotIndex = fileName.lastIndexOf(".");
    if (dotIndex >= 0) {
      fileName = fileName.substring(0, dotIndex);
    }
    return fileName;
  }

  public static String getFileNameWithoutExt(String fileName) {
    int dotIndex = fileName.lastIndexOf(".");
    if (dotIndex >= 0) {
      fileName = fileName.substring(0, dotIndex);
    }
    return fileName;
  }

  /**
   * extName may list several extensions separated by '|', matched case-insensitively after a dot:
   * "zip|xml" accepts "A.ZIP" and "b.xml". A null or empty extName lists everything. Null is
   * returned when parent is missing or is a file.
   */
  public static File[] getSubFiles(File parent, String extName) {
    if (parent != null && parent.exists() && !parent.isFile()) {
      if (extName == null || extName.isEmpty()) {
        return parent.listFiles();
      } else {
        final String[] extNames = extName.split("\\|");
        File[] files = parent.listFiles(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            for (int i = 0; i < extNames.length; i++) {
              if (name.toLowerCase().endsWith("." + extNames[i].toLowerCase())) {
                return true;
              }
            }
            return false;
          }
        });
        return files;
      }
    }
    return null;
  }

  /**
   * 获取文件数量
   */
  public static int calSubFileCount(File file) throws IOException {
    subFileCount = 0;
    tree(file);
    return subFileCount;
  }

  private static void tree(File f) {
    File[] subFiles = f.listFiles();
    // listFiles returns null for a non-directory or on an I/O error, which ends this branch.
    if (subFiles == null) {
      return;
    }

    for (int i = 0; i < subFiles.length; i++) {
      if (subFiles[i].isDirectory()) {
        tree(subFiles[i]);
      } else if (subFiles[i].isFile()) {
        subFileCount++;
      }
    }
  }

  /**
   * Copies the file into destDir under the same name, creating destDir if needed, and deletes the
   * source only after the copy succeeds. On an IOException the source stays in place.
   */
  public static void moveFileToDirectory(File srcFile, File destDir) {
    logger.info("start move dir : " + destDir.getName());
    if (!destDir.exists()) {
      destDir.mkdirs();
    }
    try {
      logger.info("start copy file : " + destDir + " " + srcFile.getAbsolutePath());
      OFileTool.copyFile(srcFile, new File(destDir, srcFile.getName()));
      srcFile.delete();
    } catch (IOException ex) {
      logger.error(OriLog.logStack(ex));
    }
  }
}
