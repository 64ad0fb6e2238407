/*
 * Index builder that FullTextThread drives per index folder: createIndexWriter, then addDocument
 * or deleteDocument, then closeIndexWriter. This base only stores the root path; its other methods
 * do nothing.
 */
package com.dordenia.data.fulltext;

public class FullTextBuilder {
	String rootpath = "";

	public void setRootPath(String _rootpath) {
		rootpath = _rootpath;
	}

	public String getRootPath() {
		return rootpath;
	}

	public void closeIndexWriter() {
	}

	public void createIndexWriter(String sIndexFolder) {

	}

	public void addDocument(String dbname, String collname, String fieldname, String docid, String subid, Object content,
			String datakey) {

	}

	public void deleteDocument(String dbname, String collname, String fieldname, String docid, String subid) {
	}
}
