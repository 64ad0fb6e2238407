/*
 * Looks up a per-application document on the classpath and returns its URL, or null.
 */
package com.dordenia.framework.utils.res;

import java.net.URL;

class DocumentReader {

	/** 外部文件资源所在目录，%s为应用名 */
	private static final String RES_DOCUMENTPATH = "/res/%s/document/"; //nostringcheck

	/**
	 * 获取路径对应的文件资源，不存在时返回null
	 * 
	 * @param id 文件名
	 * @param appName 应用名
	 */
	public URL getDocument(String id, String appName) {
		if (id == null || appName == null) {
			return null;
		}
		if (id.startsWith("/")) {
			id = id.substring(1);
		}
		// For id "/a.pdf" and app "demo", this resolves "/res/demo/document/a.pdf" from the
		// classpath root.
		return DocumentReader.class.getResource(String.format(RES_DOCUMENTPATH, appName) + id);
	}
}
