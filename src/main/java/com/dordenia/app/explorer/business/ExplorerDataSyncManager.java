/*
 * Decides whether an info snippet's changes are reported to DataSyncService, and under which
 * module id. A snippet is classed by its infocat text, and isTodo is checked before isContact, so
 * a category matching both is reported under the timeflow module id. On an update, each use and
 * share record of the old snippet that has a data id but no id is reported: use records with the
 * code "6" and share records with "7". The add methods report a single data id the same way.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

public class ExplorerDataSyncManager {
    protected static Logger log = OriLog.getLogger(ExplorerDataSyncManager.class);

    private static ExplorerDataSyncManager ince = null;

    private ExplorerDataSyncManager() {
    }

    public static synchronized ExplorerDataSyncManager getInstance() {
	if (ince == null)
		ince = new ExplorerDataSyncManager();
	return ince;
    }

    public void recordUpdateInfoSnippet(InfoSnippet updinfo, InfoSnippet newinfo) {
	if (updinfo == null || newinfo == null) {
	    return;
	}
	try {
	    boolean flag = false;
	    boolean sync = false;
	    String moduleId = "";

	    // A snippet without an infocat property makes this throw; the exception is logged below
	    // and nothing is recorded.
	    flag = isTodo(newinfo.getProperty().get("infocat").toString());
	    if (flag) {
		sync = true;
		moduleId = moduleId_timeflow;
	    } else {
		flag = isContact(newinfo.getProperty().get("infocat").toString());
		if (flag) {
		    sync = true;
		    moduleId = moduleId_contact;
		}
	    }

	    // Snippets matching neither category are not reported at all.
	    if (sync == false) {
		return;
	    }
	    recordUpdateUserecord(updinfo, moduleId);
	} catch (Exception ex) {
	    log.error(OriLog.logStack(ex));
	}
    }

    /*
     * 是否是日程信息
     */
    public boolean isTodo(String infocat) {
	// Matching is by substring on bracketed ids, so the brackets keep [1019] from matching inside
	// [10190]. An infocat of [1][1019] returns true.
	String[] nodeids = new String[] { "[2005]", "[1019]", "[1045]", "[1068]", "[1095]", "[1146]", "[1163]",
		"[1173]", "[1202]", "[1228]", "[1261]" };
	for (int i = 0; i < nodeids.length; i++) {
	    if (infocat.contains(nodeids[i])) {
		return true;
	    }
	}
	return false;
    }

    /*
     * 是否是联系人应用
     */
    public boolean isContact(String infocat) {
	String[] nodeids = new String[] { "[2002]", "[1580]" };
	for (int i = 0; i < nodeids.length; i++) {
	    if (infocat.contains(nodeids[i])) {
		return true;
	    }
	}
	return false;
    }

    private void recordUpdateUserecord(InfoSnippet updinfo, String moduleId) {
	List<UseRecord> userecordsOld = updinfo.getUserecords();
	List<ShareRecord> sharerecordsOld = updinfo.getSharerecords();

	if (userecordsOld != null && userecordsOld.size() > 0) {
	    for (int i = 0; i < userecordsOld.size(); i++) {
		// Only records with a null or empty id and a non-empty data id are reported, each in its
		// own call.
		if (userecordsOld.get(i).getId() == null || userecordsOld.get(i).getId().isEmpty()) {
		    if (userecordsOld.get(i).getDataid() != null && !userecordsOld.get(i).getDataid().isEmpty()) {
			DataSyncService.getInstance().recordUpdate(moduleId, 1, userecordsOld.get(i).getDataid(), "6");
		    }
		}
	    }
	}

	if (sharerecordsOld != null && sharerecordsOld.size() > 0) {
	    for (int i = 0; i < sharerecordsOld.size(); i++) {
		if (sharerecordsOld.get(i).getId() == null || sharerecordsOld.get(i).getId().isEmpty()) {
		    if (sharerecordsOld.get(i).getDataid() != null && !sharerecordsOld.get(i).getDataid().isEmpty()) {
			DataSyncService.getInstance().recordUpdate(moduleId, 1, sharerecordsOld.get(i).getDataid(), "7");
		    }
		}
	    }
	}
    }

    public void addShareUpdateRecord(String infocat, String dataid) {
	String moduleId = "";
	// When infocat matches neither category, the module id stays empty and the record is still
	// sent.
	if (isTodo(infocat)) {
	    moduleId = moduleId_timeflow;
	} else if (isContact(infocat)) {
	    moduleId = moduleId_contact;
	}
	DataSyncService.getInstance().recordUpdate(moduleId, 1, dataid, "7");
    }

    public void addUseUpdateRecord(String infocat, String dataid) {
	String moduleId = "";
	if (isTodo(infocat)) {
	    moduleId = moduleId_timeflow;
	} else if (isContact(infocat)) {
	    moduleId = moduleId_contact;
	}
	DataSyncService.getInstance().recordUpdate(moduleId, 1, dataid, "6");
    }

    private boolean existUserecord(UseRecord record, List<UseRecord> userecordsOld) {
	if (userecordsOld == null || userecordsOld.isEmpty()) {
	    return false;
	}
	boolean exist = false;
	String id = "";
	for (int i = 0; i < userecordsOld.size(); i++) {
	    id = userecordsOld.get(i).getId();
	    // Records are matched by id only, so an old record with a null or empty id never matches.
	    if (id != null && !id.isEmpty() && id.equals(record.getId())) {
		exist = true;
		break;
	    }
	}
	return exist;
    }

    private boolean existSharerecord(ShareRecord record, List<ShareRecord> recordsOld) {
	if (recordsOld == null || recordsOld.isEmpty()) {
	    return false;
	}
	boolean exist = false;
	String id = "";
	for (int i = 0; i < recordsOld.size(); i++) {
	    id = recordsOld.get(i).getId();
	    if (id != null && !id.isEmpty() && id.equals(record.getId())) {
		exist = true;
		break;
	    }
	}
	return exist;
    }

    /**
     * Module ids passed to DataSyncService, chosen by the infocat checks above.
     */
    private static String moduleId_timeflow = "a3447940-3682-1350-c354-47e751052";
    private static String moduleId_contact = "d5a7e559-9e1c-4337-8ce7-00cac629cb2c";
}
