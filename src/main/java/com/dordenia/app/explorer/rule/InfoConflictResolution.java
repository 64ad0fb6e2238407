/*
 * Decides whether saving one info snippet, or one serial or version group, into a node would clash
 * by title with what the node already holds or with a batch of infos being saved alongside it, and
 * prepares the ways out of such a clash. The usual order is to construct with the item and node
 * id, optionally pass the batch through setAttachCheckInfos, call startCheck, read isConflict and
 * the two resolution maps, then call resolutionConflict with the chosen type. startCheck fills the
 * conflict fields, which checkByIsList, checkByIsTemplate and calculateResolutionData read in that
 * order to narrow the allowed resolutions and build their data. resolutionConflict uses only the
 * stored resolution data, so it can run after clear has emptied the working lists.
 */
package com.dordenia.app.explorer.rule;

import com.dordenia.app.explorer.business.ExplorerInfoGroupManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.business.ExplorerTemplateManager;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.constant.InfoResolutionType;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance holds all state for one check; the setters re-run the init methods, so startCheck
 * must be called again after changing what is saved.
 */
public class InfoConflictResolution implements InfoSaveChecker {
	/**
	 * Info being saved; stays null when the instance was built for a group, so only COPY and
	 * RENAME, which need no info data here, are enabled then.
	 */
	private InfoSnippet infoSave;
	/**
	 * A SerialGroup or VersionGroup being saved; any other object leaves title null.
	 */
	private Object groupSave;
	/**
	 * The local title every existing info, group and attached item is compared against.
	 */
	private String title;
	private String path;
	/**
	 * Kept as an empty string rather than null so equals can be called on it directly.
	 */
	private String serGroupId;
	private String verGroupId;
	private InfoType infoType;

	/**
	 * Group in the node or in the attached batch whose name equals title and which is not the
	 * saved info's own group.
	 */
	private SerialGroup conflictSerGroup;
	private VersionGroup conflictVerGroup;
	/**
	 * Every group of the node, stored as a side effect of the conflict lookups and reused for copy
	 * names and rename filters.
	 */
	private List<SerialGroup> listSerGroup;
	private List<VersionGroup> listVerGroup;
	/**
	 * Infos in the node with the same title, minus the saved info itself and members of its own
	 * group.
	 */
	private List<InfoSelect> listConflictViews;
	private boolean enableVersion;
	private boolean enableSerialno;

	/**
	 * Every info of the node, loaded only once a conflict is found.
	 */
	private List<InfoSelect> listViewsByPath;

	/**
	 * Set when the clash comes only from the attached batch, so startCheck still reports a
	 * conflict with no stored match.
	 */
	private boolean cacheConflict;
	/**
	 * Attached items by resolution key: RENAME holds one map per info with "info" and "localtitle"
	 * (a "group" key is also read), MERGE2GROUP holds SerialGroups, VERSION holds VersionGroups,
	 * COVER holds info ids.
	 */
	private Map<InfoResolutionType, List<Object>> mapAttachCheck;

	private boolean isConflict;
	/**
	 * Which resolutions the caller may offer; each of the five keys is always present, so Boolean
	 * unboxing on get does not hit null.
	 */
	private Map<InfoResolutionType, Boolean> mapResolutionType;
	/**
	 * Data for each resolution; holds "" until calculateResolutionData replaces it.
	 */
	private Map<InfoResolutionType, Object> mapResolutionData;

	public InfoConflictResolution(InfoSnippet info, String nodeid) {
		infoSave = info;
		// The given node id is normalised through PipsUtil.getNodeId before use as the lookup
		// path.
		path = PipsUtil.getNodeId(nodeid);

		// Created before the init call so setAttachCheckInfos and startCheck never see a null map.
		mapAttachCheck = new HashMap<InfoResolutionType, List<Object>>();

		initInfoCheck();
	}

	public InfoConflictResolution(Object groupSave, String nodeid) {
		this.groupSave = groupSave;
		path = PipsUtil.getNodeId(nodeid);

		mapAttachCheck = new HashMap<InfoResolutionType, List<Object>>();

		initInfoGroupCheck();
	}

	/**
	 * Resets the state for an info: null group ids become "", all five resolutions start enabled
	 * and are narrowed later by startCheck.
	 */
	private void initInfoCheck() {
		title = InfoSnippetHelper.getLocalTitleByInfo(infoSave);

		infoType = infoSave.getInfoType();
		serGroupId = infoSave.getSerialGroupId();
		if (serGroupId == null) {
			serGroupId = "";
		}
		verGroupId = infoSave.getVersionGroupId();
		if (verGroupId == null) {
			verGroupId = "";
		}

		mapResolutionType = new HashMap<InfoResolutionType, Boolean>();
		mapResolutionType.put(InfoResolutionType.COPY, true);
		mapResolutionType.put(InfoResolutionType.RENAME, true);
		mapResolutionType.put(InfoResolutionType.COVER, true);
		mapResolutionType.put(InfoResolutionType.MERGE2GROUP, true);
		mapResolutionType.put(InfoResolutionType.VERSION, true);

		mapResolutionData = new HashMap<InfoResolutionType, Object>();
		mapResolutionData.put(InfoResolutionType.COPY, "");
		mapResolutionData.put(InfoResolutionType.RENAME, "");
		mapResolutionData.put(InfoResolutionType.COVER, "");
		mapResolutionData.put(InfoResolutionType.MERGE2GROUP, "");
		mapResolutionData.put(InfoResolutionType.VERSION, "");

		// Resetting here makes a previous result void once the saved info changes.
		isConflict = false;

		enableVersion = false;
		enableSerialno = false;
	}

