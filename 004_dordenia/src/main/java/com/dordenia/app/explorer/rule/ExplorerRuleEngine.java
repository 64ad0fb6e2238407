/*
 * Applies business rules to information snippets across their lifecycle. It fills defaults when a
 * snippet is set up in a node, validates create, update, delete and batch-create requests, adjusts
 * time fields, and keeps serial and version groups consistent before and after saves and deletes.
 * Check methods return 1 on success or -3 on failure and leave the failure text in the instance
 * fields returnCode and returnMsg. Handle methods change the passed InfoSnippet in place, reading
 * sibling data from ExplorerDataCache, loading and saving snippets through ExplorerPipsManager,
 * and creating or deleting groups through ExplorerInfoGroupManager. The create and update checks
 * run handleSpecialInfoRule before their time-range checks, so validation sees the adjusted times.
 */
package com.dordenia.app.explorer.rule;

import com.dordenia.app.explorer.business.ExplorerInfoGroupManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.business.ExplorerTemplateManager;
import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.cache.InfoBatchSaveHandler;
import com.dordenia.app.explorer.data.constant.InfoType;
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
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Holds the result of the last failing check. returnCode and returnMsg are written by each failing
 * check and are never reset by a passing one, so callers should read them only right after a check
 * returned something other than 1.
 */
public class ExplorerRuleEngine {

    /**
     * Starts at 1 (success); failing checks overwrite it with -3.
     */
    private int returnCode = 1;
    private String returnMsg = "";
    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
    public static final int TIME_ALL = 0;
    public static final int TIME_PART = 1;
    public static final int TIME_NONE = 2;
    
    public ExplorerRuleEngine() {
        this.returnCode = 1;
        this.returnMsg = "";
    }
    
    public int getReturnCode() {
        return this.returnCode;
    }
    
    public String getReturnMsg() {
        return this.returnMsg;
    }
    
    /**
     * Accepts every node name: it returns the constant 1 and leaves returnCode and returnMsg
     * untouched.
     */
    public int checkInitInfoSnippet(final String percname) {
        return 1;
    }
    
