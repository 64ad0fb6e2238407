/*
 * Reads version details once, at construction, from an XML manifest under ./config and keeps them
 * in fields served by plain getters. Install records go through VersionManageDb: addInstall only
 * logs whether a record id came back, and checkInstalled queries by a name condition with quotes
 * escaped. Parse failures are logged, not thrown, so the getters then return null for any field
 * not read.
 */
package com.dordenia.framework.version.manager;

import com.dordenia.framework.version.constants.VersionConstants;
import com.dordenia.framework.version.data.InstalInfo;
import com.dordenia.framework.version.db.VersionManageDb;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 版本服务
 */
@SuppressWarnings("rawtypes")
public class VersionManager {

	private Logger logger = OriLog.getLogger(VersionManager.class);
	/**
	 * Relative to the process working directory, so the manifest is found only when the program
	 * starts from the folder that holds config.
	 */
	private String localMfPath = "." + File.separator + "config" + File.separator + "DordeniaManifest.xml";
	private String build;
	private String edition;
	private String language;
	private String date;
	private String version;
	private String patch;
	private VersionManageDb manageDb;

	@SuppressWarnings("unchecked")
	public VersionManager() {
		// The manifest is read before the database helper is built; a failed read leaves the
		// fields null but still lets the constructor finish.
		initVersionInfo();
		manageDb = new VersionManageDb();
	}

	/**
	 * 读取本地清单文件，初始化版本信息
	 */
	private void initVersionInfo() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		InputStream in = null;
		try {
			// 不加载外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			File localMfFile = new File(localMfPath);
			in = new FileInputStream(localMfFile);
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			if (root == null) {
				logger.error("root is null");
				return;
			}
			NodeList subNodes = root.getChildNodes();
			if (subNodes == null) {
				logger.error("sub nodes are null");
				return;
			}
			Node subNode;
			// 遍历所有子节点
			for (int i = 0; i < subNodes.getLength(); i++) {
				subNode = subNodes.item(i);
				// Skips whitespace text, comments and any other non-element child, so indentation
				// in the manifest does not matter.
				if (subNode == null || subNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				// A later element with the same name overwrites an earlier one, and getTextContent
				// returns all nested text untrimmed, e.g. <build> 12 </build> gives " 12 ".
				if (subNode.getNodeName().equals(
						VersionConstants.MANIFEST_FIELD_BUILD)) {
					build = subNode.getTextContent();
				} else if (subNode.getNodeName().equals(
						VersionConstants.MANIFEST_FIELD_EDITION)) {
					edition = subNode.getTextContent();
				} else if (subNode.getNodeName().equals(
						VersionConstants.MANIFEST_FIELD_LANGUAGE)) {
					language = subNode.getTextContent();
				} else if (subNode.getNodeName().equals(
						VersionConstants.MANIFEST_FIELD_DATE)) {
					date = subNode.getTextContent();
				} else if (subNode.getNodeName().equals(
						VersionConstants.MANIFEST_FIELD_VERSION)) {
					version = subNode.getTextContent();
				} else if (subNode.getNodeName().equals(
						VersionConstants.MANIFEST_FIELD_PATCH)) {
					patch = subNode.getTextContent();
				}
			}
			// Closed here on success; the finally block closes it again, which a FileInputStream
			// ignores, and also covers the error path.
			in.close();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception closeEx) {
					logger.error(OriLog.logStack(closeEx));
				}
			}
		}
	}

	public String getBuild() {
		return build;
	}

	public String getEdition() {
		return edition;
	}

	public String getLanguage() {
		return language;
	}

	public String getDate() {
		return date;
	}

	public String getVersion() {
		return version;
	}

	public String getPatch() {
		return patch;
	}

	/**
	 * 添加安装记录
	 * 
	 * @param code
	 */
	public void addInstall(String code) {
		String vid = manageDb.addInstall(code);
		// A null or empty id counts as failure; either way nothing is thrown, so callers cannot
		// tell the outcome.
		if (vid == null || vid.isEmpty()) {
			logger.error("add installrecord failed");
		} else {
			logger.info("add installrecord suc " + code);
		}
	}

	/**
	 * 检查该补丁是否已经被安装过
	 * 
	 * @param code
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean checkInstalled(String code) {
		// The condition text is handed to queryInstall as is; with code O'Brien it becomes
		// name='O''Brien', and any returned row counts as installed.
		List<InstalInfo> list = manageDb.queryInstall("name='"
				+ quoteLiteral(code) + "'");
		return !list.isEmpty();
	}

	/**
	 * 转义字符串常量中的单引号
	 * 
	 * @param value
	 * @return
	 */
	private static String quoteLiteral(String value) {
		// String.valueOf turns a null code into the text null, so checkInstalled(null) looks for
		// name='null'; each single quote is doubled, the standard SQL escape.
		return String.valueOf(value).replace("'", "''");
	}
}