	/**
	 * A group is checked as if it were a SINGLE info with no group ids, so a same-named info or
	 * group of any kind counts as a clash.
	 */
	private void initInfoGroupCheck() {
		if (groupSave instanceof SerialGroup) {
			title = ((SerialGroup) groupSave).getGroupName();
		} else if (groupSave instanceof VersionGroup) {
			title = ((VersionGroup) groupSave).getGroupName();
		}
		infoType = InfoType.SINGLE;
		serGroupId = "";
		verGroupId = "";

		mapResolutionType = new HashMap<InfoResolutionType, Boolean>();
		mapResolutionType.put(InfoResolutionType.COPY, true);
		mapResolutionType.put(InfoResolutionType.RENAME, true);
		// Covering, merging and versioning need an info to act on, so a group can only be copied
		// or renamed.
		mapResolutionType.put(InfoResolutionType.COVER, false);
		mapResolutionType.put(InfoResolutionType.MERGE2GROUP, false);
		mapResolutionType.put(InfoResolutionType.VERSION, false);

		mapResolutionData = new HashMap<InfoResolutionType, Object>();
		mapResolutionData.put(InfoResolutionType.COPY, "");
		mapResolutionData.put(InfoResolutionType.RENAME, "");
		mapResolutionData.put(InfoResolutionType.COVER, "");
		mapResolutionData.put(InfoResolutionType.MERGE2GROUP, "");
		mapResolutionData.put(InfoResolutionType.VERSION, "");

		isConflict = false;

		enableVersion = false;
		enableSerialno = false;
	}

	/**
	 * Returns true when the title clashes; only then are the resolution flags narrowed and their
	 * data built.
	 */
	public boolean startCheck() {
		Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(path);
		// Without a template for the node no check is possible, and the false set by the init
		// method is returned.
		if (istpl == null) {
			return isConflict;
		}
		enableSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
		enableVersion = InfoSnippetHelper.isEnableVersion(istpl);

		// Asks the cache only for infos carrying the same title in this node.
		listConflictViews = ExplorerDataCache.getInstance().getInfosInNode(path, title);
		if (listConflictViews == null) {
			listConflictViews = new ArrayList<InfoSelect>();
		}
		if (listConflictViews.size() > 0) {
			InfoSelect info = null;
			// Walks backwards so removing an element does not shift the ones still to be visited.
			for (int i = listConflictViews.size() - 1; i >= 0; i--) {
				info = listConflictViews.get(i);
				// The saved info's own stored copy is never a conflict with itself.
				if (infoSave != null && infoSave.getId() != null && !infoSave.getId().isEmpty()
						&& infoSave.getId().equals(info.getInfoid())) {
					listConflictViews.remove(info);
				} else if (infoType == InfoType.GROUP_SERIAL) {
					if (info.getSerGroupId() != null && info.getSerGroupId().equals(serGroupId)) {
						listConflictViews.remove(info);
					}
				} else if (infoType == InfoType.GROUP_VERSION) {
					if (info.getVerGroupId() != null && info.getVerGroupId().equals(verGroupId)) {
						listConflictViews.remove(info);
					}
				}
			}
		}
		// Both lookups also store every group of the node in listSerGroup and listVerGroup for
		// later steps.
		conflictSerGroup = getConflictSerGroup(path, title);
		conflictVerGroup = getConflictVerGroup(path, title);

		cacheConflict = false;
		// Scans the attached batch; the first clash stops the loop and sets cacheConflict.
		List<Object> renames = mapAttachCheck.get(InfoResolutionType.RENAME);
		if (renames != null && !renames.isEmpty()) {
			String wholeTitle = title;
			String cacheTitle = "";
			for (int i = 0; i < renames.size(); i++) {
				cacheTitle = "";
				HashMap<String, Object> rename = (HashMap<String, Object>) renames.get(i);
				Object objGroup = rename.get("group");
				if (objGroup != null) {
					if (objGroup instanceof SerialGroup) {
						SerialGroup group = ((SerialGroup) objGroup);
						if (title.equals(group.getGroupName())) {
							// A same-named group clashes unless the saved info already belongs to
							// that very group.
							if (infoType != InfoType.GROUP_SERIAL) {
								cacheConflict = true;
								conflictSerGroup = group;
								break;
							} else {
								if (!serGroupId.equals(group.getId())) {
									cacheConflict = true;
									conflictSerGroup = group;
									break;
								}
							}
						}
					} else if (objGroup instanceof VersionGroup) {
						VersionGroup group = ((VersionGroup) objGroup);
						if (title.equals(group.getGroupName())) {
							if (infoType != InfoType.GROUP_VERSION) {
								cacheConflict = true;
								conflictVerGroup = group;
								break;
							} else {
								if (!verGroupId.equals(group.getId())) {
									cacheConflict = true;
									conflictVerGroup = group;
									break;
								}
							}
						}
					}
				} else {
					// For an attached info, a clash needs an equal title; e.g. saving a SINGLE "A"
					// while the batch holds a serial member "A" clashes, but two members of the
					// same serial group do not.
					InfoSnippet info = (InfoSnippet) rename.get("info");
					cacheTitle = rename.get("localtitle").toString();
					if (info.getInfoType() == InfoType.SINGLE) {
						if (wholeTitle.equals(cacheTitle)) {
							cacheConflict = true;
							break;
						}
					} else if (info.getInfoType() == InfoType.GROUP_SERIAL) {
						if (wholeTitle.equals(cacheTitle)) {
							if (infoType == InfoType.SINGLE || infoType == InfoType.GROUP_VERSION) {
								cacheConflict = true;
								break;
							} else {
								if (!serGroupId.equals(info.getSerialGroupId())) {
									cacheConflict = true;
									break;
								}
							}
						}
					} else if (info.getInfoType() == InfoType.GROUP_VERSION) {
						if (wholeTitle.equals(cacheTitle)) {
							if (infoType == InfoType.SINGLE || infoType == InfoType.GROUP_SERIAL) {
								cacheConflict = true;
								break;
							} else {
								if (!verGroupId.equals(info.getVersionGroupId())) {
									cacheConflict = true;
									break;
								}
							}
						}
					}
				}
			}
		}

		// Attached serial groups override the stored group match; a non-null conflictSerGroup
		// alone is enough for the check below.
		List<Object> cacheSerGroup = mapAttachCheck.get(InfoResolutionType.MERGE2GROUP);
		if (cacheSerGroup != null && !cacheSerGroup.isEmpty()) {
			for (int i = 0; i < cacheSerGroup.size(); i++) {
				SerialGroup group = (SerialGroup) cacheSerGroup.get(i);
				if (group.getGroupName().equals(title)) {
					conflictSerGroup = group;
					break;
				}
			}
		}

		List<Object> cacheVerGroup = mapAttachCheck.get(InfoResolutionType.VERSION);
		if (cacheVerGroup != null && !cacheVerGroup.isEmpty()) {
			for (int i = 0; i < cacheVerGroup.size(); i++) {
				VersionGroup group = (VersionGroup) cacheVerGroup.get(i);
				if (group.getGroupName().equals(title)) {
					conflictVerGroup = group;
					break;
				}
			}
		}

		// No stored, grouped or attached clash means no conflict, and the resolution data keeps
		// its "" placeholders.
		if (listConflictViews.isEmpty() && conflictSerGroup == null && conflictVerGroup == null && !cacheConflict) {
			return isConflict;
		}
		isConflict = true;

		// Order matters: the list check settles COVER, the template check reads the remaining
		// flags, and the data step reads both.
		checkByIsList();
		checkByIsTemplate();
		calculateResolutionData();

		// Empties the attached batch too, so it has to be set again before the next startCheck.
		clear();
		return isConflict;
	}

