/*
 * Runs time-flow searches off the calling thread and publishes the results to listeners.
 * setSearchData stores a type label and a key, sends listeners a "load start" event and queues a
 * DataLoadTask on FixedThreadPool; refreshData queues the same query again. The task builds
 * SQL-style condition strings, runs several card and info queries, merges their results without
 * repeating a pipsid, sorts them, refills searchData and sends a "load end" event. Listeners,
 * searchData and one reused SearchDataEvent are shared between the caller's thread and the worker
 * thread, and the static lock makes tasks run one at a time.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListUtil;
import com.dordenia.app.timeflow.client.util.HistoryRecordManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.ViewItemConvertor;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * 时间流搜索数据模型
 * 
 * 
 */

public class TimeFlowSearchModel {

	protected static Logger logger = OriLog.getLogger(TimeFlowSearchModel.class);

	/**
	 * These localized labels are the values compared by equals in DataLoadTask.run, so a caller
	 * must pass one of these exact strings; any other string leaves the type at -1, which means no
	 * type filter.
	 */
	public static final String ALL = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Search_All");

	public static final String TODO = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Search_Todo");

	public static final String COMMEMORATE = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Search_Memorial");

	public static final String LESSON = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Search_Lesson");

	public static final String OTHER = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Search_Other");


	/**
	 * The display order of the type choices; the constructor makes index 0 (ALL) the default.
	 */
	private List<String> optionalTypes = new ArrayList<String>();

	private String optionalType;

	private String searchKey;

	/**
	 * Each element is one row array built by TimeFlowListUtil.transferData. getSearchData returns
	 * this live list, not a copy, and the task clears and refills it.
	 */
	private List<TimeFlowISNode[]> searchData;

	private List<SearchDataListener> listeners;

	/**
	 * This lock is static, so it is shared by every model instance. Only one DataLoadTask runs at
	 * a time in the process, and tasks that are queued wait their turn.
	 */
	public static final Object lock = new Object();

	/**
	 * One event object is reused for every notification, and only its status changes, so a
	 * listener that keeps the reference later sees the newer status.
	 */
	private SearchDataEvent event;

	private TimeFlowListConfig config;

	/**
	 * 构造函数 <br>
	 * 
	 * @param config
	 * 
	 */
	public TimeFlowSearchModel(TimeFlowListConfig config) {
		optionalTypes.add(ALL);
		optionalTypes.add(TODO);
		optionalTypes.add(COMMEMORATE);
		optionalTypes.add(OTHER);
		optionalType = optionalTypes.get(0);
		searchData = Collections.synchronizedList(new ArrayList<TimeFlowISNode[]>());
		// Because this is copy-on-write, fireDataChanged can iterate while a listener adds or
		// removes itself during dataChanged.
		listeners = new CopyOnWriteArrayList<SearchDataListener>();
		event = new SearchDataEvent(this, "load start");
		this.config = config;
	}

	/**
	 * 异步调用数据 <br>
	 * 
	 * @param key
	 * @param optionType
	 */
	private synchronized void doQuery(String key, String optionType) {
		// The synchronized keyword covers only the hand-off to the pool. The key and type are
		// copied into the task now, so a later setSearchData does not change a query that is
		// already queued.
		FixedThreadPool.getInstance().execute(new DataLoadTask(key, optionType));
	}

	public String getOptionalType() {
		return optionalType;
	}

	/**
	 * @param optionalType
	 * @param key
	 */
	public synchronized void setSearchData(String optionalType, String key) {
		// A null or blank key is allowed; the task then lists every visible card of the chosen
		// type.
		this.optionalType = optionalType;
		searchKey = key;
		fireSearchEvent();
	}

	public List<String> getOptionalTypes() {
		return optionalTypes;
	}

	public String getSearchKey() {
		return searchKey;
	}

	/**
	 * 加载数据
	 * 
	 */
	private void fireSearchEvent() {
		// The "load start" event reaches listeners on the caller's thread before the query is
		// queued, so the UI can show a busy state first.
		event.setStatus("load start");
		fireDataChanged(event);
		doQuery(searchKey, optionalType);
	}

