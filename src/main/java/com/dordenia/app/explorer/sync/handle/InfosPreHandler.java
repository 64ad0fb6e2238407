/*
 * Applies a batch of incoming sync records to working maps of groups (version and classification
 * groups) and infos taken from ExplorerDataCache, then resolves the naming problems the batch
 * creates before the real update runs. Each record goes through preSave, which edits the maps and
 * queues affected ids; afterwards checkAndSolveConflict renames clashing names on the same node,
 * detaches infos whose group sits on another node, and lists groups left with fewer than two
 * infos. Each rename and detachment is stored in a NameConflictRecord keyed by a group or info id,
 * which callers read back through getNameConflictRecord. A node delete passes its consistency
 * check through addToDeleteFromNodeIdList only if that call was made before the delete record
 * reaches preSave.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 智能合并预操作辅助类，在正式执行批量更新前, 先校验并解决命名冲突
 */
public class InfosPreHandler {
    // 副本命名的解析：（副本N）前缀、 - 副本 （N）后缀、_N 后缀
    private final static Pattern nodeCopyNamePattern = Pattern.compile("^（副本([1-9]\\d*)）*+");
    private final static Pattern infoCopyNamePattern = Pattern.compile("^*+( - 副本 （([1-9]\\d*))）$");
    private final static Pattern versionCopyNamePattern = Pattern.compile("^*+(_([1-9]\\d*))$");
    private SyncDataGetter dataGetter = SyncDataGetter.getInstance();
    /**
     * Live groups keyed by group id; preSave and the conflict passes edit these JSONObjects in
     * place.
     */
    private Map<String, JSONObject> groupJsonCache;
    /**
     * Trashed groups, read only when a non-delete node record arrives for a group that is not
     * live, which puts it back into groupJsonCache.
     */
    private Map<String, JSONObject> groupJsonCacheTrashed;
    /**
     * Live infos keyed by info id; each entry links to at most one group through serialgroupid or
     * versiongroupid.
     */
    private Map<String, JSONObject> infoSelectJsonCache;
    private Map<String, JSONObject> infoSelectJsonCacheTrashed;
    /**
     * Records preSave has finished, keyed by data id, so a later record with the same id replaces
     * the earlier one.
     */
    private Map<String, SyncUpdRecord> doneRecords = new HashMap<>();
    /**
     * Sets, so an id queued by several records is checked only once by checkAndSolveConflict.
     */
    private Set<String> needCheckGroupIds = new HashSet<>();
    private Set<String> needCheckInfoIds = new HashSet<>();
    /**
     * Keyed by the id whose check or deletion caused the change, which is either a group id or an
     * info id.
     */
    private Map<String, NameConflictRecord> nameConflictRecordMap = new HashMap<>();
    // 资料少于两个的版本，自动删除
    private List<String> needAutoDelGroupIds = new ArrayList<>();
    // 删除资料时记录的资料id与节点id，删除节点时据此校验
    private Map<String, List<String>> deleteFromNodeIdList = new HashMap<>();

    public InfosPreHandler() {
        // All four maps are fixed when the handler is built, so a handler sees the cache as it was
        // at construction plus its own edits.
        groupJsonCache = ExplorerDataCache.getInstance().copyGroupJsonCache();
        groupJsonCacheTrashed = ExplorerDataCache.getInstance().copyTrashedGroupJsonCache();
        infoSelectJsonCache = ExplorerDataCache.getInstance().copyInfoSelectJsonCache();
        infoSelectJsonCacheTrashed = ExplorerDataCache.getInstance().copyTrashedInfoSelectJsonCache();
    }

