/*
 * Applies the business rules for information snippets attached to perc nodes: checks that approve
 * or refuse create, update, delete and record operations, and handlers that fill in or correct
 * snippet fields around those operations. Every check method returns 1 on success or -3 on
 * failure, and a failure also stores the code and a message in the instance fields that callers
 * read back through the getters. Duplicate detection and version/serial grouping depend on
 * PercNodeCache lookups by node id and local title. The before-create and before-update handlers
 * decide whether a snippet should drop its version/serial, start a new VersionGroup or
 * SerialGroup, or join an existing one. The after-save, after-batch and after-delete handlers then
 * adjust the other same-titled snippet and persist it through
 * ExplorerPipsManager.updateInfoSnippet.
 */
package com.dordenia.app.explorer.rule;

import com.dordenia.app.explorer.business.ExplorerPercNodeCacheManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.business.ExplorerTemplateManager;
import com.dordenia.app.explorer.cache.InfoBatchSaveHandler;
import com.dordenia.app.explorer.cache.PercNodeCache;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.MainstructtplVal;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Holds per-instance result state. A check that passes returns 1 without resetting returnCode or
 * returnMsg, so callers should read those fields only after a -3 result.
 */
public class ExplorerRuleEngine
{
    /**
     * Result of the last failed check: starts at 1 and is set to -3 by any check that refuses its
     * input.
     */
    private int returnCode = 1;

    /**
     * Message that explains the last -3 result. It stays empty until a check fails.
     */
    private String returnMsg = "";


