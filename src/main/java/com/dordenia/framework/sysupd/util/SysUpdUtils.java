/*
 * Provides static helpers for the system updater: it queries the update server over HTTP, parses a
 * local update config XML into a ConfigData holding the download URLs and delete paths, compares
 * dotted version codes, and inspects or moves files and zip packages on disk. All HTTP requests
 * share one HttpClient and go through executeGetMethod, which returns the response body or null.
 * compareCode turns each version code into one long number through changeCodeFormat before
 * comparing. calSubFileCount and tree share the static subFileCount counter, which calSubFileCount
 * resets before each walk.
 */
package com.dordenia.framework.sysupd.util;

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
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;
import org.apache.tools.zip.ZipFile;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

@SuppressWarnings("unchecked")
public class SysUpdUtils {

    private static Logger logger = OriLog.getLogger(SysUpdUtils.class);
    /**
     * Running total of regular files written by tree; only meaningful right after calSubFileCount
     * has reset it and finished the walk.
     */
    private static int subFileCount = 0;
    /**
     * One client is shared by every request, so the charset and timeout set in executeGetMethod
     * apply to all later calls as well.
     */
    private static HttpClient httpClient = NetWorkManager.getDefaultHttpClient();

    public static String getSysInfoFromServer() {
        String edition = VersionManageService.getInstance().getEdition();
        String host = "";
        // Only the exact editions "Dev" and "Release" choose a host; for any other edition the
        // host stays empty and the URL is built without one.
        if (edition.equals("Dev")){
            host = SysUpdConstants.HOST_DEBUG;
        } else if (edition.equals("Release")) {
            host = SysUpdConstants.HOST;
        }
        String osBit = String.valueOf(OsTool.getOsBits());
        StringBuilder url = new StringBuilder();
        // For example, with a Release edition on a 64-bit OS the query ends in
        // edition=Release&osbit=64.
        url.append("http://").append(host).append(":").append(SysUpdConstants.PORT)
                .append("/upgrade/getSysInfo?version=1.0&edition=").append(edition)
                .append("&osbit=").append(osBit);
        return executeGetMethod(url.toString());
    }

    /**
     * 从服务器获取最新版本信息
     * @param url 请求method与参数
     * @return  返回xml字符串
     */
    public static String getLatestVersionConfigFromServer(String url) {
        return executeGetMethod(url);
    }

    public static String getLatestPatchConfigFromServer(String url) {
        return executeGetMethod(url);
    }

    /**
     * Returns the response body only for HTTP 200; any other status, or any exception, is logged
     * and yields null, so callers must check for null.
     */
    private static String executeGetMethod(String url) {
        GetMethod getMethod = null;
        try{
            httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
            httpClient.getParams().setParameter("http.socket.timeout", SysUpdConstants.TIMEOUT);
            getMethod = new GetMethod(url);
            int statusCode = httpClient.executeMethod(getMethod);
            if (statusCode == HttpStatus.SC_OK){
                return getMethod.getResponseBodyAsString();
            } else {
                logger.error("execute getmethod failed " + statusCode + " " + getMethod.getStatusText());
            }
        } catch (Exception ex){
            logger.error("execute getmethod meet exception");
            logger.error(ex.toString());
        } finally {
            if (getMethod != null){
                // Releasing the method in finally hands the connection back to the client on every
                // path, including the early return of the body.
                getMethod.releaseConnection();
            }
        }
        return null;
    }

