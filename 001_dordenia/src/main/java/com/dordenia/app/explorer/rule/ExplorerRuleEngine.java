/*
 * Validates and prepares information snippets as they are created, read, updated and deleted, and
 * keeps the version and serial-number groups of same-titled snippets in step. Each check method
 * returns 1 when the input passes. On a failure it returns -3 and stores that code and a message
 * in instance fields, which callers read back through the getters. The handle methods change the
 * passed InfoSnippet and its MainStruct in place: initialisation fills defaults and corrects date
 * pairs, and create and update stamp the user, the dates and the table columns. The VorS handlers
 * use ExplorerPipsManager.lookISLists to count undeleted snippets with the same node and local
 * title. Before a create or update they decide whether to clear, open or join a group; after a
 * save or delete they rewrite and persist the other snippet when exactly two or one remain.
 */
package com.dordenia.app.explorer.rule;

import com.dordenia.app.explorer.business.ExplorerPercNodeCacheManager;
import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.business.ExplorerTemplateManager;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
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
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>
 * 处理信息片段业务过程中各种校验或者处理规则
 */
public class ExplorerRuleEngine {

    /**
     * Holds the code of the latest failed check. It starts at 1, and a check method sets it to -3
     * when it rejects input; a passing check returns 1 directly and leaves this field as it was.
     */
    private int returnCode = 1;
    /**
     * Message paired with returnCode. It stays empty until a check fails, then holds that check's
     * error text.
     */
    private String returnMsg = "";