	public List<TimeFlowISNode[]> getSearchData() {
		return searchData;
	}

	public synchronized void refreshData() {
		doQuery(searchKey, optionalType);
	}

	/**
	 * 增加搜索数据变化监听 <br>
	 * 
	 * @param l
	 *            搜索数据监听
	 */
	public void addSearchDataListener(SearchDataListener l) {
		// Adding the same listener twice has no effect, so it is never notified twice.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * 删除搜索数据变化监听 <br>
	 * 
	 * @param l
	 *            搜索数据监听
	 */
	public void removeSearchDataListener(SearchDataListener l) {
		if (listeners.contains(l)) {
			listeners.remove(l);
		}
	}

	/**
	 * 触发数据变化事件 <br>
	 * 
	 * @param event
	 *            事件
	 */
	private void fireDataChanged(SearchDataEvent event) {
		// Listeners run on the thread that fires: the caller's thread for "load start" and the
		// pool worker's thread for "load end".
		for (SearchDataListener l : listeners) {
			l.dataChanged(event);
		}
	}


	/**
	 * Does one search from start to finish under the shared lock; its results replace searchData
	 * when it ends.
	 */
	class DataLoadTask implements Runnable {

		private String key;

		private String optionType;

		/**
		 * 构造函数 <br>
		 * 
		 * @param key
		 * @param optionType
		 */
		public DataLoadTask(String key, String optionType) {
			this.key = key;
			this.optionType = optionType;
		}

		@Override
		public void run() {
			synchronized (lock) {
				// A null key stays null, and history is recorded only when the trimmed key is not
				// empty.
				String tKey = key != null ? key.trim() : null;
				if (tKey != null && !tKey.equals("")) {
					HistoryRecordManager.getInstance().addHistoryRecord(tKey);
				}
				List<TimeFlowISNode> retVal = new ArrayList<TimeFlowISNode>();
				// -1 means no type filter; every later condition adds a type clause only when type
				// >= 0.
				int type = -1;
				// 类型：纪念日=1，其他=2，待办=3，课程=5
				if (ALL.equals(optionType)) {
					type = -1;
				} else if (TODO.equals(optionType)) {
					type = 3;
				} else if (COMMEMORATE.equals(optionType)) {
					type = 1;
				} else if (OTHER.equals(optionType)) {
					type = 2;
				} else if (LESSON.equals(optionType)) {
					type = 5;
				}

				StringBuilder condition = new StringBuilder();

				if (tKey != null && !tKey.equals("")) {
					// Holds the pipsid of every node already in retVal. Each later query checks
					// it, so it updates a node that is already there and adds only new ones.
					Set<String> tempPipsid = new HashSet<String>();

					if (type >= 0) {
						// 有类型的条件
						condition.append("type =").append(type).append(" and ");
					}
					condition.append("deleted = 0 and infodeleted=0 and hidden != 1 and (");

					// The key is escaped for LIKE with '/' as the escape character, which matches
					// the escape '/' clauses added below.
					String handledKey = DataStoreUtil.sqlEscapeLikeSelect(tKey);

					condition.append(" title like '%").append(handledKey).append("%' escape '/'");
					// 添加搜索时间
					Date time = null;
					// SimpleDateFormat is lenient by default and parses from the start of the
					// text. An eight-digit key such as yyyyMMdd (or a key that starts with such
					// digits) becomes a date; any other key is only logged, and only the text
					// matches apply.
					try {
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
						time = format.parse(tKey);
					} catch (Exception e) {
						logger.info("timeflow searching,the key:" + tKey + " cant parse to Date type!");
					}
					if (time != null) {
						String start = DataStoreUtil.getStringFromDate(time);
						// 1000 * 3600 * 24 = 86,400,000 ms, which is one day and fits in an int.
						// The range is [that midnight, the next midnight).
						String end = DataStoreUtil.getStringFromDate(new Date(time.getTime() + 1000 * 3600 * 24));
						condition.append(" or ").append("(starttime >= '").append(start).append("'").append(" and ")
								.append(" starttime < '").append(end).append("')");
					}
					// Address matches apply to any type; person-name matches apply only to cards
					// of type 5.
					condition.append(" or ").append("labeladdress like '%").append(handledKey).append("%' escape '/'")
							.append(" or (type = 5 and labelpersonname like '%").append(handledKey).append("%' escape '/')");

					condition.append(")");
					List<TimeCard> results = TimeFlowServiceUtils.searchByCondition(condition.toString());
					if (results != null && !results.isEmpty()) {
						retVal.addAll(ViewItemConvertor.convertCardData(results));

						for (TimeFlowISNode node : retVal) {
							tempPipsid.add(node.getPipsid());
						}
					}

					// 用于保存模糊查找到的共享人,key为infoid
					Map<String, UseRecordView> maps = new HashMap<String, UseRecordView>();
					// 查询共享者,将其信息添加到保存的共享人列表中
					try {
						// Any failure in this shared-record block is caught below and logged, so
						// the search goes on with the remaining queries.
						List<UseRecordView> useRecords = TimeFlowUtils.searchUserecords(tKey);
						if (useRecords != null && !useRecords.isEmpty()) {
							StringBuilder sharedCondition = new StringBuilder("deleted= 0 and infodeleted= 0 and ");
							if (type >= 0) {
								// 有类型的条件
								sharedCondition.append(" type =").append(type).append(" and ");
							}

							// The first flag keeps a comma off the front of the list; two records
							// give isid in ('a','b').
							sharedCondition.append("isid in (");
							boolean first = true;
							for (UseRecordView record : useRecords) {
								maps.put(record.getInfoid(), record);
								if (first) {
									sharedCondition.append("'").append(record.getInfoid()).append("'");
								} else {
									sharedCondition.append(",").append("'").append(record.getInfoid()).append("'");
								}
								first = false;
							}
							sharedCondition.append(")");
							List<TimeCard> shareResults = TimeFlowServiceUtils.searchByCondition(sharedCondition
									.toString());
							if (shareResults != null && !shareResults.isEmpty()) {
								List<TimeFlowISNode> tempList = ViewItemConvertor.convertCardData(shareResults);
								Set<String> tempArr = new HashSet<String>();
								for (TimeFlowISNode node : tempList) {
									String pipsid = node.getPipsid();
									// For a pipsid already found, every node in retVal with that
									// pipsid gets the sharer once, using tempArr. Otherwise this
									// node is added, with its sharer taken from maps by the node's
									// id.
									if (tempPipsid.contains(pipsid)) {
										if (!tempArr.contains(pipsid)) {
											tempArr.add(pipsid);
											for (TimeFlowISNode nd : retVal) {
												if (nd.getPipsid().equals(pipsid)) {
													nd.setSharedPerson(maps.get(node.getId()).getFromPerson());
												}
											}
										}
									} else {
										tempPipsid.add(pipsid);
										node.setSharedPerson(maps.get(node.getId()).getFromPerson());
										retVal.add(node);
									}
								}
							}
						}

					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}

					// Loads all visible cards of the type. They give the infocat values for the
					// path filter and the nodes that are matched against info ids below.
					StringBuilder cardCondition = new StringBuilder();
					cardCondition.append("deleted = 0 and infodeleted=0 and hidden != 1");
					if (type >= 0) {
						// 有类型的条件
						cardCondition.append(" and type = ").append(type);
					}
					List<TimeCard> allCards = TimeFlowServiceUtils.searchByCondition(cardCondition.toString());
					if (allCards != null && !allCards.isEmpty()) {
						List<TimeFlowISNode> allNodes = ViewItemConvertor.convertCardData(allCards);
						List<String> infocats = new ArrayList<String>();
						for (TimeCard cd : allCards) {
							String infocat = cd.getInfocat();
							if (!infocats.contains(infocat)) {
								infocats.add(infocat);
							}
						}
						StringBuilder infoCondition = new StringBuilder();
						infoCondition.append(" (");
						// Joins one fullpathlist LIKE per distinct infocat with or; infocats [A,
						// B] give ( fullpathlist like '%A%' ... or fullpathlist like '%B%' ... ).
						for (int i = 0; i < infocats.size(); i++) {
							infoCondition.append("fullpathlist like '%").append(infocats.get(i)).append("%'").append(
									" escape '/' ");
							if (i != infocats.size() - 1) {
								infoCondition.append(" or ");
							}
						}
						infoCondition.append(")");
						// 查询经手人
						StringBuilder jsrCondition = new StringBuilder(infoCondition);
						// Matches the escaped key inside the text of the "destpersonname" field in
						// structeddata. The loop below checks the parsed field again against the
						// raw key.
						jsrCondition.append(" and structeddata like '%\"destpersonname\":\"%").append(handledKey)
								.append("%\"%'").append(" escape '/' ");
						List<InfoSnippet> jsrInfoSnippet = TfExplorerProcessor.searchInfoByCondition(jsrCondition
								.toString());
						if (jsrInfoSnippet != null && !jsrInfoSnippet.isEmpty()) {
							Set<String> tempArr = new HashSet<String>();
							for (InfoSnippet info : jsrInfoSnippet) {
								String jsr = (String) info.getMainstruct().get("destpersonname");
								// The parsed field value must not be blank and must contain the
								// raw trimmed key, or the row is skipped.
								if (jsr == null || jsr.trim().isEmpty() || !jsr.contains(tKey)) {
									continue;
								}
								String infoId = info.getId();
								for (TimeFlowISNode node : allNodes) {
									if (infoId.equals(node.getId())
											&& (TimeFlowUtil.checkTodo(node.getCategories()) || TimeFlowUtil
													.checkMemorialDay(node.getCategories()))) {
										String pipsid = node.getPipsid();
										if (tempPipsid.contains(pipsid)) {
											if (!tempArr.contains(pipsid)) {
												tempArr.add(pipsid);
												for (TimeFlowISNode nd : retVal) {
													if (nd.getPipsid().equals(pipsid)) {
														nd.setDestpersonname(jsr);
													}
												}
											}
										} else {
											tempPipsid.add(pipsid);
											node.setDestpersonname(jsr);
											retVal.add(node);
										}
									}
								}
							}
						}
						// 查询联系人
						StringBuilder lxrCondition = new StringBuilder(infoCondition);
						lxrCondition.append(" and structeddata like '%\"labelpersonname\":\"%").append(handledKey)
								.append("%\"%'").append(" escape '/' ");
						List<InfoSnippet> lxrInfoSnippet = TfExplorerProcessor.searchInfoByCondition(lxrCondition
								.toString());
						if (lxrInfoSnippet != null && !lxrInfoSnippet.isEmpty()) {
							Set<String> tempArr = new HashSet<String>();
							for (InfoSnippet info : lxrInfoSnippet) {
								String lxr = (String) info.getMainstruct().get("labelpersonname");
								if (lxr == null || lxr.trim().isEmpty() || !lxr.contains(tKey)) {
									continue;
								}
								String infoId = info.getId();
								for (TimeFlowISNode node : allNodes) {
									if (infoId.equals(node.getId()) && TimeFlowUtil.checkTodo(node.getCategories())) {
										String pipsid = node.getPipsid();
										if (tempPipsid.contains(pipsid)) {
											if (!tempArr.contains(pipsid)) {
												tempArr.add(pipsid);
												for (TimeFlowISNode nd : retVal) {
													if (nd.getPipsid().equals(pipsid)) {
														nd.setLabelpersonname(lxr);
													}
												}
											}
										} else {
											tempPipsid.add(pipsid);
											node.setLabelpersonname(lxr);
											retVal.add(node);
										}
									}
								}
							}
						}
						// 查询参加人
						StringBuilder cjrCondition = new StringBuilder(infoCondition);
						cjrCondition.append(" and structeddata like '%\"affipersonal\":\"%").append(handledKey)
								.append("%\"%'").append(" escape '/' ");
						List<InfoSnippet> cjrInfoSnippet = TfExplorerProcessor.searchInfoByCondition(cjrCondition
								.toString());
						if (cjrInfoSnippet != null && !cjrInfoSnippet.isEmpty()) {
							Set<String> tempArr = new HashSet<String>();
							for (InfoSnippet info : cjrInfoSnippet) {
								String cjr = (String) info.getMainstruct().get("affipersonal");
								if (cjr == null || cjr.trim().isEmpty() || !cjr.contains(tKey)) {
									continue;
								}
								String infoId = info.getId();
								for (TimeFlowISNode node : allNodes) {
									if (infoId.equals(node.getId())
											&& (TimeFlowUtil.checkTodo(node.getCategories()) || TimeFlowUtil
													.checkMemorialDay(node.getCategories()))) {
										String pipsid = node.getPipsid();
										if (tempPipsid.contains(pipsid)) {
											if (!tempArr.contains(pipsid)) {
												tempArr.add(pipsid);
												for (TimeFlowISNode nd : retVal) {
													if (nd.getPipsid().equals(pipsid)) {
														nd.setAffipersonal(cjr);
													}
												}
											}
										} else {
											tempPipsid.add(pipsid);
											node.setAffipersonal(cjr);
											retVal.add(node);
										}
									}
								}
							}
						}
						// 查询备注
						StringBuilder bzCondition = new StringBuilder(infoCondition);
						// The note search also leaves out rows whose path contains [1583], and the
						// loop below skips lesson nodes.
						bzCondition.append(" and fullpathlist not like '%[1583]%'")
								.append(" and structeddata like '%\"note\":\"%").append(handledKey).append("%\"%'")
								.append(" escape '/' ");
						List<InfoSnippet> bzInfoSnippet = TfExplorerProcessor.searchInfoByCondition(bzCondition
								.toString());
						if (bzInfoSnippet != null && !bzInfoSnippet.isEmpty()) {
							Set<String> tempArr = new HashSet<String>();
							for (InfoSnippet info : bzInfoSnippet) {
								String bz = (String) info.getMainstruct().get("note");
								if (bz == null || bz.trim().isEmpty() || !bz.contains(tKey)) {
									continue;
								}
								String infoId = info.getId();
								for (TimeFlowISNode node : allNodes) {
									if (infoId.equals(node.getId())
											&& !TimeFlowUtil.checkLesson(node.getCategories())) {
										String pipsid = node.getPipsid();
										if (tempPipsid.contains(pipsid)) {
											if (!tempArr.contains(pipsid)) {
												tempArr.add(pipsid);
												for (TimeFlowISNode nd : retVal) {
													if (nd.getPipsid().equals(pipsid)) {
														nd.setNote(bz);
													}
												}
											}
										} else {
											tempPipsid.add(pipsid);
											node.setNote(bz);
											retVal.add(node);
										}
									}
								}
							}
						}

					}
				} else {
					// With no key, the task lists every visible card of the type; no text or
					// person matching is done.
					condition.append("deleted = 0 and infodeleted=0 and hidden != 1");
					if (type >= 0) {
						// 有类型的条件
						condition.append(" and type = ").append(type);
					}
					List<TimeCard> results = TimeFlowServiceUtils.searchByCondition(condition.toString());
					if (results != null && !results.isEmpty()) {
						retVal.addAll(ViewItemConvertor.convertCardData(results));
					}
				}
				if (retVal != null) {
					// Sorts the nodes by start date, newest first, before they are grouped into
					// rows. The rows are then sorted again with the list config's comparator.
					Collections.sort(retVal, new Comparator<TimeFlowISNode>() {
						@Override
						public int compare(TimeFlowISNode o1, TimeFlowISNode o2) {
							return o2.getStartDate().compareTo(o1.getStartDate());
						}
					});
					searchData.clear();
					List<TimeFlowISNode[]> newList = TimeFlowListUtil.transferData(retVal, true);
					Collections.sort(newList, config.getComparator());
					searchData.addAll(newList);
				}
				// Sent while the lock is still held and on the worker thread, after searchData has
				// been refilled.
				event.setStatus("load end");
				fireDataChanged(event);
			}
		}


	}
}
