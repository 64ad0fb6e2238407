/*
 * Supports the update flow: it queries an update server over HTTP GET, orders dotted version
 * codes, parses an update config XML into a ConfigData with its download URLs and delete paths,
 * and offers file helpers for counting zip entries, filtering by extension, counting files
 * recursively and moving a file. Every network call goes through executeGetMethod, which shares
 * one static HttpClient and returns null on any failure. calSubFileCount and tree share the static
 * subFileCount counter, which calSubFileCount resets before each walk.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.sysupd.data.ConfigData;
import com.dordenia.framework.sysupd.data.Dlurl;
import com.dordenia.framework.sysupd.data.PackageType;
import com.dordenia.framework.sysupd.data.UpdateType;
import com.dordenia.framework.version.service.VersionManageService;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipFile;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SysUpdUtils {
  private static Logger logger = OriLog.getLogger(SysUpdUtils.class);
  private static int subFileCount = 0;
  /**
   * One client serves every request, and executeGetMethod sets the charset and timeout on it again
   * on each call.
   */
  private static HttpClient httpClient = NetWorkManager.getDefaultHttpClient();

  /**
   * 获取系统信息 包括版本号、更新类型
   */
  public static String getSysInfoFromServer() {

    // The edition picks the host: 'Dev' and 'Release' each map to their own server, and any other
    // edition leaves the host empty, so the URL has no host name.
    String edition = VersionManageService.getInstance().getEdition();
    String host = "";
    if (edition.equals("Dev"))
      host = "dev-server.example";
    else if (edition.equals("Release"))
      host = "api-server.example";
    // The OS bitness from OsTool goes into the query next to the fixed version=1.0 and the
    // edition, all on port 8080.
    String osBit = String.valueOf(OsTool.getOsBits());
    String urlStr = "http://" + host + ":" + 8080
        + "/upgrade/getSysInfo?version=1.0" + "&edition=" + edition + "&osbit="
        + osBit;
    return executeGetMethod(urlStr);
  }

  /**
   * Returns the raw response body for the given URL, or null on a non-200 status or any exception;
   * the patch variant below does the same.
   */
  public static String getLatestVersionConfigFromServer(final String url) {
    return executeGetMethod(url);
  }

  public static String getLatestPatchConfigFromServer(final String url) {
    return executeGetMethod(url);
  }

  /**
   * Returns the body only for status 200, and logs other statuses and exceptions and returns null
   * for them. The finally block releases the connection in every case, including after the early
   * returns.
   */
  private static String executeGetMethod(final String url) {
    GetMethod getMethod = null;
    try {
      httpClient.getParams().setParameter(
          "http.protocol.content-charset", "UTF-8");
      // A socket read timeout of 7000 ms makes a stalled server end in the catch block with null.
      httpClient.getParams().setParameter(
          "http.socket.timeout", 7000);
      getMethod = new GetMethod(url);
      int statusCode = httpClient.executeMethod(getMethod);
      if (statusCode == 200) {
        String responseBody = getMethod.getResponseBodyAsString();
        return responseBody;
      } else {
        logger.error("execute getmethod failed " + statusCode + " "
            + getMethod.getStatusText());
        return null;
      }
    } catch (Exception ex) {
      logger.error("execute getmethod meet exception");
      logger.error(ex.toString());
      return null;
    } finally {
      if (getMethod != null) {
        getMethod.releaseConnection();
      }
    }
  }

  /**
   * Orders two dotted codes by turning each into a digit string with changeCodeFormat and
   * comparing the two as longs. An invalid code makes changeCodeFormat return an empty string,
   * Long.valueOf then throws, and the result stays -1 whichever side was invalid.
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

  private static String changeCodeFormat(String code) {
    String ret = "";
    StringBuilder builder = new StringBuilder();
    if (code == null || code.isEmpty()) {
      logger.error("code is null : " + code);
      return ret;
    }
    String[] numStrs = code.split("\\.");
    // Only three or four parts are accepted; '1.2' or '1.2.3.4.5' give the empty string.
    if (numStrs.length < 3 || numStrs.length > 4) {
      logger.error("code is invalidate : " + code);
      return ret;
    }
    for (int i = 0; i < numStrs.length; i++) {
      // An empty part, as in '1..3', also gives the empty string.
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
      // A non-numeric fourth part throws inside Integer.parseInt; compareCode catches it and
      // returns -1.
      builder.append(numStrs[0]).append(yCode).append(zCode)
          .append(String.format("%010d", Integer.parseInt(numStrs[3])));
    }
    ret = builder.toString();
    return ret;
  }

  /**
   * Parses the file and returns its root element, or null on any read or parse error.
   */
  public static Element readXmlFile(String path) {
    try {
      SAXReader reader = new SAXReader();
      // no external entities or DTDs
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document document = reader.read(new File(path));
      Element root = document.getRootElement();
      return root;
    } catch (Exception ex) {
      logger.error(OriLog.logStack(ex));
      return null;
    }
  }

  /**
   * Returns null only when the file cannot be read or parsed; turning the content into a
   * ConfigData is left to parseToConfigData.
   */
  public static ConfigData readConfigXml(String path) {
    Element root = readXmlFile(path);
    if (root == null) {
      return null;
    }
    return parseToConfigData(root);
  }

  /**
   * Maps the root's children code, updtype, packtype, needexit, dlurls and delpaths onto a
   * ConfigData. Each child must be present, because element returns null for a missing child and
   * the call on that null then throws.
   */
  private static ConfigData parseToConfigData(Element root) {
    ConfigData data = new ConfigData();
    String code = root.element("code").getTextTrim();
    data.setCode(code);

    String updType = root.element("updtype").getTextTrim();
    data.setUpdateType(UpdateType.getUpdateType(updType));

    String packType = root.element("packtype").getTextTrim();
    data.setPackageType(PackageType.getPackageType(packType));

    // Only the exact text 'true' sets needExit; 'TRUE' or 'yes' give false.
    String needexitStr = root.element("needexit").getTextTrim();
    if (needexitStr.equals("true"))
      data.setNeedExit(true);
    else
      data.setNeedExit(false);

    List<Dlurl> dlurls = new ArrayList<Dlurl>();
    // Each dlurl child becomes a Dlurl in document order: its text is the URL, and its updtype,
    // packtype and size attributes fill in the rest.
    Iterator iterator = root.element("dlurls").elementIterator("dlurl");
    Element element = null;
    while (iterator.hasNext()) {
      element = (Element) iterator.next();
      Dlurl dlurl = new Dlurl();
      dlurl.setUrl(element.getTextTrim());
      dlurl.setUpdateType(UpdateType.getUpdateType(element
          .attributeValue("updtype")));
      dlurl.setPackageType(PackageType.getPackageType(element
          .attributeValue("packtype")));
      dlurl.setSize(element.attributeValue("size"));
      dlurls.add(dlurl);
    }
    data.setDlurls(dlurls);

    List<String> delpaths = new ArrayList<String>();
    // The element variable is reused here; each delpath text is kept trimmed, in document order.
    iterator = root.element("delpaths").elementIterator("delpath");
    while (iterator.hasNext()) {
      element = (Element) iterator.next();
      delpaths.add(element.getTextTrim());
    }
    data.setDelpaths(delpaths);
    return data;
  }

  /**
   * 确定压缩文件里包含多少文件or路径
   */
  public static int getZipEntryCount(File zipFile) {
    // Counts every entry, directories included, by walking the enumeration. Any IOException gives
    // 0, after the zip is closed if it was opened.
    ZipFile zip = null;
    try {
      zip = new ZipFile(zipFile);
      int count = 0;
      for (Enumeration entries = zip.getEntries(); entries.hasMoreElements(); entries
          .nextElement()) {
        count++;
      }
      zip.close();
      return count;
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
  }

  /**
   * 根据文件path获取其文件名(除去扩展名) 注释 : 不会检查path的合法性
   */
  public static String getFileNameWithoutExt(File file) {
    // Cuts at the last dot, so 'a.tar.gz' gives 'a.tar'. A name with no dot makes lastIndexOf
    // return -1, and substring then throws.
    String fileName = file.getName();
    fileName = fileName.substring(0, fileName.lastIndexOf("."));
    return fileName;
  }

  /**
   * Makes the same cut on a plain name string, under the same rule that the name must contain a
   * dot.
   */
  public static String getFileNameWithoutExt(String fileName) {
    fileName = fileName.substring(0, fileName.lastIndexOf("."));
    return fileName;
  }

  /**
   * @param extName 扩展名之间用|分隔开 EX : "jpg|jpeg"
   */
  public static File[] getSubFiles(File parent, String extName) {
    // Returns null when parent is null, missing or a regular file, and returns every child when no
    // extension is given.
    if (parent == null || !parent.exists() || parent.isFile())
      return null;
    if (extName == null || extName.isEmpty()) {
      return parent.listFiles();
    }
    final String[] extNames = extName.split("\\|");
    // Matches names ending in a dot plus any listed extension, ignoring case: with 'jpg|jpeg',
    // 'A.JPG' passes but 'ajpg' does not.
    File[] files = parent.listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        for (int i = 0; i < extNames.length; i++) {
          if (name.toLowerCase()
              .endsWith("." + extNames[i].toLowerCase())) {
            return true;
          }
        }
        return false;
      }
    });
    return files;
  }

  /**
   * Returns the number of regular files anywhere under the directory. The counter is static and
   * reset here, so two walks must not run at the same time.
   */
  public static int calSubFileCount(File file) throws IOException {
    subFileCount = 0;
    tree(file);
    return subFileCount;
  }

  private static void tree(File f) {
    // Recurses into subdirectories and counts only regular files; f must be a directory for
    // listFiles to return an array.
    File[] subFiles = f.listFiles();
    for (int i = 0; i < subFiles.length; i++) {
      if (subFiles[i].isDirectory())
        tree(subFiles[i]);
      else if (subFiles[i].isFile())
        subFileCount++;
    }
  }

  /**
   * 移动文件至某一个目录
   */
  public static void moveFileToDirectory(File srcFile, File destDir) {
    // Creates the target directory when needed, copies the file into it under its own name, then
    // deletes the source. A copy failure is logged and leaves the source in place.
    logger.info("start move dir : " + destDir.getName());
    if (!destDir.exists()) {
      destDir.mkdirs();
    }
    try {
      logger.info("start copy file : " + destDir + " "
          + srcFile.getAbsolutePath());
      OFileTool.copyFile(srcFile, new File(destDir, srcFile.getName()));
      srcFile.delete();
    } catch (IOException ex) {
      logger.error(OriLog.logStack(ex));
    }
  }
}
