/*
 * Keeps three in-memory caches in static fields: the most recently modified information items
 * grouped by node and title, and the most recently used paths of the two root types "[1]" and
 * "[2]". getInstance creates one shared instance, and its constructor loads all three caches from
 * queries once. It also registers the instance as a listener with OISEditorProcessor, so later
 * add, modify and delete events arrive through explorerStateChanged. That handler keeps the group
 * map ordered with the newest group at key 0, moving the other groups down one key, or rebuilds
 * the map with loadlastnewis when a cached item changes series or is deleted. updateByOKclick
 * keeps the path lists ordered by most recent use, and the static methods deletePathUsage and
 * updateByChangePath prune or rename entries in those lists.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ExplorerCache implements ExplorerListener {

	/**
	 * 最后编辑的几个信息条目 key:version和serialno分组后按修改日期降序排列,不超过（LastNewIsNum）个条目，
	 * 一个条目就是一个分组，每个分组的key值: nodeid+localtitle
	 */
	private static Map<Integer, ArrayList<IsView>> lastnewis;
	public static final int LastNewIsNum = 5; // 缓存最后编辑的几个信息条目
	// 内容维护最常用目录 key:path
	private static ArrayList<PathUsageRecord> lifecontentRecord;
	// 信息分类最常用目录 key:path
	private static ArrayList<PathUsageRecord> infoclassRecord;
	public static final int PathRecordNum = 500; // 缓存最常用目录的条数
	private static ExplorerCache explorerCache;
	protected static Logger log = OriLog.getLogger(ExplorerCache.class);

	// 构造器
	public ExplorerCache() {
		super();
		// Every construction goes through loadAllCache, but its guard makes only the first
		// construction query and register; later instances share the static caches that are
		// already filled.
		loadAllCache(null); // 装载所有缓存
	}

	/**
	 * Creates the shared instance lazily; it is synchronized so that two first callers cannot both
	 * run the constructor's loading.
	 */
	public static synchronized ExplorerCache getInstance() {
		if (explorerCache == null)
			explorerCache = new ExplorerCache();
		return explorerCache;
	}

	/**
	 * 装载所有缓存
	 */
	private void loadAllCache(Object[] obj) {
		try {
			// lifecontentRecord serves as the loaded marker: loadlifecontentRecord assigns it a
			// fresh list at its start, so once loading has reached that step this method returns
			// without registering the listener again.
			if (lifecontentRecord != null)
				return;
			// Registration comes before the loads, and each load catches and logs its own
			// exception, so the listener is in place even if a load fails.
			OISEditorProcessor.addExplorerListener(this); // 是自己为该类的事件监听器
			loadlastnewis(LastNewIsNum); // 装载最后编辑的几个信息条目
			loadlifecontentRecord(PathRecordNum); // 装载内容维护最常用目录
			loadinfoclassRecord(PathRecordNum); // 装载信息分类最常用目录
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * 装载内容维护最常用目录
	 * 
	 * @param num
	 *            最多装载的条数
	 */
	private void loadlifecontentRecord(int num) {
		try {
			// An empty list is assigned first, so the field is non-null even when the query
			// returns nothing or throws.
			lifecontentRecord = new ArrayList<PathUsageRecord>();
			String sql = " pathtype='[1]' order by lastusetime desc";
			List<PathUsageRecord> records = OISEditorProcessor
					.queryPathUsageRecord(sql);
			if (records != null && !records.isEmpty()) {
				// Rows arrive most recently used first. With num 500 and 620 rows, only the first
				// 500 are copied into a new list; otherwise the returned list itself is kept.
				if (records.size() <= num)
					lifecontentRecord = (ArrayList<PathUsageRecord>) records;
				else
					lifecontentRecord = new ArrayList<PathUsageRecord>(records
							.subList(0, num));
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * 装载信息分类最常用目录
	 * 
	 * @param num
	 *            最多装载的条数
	 */
	private void loadinfoclassRecord(int num) {
		try {
			// Same steps as loadlifecontentRecord, for paths of root type "[2]".
			infoclassRecord = new ArrayList<PathUsageRecord>();
			String sql = " pathtype='[2]' order by lastusetime desc";
			List<PathUsageRecord> records = OISEditorProcessor
					.queryPathUsageRecord(sql);
			if (records != null && !records.isEmpty()) {
				if (records.size() <= num)
					infoclassRecord = (ArrayList<PathUsageRecord>) records;
				else
					infoclassRecord = new ArrayList<PathUsageRecord>(records
							.subList(0, num));
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	@Override
	public synchronized void explorerStateChanged(ExplorerEvent ee) {
		try {
			// isid and tpid stay null when the event omits them, and searchIsView is then called
			// with those nulls.
			HashMap<String, Object> map = ee.getParams();
			String isid = null;
			if (map.get("isid") != null)
				isid = map.get("isid").toString();
			String tpid = null;
			if (map.get("tpid") != null)
				tpid = map.get("tpid").toString();

			// Event type 0 is handled as an added item, 1 as a modified item and 2 as a deleted
			// item; any other type leaves the cache unchanged.
			if (ee.getEventType() == 0) { // 新增信息
				IsView isvnew = searchIsView(isid, tpid);
				// Nothing is cached when the item cannot be found by its ids.
				if (isvnew == null) {
					return;
				}
				// When no groups are cached, the new item becomes group 0 on its own, without a
				// lookup of its series.
				if (!lastnewis.isEmpty()) {
					// A serialno that is present, non-empty and not "0" marks a numbered series,
					// and a present, non-empty version marks a versioned series. Any other item is
					// cached as a group of one.
					if (isvnew.getViewfields().get("serialno") != null
							&& !isvnew.getViewfields().get("serialno").equals("") && !isvnew.getViewfields().get("serialno").toString().equals("0")) { // serialno != 0
						boolean isSame = false;
						int insertkey = 0;
						// A series is identified by nodeid followed by localtitle, compared
						// against the first item of each cached group.
						String isViewPath = isvnew.get("nodeid").toString()
								+ isvnew.get("localtitle").toString();
						for (int i = 0; i < lastnewis.size(); i++) { // 判断存不存在
							ArrayList<IsView> value = lastnewis.get(i);
							if (value != null && value.size() > 0) {
								IsView isView = value.get(0);
								String isViewPathMap = isView.get("nodeid")
										.toString()
										+ isView.get("localtitle").toString();
								if (isViewPath.equals(isViewPathMap)) {
									isSame = true;
									insertkey = i;
									break;
								}
							}
						}
						// New series: all undeleted items under the same node with the same title
						// are fetched in serialno order and placed at key 0 after the other groups
						// move down.
						if (!isSame) {
							// 查询同一节点下同标题的分组信息
							String selectsql = "nodeidlist like '%["
									+ isvnew.get("nodeid").toString() + "]%'"
									+ "and localtitle = '"
									+ DataStoreUtil.sqlEscapeSingleQuote(isvnew
											.get("localtitle").toString())
									+ "' and deleteflag=0 order by serialno asc";
							// 查询---------------
							List<IsView> serialnois = OISEditorProcessor
									.lookISLists(selectsql, "", 0, 0);
							if (!checkSQLResult(serialnois, selectsql))
								return;
							// Moves every group down one key, walking from the highest key so that
							// nothing is overwritten before it is copied. The group at key
							// LastNewIsNum - 1 is never copied on, so with five groups at keys
							// 0..4, keys 0..3 move to 1..4 and the old key 4 group is dropped.
							// With three groups, the map grows to four.
							for (int i = getLastnewis().size() - 1; i >= 0; i--) {
								if (i != LastNewIsNum - 1) {
									getLastnewis().put(i + 1,
											getLastnewis().get(i));
								}
							}
							ArrayList<IsView> value = (ArrayList<IsView>) serialnois;
							lastnewis.put(0, value);
						} else { // 已存在
							// 查询同一节点下同标题的分组信息
							String selectsql = "nodeidlist like '%["
									+ isvnew.get("nodeid").toString() + "]%'"
									+ "and localtitle = '"
									+ DataStoreUtil.sqlEscapeSingleQuote(isvnew
											.get("localtitle").toString())
									+ "' and deleteflag=0 order by serialno asc";
							// 查询---------------
							List<IsView> serialnois = OISEditorProcessor
									.lookISLists(selectsql, "", 0, 0);
							if (!checkSQLResult(serialnois, selectsql))
								return;
							// The series is already cached: its group is replaced by the fresh
							// query result so that new members appear, and then it is moved to the
							// front.
							lastnewis.put(insertkey, (ArrayList<IsView>) serialnois);
							if (insertkey != 0) {
								ArrayList<IsView> value = lastnewis
										.get(insertkey);
								// Only keys 1..insertkey take their predecessor's group, so groups
								// after insertkey keep their place. For insertkey 2, key 2 gets
								// key 1's group, key 1 gets key 0's group, and then key 0 gets the
								// refreshed group.
								for (int i = lastnewis.size() - 1; i > 0; i--) {
									if (i <= insertkey) {
										lastnewis.put(i, lastnewis.get(i - 1));
									}
								}
								lastnewis.put(0, value);
							}
						}
					} else if (isvnew.getViewfields().get("version") != null && !isvnew
							.getViewfields().get("version").toString().equals("")) {
						// A versioned series follows the same steps as the serialno branch, but
						// its members are ordered by createdate instead of serialno.
						boolean isSame = false;
						int insertkey = 0;
						String isViewPath = isvnew.get("nodeid").toString()
								+ isvnew.get("localtitle").toString();
						for (int i = 0; i < lastnewis.size(); i++) { // 判断存不存在
							ArrayList<IsView> value = lastnewis.get(i);
							if (value != null && value.size() > 0) {
								IsView isView = value.get(0);
								String isViewPathMap = isView.get("nodeid")
										.toString()
										+ isView.get("localtitle").toString();
								if (isViewPath.equals(isViewPathMap)) {
									isSame = true;
									insertkey = i;
									break;
								}
							}
						}
						if (!isSame) {
							// 查询同一节点下同标题的分组信息
							String selectsql = "nodeidlist like '%["
									+ isvnew.get("nodeid").toString() + "]%'"
									+ " and localtitle = '"
									+ DataStoreUtil.sqlEscapeSingleQuote(isvnew
											.get("localtitle").toString())
									+ "' and deleteflag=0 order by createdate asc";
							// 查询---------------
							List<IsView> versionis = OISEditorProcessor
									.lookISLists(selectsql, "", 0, 0);
							if (!checkSQLResult(versionis, selectsql))
								return;
							for (int i = getLastnewis().size() - 1; i >= 0; i--) {
								if (i != LastNewIsNum - 1) {
									getLastnewis().put(i + 1,
											getLastnewis().get(i));
								}
							}
							ArrayList<IsView> value = (ArrayList<IsView>) versionis;
							lastnewis.put(0, value);
						} else {
							// 查询同一节点下同标题的分组信息
							String selectsql = "nodeidlist like '%["
									+ isvnew.get("nodeid").toString() + "]%'"
									+ " and localtitle = '"
									+ DataStoreUtil.sqlEscapeSingleQuote(isvnew
											.get("localtitle").toString())
									+ "' and deleteflag=0 order by createdate asc";
							// 查询---------------
							List<IsView> versionis = OISEditorProcessor
									.lookISLists(selectsql, "", 0, 0);
							if (!checkSQLResult(versionis, selectsql))
								return;
							lastnewis.put(insertkey, (ArrayList<IsView>) versionis);
							if (insertkey != 0) {
								ArrayList<IsView> value = lastnewis
										.get(insertkey);
								for (int i = lastnewis.size() - 1; i > 0; i--) {
									if (i <= insertkey) {
										lastnewis.put(i, lastnewis.get(i - 1));
									}
								}
								lastnewis.put(0, value);
							}
						}
					} else {
						// An item without serialno or version becomes a one-item group at key 0,
						// even if the same nodeid and title are already cached.
						for (int i = getLastnewis().size() - 1; i >= 0; i--) {
							if (i != LastNewIsNum - 1) {
								getLastnewis().put(i + 1, getLastnewis().get(i));
							}
						}
						ArrayList<IsView> value = new ArrayList<IsView>();
						value.add(isvnew);
						getLastnewis().put(0, value);
					}
				} else {
					ArrayList<IsView> value = new ArrayList<IsView>();
					value.add(isvnew);
					getLastnewis().put(0, value);
				}
			} else if (ee.getEventType() == 1) { // 修改
				IsView isv = searchIsView(isid, tpid);
				if (isv == null) {
					return;
				}
				// 判断存不存在， 要比较 localtitle修改了吗,serrialno修改了吗,version修改了吗
				boolean flag = false; // 是否存在
				boolean toGroup = false; // 是否归属于当前分组
				l: for (int i = 0; i < lastnewis.size(); i++) {
					ArrayList<IsView> value = lastnewis.get(i);
					for (int j = 0; j < value.size(); j++) { // 按serialno分组，里面每一条一定是nodeid和标题一致，但是serialno和version不一定一致
						IsView isView = value.get(j);
						if (isView.getId().equals(isid)) { // 所在分组一样
							flag = true;
							// When either title is null, no decision is made for this member and
							// the scan moves on with flag already set, so the series checks below
							// are skipped for the rest of the scan.
							if (isView.get("localtitle") != null
									&& isv.get("localtitle") != null) {
								// A changed title, or a changed serialno or version on a member
								// that had one, can move the item into another series, so the
								// whole group map is rebuilt rather than patched.
								if (!isView.get("localtitle").equals(
										isv.get("localtitle"))) { // localtitle修改了
									loadlastnewis(LastNewIsNum);
									break l;
								} else if ((isView.get("localtitle").equals(isv
										.get("localtitle"))
										&& isView.get("serialno") != null && !isView
										.get("serialno").equals(
												isv.get("serialno")))
										|| (isView.get("localtitle").equals(
												isv.get("localtitle"))
												&& isView.get("version") != null && !isView
												.get("version").equals(
														isv.get("version")))) { // serrialno修改了或者version修改了
									loadlastnewis(LastNewIsNum);
									break l;
								}
								// Otherwise the item stays in the same series: its cached copy is
								// replaced in place and its group moves to key 0, with keys 1..i
								// each taking their predecessor's group.
								value.set(j, isv); // 还是存在
								if (i == 0) {}
								else {
									for (int k = i; k > 0; k--) {
										lastnewis.put(k, lastnewis.get(k - 1));
									}
									lastnewis.put(0, value);
								}
								break l;
							}
						}
					}
					// Checked after each group's members: a group head with the same nodeid and
					// title means the item belongs to that series but is not in the cached list,
					// so the map is reloaded to include it.
					if (!flag && value != null && value.size() > 0) { // 不是一个serialno分组，再判断是不是一支一个version分组
						IsView isView = value.get(0);
						String isviewString = isView.get("nodeid").toString()
								+ isView.get("localtitle");
						String isvString = isv.get("nodeid").toString()
								+ isv.get("localtitle");
						if (isviewString.equals(isvString)) { // 一个version分组,属大类中的其他分组
							toGroup = true;
							loadlastnewis(LastNewIsNum);
							break;
						} else {
							toGroup = false;
						}
					}
				}
				// Neither the item's id nor its series is cached, so it is inserted at the front
				// like a new item, using the same serialno, version or single-item rules. Unlike
				// the add path, this also runs when the map is empty.
				if (!flag && !toGroup) { // 不存在,不作为分组比较
					if (isv.getViewfields().get("serialno") != null
							&& !isv.getViewfields().get("serialno").equals("") && !isv.getViewfields().get("serialno").toString().equals("0")) { // serialno != 0
						// 查询同一节点下同标题的分组信息
						String selectsql = "nodeidlist like '%["
								+ isv.get("nodeid").toString() + "]%'"
								+ " and localtitle = '"
								+ DataStoreUtil.sqlEscapeSingleQuote(isv
										.get("localtitle").toString())
								+ "' and deleteflag=0  order by serialno asc";
						// 查询---------------
						List<IsView> serialnois = OISEditorProcessor
								.lookISLists(selectsql, "", 0, 0);
						if (!checkSQLResult(serialnois, selectsql))
							return;
						for (int i = getLastnewis().size() - 1; i >= 0; i--) {
							if (i != LastNewIsNum - 1) {
								getLastnewis().put(i + 1, getLastnewis().get(i));
							}
						}
						ArrayList<IsView> value = (ArrayList<IsView>) serialnois;
						lastnewis.put(0, value);
					} else if (isv.get("version") != null && !isv.get("version").equals("")) {
						// 查询同一节点下同标题的分组信息
						String selectsql = "nodeidlist like '%["
								+ isv.get("nodeid").toString() + "]%'"
								+ " and localtitle = '"
								+ DataStoreUtil.sqlEscapeSingleQuote(isv
										.get("localtitle").toString())
								+ "' and deleteflag=0  order by createdate asc";
						// 查询---------------
						List<IsView> versionis = OISEditorProcessor
								.lookISLists(selectsql, "", 0, 0);
						if (!checkSQLResult(versionis, selectsql))
							return;
						for (int i = getLastnewis().size() - 1; i >= 0; i--) {
							if (i != LastNewIsNum - 1) {
								getLastnewis().put(i + 1, getLastnewis().get(i));
							}
						}
						ArrayList<IsView> value = (ArrayList<IsView>) versionis;
						lastnewis.put(0, value);
					} else {
						// 插入缓存
						for (int i = getLastnewis().size() - 1; i >= 0; i--) {
							if (i != LastNewIsNum - 1) {
								getLastnewis().put(i + 1, getLastnewis().get(i));
							}
						}
						ArrayList<IsView> value = new ArrayList<IsView>();
						value.add(isv);
						getLastnewis().put(0, value);
					}
				}
			} else if (ee.getEventType() == 2) { // 删除
				// A deleted item that appears in any cached group triggers a full reload. The
				// break leaves only the inner loop, so the scan continues over the reloaded map.
				for (int i = 0; i < lastnewis.size(); i++) {
					ArrayList<IsView> value = lastnewis.get(i);
					for (int j = 0; j < value.size(); j++) {
						IsView isView = value.get(j);
						if (isView != null && isView.getId().equals(isid)) {
							loadlastnewis(LastNewIsNum);
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Looks up the current view of one item and returns the first match, or null when the lookup
	 * yields nothing.
	 */
	private IsView searchIsView(String isid, String tpid) {
		List<IsView> isViews = OISEditorProcessor.getListViewsByIds(isid, tpid);
		if (isViews != null && !isViews.isEmpty())
			return isViews.get(0);
		return null;
	}

	/**
	 * 装载最后编辑的几个信息条目(按serrialno和version分组录入)
	 * 
	 * @param num
	 *            缓存的分组数
	 */
	private void loadlastnewis(int num) {
		try {
			log.info("loadlastnewis start------");
			long startTime = System.currentTimeMillis();
			// The map is created once and afterwards cleared in place, so callers that hold it
			// from getLastnewis see the rebuilt content.
			if (lastnewis == null) {
				lastnewis = new ConcurrentHashMap<Integer, ArrayList<IsView>>();
			} else
				lastnewis.clear();
			String sql = "deleteflag=0 order by modifydate desc";
			// Pages hold num * m rows, 50 when num is 5, starting at page 1. key is the highest
			// group key assigned so far.
			int m = 10;
			int n = 1;
			int key = 0;
			boolean flag = false;
			while (!flag) {
				log.info("loadlastnewis lookISLists start------");
				long lastTimeMillis = System.currentTimeMillis();
				// 查询---------------
				List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql,
						"", n, num * m);
				log.info("loadlastnewis lookISLists end------ page=" + n
						+ " perpage=" + num * m + " end,usetime="
						+ (System.currentTimeMillis() - lastTimeMillis) + "ms.");
				// 判断第一距离所需数目有无差差距
				if (lookISLists == null || lookISLists.isEmpty()) {
					flag = true;
				} else {
					Iterator<IsView> it = lookISLists.iterator();
					while (it.hasNext()) {
						IsView isView = it.next();
						// While at least one but fewer than num groups exist, each row either
						// starts a group at the next key or is skipped because its series is
						// already present.
						if (lastnewis.size() > 0 && lastnewis.size() < num) {
							if (isView == null) {
								continue;
							}
							if (isView.getViewfields().get("serialno") != null
									&& !isView.getViewfields().get("serialno")
											.equals("")
									&& !isView.getViewfields().get("serialno").toString().equals("0")) { // serialno != 0
								boolean isSame = false;
								String isViewPath = isView.get("nodeid")
										.toString()
										+ isView.get("localtitle").toString();
								// Unlike the event handler, this scan does not stop at the first
								// match; isSame only records whether any group head shares the
								// row's nodeid and title.
								for (int i = 0; i < lastnewis.size(); i++) { // 判断存不存在
									ArrayList<IsView> value = lastnewis.get(i);
									if (value != null && value.size() > 0) {
										IsView isv = value.get(0);
										String isViewPathMap = isv.get("nodeid")
												.toString()
												+ isv.get("localtitle")
														.toString();
										if (isViewPath.equals(isViewPathMap)) {
											isSame = true;
										}
									}
								}
								if (!isSame) {
									key++;
									ArrayList<IsView> value = new ArrayList<IsView>();
									value.add(isView);
									lastnewis.put(key, value);
								}
							} else if (isView.getViewfields().get("version") != null
									&& !isView.getViewfields().get("version")
											.toString().equals("")) {
								boolean isSame = false;
								String isViewPath = isView.get("nodeid")
										.toString()
										+ isView.get("localtitle").toString();
								for (int i = 0; i < lastnewis.size(); i++) { // 判断存不存在
									ArrayList<IsView> value = lastnewis.get(i);
									if (value != null && value.size() > 0) {
										IsView isv = value.get(0);
										String isViewPathMap = isv.get("nodeid")
												.toString()
												+ isv.get("localtitle")
														.toString();
										if (isViewPath.equals(isViewPathMap)) {
											isSame = true;
										}
									}
								}
								if (!isSame) {
									key++;
									ArrayList<IsView> value = new ArrayList<IsView>();
									value.add(isView);
									lastnewis.put(key, value);
								}
							} else {
								// Rows with neither serialno nor version always get their own
								// group.
								key++;
								ArrayList<IsView> value = new ArrayList<IsView>();
								value.add(isView);
								lastnewis.put(key, value);
							}
						} else if (!lastnewis.isEmpty()) {
							flag = true;
							break;
						} else {
							if (isView == null) {
								continue;
							}
							// The first non-null row always opens group 0, whatever its serialno
							// or version.
							key = 0;
							ArrayList<IsView> value = new ArrayList<IsView>();
							value.add(isView);
							lastnewis.put(key, value);
						}
					}
				}
				// A short or empty page means the query has no more rows, so no further page is
				// requested.
				if (lookISLists == null || lookISLists.isEmpty()
						|| lookISLists.size() < (num * m)) {
					flag = true;
				}
				n++;
			}
			// 将所有此次查出来的分组重新获取一遍
			for (int i = 0; i < lastnewis.size(); i++) {
				ArrayList<IsView> value = lastnewis.get(i);
				if (value == null || value.size() <= 0) {
					continue;
				}
				IsView isv = value.get(0);
				if (isv.getViewfields().get("serialno") != null
						&& !isv.getViewfields().get("serialno").equals("")
						&& !isv.getViewfields().get("serialno").toString().equals("0")) { // serialno != 0
					// 查询同一节点下同标题的分组信息
					String selectsql = "nodeidlist like '%["
							+ isv.get("nodeid").toString() + "]%'"
							+ "and localtitle = '"
							+ DataStoreUtil.sqlEscapeSingleQuote(isv.get(
									"localtitle").toString())
							+ "' and deleteflag=0  order by serialno asc";
					// 查询---------------
					List<IsView> serialnois = OISEditorProcessor.lookISLists(
							selectsql, "", 0, 0);
					if (!checkSQLResult(serialnois, selectsql))
						return;
					value = (ArrayList<IsView>) serialnois;
					lastnewis.put(i, value);
				} else if (isv.getViewfields().get("version") != null
						&& !isv.getViewfields().get("version").toString()
								.equals("")) {
					// 查询同一节点下同标题的分组信息
					String selectsql = "nodeidlist like '%["
							+ isv.get("nodeid").toString() + "]%'"
							+ " and localtitle = '"
							+ DataStoreUtil.sqlEscapeSingleQuote(isv.get(
									"localtitle").toString())
							+ "' and " + " deleteflag=0  order by createdate asc";
					// 查询---------------
					List<IsView> versionis = OISEditorProcessor.lookISLists(
							selectsql, "", 0, 0);
					if (!checkSQLResult(versionis, selectsql))
						return;
					value = (ArrayList<IsView>) versionis;
					lastnewis.put(i, value);
				}
			}
			log.info("loadlastnewis end------,usetime="
					+ (System.currentTimeMillis() - startTime) + "ms.");
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Returns the live static map, not a copy. Keys run from 0 to at most LastNewIsNum - 1, with
	 * the most recently touched group at 0.
	 */
	public static Map<Integer, ArrayList<IsView>> getLastnewis() {
		return lastnewis;
	}

	public static ExplorerCache getExplorerCache() {
		return explorerCache;
	}

	/**
	 * Live list, with the most recently used path first.
	 */
	public static ArrayList<PathUsageRecord> getLifecontentRecord() {
		return lifecontentRecord;
	}

	public static ArrayList<PathUsageRecord> getInfoclassRecord() {
		return infoclassRecord;
	}

	/**
	 * 更新常用资源对象
	 * 
	 * @param curPath
	 *            当前路径
	 */
	public void updateByOKclick(String curPath) {
		// 对curPath判断所属
		String pathType = PercNodeHelper.getRootPath(curPath);
		// Paths whose root is neither "[1]" nor "[2]" are ignored.
		if (pathType.equals("[1]")) // 内容维护
			updatePathUsage(lifecontentRecord, curPath, pathType);
		else if (pathType.equals("[2]")) // 信息分类
			updatePathUsage(infoclassRecord, curPath, pathType);
	}

	/**
	 * 更新其中的一种常用路径
	 * 
	 * @param pathUsageRecords
	 *            要更新的常用路径缓存
	 * @param curPath
	 *            当前路径
	 * @param pathType
	 *            路径类型
	 */
	private void updatePathUsage(ArrayList<PathUsageRecord> pathUsageRecords,
			String curPath, String pathType) {
		try {
			Date curDate = new Date();
			PathUsageRecord record = null;
			boolean inCache = false;
			int index = 0;
			// Finds the first cached record with exactly this path.
			for (int i = 0; i < pathUsageRecords.size(); i++) {
				PathUsageRecord pathUsageRecord = pathUsageRecords.get(i);
				if (pathUsageRecord.getPath().equals(curPath)) {
					inCache = true;
					index = i;
					record = pathUsageRecord;
					break;
				}
			}
			// 在最常用的这几个之内
			if (inCache && record != null) {
				record.setLastUseTime(curDate);
				record.setUsageCount(record.getUsageCount() + 1); // 使用次数加1
				pathUsageRecords.remove(index); // 删除
				pathUsageRecords.add(0, record); // 在缓存中最上面添加
				OISEditorProcessor.updatePathUsageRecord(record);
				return;
			}

			// 不在最常用的这几个之内
			record = new PathUsageRecord();
			record.setId(null);
			String nodeid = PercNodeHelper.getNodeidByPath(curPath);
			record.setNodeid(nodeid);
			record.setPath(curPath);
			// The display name comes from the node: the merged title name for "[1]" paths and the
			// information category name for "[2]" paths.
			Percnode node = OISEditorProcessor.getPercNode("1", nodeid, false,
					false);
			if (pathType.equals("[1]")) { // 内容维护，用合并名称
				record.setFullname(node.getInhertitleName());
			} else if (pathType.equals("[2]")) { // 信息分类
				record.setFullname(node.getInfocatName());
			}
			record.setPathType(pathType);
			record.setUsageCount(1); // 第一次使用，置为1
			record.setFirstUseTime(curDate);
			record.setLastUseTime(curDate);
			String id = OISEditorProcessor.createPathUsageRecord(record);
			record.setId(id);
			// 判断这个记录集合是不是已经超过最大容量
			if (pathUsageRecords.size() < PathRecordNum) {// 没超出，直接添加
				pathUsageRecords.add(0, record);
			} else { // 已经超出，添加后截掉末尾多出的记录
				pathUsageRecords.add(0, record);
				pathUsageRecords.subList(PathRecordNum,
						pathUsageRecords.size()).clear();
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	/**
	 * 删除常用路径中的path
	 * 
	 * @param path
	 *            要删除的路径
	 */
	public static void deletePathUsage(String path) {
		try {
			String pathType = PercNodeHelper.getRootPath(path);
			if (pathType.equals("[1]")) { // 内容维护
				// Removes only the first matching entry from the in-memory list; the stored record
				// is not changed here.
				for (int i = 0; i < lifecontentRecord.size(); i++) {
					PathUsageRecord pathUsageRecord = lifecontentRecord.get(i);
					if (pathUsageRecord.getPath().equals(path)) {
						lifecontentRecord.remove(i);
						break;
					}
				}
			} else if (pathType.equals("[2]")) { // 信息分类
				for (int i = 0; i < infoclassRecord.size(); i++) {
					PathUsageRecord pathUsageRecord = infoclassRecord.get(i);
					if (pathUsageRecord.getPath().equals(path)) {
						infoclassRecord.remove(i);
						break;
					}
				}
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}

	}

	/**
	 * 根据栏目节点更新常用路径
	 */
	public static void updateByChangePath(PathUsageRecord record) {
		try {
			String pathType = record.getPathType();
			if (pathType.equals("[1]")) { // 内容维护
				// Matches by id and copies only fullname; path, counts and position stay as they
				// are.
				for (int i = 0; i < lifecontentRecord.size(); i++) {
					PathUsageRecord pathUsageRecord = lifecontentRecord.get(i);
					if (pathUsageRecord.getId().equals(record.getId())) {
						pathUsageRecord.setFullname(record.getFullname());
						break;
					}
				}
			} else if (pathType.equals("[2]")) { // 信息分类
				for (int i = 0; i < infoclassRecord.size(); i++) {
					PathUsageRecord pathUsageRecord = infoclassRecord.get(i);
					if (pathUsageRecord.getId().equals(record.getId())) {
						pathUsageRecord.setFullname(record.getFullname());
						break;
					}
				}
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	// 查询结果不做校验，始终通过
	private boolean checkSQLResult(List<IsView> isviews, String selectsql) {
		return true;
	}

}
