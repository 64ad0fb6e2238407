/*
 * Keeps one process-wide cache of the ten most recently modified info items, plus two static lists
 * of recently used tree paths, and keeps them in step with explorer events. Building the singleton
 * loads everything once: the system-record title prefixes, registration as an explorer listener,
 * the recent items through repeated queries, and up to 500 path records for each path type.
 * explorerStateChanged adds, replaces, updates or deletes cache entries. Members of a series or
 * version group share a single entry tracked in groupIds, while standalone items are tracked in
 * infoIds. Path usage changes move the used path to the front and are written to the store through
 * OISEditorProcessor.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class ExplorerCache implements ExplorerListener {
	/**
	 * Newest entry sits at index 0; infoIds and groupIds together hold the keys of these entries
	 * and must be changed together with it.
	 */
	private List<IsView> lastnewis;// 最近10条信息
	private List<String> infoIds;//最近10条信息中非组信息的ID
	private List<String> groupIds;//最近10条信息中的系列和版本组的groupid，一个组在缓存中只出现一次
	public static final int LastNewIsNum=10;//最近新增信息的个数
	/**
	 * Static lists, filled once by the singleton; the getters hand out these live lists.
	 */
	private static ArrayList<PathUsageRecord> lifecontentRecord;//个人所有者，记录最近使用的信息树目录
	private static ArrayList<PathUsageRecord> infoclassRecord;//信息分类类型，记录最近使用的信息分类目录
	public static final int PathRecordNum=500;//记录使用路径的最大数
	private static ExplorerCache explorerCache;
	private List<String> sysRecordTitles;//系统记录信息的标题前缀，用于区分
	protected static Logger log = OriLog.getLogger(ExplorerCache.class);
	private ExplorerCache() {
		super();

		// The static isViews map is created only here, so getCurNodeIsViews returns null until
		// getInstance has run.
		isViews=new HashMap<String,List<IsView>>();
		loadAllCache(null);
	}

	/**
	 * 创建缓存处理类实例
	 * 
	 * @return 缓存处理类的单例
	 */
	public static synchronized ExplorerCache getInstance() {
		if (explorerCache == null)
			explorerCache = new ExplorerCache();
		return explorerCache;
	}
	// 加载缓存
	private void loadAllCache(Object[] obj) {
		try {
			// A non-null lifecontentRecord marks the static lists as already loaded, so a second
			// call does nothing.
			if (lifecontentRecord!=null) return;
			
			sysRecordTitles=new ArrayList<String>();
			
			 UIAdapterUtil uiUtil=UIAdapterUtil.getInstance();
			 									
			 // Each template is cut at its “%s marker, so a title built from it can be matched by
			 // prefix: a template of the form X“%s” yields X.
			 sysRecordTitles.add(getSysRecordTitle(uiUtil.getGlobalString("SocialRecord_ShareByCloud_Title")));
			 sysRecordTitles.add(getSysRecordTitle(uiUtil.getGlobalString("SocialRecord_Save_ShareInfo_Title")));
			 sysRecordTitles.add(getSysRecordTitle(uiUtil.getGlobalString("SocialRecord_ShareByEmail_Title")));
			 sysRecordTitles.add(getSysRecordTitle(uiUtil.getGlobalString("SocialRecord_CallPhone_Title")));
			 sysRecordTitles.add(getSysRecordTitle(uiUtil.getGlobalString("SocialRecord_Save_Vcard_Title")));
			 
			 OISEditorProcessor.addExplorerListener(this);
			 

			// Must run after sysRecordTitles is filled, because isSysScoialRecordInfo walks that
			// list for every loaded item.
			loadMoreLastIs();//加载最近的10条信息
			
			loadlifecontentRecord(PathRecordNum);//最多加载500条
			
			loadinfoclassRecord(PathRecordNum);//最多加载500条
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}
	/**
	 * 获取系统记录标题中“%s之前的前缀
	 * @param title 系统记录标题模板
	 * @return 标题前缀，不含“%s时返回原标题
	 */
	private String getSysRecordTitle(String title)
	{
		// A title without the marker is kept whole as its own prefix.
		int index=title.indexOf("“%s");
		if(index <0){
			return title;
		}
		else{
			return title.substring(0,index);	
		}
	           
	}
	private void loadlifecontentRecord(int num)
	{
		try {
			// Reset first, so an empty or failed query leaves an empty list rather than the old
			// one or null.
			lifecontentRecord=new ArrayList<PathUsageRecord>();
			String sql=" pathtype='[1]' order by lastusetime desc";
			List<PathUsageRecord> records=OISEditorProcessor.queryPathUsageRecord(sql);
			if (records!=null&&!records.isEmpty()) {
				// Rows come most recently used first, so keeping the head keeps the newest: with
				// 620 rows and num 500, the first 500 are copied into a new list.
				if(records.size()<=num)
				{
					lifecontentRecord=(ArrayList<PathUsageRecord>)records;
				}
				else {
					lifecontentRecord=new ArrayList<PathUsageRecord>(records.subList(0, num));
				}
			}
		
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}
	private void loadinfoclassRecord(int num)
	{
		try {
			infoclassRecord=new ArrayList<PathUsageRecord>();
			// Same load as loadlifecontentRecord, for the path type [2].
			String sql=" pathtype='[2]' order by lastusetime desc";
			List<PathUsageRecord> records=OISEditorProcessor.queryPathUsageRecord(sql);
			if (records!=null&&!records.isEmpty()) {
				if(records.size()<=num)
				{
					infoclassRecord=(ArrayList<PathUsageRecord>)records;
				}
				else {
					infoclassRecord=new ArrayList<PathUsageRecord>(records.subList(0, num));
				}
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}

	@Override
	public synchronized void explorerStateChanged(ExplorerEvent ee) {
		try {
			HashMap<String, Object> obj = ee.getParams();
			// Type 20 carries a list under "infos"; each converted view goes through addNewIs in
			// order, so the last one ends up at the front.
			if (ee.getEventType() == 20) {// 获得一些新的信息或者添加的信息
				List<InfoSnippet> infos = (List<InfoSnippet>) obj.get("infos");
				if (infos == null || infos.isEmpty()) {
					log.info("no info snippet");
					return;
				}
				List<IsView> isViews = OISEditorProcessor.transformIsToIsView(infos);
				for (IsView isView : isViews)
					addNewIs(isView);
			} else if (ee.getEventType() == 21||ee.getEventType() == 25) {// 新增一个信息
				InfoSnippet tempIs = (InfoSnippet) obj.get("info");
				IsView isView = OISEditorProcessor.transformInfoSnippet(tempIs);
				addNewIs(isView);
			} else if (ee.getEventType() == 22) {// 更新信息
				InfoSnippet tempIs = (InfoSnippet) obj.get("info");
				IsView isView = OISEditorProcessor.transformInfoSnippet(tempIs);
				updateIs(isView);
			} else if (ee.getEventType() == 23|| ee.getEventType() == 24) {// 删除信息
				// Removal by id, then delIs refills the list up to ten.
				delIs((String) obj.get("isid"));
			
			} else if (ee.getEventType() == 32
					|| ee.getEventType() == 35) {// 系列或版本组变化：同步缓存中该组的标题
				IsView groupIsView = (IsView) obj.get("group");
				// Finds the first cached entry whose group id equals this group's id and copies
				// the new title onto it. The write comes after getGroupId, which may itself set
				// localtitle from a stored group name.
				IsView tempIsView = groupIsView.getClone();

				for (IsView isView : lastnewis) {
					String groupId = getGroupId(isView);
					if (groupId != null && groupId.equals(tempIsView.getId())) {
						isView.put("localtitle", tempIsView.get("localtitle"));
						break;
					}
				}
			}

		} catch (Exception ue) {
			log.error(OriLog.logStack(ue));
		}

	}
	/**
	 * 判断是否为系统的社交记录信息（分类含[1101]且标题以系统记录标题前缀开头）
	 */
	private boolean isSysScoialRecordInfo(IsView isView)
	{
		 String infocat=(String)isView.get("infocat");
		 // A null category does not rule the item out; only a non-null category that lacks [1101]
		 // returns false at once.
		 if(infocat !=null&&!infocat.contains("[1101]"))
		 {
			 return false;
		 }
		 
		 String localtitle="";
		 if(isView.isGroup())
		 {
			 localtitle=(String)isView.get("localtitle");
		 }
		 else
		 {
			 localtitle=(String)isView.get("localtitle");
		 }
		 if(localtitle!=null&&!localtitle.isEmpty())
		 {
			 for(int i=0;i<sysRecordTitles.size();i++)
			 {
				 if(localtitle.startsWith(sysRecordTitles.get(i))) return true;
			 }
			 return false;
		 }
		 else {
			 return false;
		}
		
		
	}
	private void addNewIs(IsView isView)
	{
		// getGroupId also turns the view's localtitle into the group name on its first lookup.
		if(isSysScoialRecordInfo(isView)) return;//系统的社交记录不进入缓存
		
		String groupId=getGroupId(isView);
		if (groupId!=null&&!groupId.isEmpty()) {
			// A group already cached keeps one entry: its old view is replaced by the new one at
			// the front, so the size does not change.
			if(groupIds.contains(groupId))
			{
				for(int i=0;i<lastnewis.size();i++)
				{
					IsView out=lastnewis.get(i);
					String outgroupId=getGroupId(out);
					if(outgroupId!=null&&outgroupId.equals(groupId))
					{
						lastnewis.remove(i);
						lastnewis.add(0, isView);
						break;//同一组在缓存中只有一条，替换后移到最前面
					}
				}
			}
			else {//新增组：插入到前面
				// A new group is inserted only when its group views can be loaded and the first of
				// them is not a system record; otherwise the item is dropped.
				List<IsView>  groupIsViews=OISEditorProcessor.getGroupIsViews(Arrays.asList(groupId));
				if (groupIsViews!=null&&!groupIsViews.isEmpty()&&!isSysScoialRecordInfo(groupIsViews.get(0))) {
					lastnewis.add(0, isView);
					groupIds.add(groupId);
					
				}
				
				
			}
		}
		else {//不是系列或版本组信息:插入到前面
			lastnewis.add(0, isView);//规则:新的信息插入到集合的前面
			infoIds.add(isView.getId());
		}
		
		// Each call inserts at most one entry. With ten cached, an insert gives eleven, and the
		// entry at index 10, the oldest, is removed by id.
		if(lastnewis.size()==LastNewIsNum+1)//现在是11个：说明信息超了则去掉最老的那一个
		{
			removeView(lastnewis.get(LastNewIsNum).getId());
		}

	}
	private void removeView(String isId)
	{
		// Removes every entry with this id and drops its key from groupIds or infoIds; i-- keeps
		// the index on the element that moved into the freed slot.
		for(int i=0;i<lastnewis.size();i++)
		{
			IsView id=lastnewis.get(i);
			if(id.getId().equals(isId))
			{
				lastnewis.remove(id);
				i--;
				String gid=getGroupId(id);
				if(gid!=null&&!gid.isEmpty())
				{
					groupIds.remove(gid);
				}
				else {
					infoIds.remove(id.getId());
				}
				
			}
		}
	}
	

	private void updateIs(IsView isView)
	{
		for(int i=0;i<lastnewis.size();i++)
		{
			IsView out=lastnewis.get(i);
			if(out.getId().equals(isView.getId()))
			{
				String groupId=getGroupId(out);
				if(groupId!=null&&!groupId.isEmpty())
				{
					// A group entry is removed together with all older entries after it. With a
					// group at index 3 of 10, indices 3 to 9 go, addNewIs brings the list to 4,
					// and loadMoreLastIs then fetches 6.
					List<IsView> vv=lastnewis.subList(i, lastnewis.size());//之后的所有组和成员全部删掉
					for(IsView id:vv)
					{
						removeView(id.getId());
					}
				}
				else {
					lastnewis.remove(out);
					infoIds.remove(out.getId());	
				}
				
			}
		}
		// Re-adding puts the updated view at the front.
		addNewIs(isView);
		if(lastnewis.size()==LastNewIsNum+1)//现在是11个：说明信息超了则去掉最老的那一个
		{
			removeView(lastnewis.get(LastNewIsNum).getId());
		}
	    else {
	    	loadMoreLastIs();//现在不够10个就补全10个
		}
		
	}
	
	private void delIs(String isId)
	{
		for(int i=0;i<lastnewis.size();i++)
		{
			IsView out=lastnewis.get(i);
			if(out.getId().equals(isId))
			{
				String groupId=getGroupId(out);
				if(groupId!=null&&!groupId.isEmpty())
				{
					List<IsView> vv=lastnewis.subList(i, lastnewis.size());
					for(IsView id:vv)
					{
						removeView(id.getId());
					}
				}
				else {
					lastnewis.remove(out);
					infoIds.remove(out.getId());	
				}
				
			}
		}
		loadMoreLastIs();
	}
	
	/**
	 * 遍历所有信息，直到取到最新的前lastNewIsNum个信息，因为 信息有系列和版本组，所以，当补的过程中加入组时，最大的加载个数lastNewIsNum, 就不应该根据
	 * 原来缺少的个数去查询了
	 */
	private synchronized void loadMoreLastIs() {
		// A full list needs no query.
		if(lastnewis!=null&&lastnewis.size()==LastNewIsNum) return;
		
		try {
			long time = System.currentTimeMillis();
			if(lastnewis==null)
			{
				// The lists are first created here, as CopyOnWriteArrayList, during the first
				// load.
				lastnewis=new CopyOnWriteArrayList<IsView>();
			}
			if(infoIds==null) infoIds=new CopyOnWriteArrayList<String>();
			if(groupIds==null) groupIds=new CopyOnWriteArrayList<String>();
			log.info("loadMoreLastIs start size: " + (LastNewIsNum-lastnewis.size()));
		
			// Local exclusion lists grow during the loop, so each later query skips every row
			// already seen, including rows that were rejected.
			List<String> loadInfoids=new ArrayList<String>();
			loadInfoids.addAll(infoIds);
			List<String> loadGroupids=new ArrayList<String>();
			loadGroupids.addAll(groupIds);
			do{
				String sql="deleteflag=0";
				if(!loadInfoids.isEmpty())
				{
					sql+=" and infoid not in(";
					for(String infoid:loadInfoids)
					{
						// Single quotes are doubled inside each literal: the ids a and b'c give
						// infoid not in('a','b''c').
						sql+="'"+String.valueOf(infoid).replace("'", "''")+"'"+",";
					}
					sql=sql.substring(0,sql.length()-1);
					sql+=")";
				}
				if(!loadGroupids.isEmpty())
				{
					// Group ids are excluded from both group columns; the is-null test keeps
					// standalone items eligible.
					sql+=" and (serialgroupid is null or serialgroupid not in(";
					for(String groupid:loadGroupids)
					{
						sql+="'"+String.valueOf(groupid).replace("'", "''")+"'"+",";
					}
					sql=sql.substring(0,sql.length()-1);
					sql+="))";
					sql+=" and (versiongroupid is null or versiongroupid not in(";
					for(String groupid:loadGroupids)
					{
						sql+="'"+String.valueOf(groupid).replace("'", "''")+"'"+",";
					}
					sql=sql.substring(0,sql.length()-1);
					sql+="))";
				}
				sql+=" order by modifydate desc";
			
				// Asks only for the number still missing: with 7 cached, page 1 with 3 rows.
				List<IsView> isViews =OISEditorProcessor.lookISLists(sql,"",1, (LastNewIsNum- lastnewis.size()));
				
				
				// An empty page ends the loop, so fewer than ten entries remain when the store has
				// no more rows.
				if (isViews.isEmpty())
					break;
			
				for(IsView isView:isViews)
				{
					
					// Recorded before the system-record check, so a skipped row is not fetched
					// again.
					loadInfoids.add(isView.getId());
					
					if(isSysScoialRecordInfo(isView)) continue;//系统的社交记录不进入缓存
					
					String groupId=getGroupId(isView);
					
					if (groupId!=null&&!groupId.isEmpty()) {
						
						
						// A group seen before keeps its single entry, so this member is skipped.
						if(loadGroupids.contains(groupId)) continue;
						
						//到这里本次查询找到了一个新的组，并且上次缓存没有这个组
						
						loadGroupids.add(groupId);//更新下次查询条件
						
						
						List<IsView>  groupIsViews=OISEditorProcessor.getGroupIsViews(Arrays.asList(groupId));//组信息组别
						
						if(groupIsViews!=null&&!groupIsViews.isEmpty())
						{
							if(isSysScoialRecordInfo(groupIsViews.get(0))) continue;//系统社交记录的组除外
							groupIds.add(groupId);
							lastnewis.add(isView);
						}
						
						
					}
					else {
							infoIds.add(isView.getId());
							lastnewis.add(isView);
					}		
				}
				
			}while(lastnewis.size()!=LastNewIsNum);
			log.info("loadMoreLastIs use time: "
					+ (System.currentTimeMillis() - time) + "ms");
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}
	/**
	 * 
	 * @param isView:组Group或者组成员members
	 * @return 系列组或版本组的groupid，并将isView的localtitle更新为组名
	 */	
	private String getGroupId(IsView isView) {
		// The series group id is checked first; the version group id is used only when the series
		// id is null or empty. The updatedGroupName flag limits the name lookup to once per view,
		// and the method returns null or empty for a standalone item.
		String groupId = null;
	
		    groupId =(String)isView.get("serialgroupid");
			if(groupId!=null&&!groupId.isEmpty())
			{
				if(isView.get("updatedGroupName") == null){
					 SerialGroup serialGroup=OISEditorProcessor.getSerialGroup(groupId);
						if (serialGroup!=null) {
							isView.put("localtitle", serialGroup.getGroupName());
							isView.put("updatedGroupName", true);
						}
						
				}
			}
			else{
					groupId =(String)isView.get("versiongroupid");
					if(groupId!=null&&!groupId.isEmpty())
					{
						if(isView.get("updatedGroupName") == null){
						
							VersionGroup versionGroup=OISEditorProcessor.getVersionGroup(groupId);
							if (versionGroup!=null) {
								isView.put("localtitle", versionGroup.getGroupName());
								isView.put("updatedGroupName", true);
								}
										
						}
								
					}
			}
	
		return groupId;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<IsView> getLastnewis() {
		return lastnewis;
	}
	public static ExplorerCache getExplorerCache(){
		return explorerCache;
	}
	/**
	 * @return:只是返回列表引用
	 */
	public static ArrayList<PathUsageRecord> getLifecontentRecord()
	{
		return lifecontentRecord;
	}
	/**
	 * @return:只是返回列表引用
	 */
	public static ArrayList<PathUsageRecord> getInfoclassRecord()
	{
		return infoclassRecord;
	}
	/**
	 * @param curPath:内存中路径引用,经过整理
	 */
	public void updateByOKclick(String curPath)
	{
		// The root of the path selects the list; paths under any other root are ignored.
		String  pathType=PercNodeHelper.getRootPath(curPath);
		
		if(pathType.equals("[1]"))
		{
			updatePathUsage(lifecontentRecord,curPath,pathType);
		}
		else if(pathType.equals("[2]"))
		{
			updatePathUsage(infoclassRecord,curPath,pathType);
		}
	}
	/**
	 * @param pathUsageRecords : jvm引用
	 * @param curPath:内存中路径引用,经过整理
	 * @param pathType
	 * 1、更新历史路径使用个数，如果不存在，则添加到历史中
	 * 2、按最近使用时间倒序排序，超过限制条数，自动删除最后的记录
	 * 3、此操作导致jvm和本地的路径使用数据库一致
	 */
	private void updatePathUsage(ArrayList<PathUsageRecord> pathUsageRecords,String curPath,String pathType)
	{
		try {
			Date curDate=new Date();
			PathUsageRecord record=null;
			boolean inCache=false;
			int index=0;
			// Paths are matched by exact string equality.
			for(int i=0;i<pathUsageRecords.size();i++)
			{
				PathUsageRecord pathUsageRecord=pathUsageRecords.get(i);
				if(pathUsageRecord.getPath().equals(curPath))
				{
					inCache=true;
					index=i;
					record=pathUsageRecord;
					break;
				}
			}
			// A known path gets a higher count, a new last-use time and a move to the front, and
			// the stored record is updated.
			if(inCache&&record!=null)
			{
				//更新
				record.setLastUseTime(curDate);
				record.setUsageCount(record.getUsageCount()+1);
				//移到列表最前面
				pathUsageRecords.remove(index);
				pathUsageRecords.add(0, record);
				
				OISEditorProcessor.updatePathUsageRecord(record);
				return;
			}
			else {
				//添加 
				record=new PathUsageRecord();
				 record.setId(null);
				 String nodeid=PercNodeHelper.getNodeidByPath(curPath);
				 record.setNodeid(nodeid);
				 record.setPath(curPath);
				 // The full name comes from the node's inherited title for [1] and from its
				 // category name for [2].
				 Percnode node =OISEditorProcessor.getPercNode("1", nodeid, false, false);
				 if(pathType.equals("[1]"))
					 record.setFullname(node.getInhertitleName());
				 else if(pathType.equals("[2]"))
					 record.setFullname(node.getInfocatName());
				 record.setPathType(pathType);
				 record.setUsageCount(1);	 
				 record.setFirstUseTime(curDate);
				 record.setLastUseTime(curDate);
				
				 // The store assigns the id, which is copied onto the in-memory record so later id
				 // matches work.
				 String id=OISEditorProcessor.createPathUsageRecord(record);//此获得了id
				 record.setId(id);
				 
				 if(pathUsageRecords.size()< PathRecordNum)
				 {
					pathUsageRecords.add(0, record);
				 }
				 else//超了
				 {
					  //先添加到前面，再去掉最后的记录
					  pathUsageRecords.add(0, record);
					  // At the limit, the new record goes in first and then the tail is cut: 500
					  // entries become 501, and subList(500, 501).clear() removes the oldest.
					  pathUsageRecords.subList(PathRecordNum, pathUsageRecords.size()).clear();
				 }
				
			     return;
			}
				
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		
	}
	/**
	 * @param path 要删除的路径
	 * 1、此操作导致jvm和本地的路径使用数据库一致
	 */
	public static void deletePathUsage(String path)
	{
		try {
			// Changes only the in-memory list: it removes the first record whose path matches, and
			// does nothing when none matches.
			String pathType=PercNodeHelper.getRootPath(path);
			
		  if(pathType.equals("[1]")){
		
		
			for(int i=0;i<lifecontentRecord.size();i++)
			{
				PathUsageRecord pathUsageRecord=lifecontentRecord.get(i);
				if(pathUsageRecord.getPath().equals(path))
				{
					lifecontentRecord.remove(i);
					return;
				}
			}
		}
			else if(pathType.equals("[2]"))
			{
			
				for(int i=0;i<infoclassRecord.size();i++)
				{
					PathUsageRecord pathUsageRecord=infoclassRecord.get(i);
					if(pathUsageRecord.getPath().equals(path))
					{
						infoclassRecord.remove(i);
						return;
					}
				}				
			}
		}
		catch(Exception e)
		{
			log.error(OriLog.logStack(e));
		}
	}
	
	/**
	 * @param record:从带修改界面来的
	 * 1、此操作导致jvm和本地的路径使用数据库一致
	 */
	public static void updateByChangePath(PathUsageRecord record)
	{
		try {
			String pathType=record.getPathType();
			if(pathType.equals("[1]")){
			
			
				for(int i=0;i<lifecontentRecord.size();i++)
				{
					PathUsageRecord pathUsageRecord=lifecontentRecord.get(i);
					// Records are matched by id here, not by path, and only the full name is
					// copied.
					if(pathUsageRecord.getId().equals(record.getId()))
					{
						pathUsageRecord.setFullname(record.getFullname());
						return;
					}
				}
			}
				else if(pathType.equals("[2]"))
				{
				
					for(int i=0;i<infoclassRecord.size();i++)
					{
						PathUsageRecord pathUsageRecord=infoclassRecord.get(i);
						if(pathUsageRecord.getId().equals(record.getId()))
						{
							pathUsageRecord.setFullname(record.getFullname());
							return;
						}
					}				
				}
			
				
		
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
	}
	
    //保存当前路径node下工作中的列表视图
	private static Map<String, List<IsView>> isViews;
	
	
	/**
	 * The map is static, so every caller shares the same instance.
	 */
	public  static  Map<String, List<IsView>> getCurNodeIsViews()
	{
		return isViews;
	}
	/**
	 * Static, so the last pane set is shared by every caller until it is replaced.
	 */
	private static OIsListPane curTable;//共享TreeTable的引用，可以方便模型缓存切换处理
	public static OIsListPane getCurTable()
	{
		return curTable;
	}
	public static void setCurTable(OIsListPane curTable)
	{
		ExplorerCache.curTable=curTable;
	}

}
