/*
 * Runs an info-snippet search and normalizes the outcome so callers always receive a non-null
 * list.
 */
package com.dordenia.app.query.service;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

public class QueryService {

	/**
	 * 根据请求参数查询InfoSnippet
	 * 
	 * @return 查询结果列表；结果为null或含null项时返回空列表
	 */
	public static List<IsView> queryInfoSnippet(String keyword, String type,
			String annopattern, String usepattern, int npage, int nperpage, String tpid) {

		List<IsView> is = OISEditorProcessor.searchInfoSnippets(keyword,
				type, annopattern, usepattern, npage, nperpage, tpid);
		// A single null element discards the whole result, and a new empty list is returned
		// instead of null.
		return (is != null && !is.contains(null)) ? is : new ArrayList<IsView>();
	}
}
