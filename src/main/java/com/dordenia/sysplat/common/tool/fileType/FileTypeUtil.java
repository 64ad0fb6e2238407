/*
 * Loads the tool-to-format table from config/fileType.xml under the working directory once, in a
 * lazily created singleton, and answers lookups from the cached maps. Each tool element gives a
 * toolName, an icon, a snapshot and a slash-separated format list. notNewType elements give
 * formats that are collected into a flat list. getAllDataTypes alone re-reads the file on each
 * call.
 */
package com.dordenia.sysplat.common.tool.fileType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileTypeUtil {

    public static String LOCAL_DFORMAT = "is";
    public static String DEFAULT_DFORMAT = "html";
    private static FileTypeUtil fileTypeUtil;
    //存tool与格式对应关系的map
    private Map<String, String> fileMap;
    //存tool和menuIcon的map
    private Map<String, String> fileMenuIconMap;
    // 存tool和snapshot的map
    private Map<String, String> fileIconMap;
    private List<String> unableNewTypes;

    /**
     * Synchronized, so concurrent first calls build only one instance and parse the file only
     * once.
     */
    public synchronized static FileTypeUtil getInstance() {
        if (fileTypeUtil == null) {
            fileTypeUtil = new FileTypeUtil();
        }

        return fileTypeUtil;
    }

    private FileTypeUtil() {
        init();
    }

    /**
     * 初始化xml配置文件
     */
    private void init() {
        InputStream inputStream = null;
        try {
            // The maps are created before the file is opened, so a missing or malformed file
            // leaves them empty or partly filled instead of null.
            fileMap = new LinkedHashMap<>();
            unableNewTypes = new ArrayList<>();
            fileMenuIconMap = new LinkedHashMap<>();
            fileIconMap = new LinkedHashMap<>();
            String typeFilePath = System.getProperty("user.dir") + "/config/fileType.xml";
            inputStream = new FileInputStream(typeFilePath);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Turns off external general and parameter entities, so the parser does not resolve
            // outside resources named in the configuration.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(inputStream);
            Element element = document.getDocumentElement();
            NodeList fieldNodes = element.getElementsByTagName("tool");
            String key;
            String value;
            String menuicon;
            String snapshot;
            for (int i = 0; i < fieldNodes.getLength(); i++) {
                Element item = (Element) fieldNodes.item(i);
                key = item.getAttribute("toolName");
                // The tool element's first child node supplies the format list; a tool with no
                // text content makes getFirstChild() null and ends loading at that entry.
                value = item.getFirstChild().getNodeValue();
                menuicon = item.getAttribute("toolIcon");
                snapshot = item.getAttribute("snapshot");
                // If a toolName repeats, the later entry overwrites the earlier values, but the
                // key keeps its first position in the LinkedHashMap.
                fileMap.put(key, value);
                fileMenuIconMap.put(key, menuicon);
                fileIconMap.put(key, snapshot);
            }
            NodeList unableNodes = element.getElementsByTagName("notNewType");
            for (int i = 0; i < unableNodes.getLength(); i++) {
                Element item = (Element) unableNodes.item(i);
                value = item.getFirstChild().getNodeValue();
                // For example, "doc/docx" adds "doc" and "docx"; entries are not deduplicated.
                String[] split = value.split("/");
                unableNewTypes.addAll(Arrays.asList(split));
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(FileTypeUtil.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SAXException ex) {
            Logger.getLogger(FileTypeUtil.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(FileTypeUtil.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParserConfigurationException ex) {
            Logger.getLogger(FileTypeUtil.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(FileTypeUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * 根据文件格式获取可操作列表
     */
    public List<String> getTools(String dataType) {

        // Null or empty input returns null, while a type that no tool supports returns an empty
        // list.
        if (dataType == null || dataType.isEmpty()) {
            return null;
        }
        // Only the query is lowercased; stored format lists are compared as written.
        dataType = dataType.toLowerCase();

        List<String> tools = new ArrayList<>();
        Set<Map.Entry<String, String>> entrySet = fileMap.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            // This is a substring test on the whole slash-joined list, so "doc" matches a tool
            // whose list is "docx/pdf".
            if (next.getValue().contains(dataType)) {
                tools.add(next.getKey());
            }
        }
        return tools;
    }

    /**
     * 根据工具获取支持的数据格式列表
     */
    public List<String> getDataTypes(String tool) {
        List<String> dataTypes = new ArrayList<>();
        // The tool must be a configured toolName; for an unknown name get returns null and split
        // throws NullPointerException.
        String value = fileMap.get(tool);
        String[] splits = value.split("/");
        dataTypes.addAll(Arrays.asList(splits));
        return dataTypes;
    }

    /**
     * 返回所用设定数据类型的字符串形式，用"/"分割
     */
    public String getAllDataTypes() {
        InputStream inputStream = null;
        String dataFormat = "";
        // Reads the file again instead of using fileMap, so it reflects the file's current
        // contents.
        String typeFilePath = System.getProperty("user.dir") + "/config/fileType.xml";
        try {
            inputStream = new FileInputStream(typeFilePath);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(inputStream);
            Element element = document.getDocumentElement();
            NodeList fieldNodes = element.getElementsByTagName("tool");

            String value;
            for (int i = 0; i < fieldNodes.getLength(); i++) {
                Element item = (Element) fieldNodes.item(i);
                value = item.getFirstChild().getNodeValue();
                // Each tool's list is followed by "/", so tools "doc/docx" and "pdf" give
                // "doc/docx/pdf/".
                dataFormat = dataFormat + value + "/";
            }

        } catch (Exception ex) {
            Logger.getLogger(FileTypeUtil.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(FileTypeUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // The suffix is added even when reading fails, so an unreadable file yields just ",is".
        dataFormat = dataFormat + ",is";
        return dataFormat;
    }

    /**
     * The getters return the live internal collections, so changes made by callers affect every
     * later lookup.
     */
    public Map<String, String> getFileMap() {
        return fileMap;
    }

    public List<String> getUnableNewTypes() {
        return unableNewTypes;
    }

    public Map<String, String> getFileMenuIconMap() {
        return fileMenuIconMap;
    }

    public Map<String, String> getFileIconMap() {
        return fileIconMap;
    }

}
