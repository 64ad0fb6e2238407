/*
 * A singleton gateway that lets the contacts module reach the explorer, either through named
 * service-bus calls or directly through PersonObjectQueryService. Each bus method packs its
 * arguments into a JSONObject, passes it to Service.execute with an "OriExplorerService.*" name,
 * and casts the reply. On any exception a bus method logs the stack and returns null, or false for
 * the boolean calls. Every call that creates, updates or deletes infos tags its request with
 * ExplorerEventSource "OriContacts", the same text that ContactsExplorerListener compares event
 * sources against before skipping them.
 */
package com.dordenia.app.contacts.toexplorer;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.app.explorer.person.PersonObjectQueryService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContactsExplorerAccess {
    protected static Logger logger = OriLog.getLogger(ContactsExplorerAccess.class);
    private static ContactsExplorerAccess inst;

    private ContactsExplorerAccess() {
    }

    /**
     * The instance is created lazily, and the method is synchronized so that concurrent first
     * calls still create only one.
     */
    public synchronized static ContactsExplorerAccess getInstance() {
        if (inst == null) {
            inst = new ContactsExplorerAccess();
        }
        return inst;
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example, O'Brien becomes O''Brien, and a null value stays null.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean addExplorerListener(ExplorerListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("ExplorerListener", listener);
            // A null reply cannot unbox to boolean and throws a NullPointerException, which the
            // catch turns into false.
            return (Boolean) Service.execute("OriExplorerService.addExplorerListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    public InfoSnippet initInfoSnippet(final String nodeId) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeId);
            return (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public String createInfoSnippet(InfoSnippet is) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infosnippet", is);
            // The source tag marks the change as made by the contacts module, the value the
            // listener filters on.
            Info.put("ExplorerEventSource", "OriContacts");
            return (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public List<String> createInfoSnippets(List<InfoSnippet> infosnippets) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infosnippets", infosnippets);
            Info.put("ExplorerEventSource", "OriContacts");
            // If the service returns null, getList throws, and the method returns null instead of
            // a list.
            JSONArray ret = (JSONArray) Service.execute("OriExplorerService.createInfoSnippetBatch", Info, true);
            return ret.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public InfoSnippet getInfoSnippet(String isId) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isId);
            return (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public List<InfoSnippet> getInfoSnippets(List<String> infoIds, String nodeId) {
        // An absent or empty id list returns null rather than an empty list, so callers must check
        // for null.
        if (infoIds == null || infoIds.isEmpty()) {
            return null;
        }
        try {
            String ids = "";
            for (String id : infoIds) {
                ids += "'" + escapeSql(id) + "',";
            }
            // This strips the comma left after the last id, e.g. ids a and b build "'a','b'," and
            // become "'a','b'". The list is non-empty here, so there is always a comma to remove.
            ids = ids.substring(0, ids.length() - 1);
            // With ids a and b and node n1 the condition reads: infoid in('a','b') and
            // nodeid='n1'.
            String condition = "infoid in(" + ids + ") and nodeid='" + escapeSql(nodeId) + "'";
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            // "*" asks the lookup for every field of each matching info.
            Info.put("fieldlists", "*");
            Info.put("tpid", "");

            JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            return infoList.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public String updateInfoSnippet(InfoSnippet is) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("infosnippet", is);
            Info.put("ExplorerEventSource", "OriContacts");
            return (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public boolean deleteInfoSnippet(String isid, boolean isTrueDel) {
        boolean ret = false;
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isid);
            Info.put("isTrueDel", isTrueDel);
            Info.put("ExplorerEventSource", "OriContacts");
            // ret keeps its false value when the call throws, including when a null reply fails to
            // unbox.
            ret = (Boolean) Service.execute("OriExplorerService.deleteInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return ret;
    }

    public Percnode getPercNode(String nodeid, boolean containsDisabled) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            // Deleted nodes are always excluded, and only the inclusion of disabled nodes is left
            // to the caller.
            Info.put("containsDeleted", false);
            Info.put("containsDisabled", containsDisabled);
            return (Percnode) Service.execute("OriExplorerService.getPercNode", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public List<InfoSnippet> getInfoSnippets(String nodeId) {

        try {
            // This is a text match on the path list, so any info whose fullpathlist contains the
            // id anywhere qualifies, as long as its deleteflag is 0. For node n1 it reads:
            // fullpathlist like '%n1%' and deleteflag=0.
            String condition = "fullpathlist like '%" + escapeSql(nodeId) + "%' and deleteflag=0";
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            Info.put("fieldlists", "*");
            Info.put("tpid", "");

            JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            return infoList.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    public InfoSaveChecker getInfoSaveChecker(InfoSnippet info, List<InfoSnippet> attach_infos) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("info", info);
            // The node id is read from the info itself, so a null info throws inside the try and
            // the method returns null.
            Info.put("nodeid", info.getNodeid());
            Info.put("attach_infos", attach_infos);
            return (InfoSaveChecker) Service.execute("OriExplorerService.getInfoSaveChecker", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    // The person statistics of the explorer's infos, from its PersonObjectQueryService.
    public List<ContactPerson> queryAllHasInfoPersons() {
        return PersonObjectQueryService.getInstance().queryAllHasInfoPersons();
    }

    /**
     * These query methods delegate straight to PersonObjectQueryService without a try block, so
     * unlike the bus calls above they let exceptions reach the caller.
     */
    public List<ContactRelationInfo> queryAllHasPersonInfos() {
        return PersonObjectQueryService.getInstance().queryAllHasPersonInfos();
    }

    public List<ContactRelationInfo> queryAllHasPersonSocialRecords() {
        return PersonObjectQueryService.getInstance().queryAllHasPersonSocialRecords();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, List<ContactPerson>> queryPersonsByInfoidList(List<String> infoidList) {
        // The raw cast returns the service's map without checking its element types, so a value
        // that is not a ContactPerson only fails when a caller reads it.
        return (Map) PersonObjectQueryService.getInstance().queryPersonsByInfoidList(infoidList);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, List<ContactPerson>> queryShareFromPersonsByInfoidList(List<String> infoidList) {
        return (Map) PersonObjectQueryService.getInstance().queryShareFromPersonsByInfoidList(infoidList);
    }

    public List<ContactRelationInfo> querySocialRecordsByContactid(String contactId) {
        return PersonObjectQueryService.getInstance().querySocialRecordsByContactid(contactId);
    }

    public List<String> queryTodoInfoidsByContactid(String contactId) {
        return PersonObjectQueryService.getInstance().queryTodoInfoidsByContactid(contactId);
    }

    public List<ContactPerson> querySharetoPersonsOfTodo() {
        return PersonObjectQueryService.getInstance().querySharetoPersonsOfTodo();
    }

    public List<ContactPerson> querySharefromPersonsOfTodo() {
        return PersonObjectQueryService.getInstance().querySharefromPersonsOfTodo();
    }
}