    /** 日志器 */
    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);

    public ExplorerRuleEngine() {
        this.returnCode = 1;
        this.returnMsg = "";
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    /**
     * Has no conditions: it returns 1 for any percname, including null.
     */
    public int checkInitInfoSnippet(String percname) {
        return 1;
    }


    /**
     * Walks the template's field map recursively and stamps every field of type datetime with the
     * current time. For type object it descends into the nested MainStruct stored under the same
     * key, using that entry's properties as the sub-template. Null template values and other types
     * are left unchanged. Example: the template {a: datetime, b: object{c: datetime}} sets
     * mainstruct.a and mainstruct.b.c to now.
     */
    private void initInfoSnippetMainStruct(MainStruct mainstruct, Mainstructtpl mainstructtpl) {
        Set<Map.Entry<String, MainstructtplVal>> entrySet = mainstructtpl.entrySet();
        MainstructtplVal value = null;
        for (Map.Entry<String, MainstructtplVal> entry : entrySet) {
            value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value.getType().equals("object")) {
                Mainstructtpl properties = value.getProperties();
                // The value under this key is cast to MainStruct, so the struct's nesting must
                // mirror the template's nesting.
                MainStruct submainstruct = ((MainStruct) mainstruct.get(entry.getKey()));
                initInfoSnippetMainStruct(submainstruct, properties);
            } else if (value.getType().equals("datetime")) {
                mainstruct.put(entry.getKey(), new Date());
            }
        }
    }

    /**
     * <p>
     * 新建信息片段初始化时的预处理
     */
    public void handleInitInfoSnippet(String nodeid, InfoSnippet info) {
        //信息片段填充基础字段
        Percnode node = ExplorerPercNodeCacheManager.getInstance().getPercnode(nodeid, "1", false, false);
        // The cached node supplies the full path list used for fullpath, infocat and lifePath
        // below. nodeIdList is stored in bracket form, which the later "nodeidlist like '%[id]%'"
        // queries rely on.
        info.setNodeid(nodeid);
        info.setNodeIdList("[" + nodeid + "]");
        List<String> fullPathList = node.getFullPathList() ;
        String fullpath = "";
        // Wraps each non-empty path element in braces and concatenates them, skipping null and
        // empty elements. For example, ["1", "", "1002"] yields "{1}{1002}", and an empty list
        // yields an empty string.
        for (int i = 0; i < fullPathList.size(); i++) {
            if (fullPathList.get(i) == null || fullPathList.get(i).isEmpty()) {
                continue;
            }
            fullpath = fullpath.concat("{");
            fullpath = fullpath.concat(fullPathList.get(i));
            fullpath = fullpath.concat("}");
        }
        info.setFullpathList(fullpath);
        info.setDelete(false);

        //赋值信息片段的结构体
        MainStruct mainstruct = info.getMainstruct();
        // infocat stores the category path in braces and is derived from the same path list as
        // fullpath.
        mainstruct.put("infocat", "{" + PercNodeHelper.getInfoCatPath(node.getFullPathList()) + "}");

        //赋值知识体系字段规则
        if (mainstruct.containsKey("serialno")) {
            // A new snippet starts outside any serial series. Only a key already present is reset,
            // so templates without the field get no new key.
            mainstruct.put("serialno", 0);
        }
        // Only templates with either time-length field receive configured initial values. The
        // category id is the third piece of the category path split on '[', without its trailing
        // ']'. For "[1][1001][1032]" the pieces are "", "1]", "1001]" and "1032]", which gives
        // "1001".
        if (mainstruct.containsKey("beforetimelen") || mainstruct.containsKey("aftertimelen")) {
            String infoCatPath = PercNodeHelper.getInfoCatPath(node.getFullPathList());
            String[] split = infoCatPath.split("\\[");
            List<ISInitFieldValue> iSInitFieldValue = ExplorerPipsManager.getInstance().getISInitFieldValue(split[2].substring(0, split[2].length() - 1));
            if (null != iSInitFieldValue && !iSInitFieldValue.isEmpty()) {
                for (int i = 0; i < iSInitFieldValue.size(); i++) {
                    ISInitFieldValue initvalue = iSInitFieldValue.get(i);
                    String fieldname = initvalue.getFieldname();
                    // Each configured value is written only when the struct already has that
                    // field, and getInitValue converts it according to its declared type.
                    if (mainstruct.containsKey(fieldname)) {
                        mainstruct.put(fieldname, getInitValue(initvalue.getFieldtype(), initvalue.getFieldvalue()));
                    }
                }
            }
        }
        if (mainstruct.containsKey("topic")) {
            mainstruct.put("topic", "");
        }

        // 初始化日期
        initInfoSnippetMainStruct(mainstruct, info.getIstemplate().getMainstructtpl());

        // These reads see the values just written by the datetime initialisation. When both
        // process times are datetime template fields, they hold timestamps taken moments apart,
        // and the check below compares those.
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", info);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", info);
        if (startDate != null && endDate != null) {
            Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", info);
            Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", info);
            if (pstime != null && petime != null) {
                // When the end is less than 1 unit of OriDate unit code 12 after the start, the
                // end becomes start plus 60 of that unit. It is written into whichever nested
                // struct holds procendtime.
                if (OriDate.dateDiff(pstime, petime, 12) < 1) {
                    //调整结束时间
                    petime = OriDate.dateAdd(pstime, 12, 60);
                    MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", info.getMainstruct());
                    etimeStruct.put("procendtime", petime);
                }
            }
        }

        //清空生日字段
        MainStruct birthStruct = InfoSnippetHelper.getMainStruct("birthday", info.getMainstruct());
        // birthday may sit in a nested struct, which getMainStruct locates. When no struct comes
        // back, nothing is written.
        if (birthStruct != null) {
            birthStruct.put("birthday", null);
        }

        // lifePath is computed here because it chooses the offset used in the validity block and
        // is then trimmed for the category list below.
        String lifePath = PercNodeHelper.getLifePath(node.getFullPathList());
        Object effectDate = InfoSnippetHelper.getFieldData("effecttime", info);
        Object expireDate = InfoSnippetHelper.getFieldData("expiretime", info);
        if (effectDate != null && expireDate != null) {
            // offsetday is the amount passed to dateAdd with unit code 1. It is 10 for the single
            // listed life path and 1 for every other path.
            int offsetday = 1;
            if ("[1][1002][1061][1580]".equals(lifePath))
            {
                offsetday = 10;
            }
            Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", info);
            Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", info);
            if (estime != null && eetime != null) {
                // An expire time fewer than 24 units of unit code 10 after the effect time is
                // replaced by the effect time plus offsetday.
                if (OriDate.dateDiff(estime, eetime, 10) < 24) {
                    //调整结束时间
                    eetime = OriDate.dateAdd(estime, 1, offsetday);
                    MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
                    expiretimeStruct.put("expiretime", eetime);
                }
            } else {
                // With no effect time, an existing expire time is moved forward by offsetday from
                // its own value.
                if (estime == null && eetime != null) {
                    eetime = OriDate.dateAdd(eetime, 1, offsetday);
                    MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
                    expiretimeStruct.put("expiretime", eetime);
                }
            }

        }

        // Drops the last bracketed segment so the path names the parent. For example,
        // "[1][1001][1032][1500]" becomes "[1][1001][1032]", which is then matched against the
        // fixed list below.
        lifePath = lifePath.substring(0, lifePath.lastIndexOf("["));
        List<String> infoCatList = new ArrayList<>();
        infoCatList.add("[1][1001][1032]");
        infoCatList.add("[1][1001][1038]");
        infoCatList.add("[1][1001][1031]");
        infoCatList.add("[1][1001][1033]");
        infoCatList.add("[1][1001][1034]");
        infoCatList.add("[1][1003][1087]");
        infoCatList.add("[1][1002][1052]");
        infoCatList.add("[1][1010][1192]");
        infoCatList.add("[1][1011][1221]");

        // For snippets under any listed parent path, both validity dates are set to null, which
        // overrides the corrections above. A field with no struct is skipped.
        if (infoCatList.contains(lifePath)) {
            MainStruct effecttimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
            if (effecttimeStruct != null) {
                effecttimeStruct.put("effecttime", null);
            }
            MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
            if (expiretimeStruct != null) {
                expiretimeStruct.put("expiretime", null);
            }
        }
    }

    /**
     * Converts a configured initial value. Type "int" goes through Integer.parseInt, so "5"
     * becomes 5 and non-numeric text throws NumberFormatException; every other type returns the
     * string unchanged.
     */
    private Object getInitValue(String type, String value) {
        if (type.equals("int")) {
            return Integer.parseInt(value);
        }
        return value;
    }

    /**
     * <p>
     * 新建信息片段前初始化预处理
     */
    public void handleCreateInfoSnippet(InfoSnippet info) {
        //填充主键
        if (info.getId() == null || info.getId().isEmpty()) {
            // A caller-supplied id is kept; only a null or empty id gets a new global id.
            info.setId(DataStoreUtil.createGlobalID());
        }
        // creator takes the current user's name. setInfoTableValue then stamps modifyBy with the
        // same user, so on create both match.
        info.setCreator(UserManageService.getInstance().getCurrentUser().getUserName());
        info.setTpid("1");
        // isCreate true makes setInfoTableValue also set createDate.
        setInfoTableValue(info, true);
    }

    /**
     * <p>
     * 修改信息片段前的初始化预处理
     */
    public void handleUpdateInfoSnippet(InfoSnippet info) {
        // An update refreshes only the shared table columns; id, creator, tpid and createDate keep
        // their stored values.
        setInfoTableValue(info, false);
    }

    /**
     * <p>
     * 非<code>InfoSnippet</code> 主表字段赋值
     */
    private void setInfoTableValue(InfoSnippet infosnippet, boolean isCreate) {
        // Copies values from the MainStruct into the snippet's own columns: modifier, local title,
        // version name and serial number, followed by the timestamps.
        infosnippet.setModifyBy(UserManageService.getInstance().getCurrentUser().getUserName());
        infosnippet.setLocaltitle(InfoSnippetHelper.getLocalTitleByInfo(infosnippet));
        MainStruct mainstruct = infosnippet.getMainstruct();
        //版本号
        Object objVersion = mainstruct.get("version");
        // A missing version key leaves the columns untouched. An empty version clears both the
        // name and the version group id; any other value sets the name and keeps the current group
        // id.
        if (objVersion != null) {
            if (objVersion.toString().isEmpty()) {
                infosnippet.setVersionName("");
                infosnippet.setVersionGroupId("");
            } else {
                infosnippet.setVersionName(objVersion.toString());
            }
        }

        Object objSerialno = mainstruct.get("serialno");
        // JSONObject.NULL is tested alongside Java null, so a JSON null placeholder counts as
        // absent. A serial number of 0, given as 0 or "0", also clears the serial group id. A
        // non-zero Integer such as 3 is stored as the serial number, and the group id is kept.
        if (objSerialno != null && objSerialno != JSONObject.NULL) {
            if (Integer.parseInt(objSerialno.toString()) == 0) {
                infosnippet.setSerialNo(0);
                infosnippet.setSerialGroupId("");
            } else {
                //维护主表的系列号字段值
                infosnippet.setSerialNo((Integer) objSerialno);
            }
        }
        //日期
        Date curdate = new Date();
        // One Date instance serves both stamps, so on create createDate equals modifyDate.
        if (isCreate) {
            infosnippet.setCreateDate(curdate);
        }
        infosnippet.setModifyDate(curdate);
    }

    /**
     * <p>
     * 新建信息片段前校验
     */
    public int checkCreateInfoSnippet(InfoSnippet is) {
        // The date checks run first and return on the first failure. A snippet with bad dates is
        // therefore reported for its dates even when it is also a duplicate.
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", is);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", is);
        if (startDate != null && endDate != null) {
            Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", is);
            Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", is);
            // A missing date, or one whose formatted year starts with "00", counts as empty and
            // skips the comparison.
            if (pstime != null && !dateIsEmpty(pstime) && petime != null && !dateIsEmpty(petime)) {
                // Rejects an end less than 1 unit of code 12 after the start.
                // handleInitInfoSnippet and handleGetInfoSnippet correct this same case instead of
                // rejecting it.
                if (OriDate.dateDiff(pstime, petime, 12) < 1) {
                    this.returnCode = -3;
                    this.returnMsg = "开始时间不能大于结束时间！";
                    return this.returnCode;
                }
            }
        }
        Object effectDate = InfoSnippetHelper.getFieldData("effecttime", is);
        Object expireDate = InfoSnippetHelper.getFieldData("expiretime", is);
        if (effectDate != null && expireDate != null) {
            Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", is);
            Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", is);
            if (estime != null && !dateIsEmpty(estime) && eetime != null && !dateIsEmpty(eetime)) {
                // Validity follows the same pattern: the expire time must be at least 24 units of
                // code 10 after the effect time.
                if (OriDate.dateDiff(estime, eetime, 10) < 24) {
                    this.returnCode = -3;
                    this.returnMsg = "生效时间不能大于失效时间！";
                    return this.returnCode;
                }
            }
        }
        // isSingle starts false and stays false if the lookup throws, which happens for an empty
        // local title or a node with no template. Those cases are logged and then reported with
        // the duplicate message.
        boolean isSingle = false;
        try {
            // With flag 0, every undeleted snippet with the same node and title counts as a
            // conflict, because the new snippet is not stored yet.
            isSingle = isInfoSnippetSingle(null, is, 0);
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(ex);
        }
        if (!isSingle) {
            this.returnCode = -3;
            this.returnMsg = "信息片段不能重复创建！";
            return this.returnCode;
        }
        return 1;
    }

    /**
     * <p>
     * 判断<code>InfoSnippet</code> 日期字段是否为空
     */
    public boolean dateIsEmpty(String dateString) {
        // Tests the formatted text: a year below 100 formats as "00yy" and counts as empty. The
        // argument must not be null.
        if (dateString.startsWith("00") || dateString.startsWith("000")) {
            return true;
        }
        return false;
    }

    public boolean dateIsEmpty(Date date) {
        if (date == null) {
            return true;
        }
        // Formats with "yyyy-MM-dd HH:mm:ss" so the year leads the string. A null date is empty
        // and is not formatted.
        return dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * <p>
     * 判断该信息片段是否已存在
     */
    private boolean isInfoSnippetSingle(String tpid, InfoSnippet is, int flag) throws Exception {
        // Returns true when no undeleted snippet shares this node id and local title, and also the
        // serial number and version name where the template enables them. Throws when the local
        // title is empty or the node has no template. tpid is passed through to lookISLists
        // unchanged.
        List listConflictViews = new ArrayList();
        String percpath = is.getNodeid();
        String title = InfoSnippetHelper.getLocalTitleByInfo(is);
        if (title == null || title.isEmpty()) {
            throw new Exception("本地标题不能为空！");
        }
        Integer serialno = 0;
        String version = "";

        Istemplate istpl = ExplorerTemplateManager.getInstance().getInfoSnippetFormat(percpath);
        if (istpl == null) {
            throw new Exception("信息片段数据模板不能为空！");
        }

        // Ids in nodeidlist are bracketed, so '%[12]%' matches "[5][12]" but not "[123]". Quotes
        // in the node id and title go through sqlEscapeSingleQuote before being placed in the
        // filter.
        String sql = "nodeidlist like '%[" + DataStoreUtil.sqlEscapeSingleQuote(percpath) + "]%' and localtitle='" + DataStoreUtil.sqlEscapeSingleQuote(title) + "'";
        boolean isEnableSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
        if (isEnableSerialno) {
            serialno = InfoSnippetHelper.getSerialnoByInfo(is);
            // A null serial number or version adds no condition, so the match then ignores that
            // column.
            if (serialno != null) {
                sql = sql + " and serialno=" + serialno;
            }
        }
        boolean isEnableVersion = InfoSnippetHelper.isEnableVersion(istpl);
        if (isEnableVersion) {
            version = InfoSnippetHelper.getVersionByInfo(is);
            if (version != null) {
                sql = sql + " and versionname='" + DataStoreUtil.sqlEscapeSingleQuote(version) + "'";
            }
        }

        sql = sql + " and deleteflag=0";
        // flag 1, used for updates, excludes the snippet's own id, so re-saving a snippet does not
        // match itself.
        if (flag == 1) {
            sql = sql + " and infoid!='" + DataStoreUtil.sqlEscapeSingleQuote(is.getId()) + "'";
        }
        listConflictViews = ExplorerPipsManager.getInstance().lookISLists(sql, tpid, 0, 0);
        boolean ret = listConflictViews.isEmpty();
        listConflictViews.clear();
        return ret;
    }

    /**
     * <p>
     * 获取信息片段前的预处理
     */
    public void handleGetInfoSnippet(String tpid, InfoSnippet info) {
        // A snippet without a local title gets the placeholder "未命名-1" under the template's title
        // key. The nested struct for that key is created when it does not exist yet.
        String localtitle = InfoSnippetHelper.getLocalTitleByInfo(info);
        if (localtitle == null || localtitle.isEmpty()) {
            String ltKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
            MainStruct ltStruct = InfoSnippetHelper.getMainStruct(ltKey, info.getMainstruct());
            if (ltStruct == null) {
                ltStruct = InfoSnippetHelper.createMainStruct(ltKey, info.getMainstruct());
            }
            ltStruct.put(ltKey, "未命名-1");
        }

        //矫正开始时间/结束时间
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", info);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", info);
        if (startDate != null && endDate != null) {
            Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", info);
            Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", info);
            if (pstime != null && !dateIsEmpty(pstime) && petime != null && !dateIsEmpty(petime)) {
                // Makes the same end-time correction as handleInitInfoSnippet, but here empty
                // dates, with a year starting "00", are left alone.
                if (OriDate.dateDiff(pstime, petime, 12) < 1) {
                    //调整结束时间
                    petime = OriDate.dateAdd(pstime, 12, 60);
                    MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", info.getMainstruct());
                    etimeStruct.put("procendtime", petime);
                }
            }
        }

        //矫正生效时间/失效时间
        Object effectDate = InfoSnippetHelper.getFieldData("effecttime", info);
        Object expireDate = InfoSnippetHelper.getFieldData("expiretime", info);
        if (effectDate != null && expireDate != null) {
            Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", info);
            Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", info);
            if (estime != null && !dateIsEmpty(estime) && eetime != null && !dateIsEmpty(eetime)) {
                // A validity window shorter than 24 units of code 10 is widened so that the expire
                // time becomes the effect time plus 8760 of that unit.
                if (OriDate.dateDiff(estime, eetime, 10) < 24) {
                    //调整结束时间
                    eetime = OriDate.dateAdd(estime, 10, 8760);
                    MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
                    etimeStruct.put("expiretime", eetime);
                }
            }
        }
    }

    public int checkAddIsShareRecord(String infoid, ShareRecord record) {
        // Only the arguments are validated. infoid must be non-empty, the record must be non-null,
        // and the record must not carry an id yet. The checks run in that order, and the first
        // failure sets -3 and its message.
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
     * <p>
     * 信息片段被引用，本地化时校验
     */
    public int checkAddIsLocalRecord(String infoid, UseRecord record) {
        // Applies the same three checks as checkAddIsShareRecord, here to a use record.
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

    /***
     * <p>
     *  保存非结构化字段数据前的校验
     */
    public int checkSaveUnstruData(UnstruData data) {
        // The checks stop at the first failure, so a null data object never reaches the path and
        // infoid reads.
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
        if (data.getInfoId() == null || data.getInfoId().isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "参数UnstruData的infoid不能为空！";
            return this.returnCode;
        }
        return 1;
    }

    /**
     * <p>
     * 修改信息片段前的校验
     */
    public int checkUpdateInfoSnippet(InfoSnippet is) {
        // An update must name an id, and isInfoSnippetSingle excludes that id from its conflict
        // search.
        if (is.getId() == null || is.getId().isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "信息片段的标识[id]不能为空！";
            return this.returnCode;
        }
        Object startDate = InfoSnippetHelper.getFieldData("procstarttime", is);
        Object endDate = InfoSnippetHelper.getFieldData("procendtime", is);
        if (startDate != null && endDate != null) {
            Date pstime = (Date) InfoSnippetHelper.getFieldData("procstarttime", is);
            Date petime = (Date) InfoSnippetHelper.getFieldData("procendtime", is);
            if (pstime != null && !dateIsEmpty(pstime) && petime != null && !dateIsEmpty(petime)) {
                if (OriDate.dateDiff(pstime, petime, 12) < 1) {
                    this.returnCode = -3;
                    this.returnMsg = "开始时间不能大于结束时间！";
                    return this.returnCode;
                }
            }
        }
        Object effectDate = InfoSnippetHelper.getFieldData("effecttime", is);
        Object expireDate = InfoSnippetHelper.getFieldData("expiretime", is);
        if (effectDate != null && expireDate != null) {
            Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", is);
            Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", is);
            if (estime != null && !dateIsEmpty(estime) && eetime != null && !dateIsEmpty(eetime)) {
                if (OriDate.dateDiff(estime, eetime, 10) < 24) {
                    this.returnCode = -3;
                    this.returnMsg = "生效时间不能大于失效时间！";
                    return this.returnCode;
                }
            }
        }

        boolean isSingle = false;
        try {
            // flag 1 leaves the snippet itself out of the conflict search. Any other snippet that
            // matches yields the same message as on creation.
            isSingle = isInfoSnippetSingle(null, is, 1);
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(ex);
        }
        if (!isSingle) {
            this.returnCode = -3;
            this.returnMsg = "信息片段不能重复创建！";
            return this.returnCode;
        }
        return 1;
    }

    /**
     * <p>
     * 删除信息片段前的校验
     */
    public int checkDeleteInfoSnippet(String isid, boolean isTrueDel) {
        if (isid == null || isid.isEmpty()) {
            this.returnCode = -3;
            this.returnMsg = "信息片段的标识[id]不能为空！";
            return this.returnCode;
        }
        // A hard delete loads the full snippet by id. A soft delete only looks for an undeleted
        // row with this id, so soft-deleting a snippet that is already flagged deleted fails with
        // "not found".
        if (isTrueDel) {
            //为真删除时
            InfoSnippet is = ExplorerPipsManager.getInstance().getInfoSnippet(isid, "");
            if (is == null) {
                this.returnCode = -3;
                this.returnMsg = "该信息片段不存在！";
                return this.returnCode;
            }
        } else {
            //不是真删除flag置为1， 不用取Info
            String sql = "infoid='" + DataStoreUtil.sqlEscapeSingleQuote(isid) + "'" + " and deleteflag=0";
            List<IsView> list = ExplorerPipsManager.getInstance().lookISLists(sql, "", 1, 1);
            if (list == null || list.isEmpty()) {
                this.returnCode = -3;
                this.returnMsg = "该信息片段不存在！";
                return this.returnCode;
            }
        }
        return 1;
    }

    /**
     * <p>
     * 新建信息片段前，设定群组关系信息
     */
    public void handleVorSBeforeCreateInfoSnippet(InfoSnippet is) {
        // Decides the new snippet's version and serial grouping from how many undeleted snippets
        // already share its node and local title. The new snippet is not counted because it is not
        // stored yet.
        boolean empty = false; //初始化是否为初次
        //1.小循环查询条件
        String percpath = is.getNodeid();
        String title = InfoSnippetHelper.getLocalTitleByInfo(is);
        String sql = "nodeidlist like '%[" + DataStoreUtil.sqlEscapeSingleQuote(percpath) + "]%' and localtitle='" + DataStoreUtil.sqlEscapeSingleQuote(title) + "'" + " and deleteflag=0";
        List<IsView> views = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0, 0);
        // There are three outcomes. No match means the snippet stands alone. Exactly one match
        // makes this the second snippet of that name, so a new group is opened. Several matches
        // mean it joins the group of the first one found.
        empty = views == null || views.isEmpty();
        //2.保存groupid字段

        //情况1 该路径下这个名字第一次执行，则初始化版本和系列号字段
        if (empty) {
            //版本号
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                // A lone snippet keeps no version. A non-empty version is wiped from both the
                // struct and the columns, but only when the struct carries the version key.
                String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version == null || version.isEmpty()) {
                    //无值
                } else {
                    //获取版本号字段
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version")) {
                        //清空版本名
                        mainstruct.put("version", "");
                        is.setVersionName("");
                        is.setVersionGroupId("");
                    }
                }
            }
            //系列号
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                // Likewise, a non-zero serial number is reset to 0 and its group id cleared; null
                // or 0 needs no change.
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno == null || serialno == 0) {
                    //无值
                } else {
                    //获取系列号字段
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno")) {
                        mainstruct.put("serialno", 0);
                        is.setSerialNo(0);
                        is.setSerialGroupId("");
                    }
                }
            }
        } else if (views != null && views.size() == 1) {
            //情况2 等第二次保存时，为0变为1，则需要新建群组关系
            //版本号
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                // One earlier snippet exists, so a new VersionGroup for this node is created and
                // its id is given to the new snippet. After the save,
                // handleVorSAfterSaveInfoSnippet sees two snippets and puts the earlier one into
                // this same group.
                String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version == null || version.isEmpty()) {
                    //无值
                } else {
                    //获取版本号字段
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version")) {
                        VersionGroup group = new VersionGroup();
                        group.setNodeid(is.getNodeid());
                        String versionGroupId = ExplorerPipsManager.getInstance().createVersionGroup(group);
                        is.setVersionGroupId(versionGroupId);
                    }
                }
            }
            //系列号
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                // A new SerialGroup is created only when the new snippet has a non-zero serial
                // number and the struct has the key.
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno == null || serialno == 0) {
                    //无值
                } else {
                    //获取系列号字段
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno")) {
                        SerialGroup group = new SerialGroup();
                        group.setNodeid(is.getNodeid());
                        String serialGroupId = ExplorerPipsManager.getInstance().createSerialGroup(group);
                        is.setSerialGroupId(serialGroupId);
                    }
                }
            }
        } else if (views != null && views.size() > 1) {
            //情况3 再次保存时，应该跟前个保存的群组关系一样  1保存旧有值 2保存都没值
            //版本号
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                // With two or more existing snippets, no group is created. The earlier snippet
                // from the first view is loaded by id, and its stored group id is reused.
                String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version == null || version.isEmpty()) {
                    //无值
                } else {
                    //从views中随便拿个groupid
                    String otherIsid = views.get(0).getId();
                    InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "");
                    //获取版本号字段
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version")) {
                        VersionGroup group = new VersionGroup();
                        group.setNodeid(is.getNodeid());
                        String versionGroupId = oldInfo.getVersionGroupId();
                        is.setVersionGroupId(versionGroupId);
                    }
                }
            }
            //系列号
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno == null || serialno == 0) {
                    //无值
                } else {
                    //从views中随便拿个groupid
                    String otherIsid = views.get(0).getId();
                    // The serial group id is taken the same way, from the snippet behind the first
                    // view.
                    InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "");

                    //获取系列号字段
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno")) {
                        SerialGroup group = new SerialGroup();
                        group.setNodeid(is.getNodeid());
                        String serialGroupId = oldInfo.getSerialGroupId();
                        is.setSerialGroupId(serialGroupId);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * 更新信息片段前，设定群组关系信息
     */
    public void handleVorSBeforeUpdateInfoSnippet(InfoSnippet is) {
        // Counts undeleted snippets with the same node and title. The snippet being updated is
        // already stored, so it may be in the count.
        int size = 0; //初始化不是重复
        //1.小循环查询条件
        String percpath = is.getNodeid();
        String title = InfoSnippetHelper.getLocalTitleByInfo(is);
        String sql = "nodeidlist like '%[" + DataStoreUtil.sqlEscapeSingleQuote(percpath) + "]%' and localtitle='" + DataStoreUtil.sqlEscapeSingleQuote(title) + "'" + " and deleteflag=0";
        List<IsView> views = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0, 0);
        size = views == null || views.isEmpty() ? 0 : views.size();

        //情况1 给0时，除原有外不能有其它数据，该数据版本信息，系列号信息与本信息无相应联系
        if (size == 0 || (size == 1 && views.get(0).getId().equals(is.getId()))) {
            //版本号
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                // Nothing else carries this name, either because nothing matched or the only match
                // is this snippet. Any version or serial number is therefore cleared, as for a
                // lone new snippet.
                String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version == null || version.isEmpty()) {
                    //无值
                } else {
                    //获取版本号字段
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version")) {
                        //清空版本名
                        mainstruct.put("version", "");
                        is.setVersionName("");
                        is.setVersionGroupId("");
                    }
                }
            }
            //系列号
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno == null || serialno == 0) {
                    //无值
                } else {
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno")) {
                        mainstruct.put("serialno", 0);
                        is.setSerialNo(0);
                        is.setSerialGroupId("");
                    }
                }
            }
        } else if (size == 1 && !views.get(0).getId().equals(is.getId())) {
            //情况2 给1时，如果是本条则不影响其它值，如果不是本条则与前端潜入的值开启群组关系
            //版本号
            if (InfoSnippetHelper.isEnableVersion(is.getIstemplate())) {
                // Exactly one other snippet has the name, so a new group is opened for this
                // snippet. With two or more matches, neither branch runs and the grouping stays as
                // it arrived.
                String version = InfoSnippetHelper.getVersionByInfo(is);
                if (version == null || version.isEmpty()) {
                    //无值
                } else {
                    //获取版本号字段
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("version")) {
                        VersionGroup group = new VersionGroup();
                        group.setNodeid(is.getNodeid());
                        String versionGroupId = ExplorerPipsManager.getInstance().createVersionGroup(group);
                        is.setVersionGroupId(versionGroupId);
                    }
                }
            }
            //系列号
            if (InfoSnippetHelper.isEnableSerialno(is.getIstemplate())) {
                // The serial group is opened under the same conditions: a non-zero serial number
                // and the key present in the struct.
                Integer serialno = InfoSnippetHelper.getSerialnoByInfo(is);
                if (serialno == null || serialno == 0) {
                    //无值
                } else {
                    //获取系列号字段
                    MainStruct mainstruct = is.getMainstruct();
                    if (mainstruct.containsKey("serialno")) {
                        SerialGroup group = new SerialGroup();
                        group.setNodeid(is.getNodeid());
                        String serialGroupId = ExplorerPipsManager.getInstance().createSerialGroup(group);
                        is.setSerialGroupId(serialGroupId);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * 保存信息片段后，更新同名信息片段的群组关系
     */
    public void handleVorSAfterSaveInfoSnippet(final String newIsid, InfoSnippet newIs, Object source) {
        // Handles only the step to exactly two same-named snippets. The other snippet is treated
        // as the old one and is pulled into the group that the before-create or before-update step
        // assigned to the new one.
        int size = 0;
        //1.小循环查询条件 [该路径下的信息片段总个数]
        String nodeid = newIs.getNodeid();
        String title = InfoSnippetHelper.getLocalTitleByInfo(newIs);
        String sql = "nodeidlist like '%[" + DataStoreUtil.sqlEscapeSingleQuote(nodeid) + "]%' and localtitle='" + DataStoreUtil.sqlEscapeSingleQuote(title) + "'" + " and deleteflag=0";
        List<IsView> views = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0, 0);
        size = views == null || views.isEmpty() ? 0 : views.size();

        //情况1  仅当路径下存在2条时才进行后续操作，否则跳过
        if (size != 2) {
            return;
        }
        //2.求出老info
        String otherIsid = views.get(0).getId().equals(newIsid) ? views.get(1).getId() : views.get(0).getId();
        InfoSnippet oldInfo = ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "");

        //3.如果2条
        //3.1如果老的为0,新的为1,则更新老的
        //版本号
        if (InfoSnippetHelper.isEnableVersion(newIs.getIstemplate())) {
            String version = InfoSnippetHelper.getVersionByInfo(newIs);
            if (version == null || version.isEmpty()) {
                //无值
            } else {
                // When the new snippet has a version and the old one has none, the old snippet
                // gets its own local title as its version name and joins the new snippet's version
                // group. It also loses any positive serial number and is saved through
                // updateInfoSnippet with the caller's source.
                String ollVersion = InfoSnippetHelper.getVersionByInfo(oldInfo);
                if (ollVersion == null || ollVersion.isEmpty()) {
                    //原来版本号为空，则将该值更新为老的信息片段
                    MainStruct mainstruct = oldInfo.getMainstruct();
                    mainstruct.put("version", InfoSnippetHelper.getLocalTitleByInfo(oldInfo));
                    oldInfo.setVersionName(InfoSnippetHelper.getLocalTitleByInfo(oldInfo));
                    oldInfo.setVersionGroupId(newIs.getVersionGroupId());
                    //系列号也清空
                    Integer serialno = InfoSnippetHelper.getSerialnoByInfo(oldInfo);
                    if (serialno == null || serialno <= 0) {
                    } else {
                        mainstruct.put("serialno", 0);
                        oldInfo.setSerialNo(0);
                        oldInfo.setSerialGroupId("");
                    }
                    //更新老片段
                    ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo, source);
                }
            }
        }

        //系列号
        if (InfoSnippetHelper.isEnableSerialno(newIs.getIstemplate())) {
            Integer serialno = InfoSnippetHelper.getSerialnoByInfo(newIs);
            if (serialno == null || serialno == 0) {
                //无值
            } else {
                // For serial numbers, an old snippet with no serial number becomes number 1 in the
                // new snippet's serial group; its version is then cleared and it is saved. When
                // the version block also ran, this block runs second and clears the version it had
                // just assigned.
                Integer ollSerialno = InfoSnippetHelper.getSerialnoByInfo(oldInfo);

                if (ollSerialno == null || ollSerialno == 0) {
                    //老的系列号为0时，才更新
                    MainStruct mainstruct = oldInfo.getMainstruct();
                    mainstruct.put("serialno", 1);
                    oldInfo.setSerialNo(1);
                    oldInfo.setSerialGroupId(newIs.getSerialGroupId());
                    //清空老的版本号

                    String version = InfoSnippetHelper.getVersionByInfo(oldInfo);
                    if (version == null || version.isEmpty()) {
                        //无值
                    } else {
                        mainstruct.put("version", "");
                        oldInfo.setVersionName("");
                        oldInfo.setVersionGroupId("");
                    }
                    //更新老片段
                    ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo, source);
                }
            }
        }


    }

    /**
     * <p>
     * 删除信息片段后的操作
     */
    public void handleVorSAfterDeleteInfoSnippet(InfoSnippet delIs, Object source) {
        // Runs after the delete has taken effect. Only when exactly one same-named, undeleted
        // snippet remains does that snippet leave its groups.
        int size = 0;
        //1.小循环查询条件 [该路径下的信息片段总个数]
        String percpath = delIs.getNodeid();
        String title = InfoSnippetHelper.getLocalTitleByInfo(delIs);
        String sql = "nodeidlist like '%[" + DataStoreUtil.sqlEscapeSingleQuote(percpath) + "]%' and localtitle='" + DataStoreUtil.sqlEscapeSingleQuote(title) + "'" + " and deleteflag=0";
        List<IsView> views = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0, 0);
        size = views == null || views.isEmpty() ? 0 : views.size();

        //情况1  仅当删除后，路径下只剩1条时，进行版本号和系列号的清空操作
        if (size != 1) {
            return;
        }

        //版本号
        String singleIsid = views.get(0).getId();
        // The remaining snippet is reloaded in full. If it has a version, its version name and
        // group id are cleared and it is saved.
        InfoSnippet singleInfo = ExplorerPipsManager.getInstance().getInfoSnippet(singleIsid, "");
        if (InfoSnippetHelper.isEnableVersion(singleInfo.getIstemplate())) {
            String version = InfoSnippetHelper.getVersionByInfo(singleInfo);
            if (version == null || version.isEmpty()) {
                //无值
            } else {
                MainStruct mainstruct = singleInfo.getMainstruct();
                mainstruct.put("version", "");
                singleInfo.setVersionName("");
                singleInfo.setVersionGroupId("");

                //更新老片段
                ExplorerPipsManager.getInstance().updateInfoSnippet(singleInfo, source);
            }
        }

        //系列号
        if (InfoSnippetHelper.isEnableSerialno(singleInfo.getIstemplate())) {
            // The serial number and serial group are cleared in a separate step, so a remaining
            // snippet with both a version and a serial number is saved twice through
            // updateInfoSnippet.
            Integer serialno = InfoSnippetHelper.getSerialnoByInfo(singleInfo);
            if (serialno == null || serialno == 0) {
                //无值
            } else {
                MainStruct mainstruct = singleInfo.getMainstruct();
                mainstruct.put("serialno", 0);
                singleInfo.setSerialNo(0);
                singleInfo.setSerialGroupId("");

                //更新老片段
                ExplorerPipsManager.getInstance().updateInfoSnippet(singleInfo, source);
            }
        }
    }

}
