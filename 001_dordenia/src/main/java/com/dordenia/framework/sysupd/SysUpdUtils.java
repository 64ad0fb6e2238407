/*
 * Static helpers for the update check. They read the server base URL from a properties file and
 * cache it, send GET requests through one shared HttpClient, and parse an update configuration XML
 * into a ConfigData with its download URLs and delete paths. They also extract numeric codes from
 * version names and work with files, directories and zip archives. Failures are logged and turned
 * into null, false or 0 instead of exceptions, so callers must check for those values.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.sysupd.data.ConfigData;
import com.dordenia.framework.sysupd.data.Dlurl;
import com.dordenia.framework.sysupd.data.PackageType;
import com.dordenia.framework.sysupd.data.UpdateType;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipFile;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SysUpdUtils{

    private static Logger logger = OriLog.getLogger(SysUpdUtils.class);

    /**
     * Running total used only by calSubFileCount and tree. calSubFileCount resets it to 0 before
     * each walk.
     */
    private static int subFileCount = 0;

    /**
     * Server base URL cached after the first read. If it is null or empty, the properties file is
     * read again on the next call.
     */
    private static String URL_SERVER;

    /**
     * One client is shared by every HTTP call in this class, so parameters set on it by one call
     * stay in force for later calls.
     */
    private static HttpClient httpClient = new HttpClient();

    /**
     * check Network Connection
     * 
     * @param checkUrl
     * @return
     */
    public static boolean checkNetworkConnection(String checkUrl) {

        GetMethod getMethod = null;
        try {
            // The 7000 ms socket timeout limits how long a read waits for the server. It is set on
            // the shared client, not on this request alone.
            httpClient.getParams().setParameter("http.socket.timeout", SysUpdConstants.TIMEOUT);
            getMethod = new GetMethod(checkUrl);
            httpClient.executeMethod(getMethod);
            // Only status 200 counts as reachable. Any other status returns false, and so does any
            // exception caught below.
            if (getMethod.getStatusCode() != HttpStatus.SC_OK) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));

        } finally {
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
        }
        return false;

    }

    /**
     * get server url
     * 
     * @return
     */
    public static String getServerUrl() {

        if (URL_SERVER != null && !URL_SERVER.isEmpty()) {
            return URL_SERVER;
        }
        Properties properties = getProperties(SysUpdConstants.PATH_DORDENIA_CONFIG);
        if (properties == null) {
            return null;
        }
        // The ServerUrl value is used as a plain prefix for the interface paths. A missing key
        // leaves the cache null, so the next call reads the file again.
        URL_SERVER = properties.getProperty("ServerUrl");
        return URL_SERVER;

    }

    /**
     * load properties file
     * 
     * @param filepath
     * @return
     */
    public static Properties getProperties(String filepath) {

        InputStream in = null;
        try {
            File file = new File(filepath);
            // A missing file returns null without logging, while a read error is logged and also
            // returns null. Callers cannot tell the two cases apart.
            if (!file.exists()) {
                return null;
            }
            in = new FileInputStream(file);
            Properties property = new Properties();
            property.load(in);
            return property;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }
        }
        return null;
    }

    /**
     * execute interface and return response body
     * 
     * @param url
     * @return
     */
    public static String executeInterface(String url) {

        GetMethod getMethod = null;
        try {
            // Sets UTF-8 as the default content charset on the shared client, where it remains for
            // later calls, including checkNetworkConnection.
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            httpClient.getParams().setParameter("http.socket.timeout", SysUpdConstants.TIMEOUT);
            getMethod = new GetMethod(url);
            int statusCode = httpClient.executeMethod(getMethod);
            // A non-200 status returns null, the same value as a network failure.
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }
            String responseBody = getMethod.getResponseBodyAsString();
            return responseBody;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        } finally {
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
        }
    }

    /**
     * Version Integer
     * 
     * @param verOrPatch
     * @return
     */
    public static Integer getVersionInteger(String verOrPatch) {

        // Takes the text between the last '.' and the first '_'. For example, "a.3_5_patch" gives
        // "3" and the result is 3. Substring throws if there is no '_', or if the first '_' comes
        // before the last '.'. Non-digits make valueOf throw NumberFormatException.
        String code = verOrPatch.substring(verOrPatch.lastIndexOf(".") + 1, verOrPatch.indexOf("_"));
        code = code.replaceAll("\\.", "");
        return Integer.valueOf(code);
    }

    /**
     * read xml file
     * 
     * @param path
     * @return
     */
    public static Element readXmlFile(String path) {

        try {
            SAXReader reader = new SAXReader();
            // do not resolve external entities or DTDs
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Any exception here, whether from setting a feature, reading the file or parsing it,
            // is logged and yields null.
            Document document = reader.read(new File(path));
            Element root = document.getRootElement();
            return root;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }

    }

    /**
     * read version xml
     * 
     * @param path
     * @return
     */
    public static ConfigData readConfigXml(String path) {

        Element root = readXmlFile(path);
        if (root == null) {
            return null;
        }
        return parseToConfigData(root);
    }

    /**
     * parse to configData
     * 
     * @param root
     * @return
     */
    private static ConfigData parseToConfigData(Element root) {

        // All six children (code, updtype, packtype, needexit, dlurls and delpaths) must be
        // present. dom4j's element() returns null for a missing child, so the chained call throws
        // a NullPointerException that readConfigXml does not catch.
        ConfigData data = new ConfigData();

        String code = root.element(SysUpdConstants.CONFIGXML_CODE).getTextTrim();
        data.setCode(code);

        String updType = root.element(SysUpdConstants.CONFIGXML_UPDTYPE).getTextTrim();
        data.setUpdateType(UpdateType.getUpdateType(updType));

        String packType = root.element(SysUpdConstants.CONFIGXML_PACKTYPE).getTextTrim();
        data.setPackageType(PackageType.getPackageType(packType));

        String needexitStr = root.element(SysUpdConstants.CONFIGXML_NEEDEXIT).getTextTrim();
        // Only the exact trimmed text "true" sets needExit. "TRUE", "yes" or an empty element all
        // give false.
        if (needexitStr.equals("true")) {
            data.setNeedExit(true);
        } else {
            data.setNeedExit(false);
        }

        List<Dlurl> dlurls = new ArrayList<Dlurl>();
        // Download URLs keep document order. Each url is the element's trimmed text. Its update
        // type, package type and raw size string come from that element's own attributes, not from
        // the root's children.
        Iterator iterator = root.element(SysUpdConstants.CONFIGXML_DLURLS).elementIterator(SysUpdConstants.CONFIGXML_DLURL);
        Element element= null;
        while (iterator.hasNext()) {
            element=(Element) iterator.next();
            Dlurl dlurl = new Dlurl();
            dlurl.setUrl(element.getTextTrim());
            dlurl.setUpdateType(UpdateType.getUpdateType(element.attributeValue(SysUpdConstants.CONFIGXML_UPDTYPE)));
            dlurl.setPackageType(PackageType.getPackageType(element.attributeValue(SysUpdConstants.CONFIGXML_PACKTYPE)));
            dlurl.setSize(element.attributeValue(SysUpdConstants.CONFIGXML_SIZE));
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
     * get Zip Entry Count
     * 
     * @param zipFile
     * @return
     */
    public static int getZipEntryCount(File zipFile) {

        ZipFile zip = null;
        int count = 0;
        try {
            // Counts every entry, directories included. Failure to open or read the archive
            // returns 0, the same result as an empty archive.
            zip = new ZipFile(zipFile);
            Enumeration entries = zip.getEntries();
            while (entries.hasMoreElements()) {
                entries.nextElement();
                count++;
            }
            zip.close();
            return count;
        } catch (IOException ex) {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ex1) {
                    logger.error(OriLog.logStack(ex));
                }
            }
            logger.error(OriLog.logStack(ex));
        }
        return 0;
    }

    /**
     * get file name without extend
     * 
     * @param file
     * @return
     */
    public static String getFileNameWithoutExt(File file) {

        String fileName = file.getName();
        // Cuts at the last '.', so "a.tar.gz" gives "a.tar". A name with no '.' makes lastIndexOf
        // return -1, and substring then throws StringIndexOutOfBoundsException.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        return fileName;
    }

    /**
     * get file name without extend
     * 
     * @param fileName
     * @return
     */
    public static String getFileNameWithoutExt(String fileName) {

        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        return fileName;
    }

    /**
     * get sub files
     * 
     * @param parent
     * @param extName
     * @return
     */
    public static File[] getSubFiles(File parent, String extName) {

        // Returns null for a null, missing or plain-file parent. listFiles can itself still return
        // null on an I/O error.
        if ((parent == null) || (!parent.exists()) || parent.isFile()) {
            return null;
        }
        if ((extName == null) || extName.isEmpty()) {
            return parent.listFiles();
        }
        // Several extensions are joined with '|'. For example, "jar|ZIP" accepts names ending in
        // ".jar" or ".zip" in any letter case. Directories whose names match are returned as well.
        final String[] extNames = extName.split("\\|");
        File[] files = parent.listFiles(new FilenameFilter() {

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

    /**
     * Counts regular files at every depth below the given directory; directories themselves are
     * not counted. A plain file or an unreadable directory gives 0, because listFiles returns null
     * for it.
     */
    public static int calSubFileCount(File file) throws IOException {

        subFileCount = 0;
        tree(file);
        return subFileCount;
    }

    private static void tree(File f) {

        File[] subFiles = f.listFiles();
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
     * move file to directory
     * 
     * @param srcFile
     * @param destDir
     */
    public static void moveFileToDirectory(File srcFile, File destDir) {

        logger.info("start move dir : " + destDir.getName());
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        try {
            logger.info("start copy file : " + destDir + " " + srcFile.getAbsolutePath());
            // Copies and then deletes rather than renaming. If the copy throws, the delete is
            // skipped and the source stays in place. The boolean result of the delete is not
            // checked.
            OFileTool.copyFile(srcFile, new File(destDir, srcFile.getName()));
            srcFile.delete();
        } catch (IOException ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

}
