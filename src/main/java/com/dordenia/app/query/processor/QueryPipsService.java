/*
 * Runs a snippet search through QueryService and shapes the hits for display. getDataList runs one
 * query or, for the person type, two queries merged by retainAll. For the full-text type set, it
 * also pulls hits that belong to a serial or version group out of the list. It then looks up
 * groups by the keyword, attaches members to them, and appends those hits and groups at the end.
 * Finally, requireGroupToTitle adds a suffix to the title of each serial or version entry that is
 * not itself a group.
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
	protected static Logger log = OriLog.getLogger(QueryPipsService.class);

	/**
	 * These are not computed here; callers set and read them only through the accessors.
	 */
	private int totalPage;
	private int totalSize;

	public List<IsView> getDataList(List<String> keywords, String type, String tpid, ListViewPage page) {
		log.info("keywords = " + keywords + ",type= " + type + ",tpid = " + tpid + ",page = " + page);
		// Without a page, the search asks for page 1 as a single page of up to 100000 rows.
		int npage = 1;
		int nPerpgae = 100000;
		if (page != null) {
			npage = page.getPageNo();
			nPerpgae = page.getPageSize();
		}
		List<IsView> resultList = null;
		String keyStr = "";
		if (keywords != null && !keywords.isEmpty()) {
			keyStr = Utils.changeListToString(keywords, "", " ");
		}
		// A comma-separated type is passed through as a set of info types, while a single value is
		// treated as an annotation kind.
		if (type.contains(",")) {
			if (type.equals("localtitle,UnstructData,annotation,userecord")) {// 全文检索
				// With no keywords, the full-text type set is cleared to an empty type, which the
				// grouping step below also handles as full text.
				if (keyStr.isEmpty())
					type = "";
			}

			resultList = QueryService.queryInfoSnippet(keyStr, type, "", "", npage, nPerpgae, tpid);
		} else {
			// search标注
			String annotype = type;
			resultList = QueryService.queryInfoSnippet(keyStr, "annotation", annotype, "", npage, nPerpgae, tpid);
			// For the person type, annotation hits are merged by id with usage-record hits; see
			// retainAll.
			if (type.equals("person")) { // 按人搜索 加 搜索 用印日志记录检索
				List<IsView> list = QueryService.queryInfoSnippet(keyStr, "userecord", "", "", npage, nPerpgae, tpid);
				resultList = this.retainAll(resultList, list);
			}

		}
		log.info("all info result " + resultList.size());

		// Only full-text searches and an empty type regroup entries.
		if (type.equals("localtitle,UnstructData,annotation,userecord") || type.isEmpty()) {
			// 全文检索
			List<IsView> groupInfo = new ArrayList<IsView>();
			// Entries that carry a serial or version group id move out of resultList into
			// groupInfo; removing through the iterator keeps the loop valid.
			Iterator<IsView> it = resultList.iterator();
			while (it.hasNext()) {
				IsView isView = it.next();
				String groupId = getGroupId(isView);
				if (groupId != null && !groupId.isEmpty()) {
					groupInfo.add(isView);
					it.remove();
				}
			}
			log.info("groupInfo result " + groupInfo.size());

			List<IsView> groupViews = OISEditorProcessor.lookGroupByName(keyStr);
			log.info("all groupViews result " + groupViews.size());

			if (!groupViews.isEmpty() && !keyStr.isEmpty()) {

				StringBuilder ids = new StringBuilder();
				for (IsView isView : groupViews) {
					ids.append("'").append(isView.getId()).append("',");
				}
				// This drops the trailing comma; the builder is not empty because groupViews was
				// checked. For example, ids g1 and g2 give deleteflag=0 and (serialgroupid
				// in('g1','g2') or versiongroupid in('g1','g2')).
				ids.deleteCharAt(ids.length() - 1);
				StringBuilder conditionBuilder = new StringBuilder("deleteflag=0 and (serialgroupid in(");
				conditionBuilder.append(ids).append(") or versiongroupid in(");
				conditionBuilder.append(ids).append("))");

				// fetch every member of the matched groups, not only those on the caller's page
				List<IsView> groupChildren = OISEditorProcessor.lookISLists(conditionBuilder.toString(), tpid, 1,
						100000);

				// Each fetched child is attached to the group whose id equals the child's serial
				// group id, or its version group id when the serial one is unset.
				for (IsView groupView : groupViews) {

					for (IsView child : groupChildren) {
						if (getGroupId(child).equals(groupView.getId())) {
							groupView.getIsViews().add(child);
						}
					}
				}

			}
			// 片面检索 也有可能有 编号，版本
			if (!groupViews.isEmpty() && keyStr.isEmpty()) {
				// Without keywords, the moved-out hits become the members: each is attached to its
				// matching group and removed from groupInfo, so only unmatched hits are appended
				// loose.
				for (IsView groupView : groupViews) {
					List<IsView> subList = groupView.getIsViews();
					for (Iterator<IsView> it1 = groupInfo.iterator(); it1.hasNext();) {
						IsView isView = it1.next();
						String groupId = getGroupId(isView);
						if (groupId.equals(groupView.getId())) {
							subList.add(isView);
							it1.remove();
						}
					}
				}

				resultList.addAll(groupInfo);
				resultList.addAll(groupViews);
				log.info("all groupInfo result " + groupInfo.size());
			} else {
				// Otherwise, grouped hits are appended unchanged after the ungrouped ones,
				// followed by any groups.
				resultList.addAll(groupInfo);
				resultList.addAll(groupViews);
			}

		}

		// This runs after merging, so loose group members also get their suffix; group views are
		// skipped inside.
		for (IsView isView : resultList) {
			requireGroupToTitle(isView);
		}

		return resultList;
	}

	/**
	 * 把编号，版本号加到 加标题
	 * 
	 * @param isView
	 */
	private void requireGroupToTitle(IsView isView) {
		if (!isView.isGroup()) {
			int infoType = (Integer) isView.get("infotype");
			// For example, a serial entry titled Report with serialno 3 becomes Report_3, and a
			// version entry uses its version instead; other info types keep their title.
			if (infoType == InfoType.GROUP_SERIAL.getCode()) {
				isView.put("localtitle", isView.get("localtitle") + "_" + isView.get("serialno"));
			} else if (infoType == InfoType.GROUP_VERSION.getCode()) {
				isView.put("localtitle", isView.get("localtitle") + "_" + isView.get("version"));
			}
		}
	}

	/**
	 * Returns the serial group id, or the version group id when that is null or empty; the result
	 * is null when neither is set.
	 */
	private String getGroupId(IsView isView) {
		String groupId = null;
		groupId = (String) isView.get("serialgroupid");
		if (groupId == null || groupId.isEmpty()) {
			groupId = (String) isView.get("versiongroupid");
		}
		return groupId;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getTotalSize() {
		return totalSize;
	}

	/**
	 * Merges by id: entries of a whose id also appears in b are dropped, and the rest of a is
	 * followed by all of b. For example, a ids 1,2,3 and b ids 2,4 give 1,3,2,4, with entry 2
	 * taken from b. The matched entries are also removed from the list a itself.
	 */
	public List<IsView> retainAll(List<IsView> a, List<IsView> b) {

		List<IsView> resultList = new ArrayList<IsView>();
		List<IsView> listE = new ArrayList<IsView>(); // 保留条目

		for (IsView va : a) {
			// 根据条目的ID 来判断集合的交集
			String vaid = va.get("id").toString();
			for (IsView vb : b) {
				String vbid = vb.get("id").toString();

				if (vaid.equals(vbid)) {
					listE.add(va);
				}
			}

		}
		a.removeAll(listE); // 所有的条目先去除保留条目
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