	/**
	 * Returns the first serial group named localtitle, skipping the saved info's own group; null
	 * when the node has none or none match.
	 */
	private SerialGroup getConflictSerGroup(String nodeid, String localtitle) {
		listSerGroup = ExplorerInfoGroupManager.getInstance().getSerialGroupByNodeId(nodeid);
		if (listSerGroup == null || listSerGroup.isEmpty()) {
			return null;
		}
		for (int i = 0; i < listSerGroup.size(); i++) {
			if (listSerGroup.get(i).getGroupName().equals(localtitle)) {
				if (infoType != InfoType.GROUP_SERIAL) {
					return listSerGroup.get(i);
				} else {
					if (!serGroupId.equals(listSerGroup.get(i).getId())) {
						return listSerGroup.get(i);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same as getConflictSerGroup, for version groups.
	 */
	private VersionGroup getConflictVerGroup(String nodeid, String localtitle) {
		listVerGroup = ExplorerInfoGroupManager.getInstance().getVersionGroupByNodeId(nodeid);
		if (listVerGroup == null || listVerGroup.isEmpty()) {
			return null;
		}
		for (int i = 0; i < listVerGroup.size(); i++) {
			if (listVerGroup.get(i).getGroupName().equals(localtitle)) {
				if (infoType != InfoType.GROUP_VERSION) {
					return listVerGroup.get(i);
				} else {
					if (!verGroupId.equals(listVerGroup.get(i).getId())) {
						return listVerGroup.get(i);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Empties the working lists in place; the resolution maps are left untouched for
	 * resolutionConflict.
	 */
	public void clear() {
		if (listConflictViews != null) {
			listConflictViews.clear();
		}
		if (listViewsByPath != null) {
			listViewsByPath.clear();
		}
		if (mapAttachCheck != null) {
			mapAttachCheck.clear();
		}
	}

	/**
	 * COVER survives only when exactly one SINGLE info clashes, no group clashes, and that info is
	 * not already being covered by the batch.
	 */
	private void checkByIsList() {
		if (conflictSerGroup != null || conflictVerGroup != null) {
			mapResolutionType.put(InfoResolutionType.COVER, false);
			return;
		}
		if (listConflictViews.isEmpty()) {
			mapResolutionType.put(InfoResolutionType.COVER, false);
			return;
		} else if (listConflictViews.size() > 1) {
			mapResolutionType.put(InfoResolutionType.COVER, false);
			return;
		} else {
			if (listConflictViews.get(0).getInfoType() != InfoType.SINGLE) {
				mapResolutionType.put(InfoResolutionType.COVER, false);
				return;
			}

			String isid = listConflictViews.get(0).getInfoid();
			List<Object> listCover = mapAttachCheck.get(InfoResolutionType.COVER);
			// An info already covered in the batch is also removed from the list, so getVersion
			// and getSerialno fall back to group or batch matches.
			if (listCover != null && !listCover.isEmpty() && listCover.contains(isid)) {
				mapResolutionType.put(InfoResolutionType.COVER, false);
				listConflictViews.remove(0);
				return;
			}
		}
	}

	/**
	 * VERSION and MERGE2GROUP stay allowed only if still allowed and the template enables them; a
	 * clash with one group kind rules out the other.
	 */
	private void checkByIsTemplate() {
		if (mapResolutionType.get(InfoResolutionType.VERSION)) {
			mapResolutionType.put(InfoResolutionType.VERSION, enableVersion);
		}
		if (mapResolutionType.get(InfoResolutionType.MERGE2GROUP)) {
			mapResolutionType.put(InfoResolutionType.MERGE2GROUP, enableSerialno);
		}
		if (conflictSerGroup != null) {
			mapResolutionType.put(InfoResolutionType.VERSION, false);
		}
		if (conflictVerGroup != null) {
			mapResolutionType.put(InfoResolutionType.MERGE2GROUP, false);
		}
		// Only the first conflicting info decides; a version-group member excludes merging and a
		// serial-group member excludes versioning.
		if (listConflictViews.size() > 0) {
			InfoSelect view = listConflictViews.get(0);
			if (view.getInfoType() == InfoType.GROUP_VERSION) {
				mapResolutionType.put(InfoResolutionType.MERGE2GROUP, false);
			}
			if (view.getInfoType() == InfoType.GROUP_SERIAL) {
				mapResolutionType.put(InfoResolutionType.VERSION, false);
			}
		}
	}

	/**
	 * Builds the data for each allowed resolution from all infos of the node, then lets the batch
	 * disable more types before building merge and version data.
	 */
	private void calculateResolutionData() {
		listViewsByPath = ExplorerDataCache.getInstance().getInfosInNode(path, null);
		if (listViewsByPath == null) {
			listViewsByPath = new ArrayList<InfoSelect>();
		}
		// RENAME is enabled by both init methods and never disabled before this point, so its data
		// always exists after a conflict; handleVersion relies on that.
		if (mapResolutionType.get(InfoResolutionType.RENAME)) {
			mapResolutionData.put(InfoResolutionType.RENAME, getRenameData());
		}
		if (mapResolutionType.get(InfoResolutionType.COPY)) {
			mapResolutionData.put(InfoResolutionType.COPY, getCopyTitle(1));
		}
		if (mapResolutionType.get(InfoResolutionType.COVER)) {
			String coveredIsid = getCoveredIsid();
			mapResolutionData.put(InfoResolutionType.COVER, coveredIsid);
		}

		// An attached group or grouped info with the same title blocks joining the opposite group
		// kind.
		List<Object> listRename = mapAttachCheck.get(InfoResolutionType.RENAME);
		if (listRename != null && !listRename.isEmpty()) {
			String localtitle;
			InfoSnippet info = null;
			for (int i = 0; i < listRename.size(); i++) {
				HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
				Object objGroup = rename.get("group");
				if (objGroup != null) {
					if (objGroup instanceof SerialGroup) {
						SerialGroup group = ((SerialGroup) objGroup);
						if (title.equals(group.getGroupName())) {
							mapResolutionType.put(InfoResolutionType.VERSION, false);
						}
					} else if (objGroup instanceof VersionGroup) {
						VersionGroup group = ((VersionGroup) objGroup);
						if (title.equals(group.getGroupName())) {
							mapResolutionType.put(InfoResolutionType.MERGE2GROUP, false);
						}
					}
				} else {
					localtitle = (String) rename.get("localtitle");
					info = (InfoSnippet) rename.get("info");
					if (localtitle.equals(title)) {
						if (info.getInfoType() == InfoType.GROUP_VERSION) {
							mapResolutionType.put(InfoResolutionType.MERGE2GROUP, false);
						} else if (info.getInfoType() == InfoType.GROUP_SERIAL) {
							mapResolutionType.put(InfoResolutionType.VERSION, false);
						}
					}
				}
			}
		}

		// Built last so the batch checks above can still switch these types off.
		if (mapResolutionType.get(InfoResolutionType.MERGE2GROUP)) {
			mapResolutionData.put(InfoResolutionType.MERGE2GROUP, getSerialno());
		}
		if (mapResolutionType.get(InfoResolutionType.VERSION)) {
			mapResolutionData.put(InfoResolutionType.VERSION, getVersion());
		}
	}

	/**
	 * Returns the localised copy name for title and copynum that no node info, group or attached
	 * item uses; any exact match raises the number and restarts the whole scan, e.g. if the names
	 * for 1 and 2 are taken the result uses 3.
	 */
	private String getCopyTitle(Integer copynum) {
		String vtitle = "";
		String copytitle = "";
		for (InfoSelect view : listViewsByPath) {
			// When saving a serial-group member, members of its own groups are ignored as name
			// holders.
			if (infoType == InfoType.GROUP_SERIAL) {
				if ((view.getInfoType() == InfoType.GROUP_SERIAL && serGroupId.equals(view.getSerGroupId()))
						|| (view.getInfoType() == InfoType.GROUP_VERSION && verGroupId.equals(view.getVerGroupId()))) {
					continue;
				}
			}
			copytitle = String.format(
					UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"), title,
					copynum);
			vtitle = view.getLocaltitle();
			if (vtitle.equals(copytitle)) {
				copynum = copynum + 1;
				return getCopyTitle(copynum);
			}
		}
		if (listSerGroup != null && !listSerGroup.isEmpty()) {
			for (int i = 0; i < listSerGroup.size(); i++) {
				copytitle = String.format(
						UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"), title,
						copynum);
				vtitle = listSerGroup.get(i).getGroupName();
				if (vtitle.equals(copytitle)) {
					copynum = copynum + 1;
					return getCopyTitle(copynum);
				}
			}
		}
		if (listVerGroup != null && !listVerGroup.isEmpty()) {
			for (int i = 0; i < listVerGroup.size(); i++) {
				copytitle = String.format(
						UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"), title,
						copynum);
				vtitle = listVerGroup.get(i).getGroupName();
				if (vtitle.equals(copytitle)) {
					copynum = copynum + 1;
					return getCopyTitle(copynum);
				}
			}
		}
		List<Object> listRename = mapAttachCheck.get(InfoResolutionType.RENAME);
		if (listRename != null && !listRename.isEmpty()) {
			Map<String, Object> mapCacheInfo = null;
			InfoSnippet info = null;

			for (int i = 0; i < listRename.size(); i++) {
				mapCacheInfo = (Map<String, Object>) listRename.get(i);
				Object objGroup = mapCacheInfo.get("group");
				// Attached group entries compare by their group name.
				if (objGroup != null) {
					if (objGroup instanceof SerialGroup) {
						SerialGroup group = (SerialGroup) objGroup;
						vtitle = group.getGroupName();
					} else if (objGroup instanceof VersionGroup) {
						VersionGroup group = ((VersionGroup) objGroup);
						vtitle = group.getGroupName();
					}
					copytitle = String.format(
							UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"),
							title, copynum);
					if (vtitle.equals(copytitle)) {
						copynum = copynum + 1;
						return getCopyTitle(copynum);
					}
				} else {
					info = (InfoSnippet) mapCacheInfo.get("info");
					// Same own-group skip as above, for attached infos.
					if (infoType == InfoType.GROUP_SERIAL
							&& ((info.getInfoType() == InfoType.GROUP_SERIAL && serGroupId.equals(info.getSerialGroupId()))
									|| (info.getInfoType() == InfoType.GROUP_VERSION && verGroupId
											.equals(info.getVersionGroupId())))) {
						continue;
					}
					copytitle = String.format(
							UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"),
							title, copynum);
					vtitle = mapCacheInfo.get("localtitle").toString();
					if (vtitle.equals(copytitle)) {
						copynum = copynum + 1;
						return getCopyTitle(copynum);
					}
				}
			}
		}
		List<Object> listSerGroupCache = mapAttachCheck.get(InfoResolutionType.MERGE2GROUP);
		if (listSerGroupCache != null && !listSerGroupCache.isEmpty()) {
			for (int i = 0; i < listSerGroupCache.size(); i++) {
				copytitle = String.format(
						UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"), title,
						copynum);
				vtitle = ((SerialGroup) listSerGroupCache.get(i)).getGroupName();
				if (vtitle.equals(copytitle)) {
					copynum = copynum + 1;
					return getCopyTitle(copynum);
				}
			}
		}
		List<Object> listVerGroupCache = mapAttachCheck.get(InfoResolutionType.VERSION);
		if (listVerGroupCache != null && !listVerGroupCache.isEmpty()) {
			for (int i = 0; i < listVerGroupCache.size(); i++) {
				copytitle = String.format(
						UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"), title,
						copynum);
				vtitle = ((VersionGroup) listVerGroupCache.get(i)).getGroupName();
				if (vtitle.equals(copytitle)) {
					copynum = copynum + 1;
					return getCopyTitle(copynum);
				}
			}
		}
		// Reached only when no source uses the name built from the current number.
		copytitle = String.format(UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"), title,
				copynum);
		return copytitle;
	}

	/**
	 * Returns a map with "conflict", the title plus serialno and version when the template enables
	 * them, and "filter", a list of maps describing titles already in use.
	 */
	private HashMap<String, Object> getRenameData() {
		HashMap<String, Object> ret = new HashMap<String, Object>();
		List<Object> filterList = new ArrayList<Object>();

		HashMap<String, Object> conflict = new HashMap<String, Object>();
		conflict.put("localtitle", title);
		if (infoSave != null) {
			if (enableSerialno) {
				conflict.put("serialno", InfoSnippetHelper.getSerialnoByInfo(infoSave));
			}
			if (enableVersion) {
				conflict.put("version", InfoSnippetHelper.getVersionByInfo(infoSave));
			}
		}
		ret.put("conflict", conflict);

		for (int i = 0; i < listViewsByPath.size(); i++) {
			HashMap<String, Object> filterdata = new HashMap<String, Object>();
			String localtitle = listViewsByPath.get(i).getLocaltitle();
			filterdata.put("localtitle", localtitle);
			// Serial members add their group id and serial number so the receiver can compare
			// within a group.
			if (listViewsByPath.get(i).getInfoType() == InfoType.GROUP_SERIAL) {
				filterdata.put("sergroupid", listViewsByPath.get(i).getSerGroupId());
				filterdata.put("serialno", new Integer(listViewsByPath.get(i).getSerialno()));
			}
			if (listViewsByPath.get(i).getInfoType() == InfoType.GROUP_VERSION) {
				filterdata.put("vergroupid", listViewsByPath.get(i).getVerGroupId());
				Object objVersion = listViewsByPath.get(i).getVersion();
				// A version member with no version value reports its title as its version.
				if (objVersion != null && !objVersion.toString().isEmpty()) {
					filterdata.put("version", objVersion.toString());
				} else {
					filterdata.put("version", localtitle);
				}
			}
			filterList.add(filterdata);
		}
		if (listSerGroup != null && !listSerGroup.isEmpty()) {
			for (int i = 0; i < listSerGroup.size(); i++) {
				HashMap<String, Object> filterdata = new HashMap<String, Object>();
				filterdata.put("localtitle", listSerGroup.get(i).getGroupName());
				filterList.add(filterdata);
			}
		}
		if (listVerGroup != null && !listVerGroup.isEmpty()) {
			for (int i = 0; i < listVerGroup.size(); i++) {
				HashMap<String, Object> filterdata = new HashMap<String, Object>();
				filterdata.put("localtitle", listVerGroup.get(i).getGroupName());
				filterList.add(filterdata);
			}
		}
		// Attached groups being merged into or versioned add their names as used titles.
		List<Object> listSerGroupCache = mapAttachCheck.get(InfoResolutionType.MERGE2GROUP);
		if (listSerGroupCache != null && listSerGroupCache.size() > 0) {
			for (int i = 0; i < listSerGroupCache.size(); i++) {
				SerialGroup group = ((SerialGroup) listSerGroupCache.get(i));
				HashMap<String, Object> filterdata = new HashMap<String, Object>();
				filterdata.put("localtitle", group.getGroupName());
				filterList.add(filterdata);
			}
		}
		List<Object> listVerGroupCache = mapAttachCheck.get(InfoResolutionType.VERSION);
		if (listVerGroupCache != null && listVerGroupCache.size() > 0) {
			for (int i = 0; i < listVerGroupCache.size(); i++) {
				VersionGroup group = ((VersionGroup) listVerGroupCache.get(i));
				HashMap<String, Object> filterdata = new HashMap<String, Object>();
				filterdata.put("localtitle", group.getGroupName());
				filterList.add(filterdata);
			}
		}

		// Attached info maps already hold "localtitle" and group ids, so they are added to the
		// filter as they are.
		List<Object> listRename = mapAttachCheck.get(InfoResolutionType.RENAME);
		if (listRename != null && !listRename.isEmpty()) {
			for (int i = 0; i < listRename.size(); i++) {
				HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
				Object objGroup = rename.get("group");
				if (objGroup != null) {
					HashMap<String, Object> filterdata = new HashMap<String, Object>();
					if (objGroup instanceof SerialGroup) {
						SerialGroup group = ((SerialGroup) objGroup);
						filterdata.put("localtitle", group.getGroupName());
					} else if (objGroup instanceof VersionGroup) {
						VersionGroup group = ((VersionGroup) objGroup);
						filterdata.put("localtitle", group.getGroupName());
					}
				} else {
					filterList.add(rename);
				}
			}
		}

		ret.put("filter", filterList);
		return ret;
	}

	/**
	 * Only called when COVER is allowed, which checkByIsList grants only for exactly one
	 * conflicting info.
	 */
	private String getCoveredIsid() {
		return listConflictViews.get(0).getInfoid();
	}

	/**
	 * Chooses the version target in order: the conflicting version group, then the first
	 * conflicting info (a SINGLE gives "infoid_ver" so a group is made around it, a version member
	 * gives its group), then the first matching attached info; an empty map when nothing fits.
	 */
	private Object getVersion() {
		Map<String, Object> ret = new HashMap<String, Object>();
		if (conflictVerGroup != null) {
			ret.put("vergroupid", conflictVerGroup.getId());
			return ret;
		}

		if (listConflictViews.size() > 0) {
			InfoType infoTypeConflict = listConflictViews.get(0).getInfoType();
			if (infoTypeConflict == InfoType.SINGLE) {
				ret.put("infoid_ver", listConflictViews.get(0).getInfoid());
				return ret;
			} else if (infoTypeConflict == InfoType.GROUP_VERSION) {
				ret.put("vergroupid", listConflictViews.get(0).getVerGroupId());
				return ret;
			}
		}
		List<Object> listRename = mapAttachCheck.get(InfoResolutionType.RENAME);
		if (listRename != null && !listRename.isEmpty()) {
			for (int i = 0; i < listRename.size(); i++) {
				HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
				Object objGroup = rename.get("group");
				if (objGroup != null) {
					continue;
				} else {

					String locattitle = rename.get("localtitle").toString();
					InfoSnippet info = (InfoSnippet) rename.get("info");
					if (info.getInfoType() == InfoType.SINGLE && locattitle.equals(title)) {
						ret.put("version", locattitle);
						ret.put("info_ver", info);
						return ret;
					} else if (info.getInfoType() == InfoType.GROUP_VERSION && locattitle.equals(title)) {
						ret.put("vergroupid", rename.get("vergroupid").toString());
						return ret;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the serial group to join under "sergroupid" and the next number under "serialno",
	 * one past the highest number already used in that group, e.g. numbers 1 and 3 give 4.
	 */
	private Object getSerialno() {
		Map<String, Object> ret = new HashMap<String, Object>();
		List<Integer> serList = new ArrayList<Integer>();
		int objser = 1;
		if (listConflictViews.size() > 0) {
			if (listConflictViews.get(0).getInfoType() == InfoType.GROUP_SERIAL) {
				ret.put("sergroupid", listConflictViews.get(0).getSerGroupId());
				List<InfoSelect> infoSelectBySerGroupId = ExplorerDataCache.getInstance().getInfosInGroup(
						listConflictViews.get(0).getSerGroupId());
				for (int i = 0; i < infoSelectBySerGroupId.size(); i++) {
					Integer ser = infoSelectBySerGroupId.get(i).getSerialno();
					if (ser != null && !serList.contains(ser)) {
						serList.add(ser);
					}
				}
			} else if (listConflictViews.get(0).getInfoType() == InfoType.SINGLE) {
				ret.put("serialno", 2);
				ret.put("infoid_ser", listConflictViews.get(0).getInfoid());
				return ret;
			}
		}
		// Numbers of the conflicting group come from the cache and from attached infos of the same
		// group.
		if (conflictSerGroup != null) {
			ret.put("sergroupid", conflictSerGroup.getId());
			List<InfoSelect> infoSelectBySerGroupId = ExplorerDataCache.getInstance().getInfosInGroup(conflictSerGroup.getId());
			for (int i = 0; i < infoSelectBySerGroupId.size(); i++) {
				Integer ser = infoSelectBySerGroupId.get(i).getSerialno();
				if (ser != null && !serList.contains(ser)) {
					serList.add(ser);
				}
			}
			List<Object> listRename = mapAttachCheck.get(InfoResolutionType.RENAME);
			if (listRename != null && !listRename.isEmpty()) {
				for (int i = 0; i < listRename.size(); i++) {
					HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
					Object objGroup = rename.get("group");
					if (objGroup != null) {
						continue;
					} else {
						InfoSnippet info = (InfoSnippet) rename.get("info");
						if (info.getInfoType() == InfoType.GROUP_SERIAL
								&& info.getSerialGroupId().equals(conflictSerGroup.getId())) {
							Integer ser = InfoSnippetHelper.getSerialnoByInfo(info);
							if (ser != null && !serList.contains(ser)) {
								serList.add(ser);
							}
						}
					}
				}
			}
		}
		List<Object> listRename = mapAttachCheck.get(InfoResolutionType.RENAME);
		if (listRename != null && !listRename.isEmpty()) {
			for (int i = 0; i < listRename.size(); i++) {
				HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
				Object objGroup = rename.get("group");
				if (objGroup != null) {
					continue;
				} else {
					String locattitle = rename.get("localtitle").toString();
					InfoSnippet info = (InfoSnippet) rename.get("info");
					// An attached SINGLE with the same title gets the same treatment as a stored
					// one, but is passed as the object under "info_ser".
					if (info.getInfoType() == InfoType.SINGLE && locattitle.equals(title)) {
						ret.put("serialno", 2);
						ret.put("info_ser", info);
						return ret;
					} else if (info.getInfoType() == InfoType.GROUP_SERIAL && locattitle.equals(title)) {
						ret.put("sergroupid", info.getSerialGroupId());
						Integer ser = (Integer) info.getMainstruct().get("serialno");
						if (ser != null && !serList.contains(ser)) {
							serList.add(ser);
						}
					}
				}
			}
		}

		// A matched group with no numbered member yet gets the saved info as number 1.
		if (serList.isEmpty() && conflictSerGroup != null) {
			ret.put("serialno", 1);
			ret.put("sergroupid", conflictSerGroup.getId());
			return ret;
		}
		// objser starts at 1, so an empty list with no group gives 2, and otherwise the result is
		// the maximum plus one.
		Collections.sort(serList);
		for (int i = 0; i < serList.size(); i++) {
			if (serList.get(i) > objser) {
				objser = serList.get(i);
			}
		}
		objser++;
		ret.put("serialno", objser);
		return ret;
	}

	public InfoSnippet getInfoSave() {
		return infoSave;
	}

	/**
	 * Replaces any earlier batch with the given infos as RENAME entries; a null or empty list
	 * leaves the current batch unchanged.
	 */
	@SuppressWarnings("unchecked")
	public void setAttachCheckInfos(List<InfoSnippet> attachCheckInfos) {
		if (attachCheckInfos != null && !attachCheckInfos.isEmpty()) {
			if (mapAttachCheck == null) {
				mapAttachCheck = new HashMap<InfoResolutionType, List<Object>>();
			} else {
				mapAttachCheck.clear();
			}
			List<Object> renames = mapAttachCheck.get(InfoResolutionType.RENAME);
			if (renames == null) {
				renames = new ArrayList<Object>();
				mapAttachCheck.put(InfoResolutionType.RENAME, renames);
			}
			for (int i = 0; i < attachCheckInfos.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("info", attachCheckInfos.get(i));
				map.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(attachCheckInfos.get(i)));
				// Group ids and numbers are stored so later steps can tell members of the saved
				// info's own group apart.
				if (attachCheckInfos.get(i).getInfoType() == InfoType.GROUP_SERIAL) {
					map.put("sergroupid", attachCheckInfos.get(i).getSerialGroupId());
					map.put("serialno", InfoSnippetHelper.getSerialnoByInfo(attachCheckInfos.get(i)));
				}
				if (attachCheckInfos.get(i).getInfoType() == InfoType.GROUP_VERSION) {
					map.put("vergroupid", attachCheckInfos.get(i).getVersionGroupId());
					map.put("version", InfoSnippetHelper.getVersionByInfo(attachCheckInfos.get(i)));
				}
				// HashMap equality compares contents, so an info whose entry equals one already in
				// the list is added once.
				if (!renames.contains(map)) {
					renames.add(map);
				}
			}
			return;
		} else {
			return;
		}
	}

	/**
	 * Resets all resolution state for the new info, so startCheck has to run again.
	 */
	public void setInfoSave(InfoSnippet infoSave) {
		this.infoSave = infoSave;
		initInfoCheck();
	}

	public void setGroupSave(Object groupSave) {
		this.groupSave = groupSave;
		initInfoGroupCheck();
	}

	public String getPath() {
		return path;
	}

	/**
	 * Stores the id as given, without the PipsUtil.getNodeId step used by the constructors.
	 */
	public void setNodeid(String nodeid) {
		this.path = nodeid;
	}

	public boolean isConflict() {
		return isConflict;
	}

	public Map<InfoResolutionType, Object> getMapResolutionData() {
		return mapResolutionData;
	}

	public Map<InfoResolutionType, Boolean> getMapResolutionType() {
		return mapResolutionType;
	}

	public SerialGroup getConflictSerGroup() {
		return conflictSerGroup;
	}

	public VersionGroup getConflictVerGroup() {
		return conflictVerGroup;
	}

	/**
	 * After a conflict is found, startCheck clears this list before returning, so it is empty
	 * here.
	 */
	public List<InfoSelect> getListConflictViews() {
		return listConflictViews;
	}

	/**
	 * Applies the chosen resolution to infoSave using the data from the last startCheck; returns
	 * false for null, a disabled type, or COVER and RENAME, which fall to the default branch.
	 */
	@SuppressWarnings("unchecked")
	public boolean resolutionConflict(InfoResolutionType irt) {
		if (irt == null) {
			return false;
		}
		if (!getMapResolutionType().get(irt)) {
			return false;
		}
		boolean ret = false;
		switch (irt) {
		case COPY:
			// Writes the computed copy name into the main struct under the title key of the info's
			// template.
			String localTitleKey = InfoSnippetHelper.getLocalTitleKey(infoSave.getIstemplate());
			infoSave.getMainstruct().put(localTitleKey, getMapResolutionData().get(InfoResolutionType.COPY).toString());
			ret = true;
			break;
		// The keys of the MERGE2GROUP data, set by getSerialno, decide how the info joins a group.
		case MERGE2GROUP:
			Map<String, Object> mapdata = (Map<String, Object>) getMapResolutionData().get(InfoResolutionType.MERGE2GROUP);
			MainStruct maincontent = infoSave.getMainstruct();
			maincontent.put("serialno", mapdata.get("serialno"));
			Object objSergroupid = mapdata.get("sergroupid");
			// Joining an existing serial group clears the version fields so the info is not in
			// both group kinds.
			if (objSergroupid != null) {
				infoSave.setSerialGroupId(objSergroupid.toString());
				maincontent.put("version", "");
				infoSave.setVersionGroupId("");
				ret = true;
			} else {
				// The conflict was a stored SINGLE: it is loaded, wrapped in a new serial group as
				// number 1 and updated, then the saved info joins that group.
				if (mapdata.get("infoid_ser") != null) {
					String infoidSer = mapdata.get("infoid_ser").toString();
					InfoSnippet infoSer = ExplorerPipsManager.getInstance().getInfoSnippet(infoidSer, "");
					String defaultSerialGroup = createDefaultSerialGroup(infoSer);
					// Group creation returned nothing, so the method returns false.
					if (defaultSerialGroup == null || defaultSerialGroup.isEmpty()) {
						break;
					}
					infoSave.setSerialGroupId(defaultSerialGroup);
					maincontent.put("version", "");
					infoSave.setVersionGroupId("");
					ret = true;
					break;
				}
				// The clash was an attached, unsaved info: it gets a new group and number 1 in
				// place, without an update call here.
				Object objInfoSer = mapdata.get("info_ser");
				if (objInfoSer != null) {
					InfoSnippet cacheInfo = (InfoSnippet) objInfoSer;
					{
						SerialGroup group = new SerialGroup();
						group.setNodeid(cacheInfo.getNodeid());
						group.setGroupName(InfoSnippetHelper.getLocalTitleByInfo(cacheInfo));
						String createSerialGroup = ExplorerInfoGroupManager.getInstance().createSerialGroup(group);
						cacheInfo.setSerialGroupId(createSerialGroup);
						cacheInfo.getMainstruct().put("serialno", 1);
						infoSave.setSerialGroupId(createSerialGroup);
						maincontent.put("version", "");
						infoSave.setVersionGroupId("");
						ret = true;
					}
				}
			}
			break;
		// The keys of the VERSION data, set by getVersion, decide the target version group; each
		// path ends in handleVersion for the label.
		case VERSION:
			Map<String, Object> mapdata2 = (Map<String, Object>) getMapResolutionData().get(InfoResolutionType.VERSION);
			Object objVergroupid = mapdata2.get("vergroupid");
			if (objVergroupid != null) {
				infoSave.setVersionGroupId(objVergroupid.toString());
				handleVersion(objVergroupid.toString());
				ret = true;
			} else {
				// A stored SINGLE is wrapped in a new version group first, as in the serial case.
				if (mapdata2.get("infoid_ver") != null) {
					String infoidVer = mapdata2.get("infoid_ver").toString();
					InfoSnippet infoVer = ExplorerPipsManager.getInstance().getInfoSnippet(infoidVer, "");
					String defaultVerGroup = createDefaultVersionGroup(infoVer);
					if (defaultVerGroup == null || defaultVerGroup.isEmpty()) {
						break;
					}
					infoSave.setVersionGroupId(defaultVerGroup);
					handleVersion(defaultVerGroup);
					ret = true;
					break;
				}
				// An attached SINGLE gets a new version group and takes its own title as its
				// version label.
				Object objInfoVer = mapdata2.get("info_ver");
				if (objInfoVer != null) {
					InfoSnippet cacheInfo = (InfoSnippet) objInfoVer;
					{
						VersionGroup group = new VersionGroup();
						group.setNodeid(cacheInfo.getNodeid());
						group.setGroupName(InfoSnippetHelper.getLocalTitleByInfo(cacheInfo));
						String createVersionGroup = ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
						cacheInfo.setVersionGroupId(createVersionGroup);
						cacheInfo.getMainstruct().put("version", InfoSnippetHelper.getLocalTitleByInfo(cacheInfo));
						infoSave.setVersionGroupId(createVersionGroup);
						handleVersion(createVersionGroup);
						ret = true;
					}
				}
			}
			break;
		default:
			break;
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	private void handleVersion(String verid) {
		MainStruct maincontent = infoSave.getMainstruct();
		Map<String, Object> renameData = (Map<String, Object>) getMapResolutionData().get(InfoResolutionType.RENAME);
		List<Object> listFilter = (List<Object>) renameData.get("filter");
		List<String> existVersion = new ArrayList<String>();
		// With nothing in use the first label is taken.
		if (listFilter.isEmpty()) {
			maincontent.put("version", getDefaultVersion(existVersion, 1));
		} else {
			for (int i = 0; i < listFilter.size(); i++) {
				HashMap<String, Object> existTopic = (HashMap<String, Object>) listFilter.get(i);
				if (existTopic.get("vergroupid") != null) {
					if (verid.equals(existTopic.get("vergroupid").toString())) {
						Object verObj = existTopic.get("version");
						if (verObj != null) {
							existVersion.add(verObj.toString());
						}
					}
				}
			}
			maincontent.put("version", getDefaultVersion(existVersion, 1));
		}
		// A versioned info carries serial number 0 and no serial group.
		maincontent.put("serialno", 0);
		infoSave.setSerialGroupId("");
	}

	/**
	 * Builds a fixed prefix followed by num and recurses with num + 1 while the label is taken,
	 * e.g. labels for 1 and 2 taken gives the label for 3.
	 */
	private String getDefaultVersion(List<String> existTitle, int num) {
		String ret;
		ret = "版本" + num;
		for (int i = 0; i < existTitle.size(); i++) {
			if (ret.equals(existTitle.get(i))) {
				return getDefaultVersion(existTitle, ++num);
			}
		}
		return ret;
	}

	/**
	 * Puts info into a new serial group named after its title, as number 1, and updates it;
	 * returns "" when info is null, already in a serial group, or creation returns no id.
	 */
	public String createDefaultSerialGroup(InfoSnippet info) {
		if (info == null) {
			return "";
		}
		if (info.getSerialGroupId() != null && !info.getSerialGroupId().isEmpty()) {
			return "";
		}
		SerialGroup group = new SerialGroup();
		group.setNodeid(info.getNodeid());
		group.setGroupName(InfoSnippetHelper.getLocalTitleByInfo(info));
		String createSerialGroup = ExplorerInfoGroupManager.getInstance().createSerialGroup(group);
		if (createSerialGroup == null || createSerialGroup.isEmpty()) {
			return "";
		}
		info.setSerialGroupId(createSerialGroup);
		info.getMainstruct().put("serialno", 1);
		ExplorerPipsManager.getInstance().updateInfoSnippet(info, "OriExplorer");
		return createSerialGroup;
	}

	/**
	 * Same as createDefaultSerialGroup for a version group, naming the group and the first version
	 * after getLocaltitle.
	 */
	public String createDefaultVersionGroup(InfoSnippet info) {
		if (info == null) {
			return "";
		}
		if (info.getVersionGroupId() != null && !info.getVersionGroupId().isEmpty()) {
			return "";
		}
		VersionGroup group = new VersionGroup();
		group.setNodeid(info.getNodeid());
		group.setGroupName(info.getLocaltitle());
		String createVersionGroup = ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
		if (createVersionGroup == null || createVersionGroup.isEmpty()) {
			return "";
		}
		info.setVersionGroupId(createVersionGroup);
		info.getMainstruct().put("version", info.getLocaltitle());
		ExplorerPipsManager.getInstance().updateInfoSnippet(info, "OriExplorer");
		return createVersionGroup;
	}

}
