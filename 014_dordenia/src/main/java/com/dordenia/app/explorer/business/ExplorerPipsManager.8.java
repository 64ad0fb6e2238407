package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.cache.ExplorerDataCache;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.overtp.UseRecordView;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.sync.ExplorerSyncManager;
import com.dordenia.app.explorer.sync.base.SyncBaseService;
import com.dordenia.app.explorer.util.PipsUtil;
import com.dordenia.framework.datastore.service.SQLStorageFactory;
import com.dordenia.framework.datastore.sql.DataBaseType;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.pips.access.PipsClientUtil;
import com.dordenia.framework.pips.access.PipsResponse;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;

public class ExplorerPipsManager {
  private static DbAccess db;
  private static JDataConverter jConverter = new JDataConverter();
  protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);

  
  public boolean clearForNodeDel(String delNodeId) {
    List<String> delNodeIds = new ArrayList<String>();
    delNodeIds.add(delNodeId);

    List<String> infoIdsInNodes = ExplorerDataCache.getInstance().getInfoIdsInNodes(delNodeIds);
    String operid = DataStoreUtil.createGlobalID();
    for (String infoId : infoIdsInNodes) {
      deleteInfoSnippet(infoId, false, "OriExplorer", true, operid);
    }

    List<String> groupIdsInNodes = ExplorerDataCache.getInstance().getGroupIdsInNodes(delNodeIds);
    for (String groupId : groupIdsInNodes) {
      ExplorerInfoGroupManager.getInstance().deleteSerialGroup(groupId, true, false, operid);
      ExplorerInfoGroupManager.getInstance().deleteVersionGroup(groupId, true, false, operid);
    }

    ExplorerDataCache.getInstance().clearInfoAndGroupInNodes(delNodeIds);
    ExplorerDataCache.getInstance().reloadSemantic();

    return true;
  }

  
  public void updateNeedSyncByNodes(List<String> nodeIds, boolean needSync) {
    List<String> pathLikes = new ArrayList<String>();

    for (String nodeId : nodeIds) {
      if (ExplorerDataCache.getInstance().getNodeHeight(nodeId) == 3) {
        String pathLike = "[" + nodeId + "][";
        if (!pathLikes.contains(pathLike)) {
          pathLikes.add(pathLike);
        }
      } else if (ExplorerDataCache.getInstance().getNodeHeight(nodeId) == 4) {
        String secondNodeId = ExplorerDataCache.getInstance().getFullPathNodeIds(nodeId).get(2);
        String pathLike = "[" + secondNodeId + "][";
        if (!pathLikes.contains(pathLike)) {
          pathLikes.add(pathLike);
        }
      }
    }

    if (!pathLikes.isEmpty()) {
      SyncBaseService.updateNeedSyncByFullPath(pathLikes, needSync);
    }
  }

  
  public void initDisableNodesSync() {
    try {
      List<String> defaultSyncNodeIds = ExplorerDataCache.getInstance().getDefaultSyncNodeIds();

      JSONObject selectJson = new JSONObject();
      selectJson.put("height", 2);
      selectJson.put("isdisabled", 0);
      List<String> needCheckNodes = ExplorerDataCache.getInstance().getNodeIdsBySelective(selectJson);

      selectJson = new JSONObject();
      selectJson.put("height", 3);
      selectJson.put("isdisabled", 0);
      needCheckNodes.addAll(ExplorerDataCache.getInstance().getNodeIdsBySelective(selectJson));

      needCheckNodes.removeAll(defaultSyncNodeIds);
      needCheckNodes.add("3"); 

      if (!needCheckNodes.isEmpty()) {
        this.updateNodeEnableSync("1", null, needCheckNodes, null, true);
      }
    } catch (Exception e) {
      // ignore
    }
  }

  public boolean updateNodeEnableSync(String tpid, List<String> setEnableList, List<String> setDisableList,
      Date recordTime, boolean fromLocal) {
    List<String> needEnableList = new ArrayList<String>();
    List<String> needDisableList = new ArrayList<String>();

    if (setEnableList != null && !setEnableList.isEmpty()) {
      if (setEnableList != null && !setEnableList.isEmpty()) {
        for (String wantEnable : setEnableList) {
          List<String> leafNodeIdsInTree = ExplorerDataCache.getInstance().getLeafNodeIdsInTree(wantEnable);

          for (String leafNodeId : leafNodeIdsInTree) {
            for (String oneNodeId : ExplorerDataCache.getInstance().getFullPathNodeIds(leafNodeId)) {
              if (oneNodeId.equals("1") || oneNodeId.equals("2")) {
                continue;
              }

              if ((!needEnableList.contains(oneNodeId))
                  && (fromLocal || (!ExplorerDataCache.getInstance().isEnabledSyncNode(oneNodeId)))
                  && (!ExplorerDataCache.getInstance().isDisabled(oneNodeId))) {
                needEnableList.add(oneNodeId);
              }
            }
          }
        }
      }
    }

    if (setDisableList != null && !setDisableList.isEmpty()) {
      for (String wantDisable : setDisableList) {
        List<String> nodeInTree = ExplorerDataCache.getInstance().getAllNodeIdsInTree(wantDisable);
        for (String child : nodeInTree) {
          if (needDisableList.contains(child)) {
            continue;
          }

          if (!ExplorerDataCache.getInstance().isEnabledSyncNode(child)) {
            continue;
          }

          needDisableList.add(child);
        }
      }
    }

    if (!needEnableList.isEmpty()) {
      String sql = "update pips.sensestru set enablesync = 1 where nodeid in ("
          + toQuotedSqlList(needEnableList) + ")";
      JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
      if (ret.optInt("returncode") != 1) {
        return false;
      }

      ExplorerDataCache.getInstance().setNodeEnableSync(needEnableList, true);
      this.updateNeedSyncByNodes(needEnableList, true);
      ExplorerSyncManager.getInstance().recordPercNodeSync(needEnableList, recordTime, fromLocal);

      for (String nodeId : needEnableList) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("node", ExplorerDataCache.getInstance().getNodeOwn(nodeId));

        ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 16, params));
      }
    }

    if (!needDisableList.isEmpty()) {
      String sql = "update pips.sensestru set enablesync = 0 where nodeid in ("
          + toQuotedSqlList(needDisableList) + ")";
      JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
      if (ret.optInt("returncode") != 1) {
        return false;
      }

      ExplorerDataCache.getInstance().setNodeEnableSync(needDisableList, false);
      this.updateNeedSyncByNodes(needDisableList, false);
      ExplorerSyncManager.getInstance().recordPercNodeSync(needDisableList, recordTime, fromLocal);

      for (String nodeId : needDisableList) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("node", ExplorerDataCache.getInstance().getNodeOwn(nodeId));

        ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 17, params));
      }
    }

    firePercnodeSensestruChanged();

    return true;
  }

  private static String toQuotedSqlList(List<String> values) {
    StringBuilder sb = new StringBuilder();
    for (String value : values) {
      if (sb.length() > 0) {
        sb.append(",");
      }
      sb.append("'").append(String.valueOf(value).replace("'", "''")).append("'");
    }
    return sb.toString();
  }

  private void firePercnodeSensestruChanged() {
    HashMap<String, Object> params = new HashMap<String, Object>();
    ExplorerListenerManager.getInstance().execute(new ExplorerEvent("", 10, params));
  }

  /**
   * 信息片摘录搜索
   * 
   * @param keywordOri  查询关键字内容
   * @param type        类型idenify 笔记(annotation) 多媒体对象(UnstructData)
   *                    便签(localtitle) 用户记录(userecord) 关联(relation)
   * @param annopattern 批注标签名字
   * @param usepattern  模板使用方式
   * @param npage       所选页数
   * @param nperpage    每页数量
   * @param tpid        请求单位id
   * @return
   */
  public JSONObject searchInfoSnippets(String keywordOri, String type, String annopattern, String usepattern, int npage,
      int nperpage, String tpid) {
    JSONObject result = new JSONObject();
    try {
      result.put("returncode", 1);
      if (type.isEmpty() && keywordOri.isEmpty()) {
        List<IsView> isviews = lookISLists("deleteflag=0", tpid, npage, nperpage);
        if (isviews == null) {
          isviews = new ArrayList<IsView>();
        }
        result.put("result", isviews);
        return result;
      }

      String keyword = DataStoreUtil.sqlEscapeLikeSelect(keywordOri);

      // 查询以下各种类型信息
      ArrayList<String> types = new ArrayList<String>();
      if (type.length() == 0) {
        types.add("localtitle"); // 便签
        types.add("UnstructData"); // 多媒体对象
        types.add("annotation"); // 笔记
        types.add("userecord"); // 用户记录
        types.add("relation"); // 关联
      } else {
        types = (ArrayList<String>) Utils.changeStringToList(type);
      }

      JSONArray searchids = new JSONArray();
      for (int i = 0; i < types.size(); i++) {
        String val = types.get(i);
        if (val.equalsIgnoreCase("localtitle")) { // 便签
          String condition = PipsUtil.getCondition(val, keyword);
          String fieldlists = "infoid";
          String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from pips.infopiece where ";
          if (condition.length() > 0) {
            sql += condition;
            sql += " and deleteflag=0";
          } else {
            sql += " deleteflag=0";
          }
          if (npage != 0 && nperpage != 0) {
            condition = condition.concat(" limit " + nperpage + " offset " + (npage - 1) * nperpage);
          }
          JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
          JSONArray rets = ret.optJSONArray("result");
          if (rets != null) {
            searchids.put(rets);
          }
        } else if (val.equalsIgnoreCase("UnstructData")) { // 多媒体对象
          // TODO 多媒体内容搜索未开发
        } else if (val.equalsIgnoreCase("annotation")) { // 笔记
          String condition = PipsUtil.getCondition("val", keyword);
          if (condition.length() <= 0) {
            condition = " 1=1"; // 没有关键字就搜所有笔记
          }
          if (annopattern.length() > 0) {
            condition = condition.concat(" and name='" + annopattern.replace("'", "''") + "'");
          }
          if (usepattern.length() > 0) {
            if (usepattern.equals("system")) {
              condition = condition.concat(" and type=2");
            } else {
              condition = condition.concat(" and type=1");
            }
          }
          String fieldlists = "infoid";
          String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from pips.annotationrecordview";
          sql += " where " + condition;
          if (npage != 0 && nperpage != 0) {
            condition = condition.concat(" limit " + nperpage + " offset " + (npage - 1) * nperpage);
          }
          JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
          JSONArray rets = ret.optJSONArray("result");
          if (rets != null) {
            searchids.put(rets);
          }
        } else if (val.equalsIgnoreCase("userecord")) { // 用户记录
          // 搜索 fromPerson 人名
          String condition = PipsUtil.getCondition("fromPerson", keyword);
          if (condition.isEmpty()) { // 没有关键字, 查出所有
            condition = "1=1";
          }
          condition = condition.concat(" and type=2 and sharechannel!='微信' and sharechannel!='QQ'");
          String fieldlists = "infoid,fromperson";
          String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from pips.userecordview";
          sql += " where " + condition;
          if (npage != 0 && nperpage != 0) {
            condition = condition.concat(" limit " + nperpage + " offset " + (npage - 1) * nperpage);
          }
          JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).executeSQL(sql);
          JSONArray rets = ret.optJSONArray("result");
          if (rets != null && rets.length() > 0) {
            JSONObject jsonUserecord = null;
            JSONArray retFilters = new JSONArray();
            for (int j = rets.length() - 1; j >= 0; j--) {
              jsonUserecord = rets.optJSONObject(j);
              String fromperson = jsonUserecord.optString("fromperson");
              boolean filterFromperson = filterFromperson(fromperson, keywordOri);
              if (filterFromperson) {
                retFilters.put(jsonUserecord);
              }
            }
            searchids.put(retFilters);
          }
        } else if (val.equalsIgnoreCase("relation")) { // 关联
        }
      }

      ArrayList<String> isids = new ArrayList<String>();
      int count = 0;
      for (int i = 0; i < searchids.length(); i++) {
        JSONArray ids = searchids.optJSONArray(i);
        for (int j = 0; j < ids.length(); j++) {
          JSONObject obj = ids.getJSONObject(j);
          String id = "";
          if (obj.has("infoid")) {
            id = obj.optString("infoid");
            if (!isids.contains(id)) {
              isids.add(id);
              count++;
            }
          }
        }
      }

      result.put("size", count);
      List<IsView> isviews = null;
      if (!isids.isEmpty()) {
        String newids = Utils.changeListToString(isids);
        String condition = "infoid  in (" + newids + ") and deleteflag=0";
        isviews = lookISLists(condition, tpid, 0, 0);
      }
      if (isviews == null) { // 防止客户端nullPointerException
        isviews = new ArrayList<IsView>();
      }
      result.put("result", isviews);

    } catch (Exception ex) {
      try {
        result.put("returncode", -3);
        result.put("returnmsg", ex.getMessage());
        OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
      } catch (Exception e) {
        log.error(OriLog.logStack(ex));
      }
    }
    return result;
  }

  /**
   * 用户记录 出处 信息片,模糊查询 根据 <>或; 拆分出人名,邮箱等字段, 检查是否有符合搜索关键字的人名
   * 
   * @param person
   * @param keyword
   * @return
   */
  private boolean filterFromperson(String person, String keyword) {
    if (person.contains("<") || person.contains(">")) {
      if (person.contains(";")) {
        String[] names = person.split(";");
        for (int i = 0; i < names.length; i++) {
          String personName = getPersonName(names[i]);
          if (personName.contains(keyword)) {
            return true;
          }
        }
      } else {
        String personName = getPersonName(person);
        if (personName.contains(keyword)) {
          return true;
        }
      }
    } else {
      if (person.contains(keyword)) {
        return true;
      }
    }

    return false;
  }

  /**
   * 使用正则表达式提取姓名
   * 
   * @param person
   * @return
   */
  private static String getPersonName(String person) {
    final String EMAIL_PATTERN = "([^<]*)<(\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+\\s*|[0-9]{9})>";
    Pattern pattern = Pattern.compile(EMAIL_PATTERN);
    Matcher matcher = pattern.matcher(person);
    if (matcher.find()) {
      return matcher.group(1);
    } else {
      return person;
    }
  }

  public String nextAvailableNodeId() {
    try {
      StringBuilder url = new StringBuilder();
      url.append("/proc/nextAvailableNodeId");
      url.append("?token=");
      url.append(PipsUserManageService.getInstance().getToken());
      PipsResponse response = PipsClientUtil.get(url.toString());
      String result = response.getBody();
      if (response.getReturnCode() != 200 || result.isEmpty()) {
        return "";
      } else {
        return result;
      }

    } catch (Exception ex) {
      log.error(OriLog.logStack(ex));
      return "";
    }
  }

  /**
   * 获取目录树默认字段以及数值信息
   * 
   * @param nodeid
   * @return
   */
  public List<ISInitFieldValue> getISInitFieldValue(String nodeid) {
    List<ISInitFieldValue> listvalue = new ArrayList<ISInitFieldValue>();
    try {
      JSONObject ret = SQLStorageFactory.getService(DataBaseType.USER).query("explorer.initfieldvalue", "*",
          "nodeid='" + String.valueOf(nodeid).replace("'", "''") + "' order by sno asc", "");
      if (ret.optInt("returncode") == 1) {
        JSONArray array = ret.optJSONArray("result");
        if (array != null && array.length() > 0) {
          for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            ISInitFieldValue value = (ISInitFieldValue) jConverter.JsonToEntity(json, ISInitFieldValue.class);
            listvalue.add(value);
          }
        }
      }
    } catch (Exception ex) {
      log.error(OriLog.logStack(ex));
    }

    return listvalue;
  }

  /**
   * 修改默认字段信息
   * 
   * @param id
   * @param fieldvalue
   * @return
   */
  public boolean updateISInitFieldValue(String id, String fieldvalue) {
    boolean ret = false;
    try {
      JSONObject data = new JSONObject();
      data.put("fieldvalue", fieldvalue);
      JSONObject update = SQLStorageFactory.getService(DataBaseType.USER).update("explorer.initfieldvalue", data,
          "id='" + String.valueOf(id).replace("'", "''") + "'");
      if (update.optInt("returncode") != 1) {
        return ret;
      }
      ret = true;
    } catch (Exception e) {
      log.error(OriLog.logStack(e));
    }

    return ret;
  }

  /**
   * 查询用户记录视图
   * 
   * @param fields
   * @param condition
   * @return
   */
  public List<UseRecordView> lookUserecords(String fields, String condition) {
    try {
      if (fields == null || fields.isEmpty()) {
        fields = "*";
      }
      JSONObject query = SQLStorageFactory.getService(DataBaseType.USER).query("pips.userecordview", fields, condition, "");
      if (query.optInt("returncode") != 1)
        return null;
      List<UseRecordView> ret = new ArrayList<UseRecordView>();
      JSONArray array = query.optJSONArray("result");
      if (array.length() < 1) {
        return ret;
      }
      Object JsonToEntity = null;
      for (int i = 0; i < array.length(); i++) {
        JsonToEntity = jConverter.JsonToEntity(array.getJSONObject(i), UseRecordView.class);
        if (JsonToEntity != null) {
          ret.add((UseRecordView) JsonToEntity);
        }
      }
      return ret;
    } catch (Exception ex) {
      log.error(OriLog.logStack(ex));
    }
    return null;
  }

  // 查询节点配置
  public JSONObject queryNodeConfigs(String condition) {
    JSONObject result = new JSONObject();
    try {
      result.put("returncode", 1);
      List<NodeConfig> records = db.queryNodeConfigs(condition);
      if (records == null) {
        result.put("returncode", -3);
        result.put("returnmsg", "查询结果为空！");
        return result;
      }
      result.put("result", records);
    } catch (JSONException ex) {
      log.error(OriLog.logStack(ex));
    }
    return result;
  }

  // 添加快捷方式
  public JSONObject addExplorerShortcut(ExplorerShortcut shortcut) {
    OriLog.getLogger(getClass()).debug("addExplorerShortcut==========>");
    JSONObject result = new JSONObject();
    try {
      result.put("returncode", 1);
      if (shortcut.getNodeId() == null || shortcut.getNodeId().isEmpty()) {
        result.put("returncode", -3);
        result.put("returnmsg", "顶点id不能为空！");
        return result;
      }

      if (shortcut.getNodeName() == null || shortcut.getNodeName().isEmpty()) {
        result.put("returncode", -3);
        result.put("returnmsg", "顶点名不能为空！");
        return result;
      }

      if (shortcut.getPath() == null || shortcut.getPath().isEmpty()) {
        result.put("returncode", -3);
        result.put("returnmsg", "顶点路径不能为空！");
        return result;
      }

      if (shortcut.getSortNo() == 0) {
        result.put("returncode", -3);
        result.put("returnmsg", "排序标识不能为0");
        return result;
      }
      boolean ret = db.addExplorerShortcut(shortcut);
      if (!ret) {
        result.put("returncode", -3);
        result.put("returnmsg", "新增快捷方式失败！");
        return result;
      }
      result.put("result", ret);
    } catch (JSONException ex) {
      log.error(OriLog.logStack(ex));
    }
    return result;
  }
  public void deleteNodeShortcut(String nodeId) {
	  deleteExplorerShortcut("nodeid = '" + String.valueOf(nodeId).replace("'", "''") + "'");
  }
  // 删除快捷方式
  public JSONObject deleteExplorerShortcut(String condition) {
    JSONObject result = new JSONObject();
    try {
      result.put("returncode", 1);
      boolean ret = db.deleteExplorerShortcut(condition);
      if (!ret) {
        result.put("returncode", -3);
        result.put("returnmsg", "删除快捷方式失败！");
        return result;
      }
      result.put("result", ret);
    } catch (JSONException ex) {
      log.error(OriLog.logStack(ex));
    }
    return result;
  }

  // 查询快捷方式
  public List<ExplorerShortcut> queryExplorerShortcut(String condition) {
    return db.queryExplorerShortcut(condition);
  }

}
