/*
 * Gives the explorer's info-snippet editor static access to the explorer, contacts, channel and
 * time-flow services over the platform service bus. Most methods put their arguments into a
 * JSONObject under fixed keys, call Service.execute with a "Service.method" name, and cast the
 * reply. When such a call throws, the method logs it and returns null, false, 0 or an empty
 * result, so callers cannot tell a refusal from a failure. A few methods chain these calls, for
 * example to build a moved, saved-as or serial-numbered snippet. Those methods start a fresh
 * snippet at the target node, move fields across with OISEditorTool, assign a group and a number,
 * and then create the snippet. The class keeps no state besides its logger.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.data.entity.ContactsLatestPerson;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcardSharePerson;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.constant.FileTypeEnum;
import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.constant.LocateHistoryType;
import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.entity.ExplorerShortcut;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.GlobalNewInfoMenu;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsFileResolverData;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.LocateHistory;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.NodeConfig;
import com.dordenia.app.explorer.data.entity.NodeIntroduce;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.data.recyclebin.DeleteRecord;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.InitInfoRecord;
import com.dordenia.app.explorer.data.sys.TaskData;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.event.InfoSaveChecker;
import com.dordenia.app.explorer.widget.sync.ExplorerAutoSyncManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.datasync.cloud.task.SyncTask;
import com.dordenia.framework.device.utils.DeviceUtils;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.tool.toolmanager.ToolUtility;
import com.dordenia.framework.utils.ImageUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.ListViewPage;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactWay;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class OISEditorProcessor {

    /**
     * Most catch blocks log the full stack through this logger. The create, batch-create,
     * group-rule, cache-select, suggestion and serial-group methods instead log only
     * ex.getMessage() through a logger fetched on each call.
     */
    private static final Logger logger = OriLog.getLogger(OISEditorProcessor.class.getName());

    /**
     * Asks OriExplorerService.getPercNode for node nodeid in time period tpid. The two flags are
     * passed on, and the service uses them to decide whether deleted or disabled nodes may come
     * back. A null reply, a reply that is not a Percnode, or an exception each give null.
     */
    public static Percnode getPercNode(String tpid, String nodeid,boolean containsDeleted,boolean containsDisabled) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("tpid", tpid);
            Info.put("nodeid", nodeid);
            Info.put("containsDeleted", containsDeleted);
            Info.put("containsDisabled", containsDisabled);
            Object result = Service.execute("OriExplorerService.getPercNode", Info, true);
            if (result == null || !(result instanceof Percnode)) {
                return null;
            } else {
                return (Percnode) result;
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Sends the same request as the four-argument overload plus the own flag, which is only passed
     * on to the service. The reply is handled the same way.
     */
    public static Percnode getPercNode(String tpid, String nodeid,boolean containsDeleted,boolean containsDisabled, boolean own) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("tpid", tpid);
            Info.put("nodeid", nodeid);
            Info.put("containsDeleted", containsDeleted);
            Info.put("containsDisabled", containsDisabled);
            Info.put("own", own);
            Object result = Service.execute("OriExplorerService.getPercNode", Info, true);
            if (result == null || !(result instanceof Percnode)) {
                return null;
            } else {
                return (Percnode) result;
            }

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Sends an empty request and casts the reply to String. A reply of another type raises
     * ClassCastException, which the catch turns into null.
     */
    public static String getDefaultPercPath() {
        try {
            JSONObject Info = new JSONObject();
            Object result = Service.execute("OriExplorerService.getDefaultPercPath", Info, true);
            return (String) result;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * The path is sent under the key nodeid, so a node path and a node id are interchangeable for
     * this lookup. getEnableFileFormats and getEnableFileTypes build on this method and treat its
     * null as "no template".
     */
    public static Istemplate getInfoSnippetFormat(String percpath) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", percpath);
            Object ret = Service.execute("OriExplorerService.getInfoSnippetFormat", Info, true);
            if (ret == null) {
                return null;
            }
            return (Istemplate) ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Looks a template up directly by template id instead of through a node.
     */
    public static Istemplate getInfoSnippetFormatByTemplateId(String templateid) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("templateid", templateid);
            Object ret = Service.execute("OriExplorerService.getInfoSnippetFormatByTemplateId", Info, true);
            if (ret == null) {
                return null;
            }
            return (Istemplate) ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Unwraps the JSONArray reply with getList. The element type Concept is only asserted by the
     * unchecked generic return and is not checked here.
     */
    public static List<Concept> getConcepts(String percpath) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", percpath);
            JSONArray ret = (JSONArray) Service.execute("OriExplorerService.getConcepts", Info, true);
            if (ret == null) {
                return null;
            }
            return ret.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * The Boolean reply is unboxed on return. A null reply therefore throws NullPointerException,
     * which the catch turns into false. The same rule holds for every method below that returns a
     * cast Boolean.
     */
    public static boolean loadTemplateResource(String templateid, String filepath) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("templateid", templateid);
            Info.put("filepath", filepath);
            return (Boolean) Service.execute("OriExplorerService.loadTemplateResource", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Loads one snippet by id in time period tpid. loadUnstruc is sent under the key loadunstruc,
     * and the service uses it to decide whether the unstructured data is loaded as well. The move
     * and serial-number helpers call this with an empty tpid and false.
     */
    public static InfoSnippet getInfoSnippet(String id, String tpid, boolean loadUnstruc) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", id);
            Info.put("tpid", tpid);
            Info.put("loadunstruc", loadUnstruc);
            return (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Sends isid, tpid and checkOldZipTodo to the same service method as the three-argument
     * overload.
     */
    public static InfoSnippet getInfoSnippet(String id, String tpid,boolean loadUnstruc,boolean checkOldZipTodo) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", id);
            Info.put("tpid", tpid);
            Info.put("checkOldZipTodo", checkOldZipTodo);
            return (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Fetches only the unstructured data attached to the snippet id.
     */
    public static UnstruData getUnstruData(String id) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", id);
            return (UnstruData) Service.execute("OriExplorerService.getUnstruData", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    } 

    /**
     * Returns null both when the service replies null and when the call fails. Callers must
     * therefore handle null separately from an empty list.
     */
    public static List<Relation> getIsRelations(String id) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", id);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getIsRelations", Info, true);
            if (execute == null) {
                return null;
            }
            return execute.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Called by copyInfoRelations. The service decides which of the snippet's relations count as
     * the user's.
     */
    public static List<Relation> getIsRelationsByUser(String id) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", id);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getIsRelationsByUser", Info, true);
            if (execute == null) {
                return null;
            }
            return execute.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    public static boolean saveRelation(Relation data) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("data", data);
            return (Boolean) Service.execute("OriExplorerService.saveRelation", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Sets addAnotherUserDefine to true on every call. Use the two-argument overload to send
     * false.
     */
    public static boolean saveRelationBatch(List<Relation> data) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("data", data);
            Info.put("addAnotherUserDefine", true);
            return (Boolean) Service.execute("OriExplorerService.saveRelationBatch", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Sends the batch of relations together with the caller's addAnotherUserDefine flag.
     */
    public static boolean saveRelationBatch(List<Relation> data, boolean addAnotherUserDefine) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("data", data);
            Info.put("addAnotherUserDefine", addAnotherUserDefine);
            return (Boolean) Service.execute("OriExplorerService.saveRelationBatch", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Removes one relation. A false result covers both a refusal and a failed call.
     */
    public static boolean removeRelation(Relation data) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("data", data);
            return (Boolean) Service.execute("OriExplorerService.removeRelation", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Sends the whole list in one request to removeRelationBatch.
     */
    public static boolean removeRelationBatch(List<Relation> data) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("data", data);
            return (Boolean) Service.execute("OriExplorerService.removeRelationBatch", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Saves the unstructured data object as given. Its owning snippet is identified by the data
     * itself, not by a separate id.
     */
    public static boolean saveUnstruData(UnstruData data) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("data", data);
            return (Boolean) Service.execute("OriExplorerService.saveUnstruData", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    /**
     * Sends infoid, filename and tpid to loadUnstruData. Only the Boolean outcome is returned, and
     * no data comes back to the caller.
     */
    public static boolean loadUnstruData(String infoid,String filename,String tpid) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("infoid", infoid);
            Info.put("filename", filename);
            Info.put("tpid", tpid);
            return (Boolean) Service.execute("OriExplorerService.loadUnstruData", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Sends the id under the key isid, as the other unstructured-data calls do.
     */
    public static boolean deleteUnstruData(String infoid) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", infoid);
            return (Boolean) Service.execute("OriExplorerService.deleteUnstruData", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * false means either that no unstructured data exists or that the call failed.
     */
    public static boolean existUnstruData(String infoid) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", infoid);
            return (Boolean) Service.execute("OriExplorerService.existUnstruData", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Asks the service for a new, unsaved snippet for node path, with that node's template
     * attached. Move, save-as and both serial-number builders start from this and read
     * getIstemplate().getMainstructtpl() from the result, so a null result makes them throw.
     */
    public static InfoSnippet initInfoSnippet(String path) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", path);
            return (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Stamps updatedtime on the main structure before sending. The caller's object keeps that
     * stamp even if creation fails. Returns the new snippet id from the service, or null.
     */
    public static String createInfoSnippet(InfoSnippet info) {
        try {
            info.getMainstruct().put("updatedtime", new Date());
            JSONObject Info = new JSONObject();
            Info.put("infosnippet", info);
            return (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);

        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
            return null;
        }
    }

    /**
     * Every snippet in the batch gets the same Date object as updatedtime, so they all share one
     * timestamp. A null list throws inside the try and gives null.
     */
    public static List<String> createInfoSnippetBatch(List<InfoSnippet> infos) {
        try {
            Date curDate = new Date();
            for (InfoSnippet info : infos) {
                info.getMainstruct().put("updatedtime", curDate);
            }
            JSONObject Info = new JSONObject();
            Info.put("infosnippets", infos);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.createInfoSnippetBatch", Info, true);
            if (execute == null) {
                return null;
            }
            return execute.getList();

        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
            return null;
        }
    }

    /**
     * Passes the group ids and an event source to the service and ignores the reply. A failure is
     * only logged.
     */
    public static void handleInfoGroupRule(List<String> listGroupid, Object source) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("listgroupid", listGroupid);
            Info.put("source", source);
            Service.execute("OriExplorerService.handleInfoGroupRule", Info, true);
        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
        }
    }

    /**
     * Reads the cached selection rows of a node whose local title matches localtitle. The other
     * overloads call this with an empty title.
     */
    public static List<InfoSelect> selectInfoFromCache(String nodeid, String localtitle) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            Info.put("localtitle", localtitle);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.selectInfoFromCache", Info, true);

            if (execute == null) {
                return null;
            }
            return execute.getList();

        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
        }
        return null;
    }
    
    /**
     * Narrows a node's cached rows to one serial group, one version group, or both. If both ids
     * are null or empty, the unfiltered list comes back. An empty or missing cache gives null
     * rather than an empty list.
     */
    public static List<InfoSelect> selectInfoFromCache(String nodeid,String serGroupId,String verGroupId) {
        try {
            List<InfoSelect> selectInfoFromCache = selectInfoFromCache(nodeid, "");
            if (selectInfoFromCache == null || selectInfoFromCache.isEmpty()) {
                return null;
            }
            
            boolean serGroup=false;
            boolean verGroup=false;
            if(serGroupId!=null&&!serGroupId.isEmpty()){
                serGroup=true;
            }
            if(verGroupId!=null&&!verGroupId.isEmpty()){
                verGroup=true;
            }
            if(!serGroup&&!verGroup){
                return selectInfoFromCache;
            }
            
            List<InfoSelect> ret=new ArrayList<>();
            InfoSelect info=null;
            // A row is kept if it is a serial-group row with the given serial id, or a
            // version-group row with the given version id. With serGroupId S and verGroupId V,
            // rows of S and rows of V are both kept.
            for(int i=0;i<selectInfoFromCache.size();i++){
                info=selectInfoFromCache.get(i);
                if(serGroup&&info.getInfoType()==InfoType.GROUP_SERIAL&&serGroupId.equals(info.getSerGroupId())){
                    ret.add(info);
                }else if(verGroup&&info.getInfoType()==InfoType.GROUP_VERSION
                        &&verGroupId.equals(info.getVerGroupId())){
                    ret.add(info);
                }
            }
            return ret;
        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
        }
        return null;
    }
    
    /**
     * Lists the cached serial groups of a node. A null reply gives null.
     */
    public static List<SerialGroup> selectSerGroupFromCache(String nodeid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.selectSerGroupFromCache", Info, true);
            if (execute == null) {
                return null;
            }
            return execute.getList();
        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
        }
        return null;
    }
    /**
     * Lists the cached version groups of a node. A null reply gives null.
     */
    public static List<VersionGroup> selectVerGroupFromCache(String nodeid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.selectVerGroupFromCache", Info, true);
            if (execute == null) {
                return null;
            }
            return execute.getList();
        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
        }
        return null;
    }
    
    /**
     * Looks up a single cached row through selectInfoFromCacheById. Returns null when nothing is
     * cached for isid.
     */
    public static InfoSelect selectInfoFromCache(String isid) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isid);


            Object execute = Service.execute("OriExplorerService.selectInfoFromCacheById", Info, true);

            if (execute == null) {
                return null;
            }
            return (InfoSelect) execute;

        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
        }
        return null;
    }

    /**
     * Asks for page number 0 with up to showNum suggestions for keyword, under annotation type
     * annoType at node nodeid. A null reply makes getList throw, and the catch turns that into
     * null.
     */
    public static List<AssociationWord> fetchAssociateWords(String keyword, String annoType, String nodeid, int showNum) {

        List<AssociationWord> wordList = null;
        try {
            JSONObject Info = new JSONObject();
            Info.put("val", keyword);
            Info.put("name", annoType);
            Info.put("nodeid", nodeid);
            Info.put("pageNumber", 0);
            Info.put("nPerPage", showNum);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.fetchAssociateWords", Info, true);

            wordList = execute.getList();
            return wordList;

        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
        }
        return null;
    }
    
    /**
     * Suggests values of the main-structure field fieldname that match keyword, among snippets
     * whose path list matches fullpathlistLike. At most showNum values come back. No page number
     * is sent.
     */
    public static List<String> fetchMainstructField(String fullpathlistLike,String fieldname,String keyword, int showNum) {

        List<String> wordList = null;
        try {
            JSONObject Info = new JSONObject();
            Info.put("fullpathlist", fullpathlistLike);
            Info.put("fieldname", fieldname);
            Info.put("val", keyword);
            Info.put("nPerPage", showNum);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.fetchMainstructField", Info, true);

            wordList = execute.getList();
            return wordList;

        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
        }
        return null;
    }

    

    /**
     * Returns the new group id from the service, or null after a failure. createDefaultSerialGroup
     * treats null and an empty string alike.
     */
    public static String createSerialGroup(SerialGroup group) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("group", group);
            return (String) Service.execute("OriExplorerService.createSerialGroup", Info, true);

        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
            return null;
        }
    }

    /**
     * Sends both updateName and updateSort, so the service updates the name and the order
     * together. The two methods below call the same service method with only one of the flags.
     */
    public static boolean updateSerialGroup(SerialGroup group) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("group", group);
            Info.put("updateName", true);
            Info.put("updateSort", true);
            return (Boolean) Service.execute("OriExplorerService.updateSerialGroup", Info, true);

        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
            return false;
        }
    }

    /**
     * Sends only updateName, so the service updates the group's name only.
     */
    public static boolean updateSerialGroupName(SerialGroup group) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("group", group);
            Info.put("updateName", true);
            return (Boolean) Service.execute("OriExplorerService.updateSerialGroup", Info, true);

        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
            return false;
        }
    }
    
    /**
     * Sends only updateSort, so the service updates the group's order only.
     */
    public static boolean updateSerialGroupSort(SerialGroup group) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("group", group);
            Info.put("updateSort", true);
            return (Boolean) Service.execute("OriExplorerService.updateSerialGroup", Info, true);

        } catch (Exception ex) {
            OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
            return false;
        }
    }
    
    /**
     * Calls the three-argument form with isTrueDel false and no operator id.
     */
    public static boolean deleteSerialGroup(String groupid){
        return deleteSerialGroup(groupid,false,null);
    }
    
    /**
     * isTrueDel and the operator id are passed on for the service to choose the kind of delete.
     */
    public static boolean deleteSerialGroup(String groupid,boolean isTrueDel,String deleteOperid){

        try {
            JSONObject Info = new JSONObject();
            Info.put("groupid", groupid);
            Info.put("isTrueDel", isTrueDel);
            Info.put("operid", deleteOperid);
            return (Boolean) Service.execute("OriExplorerService.deleteSerialGroup", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Restores a serial group by id. false also covers a failed call.
     */
    public static boolean restoreSerialGroup(String groupid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("groupid", groupid);
            return (Boolean) Service.execute("OriExplorerService.restoreSerialGroup", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Restores a version group by id through the version-group service method.
     */
    public static boolean restoreVersionGroup(String groupid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("groupid", groupid);
            return (Boolean) Service.execute("OriExplorerService.restoreVersionGroup", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Casts the reply to SerialGroup. Null means either no such group or a failed call.
     */
    public static SerialGroup getSerialGroup(String groupid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("groupid", groupid);
            return (SerialGroup) Service.execute("OriExplorerService.getSerialGroup", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * A null reply fails on unboxing, and that or any other failure gives 0. createSerialnoInfo
     * adds one to this value, so an empty or unreadable group gives serial number 1.
     */
    public static int getMaxSerialNo(String groupid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("groupid", groupid);
            return (Integer) Service.execute("OriExplorerService.getMaxSerialNo", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return 0;
    }
    
    /**
     * Returns false when any cached row of the node and version group already holds curversion.
     * Otherwise it returns true, including when no rows are cached. Rows with a null or empty
     * version are skipped.
     */
    public static boolean checkVersion(InfoSnippet info,String curversion,String vergroupid){
        // An empty or null vergroupid makes the filtering overload return the node's whole list,
        // so the check then covers every row of the node.
        List<InfoSelect> lookISLists = selectInfoFromCache(info.getNodeid(), "",vergroupid);
        
        if(lookISLists!=null&&lookISLists.size()>0){
            for(int i=0;i<lookISLists.size();i++){
                InfoSelect view=lookISLists.get(i);
                String objver = view.getVersion();
                
                if(objver!=null&&!objver.toString().isEmpty()){
                    
                    // curversion must not be null: equals is called on it, and this method has no
                    // catch.
                    if(curversion.equals(objver.toString())){
                        return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * Finds the first label not yet used in the version group, trying the base label, then base_1,
     * base_2 and so on. It moves on by calling itself with num one higher. With base V and cached
     * versions V and V_1, it tests V, then V_1, and returns V_2.
     */
    public static String getDefaultVersion(InfoSnippet info,String versionByInfo,String vergroupid,int num){
        
        // A null or empty label falls back to the built-in default label before any suffix is
        // added.
        if(versionByInfo==null||versionByInfo.isEmpty()){
            versionByInfo="版本";
        }
        String newVersionByInfo=versionByInfo;
        // num 0 tests the bare label. A num n above 0 appends an underscore and n.
        if(num>0){
            newVersionByInfo=versionByInfo+"_"+num;
        }
        
        //check version
        List<InfoSelect> lookISLists = selectInfoFromCache(info.getNodeid(), "",vergroupid);
        // The cache is read again on each recursive call, so a group with k labels already taken
        // costs k+1 cache reads.
        if(lookISLists!=null&&lookISLists.size()>0){
            for(int i=0;i<lookISLists.size();i++){
                InfoSelect view=lookISLists.get(i);
                String objver = view.getVersion();
                
                if(objver!=null&&!objver.toString().isEmpty()){
                    
                    if(newVersionByInfo.equals(objver.toString())){
                        return getDefaultVersion(info,versionByInfo,vergroupid,num+1);
                    }
                }
            }
        }
        return newVersionByInfo;
    }

    /**
     * 与 info 同节点、同版本组的信息的列表视图（成员取自缓存）；info 不在版本组中时为空列表
     */
    public static List<IsView> getSameVersionInfo(InfoSnippet info) {
        // Member ids are collected only when the snippet has a version group. A missing group or
        // an empty cache leaves the list empty.
        List<String> infoids = new ArrayList<String>();
        if (!StringUtils.isEmpty(info.getVersionGroupId())) {
            List<InfoSelect> members = selectInfoFromCache(info.getNodeid(), "", info.getVersionGroupId());
            if (members != null) {
                for (InfoSelect member : members) {
                    infoids.add(member.getInfoid());
                }
            }
        }
        // An empty id list returns a new empty list without running a query.
        return infoids.isEmpty() ? new ArrayList<IsView>() : getListViewsByInfoidList(infoids, "");
    }
    /**
     * Returns the new version group id, or null after a failure. createDefaultVersionGroup treats
     * null and an empty string alike.
     */
    public static String createVersionGroup(VersionGroup group) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("group", group);
            return (String) Service.execute("OriExplorerService.createVersionGroup", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Sends both updateName and updateSort to updateVersionGroup, mirroring updateSerialGroup.
     */
    public static boolean updateVersionGroup(VersionGroup group) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("group", group);
            Info.put("updateName", true);
            Info.put("updateSort", true);
            return (Boolean) Service.execute("OriExplorerService.updateVersionGroup", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Sends only updateName to the same service method.
     */
    public static boolean updateVersionGroupName(VersionGroup group) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("group", group);
            Info.put("updateName", true);
            return (Boolean) Service.execute("OriExplorerService.updateVersionGroup", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Sends only updateSort to the same service method.
     */
    public static boolean updateVersionGroupSort(VersionGroup group) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("group", group);
            Info.put("updateSort", true);
            return (Boolean) Service.execute("OriExplorerService.updateVersionGroup", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Calls the three-argument form with isTrueDel false and no operator id.
     */
    public static boolean deleteVersionGroup(String groupid){
        return deleteVersionGroup(groupid,false,null);
    }
    
    /**
     * isTrueDel and operid are passed on for the service to choose the kind of delete.
     */
    public static boolean deleteVersionGroup(String groupid,boolean isTrueDel,String operid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("groupid", groupid);
            Info.put("isTrueDel", isTrueDel);
            Info.put("operid", operid);
            return (Boolean) Service.execute("OriExplorerService.deleteVersionGroup", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Casts the reply to VersionGroup. Null means either no such group or a failed call.
     */
    public static VersionGroup getVersionGroup(String groupid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("groupid", groupid);
            return (VersionGroup) Service.execute("OriExplorerService.getVersionGroup", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Stamps updatedtime before sending, as createInfoSnippet does. Returns the service's String
     * reply, or null. createDefaultSerialGroup and createDefaultVersionGroup call this to save a
     * snippet they have just changed.
     */
    public static String updateInfoSnippet(InfoSnippet info) {
        try {
            info.getMainstruct().put("updatedtime", new Date());
            JSONObject Info = new JSONObject();
            Info.put("infosnippet", info);
            return (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Also sends the event source under ExplorerEventSource, plus two flags that the service uses
     * to decide whether to delete or to update the unstructured data.
     */
    public static String updateInfoSnippet(InfoSnippet info, Object source, boolean deleteUnstruData,boolean updateUnstruData) {
        try {
            info.getMainstruct().put("updatedtime", new Date());
            JSONObject Info = new JSONObject();
            Info.put("infosnippet", info);
            Info.put("ExplorerEventSource", source);
            Info.put("deleteUnstruData", deleteUnstruData);
            Info.put("updateUnstruData", updateUnstruData);
            return (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Sends only the snippet id and returns the service's Boolean outcome.
     */
    public static boolean updateIsTravelRecord(String isid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isid);
            return (Boolean) Service.execute("OriExplorerService.updateIsTravelRecord", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Sends the snippet's id with isTrueDel false and no source or operator. A null infoSnippet
     * throws inside the try, and ret stays false.
     */
    public static boolean deleteInfoSnippet(InfoSnippet infoSnippet) {
        boolean ret=false;
        try {
            
            JSONObject Info = new JSONObject();
            Info.put("isid", infoSnippet.getId());
            Info.put("isTrueDel", false);
            
            ret = (Boolean) Service.execute("OriExplorerService.deleteInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }


    /**
     * Calls the full form with no event source and no operator.
     */
    public static boolean deleteInfoSnippet(String isid,boolean isTrueDel) {
        return deleteInfoSnippet(isid,null,isTrueDel,null);
    }
    
    /**
     * Calls the full form with no event source.
     */
    public static boolean deleteInfoSnippet(String isid,boolean isTrueDel,String operid) {
        return deleteInfoSnippet(isid,null,isTrueDel,operid);
    }

    /**
     * Passes the id, event source, delete mode and operator straight to deleteInfoSnippet.
     */
    public static boolean deleteInfoSnippet(String isid,String source,boolean isTrueDel,String operid) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isid);
            Info.put("ExplorerEventSource", source);
            Info.put("isTrueDel", isTrueDel);
            Info.put("operid", operid);
            return (Boolean) Service.execute("OriExplorerService.deleteInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * ret starts as false, so a failure returns false rather than null, even though the return
     * type is a boxed Boolean.
     */
    public static Boolean restoreInfoSnippet(String isid) {
        boolean ret = false;
        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isid);
            ret = (Boolean) Service.execute("OriExplorerService.restoreInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }

    /**
     * Looks the leaf node up with an empty tpid and with both flags true, so deleted and disabled
     * nodes are returned too. The Percnode overload then makes the decision.
     */
    public static boolean checkPercNodeExist(String nodeidLeaf) {
        Percnode percNode = getPercNode("", nodeidLeaf,true,true);
        return checkPercNodeExist(percNode);
    }
    /**
     * For this check a node exists only if it is not null, not flagged as deleted and not
     * disabled.
     */
    public static boolean checkPercNodeExist(Percnode node) {
        try {
            if(node==null){
                return false;
            }
            
            if (node.isDeleteFlag() || node.isIsDisabled()) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return true;
    }
    /**
     * The Boolean reply is unboxed and discarded. A null or non-Boolean reply throws, gets logged,
     * and nothing reaches the caller.
     */
    public static void addPercNode(Percnode node) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("Percnode", node);
            ((Boolean) Service.execute("OriExplorerService.addPercNode", Info, true)).booleanValue();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    /**
     * Same pattern as addPercNode: the reply is unboxed and dropped, and failures are only logged.
     */
    public static void deletePercNode(String nodeid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            ((Boolean) Service.execute("OriExplorerService.deletePercNode", Info, true)).booleanValue();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * After the rename call, asks ExplorerAutoSyncManager to check for and run a sync. If the
     * rename call throws, no sync check runs and false is returned.
     */
    public static boolean updateNodeDispName(String nodeId, String dispName) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeId", nodeId);
            Info.put("dispName", dispName);

            boolean ret = (Boolean) Service.execute("OriExplorerService.updateNodeDispName", Info, true);
            
            // Runs even when the service returned false.
            ExplorerAutoSyncManager.getInstance().checkAndDoSync();
            
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Same as updateNodeDispName, with annoType added under the key annotype, sent to the same
     * service method.
     */
    public static boolean updateNodeDispNameAndAnno(String nodeId, String dispName,String annoType) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeId", nodeId);
            Info.put("dispName", dispName);
            Info.put("annotype", annoType);

            boolean ret = (Boolean) Service.execute("OriExplorerService.updateNodeDispName", Info, true);
            
            ExplorerAutoSyncManager.getInstance().checkAndDoSync();
            
            return ret;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * A null reply makes getList throw, which gives null.
     */
    public static List<Percnode> queryPercnodeByNameLike(String keyword, String excludeParentNodeid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("keyword", keyword);
            Info.put("excludeParentNodeid", excludeParentNodeid);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.queryPercnodeByNameLike", Info, true);
            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Builds a condition that finds other nodes at height 4 whose display name equals nodename.
     * Both values pass through sqlEscapeSingleQuote so an embedded quote does not end the literal.
     * With excludeNodeid a and nodename b the condition reads nodeid!='a' and height=4 and
     * dispname='b', and only the nodeid field is requested.
     */
    public static List<Percnode> queryOtherSameNameAndAnnoNode(String excludeNodeid, String nodename) {
        StringBuilder cond = new StringBuilder();
        cond.append("nodeid!='").append(DataStoreUtil.sqlEscapeSingleQuote(excludeNodeid)).append("'");
        cond.append(" and height=4");
        cond.append(" and dispname='").append(DataStoreUtil.sqlEscapeSingleQuote(nodename)).append("'");
        return queryPercnode("nodeid", cond.toString(), "");
    }
    
    /**
     * fields, cond and orderby are sent as raw text. Callers must escape any values they embed in
     * cond, as queryOtherSameNameAndAnnoNode does.
     */
    public static List<Percnode> queryPercnode(String fields, String cond, String orderby) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("fields", fields);
            Info.put("cond", cond);
            Info.put("orderby", orderby);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.queryPercnode", Info, true);
            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Loads the snippet with an empty tpid and without unstructured data, then rebuilds it under
     * nodeid. Nothing is saved here.
     */
    public static InfoSnippet moveInfoSnippet(String isid, String nodeid) {
        InfoSnippet oldInfo = getInfoSnippet(isid, "", false);
        return moveInfoSnippet(oldInfo, nodeid);
    }

    

    /**
     * Builds, without saving, a snippet for node nodeid that carries oldInfo's content and keeps
     * oldInfo's id. The target snippet comes first because transferMainstruct maps fields onto the
     * target node's template.
     */
    public static InfoSnippet moveInfoSnippet(InfoSnippet oldInfo, String nodeid) {

        // 创建新的信息片
        InfoSnippet newInfo = initInfoSnippet(nodeid);
        // Copying the id is the only step that ties the result to the old snippet.
        // saveasInfoSnippet does not copy it.
        newInfo.setId(oldInfo.getId());

        //构成变化
        OISEditorTool.transferMainstruct(oldInfo.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl(), true);
        
        // App data is moved after the main structure is mapped onto the new template.
        OISEditorTool.transferAppData(oldInfo, newInfo);

        //处理localtitle
        OISEditorTool.handleLocalTitle(oldInfo, newInfo);
        
        
        
        //信息来源
        if (oldInfo.getSource() != null) {
            // The old snippet's source gets a fresh global srcId and is then set on the new
            // snippet.
            InfoSource source = oldInfo.getSource();
            //更新srcid
            source.setSrcId(DataStoreUtil.createGlobalID());
            newInfo.setSource(source);
        } else {
            // A snippet without a source gets a new one whose channel is the explorer itself.
            InfoSource source = new InfoSource();
            source.setSrcChannel("OriExplorer");
            newInfo.setSource(source);
        }

        // 批注
        List<Annotation> annotations = oldInfo.getAnnotations();
        // Only the annotations returned by transferUserAnnotation are added to the new snippet.
        for (Annotation anno : OISEditorTool.transferUserAnnotation(annotations)) {
            newInfo.addAnnotation(anno);
        }

        return newInfo;
    }

    /**
     * Gives newInfo oldInfo's local title and a fresh explorer source, then copies the
     * unstructured data. The returned list comes from handleUnstrucData. loadSerialnoInfo passes
     * such a list to OISEditorTool.deleteTempFiles once the snippet is created.
     */
    public static List<String> copyInfoSnippet(InfoSnippet oldInfo, InfoSnippet newInfo) {
        // 处理localtitle
        OISEditorTool.handleLocalTitle(oldInfo, newInfo);
        
        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        newInfo.setSource(source);

        // 处理非结构化数据
        return OISEditorTool.handleUnstrucData(oldInfo, newInfo);
    }

    
    /**
     * Save-as without copying relations or travel records.
     */
    public static InfoSnippet saveasInfoSnippet(InfoSnippet oldInfo, String path) {
        return saveasInfoSnippet(oldInfo,path,false);
    }
    /**
     * 另存为信息功能
     * @param oldInfo
     * @param path
     * @param copyInfoRelation 是否拷贝信息关联关系
     * @return 
     */
    public static InfoSnippet saveasInfoSnippet(InfoSnippet oldInfo, String path,boolean copyInfoRelation) {
        // 创建新的信息片
        InfoSnippet newInfo = initInfoSnippet(path);

        //构成变化
        
        OISEditorTool.transferMainstruct(oldInfo.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl(), true);
        
        // Unlike a move, save-as also copies business data, and it sets a new explorer source
        // instead of reusing the old one.
        OISEditorTool.transferAppData(oldInfo, newInfo);

        // 处理localtitle
        OISEditorTool.handleLocalTitle(oldInfo, newInfo);
        
        //处理业务数据
        OISEditorTool.handleBussinessData(oldInfo, newInfo);

        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        newInfo.setSource(source);

        // 批注
        List<Annotation> annotations = oldInfo.getAnnotations();
        for (Annotation anno : OISEditorTool.transferUserAnnotation(annotations)) {
            newInfo.addAnnotation(anno);
        }

        //拷贝信息关联
        if(copyInfoRelation){
            // Relations are copied with the old snippet's end cleared; see copyInfoRelations.
            copyInfoRelations(oldInfo.getId(), newInfo);
            
            //复制流转记录，清空id
            List<TravelRecord> travelrecordsOld=oldInfo.getTravelrecords();
            // Each old travel record's id is cleared before the list is set on the new snippet. A
            // null or empty list leaves the new snippet's records untouched.
            if(travelrecordsOld!=null&&!travelrecordsOld.isEmpty()){
                for(int j=0;j<travelrecordsOld.size();j++){
                    travelrecordsOld.get(j).setId(null);
                }
            
                newInfo.setTravelrecords(travelrecordsOld);
            }
        }
        // 处理非结构化数据
        OISEditorTool.handleUnstrucData(oldInfo, newInfo);

        return newInfo;
    }
    
    /**
     * 查找原信息的关联信息，并处理
     * @param srcInfoid
     * @param destInfo 
     */
    public static void copyInfoRelations(String srcInfoid,InfoSnippet destInfo){
        // Each relation whose source or target equals srcInfoid has that end set to null before it
        // is added to destInfo. A relation from srcInfoid to X becomes one from null to X. Nothing
        // is saved here.
        List<Relation> isRelations = getIsRelationsByUser(srcInfoid);
        if(isRelations==null||isRelations.isEmpty()){
            return;
        }
        //将旧的关联信息中关联的id置null
        isRelations.forEach(relation->{
            // Both ends must be non-null on every relation, since equals is called on them. This
            // lambda has no catch, so a null end throws out of the method.
            if(relation.getSrcInfoId().equals(srcInfoid)){
                relation.setSrcInfoId(null);
            }
            if(relation.getTgtInfoId().equals(srcInfoid)){
                relation.setTgtInfoId(null);
            }
            destInfo.addRelation(relation);
        });
    }
    
    /**
     * Creates the next snippet in the serial series of isid and returns its new id. It returns
     * null when the template has serial numbering off, an empty string when no serial group exists
     * and none can be made, and otherwise the id from createInfoSnippet. The content comes from
     * filepath when given; otherwise default unstructured data of filetype when given; otherwise
     * the snippet is empty.
     */
    public static String createSerialnoInfo(String isid, String filetype, String filepath) {
        
        // Loads the series source without unstructured data. There is no catch in this method, so
        // a missing snippet throws NullPointerException on the next line.
        InfoSnippet infoSnippet = getInfoSnippet(isid, "", false);
        if (!InfoSnippetHelper.isEnableSerialno(infoSnippet.getIstemplate())) {
            return null;
        }
        
        InfoSnippet newInfo=null;
        IsFileResolverData resolveData=null;
        // Paths of default unstructured files made below. They are deleted after the snippet is
        // created.
        List<String> listTemp = new ArrayList<String>();
        //处理非结构化数据
        if (InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())) {
            UnstruData unstrcData = new UnstruData();
            // A blank filepath counts as no file.
            if (filepath != null && !filepath.trim().isEmpty()) {
                File file = new File(filepath);

                String format = OFileTool.getExtensionName(filepath).toLowerCase();
                // A file in the local snippet format is resolved into a whole snippet for the
                // node. If resolving gives null, an empty snippet is made instead and no file is
                // attached.
                if (format.equals(ToolUtility.LOCAL_DFORMAT)) {
                    resolveData = OISEditorProcessor.resolveToInfoSnippetByNodeid(infoSnippet.getNodeid(), filepath);
                    if(resolveData!=null){
                        newInfo = resolveData.getInfo();
                    }else{
                        newInfo = initInfoSnippet(infoSnippet.getNodeid());
                    }
                } else {
                    // 创建新的信息片
                    newInfo = initInfoSnippet(infoSnippet.getNodeid());

                    // 文件类型
                    filetype = OISEditorTool.getFileTypeByName(format).toString();
                    if (filetype == null) {
                        filetype = ToolUtility.DEFAULT_DFORMAT;
                    }

                    unstrcData.setFormat(format);

                    // Only an existing file is attached. For a missing file the new snippet is
                    // still made, but without unstructured data.
                    if (file.exists()) {
                        
                        Istemplate istpl = infoSnippet.getIstemplate();
                        if (istpl != null) {
                            // 设置创建时间
                            Date createdTime = null;
                            // JPEG and HEIC files first use the time stored in the image. Other
                            // formats, or images without that time, use the file's last-modified
                            // time.
                            if (ImageUtils.isJpgFormat(format)||ImageUtils.isHeicFormat(format)) {
                                // 从图片文件中获取创建时间
                                createdTime = ImageUtils.getImageCreatedTime(file);
                            }
                            if (createdTime == null) {
                                createdTime = OriDate.getDate(file.lastModified());
                            }
                            // The time is written into the source snippet's main structure, which
                            // is passed to transferMainstruct further down.
                            infoSnippet.getMainstruct().put("createdtime", createdTime);

                            // For the four template ids listed, the same time is also stored as
                            // eventtime.
                            if (istpl.getId().equals("22501") || istpl.getId().equals("22502") || istpl.getId().equals("22601") || istpl.getId().equals("22602")) {
                                infoSnippet.getMainstruct().put("eventtime", createdTime);
                            }
                        }
                        // 非结构化数据，路径，大小
                        unstrcData.setSize(OFileTool.getFileSize(filepath));
                        unstrcData.setPath(filepath);
                        newInfo.setUnstruData(unstrcData);
                    }
                }
            } else {
                //filetype不为空，即使没有路径，也应该创建非结构化信息
                if(filetype != null && !filetype.trim().isEmpty()){
                    // newInfo is still null on this path, so a fresh snippet is made.
                    if(newInfo==null){
                        //创建新的信息片
                        newInfo = initInfoSnippet(infoSnippet.getNodeid());
                    }
                    
                    // Default unstructured data is added only when the new snippet has none. Its
                    // path, when set, goes into listTemp so the file is deleted after saving.
                    if(newInfo.getUnstruData()==null){
                        unstrcData = OISEditorTool.createDefaultUnstruData(newInfo, filetype);
                        newInfo.setUnstruData(unstrcData);
                        
                        if(unstrcData.getPath() != null){
                            listTemp.add(unstrcData.getPath());
                        }
                    }
                }else{
                    // With neither a file nor a file type, the new snippet gets no unstructured
                    // data.
                    newInfo = initInfoSnippet(infoSnippet.getNodeid());
                }
            }
        } else {
            // 创建新的信息片
            newInfo = initInfoSnippet(infoSnippet.getNodeid());
        }

        // The new snippet joins the source's serial group. A source with no group first gets a
        // default group through createDefaultSerialGroup, which also saves the source with serial
        // number 1.
        if (infoSnippet.getSerialGroupId() != null && !infoSnippet.getSerialGroupId().isEmpty()) {
            newInfo.setSerialGroupId(infoSnippet.getSerialGroupId());
        } else {
            String createDefaultSerialGroup = createDefaultSerialGroup(infoSnippet);
            // An empty id means group creation failed. The method then returns an empty string and
            // creates nothing.
            if (createDefaultSerialGroup.isEmpty()) {
                return "";
            }
            newInfo.setSerialGroupId(createDefaultSerialGroup);
        }

        //构成变化
        OISEditorTool.transferMainstruct(infoSnippet.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl(), false);

        //源标题
        if (filepath != null && !filepath.trim().isEmpty()) {
            // orititle is the file name without its extension, so a file named scan 01.jpg gives
            // scan 01. Without a file it is an empty string.
            newInfo.getMainstruct().put("orititle", OFileTool.getFileNameNoEx(new File(filepath).getName()));
        } else {
            newInfo.getMainstruct().put("orititle", "");
        }

        OISEditorTool.transferAppData(infoSnippet, newInfo);

        //处理业务数据
        OISEditorTool.handleBussinessData(infoSnippet, newInfo);

        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        newInfo.setSource(source);

        //信息名称
        String titleKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
        // The title field of the new snippet takes the source's local title. When that field
        // already holds a Date, the title text is parsed with pattern yyyy-MM-dd HH:mm:ss so the
        // field keeps its Date type.
        Object objtitle = newInfo.getMainstruct().get(titleKey);
        String localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
        if (objtitle != null&&objtitle instanceof Date) {
            Date date= OriDate.getDate(localtitle,"yyyy-MM-dd HH:mm:ss");
            newInfo.getMainstruct().put(titleKey, date);
        }else{
            newInfo.getMainstruct().put(titleKey, localtitle);
        }
        
        //设置序号
        int sernum=getMaxSerialNo(newInfo.getSerialGroupId());
        newInfo.getMainstruct().put("serialno", sernum+1);

        //版本
        if (InfoSnippetHelper.isEnableVersion(newInfo.getIstemplate())) {
            // A template with versioning on starts the new snippet with an empty version.
            newInfo.getMainstruct().put("version", "");
        }
        
        // Temporary files from resolving and from the default unstructured data are deleted after
        // the create call returns, whether or not it succeeded.
        String newisid = OISEditorProcessor.createInfoSnippet(newInfo);
        if(resolveData!=null){
            resolveData.deleteTempFiles();
        }
        if (!listTemp.isEmpty()) {
            for (int i = 0; i < listTemp.size(); i++) {
                OFileTool.deleteFile(listTemp.get(i));
            }
        }
        return newisid;
    }
    
    /**
     * Creates a new snippet in the serial series of isid, with content taken from loadedIsid, and
     * returns its id, or an empty string if no serial group can be made. The main structure, app
     * data, business data and unstructured data come from the loaded snippet. The title, node and
     * serial group come from the series source.
     */
    public static String loadSerialnoInfo(String isid, String loadedIsid) {
        
        InfoSnippet infoSrc = getInfoSnippet(isid, "", false);
        InfoSnippet infoNew = initInfoSnippet(infoSrc.getNodeid());
        // Neither load is guarded here, so a missing id throws NullPointerException out of the
        // method.
        InfoSnippet infoLoaded = getInfoSnippet(loadedIsid, "", false);

        OISEditorTool.transferMainstruct(infoLoaded.getMainstruct(), infoNew.getMainstruct(), infoNew.getIstemplate().getMainstructtpl(), true);
        OISEditorTool.transferAppData(infoLoaded, infoNew);

        //处理业务数据
        OISEditorTool.handleBussinessData(infoLoaded, infoNew);

        InfoSource source = new InfoSource();
        source.setSrcChannel("OriExplorer");
        infoNew.setSource(source);

        //信息名称
        String titleKey = InfoSnippetHelper.getLocalTitleKey(infoSrc.getIstemplate());
        // The title key comes from the source's template, not the loaded one. The Date-typed title
        // is handled as in createSerialnoInfo.
        Object objtitle = infoNew.getMainstruct().get(titleKey);
        
        String localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSrc);
        if (objtitle != null&&objtitle instanceof Date) {
            Date date= OriDate.getDate(localtitle,"yyyy-MM-dd HH:mm:ss");
            infoNew.getMainstruct().put(titleKey, date);
        }else{
            infoNew.getMainstruct().put(titleKey, localtitle);
        }
        
        
        // Group assignment follows the same rules as in createSerialnoInfo, including the
        // empty-string return when the group cannot be made.
        if (infoSrc.getSerialGroupId() != null && !infoSrc.getSerialGroupId().isEmpty()) {
            infoNew.setSerialGroupId(infoSrc.getSerialGroupId());
        } else {
            String createDefaultSerialGroup = createDefaultSerialGroup(infoSrc);
            if (createDefaultSerialGroup.isEmpty()) {
                return "";
            }
            infoNew.setSerialGroupId(createDefaultSerialGroup);
        }
        
        // A loaded snippet in a version or serial group keeps its own orititle, or its local title
        // when orititle is empty. Any other loaded snippet uses its local title.
        boolean isGroup=false;
        if(infoLoaded.getVersionGroupId()!=null&&!infoLoaded.getVersionGroupId().isEmpty()){
            isGroup=true;
        }
        if(infoLoaded.getSerialGroupId()!=null&&!infoLoaded.getSerialGroupId().isEmpty()){
            isGroup=true;
        }
        
        String orititle="";
        if(isGroup){
            //属于信息组下的信息，设置orititle为自身的orititle
            Object loadOrititle = infoLoaded.getMainstruct().get("orititle");
            if(loadOrititle!=null&&!loadOrititle.toString().isEmpty()){
                orititle=loadOrititle.toString();
            }else{
                orititle=InfoSnippetHelper.getLocalTitleByInfo(infoLoaded);
            }
        }else{
            orititle=InfoSnippetHelper.getLocalTitleByInfo(infoLoaded);
        }
        infoNew.getMainstruct().put("orititle",orititle);
        
        //设置序号
        int sernum=1;
        // Matches undeleted snippets whose nodeidlist contains the source node in square brackets
        // and whose localtitle equals the source title. Both values are escaped for single quotes.
        String sql="nodeidlist like '%["+DataStoreUtil.sqlEscapeSingleQuote(infoSrc.getNodeid())+"]%' and localtitle='"+DataStoreUtil.sqlEscapeSingleQuote(localtitle)+"' and deleteflag=0";
        List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
        for(int i=0;i<lookISLists.size();i++){
            IsView view=lookISLists.get(i);
            String title=(String) view.get("localtitle");
            // The title is compared again here. A row with a null localtitle throws at this point.
            if(title.equals(localtitle)){
                Object serobj=view.get("oriserialno");
                // oriserialno may come back as an Integer or a String. A non-numeric String throws
                // NumberFormatException out of the method.
                if(serobj instanceof Integer){
                    int ser=(int) serobj;
                    if(ser>sernum){
                        sernum=ser;
                    }
                }else if(serobj instanceof String){
                    int ser=Integer.parseInt(serobj.toString());
                    if(ser>sernum){
                        sernum=ser;
                    }
                }
            }
        }
        
        sernum=sernum+1;
        infoNew.getMainstruct().put("serialno", sernum);
        
        //版本
        if (InfoSnippetHelper.isEnableVersion(infoNew.getIstemplate())) {
            infoNew.getMainstruct().put("version", "");
        }
        
        //非结构化数据
        List<String> handleUnstrucData = OISEditorTool.handleUnstrucData(infoLoaded, infoNew);
        
        // The temporary files listed by handleUnstrucData are deleted after the create call.
        String newisid = OISEditorProcessor.createInfoSnippet(infoNew);
        
        OISEditorTool.deleteTempFiles(handleUnstrucData);
        
        return newisid;
    }
    
    /**
     * Creates a serial group named after the snippet's local title at the snippet's node. It then
     * makes the snippet the group's first member with serial number 1 and saves it. Returns the
     * group id, or an empty string when info is null, already has a serial group, or creation
     * fails.
     */
    public static String createDefaultSerialGroup(InfoSnippet info) {
        if (info == null) {
            return "";
        }
        if (info.getSerialGroupId() != null && !info.getSerialGroupId().isEmpty()) {
            return "";
        }
        
        SerialGroup group = new SerialGroup();
        group.setNodeid(info.getNodeid());
        group.setGroupName(InfoSnippetHelper.getLocalTitleByInfo(info));
        String createSerialGroup = createSerialGroup(group);
        if (createSerialGroup == null || createSerialGroup.isEmpty()) {
            return "";
        }
        info.setSerialGroupId(createSerialGroup);

        //设置当前info的序号
        info.getMainstruct().put("serialno", 1);
        // Saving here records the group and number 1 before getMaxSerialNo is asked for the next
        // number.
        updateInfoSnippet(info);

        return createSerialGroup;
    }
    
    /**
     * Follows the same steps for a version group. The group is named after getLocaltitle, and the
     * snippet's version is set to that title before it is saved. Returns an empty string in the
     * same three cases.
     */
    public static String createDefaultVersionGroup(InfoSnippet info) {
        if (info == null) {
            return "";
        }
        if (info.getVersionGroupId() != null && !info.getVersionGroupId().isEmpty()) {
            return "";
        }
        
        VersionGroup group = new VersionGroup();
        group.setNodeid(info.getNodeid());
        group.setGroupName(info.getLocaltitle());
        String createVersionGroup = createVersionGroup(group);
        if (createVersionGroup == null || createVersionGroup.isEmpty()) {
            return "";
        }
        info.setVersionGroupId(createVersionGroup);

        //设置当前info的版本号
        info.getMainstruct().put("version", info.getLocaltitle());
        updateInfoSnippet(info);

        return createVersionGroup;
    }
    
    /**
     * Runs a raw condition through the service and returns list views. The callers here pass 0 for
     * both page and perPage. A null reply gives null through the catch.
     */
    public static List<IsView> lookISLists(String sqlfilter, String tpid, Integer page, Integer perPage) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", sqlfilter);
            Info.put("tpid", tpid);
            Info.put("pageNumber", page);
            Info.put("nPerPage", perPage);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.lookISLists", Info, true);
            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Turns a comma-separated id string into a quoted, escaped list and returns the matching
     * undeleted views. Blank entries are skipped, so " a, ,b " gives infoid in ('a','b'). A null
     * or empty string gives null without a query.
     */
    public static List<IsView> getListViewsByIds(String ids, String tpid) {
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        String[] split = ids.split(",");
        StringBuilder infoids = new StringBuilder();
        String id = "";
        for (int i = 0; i < split.length; i++) {
            id = split[i].trim();
            // If every entry is blank the list stays empty and the condition becomes infoid in ().
            if (id.isEmpty()) {
                continue;
            }
            // 仅在已有id之后添加分隔符
            if (infoids.length() > 0) {
                infoids.append(",");
            }
            infoids.append("'");
            infoids.append(DataStoreUtil.sqlEscapeSingleQuote(id));
            infoids.append("'");
        }
        return lookISLists("infoid in (" + infoids.toString() + ") and deleteflag=0", tpid, 0, 0);
        
    }
    
    /**
     * Same query as getListViewsByIds, with the id list formatted by Utils.changeListToString.
     */
    public static List<IsView> getListViewsByInfoidList(List<String> infoids, String tpid) {
        return lookISLists("infoid in (" + Utils.changeListToString(infoids) + ") and deleteflag=0", tpid, 0, 0);
    }

    /**
     * Asks the service to turn a full snippet into its list-view form.
     */
    public static IsView transformInfoSnippet(InfoSnippet info) {


        try {
            JSONObject Info = new JSONObject();
            Info.put("infosnippet", info);

            return (IsView) Service.execute("OriExplorerService.transformInfoSnippet", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Converts the snippets in order. A failed conversion adds a null entry instead of stopping
     * the loop. A null or empty input gives an empty list.
     */
    public static List<IsView> transformIsToIsView(List<InfoSnippet> info) {
        try {

            List<IsView> isViews = new ArrayList<IsView>();
            if (info == null || info.isEmpty()) {
                return isViews;
            }
            for (InfoSnippet infoSnippet : info) {
                isViews.add(transformInfoSnippet(infoSnippet));
            }
            return isViews;

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Sends the caller's request object unchanged to OriChannelService.sendShareISMessage, using
     * the two-argument form of execute.
     */
    public static boolean shareInfoSnippet(JSONObject requestData) {
        try {

            return (Boolean) Service.execute("OriChannelService.sendShareISMessage", requestData);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Returns true when the channel service returns at least one account of any kind.
     */
    @SuppressWarnings("unchecked")
    public static boolean hasDefaultEMailAccount() {

        try {
            JSONObject Info = new JSONObject();
            List<UserAccount> accounts = (List<UserAccount>) Service.execute("OriChannelService.getAccounts", Info, true);
            if (accounts == null || accounts.isEmpty()) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Returns the first account flagged as default. It returns an empty string when accounts exist
     * but none is flagged, and null when there are none or the call fails. createTravelRecord uses
     * this to choose the mailbox.
     */
    @SuppressWarnings("unchecked")
    public static String getDefaultEMailAccount() {

        try {
            JSONObject Info = new JSONObject();
            List<UserAccount> accounts = (List<UserAccount>) Service.execute("OriChannelService.getAccounts", Info, true);

            if (accounts == null || accounts.isEmpty()) {
                return null;
            }

            Boolean aDefault = false;
            for (int i = 0; i < accounts.size(); i++) {
                // A null flag throws on unboxing, which ends the search with null.
                aDefault = accounts.get(i).getIsDefault();
                if (aDefault) {
                    return accounts.get(i).getAccount();
                }
            }
            return "";
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Loads full snippets matching condition with loadperson false. The four-argument overload
     * lets the caller choose. A null reply gives null.
     */
    public static List<InfoSnippet> lookInfosnippets(String fieldlists, String condition, String tpid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("tpid", tpid);
            Info.put("fieldlists", fieldlists);
            Info.put("condition", condition);
            Info.put("loadperson", false);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            return execute.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Same query, with loadperson chosen by the caller.
     */
    public static List<InfoSnippet> lookInfosnippets(String fieldlists, String condition, String tpid,boolean loadperson) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("tpid", tpid);
            Info.put("fieldlists", fieldlists);
            Info.put("condition", condition);
            Info.put("loadperson", loadperson);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            return execute.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * The reply is cast to a list without any element check. The contact lookups below follow the
     * same pattern.
     */
    public static List<ContactsGroup> lookNameGroups(String keyword) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("keyword", keyword);
            return (List<ContactsGroup>) Service.execute("OriContactsService.lookNameGroups", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Fuzzy search of contacts by email, with keyword passed on as given.
     */
    public static List<ContactsContact> lookEmailContacts(String keyword) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("keyword", keyword);
            return (List<ContactsContact>) Service.execute("OriContactsService.lookEmailContacts", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Fuzzy search of contacts by cloud id.
     */
    public static List<ContactsContact> lookCydowidContacts(String keyword) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("keyword", keyword);
            return (List<ContactsContact>) Service.execute("OriContactsService.lookCydowidContacts", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Fuzzy search of contacts by phone number.
     */
    public static List<ContactsContact> lookPhoneContacts(String keyword) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("keyword", keyword);
            return (List<ContactsContact>) Service.execute("OriContactsService.lookPhoneContacts", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Matches either the cloud id or the phone number in one service call.
     */
    public static List<ContactsContact> lookCydowidOrPhoneContacts(String keyword) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("keyword", keyword);
            return (List<ContactsContact>) Service.execute("OriContactsService.lookCydowidOrPhoneContacts", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Returns the phone number the contacts service holds for a cloud id, or null.
     */
    public static String getPhoneByDordeniaId(String cydowid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("cydowid", cydowid);
            return (String) Service.execute("OriContactsService.getPhoneByDordeniaId", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Exact-or-fuzzy matching is up to the service. getContactsByName(String, ChannelType) filters
     * this result again for exact names.
     */
    public static List<ContactsContact> getContactsByName(String name) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("name", name);
            return (List<ContactsContact>) Service.execute("OriContactsService.getContactsByName", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Searches contacts by alternate name.
     */
    public static List<ContactsContact> getContactsByAnotherName(String name){
        try {
            JSONObject Info = new JSONObject();
            Info.put("name", name);
            return (List<ContactsContact>) Service.execute("OriContactsService.getContactsByAnotherName", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Searches by name or alternate name in one call.
     */
    public static List<ContactsContact> getContactsByNameOrAnotherName(String name) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("name", name);
            return (List<ContactsContact>) Service.execute("OriContactsService.getContactsByNameOrAnotherName", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Casts the reply to a single contact. Null means not found or failed.
     */
    public static ContactsContact getContactById(String id) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            return (ContactsContact) Service.execute("OriContactsService.getContactById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Contacts holding the given cloud id.
     */
    public static List<ContactsContact> getContactsByCydowid(String cydowid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("cydowid", cydowid);
            return (List<ContactsContact>) Service.execute("OriContactsService.getContactsByCydowid", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Members of a contacts group.
     */
    public static List<ContactsContact> getGroupContacts(String groupId) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("groupId", groupId);
            return (List<ContactsContact>) Service.execute("OriContactsService.getGroupContacts", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Fuzzy search of contacts by name only.
     */
    public static List<ContactsContact> lookNameContacts(String keyword) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("keyword", keyword);
            return (List<ContactsContact>) Service.execute("OriContactsService.lookNameContacts", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    // 根据联系人姓名或所有已创建的渠道进行模糊查找
    public static List<ContactsContact> lookNameOrAccountsContacts(String keyword) {
        // Sends the keyword to lookNameOrAccountsContacts and casts the reply to a list.
        try {
            JSONObject Info = new JSONObject();
            Info.put("keyword", keyword);
            return (List<ContactsContact>) Service.execute("OriContactsService.lookNameOrAccountsContacts", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Returns one contact matching the given contact ways, as chosen by the service.
     */
    public static ContactsContact queryOneContactByContactWays(List<ContactWay> contactWays) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("contactWays", contactWays);
            return (ContactsContact) Service.execute("OriContactsService.queryOneContactByContactWays", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Counts by fetching every contact. A null reply throws on size() and gives 0.
     */
    public static int getContactCount() {

        try {
            JSONObject Info = new JSONObject();
            List<ContactsContact> list = (List<ContactsContact>) Service.execute("OriContactsService.getAllContacts", Info, true);
            return list.size();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return 0;
    }

    /**
     * Registers an explorer listener with the service. false on failure.
     */
    public static boolean addExplorerListener(ExplorerListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("ExplorerListener", listener);
            return (Boolean) Service.execute("OriExplorerService.addExplorerListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return false;
        }
    }

    /**
     * Unregisters the same listener object.
     */
    public static boolean removeExplorerListener(ExplorerListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("ExplorerListener", listener);
            return (Boolean) Service.execute("OriExplorerService.removeExplorerListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Contacts listeners are sent under the key listener, not under the class name as explorer
     * listeners are.
     */
    public static boolean addContactsListener(ContactsListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("listener", listener);
            return (Boolean) Service.execute("OriContactsService.addContactsListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Unregisters a contacts listener.
     */
    public static boolean removeContactsListener(ContactsListener listener) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("listener", listener);
            return (Boolean) Service.execute("OriContactsService.removeContactsListener", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Looks up one dictionary entry by name.
     */
    public static Datadict lookDatadicts(String name) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("name", name);

            return (Datadict) Service.execute("OriExplorerService.lookDatadicts", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * All initial field values of a node. A null reply gives null.
     */
    public static List<ISInitFieldValue> getISInitFieldValue(String nodeid) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getISInitFieldValue", Info, true);
            return execute.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Fetches every initial value of the node and returns the first whose fieldname equals the one
     * given, or null. A row with a null fieldname throws, which also gives null.
     */
    public static ISInitFieldValue getISInitFieldValue(String nodeid,String fieldname) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getISInitFieldValue", Info, true);
            List<ISInitFieldValue> iSInitFieldValue = execute.getList();
            
            if(iSInitFieldValue==null||iSInitFieldValue.isEmpty()){
                return null;
            }
            for(int j=0;j<iSInitFieldValue.size();j++){
                if(iSInitFieldValue.get(j).getFieldname().equals(fieldname)){
                    return iSInitFieldValue.get(j);
                }
            }
            
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Updates one initial value by its id.
     */
    public static boolean updateISInitFieldValue(String id, String fieldvalue) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", id);
            Info.put("fieldvalue", fieldvalue);
            return (Boolean)Service.execute("OriExplorerService.updateISInitFieldValue", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * A null reply makes getList throw, which gives null.
     */
    public static List<TimePeriod> getAllTimeperiods() {
        try {
            JSONObject Info = new JSONObject();
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getAllTimeperiods", Info, true);
            return execute.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Returns the first time period whose status is the string "0", or null when there is none or
     * the list fails to load. A period with a null status throws here, since this method has no
     * catch.
     */
    public static TimePeriod getActiveTimeperiod(){
        List<TimePeriod> lookTimeperiods = getAllTimeperiods();
        
        if(lookTimeperiods==null){
            return null;
        }
        
        for (TimePeriod timeperiod : lookTimeperiods) {
            if (timeperiod.getStatus().equals("0")) {
                return timeperiod;
            }
        }
        return null;
    }
    
    

    /**
     * Linear search by tpid. A null tpid or an empty list gives null.
     */
    public static TimePeriod getTimeperiodById(String tpid) {
        List<TimePeriod> list = getAllTimeperiods();
        if (list == null || list.isEmpty() || tpid == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            if (tpid.equals(list.get(i).getTpid())) {
                return list.get(i);
            }
        }
        return null;
    }

    /**
     * isids is sent as one string under the key isid. Its format is left to the service.
     */
    public static List<ThumbImage> queryThumbImages(String isids) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", isids);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.queryThumbImage", Info, true);
            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Pages global annotations by a raw condition within a time period.
     */
    public static List<GlobalAnnotation> lookGlobalAnnotations(String condition, String tpid, int pageNum, int nPerPage) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            Info.put("tpid", tpid);
            Info.put("pageNumber", pageNum);
            Info.put("nPerPage", nPerPage);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.lookGlobalAnnotations", Info, true);
            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Fuzzy search on annotation value valLike for annotation name name, paged.
     */
    public static List<GlobalAnnotation> likeSelectAnnotations(String name, String valLike, int pageNum, int nPerPage) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("name", name);
            Info.put("val", valLike);
            Info.put("pageNumber", pageNum);
            Info.put("nPerPage", nPerPage);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.likeSelectAnnotations", Info, true);

            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Sends every search option as given and returns one page of views. A null reply gives null.
     */
    public static List<IsView> searchInfoSnippets(String keyword, String type, String annopattern, String usepattern, int npage, int nperpage, String tpid) {

        try {

            JSONObject Info = new JSONObject();
            Info.put("keyword", keyword);
            Info.put("type", type);
            Info.put("annopattern", annopattern);
            Info.put("usepattern", usepattern);
            Info.put("pageNumber", npage);
            Info.put("nPerPage", nperpage);
            Info.put("tpid", tpid);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.searchInfoSnippets", Info, true);
            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Returns the filtered child nodes built by getContactType, or null when that throws.
     */
    public static List<Percnode> getNodeconfigs() {

        List<Percnode> retList = null;
        try {

            retList = getContactType();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return retList;
    }
    
    /**
     * Loads the fixed node 2002 in the current time period, without deleted or disabled nodes, and
     * returns its children except those excluded below. If the lookup fails, percnode stays null
     * and getChildren throws. getNodeconfigs catches that and returns null.
     */
    private static List<Percnode> getContactType() throws Exception {
        Percnode percnode = null;
        try {
            JSONObject Info = new JSONObject();
            Info.put("tpid", DordeniaSystem.getInstance().getCurTimeperiodId());
            Info.put("nodeid", "2002");
            Info.put("containsDeleted", false);
            Info.put("containsDisabled", false);
            percnode = (Percnode) Service.execute("OriExplorerService.getPercNode", Info, true);
            
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        List<Percnode> configs = percnode.getChildren();
        List<Percnode> typeList = new ArrayList<>();
        for (int i = 0; i < configs.size(); i++) {
            String path = configs.get(i).getId();
            //排除1151和1025节点
            if (path.contains("1151") || path.contains("1025")) {
                continue;
            }
            typeList.add(configs.get(i));
        }
        return typeList;
    }

    /**
     * Runs one search per keyword and folds the results together with retainAll. Without a page,
     * page 1 of size 10000 is used. Null or empty keywords give null.
     */
    public static List<IsView> searchInfoByKeywords(List<String> keywords, String type, String tpid, ListViewPage page) {

        int npage = 1;
        int nPerpgae = 10000;

        if (page != null) {
            npage = page.getPageNo();
            nPerpgae = page.getPageSize();
        }

        List<IsView> resultList = null;
        List<IsView> list = null;
        if (keywords == null || keywords.isEmpty()) {
            return resultList;
        }

        // A type containing a comma is sent as the search type itself. Any other type is read as
        // an annotation show name and searched as an annotation.
        if (type.contains(",")) {
            for (int i = 0; i < keywords.size(); i++) {
                if (i == 0) {
                    resultList = searchInfoSnippets(keywords.get(i).trim(), type, "", "", npage, nPerpgae, tpid);
                } else {
                    list = searchInfoSnippets(keywords.get(i).trim(), type, "", "", npage, nPerpgae, tpid);
                    resultList = retainAll(resultList, list);
                }
            }
        } else {
            // getTypeByShowName must find a type. Its show name is then sent as the annotation
            // pattern.
            String annotype = AnnotationType.getTypeByShowName(type).getShowName();
            for (int i = 0; i < keywords.size(); i++) {
                if (i == 0) {
                    resultList = searchInfoSnippets(keywords.get(i).trim(), "annotation", annotype, "", npage, nPerpgae, tpid);
                } else {
                    list = searchInfoSnippets(keywords.get(i).trim(), "annotation", annotype, "", npage, nPerpgae, tpid);
                    resultList = retainAll(resultList, list);
                }
            }
        }
        return resultList;
    }

    /**
     * Returns b plus those views of a whose id is not in b, so an id present in both lists appears
     * once, taken from b. Ids are compared as strings read from the id field. List a is changed by
     * removeAll.
     */
    private static List<IsView> retainAll(List<IsView> a, List<IsView> b) {
        List<IsView> resultList = new ArrayList<IsView>();
        List<IsView> sameItems = new ArrayList<IsView>();
        for (IsView va : a) {
            String vaid = va.get("id").toString();
            for (IsView vb : b) {
                String vbid = vb.get("id").toString();
                if (vaid.equals(vbid)) {
                    sameItems.add(va);
                }
            }
        }
        a.removeAll(sameItems);
        
        resultList.addAll(a);
        resultList.addAll(b);

        return resultList;
    }
    

    /**
     * Collects the email addresses or cloud ids of contacts whose name equals name exactly. A null
     * type, another channel type, or no contacts gives an empty list, and failures are logged with
     * the list kept as it was.
     */
    public static List<String> getContactsByName(String name, ChannelType type) {
        List<String> textList = new ArrayList<String>();
        try {

            List<ContactsContact> contacts = getContactsByName(name);
            if (contacts == null || contacts.isEmpty() || type == null) {
                return textList;
            }

            if (type.equals(ChannelType.EMAIL)) {
                for (int i = 0; i < contacts.size(); i++) {
                    ContactsContact contact = contacts.get(i);
                    String contactName = contact.getName();
                    if (name.equals(contactName)) {
                        textList.addAll(contact.getProperties(ContactsProperty.EMAIL));
                    }
                }
            } else if (type.equals(ChannelType.CYDOWCLOUD)) {
                for (int i = 0; i < contacts.size(); i++) {
                    ContactsContact contact = contacts.get(i);
                    String contactName = contact.getName();
                    if (name.equals(contactName)) {
                        textList.addAll(contact.getProperties(ContactsProperty.CYDOWID));
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return textList;
    }
    


    /**
     * Lists template sets matching name.
     */
    public static List<PipStrucTemplates> lookPIPSTemplates(String name) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("name", name);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.lookPIPSTemplates", Info, true);
            return execute.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * Loads one named template set.
     */
    public static boolean loadPIPSTemplate(String name) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("name", name);
            return (Boolean) Service.execute("OriExplorerService.loadPIPSTemplate", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Backs up the given time periods to filename and returns the service's String reply, or null.
     */
    public static String pipsBackup(String tpids, String filename) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("tpids", tpids);
            Info.put("filename", filename);
            return (String) Service.execute("OriExplorerService.pipsBackup", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * Restores from filename and returns the service's String reply, or null.
     */
    public static String pipsRecover(String filename) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("filename", filename);
            return (String) Service.execute("OriExplorerService.pipsRecover", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }
    
    /**
     * Fetches one system task by id.
     */
    public static TaskData getSystemTasks(String taskid){
        try {
            JSONObject Info = new JSONObject();
            Info.put("taskid", taskid);
            return (TaskData) Service.execute("OriExplorerService.getSystemTasks", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }
    
    /**
     * Passes the login name and password to the service and returns its String reply, or null
     * after a failure.
     */
    public static String userLogin(String lname, String pwd) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("lname", lname);
            Info.put("pwd", pwd);
            return (String) Service.execute("OriExplorerService.userLogin", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Returns the new record id from the service.
     */
    public static String createPathUsageRecord(PathUsageRecord record) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("record", record);
            return (String) Service.execute("OriExplorerService.createPathUsageRecord", Info, true);
            
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Returns the service's String reply for the update.
     */
    public static String updatePathUsageRecord(PathUsageRecord record) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("record", record);
            return (String) Service.execute("OriExplorerService.updatePathUsageRecord", Info, true);
            
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Deletes path usage records matching a raw condition.
     */
    public static boolean deletePathUsageRecord(String condition) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            return (Boolean) Service.execute("OriExplorerService.deletePathUsageRecord", Info, true);
            
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Queries path usage records by a raw condition. A null reply gives null.
     */
    public static List<PathUsageRecord> queryPathUsageRecord(String condition) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.queryPathUsageRecord", Info, true);
            return execute.getList();
            
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Triggers the service to load its node cache. The reply is not used.
     */
    public static void loadPercNodeCache(){
        
        try {
            JSONObject Info = new JSONObject();
            JSONArray array = (JSONArray) Service.execute("OriExplorerService.loadPercNodeCache", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    
    /**
     * 获取下一个可用的节点id
     * 
     * @return 
     */
    public static String nextAvailableNodeId(){
        // Returns an empty string instead of null when the call fails.
        try {
            JSONObject Info = new JSONObject();
            return (String) Service.execute("OriExplorerService.nextAvailableNodeId", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return "";
    }
    
    
    /**
     * 添加外发记录
     *
     * @param infoid
     * @param sharerecord
     * @return
     */
    public static boolean addIsShareRecord(String infoid, ShareRecord sharerecord) {

        // The primitive boolean cast throws on a null reply, and the catch then returns false.
        try {

            JSONObject Info = new JSONObject();
            Info.put("infoid", infoid);
            Info.put("sharerecord", sharerecord);

            return (boolean) Service.execute("OriExplorerService.addIsShareRecord", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Adds a local use record to the snippet infoid. It follows the same false-on-failure rule.
     */
    public static boolean addIsLocalRecord(String infoid, UseRecord userecord) {

        try {

            JSONObject Info = new JSONObject();
            Info.put("infoid", infoid);
            Info.put("userecord", userecord);

            return (boolean) Service.execute("OriExplorerService.addIsLocalRecord", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Uses sceneId as the key: if any person with it exists the person is updated, otherwise
     * added. Returns true whenever the lookup and the chosen call run without throwing here. The
     * results of updatePerson and addPerson are not read.
     */
    public static boolean addOrUpdatePerson(Person person) {

        try {
            List<Person> queryPerson = queryPerson("sceneId='" + DataStoreUtil.sqlEscapeSingleQuote(person.getSceneId()) + "'");
            if (queryPerson != null && !queryPerson.isEmpty()) {
                //不为空，则更新
                updatePerson(person);
            } else {
                //为空，则新建
                addPerson(person);
            }
            return true;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Returns the new person id, or null.
     */
    public static String addPerson(Person person){
        try {
            JSONObject Info = new JSONObject();
            Info.put("person", person);
            return (String) Service.execute("OriExplorerService.addPerson", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Replaces a person through the service.
     */
    public static boolean updatePerson(Person person) {

        try {

            JSONObject Info = new JSONObject();
            Info.put("person", person);
            return (boolean) Service.execute("OriExplorerService.updatePerson", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Deletes persons matching a raw condition.
     */
    public static boolean deletePerson(String condition) {

        try {

            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            return (boolean) Service.execute("OriExplorerService.deletePerson", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }

    /**
     * Queries persons by a raw condition. A null reply gives null.
     */
    public static List<Person> queryPerson(String condition) {

        try {

            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            JSONArray ret = (JSONArray) Service.execute("OriExplorerService.queryPerson", Info, true);
            if (ret == null) {
                return null;
            }
            return ret.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Matches every person whose sceneid starts with the info id, which includes ids of the form
     * infoid.mainstruct.field.
     */
    public static List<Person> queryPersonByInfoid(String infoid) {
        String cond="sceneid like '"+DataStoreUtil.sqlEscapeSingleQuote(infoid)+"%'";
        return queryPerson(cond);
    }
    
    /**
     * The scene id has the form infoid.mainstruct.fieldname, so info A and field title give
     * A.mainstruct.title. The first match is returned.
     */
    public static Person queryPersonByInfoField(String infoid,String fieldname){
        //fieldname为InfoSnippet中对应字段名
        String cond="sceneid ='"+DataStoreUtil.sqlEscapeSingleQuote(infoid)+".mainstruct."+DataStoreUtil.sqlEscapeSingleQuote(fieldname)+"'";
        List<Person> persons = queryPerson(cond);
        if(persons==null||persons.isEmpty()){
            return null;
        }
        return persons.get(0);
    }
    
    /**
     * Queries node configs by a raw condition.
     */
    public static List<NodeConfig> queryNodeConfigs(String condition) {

        try {

            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            JSONArray ret = (JSONArray) Service.execute("OriExplorerService.queryNodeConfigs", Info, true);
            if (ret == null) {
                return null;
            }
            return ret.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Adds a shortcut. false on failure.
     */
    public static Boolean addExplorerShortcut(ExplorerShortcut shortcut) {

        try {

            JSONObject Info = new JSONObject();
            Info.put("shortcut", shortcut);
            return (Boolean) Service.execute("OriExplorerService.addExplorerShortcut", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Deletes shortcuts matching a raw condition.
     */
    public static boolean deleteExplorerShortcut(String condition) {

        try {

            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            return (Boolean) Service.execute("OriExplorerService.deleteExplorerShortcut", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Queries shortcuts by a raw condition. A null reply gives null.
     */
    public static List<ExplorerShortcut> queryExplorerShortcut(String condition) {

        try {

            JSONObject Info = new JSONObject();
            Info.put("condition", condition);
            JSONArray ret = (JSONArray) Service.execute("OriExplorerService.queryExplorerShortcut", Info, true);
            if (ret == null) {
                return null;
            }
            return ret.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Asks the service to prepare travel records for export over the given channel and account.
     */
    public static JSONArray getExportTravelRecords(List<TravelRecord> records, ChannelType channeltype, String account) {

        try {

            JSONObject Info = new JSONObject();
            Info.put("records", records);
            Info.put("channeltype", channeltype);
            Info.put("account", account);

            return (JSONArray) Service.execute("OriExplorerService.getExportTravelRecords", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Exports an in-memory snippet to filepath.
     */
    public static Boolean exportInfoSnippet(InfoSnippet infosnippet, String filepath) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("infosnippet", infosnippet);
            Info.put("filepath", filepath);

            return (Boolean) Service.execute("OriExplorerService.exportInfoSnippet", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Exports a stored snippet by id to filepath.
     */
    public static Boolean exportInfoSnippetById(String infoid, String filepath) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("id", infoid);
            Info.put("filepath", filepath);

            return (Boolean) Service.execute("OriExplorerService.exportInfoSnippetById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Same export, with channel type and account added to the request.
     */
    public static Boolean exportInfoSnippetById(String infoid, String filepath,ChannelType channeltype,String account) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", infoid);
            Info.put("filepath", filepath);
            Info.put("channeltype", channeltype);
            Info.put("account", account);
            return (Boolean) Service.execute("OriExplorerService.exportInfoSnippetById", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Exports a group view and its snippets together to filepath.
     */
    public static Boolean exportGroupInfoSnippets(IsView groupView,List<InfoSnippet> infosnippets, 
            String filepath){
        try {
            JSONObject Info = new JSONObject();
            Info.put("group", groupView);
            Info.put("infosnippets", infosnippets);
            Info.put("filepath", filepath);
            return (Boolean) Service.execute("OriExplorerService.exportGroupInfoSnippets", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
        
    }
    
    
    /**
     * Resolves a file into snippet data. Null when the service returns nothing.
     */
    public static IsFileResolverData resolveToInfoSnippet(String filepath) {

        try {
            JSONObject Info = new JSONObject();

            Info.put("filepath", filepath);
            Object execute = Service.execute("OriExplorerService.resolveToInfoSnippet", Info, true);

            if (execute == null) {
                return null;
            }
            return (IsFileResolverData) execute;

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;

    }
   
    /**
     * Calls the plural resolveToInfoSnippets with both the file and the target node path.
     */
    public static IsFileResolverData resolveGroupFile(String percpath,String filepath) {

        try {
            JSONObject Info = new JSONObject();

            Info.put("filepath", filepath);
            Info.put("percpath", percpath);
            Object execute = Service.execute("OriExplorerService.resolveToInfoSnippets", Info, true);

            if (execute == null) {
                return null;
            }
            return (IsFileResolverData) execute;

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;

    }
    
    /**
     * createSerialnoInfo uses this for files in the local format and calls deleteTempFiles on the
     * result once the snippet is created.
     */
    public static IsFileResolverData resolveToInfoSnippetByNodeid(String nodeid, String filepath) {

        try {
            JSONObject Info = new JSONObject();

            Info.put("nodeid", nodeid);
            Info.put("filepath", filepath);
            Object execute = Service.execute("OriExplorerService.resolveToInfoSnippetByNodeid", Info, true);

            if (execute == null) {
                return null;
            }

            return (IsFileResolverData) execute;

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;

    }
    
    /**
     * Returns the stored import setting, or null.
     */
    public static ToolImportSetting getToolImportSetting() {

        try {
            JSONObject Info = new JSONObject();
            
            Object execute = Service.execute("OriExplorerService.getToolImportSetting", Info, true);

            if (execute == null) {
                return null;
            }

            return (ToolImportSetting) execute;

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;

    }
    
    /**
     * A null reply gives false before any cast.
     */
    public static boolean setToolImportSetting(ToolImportSetting setting) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("setting", setting);
            
            Object execute = Service.execute("OriExplorerService.setToolImportSetting", Info, true);

            if (execute == null) {
                return false;
            }

            return (boolean) execute;

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;

    }
    
    /**
     * The reply is cast to a menu list without element checks.
     */
    public static List<GlobalNewInfoMenu> getAllNewMenus(){
        try {
            JSONObject Info = new JSONObject();
            
            Object execute = Service.execute("OriExplorerService.getAllNewMenus", Info, true);

            if (execute == null) {
                return null;
            }

            return (List<GlobalNewInfoMenu>) execute;

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Sends menu ids in their new order. A null reply gives false.
     */
    public static boolean setMenusSort(List<Integer> idList) {

        try {
            JSONObject Info = new JSONObject();
            Info.put("idList", idList);
            
            Object execute = Service.execute("OriExplorerService.setMenusSort", Info, true);

            if (execute == null) {
                return false;
            }

            return (boolean) execute;

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;

    }
    /**
     * attactInfos is sent under the key attach_infos.
     */
    public static InfoSaveChecker getInfoSaveChecker(InfoSnippet infoSave,String nodeid, List<InfoSnippet> attactInfos) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("info", infoSave);
            Info.put("nodeid", nodeid);
            Info.put("attach_infos", attactInfos);
            return (InfoSaveChecker) Service.execute("OriExplorerService.getInfoSaveChecker", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    /**
     * Group counterpart of getInfoSaveChecker. group is passed as given.
     */
    public static InfoSaveChecker getInfoGroupSaveChecker(Object group,String nodeid, List<InfoSnippet> attactInfos) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("group", group);
            Info.put("nodeid", nodeid);
            Info.put("attach_infos", attactInfos);
            return (InfoSaveChecker) Service.execute("OriExplorerService.getInfoGroupSaveChecker", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    /**
     * A null reply makes getList throw, which gives null.
     */
    public static List<InitInfoRecord> getNeedReadInitInfo(){
        try {
            JSONObject Info = new JSONObject();
            
            JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.getNeedReadInitInfo", Info, true);

            return infoList.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Marks the initial info of a node as read. A null reply gives false.
     */
    public static boolean readInitInfoByNodeid(String nodeid){
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeid", nodeid);
            
            Object execute = Service.execute("OriExplorerService.readInitInfoByNodeid", Info, true);

            if (execute == null) {
                return false;
            }

            return (boolean) execute;

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Returns the stored locate histories, or null.
     */
    public static List<LocateHistory> getLocateHistories(){
        try {
            JSONObject Info = new JSONObject();
            
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getLocateHistories", Info, true);

            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * 添加定位历史记录，返回是否成功
     * @param type
     * @param value
     * @return 
     */
    public static Boolean addLocateHistory(LocateHistoryType type,String value){
        // Wraps type and value in a new LocateHistory sent under the key histroy.
        try {
            JSONObject Info = new JSONObject();
            LocateHistory histroy=new LocateHistory();
            histroy.setType(type);
            histroy.setValue(value);
            Info.put("histroy", histroy);
            
            return (Boolean) Service.execute("OriExplorerService.addLocateHistory", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * 删除历史记录
     * @param type
     * @param value
     * @return 
     */
    public static Boolean delLocateHistory(LocateHistoryType type,String value){
        // Builds the same LocateHistory shape as addLocateHistory, under the same key.
        try {
            JSONObject Info = new JSONObject();
            LocateHistory histroy=new LocateHistory();
            histroy.setType(type);
            histroy.setValue(value);
            Info.put("histroy", histroy);
            
            return (Boolean) Service.execute("OriExplorerService.delLocateHistory", Info, true);

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * Returns node introductions, or null.
     */
    public static List<NodeIntroduce> getIntroduces(){
        try {
            JSONObject Info = new JSONObject();
            
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getIntroduces", Info, true);

            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * 获取默认的间隔默认启用和自动同步的目录节点编号
     * 
     * @return 
     */
    public static List<String> getDefaultSyncNodeIds() {
        // A null reply makes getList throw, which gives null.
        try {
            JSONObject Info = new JSONObject();

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getDefaultSyncNodeIds", Info, true);

            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Sends the lists of nodes to enable and to disable in one request for time period tpid.
     */
    public static boolean updateNodeEnable(String tpid,List<String> setEnableList,List<String> setDisableList){
        try {
            JSONObject Info = new JSONObject();
            Info.put("tpid", tpid);
            Info.put("setEnableList", setEnableList);
            Info.put("setDisableList", setDisableList);
            
            Object OBJ = Service.execute("OriExplorerService.updateNodeEnable", Info, true);
            
            return (boolean) OBJ;
            
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    /**
     * Same request, sent to the updateNodeEnableSync service method.
     */
    public static boolean updateNodeEnableSync(String tpid,List<String> setEnableList,List<String> setDisableList){
        try {
            JSONObject Info = new JSONObject();
            Info.put("tpid", tpid);
            Info.put("setEnableList", setEnableList);
            Info.put("setDisableList", setDisableList);
            
            Object OBJ = Service.execute("OriExplorerService.updateNodeEnableSync", Info, true);
            
            return (boolean) OBJ;
            
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return false;
    }
    
    /**
     * 创建SyncTask
     * 
     * @param taskForModuleId 模块编号
     * @param syncDirectionType 同步方向
     * @return 
     */
    public static SyncTask createSyncTask(String taskForModuleId, int syncDirectionType) {
        // Returns the task built by the service, or null on failure.
        try {
            JSONObject info = new JSONObject();

            info.put("taskForModuleId", taskForModuleId);
            info.put("syncDirectionType", syncDirectionType);

            return (SyncTask) Service.execute("OriExplorerService.createSyncTask", info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Views of the groups whose ids are given.
     */
    public static List<IsView> getGroupIsViews(List<String> groupIds){
        try {
            JSONObject Info = new JSONObject();
            Info.put("groupIds", groupIds);

            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getGroupIsViews", Info, true);

            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Views of all groups at one node.
     */
    public static List<IsView> getGroupIsViewsInNode(String nodeId){
        try {
            JSONObject Info = new JSONObject();
            Info.put("nodeId", nodeId);


            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getGroupIsViewsInNode", Info, true);

            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Fuzzy search of groups by name.
     */
    public static List<IsView> lookGroupByName(String nameLike){
        try {
            JSONObject Info = new JSONObject();
            Info.put("nameLike", nameLike);


            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.lookGroupByName", Info, true);

            return execute.getList();

        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Key:Info DataId
     * 
     * @return 
     */
    public static Map<String, SyncFailedType> getInfoSyncFailedTypes() {
        // Maps each record's dataid to its failure type. A record with no code uses UNKNOWN's
        // code. A failure part way keeps the entries already added, and a null reply gives an
        // empty map.
        Map<String, SyncFailedType> ret = new HashMap<>();

        try {
            JSONObject Info = new JSONObject();

            JSONArray array = (JSONArray) Service.execute("OriExplorerService.getInfoSyncFailedRecords", Info, true);
            
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    ret.put(o.getString("dataid"), SyncFailedType.getByCode(o.optInt("code", SyncFailedType.UNKNOWN.getCode())));
                }
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return ret;
    }
    
    /**
     * 获取信息模版下的构件支持文件格式
     * 
     * @param nodeid
     * @return 
     */
    public static List<String> getEnableFileFormats(String nodeid) {
        // Returns null when the node has no template or when its main-structure template is null
        // or empty.
        Istemplate istpl = getInfoSnippetFormat(nodeid);
        if (istpl == null) {
            return null;
        }
        Mainstructtpl maintpl = istpl.getMainstructtpl();
        
        if (maintpl == null || maintpl.isEmpty()) {
            return null;
        }
        
        return InfoSnippetHelper.getEnableFileFormats(istpl);
    }
    
    /**
     * Returns null when the node has no template.
     */
    public static List<FileTypeEnum> getEnableFileTypes(String nodeid) {
        Istemplate istpl = getInfoSnippetFormat(nodeid);
        if (istpl == null) {
            return null;
        }
        
        return InfoSnippetHelper.getEnableFileTypes(istpl);
    }
    
    public static List<String> getEnableFileTypeStrs(String nodeid) {
        // Maps each enabled type to its name, keeping the order. Returns null when
        // getEnableFileTypes does.
        List<FileTypeEnum> enableFileTypes = getEnableFileTypes(nodeid);
        if (enableFileTypes == null) {
            return null;
        }
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < enableFileTypes.size(); i++) {
            ret.add(enableFileTypes.get(i).getName());
        }
        return ret;
    }
    
    /**
     * 文件类型是否支持用于新建信息
     * 
     * @param type
     * @return 
     */
    public static boolean fileTypeCanNew(FileTypeEnum type) {
        //不支持用于新建信息的类型
        List<String> unableNewTypes = ToolManager.getToolManager().getUnableNewTypes();
        
        // With no blocked list every type qualifies. Otherwise a type qualifies unless its name is
        // on the list.
        if (unableNewTypes == null || unableNewTypes.isEmpty()) {
            return true;
        }
        
        return !unableNewTypes.contains(type.getName());
    }
    
    /**
     * Keeps the names of the types that fileTypeCanNew accepts. A null input gives an empty list.
     */
    public static List<String> getCanNewFileTypes(List<FileTypeEnum> filetypes) {
        List<String> list = new ArrayList<>();
        if (filetypes != null) {
            for (int i = 0; i < filetypes.size(); i++) {
                if (fileTypeCanNew(filetypes.get(i))) {
                    list.add(filetypes.get(i).getName());
                }
            }
        }
        return list;
    }
    
    /**
     * 获取回收站内所有的删除记录
     * @return
     */
    public static List<DeleteRecord> getAllDeleteRecords() {
        // A null reply makes getList throw, which gives null.
        try {
            JSONObject Info = new JSONObject();
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getAllDeleteRecords", Info, true);
            return execute.getList();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * 获取回收站最长保留时间（天数），出错时返回30
     * 
     * @return 
     */
    public static int getRecycleBinMaxRetentionDays() {
        // An exception, including a null reply failing to unbox, gives 30 days.
        try {
            JSONObject Info = new JSONObject();
            return (Integer) Service.execute("OriExplorerService.getRecycleBinMaxRetentionDays", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return 30;
    }
    
    public static String getDeleteBottomTip(boolean canAccessRecycleBin){
        // Picks one of two localized messages by canAccessRecycleBin, and String.format fills the
        // day count into that message.
        int maxDay = getRecycleBinMaxRetentionDays();
        if (canAccessRecycleBin) {
            String msg = UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Delete_BottomTip_Vip");
            return String.format(msg, maxDay);
        } else {
            String msg = UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Delete_BottomTip_NoVip");
            return String.format(msg, maxDay);
        }
    }
    
    /**
     * Describes a travel channel. Local PC, a null type or an unlisted type give the OS version.
     * Cloud, email and info-communication give a localized name with the account appended. Data
     * sync gives its localized name alone.
     */
    public static String getChannel(ChannelType type, String account) {
        if (type == null) {
            return OsTool.getOsVersion();
        }
        if (type == ChannelType.LOCAL_PC) {
            return OsTool.getOsVersion();
        } else if (type == ChannelType.CYDOWCLOUD) {
            String channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_Channel_DordeniaCloud");
            return getChannelValue(channel, account);
        } else if (type == ChannelType.EMAIL) {
            String channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_ChannelType_Email");
            return getChannelValue(channel, account);
        } else if (type == ChannelType.CYDOWCLOUD_INFOCOMMU) {
            String channel = UIAdapterUtil.getInstance().getLocalString("ISEditor_Channel_DordeniaInfoCommu");
            return  getChannelValue(channel, account);
        }else if(type == ChannelType.CYDOWCLOUD_DATASYNC){
           return UIAdapterUtil.getInstance().getLocalString("ISEditor_Channel_DordeniaDataSync");
        }
        return OsTool.getOsVersion();
    }
    
    
    /**
     * Appends the account in angle brackets only when it is non-empty. Channel X with account
     * user1 gives X<user1>, and with no account just X.
     */
    private static String getChannelValue(String channel, String account) {
        StringBuilder ret = new StringBuilder();
        ret.append(channel);
        if (account != null && !account.isEmpty()) {
            ret.append("<");
            ret.append(account);
            ret.append(">");
        }
        return ret.toString();
    }
    
    /**
     * 创建流转记录
     * @param archivedType 流转类型
     * @param archivedChannelType 流转渠道
     * @param archivedChannelAccount 流转渠道账号
     * @return 
     */
    public static TravelRecord createTravelRecord(ArchivedType archivedType,ChannelType archivedChannelType,String archivedChannelAccount) {
        // Builds an unsaved travel record stamped with this device's id and the current time. A
        // null archivedType becomes CREATE.
        TravelRecord record = new TravelRecord();
        record.setArticlecode(DeviceUtils.getDeviceId());
        record.setArchivedtime(new Date());
        ArchivedType archivedStatus = ArchivedType.CREATE;
        if(archivedType != null)
            archivedStatus = archivedType;
        record.setArchivedstatus(archivedStatus);
        record.setArchivedchannel(getChannel(archivedChannelType, archivedChannelAccount));
        // The mailbox is the default email account when one exists. Otherwise it is the current
        // user's mail address, or it is left unset when there is no current user.
        String defaultEMailAccount = getDefaultEMailAccount();
        PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
        if(defaultEMailAccount != null && !defaultEMailAccount.isEmpty() ){
            record.setEmailbox(defaultEMailAccount);
        }
        else if(pipsUser != null){
            record.setEmailbox(pipsUser.getMailAdd());
        }
        if(pipsUser != null){
            record.setPersonname(pipsUser.getFullName());
        }
        // Name and user id are set only when a current user exists.
        record.setUpdatemark(false);
        if(pipsUser != null){
            record.setUserid(pipsUser.getUserId());
        }
        return record;
   }
    
    /**
     * Reply ignored. Failures are only logged.
     */
    public static void addOrUpdateContactPerson(ContactsLatestPerson person,boolean forSync) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("person", person);
            Info.put("forSync", forSync);

            Service.execute("OriContactsService.addOrUpdateContactPerson", Info, true);
            
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    
    /**
     * Same pattern for a vcard share person.
     */
    public static void addOrUpdateVcardSharePerson(ContactsVcardSharePerson person ,boolean forSync) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("person", person);
            Info.put("forSync", forSync);

            Service.execute("OriContactsService.addOrUpdateVcardSharePerson", Info, true);
            
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }
    
    /**
     * The reply is cast to a map without checking keys or values.
     */
    public static Map<ChannelType, List<String>> getAllChannelAccounts(String contactid){
        try {
            JSONObject Info = new JSONObject();
            Info.put("id", contactid);
            Object obj = Service.execute("OriContactsService.getAllChannelAccounts", Info, true);
            if(obj == null)
                return null;
            return (Map<ChannelType, List<String>>) obj;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Turns the reply JSONObject into a raw map, returned as String-to-String without element
     * checks.
     */
    public static Map<String, String> getAllPhoneCydowidRel(){
        try {
            JSONObject Info = new JSONObject();
            JSONObject obj = (JSONObject) Service.execute("OriContactsService.getAllPhoneCydowidRel", Info, true);
            if(obj == null)
                return null;
            return (Map) obj.getMap();
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
    
    /**
     * Normalizes phone with getRealMobileNum first. An empty result returns null without a service
     * call, and fromCloud is passed on.
     */
    public static String getDordeniaIdByPhone(String phone,boolean fromCloud) {
        phone = ContactsDataUtil.getRealMobileNum(phone);
        if (StringUtils.isEmpty(phone)) {
            return null; 
        }
        
        try {
            JSONObject Info = new JSONObject();
            Info.put("phone", phone);
            Info.put("fromCloud", fromCloud);
            return (String) Service.execute("OriContactsService.getDordeniaIdByPhone", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Wraps the phone in a list and starts the background lookup. Returns before the lookup
     * finishes, and the ids found are not returned.
     */
    public static void getDordeniaIdFromCloud(String phone){
        List<String> phones =new ArrayList<>();
        phones.add(phone);
        getDordeniaIdFromCloud(phones);
    }
    
    /**
     * On a FixedThreadPool worker, calls getDordeniaIdByPhone with fromCloud true for each phone
     * in turn. The returned ids are not kept.
     */
    private static void getDordeniaIdFromCloud(final List<String> phones){
        if(phones == null || phones.isEmpty())
            return;
        
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (String phone : phones) {
                    getDordeniaIdByPhone(phone, true);
                }
            }
        });
    }
    
    /**
     * 根据缴费信息获取最新的下次缴费时间
     * 
     * @param mainstruct
     * @return 
     */
    public static Date getLatestNextPaymentTime(MainStruct mainstruct) {
        // Delegates to OriTimeFlowService and returns its Date, or null on failure or a null
        // reply.
        try {
            JSONObject Info = new JSONObject();
            Info.put("mainstruct", mainstruct);
            return (Date) Service.execute("OriTimeFlowService.getLatestNextPaymentTime", Info, true);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }
}
