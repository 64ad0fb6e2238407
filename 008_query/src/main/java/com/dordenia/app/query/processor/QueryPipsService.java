/*
 * Runs a paged info-snippet search and, when every info type is requested, files grouped records
 * under their group views. A comma-separated type list goes to QueryService unchanged. A single
 * type queries annotations of that type, and "person" also merges in userecord hits. For the
 * four-type list or an empty type, records with a group id leave the main list and come back loose
 * or attached to a group view from OISEditorProcessor. Each non-group record then gets its serial
 * number or version appended to its title. getDataList never sets totalPage or totalSize.
 */
package com.dordenia.app.query.processor;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.query.service.QueryService;
import com.dordenia.framework.widget.basic.element.ListViewPage;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class QueryPipsService {

	private int totalPage;
	private int totalSize;
	protected static Logger log = OriLog.getLogger(QueryPipsService.class);	
	
	public List<IsView> getDataList(List<String> keywords, String type, String tpid,ListViewPage page) {
		log.info("keywords = " + keywords + ",type= " + type + ",tpid = " + tpid + ",page = " + page);
		int npage = 1;
		// Without a page, page 1 with up to 100000 rows is requested.
		int nPerpgae = 100000;
		if (page != null) {
			npage = page.getPageNo();
			nPerpgae = page.getPageSize();
		}
		List<IsView> resultList = null;
		String keyStr = "";
		if (keywords != null && !keywords.isEmpty()) {
			// Keywords are joined with a space between them into one search string.
			keyStr = Utils.changeListToString(keywords, "", " ");
		}
		// The full four-type list with no keywords becomes an empty type, which still takes the
		// grouping branch below.
		if (type.contains(",")) {
			if (type.equals("localtitle,UnstructData,annotation,userecord") && keyStr.isEmpty()) {
				type= "";
			}
			resultList = QueryService.queryInfoSnippet(keyStr, type, "", "", npage, nPerpgae, tpid);
		} else {
			String annotype= type;
			resultList = QueryService.queryInfoSnippet(keyStr, "annotation", annotype, "", npage, nPerpgae, tpid);
			if(type.equals("person")){
				List<IsView> list = QueryService.queryInfoSnippet(keyStr,"userecord","","",npage, nPerpgae, tpid);
				// For person, an id found in both results is kept once, as the userecord entry.
				resultList = retainAll(resultList, list);
			}
		}
		log.info("all info result " + resultList.size());
		if (type.equals("localtitle,UnstructData,annotation,userecord") || type.isEmpty()) { // all info types requested
			List<IsView> groupInfo = new ArrayList<IsView>();
			// Records with a serial or version group id are moved into groupInfo and appended
			// again at the end.
			for (Iterator<IsView> iterator = resultList.iterator(); iterator.hasNext();) {
				IsView isView = (IsView) iterator.next();
				String groupId = getGroupId(isView);
				if (groupId != null && !groupId.isEmpty()) {
					groupInfo.add(isView);
					iterator.remove();
				}
			}
			log.info("groupInfo result " + groupInfo.size());
			List<IsView> groupViews = OISEditorProcessor.lookGroupByName(keyStr);
			log.info("all groupViews result " + groupViews.size());
			// Groups matched by keyword get all their members loaded, using quoted ids such as
			// 'g1','g2' once the trailing comma is removed.
			if(!groupViews.isEmpty()&&!keyStr.isEmpty()){
				StringBuilder ids = new StringBuilder();
				for(IsView isView :groupViews){
					ids.append("'").append(isView.getId()).append("',");
				}
				ids.deleteCharAt(ids.length() - 1);
				StringBuilder conditionBuilder = new StringBuilder("(serialgroupid in(");
				conditionBuilder.append(ids).append(") or versiongroupid in(");
				conditionBuilder.append(ids).append("))");
				// fetch every member of the matched groups
				List<IsView> groupChildren = OISEditorProcessor.lookISLists(conditionBuilder.toString(), tpid, 1, 100000);
				for(IsView groupView :groupViews){
					for(IsView child :groupChildren){
						// A child goes under the group whose id equals its serial or version group
						// id.
						if(getGroupId(child).equals(groupView.getId())){
							groupView.getIsViews().add(child);
						}
					}
				}
			}
			// Without keywords, grouped search hits move under their group view, and hits whose
			// group is not among groupViews stay loose.
			if (!groupViews.isEmpty()&&keyStr.isEmpty()) {
				for (IsView groupView : groupViews) {
					List<IsView> subList = groupView.getIsViews();
					for (Iterator<IsView> iterator = groupInfo.iterator(); iterator.hasNext();) {
						IsView isView = (IsView) iterator.next();
						String groupId = getGroupId(isView);
						if (groupId.equals(groupView.getId())) {
							subList.add(isView);
							iterator.remove();
						}
					}
				}
				resultList.addAll(groupInfo);
				resultList.addAll(groupViews);
				log.info("all groupInfo result " + groupInfo.size());
			}else{
				resultList.addAll(groupInfo);
				resultList.addAll(groupViews);
			}
		}
		for (IsView isView : resultList) {
			requireGroupToTitle(isView);
		}
		return resultList;
	}
	
	
	private void requireGroupToTitle(IsView isView){
		if(!isView.isGroup()){
			// A serial-group record titled Spec with serialno 3 becomes Spec_3.
			int infoType = (Integer)isView.get("infotype");
			if(infoType ==InfoType.GROUP_SERIAL.getCode() ){
				isView.put("localtitle",isView.get("localtitle")+"_"+isView.get("serialno"));
			}else if(infoType ==InfoType.GROUP_VERSION.getCode()){
				isView.put("localtitle",isView.get("localtitle")+"_"+isView.get("version"));
			}
		}
	}
	
	private String getGroupId(IsView isView){
		String groupId = null;
		groupId = (String)isView.get("serialgroupid");
		// The serial group id takes precedence, and the version group id is read only when it is
		// null or empty. The method returns null when neither is set.
		if(groupId ==null||groupId.isEmpty()){
			groupId  = (String)isView.get("versiongroupid");
		}
		return groupId;
	} 

	public int getTotalPage() {
		return totalPage;
	}

	public int getTotalSize() {
		return totalSize;
	}

	// Merges both lists, dropping entries of a whose id also occurs in b
	public List<IsView> retainAll(List<IsView> a,List<IsView> b)
	{
		// The method removes matches from the caller's list a in place. The result holds the rest
		// of a followed by all of b, so a with ids 1,2 and b with ids 2,3 gives 1,2,3, where 2 is
		// b's entry.
		List<IsView> resultList = new ArrayList<IsView>();
		List<IsView> sameItems = new ArrayList<IsView>();
		for(IsView va: a)
		{
			String vaid = va.get("id").toString();
			for(IsView vb:b)
			{
				String vbid = vb.get("id").toString();
				if(vaid.equals(vbid))
				{
					sameItems.add(va);
				}
			}
		}
		a.removeAll(sameItems);
		resultList.addAll(a);
		resultList.addAll(b);
		return resultList;
	}
	
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

}
