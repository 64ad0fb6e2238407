/*
 * Loads product version details from a manifest XML file once, at construction, and records or
 * looks up install codes. The constructor reads ./config/DordeniaManifest.xml into seven string
 * fields, one for each recognised top-level element. It then creates the VersionManageDb used by
 * addInstall and checkInstalled. Parsing failures are only logged, so any field whose element is
 * absent or was not read stays null, and its getter returns null.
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

public class VersionManager {
	private Logger logger = OriLog.getLogger(VersionManager.class);

	private String localMfPath; // 本地当前的清单文件路径

	public VersionManager() {
		// The path is relative to the process working directory, so which file is read depends on
		// where the program is started.
		this.localMfPath = "." + File.separator + "config" + File.separator + "DordeniaManifest.xml";
		// initVersionInfo does not touch manageDb, so it can run before manageDb is assigned on
		// the next line.
		initVersionInfo();
		this.manageDb = new VersionManageDb();
	}

	private void initVersionInfo() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// 禁止解析外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder builder = dbf.newDocumentBuilder();

			File localMfFile = new File(this.localMfPath);
			Document doc;
			// try-with-resources closes the stream even when parse throws.
			try (InputStream in = new FileInputStream(localMfFile)) {
				doc = builder.parse(in);
			}
			Element root = doc.getDocumentElement();
			if (root != null) {
				NodeList subNodes = root.getChildNodes();
				if (subNodes != null) {
					// Only direct children of the root are examined, and text and comment nodes
					// are skipped; if an element name repeats, the last occurrence wins.
					for (int i = 0; i < subNodes.getLength(); i++) {
						Node subNode = subNodes.item(i);
						if (subNode != null && subNode.getNodeType() == Node.ELEMENT_NODE) {
							if (subNode.getNodeName().equals(VersionConstants.MANIFEST_FIELD_BUILD)) {
								// getTextContent returns all text inside the element, including
								// that of nested elements, with surrounding whitespace kept.
								this.build = subNode.getTextContent();
							} else if (subNode.getNodeName().equals(VersionConstants.MANIFEST_FIELD_EDITION)) {
								this.edition = subNode.getTextContent();
							} else if (subNode.getNodeName().equals(VersionConstants.MANIFEST_FIELD_LANGUAGE)) {
								this.language = subNode.getTextContent();
							} else if (subNode.getNodeName().equals(VersionConstants.MANIFEST_FIELD_DATE)) {
								this.date = subNode.getTextContent();
							} else if (subNode.getNodeName().equals(VersionConstants.MANIFEST_FIELD_VERSION)) {
								this.version = subNode.getTextContent();
							} else if (subNode.getNodeName().equals(VersionConstants.MANIFEST_FIELD_PATCH)) {
								this.patch = subNode.getTextContent();
							} else if (subNode.getNodeName().equals(VersionConstants.MANIFEST_FIELD_UPGRADE)) {
								this.upgrade = subNode.getTextContent();
							}
						}
					}

				} else {
					logger.error("sub nodes are null");
				}
			} else {
				logger.error("root is null");
			}
		} catch (java.lang.Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	private VersionManageDb manageDb;
	private String build;
	private String edition;
	private String language;
	private String date;
	private String version;
	private String upgrade;
	private String patch;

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

	public String getUpgrade() {
		return upgrade;
	}

	public String getPatch() {
		return patch;
	}

	public void addInstall(String code) {
		String vid = manageDb.addInstall(code);
		// VersionManageDb returns null on any failure, so a null or empty id counts as failure;
		// nothing is thrown to the caller.
		if (vid != null && !vid.isEmpty()) {
			logger.info("add installrecord suc " + code);
		} else {
			logger.error("add installrecord failed");
		}
	}

	public boolean checkInstalled(String code) {
		// 转义单引号，防止SQL注入
		List<InstalInfo> list = manageDb.queryInstall("name='" + String.valueOf(code).replace("'", "''") + "'");
		// A failed query also yields an empty list, so a database error reads as not installed.
		if (list.isEmpty()) {
			return false;
		}
		return true;
	}
}
