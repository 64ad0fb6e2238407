/*
 * Runs snippet searches through QueryService and returns the matching views. A comma-separated
 * type runs one query; when it is the full combined type with no keywords, type is cleared and
 * further pages are fetched while each batch fills the page. Any other type is queried as an
 * annotation type, and "person" also merges in userecord results through retainAll.
 */
package com.dordenia.app.query.processor;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.query.service.QueryService;
import com.dordenia.framework.widget.basic.element.ListViewPage;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class QueryPipsService {
	protected static Logger log = OriLog.getLogger(QueryPipsService.class);
	private int totalPage;
	private int totalSize;

	public List<IsView> getDataList(List<String> keywords,
			String type, String tpid, ListViewPage page) {
		log.info("keywords = "+keywords+",type= "+type+",tpid = "+tpid+",page = "+page);
		// Without a page, the query asks for page 1 with up to 10000 rows.
		int pageNo=1;
		int pageSize=10000;
		if(page!=null){
			pageNo= page.getPageNo();
			pageSize= page.getPageSize();
		}
		List<IsView> list = null;
		List<IsView> resultList = null;
		String keyStr = "";
		if(keywords!=null&&!keywords.isEmpty()){
			keyStr = Utils.changeListToString(keywords, "", " ");
		}
		// type must not be null, since contains is called on it directly.
		if(type.contains(",")){
			if(type.equals("localtitle,UnstructData,annotation,userecord")&&keyStr.isEmpty()){
				//如果是总搜索，则去除全部都为空的情况
				type="";
			}
			resultList = QueryService.queryInfoSnippet(keyStr, type, "", "", pageNo, pageSize , tpid);
			//check whether the result size is a multiple of the page size
			while(type.isEmpty() && keyStr.isEmpty()&& !resultList.isEmpty() && resultList.size() % pageSize == 0 ){
				pageNo++;//get more result
				List<IsView> newr  = QueryService.queryInfoSnippet(keyStr, type, "", "", pageNo, pageSize , tpid);
				if(newr.isEmpty())break;
				resultList.addAll(newr);
			}
		}else{
			String annotationType = type;
			resultList = QueryService.queryInfoSnippet(keyStr, "annotation", annotationType, "", pageNo, pageSize , tpid);
			if(type.equals("person")){
				list = QueryService.queryInfoSnippet(keyStr, "userecord", "", "", pageNo, pageSize , tpid);
				resultList = retainAll(resultList,list);
			}
		}
		log.debug("resultList = "+resultList);
		return resultList;
	}
	
	public int getTotalPage() {
		return totalPage;
	}
	
	public int getTotalSize() {
		return totalSize;
	}
	
	/**
	 * Returns the listA views whose id matches no listB view, followed by all of listB, so listB's
	 * copy wins on a shared id. listA itself is modified, and each view needs a non-null "id".
	 */
	public List<IsView> retainAll(List<IsView> listA, List<IsView> listB) {
		List<IsView> resultList = new ArrayList<IsView>();
		List<IsView> resultList1 = new ArrayList<IsView>();
		for (IsView va : listA) {
			String vaid = va.get("id").toString();
			for (IsView vb : listB) {
				String vbid = vb.get("id").toString();
				if (vaid.equals(vbid)) {
					resultList1.add(va);
				}
			}
		}
		listA.removeAll(resultList1);
		resultList.addAll(listA);
		resultList.addAll(listB);
		return resultList;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}