    /**
     * Walks the template tree alongside the data tree. "object" entries recurse into the nested
     * MainStruct with the same key, and each "datetime" entry other than createdtime and
     * updatedtime is set to the current time. Null template values and other types are left alone.
     * The data must already hold a nested MainStruct for every object entry that contains datetime
     * fields, since the recursive call writes into it.
     */
    private void initInfoSnippetMainStruct(final MainStruct mainstruct, final Mainstructtpl mainstructtpl) {
        final Set<Map.Entry<String, MainstructtplVal>> entrySet = mainstructtpl.entrySet();
        MainstructtplVal value = null;
        for (final Map.Entry<String, MainstructtplVal> entry : entrySet) {
            value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value.getType().equals("object")) {
                final Mainstructtpl properties = value.getProperties();
                final MainStruct submainstruct = (MainStruct)mainstruct.get(entry.getKey());
                this.initInfoSnippetMainStruct(submainstruct, properties);
            }
            else {
                if (!value.getType().equals("datetime")) {
                    continue;
                }
                // createdtime and updatedtime stay unset here; setInfoTableValue fills whichever
                // of them is still null.
                if (entry.getKey().equals("createdtime")) {
                    continue;
                }
                if (entry.getKey().equals("updatedtime")) {
                    continue;
                }
                mainstruct.put(entry.getKey(), new Date());
            }
        }
    }
    
    /**
     * Prepares a fresh snippet for node nodeid: sets the node id, the node id list and the
     * brace-wrapped full path, then resets and defaults main-structure fields in a fixed order.
     * Later steps read what earlier ones wrote: the process-time repair sees the datetimes set by
     * initInfoSnippetMainStruct, and the effect and expire repair uses lifePath before it is
     * trimmed for the account-path match.
     */
    public void handleInitInfoSnippet(final String nodeid, final InfoSnippet info) {
        // The node is dereferenced without a null check, so nodeid must resolve in the cache; its
        // full path list drives fullpath, infocat and lifePath below.
        final Percnode node = ExplorerDataCache.getInstance().getNodeTree(nodeid, true, true);
        info.setNodeid(nodeid);
        info.setNodeIdList("[" + nodeid + "]");
        final List<String> fullPathList = node.getFullPathList();
        String fullpath = "";
        // Null and empty path parts are dropped; for parts "a", "" and "b" the result is "{a}{b}".
        for (int i = 0; i < fullPathList.size(); ++i) {
            if (fullPathList.get(i) != null && !fullPathList.get(i).isEmpty()) {
                fullpath = fullpath.concat("{");
                fullpath = fullpath.concat(fullPathList.get(i));
                fullpath = fullpath.concat("}");
            }
        }
        info.setFullpathList(fullpath);
        info.setDelete(false);
        final MainStruct mainstruct = info.getMainstruct();
        mainstruct.put("infocat", "{" + PercNodeHelper.getInfoCatPath(node.getFullPathList()) + "}");
        // A template-provided serialno starts at 0, the value setInfoTableValue treats as
        // ungrouped.
        if (mainstruct.containsKey("serialno")) {
            mainstruct.put("serialno", 0);
        }
        // Only templates that carry beforetimelen or aftertimelen get per-category initial values.
        // The key is the second bracketed segment of the category path: "[x][y][z]" splits on "["
        // into "", "x]", "y]" and "z]", and "y]" loses its last character to give "y". A path with
        // fewer than two segments makes split[2] throw.
        if (mainstruct.containsKey("beforetimelen") || mainstruct.containsKey("aftertimelen")) {
            final String infoCatPath = PercNodeHelper.getInfoCatPath(node.getFullPathList());
            final String[] split = infoCatPath.split("\\[");
            final List<ISInitFieldValue> iSInitFieldValue = ExplorerPipsManager.getInstance().getISInitFieldValue(split[2].substring(0, split[2].length() - 1));
            if (iSInitFieldValue != null && !iSInitFieldValue.isEmpty()) {
                for (int j = 0; j < iSInitFieldValue.size(); ++j) {
                    final ISInitFieldValue initvalue = iSInitFieldValue.get(j);
                    final String fieldname = initvalue.getFieldname();
                    // Only fields already present in the structure are overwritten; configured
                    // fields the template lacks are ignored.
                    if (mainstruct.containsKey(fieldname)) {
                        mainstruct.put(fieldname, this.getInitValue(initvalue.getFieldtype(), initvalue.getFieldvalue()));
                    }
                }
            }
        }
        if (mainstruct.containsKey("topic")) {
            mainstruct.put("topic", "");
        }
        // Runs after the explicit resets, so datetime fields hold the current time before the
        // process-time check below reads them.
        this.initInfoSnippetMainStruct(mainstruct, info.getIstemplate().getMainstructtpl());
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", info);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", info);
        // If procendtime is not at least 1 unit (OriDate unit code 12) after procstarttime, it is
        // moved to procstarttime plus 60 of the same unit. The value is written into whichever
        // nested struct holds procendtime, as found by InfoSnippetHelper.getMainStruct.
        if (startDate != null && endDate != null) {
            final Date pstime = (Date)InfoSnippetHelper.getFieldData("procstarttime", info);
            final Date petime = (Date)InfoSnippetHelper.getFieldData("procendtime", info);
            if (pstime != null && petime != null && OriDate.dateDiff(pstime, petime, 12) < 1L) {
                final Date petime2 = OriDate.dateAdd(pstime, 12, 60);
                final MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", info.getMainstruct());
                etimeStruct.put("procendtime", petime2);
            }
        }
        // Template id 22205 gets fixed defaults for its schedule fields. The block runs only when
        // procstarttime already has a value, and it replaces that value at the top level of
        // mainstruct.
        if (startDate != null && info.getIstemplate().getId().equals("22205")) {
            mainstruct.put("learnperiod", "1");
            mainstruct.put("schoolweeknum", 25);
            mainstruct.put("maxlessonnum", 13);
            mainstruct.put("schooltimetable", null);
            mainstruct.put("affipersonal", "");
            mainstruct.put("lessons", null);
            // start date: whichever of March 1 or September 1 of this year is closer to today
            final Calendar calendar = Calendar.getInstance();
            // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so now is
            // the start of today in the default time zone.
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            final long now = calendar.getTimeInMillis();
            // Field 2 is MONTH, which is zero-based (2 is March, 8 is September), and field 5 is
            // DAY_OF_MONTH; the year stays the current one. Because the comparison is strict, a
            // day equally far from both dates picks September.
            calendar.set(2, 2);
            calendar.set(5, 1);
            final long will1 = calendar.getTimeInMillis();
            calendar.set(2, 8);
            final long will2 = calendar.getTimeInMillis();
            if (Math.abs(will1 - now) < Math.abs(will2 - now)) {
                mainstruct.put("procstarttime", new Date(will1));
            }
            else {
                mainstruct.put("procstarttime", new Date(will2));
            }
        }
        // If any struct holding birthday is found, the top-level birthday key is set to null, not
        // the nested value.
        final MainStruct birthStruct = InfoSnippetHelper.getMainStruct("birthday", info.getMainstruct());
        if (birthStruct != null) {
            info.getMainstruct().put("birthday", null);
        }
        // lifePath is used twice: in full to choose the offset below, then with its last bracketed
        // segment removed for the account-path match.
        String lifePath = PercNodeHelper.getLifePath(node.getFullPathList());
        startDate = InfoSnippetHelper.getFieldData("effecttime", info);
        endDate = InfoSnippetHelper.getFieldData("expiretime", info);
        // If expiretime is less than 24 units (OriDate unit code 10) after effecttime, it becomes
        // effecttime plus offsetday units of code 1. offsetday is 10 for one specific lifePath and
        // 1 for all others.
        if (startDate != null && endDate != null) {
            int offsetday = 1;
            if ("[1][1002][1061][1580]".equals(lifePath)) {
                offsetday = 10;
            }
            final Date estime = (Date)InfoSnippetHelper.getFieldData("effecttime", info);
            final Date eetime = (Date)InfoSnippetHelper.getFieldData("expiretime", info);
            if (estime != null && eetime != null) {
                if (OriDate.dateDiff(estime, eetime, 10) < 24L) {
                    final Date eetime2 = OriDate.dateAdd(estime, 1, offsetday);
                    final MainStruct effecttimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
                    effecttimeStruct.put("expiretime", eetime2);
                }
            }
            else if (estime == null && eetime != null) {
                // With no effecttime but an expiretime, the expiretime is pushed forward by
                // offsetday from its own value.
                final Date eetime2 = OriDate.dateAdd(eetime, 1, offsetday);
                final MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
                expiretimeStruct.put("expiretime", eetime2);
            }
        }
        // Drops the last bracketed segment, so "[1][1001][1032][9]" becomes "[1][1001][1032]". A
        // lifePath without "[" would make substring throw.
        lifePath = lifePath.substring(0, lifePath.lastIndexOf("["));
        final List<String> accountPaths = new ArrayList<String>();
        accountPaths.add("[1][1001][1032]");
        accountPaths.add("[1][1001][1038]");
        accountPaths.add("[1][1001][1031]");
        accountPaths.add("[1][1001][1033]");
        accountPaths.add("[1][1001][1034]");
        accountPaths.add("[1][1003][1087]");
        accountPaths.add("[1][1002][1052]");
        accountPaths.add("[1][1010][1192]");
        accountPaths.add("[1][1011][1221]");
        // For snippets whose parent life path is in this list, effecttime and expiretime are
        // cleared. The null is written at the top level whenever a struct holding the field
        // exists.
        if (accountPaths.contains(lifePath)) {
            final MainStruct effecttimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
            if (effecttimeStruct != null) {
                info.getMainstruct().put("effecttime", null);
            }
            final MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
            if (expiretimeStruct != null) {
                info.getMainstruct().put("expiretime", null);
            }
        }
        // Cycle defaults apply only when both keys exist: cycle_type "1" and no end time.
        if (info.getMainstruct().containsKey("cycle_type") && info.getMainstruct().containsKey("cycle_endtime")) {
            info.getMainstruct().put("cycle_type", "1");
            info.getMainstruct().put("cycle_endtime", null);
        }
    }
    
    /**
     * Converts a configured initial value. Type "int" becomes an Integer through Integer.parseInt,
     * which throws NumberFormatException on non-numeric text; any other type keeps the raw string.
     * type must be non-null.
     */
    private Object getInitValue(final String type, final String value) {
        if (type.equals("int")) {
            return Integer.parseInt(value);
        }
        return value;
    }
    
    /**
     * Applies only when the full path list text contains "2005" anywhere, as a plain substring
     * match. Missing date-type keys default to 0 and are written back, so both *_datetimetype keys
     * exist afterwards. Start and end are always rewritten, which also stores null for times that
     * were absent.
     */
    public void adjuctTodoInfoTime(final InfoSnippet info) {
        if (info.getFullpathList().contains("2005")) {
            final MainStruct mainstruct = info.getMainstruct();
            Date start = null;
            Date end = null;
            int sType = 0;
            int eType = 0;
            // Stored times must be Date and stored date types Integer, since both are cast
            // directly.
            if (mainstruct.get("procstarttime") != null) {
                start = (Date)mainstruct.get("procstarttime");
            }
            if (mainstruct.get("procendtime") != null) {
                end = (Date)mainstruct.get("procendtime");
            }
            if (mainstruct.get("procstarttime_datetimetype") != null) {
                sType = (Integer)mainstruct.get("procstarttime_datetimetype");
            }
            if (mainstruct.get("procendtime_datetimetype") != null) {
                eType = (Integer)mainstruct.get("procendtime_datetimetype");
            }
            final List<Date> list = this.adjustTimeByType(start, sType, end, eType);
            mainstruct.put("procstarttime", list.get(0));
            mainstruct.put("procendtime", list.get(1));
            mainstruct.put("procstarttime_datetimetype", sType);
            mainstruct.put("procendtime_datetimetype", eType);
        }
    }
    
    /**
     * Adjusts a start and end pair by their date-time types (0, 1 or 2 each) and returns the list
     * [start, end]. Combinations not handled, including (0,0), return the inputs unchanged. Any
     * date a chosen branch reads must be non-null. cal begins at the current time, which the (2,2)
     * case uses directly.
     */
    private List<Date> adjustTimeByType(Date start, final int sType, Date end, final int eType) {
        final Calendar cal = Calendar.getInstance();
        if (sType == 0) {
            if (eType == 1) {
                // less than one hour apart
                if (end.getTime() - start.getTime() < 3600000L) {
                    // Keeps start's time of day, moves it to end's calendar date and adds one
                    // hour. cal.set(1, 2, 5) sets YEAR, MONTH and DAY_OF_MONTH. Example: start
                    // 09:30 and end 09:50 on the same day give end 10:30.
                    final Calendar temp = Calendar.getInstance();
                    temp.setTime(end);
                    cal.setTime(start);
                    cal.set(temp.get(1), temp.get(2), temp.get(5));
                    cal.add(11, 1);
                    end = cal.getTime();
                }
            }
            else if (eType == 2) {
                // End becomes start plus one hour (field 11 is HOUR_OF_DAY).
                cal.setTime(start);
                cal.add(11, 1);
                end = cal.getTime();
            }
        }
        else if (sType == 1) {
            if (eType == 0) {
                // Mirror of the (0,1) case: start takes end's time of day on start's date, minus
                // one hour. Example: start 09:40 and end 10:00 on the same day give start 09:00.
                if (end.getTime() - start.getTime() < 3600000L) {
                    final Calendar temp = Calendar.getInstance();
                    temp.setTime(start);
                    cal.setTime(end);
                    cal.set(temp.get(1), temp.get(2), temp.get(5));
                    cal.add(11, -1);
                    start = cal.getTime();
                }
            }
            else if (eType == 1) {
                // Start is pinned to 23:00 on its own day and end to 23:59 on its own day, with
                // seconds and milliseconds zeroed.
                cal.setTime(start);
                cal.set(11, 23);
                cal.set(12, 0);
                cal.set(13, 0);
                cal.set(14, 0);
                start = cal.getTime();
                cal.setTime(end);
                cal.set(11, 23);
                cal.set(12, 59);
                cal.set(13, 0);
                cal.set(14, 0);
                end = cal.getTime();
            }
            else if (eType == 2) {
                // Both times come from start's day: 23:00 for start, and the same calendar with
                // only the minute changed gives 23:59 for end.
                cal.setTime(start);
                cal.set(11, 23);
                cal.set(12, 0);
                cal.set(13, 0);
                cal.set(14, 0);
                start = cal.getTime();
                cal.set(12, 59);
                end = cal.getTime();
            }
        }
        else if (sType == 2) {
            if (eType == 0) {
                // Start becomes one hour before end.
                cal.setTime(end);
                cal.add(11, -1);
                start = cal.getTime();
            }
            else if (eType == 1) {
                // Both times come from end's day: 23:00 for start and 23:59 for end.
                cal.setTime(end);
                cal.set(11, 23);
                cal.set(12, 0);
                cal.set(13, 0);
                cal.set(14, 0);
                start = cal.getTime();
                cal.set(12, 59);
                end = cal.getTime();
            }
            else if (eType == 2) {
                // Neither input is used: cal still holds the current time, so start is now and end
                // is one hour later.
                start = cal.getTime();
                cal.add(11, 1);
                end = cal.getTime();
            }
        }
        final List<Date> list = new ArrayList<Date>();
        list.add(start);
        list.add(end);
        return list;
    }
    
    /**
     * Single hook for type-specific rules, shared by the create and update checks; it delegates to
     * adjuctTodoInfoTime.
     */
    public void handleSpecialInfoRule(final InfoSnippet info) {
        this.adjuctTodoInfoTime(info);
    }
    
    /**
     * Stamps the current user as creator, sets tpid to "1", then fills the save fields shared with
     * update.
     */
    public void handleCreateInfoSnippet(final InfoSnippet info) {
        info.setCreator(PipsUserManageService.getInstance().getCurrentUser().getFullName());
        info.setTpid("1");
        this.setInfoTableValue(info, true);
    }
    
    public void handleUpdateInfoSnippet(final InfoSnippet info) {
        this.setInfoTableValue(info, false);
    }
    
    /**
     * Fills bookkeeping shared by create and update: the modifier, the local title, version and
     * serial entity fields mirrored from the main structure, and the timestamps. A snippet without
     * a version group id loses its version text, and one without a serial group id gets serialno
     * 0, so grouping values survive only when a group id is present.
     */
    private void setInfoTableValue(final InfoSnippet infosnippet, final boolean isCreate) {
        infosnippet.setModifyBy(PipsUserManageService.getInstance().getCurrentUser().getFullName());
        infosnippet.setLocaltitle(InfoSnippetHelper.getLocalTitleByInfo(infosnippet));
        final MainStruct mainstruct = infosnippet.getMainstruct();
        if (infosnippet.getVersionGroupId() == null || infosnippet.getVersionGroupId().isEmpty()) {
            mainstruct.put("version", "");
        }
        if (infosnippet.getSerialGroupId() == null || infosnippet.getSerialGroupId().isEmpty()) {
            mainstruct.put("serialno", 0);
        }
        final Object objVersion = mainstruct.get("version");
        // Empty version text also clears the version group id; non-empty text becomes the version
        // name.
        if (objVersion != null) {
            if (objVersion.toString().isEmpty()) {
                infosnippet.setVersionName("");
                infosnippet.setVersionGroupId("");
            }
            else {
                infosnippet.setVersionName(objVersion.toString());
            }
        }
        final Object objSerialno = mainstruct.get("serialno");
        // JSONObject.NULL is skipped like a Java null. A zero serial, whether string or number,
        // clears the serial group. A non-zero value must be an Integer, because it is cast rather
        // than parsed.
        if (objSerialno != null && objSerialno != JSONObject.NULL) {
            if (Integer.parseInt(objSerialno.toString()) == 0) {
                infosnippet.setSerialNo(0);
                infosnippet.setSerialGroupId("");
            }
            else {
                infosnippet.setSerialNo((Integer)objSerialno);
            }
        }
        // Timestamps are only filled, never overwritten. With neither set, both become the same
        // current time; with only createdtime set, updatedtime becomes now; with only updatedtime
        // set, createdtime copies it.
        if (mainstruct.get("createdtime") == null) {
            if (mainstruct.get("updatedtime") == null) {
                mainstruct.put("updatedtime", new Date());
            }
            mainstruct.put("createdtime", mainstruct.get("updatedtime"));
        }
        else if (mainstruct.get("updatedtime") == null) {
            mainstruct.put("updatedtime", new Date());
        }
        // Both values must be Date instances here, since they are cast directly.
        infosnippet.setCreateDate((Date)mainstruct.get("createdtime"));
        infosnippet.setModifyDate((Date)mainstruct.get("updatedtime"));
    }
    
    /**
     * Validates a batch of new snippets and pre-assigns serial or version groups among batch
     * members that share a node and local title. The returned map always has returncode 1.
     * mapErrRet holds per-item failures keyed by list index, afterhandle maps each group created
     * next to exactly one cached snippet to that cached entry, and afterhandleGrouptype maps those
     * group ids to "ver" or "ser". Items grouped earlier in the loop already carry a group id when
     * their own turn comes.
     */
    public Map<String, Object> checkBatchCreateInfoSnippet(final List<InfoSnippet> infos) {
        final Map<String, Object> ret = new HashMap<String, Object>();
        final Map<Integer, String> mapErrRetCode = new HashMap<Integer, String>();
        final Map<String, InfoSelect> retHandleAfter = new HashMap<String, InfoSelect>();
        final Map<String, String> retHandleAfterGrouptype = new HashMap<String, String>();
        InfoSnippet info = null;
        int check = 0;
        // The handler looks up matches within this batch; cached snippets are read separately
        // below.
        final InfoBatchSaveHandler handler = new InfoBatchSaveHandler(infos);
        for (int i = 0; i < infos.size(); ++i) {
            info = infos.get(i);
            check = this.checkCreateInfoSnippet(info);
            // A failing item keeps the returnMsg set by checkCreateInfoSnippet and is not grouped.
            if (check != 1) {
                mapErrRetCode.put(i, this.returnMsg);
                ExplorerRuleEngine.log.error("批量保存信息时业务校验失败，失败原因：" + this.returnMsg);
            }
            else {
                List<InfoSnippet> selectInfo = handler.selectInfo(info);
                // More than one batch match for this item counts as a duplicate inside the batch.
                if (selectInfo.size() > 1) {
                    this.returnCode = -3;
                    this.returnMsg = "信息片段不能重复创建！";
                    mapErrRetCode.put(i, this.returnMsg);
                    ExplorerRuleEngine.log.error("批量保存信息时业务校验失败，失败原因：" + this.returnMsg);
                }
                else {
                    // Items already in a serial or version group keep it.
                    if (!this.isEmpty(info.getSerialGroupId()) || !this.isEmpty(info.getVersionGroupId())) {
                        continue;
                    }
                    final List<InfoSelect> selectInfoFromCache = ExplorerDataCache.getInstance().getInfosInNode(info.getNodeid(), InfoSnippetHelper.getLocalTitleByInfo(info));
                    // No cached sibling with this title. The first ungrouped batch item with a
                    // usable version or serial gets a new group from createGroupId, and later
                    // ungrouped items join it as version or serial according to the local
                    // grouptype map. If createGroupId returns null, the next item tries again.
                    // These groups are not reported in the result.
                    if (selectInfoFromCache == null || selectInfoFromCache.isEmpty()) {
                        selectInfo = handler.selectInfoByLocaltitle(info);
                        if (selectInfo.size() < 1) {
                            continue;
                        }
                        String groupid = "";
                        final Map<String, String> grouptype = new HashMap<String, String>();
                        for (int j = 0; j < selectInfo.size(); ++j) {
                            final InfoSnippet is = selectInfo.get(j);
                            if (!this.isEmpty(is.getSerialGroupId()) || !this.isEmpty(is.getVersionGroupId())) {
                                continue;
                            }
                            if (groupid != null && !groupid.isEmpty()) {
                                if (grouptype.get(groupid).equals("ver")) {
                                    is.setVersionGroupId(groupid);
                                }
                                else {
                                    is.setSerialGroupId(groupid);
                                }
                            }
                            else {
                                groupid = this.createGroupId(is, grouptype);
                            }
                        }
                    }
                    else if (selectInfoFromCache.size() == 1) {
                        // Exactly one cached sibling. Batch items are grouped the same way, but
                        // the group type goes into the returned map and afterhandle pairs the new
                        // group id with the cached entry. handleVorSAfterBatchCreateInfo takes an
                        // existing snippet id, a group id and a type in this form.
                        selectInfo = handler.selectInfoByLocaltitle(info);
                        String groupid = "";
                        for (int j = 0; j < selectInfo.size(); ++j) {
                            final InfoSnippet is = selectInfo.get(j);
                            if (this.isEmpty(is.getSerialGroupId()) && this.isEmpty(is.getVersionGroupId())) {
                                if (groupid != null && !groupid.isEmpty()) {
                                    if (retHandleAfterGrouptype.get(groupid).equals("ver")) {
                                        is.setVersionGroupId(groupid);
                                    }
                                    else {
                                        is.setSerialGroupId(groupid);
                                    }
                                }
                                else {
                                    groupid = this.createGroupId(is, retHandleAfterGrouptype);
                                }
                            }
                        }
                        // No group was created, so there is nothing to pair with the cached entry.
                        if (groupid == null || groupid.isEmpty()) {
                            continue;
                        }
                        retHandleAfter.put(groupid, selectInfoFromCache.get(0));
                    }
                    else {
                        // Several cached siblings: every batch item with this title gets both the
                        // serial and the version group id of the first cached entry, copied as
                        // they are.
                        if (selectInfoFromCache.size() <= 1) {
                            continue;
                        }
                        selectInfo = handler.selectInfoByLocaltitle(info);
                        for (int j = 0; j < selectInfo.size(); ++j) {
                            selectInfo.get(j).setSerialGroupId(selectInfoFromCache.get(0).getSerGroupId());
                            selectInfo.get(j).setVersionGroupId(selectInfoFromCache.get(0).getVerGroupId());
                        }
                    }
                }
            }
        }
        ret.put("returncode", 1);
        ret.put("mapErrRet", mapErrRetCode);
        ret.put("afterhandle", retHandleAfter);
        ret.put("afterhandleGrouptype", retHandleAfterGrouptype);
        return ret;
    }
    
    /**
     * Creates one group for the snippet's node and stores its id on the snippet, preferring a
     * version group. A version group needs versions enabled in the template, non-empty version
     * text and a top-level version key. Otherwise a serial group needs serials enabled, a non-zero
     * serialno and a top-level serialno key. The new id is recorded as "ver" or "ser" when a map
     * is given, and null means no group was created.
     */
    private String createGroupId(final InfoSnippet is, final Map<String, String> retHandleAfterGrouptype) {
        if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
            final String version = InfoSnippetHelper.getVersionByInfo(is);
            if (version != null && !version.isEmpty()) {
                final MainStruct mainstruct = is.getMainstruct();
                if (mainstruct.containsKey("version")) {
                    final VersionGroup group = new VersionGroup();
                    group.setNodeid(is.getNodeid());
                    final String versionGroupId = ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
                    is.setVersionGroupId(versionGroupId);
                    if (retHandleAfterGrouptype != null) {
                        retHandleAfterGrouptype.put(versionGroupId, "ver");
                    }
                    return versionGroupId;
                }
            }
        }
        if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
            final Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
            if (serialno != null && serialno != 0) {
                final MainStruct mainstruct = is.getMainstruct();
                if (mainstruct.containsKey("serialno")) {
                    final SerialGroup group2 = new SerialGroup();
                    group2.setNodeid(is.getNodeid());
                    final String serialGroupId = ExplorerInfoGroupManager.getInstance().createSerialGroup(group2);
                    is.setSerialGroupId(serialGroupId);
                    if (retHandleAfterGrouptype != null) {
                        retHandleAfterGrouptype.put(serialGroupId, "ser");
                    }
                    return serialGroupId;
                }
            }
        }
        return null;
    }
    
    /**
     * True for null or empty text.
     */
    private boolean isEmpty(final String text) {
        boolean empty = false;
        if (text == null || text.isEmpty()) {
            empty = true;
        }
        return empty;
    }
    
    public int checkCreateInfoSnippet(final InfoSnippet is) {
        final int matchRet = ExplorerDataCache.getInstance().matchNode0(is.getNodeid(), false, 4);
        if (matchRet != 0) {
            this.returnCode = -3;
            this.returnMsg = "cant create info in node " + is.getNodeid() + ", errcode " + matchRet;
            return this.returnCode;
        }
        boolean isSingle = false;
        try {
            isSingle = this.isInfoSnippetSingle(null, is, 0);
        }
        catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(ex);
        }
        if (!isSingle) {
            this.returnCode = -3;
            this.returnMsg = "信息片段不能重复创建！";
            return this.returnCode;
        }
        this.handleSpecialInfoRule(is);
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", is);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", is);
        // A process end that is not at least 1 unit (code 12) after its start fails. Dates whose
        // formatted text starts with "00" count as unset and skip the check.
        if (startDate != null && endDate != null) {
            final Date pstime = (Date)InfoSnippetHelper.getFieldData("procstarttime", is);
            final Date petime = (Date)InfoSnippetHelper.getFieldData("procendtime", is);
            if (pstime != null && !this.dateIsEmpty(pstime) && petime != null && !this.dateIsEmpty(petime) && OriDate.dateDiff(pstime, petime, 12) < 1L) {
                this.returnCode = -3;
                this.returnMsg = "开始时间不能大于结束时间！";
                return this.returnCode;
            }
        }
        startDate = InfoSnippetHelper.getFieldData("effecttime", is);
        endDate = InfoSnippetHelper.getFieldData("expiretime", is);
        // An expiretime less than 24 units (code 10) after effecttime fails, with the same
        // treatment of unset dates.
        if (startDate != null && endDate != null) {
            final Date estime = (Date)InfoSnippetHelper.getFieldData("effecttime", is);
            final Date eetime = (Date)InfoSnippetHelper.getFieldData("expiretime", is);
            if (estime != null && !this.dateIsEmpty(estime) && eetime != null && !this.dateIsEmpty(eetime) && OriDate.dateDiff(estime, eetime, 10) < 24L) {
                this.returnCode = -3;
                this.returnMsg = "生效时间不能大于失效时间！";
                return this.returnCode;
            }
        }
        return 1;
    }
    
    // a formatted date starting with "00" counts as unset
    public boolean dateIsEmpty(final String dateString) {
        boolean isEmpty = false;
        if (dateString.startsWith("00") || dateString.startsWith("000")) {
            isEmpty = true;
        }
        return isEmpty;
    }
    
    /**
     * null counts as unset. Otherwise the date is formatted as "yyyy-MM-dd HH:mm:ss" and tested by
     * the string overload, so only a formatted year beginning with "00" counts as unset.
     */
    public boolean dateIsEmpty(final Date date) {
        boolean isEmpty = false;
        if (date == null) {
            isEmpty = true;
        }
        else {
            isEmpty = this.dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
        }
        return isEmpty;
    }
    
    /**
     * Returns true when the cache reports no conflict for the node, local title, both group ids,
     * serial number and version. The template is looked up from the node, not taken from the
     * snippet. Serial and version are read only when that template enables them; otherwise 0 and
     * "" are passed. Throws for an empty local title or a missing template.
     */
    private boolean isInfoSnippetSingle(final String tpid, final InfoSnippet is, final int flag) throws Exception {
        final String percpath = is.getNodeid();
        final String title = InfoSnippetHelper.getLocalTitleByInfo(is);
        if (title == null || title.isEmpty()) {
            throw new Exception("本地标题不能为空！");
        }
        Integer serialno = 0;
        String version = "";
        boolean result = true;
        final Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(percpath);
        if (istpl == null) {
            throw new Exception("信息片段数据模板不能为空！");
        }
        if (InfoSnippetHelper.isEnableSerialno(istpl)) {
            serialno = InfoSnippetHelper.getSerialnoByInfo(is);
        }
        if (InfoSnippetHelper.isEnableVersion(istpl)) {
            version = InfoSnippetHelper.getVersionByInfo(is);
        }
        result = !ExplorerDataCache.getInstance().checkInfoConflict(is.getId(), percpath, title, is.getSerialGroupId(), is.getVersionGroupId(), serialno, version);
        return result;
    }
    
    /**
     * Prepares a loaded snippet for display. A missing local title gets a fixed placeholder, and
     * the struct for the title key is created if needed. The sort number comes from the group
     * index, and for serial-group members that index also becomes the serial number on the entity,
     * the property map and the main structure.
     */
    public void handleGetInfoSnippet(final String tpid, final InfoSnippet info) {
        final String localtitle = InfoSnippetHelper.getLocalTitleByInfo(info);
        if (localtitle == null || localtitle.isEmpty()) {
            final String ltKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
            if (ltKey != null) {
                MainStruct ltStruct = InfoSnippetHelper.getMainStruct(ltKey, info.getMainstruct());
                if (ltStruct == null) {
                    ltStruct = InfoSnippetHelper.createMainStruct(ltKey, info.getMainstruct());
                }
                ltStruct.put(ltKey, "未命名-1");
            }
        }
        final int infoIndex = ExplorerInfoGroupManager.getInstance().getInfoIndex(info);
        info.setSortnum(infoIndex);
        if (info.getSerialGroupId() != null && !info.getSerialGroupId().isEmpty()) {
            info.setSerialNo(infoIndex);
            info.getProperty().put("serialno", infoIndex);
            info.getMainstruct().put("serialno", infoIndex);
        }
        // Unlike the create check, an invalid process range is repaired here: end becomes start
        // plus 60 units of code 12.
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", info);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", info);
        if (startDate != null && endDate != null) {
            final Date pstime = (Date)InfoSnippetHelper.getFieldData("procstarttime", info);
            final Date petime = (Date)InfoSnippetHelper.getFieldData("procendtime", info);
            if (pstime != null && !this.dateIsEmpty(pstime) && petime != null && !this.dateIsEmpty(petime) && OriDate.dateDiff(pstime, petime, 12) < 1L) {
                final Date petime2 = OriDate.dateAdd(pstime, 12, 60);
                final MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", info.getMainstruct());
                etimeStruct.put("procendtime", petime2);
            }
        }
        startDate = InfoSnippetHelper.getFieldData("effecttime", info);
        endDate = InfoSnippetHelper.getFieldData("expiretime", info);
        // An expiretime less than 24 units (code 10) after effecttime is replaced by effecttime
        // plus 8760 units of the same code, written into the struct that holds effecttime.
        if (startDate != null && endDate != null) {
            final Date estime = (Date)InfoSnippetHelper.getFieldData("effecttime", info);
            final Date eetime = (Date)InfoSnippetHelper.getFieldData("expiretime", info);
            if (estime != null && !this.dateIsEmpty(estime) && eetime != null && !this.dateIsEmpty(eetime) && OriDate.dateDiff(estime, eetime, 10) < 24L) {
                final Date eetime2 = OriDate.dateAdd(estime, 10, 8760);
                final MainStruct etimeStruct2 = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
                etimeStruct2.put("expiretime", eetime2);
            }
        }
    }
    
    /**
     * Requires an info id and a record. A record that already has an id is rejected.
     */
    public int checkAddIsShareRecord(final String infoid, final ShareRecord record) {
        if (infoid == null || infoid.isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "参数 infoid 不能为空！";
            return this.returnCode;
        }
        if (record == null) {
            this.returnCode = -3;
            this.returnMsg = "参数 sharerecord 不能为空！";
            return this.returnCode;
        }
        if (record.getId() != null && !record.getId().isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "sharerecord 已存在id，不能添加！";
            return this.returnCode;
        }
        return 1;
    }
    
    /**
     * Same rules as checkAddIsShareRecord, applied to use records.
     */
    public int checkAddIsLocalRecord(final String infoid, final UseRecord record) {
        if (infoid == null || infoid.isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "参数 infoid 不能为空！";
            return this.returnCode;
        }
        if (record == null) {
            this.returnCode = -3;
            this.returnMsg = "参数 userecord 不能为空！";
            return this.returnCode;
        }
        if (record.getId() != null && !record.getId().isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "参数userecord内已存在id，不能添加！";
            return this.returnCode;
        }
        return 1;
    }
    
    /**
     * Requires data with a non-empty path, and fails when the data already carries a non-empty
     * info id.
     */
    public int checkSaveUnstruData(final UnstruData data) {
        if (data == null) {
            this.returnCode = -3;
            this.returnMsg = "参数 unstrudata 不能为空！";
            return this.returnCode;
        }
        if (data.getPath() == null || data.getPath().isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "参数 UnstruData的Path 不能为空！";
            return this.returnCode;
        }
        if (data.getInfoId() != null && !data.getInfoId().isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "参数UnstruData的infoid不能为空！";
            return this.returnCode;
        }
        return 1;
    }
    
    public int checkUpdateInfoSnippet(final InfoSnippet is) {
        if (is.getId() == null || is.getId().isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "信息片段的标识[id]不能为空！";
            return this.returnCode;
        }
        final int matchRet = ExplorerDataCache.getInstance().matchNode0(is.getNodeid(), false, 4);
        if (matchRet != 0) {
            this.returnCode = -3;
            this.returnMsg = "cant create info in node " + is.getNodeid() + ", errcode " + matchRet;
            return this.returnCode;
        }
        this.handleSpecialInfoRule(is);
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", is);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", is);
        if (startDate != null && endDate != null) {
            final Date pstime = (Date)InfoSnippetHelper.getFieldData("procstarttime", is);
            final Date petime = (Date)InfoSnippetHelper.getFieldData("procendtime", is);
            if (pstime != null && !this.dateIsEmpty(pstime) && petime != null && !this.dateIsEmpty(petime) && OriDate.dateDiff(pstime, petime, 12) < 1L) {
                this.returnCode = -3;
                this.returnMsg = "开始时间不能大于结束时间！";
                return this.returnCode;
            }
        }
        startDate = InfoSnippetHelper.getFieldData("effecttime", is);
        endDate = InfoSnippetHelper.getFieldData("expiretime", is);
        if (startDate != null && endDate != null) {
            final Date estime = (Date)InfoSnippetHelper.getFieldData("effecttime", is);
            final Date eetime = (Date)InfoSnippetHelper.getFieldData("expiretime", is);
            if (estime != null && !this.dateIsEmpty(estime) && eetime != null && !this.dateIsEmpty(eetime) && OriDate.dateDiff(estime, eetime, 10) < 24L) {
                this.returnCode = -3;
                this.returnMsg = "生效时间不能大于失效时间！";
                return this.returnCode;
            }
        }
        boolean isSingle = false;
        try {
            isSingle = this.isInfoSnippetSingle(null, is, 1);
        }
        catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(ex);
        }
        if (!isSingle) {
            this.returnCode = -3;
            this.returnMsg = "信息片段不能重复创建！";
            return this.returnCode;
        }
        return 1;
    }
    
    /**
     * A hard delete (isTrueDel) needs the snippet to load by id. A soft delete needs at least one
     * IsView row with that infoid and deleteflag 0.
     */
    public int checkDeleteInfoSnippet(final String isid, final boolean isTrueDel) {
        if (isid == null || isid.isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "信息片段的标识[id]不能为空！";
            return this.returnCode;
        }
        if (isTrueDel) {
            final InfoSnippet is = ExplorerPipsManager.getInstance().getInfoSnippet(isid, "");
            if (is == null) {
                this.returnCode = -3;
                this.returnMsg = "该信息片段不存在！";
                return this.returnCode;
            }
        }
        else {
            // Single quotes in the id are doubled so the value stays inside its quoted literal in
            // the filter text.
            final String sql = "infoid='" + isid.replace("'", "''") + "' and deleteflag=0";
            final List<IsView> list = ExplorerPipsManager.getInstance().lookISLists(sql, "", 1, 1);
            if (list == null || list.isEmpty()) {
                this.returnCode = -3;
                this.returnMsg = "该信息片段不存在！";
                return this.returnCode;
            }
        }
        return 1;
    }
    
    /**
     * Sets grouping for a snippet about to be created, based on cached snippets with the same node
     * and local title. With none, version text and serial number are cleared so the snippet stays
     * single. With one, a new version group and a new serial group may both be created, unlike in
     * createGroupId. With more, the snippet takes the group id of the first entry, loaded in full.
     * Each field is touched only when its template flag, its value and its top-level key are all
     * present.
     */
    public void handleVorSBeforeCreateInfoSnippet(final InfoSnippet is) {
        boolean empty = false;
        final String percpath = is.getNodeid();
        final String title = InfoSnippetHelper.getLocalTitleByInfo(is);
        final List<InfoSelect> views = ExplorerDataCache.getInstance().getInfosInNode(percpath, title);
        empty = (views == null || views.isEmpty());
        if (empty) {
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                final String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version != null && !version.isEmpty()) {
                    final MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version")) {
                        mainstruct.put("version", "");
                        is.setVersionName("");
                        is.setVersionGroupId("");
                    }
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                final Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno != null && serialno != 0) {
                    final MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno")) {
                        mainstruct.put("serialno", 0);
                        is.setSerialNo(0);
                        is.setSerialGroupId("");
                    }
                }
            }
        }
        else if (views != null && views.size() == 1) {
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                final String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version != null && !version.isEmpty()) {
                    final MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version")) {
                        final VersionGroup group = new VersionGroup();
                        group.setNodeid(is.getNodeid());
                        final String versionGroupId = ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
                        is.setVersionGroupId(versionGroupId);
                    }
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                final Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno != null && serialno != 0) {
                    final MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno")) {
                        final SerialGroup group2 = new SerialGroup();
                        group2.setNodeid(is.getNodeid());
                        final String serialGroupId = ExplorerInfoGroupManager.getInstance().createSerialGroup(group2);
                        is.setSerialGroupId(serialGroupId);
                    }
                }
            }
        }
        else if (views != null && views.size() > 1) {
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                final String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version != null && !version.isEmpty()) {
                    final String otherIsid = views.get(0).getInfoid();
                    final InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "");
                    final MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version")) {
                        final String versionGroupId = oldInfo.getVersionGroupId();
                        is.setVersionGroupId(versionGroupId);
                    }
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                final Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno != null && serialno != 0) {
                    final String otherIsid = views.get(0).getInfoid();
                    final InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "");
                    final MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno")) {
                        final String serialGroupId = oldInfo.getSerialGroupId();
                        is.setSerialGroupId(serialGroupId);
                    }
                }
            }
        }
    }
    
    /**
     * Update counterpart of handleVorSBeforeCreateInfoSnippet. If no cached snippet shares the
     * title, or the only one is this snippet, version and serial are cleared. If the only one is
     * another snippet, new groups are created. With two or more, the group ids of another entry
     * are copied when this snippet's ids are empty or differ; these ids are read from the
     * InfoSelect without loading the snippet.
     */
    public void handleVorSBeforeUpdateInfoSnippet(final InfoSnippet is) {
        int size = 0;
        final String percpath = is.getNodeid();
        final String title = InfoSnippetHelper.getLocalTitleByInfo(is);
        final List<InfoSelect> views = ExplorerDataCache.getInstance().getInfosInNode(percpath, title);
        if (views != null && !views.isEmpty()) {
            size = views.size();
        }
        if (size == 0 || (size == 1 && views.get(0).getInfoid().equals(is.getId()))) {
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                final String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version != null && !version.isEmpty()) {
                    final MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version")) {
                        mainstruct.put("version", "");
                        is.setVersionName("");
                        is.setVersionGroupId("");
                    }
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                final Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno != null && serialno != 0) {
                    final MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno")) {
                        mainstruct.put("serialno", 0);
                        is.setSerialNo(0);
                        is.setSerialGroupId("");
                    }
                }
            }
        }
        else if (size == 1 && !views.get(0).getInfoid().equals(is.getId())) {
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                final String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version != null && !version.isEmpty()) {
                    final MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version")) {
                        final VersionGroup group = new VersionGroup();
                        group.setNodeid(is.getNodeid());
                        final String versionGroupId = ExplorerInfoGroupManager.getInstance().createVersionGroup(group);
                        is.setVersionGroupId(versionGroupId);
                    }
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                final Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno != null && serialno != 0) {
                    final MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno")) {
                        final SerialGroup group2 = new SerialGroup();
                        group2.setNodeid(is.getNodeid());
                        final String serialGroupId = ExplorerInfoGroupManager.getInstance().createSerialGroup(group2);
                        is.setSerialGroupId(serialGroupId);
                    }
                }
            }
        }
        else if (views != null && views.size() > 1) {
            // If the first cached entry is this snippet, the second one is used.
            final InfoSelect otherIsView = views.get(0).getInfoid().equals(is.getId()) ? views.get(1) : views.get(0);
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                final String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version != null && !version.isEmpty()) {
                    final String versionGroupid = otherIsView.getVerGroupId();
                    if (is.getVersionGroupId() == null || is.getVersionGroupId().isEmpty() || !is.getVersionGroupId().equals(versionGroupid)) {
                        final MainStruct mainstruct = is.getMainstruct();
                        if (mainstruct.containsKey("version")) {
                            is.setVersionGroupId(versionGroupid);
                        }
                    }
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                final Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno != null && serialno != 0) {
                    final String serialGroupId = otherIsView.getSerGroupId();
                    if (is.getSerialGroupId() == null || is.getSerialGroupId().isEmpty() || !is.getSerialGroupId().equals(serialGroupId)) {
                        final MainStruct mainstruct = is.getMainstruct();
                        if (mainstruct.containsKey("serialno")) {
                            is.setSerialGroupId(serialGroupId);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Cleans up the group that oldIs records for the snippet before its save. A group left with
     * one member is dissolved: that member's group id is cleared and saved with the given source,
     * the group is deleted, and the removed relation is recorded in ExplorerSyncManager. An empty
     * group is simply deleted. Larger groups, single snippets and a null oldIs are left alone, and
     * missing groups are logged.
     */
    public void handleVorSAfterSaveInfoSnippet(final InfoSelect oldIs, final InfoSnippet newIs, final Object source) {
        if (oldIs == null) {
            return;
        }
        if (oldIs.getInfoType() == InfoType.SINGLE) {
            return;
        }
        if (oldIs.getInfoType() == InfoType.GROUP_SERIAL) {
            final String groupid = oldIs.getSerGroupId();
            final SerialGroup serialGroup = ExplorerInfoGroupManager.getInstance().getSerialGroup(groupid);
            if (serialGroup == null) {
                ExplorerRuleEngine.log.error("handleVorSAfterSaveInfoSnippet error,SerialGroup not exist,groupid:" + groupid);
                return;
            }
            // The remaining member is updated before its group is deleted, and the sync record
            // comes last.
            if (serialGroup.getInfoids().size() == 1) {
                final String isid = (String)serialGroup.getInfoids().get(0);
                final InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(isid, "");
                infoSnippetUpd.setSerialGroupId("");
                ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd, source);
                ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupid, false, false, null);
                ExplorerSyncManager.getInstance().recordInfoGroupRelationDel(isid, groupid, serialGroup.getNodeid(), null);
            }
            else if (serialGroup.getInfoids().isEmpty()) {
                ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupid, false, false, null);
            }
        }
        else if (oldIs.getInfoType() == InfoType.GROUP_VERSION) {
            final String groupid = oldIs.getVerGroupId();
            final VersionGroup verGroup = ExplorerInfoGroupManager.getInstance().getVersionGroup(groupid);
            if (verGroup == null) {
                ExplorerRuleEngine.log.error("handleVorSAfterSaveInfoSnippet error,VersionGroup not exist,groupid:" + groupid);
                return;
            }
            if (verGroup.getInfoids().size() == 1) {
                final String isid = (String)verGroup.getInfoids().get(0);
                final InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(isid, "");
                infoSnippetUpd.setVersionGroupId("");
                ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd, source);
                ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupid, false, false, null);
                ExplorerSyncManager.getInstance().recordInfoGroupRelationDel(isid, groupid, verGroup.getNodeid(), null);
            }
            else if (verGroup.getInfoids().isEmpty()) {
                ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupid, false, false, null);
            }
        }
    }
    
    /**
     * Moves an existing snippet into a group created during batch create. For "ver", a snippet
     * without version text gets its local title as version and version name, plus the group id,
     * and loses any positive serial; it is saved and the method returns. For "ser", a snippet
     * without a serial gets serialno 1 and the group id and loses any version text. If the snippet
     * already has the value, or its template does not enable that kind, nothing is saved.
     * grouptype must be non-null.
     */
    public void handleVorSAfterBatchCreateInfo(final String otherIsid, final String groupid, final String grouptype, final Object source) {
        final InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "");
        if (InfoSnippetHelper.isEnableVersion(oldInfo.getIstemplate()) && grouptype.equals("ver")) {
            final String ollVersion = InfoSnippetHelper.getVersionByInfo(oldInfo);
            if (ollVersion == null || ollVersion.isEmpty()) {
                final MainStruct mainstruct = oldInfo.getMainstruct();
                mainstruct.put("version", InfoSnippetHelper.getLocalTitleByInfo(oldInfo));
                oldInfo.setVersionName(InfoSnippetHelper.getLocalTitleByInfo(oldInfo));
                oldInfo.setVersionGroupId(groupid);
                final Integer serialno = InfoSnippetHelper.getSerialnoByInfo(oldInfo);
                if (serialno != null && serialno > 0) {
                    mainstruct.put("serialno", 0);
                    oldInfo.setSerialNo(0);
                    oldInfo.setSerialGroupId("");
                }
                ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo, source);
                return;
            }
        }
        if (InfoSnippetHelper.isEnableSerialno(oldInfo.getIstemplate()) && grouptype.equals("ser")) {
            final Integer ollSerialno = InfoSnippetHelper.getSerialnoByInfo(oldInfo);
            if (ollSerialno == null || ollSerialno == 0) {
                final MainStruct mainstruct = oldInfo.getMainstruct();
                mainstruct.put("serialno", 1);
                oldInfo.setSerialNo(1);
                oldInfo.setSerialGroupId(groupid);
                final String version = InfoSnippetHelper.getVersionByInfo(oldInfo);
                if (version != null && !version.isEmpty()) {
                    mainstruct.put("version", "");
                    oldInfo.setVersionName("");
                    oldInfo.setVersionGroupId("");
                }
                ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo, source);
            }
        }
    }
    
    /**
     * After a delete, checks the deleted snippet's group in the cache. A group with no members
     * left is deleted, passing isTrueDel and operid. With one member left, the survivor is first
     * stored through putLastDeletedGroupInfo (with its version name for version groups, null for
     * serial groups), then its group id is cleared and saved, then the group is deleted. Larger
     * groups stay.
     */
    public void handleVorSAfterDeleteInfoSnippet(final InfoSelect info, final Object source, final boolean isTrueDel, final String operid) {
        if (info.getInfoType() == InfoType.SINGLE) {
            return;
        }
        if (info.getInfoType() == InfoType.GROUP_SERIAL) {
            final List<InfoSelect> selectSerInfoFromCache = ExplorerDataCache.getInstance().getInfosInGroup(info.getSerGroupId());
            if (selectSerInfoFromCache == null || selectSerInfoFromCache.isEmpty()) {
                ExplorerInfoGroupManager.getInstance().deleteSerialGroup(info.getSerGroupId(), false, isTrueDel, operid);
                return;
            }
            // The survivor's group id is the same group as the deleted snippet's, so either id
            // deletes it.
            if (selectSerInfoFromCache.size() == 1) {
                final String infoid = selectSerInfoFromCache.get(0).getInfoid();
                final InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(infoid, "");
                infoSnippetUpd.setSerialGroupId("");
                ExplorerDataCache.getInstance().putLastDeletedGroupInfo(infoid, info.getSerGroupId(), operid, null);
                ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd, source);
                ExplorerInfoGroupManager.getInstance().deleteSerialGroup(selectSerInfoFromCache.get(0).getSerGroupId(), false, isTrueDel, operid);
            }
        }
        else if (info.getInfoType() == InfoType.GROUP_VERSION) {
            final List<InfoSelect> verInfoFromCache = ExplorerDataCache.getInstance().getInfosInGroup(info.getVerGroupId());
            if (verInfoFromCache == null || verInfoFromCache.isEmpty()) {
                ExplorerInfoGroupManager.getInstance().deleteVersionGroup(info.getVerGroupId(), false, isTrueDel, operid);
                return;
            }
            if (verInfoFromCache.size() == 1) {
                final String infoid = verInfoFromCache.get(0).getInfoid();
                final String versionname = verInfoFromCache.get(0).getVersion();
                final InfoSnippet infoSnippetUpd2 = ExplorerPipsManager.getInstance().getInfoSnippet(infoid, "");
                infoSnippetUpd2.setVersionGroupId("");
                ExplorerDataCache.getInstance().putLastDeletedGroupInfo(infoid, info.getVerGroupId(), operid, versionname);
                ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd2, source);
                ExplorerInfoGroupManager.getInstance().deleteVersionGroup(verInfoFromCache.get(0).getVerGroupId(), false, isTrueDel, operid);
            }
        }
    }
    
    /**
     * Re-checks a list of group ids. Each id is first looked up as a serial group, and ids not
     * found there are treated as version groups in a second pass. Groups with no members or a null
     * member list are deleted, a one-member group is dissolved by clearing and saving that member
     * first, and larger groups are kept. Unlike handleVorSAfterSaveInfoSnippet, no sync relation
     * removal is recorded, and a missing version group is only logged.
     */
    public void handleInfoGroupRule(final List<String> groupids, final Object source) {
        if (groupids == null || groupids.isEmpty()) {
            return;
        }
        final List<String> listVerGroupid = new ArrayList<String>();
        for (int i = 0; i < groupids.size(); ++i) {
            final String groupid = groupids.get(i);
            final SerialGroup serialGroup = ExplorerInfoGroupManager.getInstance().getSerialGroup(groupid);
            if (serialGroup == null) {
                listVerGroupid.add(groupid);
            }
            else {
                if (serialGroup.getInfoids() != null && !serialGroup.getInfoids().isEmpty()) {
                    if (serialGroup.getInfoids().size() != 1) {
                        continue;
                    }
                    final String isid = (String)serialGroup.getInfoids().get(0);
                    final InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(isid, "");
                    infoSnippetUpd.setSerialGroupId("");
                    ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd, source);
                    ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupid, false, false, null);
                }
                else {
                    ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupid, false, false, null);
                }
            }
        }
        if (listVerGroupid.isEmpty()) {
            return;
        }
        for (int i = 0; i < listVerGroupid.size(); ++i) {
            final String groupid = listVerGroupid.get(i);
            final VersionGroup verGroup = ExplorerInfoGroupManager.getInstance().getVersionGroup(groupid);
            if (verGroup == null) {
                ExplorerRuleEngine.log.error("handleInfoGroupRule error,group not exist,groupid:" + groupid);
            }
            else {
                if (verGroup.getInfoids() != null && !verGroup.getInfoids().isEmpty()) {
                    if (verGroup.getInfoids().size() != 1) {
                        continue;
                    }
                    final String isid = (String)verGroup.getInfoids().get(0);
                    final InfoSnippet infoSnippetUpd = ExplorerPipsManager.getInstance().getInfoSnippet(isid, "");
                    infoSnippetUpd.setVersionGroupId("");
                    ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippetUpd, source);
                    ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupid, false, false, null);
                }
                else {
                    ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupid, false, false, null);
                }
            }
        }
    }
}
