/*
 * Searcher holding the index root path that FullTextConfig.getSearcher sets. As shown,
 * measureFrequency returns 0 and fetchMatchedDocument returns a new empty list, whatever the
 * arguments.
 */
package com.dordenia.data.fulltext;

import java.util.ArrayList;
import java.util.HashMap;

public class FullTextSearcher {
	String rootpath = "";

	public void setRootPath(String _rootpath) {
		rootpath = _rootpath;
	}

	public String getRootPath() {
		return rootpath;
	}

	public int measureFrequency(Object word, float score, String path, String dbname, String collname, String fieldname, String type, String operation) {
		return 0;
	}

	public ArrayList fetchMatchedDocument(HashMap<String, Float> docs, Object word, float score, String path, String dbname, String collname, String fieldname,
			String type, String operation, Integer nPage, Integer nPerPage) {
		return new ArrayList();
	}
}
