/*
 * Gives TimeFlow one entry point to the explorer and contacts services, which it reaches through
 * Service.execute. Each method packs its arguments into a JSONObject under the keys the named
 * service reads, runs the call and casts the result. Any exception is logged and turned into null,
 * false or an empty list, so callers must check the return value instead of catching. Create,
 * update and delete calls tag the request with ExplorerEventSource "OriTimeFlow", the string
 * TimeFlowExplorerListener1 compares event sources against. The class holds no state beyond a
 * lazily created singleton.
 */
package com.dordenia.app.timeflow.service.toexplorer;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TimeFlowExplorerAccess {


    protected static Logger logger = OriLog.getLogger(TimeFlowExplorerAccess.class);

    /**
     * The instance is created on the first call to the synchronized getInstance, so concurrent
     * first calls still produce only one instance.
     */
    private static TimeFlowExplorerAccess instance = null;

    private TimeFlowExplorerAccess() {
    }

    public static synchronized TimeFlowExplorerAccess getInstance() {
        if (instance == null) {
            instance = new TimeFlowExplorerAccess();
        }
        return instance;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSqlLiteral(String value) {
        // Doubling each quote keeps the value inside its SQL literal; for example, a'b becomes
        // a''b. A null stays null and, once concatenated, becomes the text null between the
        // quotes.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean addExplorerListener(ExplorerListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("ExplorerListener", listener);
            // A null result fails on unboxing, is caught, and yields false just like a service
            // error.
            return (Boolean) Service.execute("OriExplorerService.addExplorerListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }


    public InfoSnippet getInfoSnippet(String isid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isid);
            return (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }



    /**
     * The request goes to getInfoSnippetFormat, with the template id and node id as its only
     * inputs.
     */
    public Istemplate getInfoSnippetTemplate(String nodeId, String tpid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("tpid", tpid);
            Info.put("nodeid", nodeId);
            return (Istemplate) Service.execute("OriExplorerService.getInfoSnippetFormat", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public InfoSnippet initInfoSnippet(String nodeId) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeId);
            return (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Matches the three-argument overload with both flags false, so deleted and disabled nodes are
     * left out.
     */
    public Percnode getPercNode(String nodeid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            Info.put("containsDeleted", false);
            Info.put("containsDisabled", false);
            return (Percnode) Service.execute("OriExplorerService.getPercNode", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public Percnode getPercNode(String nodeid, boolean containsDeleted, boolean containsDisabled) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            Info.put("containsDeleted", containsDeleted);
            Info.put("containsDisabled", containsDisabled);
            return (Percnode) Service.execute("OriExplorerService.getPercNode", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Never returns null. No match and a failed lookup both give an empty list, and failures here
     * are logged.
     */
    public List<String> getInfoIds(String name, String nodeId) {
        List<String> infoids = new ArrayList<>();
        try {
            // For name a'b and node n1, the condition reads localtitle = 'a''b' and nodeid='n1'
            // and deleteflag=0. The empty tpid and the "*" field list then apply to every template
            // and field.
            String condition = "localtitle = '" + escapeSqlLiteral(name) + "' and nodeid='" + escapeSqlLiteral(nodeId) + "' and deleteflag=0";
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            Info.put("fieldlists", "*");
            Info.put("tpid", "");
            JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            // If the loop throws partway, the ids already added stay in the returned list.
            for (int i = 0; i < infoList.length(); i++) {
                InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
                infoids.add(infoSnippet.getId());
            }
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return infoids;
    }

    public List<InfoSnippet> getInfoSnippets(String nodeId) {
        // On failure this returns null, unlike getInfoIds, which returns an empty list.
        List<InfoSnippet> infosnippets = null;
        try {
            // The LIKE pattern matches any snippet whose fullpathlist contains the node id
            // anywhere. Only quotes are escaped, so % or _ in the id still act as wildcards.
            String condition = "fullpathlist like '%" + escapeSqlLiteral(nodeId) + "%' and deleteflag=0";
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            Info.put("fieldlists", "*");
            Info.put("tpid", "");
            JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            return (List<InfoSnippet>) infoList.getList();
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
        return infosnippets;
    }

    public String createInfoSnippet(InfoSnippet is) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infosnippet", is);
            Info.put("ExplorerEventSource", "OriTimeFlow");
            return (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Returns the ids the batch service reports, or null if the call fails.
     */
    public List<String> createInfoSnippets(List<InfoSnippet> infosnippets) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infosnippets", infosnippets);
            Info.put("ExplorerEventSource", "OriTimeFlow");
            return ((JSONArray) Service.execute("OriExplorerService.createInfoSnippetBatch", Info, true)).getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public String updateInfoSnippet(InfoSnippet is) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infosnippet", is);
            Info.put("ExplorerEventSource", "OriTimeFlow");
            return (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public String updateInfoSnippet(InfoSnippet is, boolean updateUnstruct) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infosnippet", is);
            Info.put("ExplorerEventSource", "OriTimeFlow");
            // The flag goes out under the key "updateUnstruData", not under the parameter's own
            // name.
            Info.put("updateUnstruData", updateUnstruct);
            return (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }


    /** The persons who shared each of the infos in, by info id (the contacts service keeps them). */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Map<String, List<ContactPerson>> queryShareFromPersonsByInfoidList(List<String> infoIds) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infoidList", infoIds);
            JSONObject ret = (JSONObject) Service.execute("OriContactsService.queryShareFromPersonsByInfoidList", Info, true);
            // A null service result passes through as null. The raw cast does not check that the
            // values are lists of ContactPerson.
            return ret == null ? null : (Map) ret.getMap();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Returns true only when the service itself answers true. Errors and a null answer (which
     * fails on unboxing) leave the value false.
     */
    public boolean deleteInfoSnippet(String isid, String operid, boolean isTrueDel) {
        boolean ret = false;
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isid);
            // The operator id is sent only when given; otherwise the key is left out entirely.
            if (operid != null) {
                Info.put("operid", operid);
            }
            Info.put("isTrueDel", isTrueDel);
            Info.put("ExplorerEventSource", "OriTimeFlow");
            ret = (Boolean) Service.execute("OriExplorerService.deleteInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }


    public List<InfoSnippet> lookInfosnippets(String fieldlists, String condition, String tpid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("tpid", tpid);
            Info.put("fieldlists", fieldlists);
            Info.put("condition", condition);
            // Unlike getInfoIds and getInfoSnippets, this sets "loadperson" to false and lets the
            // caller choose the fields, condition and template.
            Info.put("loadperson", false);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            return (List<InfoSnippet>) execute.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    public InfoSaveChecker getInfoSaveChecker(InfoSnippet infoSave, String nodeid, List<InfoSnippet> attactInfos) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("info", infoSave);
            Info.put("nodeid", nodeid);
            // The attached infos go out under the key "attach_infos".
            Info.put("attach_infos", attactInfos);
            return (InfoSaveChecker) Service.execute("OriExplorerService.getInfoSaveChecker", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }
}
