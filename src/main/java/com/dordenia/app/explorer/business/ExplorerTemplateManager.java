/*
 * Loads and caches information-snippet templates. Template definitions (id, name and node id list)
 * come from the pips.templateDef table, and optional preset resources come from
 * pips.templateResource. The structure, property, record and relation parts are fetched from /proc
 * endpoints using the user's token. getInfoSnippetFormat assembles these parts into one Istemplate
 * and caches it in two static maps: one keyed by template id and one keyed by each node id in its
 * bracketed nodeidlist, such as "[12][34]". addNode and deleteNode rewrite the nodeidlist row and
 * then patch the cached templates to match. The maps are created in getInstance, so callers must
 * go through it first.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.data.istpl.Relationtpl;
import com.dordenia.app.explorer.data.istpl.Sharerecordtpl;
import com.dordenia.app.explorer.data.istpl.TemplateResource;
import com.dordenia.app.explorer.data.istpl.Travelrecordtpl;
import com.dordenia.app.explorer.data.istpl.Userecordtpl;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.datastore.service.FileStorageService;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ExplorerTemplateManager {

    /*
     * 私有静态成员变量
     */
    protected static Logger log = OriLog.getLogger(ExplorerTemplateManager.class);

    /**
     * The single shared instance. Creating it also creates both cache maps.
     */
    private static ExplorerTemplateManager inst = null;
    /**
     * Converts JSON objects into the entity classes in every parse below.
     */
    private static JDataConverter jConverter = new JDataConverter();
    private static LDataConverter lConverter = new LDataConverter();

    // 带缓存的模板数据
    private static Userecordtpl userecordtpl;
    /**
     * Record templates are cached after the first successful fetch and reused by later calls
     * without another request. Callers only ever receive clones of them.
     */
    private static Sharerecordtpl sharerecordtpl;
    private static Travelrecordtpl travelrecordtpl;
    // 样式：<模板ID,模板对象>
    private static Map<String, Istemplate> mapIstemplate;
    // 样式：<节点ID,模板对象>
    private static Map<String, Istemplate> mapIstemplateByNodeid;

    /**
     * Synchronized, so concurrent first calls create one instance and one pair of maps. Until the
     * first call both maps are null.
     */
    public static synchronized ExplorerTemplateManager getInstance() {
        if (inst == null) {
            inst = new ExplorerTemplateManager();
            mapIstemplate = new HashMap<>();
            mapIstemplateByNodeid = new HashMap<>();
        }
        return inst;
    }

    private ExplorerTemplateManager() {

    }

    // 转义SQL字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles single quotes for use inside a quoted SQL literal. Null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据模板id获取模板对象
     *
     * @param templateid
     * @return Istemplate模板对象。
     */
    public Istemplate getInfoSnippetFormatByTemplateId(String templateid) {
        // getTemplateInfoByID gives an empty template rather than null when no row matches. That
        // case reaches the nodeidlist check and returns null there.
        Istemplate templateInfoByID = getTemplateInfoByID(templateid);
        if (templateInfoByID == null) {
            return null;
        }
        String nodeidlist = templateInfoByID.getNodeidlist();
        if (nodeidlist == null || !nodeidlist.contains("]")) {
            return null;
        }
        // Takes the first id in the list as the default node: "[12][34]" gives "12". A list
        // without a "]" gives null.
        String defaultNodeid = nodeidlist.substring(1, nodeidlist.indexOf("]"));
        // The default node's full template is either built or taken from the node cache.
        return getInfoSnippetFormat(defaultNodeid);
    }

    /**
     * 根据nodeid获取完整的模板信息
     *
     * @param nodeid
     * @return 获取完整的模板信息
     */
    public Istemplate getInfoSnippetFormat(String nodeid) {
        // 缓存中获取
        if (mapIstemplateByNodeid.containsKey(nodeid)) {
            // The cache lookup uses the node id exactly as passed, before the PipsUtil.getNodeId
            // normalisation below.
            return mapIstemplateByNodeid.get(nodeid);
        }
        // Null here means only that nodeid was null or empty. Any other failure yields a template
        // object, possibly empty.
        Istemplate istemplate = getTemplateInfo(nodeid);
        if (istemplate == null) {
            return null;
        }
        // If any step throws, the error is logged and the partly filled template is still
        // returned. It is not cached, because caching is the last step.
        try {
            nodeid = PipsUtil.getNodeId(nodeid);
            // The template's name is set to the normalised node id.
            istemplate.setName(nodeid);

            Mainstructtpl mainstructtpl = getMainstructtpl(nodeid);
            istemplate.setMainstructtpl(mainstructtpl);

            Propertytpl propertytpl = getPropertytpl(nodeid);
            istemplate.setPropertytpl(propertytpl);

            // Each record getter returns its own clone rather than the shared cached object, so
            // changes to this template do not reach the cache.
            Userecordtpl userecordtplClone = getUserecordtpl();
            istemplate.setUserecordtpl(userecordtplClone);

            Sharerecordtpl sharerecordtplClone = getSharerecordtpl();
            istemplate.setSharerecordtpl(sharerecordtplClone);

            Travelrecordtpl travelrecordtplClone = getTravelrecordtpl();
            istemplate.setTravelrecordtpl(travelrecordtplClone);

            List<Relationtpl> relationtpl = getRelationtpl(nodeid);
            istemplate.setRelationtples(relationtpl);

            // 设置缓存
            String nodeidlist = istemplate.getNodeidlist();
            // Only templates with a nodeidlist are cached. Without one, the next call for the same
            // node builds the template again.
            if (nodeidlist != null) {
                mapIstemplate.put(istemplate.getId(), istemplate);

                // Splitting "[12][34]" on "[" gives "", "12]" and "34]". The empty piece is
                // skipped and the last character is dropped, so keys 12 and 34 both point to this
                // same object.
                String[] split = nodeidlist.split("\\[");
                for (int i = 0; i < split.length; i++) {
                    if (!split[i].isEmpty()) {
                        String substring = split[i].substring(0, split[i].length() - 1);
                        mapIstemplateByNodeid.put(substring, istemplate);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }

        return istemplate;
    }

    /**
     * 查询预置资源是否存在 resourceid 等同于模板id
     *
     * @param templateid 模板id
     * @return TemplateResource 为null则不存在预置资源
     */
    public TemplateResource getTemplateResource(String templateid) {
        JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).query(
                "pips.templateResource", "resourceid,comment",
                String.format("resourceid = '%s'", escapeSql(templateid)), "");
        // A failed query or a missing first row means no preset resource, reported as null.
        if (ret.optInt("returncode") != 1) {
            return null;
        }
        JSONArray result = ret.optJSONArray("result");
        if (result == null || result.isNull(0)) {
            return null;
        }
        JSONObject jsonResource = result.optJSONObject(0);
        TemplateResource resource = new TemplateResource();
        // The flag is set whenever a matching row exists, even if its comment is empty.
        resource.setHasPreResource(true);
        resource.setResourceID(templateid);
        resource.setComment(jsonResource.optString("comment"));
        // The resource type is the text after the last dot of the comment, e.g. "guide.pdf" gives
        // "pdf". A comment without a dot leaves the type unset.
        if (resource.getComment() != null && resource.getComment().contains(".")) {
            String comment = resource.getComment();
            String type = comment.substring(comment.lastIndexOf(".") + 1, comment.length());
            resource.setResorceType(type);
        }
        return resource;
    }

    /**
     * 加载预置资源，并保存到指定路径
     *
     * @param templateid 模板ID，等同于预置资源对象ID
     * @param filepath 本地资源路径
     * @return
     */
    public boolean loadTemplateResource(String templateid, String filepath) {

        // Downloads the "document" column of the row with this resourceid to filepath. The method
        // returns true only when returncode is 1.
        JSONObject downloadFile = FileStorageService.getInstance().downloadFile("pips.templateResource", "document",
                "resourceid='" + escapeSql(templateid) + "'", filepath);
        if (downloadFile.optInt("returncode") == 1) {
            return true;
        }
        return false;
    }

    /**
     * 获取模板id，templateName
     *
     * @param nodeid
     * @return
     */
    public Istemplate getTemplateInfo(String nodeid) {
        // Only null or empty input returns null. A failed lookup below returns a template object
        // instead.
        if (nodeid == null || nodeid.isEmpty()) {
            return null;
        }

        // 缓存中获取
        if (mapIstemplateByNodeid.containsKey(nodeid)) {
            // A cache hit returns the fully assembled template, not just the id, name and node
            // list read below.
            return mapIstemplateByNodeid.get(nodeid);
        }
        Istemplate istemplate = new Istemplate();
        try {
            nodeid = PipsUtil.getNodeId(nodeid);
            // The doubled %% becomes a literal %, so node 12 gives nodeidlist like '%[12]%'. The
            // brackets stop 12 from matching an entry such as [123].
            JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).query(
                    "pips.templateDef", "templateId,templateName,nodeidlist",
                    String.format("nodeidlist like '%%[%s]%%'", escapeSql(nodeid)), "");

            // 查询失败直接返回
            if (ret.optInt("returncode") != 1) {
                // A failed query returns an empty template without a resource lookup.
                return istemplate;
            }

            JSONArray result = ret.optJSONArray("result");
            if (result != null && !result.isNull(0)) {
                // Only the first matching row is used.
                JSONObject jsonTemplate = ret.optJSONArray("result").getJSONObject(0);
                istemplate = jConverter.JsonToEntity(jsonTemplate, Istemplate.class);
            }

            // 查询预置资源 templateResource
            TemplateResource templateResource = getTemplateResource(istemplate.getId());
            istemplate.setTemplateResource(templateResource);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return istemplate;
    }

    /**
     * 根据templateId获取模板对象
     *
     * @param templateId
     * @return 根据templateId获取模板对象
     */
    public Istemplate getTemplateInfoByID(String templateId) {
        // Null or empty ids return null. This lookup reads the id cache but does not add to it;
        // only getInfoSnippetFormat fills the caches.
        if (templateId == null || templateId.isEmpty()) {
            return null;
        }

        // 缓存中获取
        if (mapIstemplate.containsKey(templateId)) {
            return mapIstemplate.get(templateId);
        }
        Istemplate istemplate = new Istemplate();
        try {
            JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).query(
                    "pips.templateDef", "templateId,templateName,nodeidlist",
                    String.format("templateid = '%s' ", escapeSql(templateId)), "");

            // A failed query returns an empty template rather than null.
            if (ret.optInt("returncode") != 1) {
                return istemplate;
            }
            JSONArray result = ret.optJSONArray("result");
            if (result != null && !result.isNull(0)) {
                JSONObject jsonTemplate = ret.optJSONArray("result").getJSONObject(0);
                istemplate = jConverter.JsonToEntity(jsonTemplate, Istemplate.class);
            }

            // 查询预置资源 templateResource
            TemplateResource templateResource = getTemplateResource(istemplate.getId());
            istemplate.setTemplateResource(templateResource);
        } catch (JSONException ex) {
            log.error(OriLog.logStack(ex));
        }
        return istemplate;
    }

    /**
     * 提交新增的节点
     *
     * @param templateId 模板ID
     * @param nodeid 新增节点
     * @return 提交新增的节点成功标识
     */
    public boolean addNode(String templateId, String nodeid) {
        // Both ids are required. An empty value returns false before any lookup.
        if (templateId == null || templateId.isEmpty()) {
            return false;
        }
        if (nodeid == null || nodeid.isEmpty()) {
            return false;
        }
        boolean flag = false;
        try {
            // 查询数据库节点对象
            Istemplate templateInfo = getTemplateInfoByID(templateId);
            // The new id is appended at the end, so "[12]" plus 34 gives "[12][34]". A null list
            // counts as empty, so the first node gives "[34]". A node already present is appended
            // a second time.
            String nodeidlist = templateInfo.getNodeidlist();
            if (nodeidlist == null) {
                nodeidlist = "";
            }
            nodeidlist = nodeidlist.concat("[");
            nodeidlist = nodeidlist.concat(nodeid);
            nodeidlist = nodeidlist.concat("]");
            // 更新到数据库
            JSONObject data = new JSONObject();
            data.put("nodeidlist", nodeidlist);

            // The row is updated by templateid. The caches are touched only after the update
            // reports returncode 1.
            JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.templateDef", data,
                    String.format("templateid='%s'", escapeSql(templateId)));
            if (ret.optInt("returncode") == 1) {
                // 更新缓存
                refreshCacheNodeidlist(nodeidlist);
                if (mapIstemplate.containsKey(templateId)) {
                    mapIstemplateByNodeid.put(nodeid, mapIstemplate.get(templateId));
                }
                flag = true;
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return flag;
    }

    /**
     * 删除节点
     *
     * @param nodeid 删除节点
     * @return 删除节点成功标识
     */
    public boolean deleteNode(String nodeid) {
        if (nodeid == null || nodeid.isEmpty()) {
            return false;
        }
        boolean flag = false;
        try {
            // The id is normalised before it is used for the lookup and for the "[id]" text
            // removed below.
            nodeid = PipsUtil.getNodeId(nodeid);
            // 查询数据库节点对象
            Istemplate templateInfo = getTemplateInfo(nodeid);

            String nodeidlist = templateInfo.getNodeidlist();
            // Every occurrence of the bracketed id is removed, so deleting 34 turns "[12][34]"
            // into "[12]".
            nodeidlist = nodeidlist.replace("[" + nodeid + "]", "");

            // 更新到数据库
            JSONObject data = new JSONObject();
            data.put("nodeidlist", nodeidlist);
            JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).update("pips.templateDef", data,
                    String.format("templateid='%s'", escapeSql(templateInfo.getId())));
            if (ret.optInt("returncode") == 1) {
                // The removed node stops resolving first. Then the copy cached by id and every
                // template reached through the remaining ids receive the shortened list.
                mapIstemplateByNodeid.remove(nodeid);
                Istemplate cachedById = mapIstemplate.get(templateInfo.getId());
                if (cachedById != null) {
                    cachedById.setNodeidlist(nodeidlist);
                }
                // 更新缓存
                refreshCacheNodeidlist(nodeidlist);
                flag = true;
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return flag;
    }

    /**
     * 刷新nodeidlist缓存
     *
     * @param nodeidlist
     */
    private void refreshCacheNodeidlist(String nodeidlist) {
        // A null or empty list leaves the caches unchanged.
        if (nodeidlist == null || nodeidlist.isEmpty()) {
            return;
        }

        // Only bracketed all-digit ids match. group() returns the whole match with brackets, e.g.
        // "[12]", which PipsUtil.getNodeId turns into the cache key.
        Pattern pattern = Pattern.compile("\\[([0-9]+)\\]");
        Matcher matcher = pattern.matcher(nodeidlist);
        while (matcher.find()) {
            String group = matcher.group();
            Istemplate get = mapIstemplateByNodeid.get(PipsUtil.getNodeId(group));
            if (get != null) {
                // One object may be reached through several ids, and it is given the same list
                // each time.
                get.setNodeidlist(nodeidlist);
            }
        }
    }

    /**
     * 获取主场景结构模板
     *
     * @param nodeid 模板nodeId
     * @return
     */
    public Mainstructtpl getMainstructtpl(String nodeid) {
        // Sends GET /proc/generateIsMsTemplate with the token and node id. A non-200 status, an
        // empty body or a parse error all return null.
        try {
            StringBuilder url = new StringBuilder();
            url.append("/proc/generateIsMsTemplate");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&nodeid=");
            url.append(nodeid);

            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() != 200) {
                // 模板请求失败
                return null;
            }
            if (response.getBody().isEmpty()) {
                // 模板空数据
                return null;
            }
            // 解析模板数据
            String jsonret = response.getBody();
            JSONObject json = new JSONObject(jsonret);

            return jConverter.JsonToEntity(json, Mainstructtpl.class);
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 获取属性描述模板
     *
     * @param nodeid 模板nodeId
     * @return
     */
    public Propertytpl getPropertytpl(String nodeid) {
        // Works like getMainstructtpl but calls /proc/generateIsPipTemplate and parses a
        // Propertytpl.
        try {
            StringBuilder url = new StringBuilder();
            url.delete(0, url.length());
            url.append("/proc/generateIsPipTemplate");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&nodeid=");
            url.append(nodeid);

            PipsResponse response = PipsClientUtil.get(url.toString());
            if (response.getReturnCode() != 200) {
                // 模板请求失败
                return null;
            }
            if (response.getBody().isEmpty()) {
                // 模板空数据
                return null;
            }
            // 解析模板数据
            String jsonret = response.getBody();
            JSONObject json = new JSONObject(jsonret);

            return jConverter.JsonToEntity(json, Propertytpl.class);
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 读取使用记录描述模板
     *
     * @return
     */
    public Userecordtpl getUserecordtpl() {
        // 缓存获取
        if (userecordtpl != null) {
            // On a cache hit no request is made and a clone is returned.
            return (Userecordtpl) userecordtpl.clone();
        }
        try {
            StringBuilder url = new StringBuilder();
            url.delete(0, url.length());
            // getSharerecordtpl calls this same endpoint. One response holds both localrecord and
            // sharerecord, so either getter fills both caches.
            url.append("/proc/loadUseRecordsTemplate");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());
            // An empty or failed response returns null and leaves both caches as they were.
            if (!PipsUtil.isBodyNotEmpty(response)) {
                return null;
            }
            // 解析模板数据
            String jsonret = response.getBody();
            JSONObject json = new JSONObject(jsonret);
            // 本地使用记录
            JSONObject jsonLocalrecord = json.optJSONObject("userecord").optJSONObject("properties").optJSONObject(
                    "localrecord").optJSONObject("items").optJSONObject("properties");
            // The local record template sits at userecord.properties.localrecord.items.properties
            // in the response.
            userecordtpl = jConverter.JsonToEntity(jsonLocalrecord, Userecordtpl.class);

            // 分享本地使用记录
            JSONObject jsonSharerecord = json.optJSONObject("userecord").optJSONObject("properties").optJSONObject(
                    "sharerecord").optJSONObject("items").optJSONObject("properties");
            // The share record cache is filled from the same response at
            // userecord.properties.sharerecord.items.properties.
            sharerecordtpl = jConverter.JsonToEntity(jsonSharerecord, Sharerecordtpl.class);
            return (Userecordtpl) userecordtpl.clone();
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 读取分享记录描述模板
     *
     * @return
     */
    public Sharerecordtpl getSharerecordtpl() {
        // 缓存获取
        if (sharerecordtpl != null) {
            // On a cache hit no request is made and a clone is returned.
            return (Sharerecordtpl) sharerecordtpl.clone();
        }
        try {
            StringBuilder url = new StringBuilder();
            url.delete(0, url.length());
            // This is the same request and parsing as getUserecordtpl, so whichever getter runs
            // first fills both caches.
            url.append("/proc/loadUseRecordsTemplate");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());
            if (!PipsUtil.isBodyNotEmpty(response)) {
                return null;
            }
            // 解析模板数据
            String jsonret = response.getBody();
            JSONObject json = new JSONObject(jsonret);
            // 本地使用记录
            JSONObject jsonLocalrecord = json.optJSONObject("userecord").optJSONObject("properties").optJSONObject(
                    "localrecord").optJSONObject("items").optJSONObject("properties");
            userecordtpl = jConverter.JsonToEntity(jsonLocalrecord, Userecordtpl.class);

            // 分享本地使用记录
            JSONObject jsonSharerecord = json.optJSONObject("userecord").optJSONObject("properties").optJSONObject(
                    "sharerecord").optJSONObject("items").optJSONObject("properties");
            sharerecordtpl = jConverter.JsonToEntity(jsonSharerecord, Sharerecordtpl.class);
            return (Sharerecordtpl) sharerecordtpl.clone();
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 获取行程记录
     *
     * @return
     */
    public Travelrecordtpl getTravelrecordtpl() {
        // 缓存获取
        if (travelrecordtpl != null) {
            // On a cache hit no request is made and a clone is returned.
            return (Travelrecordtpl) travelrecordtpl.clone();
        }
        try {
            // 封装url地址
            StringBuilder url = new StringBuilder();
            url.delete(0, url.length());
            // The travel template comes from its own endpoint and sits at
            // travelrecord.items.properties in the response.
            url.append("/proc/loadTravelRecordsTemplate");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());

            PipsResponse response = PipsClientUtil.get(url.toString());
            if (!PipsUtil.isBodyNotEmpty(response)) {
                return null;
            }
            // 解析模板数据
            String jsonret = response.getBody();
            JSONObject json = new JSONObject(jsonret);
            // 行程使用记录
            JSONObject jsonTravelrecord = json.optJSONObject("travelrecord").optJSONObject("items").optJSONObject(
                    "properties");
            travelrecordtpl = jConverter.JsonToEntity(jsonTravelrecord, Travelrecordtpl.class);
            return (Travelrecordtpl) travelrecordtpl.clone();
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * 获取默认的关系描述列表
     *
     * @param nodeid 模板nodeId
     * @return 关系描述模板列表
     */
    public List<Relationtpl> getRelationtpl(String nodeid) {
        // The method never returns null. Any failure gives an empty or partial list.
        List<Relationtpl> ret = new ArrayList<>();
        try {
            StringBuilder url = new StringBuilder();
            url.delete(0, url.length());
            url.append("/proc/getIsAvailableRelationTypes");
            url.append("?token=");
            url.append(PipsUserManageService.getInstance().getToken());
            url.append("&nodeid=");
            url.append(nodeid);
            PipsResponse response = PipsClientUtil.get(url.toString());
            if (!PipsUtil.isBodyNotEmpty(response)) {
                return ret;
            }

            String jsonret = response.getBody();
            // The body is a semicolon-separated list of type names, e.g. "A;;B" gives "A", "" and
            // "B". Blank entries are skipped below.
            String[] relationTypes = jsonret.split(";");
            if (relationTypes.length == 0) {
                return ret;
            }
            Relationtpl relationtpl = null;
            RelationType type = null;
            for (int i = 0; i < relationTypes.length; i++) {
                if (relationTypes[i].trim().isEmpty()) {
                    continue;
                }
                relationtpl = new Relationtpl();
                // Only the blank check trims the entry; the lookup uses the entry as it came from
                // the body.
                type = RelationType.getTypeByTypeEN(relationTypes[i]);
                // 没找到，忽略
                if (type == null || type.equals(RelationType.NONE)) {
                    log.error("undefined relation type:" + relationTypes[i]);
                    continue;
                }
                relationtpl.setType(type);
                relationtpl.setValid(true);
                ret.add(relationtpl);
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return ret;
    }
}