    /**
     * Shared logger used by getRightSerialno. The check methods log through
     * OriLog.getLogger(getClass()) instead.
     */
    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);


    /**
     * Starts in the pass state: code 1 and an empty message.
     */
    public ExplorerRuleEngine()
    {
        this.returnCode = 1;
        this.returnMsg = "";
    }


    /**
     * Read this after a check returns -3 to get the stored failure code.
     */
    public int getReturnCode()
    {
        return this.returnCode;
    }


    /**
     * Holds the text that matches the last -3 code.
     */
    public String getReturnMsg()
    {
        return this.returnMsg;
    }


    /**
     * Approves any node name: returns 1 without inspecting percname and without touching the
     * result fields.
     */
    public int checkInitInfoSnippet(String percname)
    {
        return 1;
    }


    /**
     * Walks the template entries recursively. An "object" entry descends into the nested
     * MainStruct stored under the same key, a "datetime" entry is overwritten with the current
     * time, and any other type is left as it is. The method expects mainstruct to hold a
     * MainStruct under every key whose template type is "object". A missing nested struct fails as
     * soon as that subtree contains a datetime field.
     */
    private void initInfoSnippetMainStruct(MainStruct mainstruct, Mainstructtpl mainstructtpl)
    {
        Set<Map.Entry<String, MainstructtplVal>> entrySet = mainstructtpl.entrySet();
        MainstructtplVal value = null;
        for (Map.Entry<String, MainstructtplVal> entry : entrySet)
        {

            value = (MainstructtplVal) entry.getValue();
            // Template keys with no value object are skipped instead of failing on getType.
            if (value == null)
            {
                continue;
            }
            if (value.getType().equals("object"))
            {
                Mainstructtpl properties = value.getProperties();
                MainStruct submainstruct = (MainStruct) mainstruct.get(entry.getKey());
                initInfoSnippetMainStruct(submainstruct, properties);
            }
            else if (value.getType().equals("datetime"))
            {
                mainstruct.put(entry.getKey(), new Date());
            }
        }
    }


    /**
     * Prepares a fresh snippet for node nodeid: it sets the node and path fields, resets several
     * known mainstruct fields, stamps template datetime fields with now, and then repairs or
     * clears date ranges. The order of these steps matters, because the date corrections near the
     * end read values that initInfoSnippetMainStruct has just written.
     */
    public void handleInitInfoSnippet(String nodeid, InfoSnippet info)
    {
        // Loads the node through the cache manager. Its full path list drives fullpathList,
        // infocat, the init-field lookup and the life-path rules below.
        Percnode node = ExplorerPercNodeCacheManager.getInstance().getPercnode(nodeid, "1", true, true);
        info.setNodeid(nodeid);
        // The node list starts as a single-element bracketed list, for example "[abc]" for node id
        // abc.
        info.setNodeIdList("[" + nodeid + "]");
        List<String> fullPathList = node.getFullPathList();
        String fullpath = "";
        // Wraps each non-empty path segment in braces and skips null or empty ones. For example,
        // ["1","1002","","1061"] becomes "{1}{1002}{1061}".
        for (int i = 0; i < fullPathList.size(); i++)
        {
            if (fullPathList.get(i) == null || fullPathList.get(i).isEmpty())
            {
                continue;
            }
            fullpath = fullpath.concat("{");
            fullpath = fullpath.concat(fullPathList.get(i));
            fullpath = fullpath.concat("}");
        }
        info.setFullpathList(fullpath);
        info.setDelete(false);

        MainStruct mainstruct = info.getMainstruct();
        // The info category path is stored wrapped in one pair of braces.
        mainstruct.put("infocat",
                "{" + PercNodeHelper.getInfoCatPath(node.getFullPathList()) + "}");
        // The serial number is reset only when the template already has the key, so snippets
        // without serial numbers do not gain a field.
        if (mainstruct.containsKey("serialno"))
        {
            mainstruct.put("serialno", 0);
        }
        // Initial field values are loaded only for templates that carry one of the time-length
        // fields.
        if (mainstruct.containsKey("beforetimelen") || mainstruct.containsKey("aftertimelen"))
        {
            String infoCatPath = PercNodeHelper.getInfoCatPath(node.getFullPathList());
            // Takes the second bracketed segment of the category path. For example,
            // "[1][1002][1061]" splits to "", "1]", "1002]", "1061]", and split[2] minus its last
            // character gives "1002". The path must therefore have at least two bracketed
            // segments.
            String[] split = infoCatPath.split("\\[");
            List<ISInitFieldValue> iSInitFieldValue = ExplorerPipsManager.getInstance()
                    .getISInitFieldValue(split[2].substring(0, split[2].length() - 1));
            if (iSInitFieldValue != null && !iSInitFieldValue.isEmpty())
            {
                for (int i = 0; i < iSInitFieldValue.size(); i++)
                {
                    ISInitFieldValue initvalue = iSInitFieldValue.get(i);
                    String fieldname = initvalue.getFieldname();
                    // Only fields that the template already defines are filled, so an init entry
                    // for an absent field is ignored.
                    if (mainstruct.containsKey(fieldname))
                    {
                        mainstruct.put(fieldname, getInitValue(initvalue.getFieldtype(), initvalue.getFieldvalue()));
                    }
                }
            }
        }
        // The topic is blanked only if the template has the field.
        if (mainstruct.containsKey("topic"))
        {
            mainstruct.put("topic", "");
        }

        // This runs after the explicit resets and before the date checks. If both process times
        // are template datetimes, they receive the same instant here, and the next block then
        // pushes the end forward.
        initInfoSnippetMainStruct(mainstruct, info.getIstemplate().getMainstructtpl());

        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", info);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", info);
        // Both fields must be present before the pair is compared. A snippet that has only one of
        // them is left alone.
        if (startDate != null && endDate != null)
        {
            Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", info);
            Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", info);
            // When OriDate.dateDiff with unit code 12 returns less than 1 (for example 0 for equal
            // times), the end is rebuilt as start plus 60 in that unit.
            if (pstime != null && petime != null
                    && OriDate.dateDiff(pstime, petime, 12) < 1)
            {
                petime = OriDate.dateAdd(pstime, 12, 60);
                // The corrected end is written into whichever struct getMainStruct returns for the
                // key, so nested fields are updated in place.
                MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", info.getMainstruct());
                etimeStruct.put("procendtime", petime);
            }
        }

        // If a struct is found for birthday, the birthday key on the top-level mainstruct is set
        // to null.
        MainStruct birthStruct = InfoSnippetHelper.getMainStruct("birthday", info.getMainstruct());
        if (birthStruct != null)
        {
            info.getMainstruct().put("birthday", null);
        }

        String PercPath = PercNodeHelper.getLifePath(node.getFullPathList());
        Object effectDate = InfoSnippetHelper.getFieldData("effecttime", info);
        Object expireDate = InfoSnippetHelper.getFieldData("expiretime", info);
        if (effectDate != null && expireDate != null)
        {
            // Expiry is padded by 1 in unit code 1 by default, and by 10 for the single life path
            // compared below.
            int offsetday = 1;
            if (("[1][1002][1061][1580]").equals(PercPath))
            {
                offsetday = 10;
            }
            Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", info);
            Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", info);
            if (estime != null && eetime != null)
            {
                // When the effect-to-expire difference in unit code 10 is below 24, expiry becomes
                // effect time plus offsetday. It is stored on the struct found for "effecttime".
                if (OriDate.dateDiff(estime, eetime, 10) < 24)
                {
                    eetime = OriDate.dateAdd(estime, 1, offsetday);

                    MainStruct effecttimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
                    effecttimeStruct.put("expiretime", eetime);
                }
            }
            else if (estime == null && eetime != null)
            {
                eetime = OriDate.dateAdd(eetime, 1, offsetday);
                MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
                expiretimeStruct.put("expiretime", eetime);
            }

        }
        //对需要删除effecttime和expiretime信息片段做筛选，并去掉
        PercPath = PercPath.substring(0, PercPath.lastIndexOf("["));
        // PercPath has had its last bracketed segment cut off just above, for example
        // "[1][1001][1032][x]" becomes "[1][1001][1032]". It is then matched against these parent
        // paths.
        List<String> accountPaths = new ArrayList<String>();
        accountPaths.add("[1][1001][1032]");
        accountPaths.add("[1][1001][1038]");
        accountPaths.add("[1][1001][1031]");
        accountPaths.add("[1][1001][1033]");
        accountPaths.add("[1][1001][1034]");

        accountPaths.add("[1][1003][1087]");

        accountPaths.add("[1][1002][1052]");

        accountPaths.add("[1][1010][1192]");

        accountPaths.add("[1][1011][1221]");
        // For a listed parent path, each date key is nulled on the top-level mainstruct only when
        // getMainStruct finds a struct for it.
        if (accountPaths.contains(PercPath))
        {
            MainStruct effecttimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
            if (effecttimeStruct != null)
            {
                info.getMainstruct().put("effecttime", null);
            }
            MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
            if (expiretimeStruct != null)
            {
                info.getMainstruct().put("expiretime", null);
            }
        }
        // Both cycle keys must exist: the type is reset to "1" and the end time is cleared.
        if (info.getMainstruct().containsKey("cycle_type")
                && info.getMainstruct().containsKey("cycle_endtime"))
        {
            info.getMainstruct().put("cycle_type", "1");
            info.getMainstruct().put("cycle_endtime", null);
        }

    }


    /**
     * An "int" type is parsed with Integer.parseInt, which throws NumberFormatException for text
     * such as "abc". Every other type returns the raw string. The type must not be null.
     */
    private Object getInitValue(String type, String value)
    {
        if (type.equals("int"))
        {
            return Integer.parseInt(value);
        }
        return value;
    }


    /**
     * Gives the snippet a global id only when it has none, sets the creator to the current user's
     * full name and tpid to "1", then fills the shared audit fields with isCreate true.
     */
    public void handleCreateInfoSnippet(InfoSnippet info)
    {
        if (info.getId() == null || info.getId().isEmpty())
        {
            info.setId(DataStoreUtil.createGlobalID());
        }
        info.setCreator(PipsUserManageService.getInstance().getCurrentUser().getFullName());
        info.setTpid("1");
        this.setInfoTableValue(info, true);
    }


    /**
     * An update touches only the modifier, title, version/serial columns and modify date. Creator,
     * id and create date are kept.
     */
    public void handleUpdateInfoSnippet(InfoSnippet info)
    {
        this.setInfoTableValue(info, false);
    }


    /**
     * Copies the title, version and serial number from mainstruct into the snippet's own fields,
     * and sets the modifier and the dates.
     */
    private void setInfoTableValue(InfoSnippet infosnippet, boolean isCreate)
    {
        infosnippet.setModifyBy(PipsUserManageService.getInstance().getCurrentUser().getFullName());
        infosnippet.setLocaltitle(InfoSnippetHelper.getLocalTitleByInfo(infosnippet));
        MainStruct mainstruct = infosnippet.getMainstruct();
        // A null version leaves the fields unchanged. An empty version clears both the name and
        // the group id. A non-empty version sets only the name and keeps any existing group id.
        Object obj = mainstruct.get("version");
        if (obj != null)
        {
            if (obj.toString().isEmpty())
            {
                infosnippet.setVersionName("");
                infosnippet.setVersionGroupId("");
            }
            else
            {
                infosnippet.setVersionName(obj.toString());
            }
        }
        obj = mainstruct.get("serialno");
        // Both a Java null and the JSON null marker leave the serial fields alone.
        if (obj != null && obj != JSONObject.NULL)
        {
            // A serial of 0 also clears the serial group. The non-zero branch casts the stored
            // object directly, so it must be an Integer and not a numeric string.
            if (Integer.parseInt(obj.toString()) == 0)
            {
                infosnippet.setSerialNo(0);
                infosnippet.setSerialGroupId("");
            }
            else
            {
                infosnippet.setSerialNo((Integer) obj);
            }
        }
        // One Date instance is used, so on create the create date and modify date are identical.
        Date curdate = new Date();
        if (isCreate)
        {
            infosnippet.setCreateDate(curdate);
        }
        infosnippet.setModifyDate(curdate);

    }


    /**
     * Validates a batch and plans its grouping. Each snippet is checked in order, and the first
     * failure returns a map that holds only "returncode". Each ungrouped snippet is then grouped
     * according to how many cached snippets on its node share its local title. On success the map
     * also holds "afterhandle" (group id → cached InfoSelect to adjust later) and
     * "afterhandleGrouptype" (group id → "ver" or "ser"), which supply the groupid and grouptype
     * arguments of handleVorSAfterBatchCreateInfo.
     */
    public Map<String, Object> checkBatchCreateInfoSnippet(List<InfoSnippet> infos)
    {
        Map<String, Object> ret = new HashMap<String, Object>();
        Map<String, InfoSelect> retHandleAfter = new HashMap<String, InfoSelect>();
        Map<String, String> retHandleAfterGrouptype = new HashMap<String, String>();
        InfoSnippet info = null;
        int check = 0;
        // The handler is built over the whole batch, so selectInfo and selectInfoByLocaltitle see
        // sibling snippets that are not yet saved.
        InfoBatchSaveHandler handler = new InfoBatchSaveHandler(infos);
        for (int i = 0; i < infos.size(); i++)
        {
            info = infos.get(i);
            check = this.checkCreateInfoSnippet(info);
            if (check != 1)
            {
                ret.put("returncode", check);
                return ret;
            }
            List<InfoSnippet> selectInfo = handler.selectInfo(info);
            // One match is accepted; two or more matching snippets in the batch count as a
            // duplicate creation.
            if (selectInfo.size() > 1)
            {
                this.returnCode = -3;
                this.returnMsg = "信息片段不能重复创建！";
                ret.put("returncode", this.returnCode);
                return ret;
            }
            // Only snippets that belong to no serial or version group yet are grouped. Snippets
            // grouped earlier in this loop are skipped on later passes.
            if (isEmpty(info.getSerialGroupId()) && isEmpty(info.getVersionGroupId()))
            {
                List<InfoSelect> selectInfoFromCache = PercNodeCache.selectInfoFromCache(info.getNodeid(),
                        InfoSnippetHelper.getLocalTitleByInfo(info));
                if (selectInfoFromCache == null || selectInfoFromCache.isEmpty())
                {
                    selectInfo = handler.selectInfoByLocaltitle(info);
                    // With nothing cached, the same-titled batch siblings group among themselves.
                    // The first ungrouped sibling creates a group, and the later ones join it
                    // through the setter that matches the recorded type. For example, for A, B and
                    // C with versions, A creates version group G, and B and C get versionGroupId
                    // G.
                    if (selectInfo.size() >= 1)
                    {
                        String groupid = "";
                        // This type map is local and is discarded, so groups created here are not
                        // reported in the result.
                        Map<String, String> grouptype = new HashMap<String, String>();
                        for (int j = 0; j < selectInfo.size(); j++)
                        {
                            InfoSnippet is = selectInfo.get(j);
                            if (isEmpty(is.getSerialGroupId()) && isEmpty(is.getVersionGroupId()))
                            {
                                if (groupid != null && !groupid.isEmpty())
                                {
                                    if (grouptype.get(groupid).equals("ver"))
                                    {
                                        is.setVersionGroupId(groupid);
                                    }
                                    else
                                    {
                                        is.setSerialGroupId(groupid);
                                    }
                                }
                                else
                                {
                                    // createGroupId can return null when a sibling has neither
                                    // version nor serial. groupid then stays empty, and the next
                                    // sibling tries to create the group itself.
                                    groupid = this.createGroupId(is, grouptype);
                                }
                            }
                        }
                    }
                }
                else if (selectInfoFromCache.size() == 1)
                {
                    // Exactly one cached snippet has this title, so the batch siblings are grouped
                    // as above, but the group type goes into the returned map so the cached
                    // snippet can be moved into the group after saving.
                    selectInfo = handler.selectInfoByLocaltitle(info);
                    String groupid = "";
                    for (int j = 0; j < selectInfo.size(); j++)
                    {
                        InfoSnippet is = selectInfo.get(j);
                        if (isEmpty(is.getSerialGroupId()) && isEmpty(is.getVersionGroupId()))
                        {
                            if (groupid != null && !groupid.isEmpty())
                            {
                                if (retHandleAfterGrouptype.get(groupid).equals("ver"))
                                {
                                    is.setVersionGroupId(groupid);
                                }
                                else
                                {
                                    is.setSerialGroupId(groupid);
                                }
                            }
                            else
                            {
                                groupid = this.createGroupId(is, retHandleAfterGrouptype);
                            }
                        }
                    }
                    // The cached entry is recorded for after-processing only when a group was
                    // actually created.
                    if (groupid != null && !groupid.isEmpty())
                    {
                        retHandleAfter.put(groupid, selectInfoFromCache.get(0));
                    }
                }
                else if (selectInfoFromCache.size() > 1)
                {
                    // When several cached snippets already share the title, every batch sibling
                    // takes the first cached entry's serial and version group ids, replacing
                    // whatever it had.
                    selectInfo = handler.selectInfoByLocaltitle(info);
                    for (int j = 0; j < selectInfo.size(); j++)
                    {
                        selectInfo.get(j).setSerialGroupId(selectInfoFromCache.get(0).getSerGroupId());
                        selectInfo.get(j).setVersionGroupId(selectInfoFromCache.get(0).getVerGroupId());
                    }
                }
            }
        }
        // Success result: code 1 plus both after-handling maps, which may be empty.
        ret.put("returncode", 1);
        ret.put("afterhandle", retHandleAfter);
        ret.put("afterhandleGrouptype", retHandleAfterGrouptype);
        return ret;
    }


    /**
     * Creates a new group for is and returns its id. Version takes precedence: a version group is
     * made only when the template enables versions, the version is non-empty and mainstruct has a
     * "version" key. Otherwise a serial group is made under the matching serial conditions with a
     * non-zero serial. The type "ver" or "ser" is recorded when a map is given. Null means no
     * group was created.
     */
    private String createGroupId(InfoSnippet is, Map<String, String> retHandleAfterGrouptype)
    {
        if (InfoSnippetHelper.isEnableVersion(is.getIstemplate()))
        {
            String version = InfoSnippetHelper.getVersionByInfo(is);
            if (version != null && !version.isEmpty())
            {
                MainStruct mainstruct = is.getMainstruct();
                if (mainstruct.containsKey("version"))
                {
                    VersionGroup group = new VersionGroup();
                    group.setNodeid(is.getNodeid());
                    String versionGroupId = ExplorerPipsManager.getInstance().createVersionGroup(group);
                    is.setVersionGroupId(versionGroupId);
                    if (retHandleAfterGrouptype != null)
                    {
                        retHandleAfterGrouptype.put(versionGroupId, "ver");
                    }
                    return versionGroupId;
                }
            }
        }
        if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate()))
        {
            Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
            if (serialno != null && serialno != 0)
            {
                MainStruct mainstruct = is.getMainstruct();
                if (mainstruct.containsKey("serialno"))
                {
                    SerialGroup group = new SerialGroup();
                    group.setNodeid(is.getNodeid());
                    String serialGroupId = ExplorerPipsManager.getInstance().createSerialGroup(group);
                    is.setSerialGroupId(serialGroupId);
                    if (retHandleAfterGrouptype != null)
                    {
                        retHandleAfterGrouptype.put(serialGroupId, "ser");
                    }
                    return serialGroupId;
                }
            }
        }
        return null;
    }


    /**
     * Treats null and "" alike as empty.
     */
    private boolean isEmpty(String str)
    {
        if (str == null || str.isEmpty())
        {
            return true;
        }
        return false;
    }


    /**
     * Runs the create checks in order: process time range, effect/expire range, then uniqueness.
     * The first failure sets -3 with its message. An exception from the uniqueness lookup (empty
     * local title or missing template) is logged and leaves isSingle false, so it is reported with
     * the duplicate-creation message.
     */
    public int checkCreateInfoSnippet(InfoSnippet is)
    {
        // 校验时间段是否存在问题
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", is);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", is);
        if (startDate != null && endDate != null)
        {
            Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", is);
            Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", is);
            // Placeholder dates whose formatted text starts with "00" are skipped. Otherwise a
            // dateDiff result in unit code 12 below 1 fails, so 0 fails and 1 passes.
            if (pstime != null && !this.dateIsEmpty(pstime) && petime != null && !this.dateIsEmpty(petime)
                    && OriDate.dateDiff(pstime, petime, 12) < 1)
            {
                this.returnCode = -3;
                this.returnMsg = "开始时间不能大于结束时间！";
                return this.returnCode;
            }
        }
        // 增加校验日期是否合法：生效时间 小于/= 失效时间
        Object effectDate = InfoSnippetHelper.getFieldData("effecttime", is);
        Object expireDate = InfoSnippetHelper.getFieldData("expiretime", is);
        if (effectDate != null && expireDate != null)
        {
            Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", is);
            Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", is);
            // The effect/expire pair fails when their difference in unit code 10 is below 24. For
            // example, 23 is refused and 24 passes.
            if (estime != null && !this.dateIsEmpty(estime) && eetime != null && !this.dateIsEmpty(eetime)
                    && OriDate.dateDiff(estime, eetime, 10) < 24)
            {
                this.returnCode = -3;
                this.returnMsg = "生效时间不能大于失效时间！";
                return this.returnCode;
            }
        }
        boolean isSingle = false;
        try
        {
            // Flag 0 means any cached match, including one with this snippet's own id, counts as a
            // duplicate.
            isSingle = this.isInfoSnippetSingle(null, is, 0);
        }
        catch (Exception ex)
        {
            OriLog.getLogger(getClass()).error(ex);
        }
        if (!isSingle)
        {
            this.returnCode = -3;
            this.returnMsg = "信息片段不能重复创建！";
            return this.returnCode;
        }
        return 1;
    }


    /**
     * Returns true for text beginning with "00", for example "0001-01-01 00:00:00".
     */
    public boolean dateIsEmpty(String dateString)
    {
        if (dateString.startsWith("00") || dateString.startsWith("000"))
        {
            return true;
        }
        return false;
    }


    /**
     * A null date counts as empty. Otherwise the date is formatted as "yyyy-MM-dd HH:mm:ss" and
     * judged by its leading characters, so a year such as 0001 is treated as empty.
     */
    public boolean dateIsEmpty(Date date)
    {
        if (date == null)
        {
            return true;
        }
        return this.dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
    }


    /**
     * Decides uniqueness by node id, local title, serial number and version. The template is
     * loaded fresh for the node rather than taken from the snippet. No cached matches means
     * unique. With flag 1 (update), exactly one match whose info id equals the snippet's id is
     * also unique. Any other result is a duplicate. For example, an update that finds [self] is
     * unique, and one that finds [self, other] is not.
     */
    private boolean isInfoSnippetSingle(String tpid, InfoSnippet is, int flag) throws Exception
    {
        boolean isOnly = true;
        // ~校验条目信息唯一性
        // ~取得信息片段的节点、本地标题、系列号、版本
        String percpath = is.getNodeid();
        String title = InfoSnippetHelper.getLocalTitleByInfo(is);
        if (title == null || title.isEmpty())
        {
            throw new Exception("本地标题不能为空！");
        }
        // With serial numbers or versions disabled by the template, the lookup uses 0 and "" for
        // those parts.
        Integer serialno = 0;
        String version = "";
        Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(percpath);
        if (istpl == null)
        {
            throw new Exception("信息片段数据模板不能为空！");
        }
        // ~判断是否允许填写系列号
        if (InfoSnippetHelper.isEnableSerialno(istpl))
        {
            serialno = InfoSnippetHelper.getSerialnoByInfo(is);
        }
        // ~判断是否允许填写版本
        if (InfoSnippetHelper.isEnableVersion(istpl))
        {
            version = InfoSnippetHelper.getVersionByInfo(is);
        }

        List<InfoSelect> selectInfoFromCache = PercNodeCache.selectInfoFromCache(percpath,
                title, serialno.intValue(), version);
        if (selectInfoFromCache == null || selectInfoFromCache.isEmpty())
        {
            return isOnly;
        }
        if (flag == 1
                && (selectInfoFromCache.size() == 1 && selectInfoFromCache.get(0).getInfoid()
                        .equals(is.getId())))
        {
            return isOnly;
        }
        return false;
    }


    /**
     * Counts cached snippets on the node that belong to serialGroupId and have a serial number
     * below serialno, which gives the number of predecessors. A null or empty cache gives 0. If an
     * exception is thrown mid-loop, it is logged and the partial count is returned.
     */
    private int getRightSerialno(String nodeid, String serialGroupId, int serialno)
    {
        List<InfoSelect> selectInfoFromCache = PercNodeCache.selectInfoFromCache(nodeid);
        if (selectInfoFromCache != null && !selectInfoFromCache.isEmpty())
        {
            int ret = 0;
            try
            {
                for (int i = 0; i < selectInfoFromCache.size(); i++)
                {
                    String serGroupId = selectInfoFromCache.get(i).getSerGroupId();
                    if (serGroupId != null && !serGroupId.isEmpty()
                            && serGroupId.equals(serialGroupId)
                            && selectInfoFromCache.get(i).getSerialno() < serialno)
                    {
                        ret++;
                    }
                }
            }
            catch (Exception e)
            {
                log.error(OriLog.logStack(e));
            }
            return ret;
        }
        return 0;
    }


    /**
     * Normalizes a loaded snippet before it is returned: it fills a placeholder local title,
     * renumbers the serial number inside its group, and repairs date ranges, writing each
     * correction back into mainstruct.
     */
    public void handleGetInfoSnippet(String tpid, InfoSnippet info)
    {
        String localtitle = InfoSnippetHelper.getLocalTitleByInfo(info);
        // A missing local title gets a fixed placeholder. If no struct holds the title key yet,
        // one is created first.
        if (localtitle == null || localtitle.isEmpty())
        {
            String ltKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
            MainStruct ltStruct = InfoSnippetHelper.getMainStruct(ltKey, info.getMainstruct());
            if (ltStruct == null)
            {
                ltStruct = InfoSnippetHelper.createMainStruct(ltKey, info.getMainstruct());
            }
            ltStruct.put(ltKey, "未命名-1");
        }

        // The serial number must equal the predecessor count plus 1. For example, serial 5 with
        // only 2 group members below it gives count 2 ≠ 4, so the serial becomes 3 in both the
        // field and the property map. This closes gaps left by deleted members.
        if (info.getSerialGroupId() != null && !info.getSerialGroupId().isEmpty()
                && info.getSerialNo() > 0)
        {
            int count = this.getRightSerialno(info.getNodeid(), info.getSerialGroupId(),
                    info.getSerialNo());
            if (count != (info.getSerialNo() - 1))
            {
                int rightSerialno = count + 1;
                info.setSerialNo(rightSerialno);
                info.getProperty().put("serialno", rightSerialno);
            }
        }

        // 校验时间段是否存在问题
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", info);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", info);
        if (startDate != null && endDate != null)
        {
            Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", info);
            Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", info);
            if (pstime != null && !this.dateIsEmpty(pstime) && petime != null && !this.dateIsEmpty(petime)
                    && OriDate.dateDiff(pstime, petime, 12) < 1)
            {
                // Same repair as at init: the end becomes start plus 60 in unit code 12.
                petime = OriDate.dateAdd(pstime, 12, 60);
                MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", info.getMainstruct());
                etimeStruct.put("procendtime", petime);
            }
        }
        // 生效时间不小于失效时间时，修正失效时间
        Object effectDate = InfoSnippetHelper.getFieldData("effecttime", info);
        Object expireDate = InfoSnippetHelper.getFieldData("expiretime", info);
        if (effectDate != null && expireDate != null)
        {
            Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", info);
            Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", info);
            if (estime != null && !this.dateIsEmpty(estime) && eetime != null && !this.dateIsEmpty(eetime)
                    && OriDate.dateDiff(estime, eetime, 10) < 24)
            {
                // Unlike the init repair, expiry becomes effect time plus 8760 in unit code 10.
                eetime = OriDate.dateAdd(estime, 10, 8760);
                MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
                etimeStruct.put("expiretime", eetime);
            }
        }

    }


    /**
     * Refuses a missing info id, a null record, and a record that already carries an id.
     */
    public int checkAddIsShareRecord(String infoid, ShareRecord record)
    {
        if (infoid == null || infoid.isEmpty())
        {
            this.returnCode = -3;
            this.returnMsg = "参数 infoid 不能为空！";
            return this.returnCode;
        }
        if (record == null)
        {
            this.returnCode = -3;
            this.returnMsg = "参数 sharerecord 不能为空！";
            return this.returnCode;
        }
        if (record.getId() != null && !record.getId().isEmpty())
        {
            this.returnCode = -3;
            this.returnMsg = "sharerecord 已存在id，不能添加！";
            return this.returnCode;
        }
        return 1;
    }


    /**
     * Same three rules as the share-record check, applied to a use record.
     */
    public int checkAddIsLocalRecord(String infoid, UseRecord record)
    {
        if (infoid == null || infoid.isEmpty())
        {
            this.returnCode = -3;
            this.returnMsg = "参数 infoid 不能为空！";
            return this.returnCode;
        }
        if (record == null)
        {
            this.returnCode = -3;
            this.returnMsg = "参数 userecord 不能为空！";
            return this.returnCode;
        }
        if (record.getId() != null && !record.getId().isEmpty())
        {
            this.returnCode = -3;
            this.returnMsg = "参数userecord内已存在id，不能添加！";
            return this.returnCode;
        }
        return 1;
    }


    /**
     * Requires a non-null record with a non-empty path and info id, checked in that order.
     */
    public int checkSaveUnstruData(UnstruData data)
    {
        if (data == null)
        {
            this.returnCode = -3;
            this.returnMsg = "参数 unstrudata 不能为空！";
            return this.returnCode;
        }

        if (data.getPath() == null || data.getPath().isEmpty())
        {
            this.returnCode = -3;
            this.returnMsg = "参数 UnstruData的Path 不能为空！";
            return this.returnCode;
        }

        if (data.getInfoId() == null || data.getInfoId().isEmpty())
        {
            this.returnCode = -3;
            this.returnMsg = "参数UnstruData的infoid不能为空！";
            return this.returnCode;
        }
        return 1;
    }


    /**
     * Mirrors checkCreateInfoSnippet but first requires an id. The uniqueness check runs with flag
     * 1, so the snippet's own cached entry does not count as a duplicate.
     */
    public int checkUpdateInfoSnippet(InfoSnippet is)
    {
        int ret = 1;
        if (is.getId() == null || is.getId().isEmpty())
        {
            this.returnCode = -3;
            this.returnMsg = "信息片段的标识[id]不能为空！";
            return this.returnCode;
        }
        // 校验时间段是否存在问题
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", is);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", is);
        if (startDate != null && endDate != null)
        {
            Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", is);
            Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", is);
            if (pstime != null && !this.dateIsEmpty(pstime) && petime != null && !this.dateIsEmpty(petime)
                    && OriDate.dateDiff(pstime, petime, 12) < 1)
            {
                this.returnCode = -3;
                this.returnMsg = "开始时间不能大于结束时间！";
                return this.returnCode;
            }
        }
        // 增加校验日期是否合法：生效时间 小于/= 失效时间
        Object effectDate = InfoSnippetHelper.getFieldData("effecttime", is);
        Object expireDate = InfoSnippetHelper.getFieldData("expiretime", is);
        if (effectDate != null && expireDate != null)
        {
            Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", is);
            Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", is);
            if (estime != null && !this.dateIsEmpty(estime) && eetime != null && !this.dateIsEmpty(eetime)
                    && OriDate.dateDiff(estime, eetime, 10) < 24)
            {
                this.returnCode = -3;
                this.returnMsg = "生效时间不能大于失效时间！";
                return this.returnCode;
            }
        }
        boolean isSingle = false;
        try
        {
            isSingle = this.isInfoSnippetSingle(null, is, 1);
        }
        catch (Exception ex)
        {
            OriLog.getLogger(getClass()).error(ex);
        }
        if (!isSingle)
        {
            this.returnCode = -3;
            this.returnMsg = "信息片段不能重复创建！";
            return this.returnCode;
        }
        return ret;
    }


    /**
     * A hard delete needs the snippet to load through getInfoSnippet. A soft delete needs a view
     * row for the id with deleteflag 0, so a snippet that is already soft-deleted is reported as
     * missing.
     */
    public int checkDeleteInfoSnippet(String isid, boolean isTrueDel)
    {
        if (isid == null || isid.isEmpty())
        {
            this.returnCode = -3;
            this.returnMsg = "信息片段的标识[id]不能为空！";
            return this.returnCode;
        }
        if (isTrueDel)
        {
            InfoSnippet is = ExplorerPipsManager.getInstance().getInfoSnippet(isid, "");
            if (is == null)
            {
                this.returnCode = -3;
                this.returnMsg = "该信息片段不存在！";
                return this.returnCode;
            }
        }
        else
        {
            // 转义单引号，防止拼接条件被注入
            String sql = new StringBuilder().append("infoid='").append(isid.replace("'", "''")).append("'")
                    .append(" and deleteflag=0").toString();
            // For example, id a'b yields the condition infoid='a''b' and deleteflag=0.
            List<IsView> list = ExplorerPipsManager.getInstance().lookISLists(sql, "", 1, 1);
            if (list == null || list.isEmpty())
            {
                this.returnCode = -3;
                this.returnMsg = "该信息片段不存在！";
                return this.returnCode;
            }
        }

        return 1;
    }


    /**
     * 处理版本、系列号雪花处理，在创建信息片段之前执行
     *
     * @param is
     */
    public void handleVorSBeforeCreateInfoSnippet(InfoSnippet is)
    {
        // Works on the count of cached snippets with the same node and local title. With none, the
        // new snippet will stand alone, so its version and serial are cleared. With one, it
        // becomes the second, so a new group is created for it, and handleVorSAfterSaveInfoSnippet
        // later pulls the old snippet in. With more, it adopts the group ids of the first cached
        // snippet, loaded in full from the store.
        boolean empty = false;
        String percpath = is.getNodeid();
        String title = InfoSnippetHelper.getLocalTitleByInfo(is);
        List<InfoSelect> views = PercNodeCache.selectInfoFromCache(percpath, title);
        // 存储获取的信息片段视图
        empty = views == null ? true : views.isEmpty();

        // Clearing happens only when a value is set and the key exists in mainstruct.
        if (empty)// 区域缓存内并没有重名的信息片段存在
        {
            // 判断是否包含版本
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate()))
            {
                String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version != null && !version.isEmpty())
                {
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version"))
                    {
                        mainstruct.put("version", "");
                        is.setVersionName("");
                        is.setVersionGroupId("");
                    }
                }
            }
            // 判断是否包含序列号
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate()))
            {
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno != null && serialno != 0)
                {
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno"))
                    {
                        mainstruct.put("serialno", 0);
                        is.setSerialNo(0);
                        is.setSerialGroupId("");
                    }
                }
            }
        }
        else if (views != null && views.size() == 1)// 只有一个信息片段存在
        {
            // A new group is created only when the snippet has a version (or a non-zero serial)
            // and the matching key.
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate()))
            {
                String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version != null && !version.isEmpty())
                {
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version"))
                    {
                        VersionGroup group = new VersionGroup();
                        group.setNodeid(is.getNodeid());
                        String versionGroupId = ExplorerPipsManager.getInstance().createVersionGroup(group);
                        is.setVersionGroupId(versionGroupId);
                    }
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate()))
            {
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno != null && serialno != 0)
                {
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno"))
                    {
                        SerialGroup group = new SerialGroup();
                        group.setNodeid(is.getNodeid());
                        String serialGroupId = ExplorerPipsManager.getInstance().createSerialGroup(group);
                        is.setSerialGroupId(serialGroupId);
                    }
                }
            }
        }
        else if (views != null && views.size() > 1)// 两个以上信息片段存在才判断是否开启处理版本、系列号的雪花处理
        {
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate()))
            {
                String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version != null && !version.isEmpty())
                {
                    // The view lacks full details, so the first cached snippet is loaded to read
                    // its group id.
                    String otherIsid = views.get(0).getInfoid();
                    InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "");
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version"))
                    {
                        String versionGroupId = oldInfo.getVersionGroupId();
                        is.setVersionGroupId(versionGroupId);

                    }
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate()))
            {
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno != null && serialno != 0)
                {
                    String otherIsid = views.get(0).getInfoid();
                    InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "");
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno"))
                    {
                        String serialGroupId = oldInfo.getSerialGroupId();
                        is.setSerialGroupId(serialGroupId);
                    }
                }
            }
        }
    }


    /**
     * 处理版本、系列号雪花处理，在更新信息片段之前执行
     *
     * @param is
     */
    public void handleVorSBeforeUpdateInfoSnippet(InfoSnippet is)
    {
        // Same decision as before create, except the snippet's own cached entry is not counted as
        // another. With no entries, or only itself, its version and serial are cleared. With one
        // other entry, a new group is created. Otherwise it joins the group of the first entry
        // that is not itself. For example, views [self, X] have size 2 and take the last branch,
        // adopting X's group ids.
        int size = 0;
        String percpath = is.getNodeid();
        String title = InfoSnippetHelper.getLocalTitleByInfo(is);
        List<InfoSelect> views = PercNodeCache.selectInfoFromCache(percpath, title);
        // 存储获取的信息片段视图
        size = views == null ? 0 : (views.isEmpty() ? 0 : views.size());
        if (size == 0 || (size == 1 && views.get(0).getInfoid().equals(is.getId())))// 区域缓存内并没有重名的信息片段存在
        {
            // 判断是否包含版本
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate()))
            {
                String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version != null && !version.isEmpty())
                {
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version"))
                    {
                        mainstruct.put("version", "");
                        is.setVersionName("");
                        is.setVersionGroupId("");
                    }
                }
            }
            // 判断是否包含序列号
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate()))
            {
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno != null && serialno != 0)
                {
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno"))
                    {
                        mainstruct.put("serialno", 0);
                        is.setSerialNo(0);
                        is.setSerialGroupId("");
                    }
                }
            }
        }
        else
        {
            // The single cached entry is another snippet, so this one needs a new group to pair
            // with it.
            if (size == 1 && !views.get(0).getInfoid().equals(is.getId()))// 只有一个信息片段存在
            {
                if (InfoSnippetHelper.isEnableVersion(is.getIstemplate()))
                {
                    String version = InfoSnippetHelper.getVersionByInfo(is);
                    if (version != null && !version.isEmpty())
                    {
                        MainStruct mainstruct = is.getMainstruct();
                        if (mainstruct.containsKey("version"))
                        {
                            VersionGroup group = new VersionGroup();
                            group.setNodeid(is.getNodeid());
                            String versionGroupId = ExplorerPipsManager.getInstance().createVersionGroup(group);
                            is.setVersionGroupId(versionGroupId);
                        }
                    }
                }
                if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate()))
                {
                    Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                    if (serialno != null && serialno != 0)
                    {
                        MainStruct mainstruct = is.getMainstruct();
                        if (mainstruct.containsKey("serialno"))
                        {
                            SerialGroup group = new SerialGroup();
                            group.setNodeid(is.getNodeid());
                            String serialGroupId = ExplorerPipsManager.getInstance().createSerialGroup(group);
                            is.setSerialGroupId(serialGroupId);
                        }
                    }
                }
            }
            else if (views != null && views.size() > 1)// 两个以上信息片段存在才判断是否开启处理版本、系列号的雪花处理
            {
                // The first view is skipped when it is this snippet, so the group comes from
                // another snippet.
                InfoSelect otherIsView = views.get(0).getInfoid().equals(is.getId()) ? views.get(1) : views.get(0);
                if (InfoSnippetHelper.isEnableVersion(is.getIstemplate()))
                {
                    String version = InfoSnippetHelper.getVersionByInfo(is);
                    if (version != null && !version.isEmpty())
                    {
                        String versionGroupid = otherIsView.getVerGroupId();
                        // The group id is overwritten only when it is absent or differs from the
                        // other snippet's group.
                        if (is.getVersionGroupId() == null || is.getVersionGroupId().isEmpty()
                                || !is.getVersionGroupId().equals(versionGroupid))
                        {
                            MainStruct mainstruct = is.getMainstruct();
                            if (mainstruct.containsKey("version"))
                            {
                                is.setVersionGroupId(versionGroupid);
                            }
                        }
                    }
                }
                if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate()))
                {
                    Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                    if (serialno != null && serialno != 0)
                    {
                        String serialGroupId = otherIsView.getSerGroupId();
                        if (is.getSerialGroupId() == null || is.getSerialGroupId().isEmpty()
                                || !is.getSerialGroupId().equals(serialGroupId))
                        {
                            MainStruct mainstruct = is.getMainstruct();
                            if (mainstruct.containsKey("serialno"))
                            {
                                is.setSerialGroupId(serialGroupId);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * @param newIsid   保存成功后的信息片段标识
     * @param newIs     保存成功后的信息片段
     */
    public void handleVorSAfterSaveInfoSnippet(String newIsid, InfoSnippet newIs,Object source)
    {
        // Runs when exactly two snippets share the node and title after a save, and updates the
        // other one. If the new snippet has a version and the old one lacks one, the old snippet
        // takes its own local title as version and the new version group, its serial is cleared,
        // it is saved, and the method returns. Otherwise, if the new snippet has a non-zero serial
        // and the old has none, the old becomes serial 1 in the new serial group, with its version
        // cleared.
        int size = 0;
        // 获取必要信息
        String nodeid = newIs.getNodeid();
        String title = InfoSnippetHelper.getLocalTitleByInfo(newIs);
        List<InfoSelect> views = PercNodeCache.selectInfoFromCache(nodeid, title);
        // 存储获取的信息片段视图
        size = views == null ? 0 : (views.isEmpty() ? 0 : views.size());
        if (size == 2)
        {
            // Chooses whichever of the two views is not the snippet just saved.
            String otherIsid = views.get(0).getInfoid().equals(newIsid) ? views.get(1).getInfoid()
                    : views.get(0).getInfoid();
            InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "");
            if (InfoSnippetHelper.isEnableVersion(newIs.getIstemplate()))
            {
                String version = InfoSnippetHelper.getVersionByInfo(newIs);
                if (version != null && !version.isEmpty())
                {
                    String ollVersion = InfoSnippetHelper.getVersionByInfo(oldInfo);
                    if (ollVersion == null || ollVersion.isEmpty())
                    {
                        // old version 赋值
                        MainStruct mainstruct = oldInfo.getMainstruct();
                        mainstruct.put("version", InfoSnippetHelper.getLocalTitleByInfo(oldInfo));
                        oldInfo.setVersionName(InfoSnippetHelper.getLocalTitleByInfo(oldInfo));
                        oldInfo.setVersionGroupId(newIs.getVersionGroupId());
                        // old serialno 处理
                        Integer serialno = InfoSnippetHelper.getSerialnoByInfo(oldInfo);
                        if (serialno != null && serialno > 0)
                        {
                            mainstruct.put("serialno", 0);
                            oldInfo.setSerialNo(0);
                            oldInfo.setSerialGroupId("");
                        }
                        ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo, source);
                        // Returning here skips the serial step, so the old snippet ends up in at
                        // most one kind of group.
                        return;
                    }
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(newIs.getIstemplate()))
            {
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(newIs);
                if (serialno != null && serialno != 0)
                {
                    Integer ollSerialno = InfoSnippetHelper.getSerialnoByInfo(oldInfo);

                    if (ollSerialno == null || ollSerialno == 0)
                    {
                        // old serial 赋值
                        MainStruct mainstruct = oldInfo.getMainstruct();
                        mainstruct.put("serialno", 1);
                        oldInfo.setSerialNo(1);
                        oldInfo.setSerialGroupId(newIs.getSerialGroupId());
                        // old version 处理
                        String version = InfoSnippetHelper.getVersionByInfo(oldInfo);
                        if (version != null && !version.isEmpty())
                        {
                            mainstruct.put("version", "");
                            oldInfo.setVersionName("");
                            oldInfo.setVersionGroupId("");
                        }
                        ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo, source);
                    }
                }
            }
        }
    }


    /**
     * Batch counterpart of the after-save rule. The group id and its type come from the maps built
     * by checkBatchCreateInfoSnippet. "ver" moves an unversioned old snippet into the version
     * group with its title as version and its serial cleared. "ser" gives an unserialed old
     * snippet serial 1 in the serial group and clears its version. Either path saves through
     * updateInfoSnippet.
     */
    public void handleVorSAfterBatchCreateInfo(String otherIsid, String groupid, String grouptype,Object source)
    {
        // 获取必要信息
        InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "");
        if (InfoSnippetHelper.isEnableVersion(oldInfo.getIstemplate()) && grouptype.equals("ver"))
        {
            String ollVersion = InfoSnippetHelper.getVersionByInfo(oldInfo);
            if (ollVersion == null || ollVersion.isEmpty())
            {
                // old version 赋值
                MainStruct mainstruct = oldInfo.getMainstruct();
                mainstruct.put("version", InfoSnippetHelper.getLocalTitleByInfo(oldInfo));
                oldInfo.setVersionName(InfoSnippetHelper.getLocalTitleByInfo(oldInfo));
                oldInfo.setVersionGroupId(groupid);
                // old serialno 处理
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(oldInfo);
                if (serialno != null && serialno > 0)
                {
                    mainstruct.put("serialno", 0);
                    oldInfo.setSerialNo(0);
                    oldInfo.setSerialGroupId("");
                }
                ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo, source);
                return;
            }
        }
        if (InfoSnippetHelper.isEnableSerialno(oldInfo.getIstemplate()) && grouptype.equals("ser"))
        {
            Integer ollSerialno = InfoSnippetHelper.getSerialnoByInfo(oldInfo);
            if (ollSerialno == null || ollSerialno == 0)
            {
                // old serial 赋值
                MainStruct mainstruct = oldInfo.getMainstruct();
                mainstruct.put("serialno", 1);
                oldInfo.setSerialNo(1);
                oldInfo.setSerialGroupId(groupid);
                // old version 处理
                String version = InfoSnippetHelper.getVersionByInfo(oldInfo);
                if (version != null && !version.isEmpty())
                {
                    mainstruct.put("version", "");
                    oldInfo.setVersionName("");
                    oldInfo.setVersionGroupId("");
                }
                ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo, source);
            }
        }
    }


    /**
     * @param delIs 删除的信息片段
     */
    public void handleVorSAfterDeleteInfoSnippet(InfoSnippet delIs,Object source)
    {
        // After a delete, a snippet left alone with its title no longer needs grouping. When
        // exactly one remains, its version and serial are cleared, it is saved, and its former
        // version and serial groups are deleted.
        int size = 0;
        // 获取必要信息
        String percpath = delIs.getNodeid();
        String title = InfoSnippetHelper.getLocalTitleByInfo(delIs);
        List<InfoSelect> views = PercNodeCache.selectInfoFromCache(percpath, title);
        // 存储获取的信息片段视图
        size = views == null ? 0 : (views.isEmpty() ? 0 : views.size());
        if (size == 1)
        {
            String singleIsid = views.get(0).getInfoid();
            InfoSnippet singleInfo = ExplorerPipsManager.getInstance().getInfoSnippet(singleIsid, "");
            if (InfoSnippetHelper.isEnableVersion(singleInfo.getIstemplate()))
            {
                String version = InfoSnippetHelper.getVersionByInfo(singleInfo);
                if (version != null && !version.isEmpty())
                {
                    // The group id is captured before the snippet's field is cleared, so
                    // deleteVersionGroup receives the real id.
                    String versionGroupId = singleInfo.getVersionGroupId();
                    MainStruct mainstruct = singleInfo.getMainstruct();
                    mainstruct.put("version", "");
                    singleInfo.setVersionName("");
                    singleInfo.setVersionGroupId("");
                    ExplorerPipsManager.getInstance().updateInfoSnippet(singleInfo,source);
                    ExplorerPipsManager.getInstance().deleteVersionGroup(versionGroupId);
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(singleInfo.getIstemplate()))
            {
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(singleInfo);
                if (serialno != null && serialno != 0)
                {
                    // As with versions, the serial group id is kept so the group can be deleted
                    // after the cleared snippet is saved.
                    String serialGroupId = singleInfo.getSerialGroupId();
                    MainStruct mainstruct = singleInfo.getMainstruct();
                    mainstruct.put("serialno", 0);
                    singleInfo.setSerialNo(0);
                    singleInfo.setSerialGroupId("");
                    ExplorerPipsManager.getInstance().updateInfoSnippet(singleInfo,source);
                    ExplorerPipsManager.getInstance().deleteSerialGroup(serialGroupId);
                }
            }
        }
    }
}