    /**
     * 相等返回0，大于返回1，小于返回负数
     */
    public static int compareCode(String code1, String code2) {
        // Stays -1 when either code cannot be formatted, because Long.valueOf("") throws and the
        // catch leaves ret unchanged, so an invalid code compares as smaller.
        int ret = -1;
        try{
            String codeIntStr1 = changeCodeFormat(code1);
            String codeIntStr2 = changeCodeFormat(code2);
            Long parseInt1 = Long.valueOf(codeIntStr1);
            Long parseInt2 = Long.valueOf(codeIntStr2);
            if (parseInt1 != null && parseInt2 != null){
                ret = parseInt1.compareTo(parseInt2);
            }
        } catch(Exception ex){
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Builds a digit string of the major number, then minor and build padded to two digits, then
     * the fourth part padded to ten digits, or ten zeros when it is absent; returns "" for null,
     * empty or malformed codes.
     */
    private static String changeCodeFormat(String code){
        String ret = "";
        StringBuilder builder = new StringBuilder();
        if (code ==  null || code.isEmpty()){
            logger.error("code is null : " + code);
            return ret;
        } else {
            String[] numStrs = code.split("\\.");
            if (numStrs.length < 3 || numStrs.length > 4){ // 不是x.y.z或x.y.z.w的格式
                logger.error("code is invalidate : " + code);
                return ret;
            } else {
                // Rejects codes with empty parts such as "1..2", which split would otherwise let
                // through.
                for (int i = 0; i < numStrs.length; i++){
                    if (numStrs[i].isEmpty()){
                        logger.error("code item is invalidate : " + code);
                        return ret;
                    }
                }
                // For "1.2.3" this gives "1" + "02" + "03" + ten zeros, that is 102030000000000.
                if (numStrs.length == 3){
                    String yCode = numStrs[1];
                    if (yCode.length() == 1){
                        yCode = "0" + yCode;
                    }
                    String zCode = numStrs[2];
                    if (zCode.length() == 1){
                        zCode = "0" + zCode;
                    }
                    // The patch takes ten digits, 0 when there is none, so a patch never outranks the version.
                    builder.append(numStrs[0]).append(yCode).append(zCode).append(String.format("%010d", 0));
                } else if (numStrs.length == 4){
                    String yCode = numStrs[1];
                    if (yCode.length() == 1){
                        yCode = "0" + yCode;
                    }
                    String zCode = numStrs[2];
                    if (zCode.length() == 1){
                        zCode = "0" + zCode;
                    }
                    builder.append(numStrs[0]).append(yCode).append(zCode)
                            .append(String.format("%010d", Integer.parseInt(numStrs[3])));
                }
                ret = builder.toString();
            }
        }
        return ret;
    }

    /**
     * Parses the file and returns its root element, or null on any parse or I/O failure after
     * logging the stack.
     */
    public static Element readXmlFile(String path){
        try {
            SAXReader reader = new SAXReader();
            // 禁止解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(new File(path));
            return document.getRootElement();
        } catch(Exception ex){
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public static ConfigData readConfigXml(String path){
        Element root = readXmlFile(path);
        if (root == null) {
            return null;
        }
        return parseToConfigData(root);
    }


    /**
     * Expects the code, update type, package type, needexit, dlurls and delpaths child elements to
     * be present; element returns null for a missing child and the chained call would then throw
     * out of readConfigXml.
     */
    private static ConfigData parseToConfigData(Element root) {
        ConfigData data = new ConfigData();
        String code = root.element(SysUpdConstants.CONFIGXML_CODE).getTextTrim();
        data.setCode(code);
        String updType = root.element(SysUpdConstants.CONFIGXML_UPDTYPE).getTextTrim();
        data.setUpdateType(UpdateType.getUpdateType(updType));
        String packType = root.element(SysUpdConstants.CONFIGXML_PACKTYPE).getTextTrim();
        data.setPackageType(PackageType.getPackageType(packType));
        // Only the exact text "true" turns needExit on; "TRUE", "yes" or an empty value all give
        // false.
        String needexitStr = root.element(SysUpdConstants.CONFIGXML_NEEDEXIT).getTextTrim();
        if (needexitStr.equals("true")){
            data.setNeedExit(true);
        } else {
            data.setNeedExit(false);
        }
        List<Dlurl> dlurls = new ArrayList<>();
        // Each dlurl child becomes one Dlurl: its text is the URL, and its attributes give update
        // type, package type and size, each null when the attribute is absent.
        Iterator iterator = root.element(SysUpdConstants.CONFIGXML_DLURLS).elementIterator(SysUpdConstants.CONFIGXML_DLURL);
        Element element = null;
        while(iterator.hasNext()){
            element = (Element) iterator.next();
            Dlurl dlurl = new Dlurl();
            dlurl.setUrl(element.getTextTrim());
            dlurl.setUpdateType(UpdateType.getUpdateType(element.attributeValue(SysUpdConstants.CONFIGXML_UPDTYPE)));
            dlurl.setPackageType(PackageType.getPackageType(element.attributeValue(SysUpdConstants.CONFIGXML_PACKTYPE)));
            dlurl.setSize(element.attributeValue(SysUpdConstants.CONFIGXML_SIZE));
            dlurls.add(dlurl);
        }
        data.setDlurls(dlurls);
        List<String> delpaths = new ArrayList<>();
        // Reuses the iterator variable for the delpath children; an empty delpaths element yields
        // an empty list rather than null.
        iterator = root.element(SysUpdConstants.CONFIGXML_DELPATHS).elementIterator(SysUpdConstants.CONFIGXML_DELPATH);
        while (iterator.hasNext()){
            element = (Element) iterator.next();
            delpaths.add(element.getTextTrim());
        }
        data.setDelpaths(delpaths);
        return data;
    }

    /**
     * Counts entries by walking the enumeration; returns 0 on an IOException, the same result as
     * an empty archive.
     */
    public static int getZipEntryCount(File zipFile){
        ZipFile zip = null;
        int count = 0;
        try {
            zip = new ZipFile(zipFile);
            Enumeration entries = zip.getEntries();
            while(entries.hasMoreElements()){
                entries.nextElement();
                count++;
            }
            zip.close();
            return count;
        } catch (IOException e) {
            // Closes the archive on the failure path too, since the close in the try is skipped
            // when an exception is thrown.
            try {
                if (zip != null){
                    zip.close();
                }
            } catch (IOException e1) {
                logger.error(OriLog.logStack(e));
            }
            logger.error(OriLog.logStack(e));
        }
        return 0;
    }

    public static String getFileNameWithoutExt(File file){
        String fileName = file.getName();
        // Cuts at the last dot, so "a.b.zip" gives "a.b"; the name must contain a dot, or
        // substring gets -1 and throws.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        return fileName;
    }

    public static String getFileNameWithoutExt(String fileName){
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        return fileName;
    }

    /**
     * 根据后缀名返回文件，多个文件后缀名用|分隔，如果为空返回所有文件
     * @param parent   指定目录
     * @param extName   后缀名
     */
    public static File[] getSubFiles(final File parent, final String extName) {
        File[] files = null;
        // Returns null, not an empty array, for a null, missing or non-directory parent.
        if (parent == null || !parent.exists() || parent.isFile()){
            return null;
        }
        if (extName == null || extName.isEmpty()){
            return parent.listFiles();
        } else {
            // For extName "zip|xml" a name matches when it ends in ".zip" or ".xml", ignoring
            // case; the test is on names only, so a directory named "x.zip" also passes.
            final String[] extNames = extName.split("\\|");
            files = parent.listFiles(new FilenameFilter() {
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
        }
        return files;
    }

    public static int calSubFileCount(File file) throws IOException{
        // Resetting first makes each call count from zero instead of adding to the previous walk's
        // total.
        subFileCount = 0;
        tree(file);
        return subFileCount;
    }

    /**
     * Recurses into every subdirectory and counts only regular files, at any depth; directories
     * themselves are not counted.
     */
    private static void tree(File f){
        File[] subFiles = f.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, so such a node adds
        // nothing.
        if (subFiles == null) {
            return;
        }
        for(int i = 0; i < subFiles.length; i++){
            if (subFiles[i].isDirectory()) {
                tree(subFiles[i]);
            } else if (subFiles[i].isFile()) {
                subFileCount++;
            }
        }
    }

    /**
     * Moves by copying to destDir under the same name and then deleting the source; if the copy
     * throws, the catch runs before the delete, so the source stays in place.
     */
    public static void moveFileToDirectory(File srcFile, File destDir) {
        logger.info("start move dir : " + destDir.getName());
        // Creates the whole missing directory chain, so the copy target's parent exists before
        // copying.
        if (!destDir.exists()){
            destDir.mkdirs();
        }
        try {
            logger.info("start copy file : " + destDir + " " + srcFile.getAbsolutePath());
            OFileTool.copyFile(srcFile, new File(destDir, srcFile.getName()));
            srcFile.delete();
        } catch (IOException e) {
            logger.error(OriLog.logStack(e));
        }
    }
}
