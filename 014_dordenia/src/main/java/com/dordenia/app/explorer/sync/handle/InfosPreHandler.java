/*
 * Applies incoming sync records to working maps of groups and infos taken from ExplorerDataCache,
 * then finds and settles name and version clashes before saving. preSave is called once per
 * record. It edits the maps and notes which group and info ids were added or changed.
 * checkAndSolveConflict must run after all records are fed in. It renames clashing objects,
 * detaches infos whose group sits on another node, and lists groups with fewer than two members
 * for automatic deletion. Callers then read the outcome through getNameConflictRecord,
 * getNeedAutoDelGroupIds, getGroupJson and getInfoSelectJson.
 */
package com.dordenia.app.explorer.sync.handle;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.sync.model.DataType;
import com.dordenia.app.explorer.sync.model.SyncUpdRecord;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InfosPreHandler {
    private static final Pattern nodeCopyNamePattern = Pattern.compile("^（副本([1-9]\\d*)）*+");
    /**
     * Used by getInfoCopyName: group 2 captures the copy index inside an existing copy suffix at
     * the end of a name.
     */
    private static final Pattern infoCopyNamePattern = Pattern.compile("^*+( - 副本 （([1-9]\\d*))）$");
    /**
     * Used by getVersionCopyName: group 2 captures the number after a trailing underscore.
     */
    private static final Pattern versionCopyNamePattern = Pattern.compile("^*+(_([1-9]\\d*))$");

    private SyncDataGetter dataGetter = SyncDataGetter.getInstance();

    /**
     * Group JSON keyed by group id, fetched once when this handler is built; preSave edits it and
     * the conflict checks read it, so later records see the effect of earlier ones.
     */
    private Map<String, JSONObject> groupJsonCache = ExplorerDataCache.getInstance().copyGroupJsonCache();
    /**
     * Consulted only when a GROUP_NODE upsert names a group missing from the live map; that group
     * is then put back into the live map.
     */
    private Map<String, JSONObject> groupJsonCacheTrashed = ExplorerDataCache.getInstance().copyTrashedGroupJsonCache();
    /**
     * Info JSON keyed by info id; holds the node, title and version or serial group fields that
     * every conflict check compares.
     */
    private Map<String, JSONObject> infoSelectJsonCache = ExplorerDataCache.getInstance().copyInfoSelectJsonCache();
    /**
     * Consulted only when an INFO_NODE upsert names an info missing from the live map; that info
     * is then put back into the live map.
     */
    private Map<String, JSONObject> infoSelectJsonCacheTrashed = ExplorerDataCache.getInstance().copyTrashedInfoSelectJsonCache();

    /**
     * Records applied without an exception, keyed by data id; a later record with the same id
     * replaces the earlier one.
     */
    private Map<String, SyncUpdRecord> doneRecords = new HashMap<>();

    /**
     * Ids touched by upserts; checkAndSolveConflict skips any id whose JSON is no longer in the
     * live map.
     */
    private Set<String> needCheckGroupIds = new HashSet<>();
    private Set<String> needCheckInfoIds = new HashSet<>();



    /**
     * Keyed by the id whose check found a clash, or by the group an info had to leave; holds the
     * renames and removals that callers read back.
     */
    private Map<String, NameConflictRecord> nameConflictRecordMap = new HashMap<>();

    /**
     * Appended by checkAndSolveConflict and never cleared, so a second call can list the same
     * group again.
     */
    private List<String> needAutoDelGroupIds = new ArrayList<>();

    /**
     * Dispatches on data type and on delete versus upsert. Missing targets throw before the record
     * reaches doneRecords. For INFO_GROUP, only a successful add is recorded. Other data types are
     * ignored.
     */
    public void preSave(SyncUpdRecord record, JSONObject data) throws Exception {
        switch (record.getDataType()) {
            case GROUP: {
                String groupId = record.getDataId();
                JSONObject groupJson = groupJsonCache.get(groupId);
                // Deleting a group also detaches every live info whose serial or version group id
                // names it, and records a new title for each so the info keeps a distinct name
                // outside the group.
                if (record.isDeleteType()) {
                    groupJsonCache.remove(groupId);

                    for (Map.Entry<String, JSONObject> entry : infoSelectJsonCache.entrySet()) {
                        String infoGroupId = getGroupId(entry.getValue());
                        if (infoGroupId != null && infoGroupId.equals(groupId)) {
                            NameConflictRecord conflictRecord = nameConflictRecordMap.get(groupId);
                            if (conflictRecord == null) {
                                // The node id comes from the group when it is still known,
                                // otherwise from the first member info met.
                                conflictRecord = new NameConflictRecord(groupJson != null ?
                                        groupJson.optString("nodeid") : entry.getValue().optString("nodeid"));
                                nameConflictRecordMap.put(groupId, conflictRecord);
                            }
                            // The title must be built before versionname is cleared on the next
                            // lines, because getNewInfoTitleOutGroup reads versionname.
                            conflictRecord.needRemoveFromGroup.put(entry.getKey(), getNewInfoTitleOutGroup(groupJson, entry.getValue()));
                            // Clearing all four fields makes getGroupId return null for this info
                            // from now on.
                            entry.getValue().put("versiongroupid", "");
                            entry.getValue().put("versionname", "");
                            entry.getValue().put("serialgroupid", "");
                            entry.getValue().put("serialno", 0);
                        }
                    }
                } else {
                    // An unseen group gets an empty object; the converted record fields are then
                    // added into it through append.
                    if (groupJson == null) {
                        groupJson = new JSONObject();
                        groupJsonCache.put(groupId, groupJson);
                    }

                    groupJson.append(SyncDataConverter.getGroupLocalData(data));
                    needCheckGroupIds.add(groupId);
                }

                doneRecords.put(record.getDataId(), record);
                break;
            }
            case GROUP_NODE: {
                // The group id is decoded from the composite data id of the node record.
                String groupId = SyncDataUtils.getGroupIdFromDataId(record.getDataId(), DataType.GROUP_NODE);
                JSONObject groupJson = groupJsonCache.get(groupId);
                if (groupJson != null) {
                    // nodeid is cleared only when the record names the group's current node, so a
                    // delete for an older node leaves a newer assignment alone.
                    if (record.isDeleteType()) {
                        String nodeIdOld = groupJson.optString("nodeid");
                        String nodeIdFromDataId = SyncDataUtils.getNodeIdFromDataId(record.getDataId(), DataType.GROUP_NODE);
                        if (nodeIdOld != null && nodeIdFromDataId.equals(nodeIdOld)) {
                            groupJson.remove("nodeid");
                        }
                    } else {
                        groupJson.put("nodeid", data.opt("nodeid"));
                        needCheckGroupIds.add(groupId);
                    }
                } else {
                    // The group is not live: an upsert restores it from the trash with its new
                    // node, and a delete for a trashed group changes nothing but still counts as
                    // done.
                    groupJson = groupJsonCacheTrashed.get(groupId);
                    if (groupJson != null) {
                        if (!record.isDeleteType()) {
                            groupJson.put("nodeid", data.opt("nodeid"));
                            groupJsonCache.put(groupId, groupJson);
                            needCheckGroupIds.add(groupId);
                        }
                    } else {
                        // Neither live nor trashed: the exception leaves the record out of
                        // doneRecords.
                        throw new Exception("update group node, not found group :" + groupId);
                    }
                }

                doneRecords.put(record.getDataId(), record);
                break;
            }
            case INFOPIECE: {
                String infoId = record.getDataId();
                JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
                if (record.isDeleteType()) {
                    // An info delete only drops the entry; unlike a group delete, nothing else is
                    // updated.
                    infoSelectJsonCache.remove(infoId);
                } else {
                    if (infoSelectJson == null) {
                        infoSelectJson = new JSONObject();
                        infoSelectJsonCache.put(infoId, infoSelectJson);
                    }

                    infoSelectJson.append(SyncDataConverter.getInfoPieceLocalData(data));
                    needCheckInfoIds.add(infoId);
                }

                doneRecords.put(record.getDataId(), record);
                break;
            }
            case INFO_NODE: {
                String infoId = SyncDataUtils.getInfoIdFromDataId(record.getDataId(), DataType.INFO_NODE);
                JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
                if (infoSelectJson != null) {
                    // Same guard as for group nodes: only a delete for the info's current node
                    // clears it.
                    if (record.isDeleteType()) {
                        String nodeIdOld = infoSelectJson.optString("nodeid");
                        String nodeIdFromDataId = SyncDataUtils.getNodeIdFromDataId(record.getDataId(), DataType.INFO_NODE);
                        if (nodeIdOld != null && nodeIdFromDataId.equals(nodeIdOld)) {
                            infoSelectJson.remove("nodeid");
                        }
                    } else {
                        infoSelectJson.put("nodeid", data.opt("nodeid"));
                        needCheckInfoIds.add(infoId);
                    }
                } else {
                    // The info is not live: an upsert restores it from the trash with its new
                    // node, and a delete for a trashed info is a no-op.
                    infoSelectJson = infoSelectJsonCacheTrashed.get(infoId);
                    if (infoSelectJson != null) {
                        if (!record.isDeleteType()) {
                            infoSelectJson.put("nodeid", data.opt("nodeid"));
                            infoSelectJsonCache.put(infoId, infoSelectJson);
                            needCheckInfoIds.add(infoId);
                        }
                    } else {
                        throw new Exception("update info node, not found info :" + infoId);
                    }
                }

                doneRecords.put(record.getDataId(), record);
                break;
            }
            case INFO_GROUP: {
                String infoId = SyncDataUtils.getInfoIdFromDataId(record.getDataId(), DataType.INFO_GROUP);
                JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
                if (infoSelectJson != null) {
                    if (record.isDeleteType()) {
                        String groupIdOld = getGroupId(infoSelectJson);
                        String groupIdFromDataId = SyncDataUtils.getGroupIdFromDataId(record.getDataId(), DataType.INFO_GROUP);
                        // The membership is cleared only when the record names the group the info
                        // is in now, by the same lookup as getGroupId.
                        if (groupIdOld != null && groupIdFromDataId.equals(groupIdOld)) {
                            infoSelectJson.put("versiongroupid", "");
                            infoSelectJson.put("versionname", "");
                            infoSelectJson.put("serialgroupid", "");
                            infoSelectJson.put("serialno", 0);

                            needCheckInfoIds.add(infoId);
                        }
                    } else {
                        // Adding an info to a group needs the group to be live and to sit on the
                        // same node as the info; otherwise one of the exceptions below is thrown.
                        String groupId = data.optString("groupid");
                        JSONObject groupJson = getGroupJson(groupId);
                        if (groupJson != null) {
                            if (infoSelectJson.optString("nodeid").equals(groupJson.optString("nodeid"))) {
                                if (!groupJson.has("serialgroupid")) { // 　组为 版本组
                                    // The other group kind's fields are cleared in each branch, so
                                    // an info belongs to at most one group; a version group copies
                                    // versionname, and a serial group takes serialno from sortno.
                                    infoSelectJson.put("versiongroupid", groupId);
                                    infoSelectJson.put("versionname", data.opt("versionname"));
                                    infoSelectJson.put("serialgroupid", "");
                                    infoSelectJson.put("serialno", 0);
                                } else { // 　组为序列组
                                    infoSelectJson.put("versiongroupid", "");
                                    infoSelectJson.put("versionname", "");
                                    infoSelectJson.put("serialgroupid", groupId);
                                    infoSelectJson.put("serialno", data.optInt("sortno"));
                                }

                                needCheckInfoIds.add(infoId);
                                doneRecords.put(record.getDataId(), record);
                            } else {
                                throw new Exception("add info to group, not one nodeid :" + record.getDataId());
                            }
                        } else {
                            throw new Exception("update info group, not found group :" + groupId);
                        }
                    }
                } else {
                    throw new Exception("update info group, not found info :" + infoId);
                }


                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Serial membership wins over version membership, and empty strings count as absent. Example:
     * serialgroupid "" with versiongroupid "g1" returns "g1"; both empty returns null.
     */
    private String getGroupId(JSONObject json) {
        String groupId = json.optString("serialgroupid", null);
        if (groupId != null && !groupId.isEmpty()) {
            return groupId;
        }
        groupId = json.optString("versiongroupid", null);
        if (groupId != null && !groupId.isEmpty()) {
            return groupId;
        }

        return null;
    }


    /**
     * A non-empty version name gives title_version. Otherwise the title gets the info's position
     * in the group's comma-separated infoids. Example: infoids "a,b,c" with info "b" gives indexOf
     * 2, one comma before it, index 2, so title_2. The first id (indexOf 0) or an id not found
     * returns the plain title.
     */
    private String getNewInfoTitleOutGroup(JSONObject groupJson, JSONObject infoJson) {
        String versionName = infoJson.optString("versionname");
        if (!versionName.isEmpty()) {
            return infoJson.optString("localtitle") + "_" + versionName;
        }

        if (groupJson != null) {
            String infoIds = groupJson.optString("infoids");
            int infoIndex = 1, indexOf = infoIds.indexOf(infoJson.optString("infoid"));
            if (indexOf > 0) {
                for (int i = 0; i < indexOf; i++) {
                    if (infoIds.charAt(i) == ',') {
                        infoIndex++;
                    }
                }

                return infoJson.optString("localtitle") + "_" + infoIndex;
            }
        }
        return infoJson.optString("localtitle");
    }

    /**
     * An object whose infoid is null counts as a group. A group with a null versiongroupid takes
     * the serial group name; otherwise it takes the version group name.
     */
    private void renameObject(JSONObject o, String newName) throws JSONException {
        if (o.isNull("infoid")) {
            o.put(o.isNull("versiongroupid") ? "serialgroupname" : "versiongroupname", newName);
        } else {
            o.put("localtitle", newName);
        }
    }

    /**
     * Each pass finds one live group or info on the same node whose name equals one of o's names.
     * It renames that other object, not o, to the next copy name derived from o's name. It raises
     * the copy number until the renamed object clashes with nothing, then logs the rename under
     * id. The loop ends once o has no clash left.
     */
    private void checkName(String id, String name, JSONObject o, String nodeId) throws JSONException {
        JSONObject nameConflictOne = getNameConflictOne(o, nodeId);
        while (nameConflictOne != null) {
            String newName = getInfoCopyName(name);
            renameObject(nameConflictOne, newName);
            while (getNameConflictOne(nameConflictOne, nodeId) != null) {
                newName = getInfoCopyName(newName);
                renameObject(nameConflictOne, newName);
            }

            NameConflictRecord record = nameConflictRecordMap.get(id);
            if (record == null) {
                record = new NameConflictRecord(nodeId);
                nameConflictRecordMap.put(id, record);
            }

            if (nameConflictOne.isNull("infoid")) {
                // A group rename is keyed by the renamed group's own version or serial group id,
                // whichever kind it is.
                record.getGroupRenames().put(nameConflictOne.optString(nameConflictOne.isNull("versiongroupid") ? "serialgroupid" : "versiongroupid"), newName);
            } else {
                record.getInfoRenames().put(nameConflictOne.optString("infoid"), newName);
            }

            nameConflictOne = getNameConflictOne(o, nodeId);
        }
    }

    /**
     * Each pass finds another info in o's version or serial group with the same version name. It
     * renames that info's version, raises the suffix until the new name is unique in the group,
     * and logs it under id.
     */
    private void checkVersion(String id, String name, JSONObject o, String nodeId) throws JSONException {
        JSONObject versionConflictInfo = getVersionConflictInfo(o);
        while (versionConflictInfo != null) {
            String newVersion = getVersionCopyName(name);
            versionConflictInfo.put("versionname", newVersion);
            while (getVersionConflictInfo(versionConflictInfo) != null) {
                newVersion = getVersionCopyName(newVersion);
                versionConflictInfo.put("versionname", newVersion);
            }

            NameConflictRecord record = nameConflictRecordMap.get(id);
            if (record == null) {
                record = new NameConflictRecord(nodeId);
                nameConflictRecordMap.put(id, record);
            }

            record.getVersionRenames().put(versionConflictInfo.optString("infoid"), newVersion);

            versionConflictInfo = getVersionConflictInfo(o);
        }
    }

    /**
     * Groups are checked first, then infos by title and version. Infos on a different node from
     * their group are detached next. Member counts come last, so detached infos do not count
     * toward keeping a group.
     */
    public void checkAndSolveConflict() throws Exception {
        for (String groupId : needCheckGroupIds) {
            JSONObject groupJson = groupJsonCache.get(groupId);
            if (groupJson == null) {
                continue;
            }
            String nodeId = groupJson.optString("nodeid");
            // A group's name is read from serialgroupname when versiongroupid is null, else from
            // versiongroupname, the same rule as renameObject.
            String groupName = groupJson.optString(groupJson.isNull("versiongroupid") ?
                    "serialgroupname" : "versiongroupname");

            checkName(groupId, groupName, groupJson, nodeId);
        }

        for (String infoId : needCheckInfoIds) {
            JSONObject infoJson = infoSelectJsonCache.get(infoId);
            if (infoJson == null) {
                continue;
            }
            String nodeId = infoJson.optString("nodeid");
            String infoName = infoJson.optString("localtitle");

            checkName(infoId, infoName, infoJson, nodeId);

            // Only infos with a non-empty versionname, that is members of a version group, get a
            // version check.
            String versionName = infoJson.optString("versionname", null);
            if (versionName != null && !versionName.isEmpty()) {
                checkVersion(infoId, versionName, infoJson, nodeId);
            }
        }

        // Maps info id to group id, only for infos whose group is live and on the same node.
        Map<String, String> infoGroupIds = new HashMap<>();
        for (Map.Entry<String, JSONObject> entry : infoSelectJsonCache.entrySet()) {
            String infoGroupId = getGroupId(entry.getValue());
            if (infoGroupId != null) {
                JSONObject groupJson = groupJsonCache.get(infoGroupId);
                if (groupJson != null) {
                    // An info whose group sits on another node is detached just as in a group
                    // delete, with a recorded title outside the group.
                    if (!groupJson.optString("nodeid").equals(entry.getValue().optString("nodeid"))) {
                        NameConflictRecord conflictRecord = nameConflictRecordMap.get(infoGroupId);
                        if (conflictRecord == null) {
                            conflictRecord = new NameConflictRecord(groupJson.optString("nodeid"));
                            nameConflictRecordMap.put(infoGroupId, conflictRecord);
                        }
                        conflictRecord.needRemoveFromGroup.put(entry.getKey(), getNewInfoTitleOutGroup(groupJson, entry.getValue()));
                        entry.getValue().put("versiongroupid", "");
                        entry.getValue().put("versionname", "");
                        entry.getValue().put("serialgroupid", "");
                        entry.getValue().put("serialno", 0);
                    } else {
                        infoGroupIds.put(entry.getKey(), infoGroupId);
                    }
                }
            }
        }

        // Every live group with fewer than two counted members, zero included, is queued. Example:
        // a group holding one info on its node gets infoCount 1 and is listed.
        for (Map.Entry<String, JSONObject> entry : groupJsonCache.entrySet()) {
            String groupId = entry.getKey();
            int infoCount = 0;
            for (String infoGroupId : infoGroupIds.values()) {
                if (infoGroupId.equals(groupId)) {
                    infoCount++;
                }
            }

            if (infoCount < 2) {
                needAutoDelGroupIds.add(groupId);
            }
        }
    }

    /**
     * Returns the live list, which stays empty until checkAndSolveConflict has run.
     */
    public List<String> getNeedAutoDelGroupIds() {
        return needAutoDelGroupIds;
    }

    /**
     * Group clashes are looked for before info clashes, and the first match is returned.
     */
    private JSONObject getNameConflictOne(JSONObject o, String nodeId) {
        JSONObject nameConflictGroup = getNameConflictGroup(o, nodeId);
        if (nameConflictGroup != null) {
            return nameConflictGroup;
        }

        JSONObject nameConflictInfo = getNameConflictInfo(o, nodeId);
        if (nameConflictInfo != null) {
            return nameConflictInfo;
        }

        return null;
    }

    /**
     * Both strings must be non-null and non-empty to match; a null str2 fails at equals before
     * isEmpty is reached. Example: ("", "") gives false, so missing fields never cause a clash.
     */
    private boolean equalStrs(String str1, String str2) {
        return str1 != null && !str1.isEmpty() && str1.equals(str2) && !str2.isEmpty();
    }

    /**
     * Skips any group whose id equals o's version or serial group id. This leaves out o itself
     * when o is a group holding its own id, and an info's own group. It then compares each of o's
     * three name fields with the group names on o's node.
     */
    private JSONObject getNameConflictGroup(JSONObject o, String nodeId) {
        for (Map.Entry<String, JSONObject> entry : groupJsonCache.entrySet()) {
            if (equalStrs(o.optString("versiongroupid", null), entry.getKey()) ||
                    equalStrs(o.optString("serialgroupid", null), entry.getKey()) ) {
                continue;
            }

            // opt returns the stored object, so only a stored value equal to the node id string
            // matches.
            if (nodeId.equals(entry.getValue().opt("nodeid"))) {
                String compareGroupName = entry.getValue().optString(
                        entry.getValue().isNull("versiongroupid") ? "serialgroupname" : "versiongroupname", null);
                if (equalStrs(o.optString("versiongroupname", null), compareGroupName)) {
                    return entry.getValue();
                }

                if (equalStrs(o.optString("serialgroupname", null), compareGroupName)) {
                    return entry.getValue();
                }

                if (equalStrs(o.optString("localtitle", null), compareGroupName)) {
                    return entry.getValue();
                }
            }
        }

        return null;
    }

    /**
     * Skips o itself and every info in the same version or serial group as o, so titles within one
     * group are not compared here.
     */
    private JSONObject getNameConflictInfo(JSONObject o, String nodeId) {
        for (Map.Entry<String, JSONObject> entry : infoSelectJsonCache.entrySet()) {
            if (equalStrs(o.optString("infoid", null), entry.getKey()) ||
                    equalStrs(o.optString("versiongroupid", null), entry.getValue().optString("versiongroupid", null)) ||
                    equalStrs(o.optString("serialgroupid", null), entry.getValue().optString("serialgroupid", null)) ) {
                continue;
            }

            if (nodeId.equals(entry.getValue().opt("nodeid"))) {
                String compareInfoName = entry.getValue().optString("localtitle", null);
                if (equalStrs(o.optString("versiongroupname", null), compareInfoName)) {
                    return entry.getValue();
                }

                if (equalStrs(o.optString("serialgroupname", null), compareInfoName)) {
                    return entry.getValue();
                }

                if (equalStrs(o.optString("localtitle", null), compareInfoName)) {
                    return entry.getValue();
                }
            }
        }

        return null;
    }

    /**
     * Version clashes are looked for only inside o's version or serial group, and the node is not
     * compared.
     */
    private JSONObject getVersionConflictInfo(JSONObject o) {
        for (Map.Entry<String, JSONObject> entry : infoSelectJsonCache.entrySet()) {
            if (equalStrs(o.optString("infoid", null), entry.getKey())) {
                continue;
            }

            if ((equalStrs(o.optString("versiongroupid", null), entry.getValue().optString("versiongroupid", null)) ||
                    equalStrs(o.optString("serialgroupid", null), entry.getValue().optString("serialgroupid", null))) &&
                    equalStrs(o.optString("versionname", null), entry.getValue().optString("versionname", null))) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * With a match, group 2 is parsed and raised by one, the whole match's length is cut from the
     * end, and the new suffix is added; with no match, the copy suffix numbered 1 is appended. An
     * index past int range makes parseInt throw NumberFormatException.
     */
    private static String getInfoCopyName(String srcName) {
        Matcher matcher = infoCopyNamePattern.matcher(srcName);
        String newCopy = null;
        if (matcher.find()) {
            String copyIndex = matcher.group(2);
            newCopy = srcName.substring(0, srcName.length() - matcher.group(0).length()) +
                    " - 副本 （" + (Integer.parseInt(copyIndex) + 1) + "）";
        } else {
            newCopy = srcName + " - 副本 （1）";
        }

        return newCopy;
    }

    /**
     * Same scheme with an underscore. Example with no match: "v2" becomes "v2_1". An oversized
     * index throws NumberFormatException.
     */
    private static String getVersionCopyName(String srcName) {
        Matcher matcher = versionCopyNamePattern.matcher(srcName);
        String newCopy = null;
        if (matcher.find()) {
            String copyIndex = matcher.group(2);
            newCopy = srcName.substring(0, srcName.length() - matcher.group(0).length()) +
                    "_" + (Integer.parseInt(copyIndex) + 1);
        } else {
            newCopy = srcName +  "_1";
        }

        return newCopy;
    }

    /**
     * Returns the working object, so it reflects every preSave change and rename.
     */
    public JSONObject getGroupJson(String groupId) {
        return groupJsonCache.get(groupId);
    }

    public JSONObject getInfoSelectJson(String infoId) {
        return infoSelectJsonCache.get(infoId);
    }

    /**
     * Null when no clash or detachment was logged under this id.
     */
    public NameConflictRecord getNameConflictRecord(String id) {
        return nameConflictRecordMap.get(id);
    }

    /**
     * Inner, non-static class, so it can only be built through an InfosPreHandler instance. Each
     * map goes from an id to a new name, and the node id is fixed when the record is created.
     */
    public class NameConflictRecord {
        private Map<String, String> groupRenames;
        /**
         * Info id to the title the info gets once it leaves the group.
         */
        private Map<String, String> needRemoveFromGroup;
        private Map<String, String> infoRenames;
        private Map<String, String> versionRenames;
        private String nodeId;

        public NameConflictRecord(String nodeId) {
            this.groupRenames = new HashMap<>();
            this.needRemoveFromGroup = new HashMap<>();
            this.infoRenames = new HashMap<>();
            this.versionRenames = new HashMap<>();
            this.nodeId = nodeId;
        }

        public Map<String, String> getGroupRenames() {
            return groupRenames;
        }

        public Map<String, String> getInfoRenames() {
            return infoRenames;
        }

        public Map<String, String> getVersionRenames() {
            return versionRenames;
        }

        public Map<String, String> getNeedRemoveFromGroup() {
            return needRemoveFromGroup;
        }

        public String getNodeId() {
            return nodeId;
        }
    }

}
