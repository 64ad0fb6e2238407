/*
 * Builds the recycle bin's table rows from deleted records and carries out permanent deletion and
 * restore, reporting progress to registered listeners through integer-coded events. reload reads
 * every delete record, makes group records into group rows, attaches member infos whose operid
 * matches the group's, collapses groups with zero or one member and sorts rows newest deletion
 * first. restore handles group rows before single info rows and collects rows whose original path
 * cannot be resolved in listToOtherPath. restoreToOtherPath later restores such rows under a
 * chosen path and records successes in listToOtherPathSuc. The start…Thread methods run these
 * operations on named background threads, and each operation ends with reload so that getData then
 * returns fresh rows.
 */
package com.dordenia.app.recyclebin.model;

import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.recyclebin.DataTypeEnum;
import com.dordenia.app.explorer.data.recyclebin.DeleteRecord;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.recyclebin.event.RecycleBinModelChangeEvent;
import com.dordenia.app.recyclebin.event.RecycleBinModelChangeListener;
import com.dordenia.app.recyclebin.util.RecycleBinTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class RecycleBinModel  {
	Logger log = OriLog.getLogger(this.getClass());
	/**
	 * Notified in reverse order of registration by fireISEditorModelChanged.
	 */
	List<RecycleBinModelChangeListener> modelChangeListeners;
	
	/**
	 * Records read by the last reload; getDeleteRecord searches this list.
	 */
	private List<DeleteRecord> allDeleteRecords;
	UIAdapterUtil adapter;
	/**
	 * Current table rows, replaced as a whole by each reload.
	 */
	private List<IsView> ret;
	
	/**
	 * Rows that restore put back at their original or a substitute path.
	 */
	private List<IsView> listToOriPath;
	/**
	 * Rows that restore could not place because no existing path was found; restoreToOtherPath
	 * removes rows from here as they succeed.
	 */
	private List<IsView> listToOtherPath;
	/**
	 * Rows that restoreToOtherPath restored; cleared at the start of each call.
	 */
	private List<IsView> listToOtherPathSuc;
	
	public RecycleBinModel() {
		adapter = UIAdapterUtil.getInstance();
		modelChangeListeners = new ArrayList<RecycleBinModelChangeListener>();
		listToOriPath = new ArrayList<>();
		ret = new ArrayList<>();
		listToOtherPath = new ArrayList<>();
		listToOtherPathSuc = new ArrayList<>();
		
	}
	
	public void addISEditorModelChangeListener(RecycleBinModelChangeListener listener){
		modelChangeListeners.add(listener);
	}
	
	public void removeISEditorModelChangeListener(RecycleBinModelChangeListener listener){
		modelChangeListeners.remove(listener);
	}
	
	public void removeAllISEditorModelChangeListener(){
		modelChangeListeners.clear();
	}
	
	/**
	 * Walks backwards, so the newest listener hears first, and a listener that removes itself
	 * during its callback does not shift the indices still to be visited.
	 */
	public void fireISEditorModelChanged(RecycleBinModelChangeEvent e){
		for(int i = modelChangeListeners.size()-1 ; i >=0;i--)
			modelChangeListeners.get(i).fireRecycleBinModelChanged(e);
	}
	
	public void fireISEditorModelChanged(int eventType, Object data){
		fireISEditorModelChanged(new RecycleBinModelChangeEvent(this, eventType,data));
	}
	
	/**
	 * Fires event 0 before the rebuild and 1 after it, then returns the freshly built rows.
	 */
	public List<IsView> loadData(){
		this.fireISEditorModelChanged(0, null);
		this.reload();
		this.fireISEditorModelChanged(1, null);
		return ret ;
	}

	private void reload() {
		// The rows are built in a new list that replaces ret at the end, so a list already returned
		// by loadData or getData is never changed while the UI thread reads it.
		allDeleteRecords = OISEditorProcessor.getAllDeleteRecords();
		List<IsView> ret = new ArrayList<>();
		// With no records the model still gets a new empty list, not null.
		if(allDeleteRecords == null || allDeleteRecords.isEmpty()) {
			this.ret = ret;
			return;
		}
		int size = allDeleteRecords.size();
		IsView view = null;
		DeleteRecord r = null;
		String dataid = "";
		Map<String, IsView> mapByGroupid = new HashMap<String, IsView>();

		// First pass: each group record becomes a top-level row indexed by its dataid. A group
		// record with a null grouptype is logged and skipped, so its members later fail the map
		// lookup and become NORMAL rows.
		for (int i = 0; i < size; i++) {
			r = allDeleteRecords.get(i);
			dataid = r.getDataid();
			if (r.getDatatype().equals(DataTypeEnum.INFOGROUP)) {
				if (r.getGrouptype() == null) {
					log.error("group type is null,groupid:" + dataid);
					continue;
				}
				view = createIsView(r);
				view.setIsViewType(r.getGrouptype());
				ret.add(view);
				mapByGroupid.put(dataid, view);
			}
		}

		// Second pass: only INFO records end up as rows, either inside a group or as NORMAL rows.
		for (int i = 0; i < size; i++) {
			r = allDeleteRecords.get(i);
			if (r.getDatatype().equals(DataTypeEnum.INFOGROUP))
				continue;
			view = createIsView(r);
			if (r.getDatatype().equals(DataTypeEnum.INFO)) {
				if (r.getGroupid() != null && !r.getGroupid().isEmpty()
						&& mapByGroupid.containsKey(r.getGroupid())) {
					IsView groupView = mapByGroupid.get(r.getGroupid());
					// A member joins its group only when its operid equals the group row's operid;
					// otherwise it is listed on its own as NORMAL.
					if (r.getOperid().equals(groupView.get("operid").toString())) {
						if (groupView.isSerialGroup())
							view.setIsViewType(IsView.IsViewType.SERIAL_MEMBER);
						else
							view.setIsViewType(IsView.IsViewType.VERSION_MEMBER);

						// The group's dsize grows by each member's dsize; a group record of 0 with
						// members of 10 and 25 ends at 35.
						Long dsize = (Long) groupView.get("dsize");
						dsize = dsize + (Long) view.get("dsize");
						groupView.put("dsize", dsize);

						groupView.getIsViews().add(view);
						continue;
					}
				}
				view.setIsViewType(IsView.IsViewType.NORMAL);
				ret.add(view);
			}
		}

		// Collapse groups: with no members the group row is dropped; with one member that member
		// replaces the group row as a NORMAL row; with two or more the members are ordered by
		// sortno.
		if (!mapByGroupid.isEmpty()) {
			Set<Map.Entry<String, IsView>> entrySet = mapByGroupid.entrySet();
			for (Map.Entry<String, IsView> entry : entrySet) {
				view = entry.getValue();
				size = view.getIsViews().size();
				if (size == 0) {
					ret.remove(view);
				} else if (size == 1) {
					ret.remove(view);
					view.getIsViews().get(0).setIsViewType(IsView.IsViewType.NORMAL);
					ret.add(view.getIsViews().get(0));
				} else {
					// Ascending sortno, so members with sortno 3 and 1 come out as 1, 3.
					Collections.sort(view.getIsViews(), (o1, o2) -> {
							int d1 = (Integer) o1.get("sortno");
							int d2 = (Integer) o2.get("sortno");
							return d1 - d2;
					});
				}
			}
		}

		// d2.compareTo(d1) puts the most recently deleted row first.
		Collections.sort(ret, (o1, o2) -> {
				Date d1 = (Date) o1.get("deletetime");
				Date d2 = (Date) o2.get("deletetime");
				return d2.compareTo(d1);
		});
		this.ret = ret;
	}

	/**
	 * Copies the record's fields into the row map under the keys the UI and the restore code read.
	 * For group records dformat is a localized label chosen by grouptype. Group records arrive
	 * here only with a non-null grouptype, checked in reload's first pass.
	 */
	private IsView createIsView(DeleteRecord r) {
		IsView view = new IsView();
		view.setId(r.getDataid());
		view.put("localtitle", r.getLocaltitle());
		view.put("fullpathname", r.getInhertitlename());
		view.put("infocatname", r.getInfocatname());
		view.put("fullpathlist", r.getFullpathlist());
		view.put("deletetime", r.getDeletetime());
		view.put("holddays", RecycleBinTool.getRetentionDays(r.getRetentionTime()));
		view.put("updatetime", r.getUpdatetime());
		if (r.getDatatype().equals(DataTypeEnum.INFO))
			view.put("dformat", r.getDformat());
		else if (r.getDatatype().equals(DataTypeEnum.INFOGROUP))
			view.put("dformat",
					r.getGrouptype().equals(IsView.IsViewType.SERIAL_GROUP) ? adapter.getLocalString("Column_Format_SerialGroup")
							: adapter.getLocalString("Column_Format_VersionGroup"));
		view.put("dsize", r.getDsize());
		view.put("checck", false);
		view.put("operid", r.getOperid());
		view.put("groupid", r.getGroupid());
		view.put("sortno", r.getSortno());
		view.put("version", r.getVersionname());
		view.put("retentiontime", r.getRetentionTime());
		return view;
	}

	/**
	 * Linear search by dataid over the records of the last reload; null when nothing is loaded or
	 * nothing matches.
	 */
	public DeleteRecord getDeleteRecord(String dataid) {
		if (allDeleteRecords == null || allDeleteRecords.isEmpty())
			return null;
		int size = allDeleteRecords.size();
		for (int i = 0; i < size; i++) {
			if (allDeleteRecords.get(i).getDataid().equals(dataid))
				return allDeleteRecords.get(i);
		}
		return null;
	}
	
	
	
	/**
	 * Each start…Thread method runs its operation on a new named thread, so listener events for
	 * that operation are fired from that thread, not from the caller's.
	 */
	public void startDeleteTrueThread(List<IsView> list){
		Thread t = new Thread( () -> {
			deleteInfoTrue(list);
		});
		t.setName("RecycleBinDeleteTrueThread");
		t.start();
	}
	public void startRestoreThread(List<IsView> list){
		Thread t = new Thread( () -> {
			restore(list);
		});
		t.setName("RecycleBinRestoreThread");
		t.start();
	}
	
	public void startRestoreToOtherPathThread(List<IsView> restoreList,String fullpathlist){
		Thread t = new Thread( () -> {
			restoreToOtherPath(restoreList,fullpathlist);
		});
		t.setName("RecycleBinRestoreToOtherPathThread");
		t.start();
	}
	
	/**彻底删除*/
	public void deleteInfoTrue(List<IsView> list) {
		// Fires 2 before deleting and 1 after the reload.
		fireISEditorModelChanged(2, null);
		// Iterates over a copy, so later changes to the caller's list do not affect the loop.
		List<IsView> listNew = new ArrayList<>();
		listNew.addAll(list);
		int size = listNew.size();
		IsView view = null;
		for (int i = 0; i < size; i++) {
			view = listNew.get(i);
			// NORMAL rows are deleted directly; group rows delete each member first and then the
			// group itself. Member rows passed in on their own match neither branch.
			if (view.getIsViewType().equals(IsView.IsViewType.NORMAL))
				OISEditorProcessor.deleteInfoSnippet(view.getId(), true);
			else if (view.getIsViewType().equals(IsView.IsViewType.SERIAL_GROUP)
					|| view.getIsViewType().equals(IsView.IsViewType.VERSION_GROUP)) {
				List<IsView> isViewsChild = view.getIsViews();
				for (int j = 0; j < isViewsChild.size(); j++) {
					OISEditorProcessor.deleteInfoSnippet(isViewsChild.get(j).getId(), true);
				}
				
				if (view.getIsViewType().equals(IsView.IsViewType.SERIAL_GROUP))
					OISEditorProcessor.deleteSerialGroup(view.getId(), true,null);
				else 
					OISEditorProcessor.deleteVersionGroup(view.getId(), true,null);
			}
		}
		reload();
		this.fireISEditorModelChanged(1, null);
	}

	/**
	 * 返回存在的节点路径动态节点或搜索
	 * 
	 * @param fullpathlist
	 * @return
	 */
	private String getExistFullpath(String fullpathlist) {
		// Returns fullpathlist when that node exists. Otherwise it looks up the parent: a missing
		// parent gives null, a parent with children gives the life path of its first child, and a
		// parent without children falls through to return fullpathlist unchanged.
		Percnode percNode = OISEditorProcessor.getPercNode("1",fullpathlist, false, false);
		if (percNode == null) {
			String parentPath = PercNodeHelper.getParentPath(fullpathlist);
			percNode = OISEditorProcessor.getPercNode("1",parentPath, false, false);
			if (percNode == null)
				return null;
			List<Percnode> children = percNode.getChildren();
			if (children != null && !children.isEmpty()) {
				Percnode defaultNode = children.get(0);
				return PercNodeHelper.getLifePath(defaultNode.getFullPathList());
			}
		}
		
		return fullpathlist;
	}

	/**
	 * Filled by restore; read by listeners after event 4 or 5.
	 */
	public List<IsView> getListToOriPath() {
		return listToOriPath;
	}

	public List<IsView> getListToOtherPath() {
		return listToOtherPath;
	}

	public void restore(List<IsView> list) {
		// Fires 3 at the start; the result lists from any earlier restore are cleared.
		this.fireISEditorModelChanged(3, null);
		this.listToOriPath.clear();
		this.listToOtherPath.clear();
		int size = list.size();
		IsView view = null;
		String fullpathlist = null;
		boolean restore =false;
		for(int i = 0;i<size;i++){
			view = list.get(i);
			// Group rows go first. Within a group the group is restored before its members, so
			// setGroupid then finds the group undeleted and can put each member back into it.
			if(view.getIsViewType().equals(IsView.IsViewType.SERIAL_GROUP) || view.getIsViewType().equals(IsView.IsViewType.VERSION_GROUP)){
				fullpathlist = getExistFullpath(view.get("fullpathlist").toString());
				if(fullpathlist == null || fullpathlist.isEmpty()){
					listToOtherPath.add(view);
				}else{
					
					if(view.getIsViewType().equals(IsView.IsViewType.SERIAL_GROUP))
						restore = this.restoreSerialGroup(view,fullpathlist);
					else
						restore = this.restoreVersionGroup(view,fullpathlist);
					
					// Members are restored whatever the group restore returned, each under the
					// resolved path; only the group row itself is recorded in listToOriPath.
					List<IsView> isViewsChild = view.getIsViews();
					for (int j = 0; j < isViewsChild.size(); j++) {
						isViewsChild.get(j).put("fullpathlist", fullpathlist);
						restoreInfo(isViewsChild.get(j),fullpathlist);
					}
					if(restore){
						view.put("fullpathlist", fullpathlist);
						listToOriPath.add(view);
					}
				}
			}
		}
		
		for(int i = 0;i<size;i++){
			view = list.get(i);
			// Single rows follow the groups; a row whose restore returns false is added to neither
			// result list.
			if(view.getIsViewType().equals(IsView.IsViewType.NORMAL)){
				fullpathlist = getExistFullpath(view.get("fullpathlist").toString());
				if(fullpathlist == null || fullpathlist.isEmpty()){
					listToOtherPath.add(view);
				}else{
					restore = this.restoreInfo(view,fullpathlist);
					if(restore){
						view.put("fullpathlist", fullpathlist);
						listToOriPath.add(view);
					}
				}
			}
		}
		
		this.reload();
		
		// Fires 5 when some rows still need another path, readable via getListToOtherPath;
		// otherwise 4 with that list, empty here, as data.
		if(!listToOtherPath.isEmpty()){
			this.fireISEditorModelChanged(5, null);
		}else
			this.fireISEditorModelChanged(4, listToOtherPath);
	}
	
	/**
	 * 恢复组
	 * @param view
	 * @param restoreNodeid
	 * @return
	 */
	private boolean restoreSerialGroup(IsView view,String restoreNodeid){
		// The restoreNodeid parameter arrives as a full path and is turned into a node id below.
		String oriFullpathlist = view.get("fullpathlist").toString();
		String oriNodeid = PercNodeHelper.getNodeidByPath(oriFullpathlist);
		restoreNodeid = PercNodeHelper.getNodeidByPath(restoreNodeid);
		SerialGroup sGroup = OISEditorProcessor.getSerialGroup(view.getId());
		if(sGroup == null)
			return false;
		// Resets the group name to the title shown in the bin before the save check runs on the
		// target node.
		sGroup.setGroupName(view.get("localtitle").toString());
		InfoSaveChecker infoSaveChecker = OISEditorProcessor.getInfoGroupSaveChecker(sGroup, restoreNodeid,null);
		// When startCheck returns true, the group takes the name from the COPY resolution entry,
		// moves if the node differs, and is saved with its delete flag cleared. Otherwise it is
		// restored in place and updated only when the node changes. It returns false if the group
		// is missing or the restore call fails.
		if(infoSaveChecker.startCheck()){
			String newName = infoSaveChecker.getMapResolutionData()
					.get(InfoResolutionType.COPY).toString();
			boolean restoreSerialGroup = OISEditorProcessor.restoreSerialGroup(view.getId());
			if(!restoreSerialGroup)
				return false;
			sGroup.setGroupName(newName);
			if(!oriNodeid.equals(restoreNodeid)){
				sGroup.setNodeid(restoreNodeid);
			}
			sGroup.setDelete(false);
			OISEditorProcessor.updateSerialGroup(sGroup);
		}else{
			boolean restoreSerialGroup = OISEditorProcessor.restoreSerialGroup(view.getId());
			if(!restoreSerialGroup)
				return false;
			if(!oriNodeid.equals(restoreNodeid)){
				sGroup.setNodeid(restoreNodeid);
				sGroup.setDelete(false);
				OISEditorProcessor.updateSerialGroup(sGroup);
			}
		}
		return true;
	}
	
	/**
	 * 恢复组
	 * @param view
	 * @param restoreNodeid
	 * @return
	 */
	private boolean restoreVersionGroup(IsView view,String restoreNodeid){
		// Same steps as restoreSerialGroup, applied to a version group.
		String oriFullpathlist = view.get("fullpathlist").toString();
		String oriNodeid = PercNodeHelper.getNodeidByPath(oriFullpathlist);
		restoreNodeid = PercNodeHelper.getNodeidByPath(restoreNodeid);
		VersionGroup vGroup = OISEditorProcessor.getVersionGroup(view.getId());
		if(vGroup == null)
			return false;
		vGroup.setGroupName(view.get("localtitle").toString());
		InfoSaveChecker infoSaveChecker = OISEditorProcessor.getInfoGroupSaveChecker(vGroup, restoreNodeid,null);
		if(infoSaveChecker.startCheck()){
			String newName = infoSaveChecker.getMapResolutionData()
					.get(InfoResolutionType.COPY).toString();
			boolean restoreVersionGroup = OISEditorProcessor.restoreVersionGroup(view.getId());
			if(!restoreVersionGroup)
				return false;
			vGroup.setGroupName(newName);
			if(!oriNodeid.equals(restoreNodeid)){
				vGroup.setNodeid(restoreNodeid);
			}
			vGroup.setDelete(false);
			OISEditorProcessor.updateVersionGroup(vGroup);
		}else{
			boolean restoreVersionGroup = OISEditorProcessor.restoreVersionGroup(view.getId());
			if(!restoreVersionGroup)
				return false;
			if(!oriNodeid.equals(restoreNodeid)){
				vGroup.setNodeid(restoreNodeid);
				vGroup.setDelete(false);
				OISEditorProcessor.updateVersionGroup(vGroup);
			}
		}
		return true;
	}
	
	/**
	 * 恢复信息时是否修改版本组并恢复
	 * @param infoSnippet
	 * @param groupid
	 * @param versionname
	 * @return 信息加入到未删除的同节点组时返回true
	 */
	private boolean setGroupid(InfoSnippet infoSnippet, String groupid, String versionname) {
		// Both group ids are cleared first, so the info ends up ungrouped unless a live group on
		// its node is found.
		infoSnippet.setSerialGroupId("");
		infoSnippet.setVersionGroupId("");
		
		if (groupid == null || groupid.isEmpty())
			return false;
		
		// A serial group must be undeleted and on the info's node; serialno becomes the group's
		// infoid count plus one, so 3 infoids give 4 and a null infoid list gives 1.
		SerialGroup serialGroup = OISEditorProcessor.getSerialGroup(groupid);
		if (serialGroup != null && !serialGroup.isDelete() && serialGroup.getNodeid().equals(infoSnippet.getNodeid())) {
			infoSnippet.setSerialGroupId(groupid);
			int ser = 1;
			if (serialGroup.getInfoids() != null) {
				ser = serialGroup.getInfoids().size();
				ser++;
			}
			infoSnippet.getMainstruct().put("serialno", ser);
			return true;
		}

		// Tried only after the serial lookup fails, with the same undeleted and same-node
		// conditions.
		VersionGroup versionGroup = OISEditorProcessor.getVersionGroup(groupid);
		if (versionGroup == null || versionGroup.isDelete() == true || !versionGroup.getNodeid().equals(infoSnippet.getNodeid()))
			return false;
		
		infoSnippet.setVersionGroupId(groupid);
		// The saved version name is kept if checkVersion accepts it and is otherwise replaced by
		// getDefaultVersion. Without a saved name, the info's local title seeds the default.
		if (versionname != null && !versionname.isEmpty()) {
			if(!OISEditorProcessor.checkVersion(infoSnippet,versionname, infoSnippet.getVersionGroupId()))
			{
				versionname = OISEditorProcessor.getDefaultVersion(infoSnippet,versionname, infoSnippet.getVersionGroupId(), 0);
				infoSnippet.getMainstruct().put("version", versionname);
			}
			else
				infoSnippet.getMainstruct().put("version", versionname);
		} else {
			versionname = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
			versionname = OISEditorProcessor.getDefaultVersion(infoSnippet,versionname,infoSnippet.getVersionGroupId(),0);
			infoSnippet.getMainstruct().put("version", versionname);
		}
		return true;
	}
	/**
	 * 恢复信息
	 * @param view
	 * @param restoreNodeid
	 * @return
	 */
	private boolean restoreInfo(IsView view,String restoreNodeid){
		String oriFullpathlist = view.get("fullpathlist").toString();
		String oldNodeid = PercNodeHelper.getNodeidByPath(oriFullpathlist);
		// The restoreNodeid parameter arrives as a full path and is turned into a node id.
		restoreNodeid = PercNodeHelper.getNodeidByPath(restoreNodeid);
		
		String isid = view.getId();
		InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "",false);
		if(infoSnippet == null)
			return false;
		
		boolean oldInfoInGroup = !infoSnippet.getInfoType().equals(InfoType.SINGLE);
		
		// The node must be set before setGroupid, which compares each group's node with the info's
		// node.
		infoSnippet.setNodeid(restoreNodeid);
		
		String groupid = null;
		String version = null;
		
		if(view.get("groupid") != null)
			groupid = view.get("groupid").toString();
		if(view.get("version") != null)
			version = view.get("version").toString();
		
		setGroupid(infoSnippet, groupid, version);
		// Both branches restore the snippet and then move and update it; when startCheck returns
		// true, the conflict is first resolved as COPY. It returns false if the snippet is missing
		// or restoreInfoSnippet fails.
		InfoSaveChecker infoSaveChecker = OISEditorProcessor.getInfoSaveChecker(infoSnippet,restoreNodeid,null);
		if(infoSaveChecker.startCheck()){
			Boolean restore = OISEditorProcessor.restoreInfoSnippet(isid);
			if(!restore)
				return false;
			infoSaveChecker.resolutionConflict(InfoResolutionType.COPY);
			infoSnippet = checkInfoMainstruct(infoSnippet,restoreNodeid,groupid);
			OISEditorProcessor.updateInfoSnippet(infoSnippet);
		}else{
			Boolean restore = OISEditorProcessor.restoreInfoSnippet(isid);
			if(!restore)
				return false;
			infoSnippet = checkInfoMainstruct(infoSnippet,restoreNodeid,groupid);
			OISEditorProcessor.updateInfoSnippet(infoSnippet);
		}
		return true;
	}
	
	/**
	 * 检查主结构内容
	 * 
	 * 处理非结构数据
	 * 
	 * @param infoSnippet
	 * @param newNodeid
	 * @param groupid
	 * @return
	 */
	private InfoSnippet checkInfoMainstruct(InfoSnippet infoSnippet, String newNodeid,String groupid) {
		// Reads the type before the move, then applies groupid to the snippet that moveInfoSnippet
		// returns, as serial or version group id according to that type. Unstructured data is
		// carried over from the old snippet to the moved one.
		InfoType infoType = infoSnippet.getInfoType();

		InfoSnippet moveInfoSnippet = OISEditorProcessor.moveInfoSnippet(infoSnippet, newNodeid);
		
		if (infoType.equals(InfoType.GROUP_SERIAL))
			moveInfoSnippet.setSerialGroupId(groupid);
		else if (infoType.equals(InfoType.GROUP_VERSION))
			moveInfoSnippet.setVersionGroupId(groupid);
		OISEditorTool.handleUnstrucData(infoSnippet, moveInfoSnippet);
		return moveInfoSnippet;
	}

	/**
	 * 恢复至其它节点
	 * @param restoreList
	 * @param fullpathlist
	 */
	public void restoreToOtherPath(List<IsView> restoreList,String fullpathlist ){
		// Fires 7 at the start; an empty list fires 6 with the path at once.
		this.listToOtherPathSuc.clear();
		this.fireISEditorModelChanged(7, null);
		if(restoreList.isEmpty()){
			this.fireISEditorModelChanged(6, fullpathlist);
			return;
		}
		
		IsView view = null;
		boolean restore = false;
		// Groups are handled before single rows, as in restore; size() is read on each pass
		// because the list can shrink.
		for (int i = 0; i < restoreList.size(); i++) {
			view = restoreList.get(i);
			if(view.getIsViewType().equals(IsView.IsViewType.SERIAL_GROUP) || view.getIsViewType().equals(IsView.IsViewType.VERSION_GROUP)){
				
				if(view.getIsViewType().equals(IsView.IsViewType.SERIAL_GROUP))
					restore = this.restoreSerialGroup(view,fullpathlist);
				else
					restore = this.restoreVersionGroup(view,fullpathlist);
				
				List<IsView> isViewsChild = view.getIsViews();
				for (int j = 0; j < isViewsChild.size(); j++) {
					restoreInfo(isViewsChild.get(j),fullpathlist);
				}
				
				// On success the row moves from listToOtherPath to listToOtherPathSuc. equals is
				// true when the caller passed listToOtherPath itself, which the remove just
				// shortened, and stepping i back keeps the next row from being skipped: with [A,
				// B], A succeeds, B shifts to index 0, and i-- revisits 0.
				if (restore) {
					this.listToOtherPathSuc.add(view);
					this.listToOtherPath.remove(view);
					if(restoreList.equals(this.listToOtherPath))
						i--;
				}
			}
		}
		
		for(int i = 0;i < restoreList.size(); i++){
			view = restoreList.get(i);
			if(view.getIsViewType().equals(IsView.IsViewType.NORMAL)){
				restore = this.restoreInfo(view,fullpathlist);
				if (restore) {
					this.listToOtherPathSuc.add(view);
					this.listToOtherPath.remove(view);
					if(restoreList.equals(this.listToOtherPath))
						i--;
				}
			}
		}
		
		// Fires 6 with the target path after the rows are rebuilt.
		this.reload();
		this.fireISEditorModelChanged(6, fullpathlist);
	}
	
	/**
	 * Rows of the last reload; the list object changes after every reload.
	 */
	public List<IsView> getData() {
		return ret;
	}

	/**
	 * reload replaces the list set here with the new rows.
	 */
	public void setData(List<IsView> ret) {
		this.ret = ret;
	}

	/**
	 * Filled by restoreToOtherPath; read by listeners after event 6.
	 */
	public List<IsView> getListToOtherPathSuc() {
		return listToOtherPathSuc;
	}
}
