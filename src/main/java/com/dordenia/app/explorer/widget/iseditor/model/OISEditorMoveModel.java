/*
 * Moves one or more info snippets under a target path. The constructor parses the ids into
 * `listIsid`, checks the first one and sets a code: -1 for no ids, -2 for a load failure, -3 when
 * the target is the same path, and 1 for success with a moved copy prepared. Each confirmation
 * runs `MoveInfoThread`, which queues the prepared copy and then either loads the next id through
 * `moveNextInfo` or, after the last id, commits the whole batch. `CancelMoveInfoThread` skips the
 * current id instead. The editor records conflict choices in `conflictCache` and the group maps.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OISEditorMoveModel extends OISEditorPanelModel {

	/**
	 * True only while the final batch loop in `MoveInfoThread` is running.
	 */
	private boolean start;
	/**
	 * Volatile because `stopMoveInfoThread` sets it from the caller's thread while the move thread
	 * reads it between snippets.
	 */
	private volatile boolean stop;

	/**
	 * Maps the id of the snippet being moved (the `isid` current when `addCoveredIsid` ran) to the
	 * id of the existing snippet that is deleted before recreation.
	 */
	private Map<String, String> mapCoveredIsids;

	private Map<ConflictResolutionEx.ResolutionType, List<Object>> conflictCache;

	/**
	 * Holds each id's original snippet, captured before `moveInfoSnippet`. It supplies the source
	 * for unstructured data handling and the file type in `addToConflictCache`.
	 */
	private Map<String, InfoSnippet> mapSrcInfos;

	private Map<String, ConflictResolutionEx.ResolutionType> mapSerGroupidResolution;
	private Map<String, ConflictResolutionEx.ResolutionType> mapVerGroupidResolution;
	private Map<String, String> mapGroupidRename;

	/**
	 * Index into `listIsid` of the snippet currently shown. The move and cancel threads each
	 * advance it by one.
	 */
	private int indexIsid;

	/**
	 * Prepared copies accepted so far, created lazily. They are written only once the last id has
	 * been confirmed.
	 */
	private List<InfoSnippet> listInfos;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public OISEditorMoveModel(
									OISEditorFactory.OISEditorType editorType,
									Map<String, Object> initdata,
									String path,
									String isid,
									String name,
									int widthWorkingPanel,
									int heightWorkingPanel) {
		this.editorType = editorType;
		Object objtpid = initdata.get("tpid");
		if(objtpid != null){
			// Ids are later looked up in this map to get the second argument for `getInfoSnippet`.
			mapTpids = (HashMap<String, String>) objtpid;
		}

		this.path = path;
		topic = name;
		this.widthWorkPanel = widthWorkingPanel;
		this.heightWorkPanel = heightWorkingPanel;

		start = false;
		stop = false;

		Object objisid = initdata.get("isid");
		if (objisid == null) {
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_NoMoveInfo"));
			setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
		}
		else {
			// Each list element may hold several comma-separated ids, and the element is trimmed
			// at its ends only. For example, ["a,b", "b"] gives [a, b], because ids already
			// present are skipped.
			if (objisid instanceof ArrayList<?>) {
				List<String> paramIsid = (ArrayList<String>) objisid;
				if (!paramIsid.isEmpty()) {
					for (int i = 0; i < paramIsid.size(); i++) {
						String param = paramIsid.get(i);
						String[] splitParam = param.trim().split(",");
						if(splitParam != null && splitParam.length >= 1){
							if(splitParam.length > 1){
								for(int j = 0, lenth = splitParam.length; j < lenth ; j ++){
									if(!listIsid.contains(splitParam[j])){
										listIsid.add(splitParam[j]);
									}
								}
							}
							else{
								if(!listIsid.contains(splitParam[0])){
									listIsid.add(splitParam[0]);
								}
							}
						}
					}
				}
				else {
					setReturncode(-1);
					setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_NoMoveInfo"));
					setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
					// Returns early in the error state; `listIsid` is empty, so the first-id
					// lookup below must not run.
					return;
				}
			}
			else if (objisid instanceof String) {
				isid = isid.replaceAll("\\(", "");
				isid = isid.replaceAll("\\)", "");
				String[] isids = isid.split(",");
				for (int i = 0; i < isids.length; i++) {
					if(listIsid.contains(isid)){
						
					}
				}
				listIsid.addAll(Arrays.asList(isids));
			}

			log.info("MoveInfo init,isid:" + listIsid.toString());
			indexIsid = 0;
			// Processing starts at the first id; `moveNextInfo` loads the later ones.
			this.isid = listIsid.get(indexIsid);

			InfoSnippet infoOld = OISEditorProcessor.getInfoSnippet(this.isid, mapTpids.get(this.isid), false);
			if (infoOld == null) {
				setReturncode(-2);
				setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_MoveLoadInfoErr"));
				setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
			}
			else {
				percnode = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getCurTimeperiodId(), path, false, false);

				List<String> parseNodePathList = PercNodeHelper.parseNodePathList(infoOld.getFullpathList(), "}");
				String oldpath = PercNodeHelper.getLifePath(parseNodePathList);
				// Compares the snippet's current life path with the target path; if they are
				// equal, the move is refused with -3.
				if (oldpath.equals(path)) {
					setReturncode(-3);
					setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_MoveSamePath"));
					setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
				}
				else {
					setReturncode(1);
					setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_LoadInfo"));
					mapCoveredIsids = new HashMap<String, String>();
					mapSrcInfos = new HashMap<String, InfoSnippet>();

					// The source is saved before `moveInfoSnippet`, so the original data is still
					// available when the batch is committed.
					mapSrcInfos.put(this.isid, infoOld);
					setFrameTitle(String.format(adapter.getLocalString("ISEditor_MoveModel_Title_MoveTo")
					,OISEditorTool.getNodeNameByPath(percnode.getInhertitleName())));
					// The prepared copy stays in `infoSnippet` for editing until `MoveInfoThread`
					// queues it.
					infoSnippet = OISEditorProcessor.moveInfoSnippet(this.isid, path);
					isTempLate = infoSnippet.getIstemplate();
				}
			}
		}
	}

	public void startMoveInfoThread() {
		MoveInfoThread moveInfo = new MoveInfoThread();
		moveInfo.setName("MoveInfoSnippetThread");
		moveInfo.start();
	}

	public void stopMoveInfoThread() {
		stop = true;
		setReturnmsg("\u6b63\u5728\u53d6\u6d88\uff0c\u8bf7\u7a0d\u7b49... ...");
		// Event 0 announces the cancel. The loop stops before the next snippet, and snippets
		// already created remain.
		fireISEditorModelChanged(new ISEditorModelChangeEvent(0, this));
	}

	class MoveInfoThread extends Thread {
		@Override
		public void run() {
			log.info("Start MoveInfoSnippetThread");
			if (listInfos == null)
				listInfos = new ArrayList<InfoSnippet>();
			// The current copy is queued before the index advances, so every confirmed id
			// contributes exactly one entry.
			listInfos.add(infoSnippet);
			indexIsid++;
			if (indexIsid >= listIsid.size()) {
				start = true;
				setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_MovingWait"));
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorMoveModel.this));
				// For each snippet the order is: delete the covered target, handle unstructured
				// data from the source, delete the source, then create the copy. With three ids,
				// this runs once after the third confirmation and processes all three in queue
				// order.
				for (int i = 0; i < listInfos.size() && !stop; i++) {
					InfoSnippet info = listInfos.get(i);
					String key = info.getId();
					if (mapCoveredIsids.containsKey(key)) {
						OISEditorProcessor.deleteInfoSnippet(mapCoveredIsids.get(key), true);
					}
					List<String> handleUnstrucData = OISEditorTool.handleUnstrucData(mapSrcInfos.get(key), info);
					listTempFiles.addAll(handleUnstrucData);
					OISEditorProcessor.deleteInfoSnippet(key, true);
					// Every recreated snippet gets ability type "1", and a new `InfoSource` is
					// created when the snippet has none.
					if (info.getSource() == null) {
						InfoSource source = new InfoSource();
						source.setAbilityType("1");
						info.setSource(source);
					}
					else {
						info.getSource().setAbilityType("1");
					}
					OISEditorProcessor.createInfoSnippet(info);
				}
				// Event 1 fires even when `stop` ended the loop early.
				fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorMoveModel.this));
				start = false;
				log.info("Completed MoveInfoSnippet");
			}
			else {
				setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_MovingNext"));
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorMoveModel.this));
				moveNextInfo();
			}
		}
	}

	/**
	 * Expects `indexIsid` to be already advanced and within `listIsid`. It records the source,
	 * prepares the moved copy and fires event 5 so the editor shows the next snippet.
	 */
	public void moveNextInfo() {
		isid = listIsid.get(indexIsid);
		InfoSnippet oldInfo = OISEditorProcessor.getInfoSnippet(isid, mapTpids.get(isid), false);
		mapSrcInfos.put(isid, oldInfo);
		infoSnippet = OISEditorProcessor.moveInfoSnippet(isid, path);
		isTempLate = infoSnippet.getIstemplate();
		fireISEditorModelChanged(new ISEditorModelChangeEvent(5, this));
	}

	public void startCancelInfoThread() {
		CancelMoveInfoThread cancel = new CancelMoveInfoThread();
		cancel.setName("Cancel Move InfoSnippet");
		cancel.start();
	}

	/**
	 * Skips the current id without queuing it. After the last id it fires only event 3, and this
	 * thread creates no snippets.
	 */
	class CancelMoveInfoThread extends Thread {
		@Override
		public void run() {
			indexIsid++;
			if (indexIsid >= listIsid.size()) {
				fireISEditorModelChanged(new ISEditorModelChangeEvent(3, OISEditorMoveModel.this));
			}
			else {
				setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_MovingNext"));
				fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorMoveModel.this));
				moveNextInfo();
			}
		}
	}

	public void startLoading() {
		fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorMoveModel.this));
	}

	public void stopLoading() {
		fireISEditorModelChanged(new ISEditorModelChangeEvent(2, OISEditorMoveModel.this));
	}

	/**
	 * `value` may be a Map, String or Integer; any other type leaves both `mapdata` and `title`
	 * empty. COVER stores the map's "coverid" once. Every other type is stored as a map under the
	 * RENAME key. For example, MERGE2GROUP with Integer 3 gives title "3", which is parsed back to
	 * serialno 3.
	 */
	public void addToConflictCache(
											ConflictResolutionEx.ResolutionType type,
											InfoSnippet info,
											Object value) {
		if (conflictCache == null)
			conflictCache = new HashMap<ConflictResolutionEx.ResolutionType, List<Object>>();
		Map<String, Object> mapdata = null;
		String title = "";
		if(value instanceof Map<?,?>){
			mapdata = (Map) value;
		}
		else if(value instanceof String){
			title = value.toString();
		}
		else if(value instanceof Integer){
			title = String.valueOf(value);
		}
		// COVER reads from `mapdata`, so it requires a Map value.
		if (type.equals(ConflictResolutionEx.ResolutionType.COVER)) {
			List<Object> covers = conflictCache.get(ConflictResolutionEx.ResolutionType.COVER);
			if (covers == null) {
				covers = new ArrayList<Object>();
				conflictCache.put(ConflictResolutionEx.ResolutionType.COVER, covers);
			}
			if (!covers.contains(mapdata.get("coverid"))) {
				covers.add(mapdata.get("coverid"));
			}
		}
		else {
			List<Object> renames = conflictCache.get(ConflictResolutionEx.ResolutionType.RENAME);
			if (renames == null) {
				renames = new ArrayList<Object>();
				conflictCache.put(ConflictResolutionEx.ResolutionType.RENAME, renames);
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			// The file type comes from the source snippet of the current `isid`, not from `info`.
			if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) {
				String curFileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(getMapSrcInfos().get(
						isid)));
				map.put("filetype", curFileType);
			}

			if (type.equals(ConflictResolutionEx.ResolutionType.RENAME) ||
					type.equals(ConflictResolutionEx.ResolutionType.COPY)) {
				if(mapdata != null){
					map.put("localtitle", mapdata.get("localtitle"));
				}
				else{
					map.put("localtitle", title);
				}
			}
			else if (type.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
				map.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(info));
				
				if(mapdata != null){
					map.put("serialno", mapdata.get("serialno"));
				}
				else{
					map.put("serialno", Integer.parseInt(title));
				}
			}
			else if (type.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
				map.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(info));
				if(mapdata != null){
					map.put("version", mapdata.get("version"));
				}
				else{
					map.put("version", title);
				}
			}
			// Map equality decides duplicates, so an identical choice is recorded once.
			if (!renames.contains(map))
				renames.add(map);
		}
	}

	public Map<ConflictResolutionEx.ResolutionType, List<Object>> getConflictCache() {
		return conflictCache;
	}

	/**
	 * A serial group id takes precedence: it returns 1 for serial, 2 for version and 0 when
	 * neither is set or both are empty.
	 */
	public int getGroupType(InfoSnippet info) {
		if (info.getSerialGroupId() != null && !info.getSerialGroupId().isEmpty()) {
			return 1;
		}
		else if (info.getVersionGroupId() != null && !info.getVersionGroupId().isEmpty()) {
			return 2;
		}
		else {
			return 0;
		}
	}

	/**
	 * This and the next two getters create their map on first access, so callers never receive
	 * null.
	 */
	public Map<String, ConflictResolutionEx.ResolutionType> getMapSerGroupidResolution() {
		if (mapSerGroupidResolution == null)
			mapSerGroupidResolution = new HashMap<String, ConflictResolutionEx.ResolutionType>();
		return mapSerGroupidResolution;
	}

	public Map<String, ConflictResolutionEx.ResolutionType> getMapVerGroupidResolution() {
		if (mapVerGroupidResolution == null)
			mapVerGroupidResolution = new HashMap<String, ConflictResolutionEx.ResolutionType>();
		return mapVerGroupidResolution;
	}

	public Map<String, String> getMapGroupidRename() {
		if (mapGroupidRename == null)
			mapGroupidRename = new HashMap<String, String>();
		return mapGroupidRename;
	}

	public Map<String, InfoSnippet> getMapSrcInfos() {
		return mapSrcInfos;
	}

	/**
	 * Keyed by the current `isid`, so call this while the affected snippet is the one being shown.
	 */
	public void addCoveredIsid(String delIsid) {
		mapCoveredIsids.put(isid, delIsid);
	}

	public int getIndexIsid() {
		return indexIsid;
	}

	public void setIndexIsid(int indexIsid) {
		this.indexIsid = indexIsid;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

}
