/*
 * Static helpers that turn Java arguments into named calls on the platform service bus and build
 * new snippets from existing ones. Most wrappers put their arguments into a JSONObject, pass it to
 * Service.execute under an operation of OriExplorerService, OriChannelService or
 * OriContactsService, and cast the answer; on an exception they log it and return null, false or
 * an empty string. The composite methods chain these wrappers: getInfoSnippet loads a source,
 * initInfoSnippet gets a blank target for a node, OISEditorTool copies fields, titles, annotations
 * and files across, lookISLists finds peers, and createInfoSnippet stores the result. The only
 * state held here is the logger.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.util.ChannelListAdapter;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.TaskData;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.widget.basic.element.ListViewPage;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Holds only static methods and the shared logger, so there is no instance state and no order in
 * which methods must be called.
 */
public class OISEditorProcessor {
	/**
	 * Used by most wrappers to log the full stack; the create and update methods for snippets and
	 * serial groups log only the exception message, through a logger fetched on each failure.
	 */
	private static final Logger logger = OriLog.getLogger(OISEditorProcessor.class.getName());

	/**
	 * The two flags are passed through unchanged to the service. Any answer that is not a
	 * Percnode, including null, gives null, as does any exception from the call.
	 */
	public static Percnode getPercNode(String tpid, String nodeid, boolean containsDeleted,boolean containsDisabled) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpid", tpid);
			Info.put("nodeid", nodeid);
			Info.put("containsDeleted", containsDeleted);
			Info.put("containsDisabled", containsDisabled);
			// The third argument true is passed by almost every call in this class; only
			// shareInfoSnippet uses the two-argument form.
			Object result = Service.execute("OriExplorerService.getPercNode", Info, true);
			if (result == null || !(result instanceof Percnode)) {
				return null;
			} else {
				return (Percnode) result;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Sends an empty parameter object. An answer that is not a String fails the cast, is caught
	 * and gives null.
	 */
	public static String getDefaultPercPath() {
		try {
			JSONObject Info = new JSONObject();
			return (String) Service.execute("OriExplorerService.getDefaultPercPath", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * The path is sent under the key "nodeid". A null answer is returned as null; an answer of
	 * another type fails the cast and also gives null after logging.
	 */
	public static Istemplate getInfoSnippetFormat(String percpath) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", percpath);
			Object ret = Service.execute("OriExplorerService.getInfoSnippetFormat", Info, true);
			if (ret == null)
				return null;
			else
				return (Istemplate)ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Same lookup as getInfoSnippetFormat, but keyed by template id instead of node path.
	 */
	public static Istemplate getInfoSnippetFormatByTemplateId(String templateid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("templateid", templateid);
			Object ret = Service.execute("OriExplorerService.getInfoSnippetFormatByTemplateId", Info, true);
			if (ret == null)
				return null;
			else
				return (Istemplate)ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * The service answers with a JSONArray that getList unwraps into a plain list; a null answer
	 * gives null, and so does an answer that is not a JSONArray.
	 */
	public static List<Concept> getConcepts(String percpath) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", percpath);
			JSONArray ret = (JSONArray) Service.execute("OriExplorerService.getConcepts", Info, true);
			if (ret == null)
				return null;
			else
				return ret.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * The Boolean answer is unboxed; a null answer throws on unboxing and is turned into false by
	 * the catch.
	 */
	public static boolean loadTemplateResource(String templateid, String filepath) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("templateid", templateid);
			Info.put("filepath", filepath);
			boolean ret = (Boolean) Service.execute("OriExplorerService.loadTemplateResource", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}
	
	/**
	 * Callers in this class always pass an empty tpid and false for loadUnstruc when loading a
	 * source snippet.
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
			return null;
		}
	}
	
	/**
	 * Returns the service's Boolean; a null answer or any failure gives false.
	 */
	public static boolean saveUnstruData(UnstruData data) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("data", data);
			return (Boolean) Service.execute("OriExplorerService.saveUnstruData", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Sends the three arguments under keys of the same names and returns the service's Boolean.
	 */
	public static boolean loadUnstruData(String infoid, String filename, String tpid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("infoid", infoid);
			Info.put("filename", filename);
			Info.put("tpid", tpid);
			return (Boolean) Service.execute("OriExplorerService.loadUnstruData", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * The parameter is sent under the key "isid", not "infoid".
	 */
	public static boolean deleteUnstruData(String infoid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", infoid);
			return (Boolean) Service.execute("OriExplorerService.deleteUnstruData", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Returns the snippet the service builds for the given node. The composite methods below use
	 * it as the empty target, read its template's main-structure template, fill it, and then
	 * either return it or pass it to createInfoSnippet.
	 */
	public static InfoSnippet initInfoSnippet(String path) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", path);
			InfoSnippet ret = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Returns the id the service gives back for the stored snippet, or null on failure. Here only
	 * the exception message is logged, not the stack.
	 */
	public static String createInfoSnippet(InfoSnippet info) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", info);
			String ret = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
			return ret;
		} catch (Exception ex) {
			OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
			return null;
		}
	}

	/**
	 * Returns the new group's id from the service, or null on failure.
	 */
	public static String createSerialGroup(SerialGroup group) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("group", group);
			String ret = (String) Service.execute("OriExplorerService.createSerialGroup", Info, true);
			return ret;
		} catch (Exception ex) {
			OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
			return null;
		}
	}

	/**
	 * The Boolean answer is unboxed at return; a null answer throws there and is caught, giving
	 * false.
	 */
	public static boolean updateSerialGroup(SerialGroup group) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("group", group);
			Boolean ret = (Boolean) Service.execute("OriExplorerService.updateSerialGroup", Info, true);
			return ret;
		} catch (Exception ex) {
			OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
			return false;
		}
	}

	/**
	 * Returns the service's Boolean; failure gives false.
	 */
	public static boolean deleteSerialGroup(String groupid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("groupid", groupid);
			boolean ret = (Boolean) Service.execute("OriExplorerService.deleteSerialGroup", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Returns the service's SerialGroup, or null when the call or cast fails.
	 */
	public static SerialGroup getSerialGroup(String groupid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("groupid", groupid);
			SerialGroup ret = (SerialGroup) Service.execute("OriExplorerService.getSerialGroup", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * The version-group methods below mirror the serial-group ones, with the same keys "group" and
	 * "groupid".
	 */
	public static String createVersionGroup(VersionGroup group) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("group", group);
			String ret = (String) Service.execute("OriExplorerService.createVersionGroup", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * A null Boolean answer throws on unboxing inside the try and gives false.
	 */
	public static boolean updateVersionGroup(VersionGroup group) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("group", group);
			Boolean ret = (Boolean) Service.execute("OriExplorerService.updateVersionGroup", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static boolean deleteVersionGroup(String groupid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("groupid", groupid);
			boolean ret = (Boolean) Service.execute("OriExplorerService.deleteVersionGroup", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	public static VersionGroup getVersionGroup(String groupid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("groupid", groupid);
			VersionGroup ret = (VersionGroup) Service.execute("OriExplorerService.getVersionGroup", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Returns the service's String answer; the serial-number methods below call this to store
	 * serialno 0 on a source snippet.
	 */
	public static String updateInfoSnippet(InfoSnippet info) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", info);
			String ret = (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	public static boolean updateIsTravelRecord(String isid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", isid);
			boolean ret = (Boolean) Service.execute("OriExplorerService.updateIsTravelRecord", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * isTrueDel is forwarded as given; the overload taking an InfoSnippet always sends true.
	 */
	public static boolean deleteInfoSnippet(String isid, boolean isTrueDel) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", isid);
			Info.put("isTrueDel", isTrueDel);
			boolean ret = (Boolean) Service.execute("OriExplorerService.deleteInfoSnippet", Info, true);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * The Boolean answer is read and dropped, so the caller learns nothing of the outcome; a
	 * failure, including a null answer that fails to unbox, is only logged.
	 */
	public static void addPercNode(Percnode node) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("Percnode", node);
			boolean ret = (Boolean) Service.execute("OriExplorerService.addPercNode", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Like addPercNode, the service's answer is discarded and errors are only logged.
	 */
	public static void deletePercNode(String nodeid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeid);
			boolean ret = (Boolean) Service.execute("OriExplorerService.deletePercNode", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Like addPercNode, the service's answer is discarded and errors are only logged.
	 */
	public static void updatePercNode(Percnode node) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("Percnode", node);
			boolean ret = (Boolean) Service.execute("OriExplorerService.updatePercNode", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Both id lists are sent as given under the tpid; the answer is cast to a primitive boolean,
	 * so a null answer is caught and gives false.
	 */
	public static boolean updateSensestru(String tpid, List<String> setEnableList, List<String> setDisableList) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpid", tpid);
			Info.put("setEnableList", setEnableList);
			Info.put("setDisableList", setDisableList);
			Object OBJ = Service.execute("OriExplorerService.updateSensestru", Info, true);
			return (boolean) OBJ;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Builds, but does not store, a copy of snippet isid laid out by the template of node nodeid.
	 * Fields are mapped by the target's main-structure template, then the local title and the use,
	 * share and travel records are carried over, followed by the user annotations. Unstructured
	 * data is not moved here. Nothing is deleted or saved, so the caller must persist the result.
	 */
	public static InfoSnippet moveInfoSnippet(String isid, String nodeid) {
		InfoSnippet oldInfo = getInfoSnippet(isid, "", false);
		InfoSnippet newInfo = initInfoSnippet(nodeid);
		OISEditorTool.transferMainstruct(oldInfo.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl());
		OISEditorTool.handleLocalTitle(oldInfo, newInfo);
		// Each use and share record has its id and dataid cleared before the list is handed over,
		// so the records no longer carry the source snippet's identifiers. The lists are changed
		// in place and the same list objects end up shared by both snippets.
		if (oldInfo.getUserecords() != null && !oldInfo.getUserecords().isEmpty()){
			for (int i = 0; i < oldInfo.getUserecords().size(); i++) {
				oldInfo.getUserecords().get(i).setId(null);
				oldInfo.getUserecords().get(i).setDataid(null);
			}
			newInfo.setUserecords(oldInfo.getUserecords());
		}
		if (oldInfo.getSharerecords() != null && !oldInfo.getSharerecords().isEmpty()){
			for (int i = 0; i < oldInfo.getSharerecords().size(); i++) {
				oldInfo.getSharerecords().get(i).setId(null);
				oldInfo.getSharerecords().get(i).setDataid(null);
			}
			newInfo.setSharerecords(oldInfo.getSharerecords());
		}
		// Travel records only have their id cleared; dataid is left as it was.
		List<TravelRecord> travelrecordsOld = oldInfo.getTravelrecords();
		if(travelrecordsOld != null && !travelrecordsOld.isEmpty()){//需要设置infoid吗
			for (int j = 0; j < travelrecordsOld.size(); j++) {
				travelrecordsOld.get(j).setId(null);
			}
			newInfo.setTravelrecords(travelrecordsOld);
		}	
		List<Annotation> annotations = oldInfo.getAnnotations();
		// Only the annotations that transferUserAnnotation returns are added, each through
		// addAnnotation on the new snippet.
		for (Annotation anno : OISEditorTool.transferUserAnnotation(annotations)) {
			newInfo.addAnnotation(anno);
		}
		return newInfo;
	}

	/**
	 * Builds an unsaved copy of oldInfo under path, in the same way as moveInfoSnippet but
	 * starting from an object the caller already holds and also carrying unstructured data at the
	 * end. Because record ids are cleared in place, the caller's oldInfo is changed as well.
	 */
	public static InfoSnippet copyInfoSnippet(InfoSnippet oldInfo, String path) {
		InfoSnippet newInfo = initInfoSnippet(path);
		OISEditorTool.transferMainstruct(oldInfo.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl());
		OISEditorTool.handleLocalTitle(oldInfo, newInfo);
		List<Annotation> annotations = oldInfo.getAnnotations();
		for (Annotation anno : OISEditorTool.transferUserAnnotation(annotations)) {
			newInfo.addAnnotation(anno);
		}
		if (oldInfo.getUserecords() != null && !oldInfo.getUserecords().isEmpty()){
			for (int i = 0; i < oldInfo.getUserecords().size(); i++) {
				oldInfo.getUserecords().get(i).setId(null);
				oldInfo.getUserecords().get(i).setDataid(null);
			}
			newInfo.setUserecords(oldInfo.getUserecords());
		}
		if (oldInfo.getSharerecords() != null && !oldInfo.getSharerecords().isEmpty()){
			for (int i = 0; i < oldInfo.getSharerecords().size(); i++) {
				oldInfo.getSharerecords().get(i).setId(null);
				oldInfo.getSharerecords().get(i).setDataid(null);
			}
			newInfo.setSharerecords(oldInfo.getSharerecords());
		}
		List<TravelRecord> travelrecordsOld = oldInfo.getTravelrecords();
		if(travelrecordsOld != null && !travelrecordsOld.isEmpty()){
			for (int j = 0; j < travelrecordsOld.size(); j++) {
				travelrecordsOld.get(j).setId(null);
			}
			newInfo.setTravelrecords(travelrecordsOld);
		}
		// Runs last, after the fields, titles, annotations and records are in place on newInfo.
		OISEditorTool.handleUnstrucData(oldInfo, newInfo);
		return newInfo;
	}

	/**
	 * Same as copyInfoSnippet except that use and share records are not carried over; travel
	 * records and unstructured data still are.
	 */
	public static InfoSnippet saveasInfoSnippet(InfoSnippet oldInfo, String path) {
		InfoSnippet newInfo = initInfoSnippet(path);
		OISEditorTool.transferMainstruct(oldInfo.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl());
		OISEditorTool.handleLocalTitle(oldInfo, newInfo);
		List<Annotation> annotations = oldInfo.getAnnotations();
		for (Annotation anno : OISEditorTool.transferUserAnnotation(annotations)) {
			newInfo.addAnnotation(anno);
		}
		List<TravelRecord> travelrecordsOld = oldInfo.getTravelrecords();
		if(travelrecordsOld != null && !travelrecordsOld.isEmpty()){
			for (int j = 0; j < travelrecordsOld.size(); j++) {
				travelrecordsOld.get(j).setId(null);
			}
			newInfo.setTravelrecords(travelrecordsOld);
		}
		OISEditorTool.handleUnstrucData(oldInfo, newInfo);
		return newInfo;
	}

	/**
	 * Creates and stores a new version of info under the same node and returns its id. The new
	 * version is one more than the highest version among peers with the same title, node and
	 * serial number. Example: peers at "1.5" and "2.0" give max "2.0", so the new snippet gets
	 * "3.0"; with no peers the floor of 1 gives "2.0". info must carry a version field, because
	 * getMaxVersionByInfo returns null without one.
	 */
	public static String upgradeInfoSnippet(InfoSnippet info) {
		InfoSnippet newInfo = initInfoSnippet(info.getNodeid());
		OISEditorTool.transferMainstruct(info.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl());
		java.util.List<Annotation> annotations = info.getAnnotations();
		for (Annotation anno:OISEditorTool.transferUserAnnotation(annotations)){
			newInfo.addAnnotation(anno);
		}
		String maxVersion = OISEditorProcessor.getMaxVersionByInfo(info);
		// Double.valueOf throws for a null or non-numeric string; nothing here catches it, so the
		// exception reaches the caller.
		Double ver = Double.valueOf(maxVersion);
		ver = ver + 1;
		MainStruct mainstruct = newInfo.getMainstruct();
		// The version is stored as the text of a Double, so it always has a decimal part, such as
		// "3.0" rather than "3".
		mainstruct.put("version", String.valueOf(ver));
		// The same UnstruData object is attached to the new snippet; handleUnstrucData is not used
		// on this path, and the local title is not handled here either.
		newInfo.setUnstruData(info.getUnstruData());
		String isid = OISEditorProcessor.createInfoSnippet(newInfo);
		return isid;
	}

	/**
	 * Creates and stores a new snippet with the same local title as isid and the next free serial
	 * number, and returns its id. Returns null when the source template does not enable serial
	 * numbers. When unstructured data is enabled, the body comes from filepath or filetype, as
	 * chosen below; otherwise a blank snippet is used. Fields of the source are then copied over
	 * and the title is restored.
	 */
	public static String createSerialnoInfo(String isid, String filetype, String filepath) {
		InfoSnippet infoSnippet = getInfoSnippet(isid, "", false);
		if (!InfoSnippetHelper.isEnableSerialno(infoSnippet.getIstemplate())) 
			return null;
		
		OIsFilePackageResolver resolver = null;
		InfoSnippet newInfo = null;
			
		// Cases when unstructured data is on: a file ending in "is" is unpacked into a whole
		// snippet; any other path becomes the attached file, but only if it exists; no path but a
		// non-blank filetype creates default data of that type; with neither, a blank snippet is
		// used.
		if (InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())) {
			UnstruData unstrcData = new UnstruData();
			if (filepath != null && !filepath.trim().isEmpty()) {
				// The extension is lower-cased, so "report.IS" also takes the package branch.
				String format = OFileTool.getExtensionName(filepath).toLowerCase();
				if (format.equals("is")) {
					// The resolver is kept so that its temporary files can be removed after the
					// new snippet has been created.
					resolver = new OIsFilePackageResolver();
					newInfo = resolver.resolveToInfoSnippet(infoSnippet.getNodeid(), filepath);
				} else {
					newInfo = OISEditorProcessor.initInfoSnippet(infoSnippet.getNodeid());

					// On this path the filetype argument is replaced by the type derived from the
					// extension, so the value passed in is not used.
					filetype = (OISEditorTool.getFileTypeByName(format)).toString();
					if (filetype == null) {
						filetype = FileTypeUtil.DEFAULT_DFORMAT;
					}
					// The format is set even when the file is missing, but the data is attached to
					// newInfo only when the file exists.
					unstrcData.setFormat(format);
					File file = new File(filepath);
					if (file.exists()) {
						// When the source template defines a property "archivedtime", the file's
						// last-modified time is written as "createdtime" into the source main
						// structure. It reaches newInfo only through transferMainstruct, which
						// runs later.
						Istemplate istpl = infoSnippet.getIstemplate();
						if (istpl != null) {
							Propertytpl proList = istpl.getPropertytpl();
							// Stops at the first key equal to "archivedtime"; the keys are cast to
							// String.
							Iterator iterator = proList.keySet().iterator();
							while (iterator.hasNext()) {
								String dname = (String) iterator.next();
								if (dname.equals("archivedtime")) {
									infoSnippet.getMainstruct().put("createdtime", OriDate.getDate(file.lastModified()));
									break;
								}
							}
						}
						unstrcData.setSize(OFileTool.getFileSize(filepath));
						unstrcData.setPath(filepath);
						newInfo.setUnstruData(unstrcData);
					}
				}
			} else if (!(filetype == null || filetype.trim().isEmpty())) {
				if (newInfo == null)
					newInfo = OISEditorProcessor.initInfoSnippet(infoSnippet.getNodeid());
				// Default data is created only when initInfoSnippet did not already supply
				// unstructured data; the DEFAULT_DFORMAT type is mapped to "htmlx" first.
				if (newInfo.getUnstruData() == null) {
					if (filetype.equals(FileTypeUtil.DEFAULT_DFORMAT)) {
						filetype = "htmlx";
					}
					unstrcData = OISEditorTool.createDefaultUnstruData(newInfo, filetype);
					newInfo.setUnstruData(unstrcData);
				}
			} else {
				newInfo = OISEditorProcessor.initInfoSnippet(infoSnippet.getNodeid());
			}
		} else {
			newInfo = OISEditorProcessor.initInfoSnippet(infoSnippet.getNodeid());
		}
		// Runs after any "createdtime" update above, so a value taken from the file's modification
		// time is copied into the new snippet.
		OISEditorTool.transferMainstruct(infoSnippet.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtpl());

		// The title key comes from the source template. If the new snippet holds a Date at that
		// key, the source's title text is parsed back into a Date, with a pattern that has two
		// spaces between date and time; otherwise the text is stored as is.
		String titleKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
		Object objtitle = newInfo.getMainstruct().get(titleKey);
		String localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
		if (objtitle != null && objtitle instanceof Date) {
			Date date = OriDate.getDate(localtitle, "yyyy-MM-dd  HH:mm:ss");
			newInfo.getMainstruct().put(titleKey, date);
		} else {
			newInfo.getMainstruct().put(titleKey, localtitle);
		}

		// sernum starts at 1, so the new serial number is at least 2. Example: peers with serialno
		// 0, 3 and "5" give a maximum of 5, so the new snippet gets 6; peers with only 0 or none
		// at all give 2.
		int sernum = 1;
		int ser = 0;
		// Peers are the undeleted snippets on the same node with the same local title; quotes in
		// the title are escaped. The node id is inserted as given.
		String sql = "nodeid='" + infoSnippet.getNodeid() + "' and localtitle='" + DataStoreUtil.sqlEscapeSingleQuote(localtitle) + "' and deleteflag=0";
		// 查询出所有满足条件的信息
		List<IsView> lookISLists = lookISLists(sql, "", 0, 0);
		for (int i = 0; i < lookISLists.size(); i++) {
			IsView view = lookISLists.get(i);
			String title = (String) view.get("localtitle");
			// The title is compared again in Java, exactly and with case, before a peer counts.
			if (title.equals(localtitle)) {
				Object serobj = view.get("serialno");
				// 只给未设序号的赋值
				if (serobj == null) {
					infoSnippet.getMainstruct().put("serialno", Integer.parseInt("0"));
					OISEditorProcessor.updateInfoSnippet(infoSnippet);
				} else if (serobj instanceof Integer) {
					// Integer values and numeric strings both count toward the maximum; values of
					// other types are ignored, and a non-numeric string makes parseInt throw to
					// the caller.
					ser = (int) serobj;
					if (ser > sernum) {
						sernum = ser;
					}
				} else if (serobj instanceof String) {
					ser = Integer.parseInt(serobj.toString());
					if (ser > sernum) {
						sernum = ser;
					}
				}
			}
		}
		// sernum是已遍历信息中最大的序号，所以+1就是新的序号
		sernum += 1;
		newInfo.getMainstruct().put("serialno", sernum);
		// When the template enables versions, the version is set to an empty string, so a new
		// serial number starts without a version.
		if (InfoSnippetHelper.isEnableVersion(newInfo.getIstemplate())) {
			newInfo.getMainstruct().put("version", "");
		}
		// Logs the version and serial number just before storing, so a failed create can be traced
		// back to the values it used.
		OriLog.getLogger(OISEditorProcessor.class).info("列表界面开始调用createInfoSnippet服务进行“新建序号”操作，版本："+
				newInfo.getMainstruct().get("version")+"，序号："+
				newInfo.getMainstruct().get("serialno"));
		String newisid = OISEditorProcessor.createInfoSnippet(newInfo);
		// Temporary files exist only on the ".is" package path, and they are removed only after
		// the create call has returned.
		if (resolver != null) {
			resolver.deleteTempFiles();
		}
		return newisid;
	}

	/**
	 * Stores a new snippet under the node of isid, with its fields and unstructured data taken
	 * from loadedIsid, the local title of isid, and the next serial number, and returns the new
	 * id. Peers are found by membership in nodeidlist instead of an equal nodeid. Example: node N
	 * gives the condition nodeidlist like '%[N]%'.
	 */
	public static String loadSerialnoInfo(String isid, String loadedIsid) {
		InfoSnippet infoSrc = getInfoSnippet(isid, "", false);
		InfoSnippet infoNew = OISEditorProcessor.initInfoSnippet(infoSrc.getNodeid());
		InfoSnippet infoLoaded = getInfoSnippet(loadedIsid, "", false);
		
		OISEditorTool.transferMainstruct(infoLoaded.getMainstruct(), infoNew.getMainstruct(), infoNew.getIstemplate().getMainstructtpl());

		String titleKey = InfoSnippetHelper.getLocalTitleKey(infoSrc.getIstemplate());
		Object objtitle = infoNew.getMainstruct().get(titleKey);
		String localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSrc);
		if (objtitle != null && objtitle instanceof Date) {
			// Unlike createSerialnoInfo, this date pattern has a single space between date and
			// time.
			Date date = OriDate.getDate(localtitle, "yyyy-MM-dd HH:mm:ss");
			infoNew.getMainstruct().put(titleKey, date);
		} else {
			infoNew.getMainstruct().put(titleKey, localtitle);
		}

		// Same maximum-plus-one rule as createSerialnoInfo: peers at 2 and "4" give 5, and no
		// higher peers give 2.
		int sernum = 1;
		int ser = 0;
		String sql = "nodeidlist like '%[" + infoSrc.getNodeid() + "]%' and localtitle='" + DataStoreUtil.sqlEscapeSingleQuote(localtitle) + "' and deleteflag=0";
		// 查询出所有满足条件的信息
		List<IsView> lookISLists = lookISLists(sql, "", 0, 0);
		for (int i = 0; i < lookISLists.size(); i++) {
			IsView view = lookISLists.get(i);
			String title = (String) view.get("localtitle");

			if (title.equals(localtitle)) {
				Object serobj = view.get("serialno");
				// 只给未设序号的赋值
				if (serobj == null) {
					// As in createSerialnoInfo, a peer without a serial number makes the source
					// snippet infoSrc be given serialno 0 and saved again.
					infoSrc.getMainstruct().put("serialno", Integer.parseInt("0"));
					OISEditorProcessor.updateInfoSnippet(infoSrc);
				} else if (serobj instanceof Integer) {
					ser = (int) serobj;
					if (ser > sernum) {
						sernum = ser;
					}
				} else if (serobj instanceof String) {
					ser = Integer.parseInt(serobj.toString());
					if (ser > sernum) {
						sernum = ser;
					}
				}
			}
		}
		// sernum是已遍历信息中最大的序号，所以+1就是新的序号
		sernum++;
		infoNew.getMainstruct().put("serialno", sernum);
		if (InfoSnippetHelper.isEnableVersion(infoNew.getIstemplate())) {
			infoNew.getMainstruct().put("version", "");
		}
		// The names returned by handleUnstrucData are passed to deleteTempFiles before the snippet
		// is created.
		List<String> handleUnstrucData = OISEditorTool.handleUnstrucData(infoLoaded, infoNew);
		OISEditorTool.deleteTempFiles(handleUnstrucData);

		String newisid = OISEditorProcessor.createInfoSnippet(infoNew);
		return newisid;
	}

	/**
	 * sqlfilter is a raw condition text that the callers build, with quoting already applied.
	 * Callers in this class pass 0 for both page and perPage. A null answer makes getList throw,
	 * and that is caught and gives null.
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
			return null;
		}
	}

	/**
	 * Splits ids on commas, drops blank pieces, and quotes and escapes each remaining id. Example:
	 * "a, ,b" gives "infoid in ('a','b') and deleteflag=0". Input made only of blanks, such as " ,
	 * ", still sends "infoid in ()".
	 */
	public static List<IsView> getListViewsByIds(String ids, String tpid) {
		if (ids == null || ids.isEmpty()){
			return null;
		}
		String[] split = ids.split(",");
		StringBuilder infoids = new StringBuilder();
		String id = "";
		for (int i = 0; i < split.length; i++){
			id = split[i].trim();
			if (id.isEmpty())
				continue;
			if (infoids.length() > 0){
				infoids.append(",");
			}
			infoids.append("'");
			infoids.append(DataStoreUtil.sqlEscapeSingleQuote(id));
			infoids.append("'");
		}
		return OISEditorProcessor.lookISLists("infoid in (" + infoids.toString() + ") and deleteflag=0", tpid, 0, 0);
	}

	/**
	 * Asks the service to turn a snippet into its list-view form; returns null when the call or
	 * the cast fails.
	 */
	public static IsView transformInfoSnippet(InfoSnippet info) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", info);
			IsView execute = (IsView) Service.execute("OriExplorerService.transformInfoSnippet", Info, true);
			return execute;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Makes one service call per snippet, in input order. A failed conversion adds a null entry
	 * instead of being skipped. Null or empty input gives an empty list.
	 */
	public static List<IsView> transformIsToIsView(List<InfoSnippet> info) {
		try {
			List<IsView> isViews = new ArrayList<>();
			if (info != null && !info.isEmpty()){
				for (InfoSnippet infoSnippet : info){
					isViews.add(transformInfoSnippet(infoSnippet));
				}
			}
			return isViews;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Returns null when info has no "version" field. Otherwise it returns the highest numeric
	 * version among same-version peers, with a floor of 1. Example: peers "1.5" and "2.5" give
	 * "2.5"; no peers, or only lower ones, give "1.0". A peer version that is not a number makes
	 * Double.valueOf throw to the caller.
	 */
	public static String getMaxVersionByInfo(InfoSnippet info) {
		Object objversion = info.getMainstruct().get("version");
		if (objversion == null)
			return null;
		IsView view = null;
		String version = "";
		Double temp = 0.00;
		double maxver = 1;
		List<IsView> sameVersionInfo = getSameVersionInfo(info);
		// 获得最大版本
		for (int i = 0; sameVersionInfo != null && i < sameVersionInfo.size(); i++) {
			view = sameVersionInfo.get(i);
			version = (String) view.get("version");
			if (version != null) {
				temp = Double.valueOf(version);
				if (temp > maxver) {
					maxver = temp;
				}
			}
		}
		return String.valueOf(maxver);
	}

	/**
	 * Returns true when another undeleted snippet on nodeid has a local title equal to userTopic;
	 * the snippet with id oldIsid is skipped, so an edit does not clash with itself. Date titles
	 * are formatted with OISEditorTool.format before comparing, and other non-string titles count
	 * as "". Each snippet on the node costs one conversion call to the service.
	 */
	public static boolean checkInfosnippetExist(String userTopic, String oldIsid, String nodeid, String tpid) {
		boolean ret = false;
		List<InfoSnippet> infoByNode = getInfoByNode(nodeid, tpid);
		IsView view = null;
		Object localObj;
		String topic = "";
		for (InfoSnippet info : infoByNode) {
			if (info.isDelete()) {
				continue;
			}
			view = transformInfoSnippet(info);
			localObj =  view.get("localtitle");
			if (localObj instanceof String) {
				topic = (String) localObj;
			} else if (localObj instanceof Date){
				topic = OISEditorTool.format((Date)localObj);
			} else {
				topic = "";
			}
			// Example: userTopic "Plan" with a match on oldIsid and another on a second id gives
			// true; a match only on oldIsid gives false.
			if (topic.equals(userTopic)) {
				if (view.getId().equals(oldIsid)) {
					continue;
				}
				ret = true;
				break;
			}					 
		}
		return ret;
	}

	/**
	 * Finds the undeleted peers of info that share its local title, node and, when present, serial
	 * number, and that have a versionname. Returns null when the node or title is missing.
	 * Example: title T, node N and serialno 3 give "localtitle='T' and nodeid='N' and serialno=3
	 * and versionname is not null and deleteflag=0".
	 */
	public static List<IsView> getSameVersionInfo(InfoSnippet info) {
		String path = info.getNodeid();
		if (path == null || path.isEmpty()){
			return null;
		}
		String title = InfoSnippetHelper.getLocalTitleByInfo(info);
		if (title == null || title.isEmpty()){
			return null;
		}
		Integer serialno = InfoSnippetHelper.getSerialnoByInfo(info);
		StringBuilder condition = new StringBuilder();
		condition.append("localtitle='");
		condition.append(DataStoreUtil.sqlEscapeSingleQuote(title));
		condition.append("'");
		condition.append(" and nodeid='");
		condition.append(path);
		condition.append("'");
		if (serialno != null){
			condition.append(" and serialno=");
			condition.append(serialno);
		}
		condition.append(" and versionname is not null");
		condition.append(" and deleteflag=0");
		// The lookup passes "1" as tpid.
		List<IsView> queryInfoSnppet = lookISLists(condition.toString(), "1", 0, 0);
		return queryInfoSnppet;
	}

	/**
	 * Passes the caller's request object straight to the channel service, with the two-argument
	 * form of execute.
	 */
	public static boolean shareInfoSnippet(JSONObject requestData){
		try {
			boolean ret = (boolean)Service.execute("OriChannelService.sendShareISMessage", requestData);
			return ret;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * True only when the channel service returns a ChannelListAdapter that holds an active default
	 * account whose channel type is EMAIL. A null answer, an answer of another type, an empty list
	 * or any failure gives false.
	 */
	public static boolean hasDefaultEMailAccount(){
		try {
			HashMap<String,Object> filter = new HashMap<>();
			filter.put("status",ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
			filter.put("isdefault",true);
			ChannelMapAdapter channelMapAdapter = new ChannelMapAdapter(filter);
			JSONObject Info = new JSONObject();
			Info.put("QUERY", channelMapAdapter);
			Object execute = Service.execute("OriChannelService.queryChnlAccount", Info, true);
			if(execute == null){
				return false;
			}
			if (!(execute instanceof ChannelListAdapter)){
				return false;
			}
			List<ChannelAccount> accounts = ((ChannelListAdapter)execute).getInnerList();
			ChannelAccount ac = null;
			if (accounts != null && !accounts.isEmpty()){
				for(ChannelAccount account : accounts){
					if(account.getChannelType().equals(ChannelType.EMAIL)){
						ac = account;
						break;
					}
				}
			}
			if(ac != null){
				return true;
			}else {
				return false;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * fieldlists and condition are passed as given; the JSONArray answer is unwrapped into a list,
	 * and a failure gives null.
	 */
	public static List<InfoSnippet> lookInfosnippets(String fieldlists, String condition, String tpid){
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpid", tpid);
			Info.put("fieldlists", fieldlists);
			Info.put("condition", condition);
			JSONArray execute = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
			return execute.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Queries the contacts service with a field list and a raw condition; the condition builders
	 * below depend on this.
	 */
	public static List<ContactsContact> lookContacts(String fieldlists, String condition){
		try {
			JSONObject Info = new JSONObject();
			Info.put("fieldlists", fieldlists);
			Info.put("condition", condition);
			JSONArray execute = (JSONArray) Service.execute("OriContactsService.lookContacts", Info, true);
			return execute.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Returns every snippet the service lists for the node and period, deleted ones included;
	 * checkInfosnippetExist skips the deleted ones itself.
	 */
	public static List<InfoSnippet> getInfoByNode(String nodeid, String tpid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpid", tpid);
			Info.put("nodeid", nodeid);
			JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getInfoByNode", Info, true);
			return execute.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * The key is escaped for LIKE and matched as a substring against both e-mail fields and the
	 * name of undeleted contacts, with the SQL_ESCAPE clause after each pattern. Example: key
	 * "ann" matches any contact whose own or job address or name contains "ann".
	 */
	public static List<ContactsContact> lookEmailContacts(String key){	
		String fieldLists = "*";
		key = DataStoreUtil.sqlEscapeLikeSelect(key);
		StringBuilder s = new StringBuilder();
		s.append("deleted =0  and (ownemailaddr like '%");
		s.append(key);
		s.append("%' ");
		s.append(DataStoreUtil.SQL_ESCAPE);
		s.append(" or jobemailaddr like '%");
		s.append(key);
		s.append("%'");
		s.append(DataStoreUtil.SQL_ESCAPE);
		s.append(" or name like '%");
		s.append(key);
		s.append("%'");
		s.append(DataStoreUtil.SQL_ESCAPE);
		s.append(" )");
		String condition = s.toString();
		List<ContactsContact> list = lookContacts(fieldLists,condition);
		return list;
	}

	/**
	 * Same substring search as lookEmailContacts, but on cydowid and name only.
	 */
	public static List<ContactsContact> lookDordeniaIDContacts(String key){
		String fieldLists = "*";
		key = DataStoreUtil.sqlEscapeLikeSelect(key);
		StringBuilder s =  new StringBuilder();
		s.append("deleted =0  and (cydowid like '%");
		s.append(key);
		s.append("%'");
		s.append(DataStoreUtil.SQL_ESCAPE);
		s.append(" or name like '%");
		s.append(key);
		s.append("%'");
		s.append(DataStoreUtil.SQL_ESCAPE);
		s.append(" )");
		String condition = s.toString();
		List<ContactsContact> list = lookContacts(fieldLists,condition);
		return list;
	}

	/**
	 * Registers the listener with the explorer service and returns its Boolean answer, or false on
	 * failure.
	 */
	public static boolean addExplorerListener(ExplorerListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("ExplorerListener", listener);
			return (Boolean)Service.execute("OriExplorerService.addExplorerListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Mirror of addExplorerListener, passing the listener under the same key.
	 */
	public static boolean removeExplorerListener(ExplorerListener listener){
		try {
			JSONObject Info = new JSONObject();
			Info.put("ExplorerListener", listener);
			return (Boolean)Service.execute("OriExplorerService.removeExplorerListener", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * Returns the data dictionary the service finds for name, or null when the call or the cast
	 * fails.
	 */
	public static Datadict lookDatadicts(String name) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("name", name);
			return (Datadict) Service.execute("OriExplorerService.lookDatadicts", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Returns the initial field values for the node as a list, or null on failure.
	 */
	public static List<ISInitFieldValue> getISInitFieldValue(String nodeid){
		try {
			JSONObject Info = new JSONObject();
			Info.put("nodeid", nodeid);
			JSONArray execute =  (JSONArray) Service.execute("OriExplorerService.getISInitFieldValue", Info, true);
			return execute.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Updates one initial value by id; the service's answer is cast to a primitive boolean, so a
	 * null answer gives false.
	 */
	public static boolean updateISInitFieldValue(String id, String fieldvalue){
		try {
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			Info.put("fieldvalue", fieldvalue);
			return (boolean) Service.execute("OriExplorerService.updateISInitFieldValue", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * On failure control falls through the catch to the final return null.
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
	 * Returns the first period whose status is "0", in the service's order, or null when there is
	 * none or the lookup failed. Example: statuses "1", "0", "0" return the second period.
	 */
	public static TimePeriod getActiveTimeperiod() {
		List<TimePeriod> lookTimeperiods = getAllTimeperiods();
		if (lookTimeperiods == null) {
			return null;
		}
		for (TimePeriod timeperiod : lookTimeperiods) {
			if (timeperiod.getStatus().equals(("0"))) {
				return timeperiod;
			}
		}
		return null;
	}

	/**
	 * Linear search by tpid over the full list of periods; a null tpid or an empty list returns
	 * null without searching.
	 */
	public static TimePeriod getTimeperiodById(String tpid){
		List<TimePeriod> list = getAllTimeperiods();
		if(list == null || list.isEmpty() || tpid == null){
			return null;
		}
		for(int i=0; i<list.size(); i++){
			if(tpid.equals(list.get(i).getTpid())){
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * The id text is sent under the key "isid" to the operation queryThumbImage.
	 */
	public static List<ThumbImage> queryThumbImages(String isids){
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", isids);
			JSONArray execute =  (JSONArray) Service.execute("OriExplorerService.queryThumbImage", Info, true);
			return execute.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Forwards the search value, raw condition, period and paging as given, and unwraps the
	 * JSONArray answer.
	 */
	public static List<GlobalAnnotation> lookGlobalAnnotations(String val, String condition,
			String tpid, int pageNum, int nPerPage){
		try {
			JSONObject Info = new JSONObject();
			Info.put("val", val);
			Info.put("condition", condition);
			Info.put("tpid", tpid);
			Info.put("pageNumber", pageNum);
			Info.put("nPerPage", nPerPage);
			JSONArray execute =  (JSONArray) Service.execute("OriExplorerService.lookGlobalAnnotations", Info, true);
			return execute.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Used by searchInfoByKeywords with empty annopattern and usepattern for field searches, or
	 * with type "annotation" and a pattern for annotation searches.
	 */
	public static List<IsView> searchInfoSnippets(String keyword, String type,String annopattern, String usepattern,	
								int npage, int nperpage, String tpid){
		try {
			JSONObject Info = new JSONObject();
			Info.put("keyword", keyword);
			Info.put("type", type);
			Info.put("annopattern", annopattern);
			Info.put("usepattern", usepattern);
			Info.put("pageNumber", npage);
			Info.put("nPerPage", nperpage);
			Info.put("tpid", tpid);
			JSONArray execute =  (JSONArray) Service.execute("OriExplorerService.searchInfoSnippets", Info, true);
			return execute.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Always asks for true deletion, by the snippet's id. Returns false when the call fails, which
	 * includes a null answer that cannot be cast to a primitive boolean.
	 */
	public static boolean deleteInfoSnippet(InfoSnippet infoSnippet){
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", infoSnippet.getId());
			Info.put("isTrueDel", true);
			ret = (boolean) Service.execute("OriExplorerService.deleteInfoSnippet", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Filters channel contacts linked to the contact with id cid; an answer that is not a
	 * ChannelListAdapter gives null.
	 */
	public static List<ChannelContact> queryChannelContactByCid(String cid){
		try {
			JSONObject Info = new JSONObject();
			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("pipsContactid", cid);
			filter.put("hasLinkPipsContact", true);
			ChannelMapAdapter channelMapAdapter = new ChannelMapAdapter(filter);
			Info.put("CHNLCONTACT", channelMapAdapter);
			Object contacts = Service.execute("OriChannelService.queryChannelContact", Info, true);
			if (contacts == null || !(contacts instanceof ChannelListAdapter)) {
				return null;
			} else {
				List<ChannelContact> innerList = ((ChannelListAdapter) contacts).getInnerList();
				return innerList;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * The fully qualified parameter type is the same ChannelContact class that is imported above.
	 * A null answer gives null; an answer that is not a String fails the cast and also gives null.
	 */
	public static String amendChannelContact(com.dordenia.app.channel.data.entity.ChannelContact contact){
		try {
			JSONObject Info = new JSONObject();
			Info.put("CHNLCONTACT", contact);
			Object object1 = Service.execute("OriChannelService.amendChannelContact", Info, true);
			return object1 != null ? (String)object1 : null;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * True only when the service returns a non-empty id for the saved contact; a null id, an empty
	 * id or an exception gives false.
	 */
	public static boolean addContact(ContactsContact contact){
		String id;
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("one", contact);
			id = (String) Service.execute("OriContactsService.saveOne", Info, true);
			if(id != null && !id.isEmpty()){
				ret = true;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * ids, the entity class and the deletion mode are forwarded as given; failure leaves ret
	 * false.
	 */
	public static boolean delContacts(List<String> ids, Class clazz, boolean isTrueDel){
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("ids", ids);
			Info.put("clazz", clazz);
			Info.put("isTrueDel", isTrueDel);
			ret = (boolean) Service.execute("OriContactsService.delByIds", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Returns the service's answer for the update, or false on failure.
	 */
	public static boolean updateContact(ContactsContact contact){
		boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("one", contact);
			ret = (boolean) Service.execute("OriContactsService.updateOne", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

	/**
	 * Returns the conflicting contact the service reports, or null when there is none or the call
	 * fails.
	 */
	public static ContactsContact validateContactExists(ContactsContact contact){
		ContactsContact ret = null;
		try {
			JSONObject Info = new JSONObject();
			Info.put("conflict", contact);
			ret = (ContactsContact) Service.execute("OriContactsService.getConflictContacts", Info, true);
		} catch (Exception e) {
			logger.error(OriLog.logStack(e));
		}
		return ret;
	}

	/**
	 * Turns the checked exception from getContactType into a logged null.
	 */
	public static List<Percnode> getNodeconfigs(){
		List<Percnode> retList = null;
		try {
			retList = getContactType();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return retList;
	}

	/**
	 * Fetches node "2002" in the current time period, without deleted or disabled children, and
	 * returns its children except those whose id contains "1151" or "1025". The test is a
	 * substring match, so an id such as "x1151y" is also dropped. A failed lookup leaves percnode
	 * null; the exception from getChildren then reaches getNodeconfigs, which logs it and returns
	 * null.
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
		String path;
		for (int i=0; i<configs.size(); i++) {
			path = configs.get(i).getId();
			// The empty if-branch leaves matching ids out; only the else-branch adds to the
			// result.
			if(path.contains("1151") || path.contains("1025")){
			}else{
				typeList.add(configs.get(i));
			}
		}
		return typeList;
	}

	/**
	 * Runs one search per keyword, trimmed, and merges the results with retainAll. A type
	 * containing a comma is passed through as a field-type list; any other type is read as an
	 * annotation show name, mapped through AnnotationType, and searched as "annotation". Without a
	 * page, page 1 with 10000 rows is used. A null or empty keyword list returns null.
	 */
	public static List<IsView> searchInfoByKeywords(List<String> keywords, String type, String tpid, ListViewPage page){
		int npage = 1;
		int nPerpgae = 10000;
		if(page != null){
			npage = page.getPageNo();
			nPerpgae = page.getPageSize();
		}
		List<IsView> resultList = null;
		List<IsView> list = null;
		if(keywords != null && !keywords.isEmpty()){
			if(type.contains(",")){
				for(int i =0;i<keywords.size();i++){
					if(i==0){
						resultList = searchInfoSnippets(keywords.get(i).trim(), type, "", "", npage, nPerpgae, tpid);
					}else {
						list = searchInfoSnippets(keywords.get(i).trim(), type, "", "", npage, nPerpgae, tpid);
						resultList = retainAll(resultList,list);
					}
				}
			}else {
				String annotype = AnnotationType.getTypeByShowName(type).getShowName();
				for(int i =0;i<keywords.size();i++){
					if(i==0){
						resultList = searchInfoSnippets(keywords.get(i).trim(), "annotation", annotype, "", npage, nPerpgae, tpid);
					}else {
						list = searchInfoSnippets(keywords.get(i).trim(), "annotation", annotype, "", npage, nPerpgae, tpid);
						resultList = retainAll(resultList,list);
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * Returns left minus the items whose id also appears in right, followed by all of right.
	 * Example: left ids [1,2] and right ids [2,3] give [1,2,3], with 2 taken from right. The left
	 * list is changed in place by removeAll.
	 */
	private static List<IsView> retainAll(List<IsView> left, List<IsView> right){
		List<IsView> resultList = new ArrayList<IsView>();
		List<IsView> sameItems = new ArrayList<IsView>();
		for(IsView va : left){
			String vaid = va.get("id").toString();
			for(IsView vb : right){
				String vbid = vb.get("id").toString();
				if(vaid.equals(vbid)){
					sameItems.add(va);
				}
			}
		}
		left.removeAll(sameItems);
		resultList.addAll(left);
		resultList.addAll(right);
		return resultList;
	}

	/**
	 * Returns addresses only for contacts whose name matches exactly. For EMAIL, both address
	 * lists must be non-null before either one is added. For CYDOWCLOUD, non-empty dordenia ids are
	 * returned. Other types give an empty list. An exception returns whatever was gathered up to
	 * that point.
	 */
	public static List<String> getContactsByName(String name,ChannelType type){
		// An exception returns whatever has been gathered so far.
		List<String> textList = new ArrayList<String>();
		try {
			String fieldLists = "";
			// The name is escaped for quotes and must match exactly; the Java loops below check
			// the name again before using a contact.
			String condition = "deleted =0  and  name= " + "'" + DataStoreUtil.sqlEscapeSingleQuote(name) + "'";
			if(type.equals(com.dordenia.sysplat.common.data.ChannelType.EMAIL)){
				fieldLists = "id,name,ownemailaddr,jobemailaddr";
			}else if(type.equals(com.dordenia.sysplat.common.data.ChannelType.CYDOWCLOUD)){
				fieldLists = "id,name,cydowid";
			}
			List<ContactsContact> contacts = OISEditorProcessor.lookContacts(fieldLists, condition);
			if (contacts == null || contacts.isEmpty()) {
				return textList;
			}
			if(type.equals(com.dordenia.sysplat.common.data.ChannelType.EMAIL)){
				for (int i = 0; i < contacts.size(); i++) {
					ContactsContact contact = (ContactsContact) contacts.get(i);
					String contactName = contact.getBasicInfo().getName();
					if (!name.equals(contactName)){
						continue;
					}
					// Both lists must be non-null before either is added; empty lists are skipped
					// one by one.
					if (contact.getBasicInfo().getOwnEmailAddr() != null &&
							contact.getJobInfo().getJobEmailAddr() != null){
						if (!contact.getBasicInfo().getOwnEmailAddr().isEmpty()) {
							textList.addAll(contact.getBasicInfo().getOwnEmailAddr());
						}
						if (!contact.getJobInfo().getJobEmailAddr().isEmpty()) {
							textList.addAll(contact.getJobInfo().getJobEmailAddr());
						}
					}
				}
			}else if(type.equals(com.dordenia.sysplat.common.data.ChannelType.CYDOWCLOUD)){
				for(int i=0;i<contacts.size();i++){
					ContactsContact contact = contacts.get(i);
					String contactName = contact.getBasicInfo().getName();
					if(!name.equals(contactName)){
						continue;
					}
					// Only non-null, non-empty dordenia ids are added, one per matching contact.
					if(contact.getBasicInfo().getDordeniaId() != null
							&& !contact.getBasicInfo().getDordeniaId().isEmpty()){
						textList.add(contact.getBasicInfo().getDordeniaId());
					}
				}
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return textList;
	}

	/**
	 * Returns the templates the service finds for name as a list, or null on failure.
	 */
	public static List<PipStrucTemplates> lookPIPSTemplates(String name){
		try {
			JSONObject Info = new JSONObject();
			Info.put("name", name);
			JSONArray execute =  (JSONArray) Service.execute("OriExplorerService.lookPIPSTemplates", Info, true);
			return execute.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * The answer is cast to a primitive boolean, so a null answer gives false.
	 */
	public static boolean loadPIPSTemplate(String name){
		try {
			JSONObject Info = new JSONObject();
			Info.put("name", name);
			return (boolean) Service.execute("OriExplorerService.loadPIPSTemplate", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * tpids is a single string passed as given together with the file name; returns the service's
	 * String answer, or null on failure.
	 */
	public static String pipsBackup(String tpids, String filename){
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpids", tpids);
			Info.put("filename", filename);
			return (String) Service.execute("OriExplorerService.pipsBackup", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Returns the service's String answer for the recovery from filename, or null on failure.
	 */
	public static String pipsRecover(String filename){
		try {
			JSONObject Info = new JSONObject();
			Info.put("filename", filename);
			return (String) Service.execute("OriExplorerService.pipsRecover", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}
	
	/**
	 * Returns the task the service reports for taskid, or null when the call or the cast fails.
	 */
	public static TaskData getSystemTasks(String taskid){
		try {
			JSONObject Info = new JSONObject();
			Info.put("taskid", taskid);
			return (TaskData) Service.execute("OriExplorerService.getSystemTasks", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Sends the login name and password as given and returns the service's String answer, or null
	 * on failure.
	 */
	public static String userLogin(String lname, String pwd){
		try {
			JSONObject Info = new JSONObject();
			Info.put("lname", lname);
			Info.put("pwd", pwd);
			return (String) Service.execute("OriExplorerService.userLogin", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Returns the service's String answer for the stored record, or null on failure.
	 */
	public static String createPathUsageRecord(PathUsageRecord record){
		try {
			JSONObject Info = new JSONObject();
			Info.put("record", record);
			return (String) Service.execute("OriExplorerService.createPathUsageRecord", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Same as createPathUsageRecord, but calls the update operation.
	 */
	public static String updatePathUsageRecord(PathUsageRecord record){
		try {
			JSONObject Info = new JSONObject();
			Info.put("record", record);
			return (String) Service.execute("OriExplorerService.updatePathUsageRecord", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * Deletes the records matching a raw condition; a null answer or a failure gives false.
	 */
	public static boolean deletePathUsageRecord(String condition){
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			return (boolean) Service.execute("OriExplorerService.deletePathUsageRecord", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * The same raw-condition form as deletePathUsageRecord, returning the matching records as a
	 * list.
	 */
	public static List<PathUsageRecord> queryPathUsageRecord(String condition){
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition", condition);
			JSONArray execute =  (JSONArray) Service.execute("OriExplorerService.queryPathUsageRecord", Info, true);
			return execute.getList();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * The JSONArray answer is cast but never used, so the call is made only for its effect on the
	 * service.
	 */
	public static void loadPercNodeCache() {
		try {
			JSONObject Info = new JSONObject();
			JSONArray execute = (JSONArray) Service.execute("OriExplorerService.loadPercNodeCache", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Unlike most wrappers, a failure returns an empty string, not null.
	 */
	public static String nextAvailableNodeId(){
		try {
			JSONObject Info = new JSONObject();
			String nodeid = (String) Service.execute("OriExplorerService.nextAvailableNodeId", Info, true);
			return nodeid;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return "";
		}
	}

	/**
	 * Returns the service's Boolean when the call succeeds; after a logged failure control reaches
	 * the final return false.
	 */
	public static boolean addIsShareRecord(String infoid, ShareRecord sharerecord){
		try {
			JSONObject Info = new JSONObject();
			Info.put("infoid", infoid);
			Info.put("sharerecord", sharerecord);
			return (Boolean) Service.execute("OriExplorerService.addIsShareRecord", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
        return false;
    }

	/**
	 * Same flow as addIsShareRecord, but sends a UseRecord under the key "userecord".
	 */
	public static boolean addIsLocalRecord(String infoid, UseRecord userecord){
		try {
			JSONObject Info = new JSONObject();
			Info.put("infoid", infoid);
			Info.put("userecord", userecord);
			return (Boolean) Service.execute("OriExplorerService.addIsLocalRecord", Info, true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return false;
	}
}