    /**
     * Picks a branch by data type; types with no branch are ignored. A record that contradicts the
     * working maps throws, and that record is then not put into doneRecords.
     */
    public void preSave(SyncUpdRecord recordLocal, JSONObject recordJsonRemote) throws Exception {
        switch (recordLocal.getDataType()) {
            case GROUP: // 版本管理/分类
            {
                String groupId = recordLocal.getDataId();
                JSONObject groupJson = groupJsonCache.get(groupId);
                if (recordLocal.isDeleteType()) {
                    preHandleDeleteGroup(groupId, groupJson);
                } else {
                    if (groupJson == null) {
                        // The empty object is put into the cache before it is filled, so the
                        // filled object is the one later lookups return.
                        groupJson = new JSONObject();
                        groupJsonCache.put(groupId, groupJson);
                    }
                    groupJson.append(SyncDataConverter.getGroupLocalData(recordJsonRemote));
                    needCheckGroupIds.add(groupId);
                }
                // Delete records are stored here as well, not only updates.
                doneRecords.put(recordLocal.getDataId(), recordLocal);
            }
            break;
            case GROUP_NODE: // 版本管理节点/分类节点
            {
                // groupid
                String groupId = SyncDataUtils.getGroupIdFromDataId(recordLocal.getDataId(), DataType.GROUP_NODE);
                // 版本管理
                JSONObject groupJson = groupJsonCache.get(groupId);
                if (groupJson != null) {
                    if (recordLocal.isDeleteType()) {
                        // dataid 的nodeid与json的nodeid 必须相同，或已在删除资料时记录
                        String nodeIdOld = groupJson.optString("nodeid");
                        String nodeIdFromDataId = SyncDataUtils.getNodeIdFromDataId(recordLocal.getDataId(), DataType.GROUP_NODE);
                        // Passes only if the node id in the data id matches the cached one, or the
                        // cached node id was registered for this group earlier. For example,
                        // cached "n1" and record "n2" pass only after
                        // addToDeleteFromNodeIdList(groupId, "n1").
                        if (nodeIdOld == null || !(nodeIdFromDataId.equals(nodeIdOld) || containsDeleteFromNodeIdList(groupId, nodeIdOld))) {
                            throw new Exception("delete group node, not one node :" + groupId + ",nodeIdOld " + nodeIdOld
                                    + " ,nodeIdFromDataId " + nodeIdFromDataId);
                        }
                        // Removing a group's node removes the group itself and detaches its infos.
                        preHandleDeleteGroup(groupId, groupJson);
                    } else {
                        // Only the node moves here; a name clash on the new node is found later,
                        // because the id is queued.
                        groupJson.put("nodeid", recordJsonRemote.opt("nodeid"));
                        needCheckGroupIds.add(groupId);
                    }
                    doneRecords.put(recordLocal.getDataId(), recordLocal);
                    break;
                }
                // 已删除的
                groupJson = groupJsonCacheTrashed.get(groupId);
                if (groupJson != null) {
                    // A non-delete record for a trashed group brings it back as live on the new
                    // node; a delete for a trashed group changes nothing but is still recorded.
                    if (!recordLocal.isDeleteType()) {
                        groupJson.put("nodeid", recordJsonRemote.opt("nodeid"));
                        groupJsonCache.put(groupId, groupJson);
                        needCheckGroupIds.add(groupId);
                    }
                    doneRecords.put(recordLocal.getDataId(), recordLocal);
                    break;
                }
                throw new
                        Exception("update group node, not found group :" + groupId);
            }
            case INFOPIECE: // 资料
            {
                String infoId = recordLocal.getDataId();
                JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
                if (recordLocal.isDeleteType()) {
                    // The info's group links are not touched here; the group's member count drops
                    // when checkAndSolveConflict counts members.
                    infoSelectJsonCache.remove(infoId);
                } else {
                    if (infoSelectJson == null) {
                        infoSelectJson = new JSONObject();
                        infoSelectJsonCache.put(infoId, infoSelectJson);
                    }
                    infoSelectJson.append(SyncDataConverter.getInfoPieceLocalData(recordJsonRemote));
                    needCheckInfoIds.add(infoId);
                }
                doneRecords.put(recordLocal.getDataId(), recordLocal);
            }
            break;
            case INFO_NODE:  // 资料节点
            {
                String infoId = SyncDataUtils.getInfoIdFromDataId(recordLocal.getDataId(), DataType.INFO_NODE);
                JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
                if (infoSelectJson != null) {
                    if (recordLocal.isDeleteType()) {
                        // dataid 的nodeid与json的nodeid 必须相同，或已在删除资料时记录
                        String nodeIdOld = infoSelectJson.optString("nodeid");
                        String nodeIdFromDataId = SyncDataUtils.getNodeIdFromDataId(recordLocal.getDataId(), DataType.INFO_NODE);
                        // Same rule as the group node delete: the cached node id must equal the
                        // one in the data id or have been registered for this info.
                        if (nodeIdOld == null || !(nodeIdFromDataId.equals(nodeIdOld) || containsDeleteFromNodeIdList(infoId, nodeIdOld))) {
                            throw new Exception("delete info node, not one node :" + infoId + ",nodeIdOld " + nodeIdOld + " ,nodeIdFromDataId " + nodeIdFromDataId);
                        }
                        infoSelectJsonCache.remove(infoId);
                    } else {
                        infoSelectJson.put("nodeid", recordJsonRemote.opt("nodeid"));
                        needCheckInfoIds.add(infoId);
                    }
                    doneRecords.put(recordLocal.getDataId(), recordLocal);
                    break;
                }
                // 已删除的
                infoSelectJson = infoSelectJsonCacheTrashed.get(infoId);
                if (infoSelectJson != null) {
                    if (!recordLocal.isDeleteType()) {
                        infoSelectJson.put("nodeid", recordJsonRemote.opt("nodeid"));
                        // Restores a trashed info into the live cache on its new node.
                        infoSelectJsonCache.put(infoId, infoSelectJson);
                        needCheckInfoIds.add(infoId);
                    }
                    doneRecords.put(recordLocal.getDataId(), recordLocal);
                    break;
                }
                throw new

                        Exception("update info node, not found info :" + infoId);
            }
            case INFO_GROUP: // 资料分类
            {
                String infoId = SyncDataUtils.getInfoIdFromDataId(recordLocal.getDataId(), DataType.INFO_GROUP);
                JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
                // Both link and unlink need the info to be live.
                if (infoSelectJson == null) {
                    throw new Exception("update info group, not found info :" + infoId);
                }
                if (recordLocal.isDeleteType()) {
                    String groupIdOld = getGroupId(infoSelectJson);
                    String groupIdFromDataId = SyncDataUtils.getGroupIdFromDataId(recordLocal.getDataId(), DataType.INFO_GROUP);
                    // The link is cleared only when the data id names the group the info belongs
                    // to now; otherwise the record has no effect.
                    if (groupIdOld != null && groupIdFromDataId.equals(groupIdOld)) {
                        infoSelectJson.put("versiongroupid", "");
                        infoSelectJson.put("versionname", "");
                        infoSelectJson.put("serialgroupid", "");
                        infoSelectJson.put("serialno", 0);

                        needCheckInfoIds.add(infoId);
                        // The old group is queued so its names are checked again after the info
                        // leaves.
                        needCheckGroupIds.add(groupIdOld);
                    }
                } else {
                    String groupId = recordJsonRemote.optString("groupid");
                    JSONObject groupJson = getGroupJson(groupId);
                    if (groupJson == null) {
                        throw new Exception("update info group, not found group :" + groupId);
                    }
                    // An info joins a group only if both are on the same node.
                    if (infoSelectJson.optString("nodeid").equals(groupJson.optString("nodeid"))) { // 同节点下
                        // A group object holding serialgroupid is treated as a classification, any
                        // other as a version; the fields of the other kind are cleared so the info
                        // links to one group only.
                        if (groupJson.has("serialgroupid")) { // 分类
                            infoSelectJson.put("versiongroupid", "");
                            infoSelectJson.put("versionname", "");
                            infoSelectJson.put("serialgroupid", groupId);
                            // The classification position comes from the remote sortno.
                            infoSelectJson.put("serialno", recordJsonRemote.optInt("sortno"));
                        } else { // 版本
                            infoSelectJson.put("versiongroupid", groupId);
                            infoSelectJson.put("versionname", recordJsonRemote.opt("versionname"));
                            infoSelectJson.put("serialgroupid", "");
                            infoSelectJson.put("serialno", 0);
                        }
                        needCheckInfoIds.add(infoId);
                        // Only a same-node link is put into doneRecords; the unlink branch above
                        // is not.
                        doneRecords.put(recordLocal.getDataId(), recordLocal);
                    } else {
                        // Because the object is shared with the cache, the info stays detached
                        // even though the exception ends preSave.
                        infoSelectJson.put("serialgroupid", "");
                        infoSelectJson.put("serialno", 0);
                        infoSelectJson.put("versiongroupid", "");
                        infoSelectJson.put("versionname", "");
                        throw new Exception("add info to group, not one nodeid :" + recordLocal.getDataId());
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    // 预操作，标记组被删除
    private void preHandleDeleteGroup(String groupId, JSONObject groupJson) throws JSONException {
        // groupJson can be null here when a delete arrives for a group that is not cached; the
        // loop below handles both cases.
        groupJsonCache.remove(groupId);

        for (Map.Entry<String, JSONObject> entry : infoSelectJsonCache.entrySet()) {
            String infoGroupId = getGroupId(entry.getValue());
            if (infoGroupId != null && infoGroupId.equals(groupId)) {
                // Each record is keyed by the deleted group's id and carries that group's nodeid,
                // or its info's (the same node) when the group is not cached. Infos detached here
                // are not added to needCheckInfoIds.
                NameConflictRecord conflictRecord = nameConflictRecordMap.get(groupId);
                if (conflictRecord == null) {
                    conflictRecord = new NameConflictRecord((groupJson == null ? entry.getValue() : groupJson).optString("nodeid"));
                    nameConflictRecordMap.put(groupId, conflictRecord);
                }
                // The title is worked out before the fields are cleared, because
                // getNewInfoTitleOutGroup reads versionname.
                conflictRecord.needRemoveFromGroup.put(entry.getKey(), getNewInfoTitleOutGroup(groupJson, entry.getValue()));

                entry.getValue().put("versiongroupid", "");
                entry.getValue().put("versionname", "");
                entry.getValue().put("serialgroupid", "");
                entry.getValue().put("serialno", 0);
            }
        }
    }


    /**
     * serialgroupid wins over versiongroupid; an empty string counts as no link, and null means
     * the info is in no group.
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
     * A version member gets title plus version name, e.g. "Spec" with "v2" gives "Spec_v2".
     * Otherwise it gets its 1-based position in the group's comma-separated infoids: for "a,b,c"
     * and info "c", indexOf is 4, two commas come before it, so the result is "Spec_3".
     */
    private String getNewInfoTitleOutGroup(JSONObject groupJson, JSONObject infoJson) {
        String versionName = infoJson.optString("versionname");
        if (!versionName.isEmpty()) { // 版本
            return infoJson.optString("localtitle") + "_" + versionName;
        }
        if (groupJson != null) { // 按在组内的位置编号
            String infoIds = groupJson.optString("infoids");
            int indexOf = infoIds.indexOf(infoJson.optString("infoid"));
            // Index 0 (first member) and -1 (not listed) both fall through to the plain title.
            if (indexOf > 0) {
                int infoIndex = 1;
                // 计算资料在组内是第几条
                for (int i = 0; i < indexOf; i++) {
                    if (infoIds.charAt(i) == ',') {
                        ++infoIndex;
                    }
                }
                return infoJson.optString("localtitle") + "_" + infoIndex;
            }
        }
        return infoJson.optString("localtitle");
    }

    private void renameObject(JSONObject o, String newName) throws JSONException {
        // An object without infoid is a group; the name field it gets matches the one
        // checkAndSolveConflict reads.
        if (o.isNull("infoid")) {
            o.put(o.isNull("versiongroupid") ? "serialgroupname" : "versiongroupname", newName);
        } else {
            o.put("localtitle", newName);
        }
    }


    /**
     * The clashing object, not o, is renamed: it starts from o's name with a copy suffix and is
     * bumped until it clashes with nothing. The outer loop repeats until o has no clash left, and
     * each rename is stored under o's id, keyed by the renamed object's id.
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
                // A renamed group is stored by whichever of its version or serial id applies.
                record.getGroupRenames().put(nameConflictOne.optString(nameConflictOne.isNull("versiongroupid") ? "serialgroupid" : "versiongroupid"),
                        newName);
            } else {
                record.getInfoRenames().put(nameConflictOne.optString("infoid"), newName);
            }

            nameConflictOne = getNameConflictOne(o, nodeId);
        }
    }

    /**
     * Works like checkName, for version names inside one version or classification group. For each
     * other member using o's version name, suffixes are added until the name is unique, and the
     * result is stored under o's id.
     */
    private void checkVersion(String id, String name, JSONObject o, String nodeId) throws JSONException {
        JSONObject tempObj = getVersionConflictInfo(o);
        while (tempObj != null) {
            String newVersion = getVersionCopyName(name);
            tempObj.put("versionname", newVersion);
            while (getVersionConflictInfo(tempObj) != null) {
                newVersion = getVersionCopyName(newVersion);
                tempObj.put("versionname", newVersion);
            }

            NameConflictRecord record = nameConflictRecordMap.get(id);
            if (record == null) {
                record = new NameConflictRecord(nodeId);
                nameConflictRecordMap.put(id, record);
            }
            record.getVersionRenames().put(tempObj.optString("infoid"), newVersion);

            tempObj = getVersionConflictInfo(o);
        }

    }

    /**
     * Runs once after every preSave call. The group and info checks happen before the node
     * reconciliation, and the counting pass uses the links that reconciliation leaves.
     */
    public void checkAndSolveConflict() throws Exception {
        // 新增或更新的分类/版本 名称有冲突的，则修改名称并记下修改名称的映射，后面解析操作记录时需要
        for (String groupId : needCheckGroupIds) {
            JSONObject groupJson = groupJsonCache.get(groupId);
            // Groups deleted after they were queued are skipped.
            if (groupJson == null) {
                continue;
            }
            String nodeId = groupJson.optString("nodeid");
            String groupName = groupJson.optString(groupJson.isNull("versiongroupid") ? "serialgroupname" : "versiongroupname");
            checkName(groupId, groupName, groupJson, nodeId);
        }
        // 新增或更新的资料 名称有冲突的，则修改名称并记下修改名称的映射，后面解析操作记录时需要
        for (String infoId : needCheckInfoIds) {
            JSONObject infoSelectJson = infoSelectJsonCache.get(infoId);
            // Infos removed after they were queued are skipped.
            if (infoSelectJson == null) {
                continue;
            }
            String nodeId = infoSelectJson.optString("nodeid");
            String infoName = infoSelectJson.optString("localtitle");
            checkName(infoId, infoName, infoSelectJson, nodeId);

            String versionName = infoSelectJson.optString("versionname", null);
            // Only infos with a non-empty version name take part in version checks.
            if (versionName != null && !versionName.isEmpty()) { // 存在版本名称
                checkVersion(infoId, versionName, infoSelectJson, nodeId);
            }
        }

        // 统计各资料所属的分类/版本，节点不一致的资料移出分类/版本
        Map<String, String> infoGroupIds = new HashMap();
        // Infos whose group is not live are neither counted nor detached.
        for (Map.Entry<String, JSONObject> entry : infoSelectJsonCache.entrySet()) {
            String infoGroupId = getGroupId(entry.getValue());
            if (infoGroupId == null) {
                continue;
            }

            JSONObject groupJson = groupJsonCache.get(infoGroupId);
            if (groupJson == null) {
                continue;
            }

            // infoGroupIds keeps only members on the same node as their group; only these count
            // toward the group size below.
            if (groupJson.optString("nodeid").equals(entry.getValue().optString("nodeid"))) {
                infoGroupIds.put(entry.getKey(), infoGroupId);
            } else {
                NameConflictRecord conflictRecord = nameConflictRecordMap.get(infoGroupId);
                if (conflictRecord == null) {
                    // The record takes the group's node, and the info gets its out-of-group title
                    // before its links are cleared.
                    conflictRecord = new NameConflictRecord(groupJson.optString("nodeid"));
                    nameConflictRecordMap.put(infoGroupId, conflictRecord);
                }
                conflictRecord.needRemoveFromGroup.put(entry.getKey(), getNewInfoTitleOutGroup(groupJson, entry.getValue()));

                entry.getValue().put("versiongroupid", "");
                entry.getValue().put("versionname", "");
                entry.getValue().put("serialgroupid", "");
                entry.getValue().put("serialno", 0);
            }
        }
        // 自动删除无资料、仅有一个资料的版本
        for (Map.Entry<String, JSONObject> groupEntry : groupJsonCache.entrySet()) {
            String groupId = groupEntry.getKey();
            int infoCount = 0;

            Iterator<String> iterator = infoGroupIds.values().iterator();
            while (iterator.hasNext()) {
                String infoGroupId = iterator.next();
                if (infoGroupId.equals(groupId)) {
                    ++infoCount;
                }
            }

            if (infoCount < 2) {
                needAutoDelGroupIds.add(groupId);
            }
        }
    }

    public List<String> getNeedAutoDelGroupIds() {
        return needAutoDelGroupIds;
    }

    /**
     * A clash with a group is returned before a clash with an info.
     */
    private JSONObject getNameConflictOne(JSONObject o, String nodeId) {
        JSONObject tempObj = getNameConflictGroup(o, nodeId);
        if (tempObj != null) {
            return tempObj;
        }
        tempObj = getNameConflictInfo(o, nodeId);
        if (tempObj != null) {
            return tempObj;
        }
        return null;
    }

    private boolean equalStrs(String str1, String str2) {
        // Both strings must be non-null, non-empty and equal, so blank names never clash; a null
        // str2 fails at equals before str2.isEmpty runs.
        return str1 != null && !str1.isEmpty() && str1.equals(str2) && !str2.isEmpty();
    }

    private JSONObject getNameConflictGroup(JSONObject o, String nodeId) {
        Iterator<Map.Entry<String, JSONObject>> iterator = groupJsonCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JSONObject> groupJson = iterator.next();

            // Skips the group o is linked to; for a group object this is itself.
            if (equalStrs(o.optString("versiongroupid", null), groupJson.getKey())) {
                continue;
            }
            if (equalStrs(o.optString("serialgroupid", null), groupJson.getKey())) {
                continue;
            }
            // Only groups on the same node compete for names; a group with no nodeid never
            // matches.
            if (!nodeId.equals(groupJson.getValue().opt("nodeid"))) {
                continue;
            }
            // o's version name, classification name or title is compared with the group's one name
            // field.
            String compareGroupName = groupJson.getValue().optString((groupJson.getValue().isNull("versiongroupid") ? "serialgroupname" : "versiongroupname"), null);
            if (equalStrs(o.optString("versiongroupname", null), compareGroupName)) {
                return groupJson.getValue();
            }
            if (equalStrs(o.optString("serialgroupname", null), compareGroupName)) {
                return groupJson.getValue();
            }
            if (equalStrs(o.optString("localtitle", null), compareGroupName)) {
                return groupJson.getValue();
            }
        }
        return null;
    }

    private JSONObject getNameConflictInfo(JSONObject o, String nodeId) {
        Iterator<Map.Entry<String, JSONObject>> iterator = infoSelectJsonCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JSONObject> infoJson = iterator.next();

            // Skips o itself, then infos sharing o's version or classification group, so members
            // of one group may share a title.
            if (equalStrs(o.optString("infoid", null), infoJson.getKey())) {
                continue;
            }
            if (equalStrs(o.optString("versiongroupid", null), infoJson.getValue().optString("versiongroupid", null))) {
                continue;
            }
            if (equalStrs(o.optString("serialgroupid", null), infoJson.getValue().optString("serialgroupid", null))) {
                continue;
            }
            if (!nodeId.equals(infoJson.getValue().opt("nodeid"))) {
                continue;
            }
            String compareInfoName = infoJson.getValue().optString("localtitle", null);
            if (equalStrs(o.optString("versiongroupname", null), compareInfoName)) {
                return infoJson.getValue();
            }
            if (equalStrs(o.optString("serialgroupname", null), compareInfoName)) {
                return infoJson.getValue();
            }
            if (equalStrs(o.optString("localtitle", null), compareInfoName)) {
                return infoJson.getValue();
            }
        }
        return null;
    }

    private JSONObject getVersionConflictInfo(JSONObject o) {
        Iterator<Map.Entry<String, JSONObject>> iterator = infoSelectJsonCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JSONObject> infoJson = iterator.next();

            if (equalStrs(o.optString("infoid", null), infoJson.getKey())) {
                continue;
            }
            // 同一分类/版本下判断
            if (!equalStrs(o.optString("versiongroupid", null), infoJson.getValue().optString("versiongroupid", null))) {
                if (!equalStrs(o.optString("serialgroupid", null), infoJson.getValue().optString("serialgroupid", null))) {
                    continue;
                }
            }
            if (equalStrs(o.optString("versionname", null), infoJson.getValue().optString("versionname", null))) {
                return infoJson.getValue();
            }

        }
        return null;
    }


    /**
     * If the pattern finds a match, the matched part is cut off and the number from group 2 plus
     * one is put back in the same suffix form; otherwise the first copy suffix is added, e.g.
     * "Plan" becomes "Plan - 副本 （1）".
     */
    private static String getInfoCopyName(String srcName) {
        // 计算副本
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
     * Same scheme with an underscore number: when nothing matches, "_1" is appended, and a match
     * replaces its number with that number plus one.
     */
    private static String getVersionCopyName(String srcName) {
        // 计算副本
        Matcher matcher = versionCopyNamePattern.matcher(srcName);
        String newCopy = null;
        if (matcher.find()) {
            String copyIndex = matcher.group(2);
            newCopy = srcName.substring(0, srcName.length() - matcher.group(0).length()) +
                    "_" + (Integer.parseInt(copyIndex) + 1);
        } else {
            newCopy = srcName + "_1";
        }
        return newCopy;
    }

    /**
     * Returns the working object itself, so changes made by the caller are seen by later checks.
     */
    public JSONObject getGroupJson(String groupId) {
        return groupJsonCache.get(groupId);
    }

    public JSONObject getInfoSelectJson(String infoId) {
        return infoSelectJsonCache.get(infoId);
    }

    /**
     * Null when nothing was renamed or detached under this id.
     */
    public NameConflictRecord getNameConflictRecord(String id) {
        return nameConflictRecordMap.get(id);
    }


    /**
     * 名称冲突处理记录
     */
    public class NameConflictRecord {
        /**
         * Group id to its new name.
         */
        private Map<String, String> groupRenames;
        private Map<String, String> needRemoveFromGroup; // 从旧版本移除的资料以及新名称
        /**
         * Info id to its new title.
         */
        private Map<String, String> infoRenames;
        /**
         * Info id to its new version name.
         */
        private Map<String, String> versionRenames;
        /**
         * Node given when the record is first created; later entries added to the record do not
         * change it.
         */
        private String nodeId;

        public NameConflictRecord(String nodeId) {
            groupRenames = new HashMap<>();
            needRemoveFromGroup = new HashMap<>();
            infoRenames = new HashMap<>();
            versionRenames = new HashMap<>();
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

    /**
     * 检查该数据是否在删除资料时已被处理
     */
    public boolean containsDeleteFromNodeIdList(String dataid, String nodeid) {
        // False when nothing was registered for the id; otherwise true only for a node id
        // registered for it.
        List<String> list = deleteFromNodeIdList.get(dataid);
        if (list == null) {
            return false;
        }
        return list.contains(nodeid);
    }

    /**
     * 在删除资料时，将资料id以及节点id记录在内
     */
    public void addToDeleteFromNodeIdList(String dataid, String nodeid) {
        // The list is created on first use; adding the same pair twice stores it twice, which does
        // not change the answer of containsDeleteFromNodeIdList.
        List<String> list = deleteFromNodeIdList.get(dataid);
        if (list == null) {
            list = new ArrayList();
            deleteFromNodeIdList.put(dataid, list);
        }
        list.add(nodeid);
    }

}
