/*
 * Creates, updates and deletes info snippets through TimeFlowExplorerAccess first, then mirrors
 * each change into TimeFlowBusiness by category. The category comes from the infocat string in the
 * snippet's mainstruct, tested with TimeFlowBusUtils. One info can match several categories and
 * then gets one business call for each; memorial handling is skipped when infocat contains 1580.
 * Before creation, handleInfoIDAndTFID makes the snippet id and the srcId in the info source map
 * agree. Business calls happen only when the explorer returned a non-blank id, or true for
 * deletes.
 */
package com.dordenia.app.timeflow.service.core;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.timeflow.data.entity.TimeFlowInfo;
import com.dordenia.app.timeflow.service.biz.TimeFlowBusiness;
import com.dordenia.app.timeflow.service.toexplorer.TimeFlowExplorerAccess;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtils;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class TimeFlowInfoManager {

	private Logger logger = OriLog.getLogger(TimeFlowInfoManager.class);
	private static TimeFlowInfoManager instance;
	/**
	 * Static, but assigned only in the private constructor, so it is set once getInstance has run.
	 */
	private static TimeFlowBusiness business;

	private TimeFlowInfoManager() {
		business = TimeFlowBusiness.getInstance();
	}

	public static synchronized TimeFlowInfoManager getInstance() {
		if (instance == null) {
			instance = new TimeFlowInfoManager();
		}
		return instance;
	}

	/**
	 * Returns null for a missing info or snippet, and otherwise the explorer's id. That id may be
	 * null or blank, in which case no business call is made. Records with a blank infocat are
	 * stored in the explorer only. Business calls pass a null record time.
	 */
	public String addInfo(TimeFlowInfo info, int sync) {
		if (info == null || info.getInfoSnippet() == null) {
			return null;
		}
		InfoSnippet infoSnippet = info.getInfoSnippet();
		// Must run before createInfoSnippet so that the snippet is created with the reconciled id.
		handleInfoIDAndTFID(info);
		String isid = TimeFlowExplorerAccess.getInstance().createInfoSnippet(infoSnippet);
 
		if (isid != null && !isid.trim().isEmpty()) {

			String infocat = (String) infoSnippet.getMainstruct().get("infocat");

			if (infocat == null || infocat.trim().isEmpty()) {
				return isid;
			}

			boolean isProcess = TimeFlowBusUtils.isProcessInfo(infocat);
			boolean isMemorial = TimeFlowBusUtils.isMemorialInfo(infocat) && !infocat.contains("1580");
			boolean isValid = TimeFlowBusUtils.isValidInfo(infocat);

			if (isProcess) {
				business.addProcessInfo(info, sync, null);
			}
			if (isMemorial) {
				business.addMemorialInfo(info, sync, null);
			}
			if (isValid) {
				business.addValidInfo(info);
			}

		}
		return isid;
	}

	/**
	 * Follows the same flow as addInfo but has no id reconciliation step, so the snippet's current
	 * id goes to the explorer unchanged.
	 */
	public String updateInfo(TimeFlowInfo info, int sync) {

		if (info == null || info.getInfoSnippet() == null) {
			return null;
		}
		InfoSnippet infoSnippet = info.getInfoSnippet();
		String isid = TimeFlowExplorerAccess.getInstance().updateInfoSnippet(infoSnippet);

		if (isid != null && !isid.trim().isEmpty()) {

			String infocat = (String) infoSnippet.getMainstruct().get("infocat");

			if (infocat == null || infocat.trim().isEmpty()) {
				return isid;
			}

			boolean isProcess = TimeFlowBusUtils.isProcessInfo(infocat);
			boolean isMemorial = TimeFlowBusUtils.isMemorialInfo(infocat) && !infocat.contains("1580");
			boolean isValid = TimeFlowBusUtils.isValidInfo(infocat);

			if (isProcess) {
				business.updateProcessInfo(info, sync, null);
			}
			if (isMemorial) {
				business.updateMemorialInfo(info, sync, null);
			}
			if (isValid) {
				business.updateValidInfo(info);
			}

		}
		return isid;
	}

	public boolean deleteInfo(String infoId, int sync) {

		boolean ret = false;

		if (infoId == null || infoId.isEmpty()) {
			return ret;
		}

		// Business data is deleted only after the explorer delete reports true. A false there is
		// returned without touching the business side.
		ret = TimeFlowExplorerAccess.getInstance().deleteInfoSnippet(infoId, null, true);
		if (ret) {
			ret = business.deleteInfo(infoId, sync, null);
		}

		return ret;
	}

	/**
	 * Returns null for null or empty input, and otherwise the explorer's id list including its
	 * blank entries. Entry i of that list is paired with infos.get(i), so the ids must come back
	 * in input order. Entries with a blank id, no snippet or a blank infocat are skipped. Each
	 * category is then sent in one batch call, and an empty category makes no call.
	 */
	public List<String> batchAddInfo(List<TimeFlowInfo> infos, int sync) {

		boolean ret = false;

		if (infos == null || infos.isEmpty()) {
			return null;
		}
		List<InfoSnippet> allSnippet = new ArrayList<InfoSnippet>();
		for (TimeFlowInfo timeInfo : infos) {
			// Ids are reconciled for every info before any snippet is created.
			handleInfoIDAndTFID(timeInfo);
			allSnippet.add(timeInfo.getInfoSnippet());
		}

		List<String> isidList = TimeFlowExplorerAccess.getInstance().createInfoSnippets(allSnippet);

		if (isidList != null) {

			List<TimeFlowInfo> processList = new ArrayList<TimeFlowInfo>();
			List<TimeFlowInfo> memorialList = new ArrayList<TimeFlowInfo>();
			List<TimeFlowInfo> validList = new ArrayList<TimeFlowInfo>();

			for (int i = 0; i < isidList.size(); i++) {

				if (isidList.get(i) == null || isidList.get(i).trim().isEmpty()) {
					continue;
				}

				TimeFlowInfo info = infos.get(i);
				InfoSnippet infoSnippet = info.getInfoSnippet();

				if (infoSnippet == null) {
					continue;
				}

				String infocat = (String) infoSnippet.getMainstruct().get("infocat");

				if (infocat == null || infocat.trim().isEmpty()) {
					continue;
				}

				boolean isProcess = TimeFlowBusUtils.isProcessInfo(infocat);
				boolean isMemorial = TimeFlowBusUtils.isMemorialInfo(infocat) && !infocat.contains("1580");
				boolean isValid = TimeFlowBusUtils.isValidInfo(infocat);

				if (isProcess) {
					processList.add(info);
				}
				if (isMemorial) {
					memorialList.add(info);
				}
				if (isValid) {
					validList.add(info);
				}

			}

			if (!processList.isEmpty()) {
				TimeFlowBusiness.getInstance().batchAddProcessInfo(processList, sync, null);
			}
			if (!memorialList.isEmpty()) {
				TimeFlowBusiness.getInstance().batchAddMemorialInfo(memorialList, sync, null);
			}
			if (!validList.isEmpty()) {
				TimeFlowBusiness.getInstance().batchAddValidInfo(validList);
			}

		}

		return isidList;
	}
	
	private void handleInfoIDAndTFID(TimeFlowInfo info) {
		InfoSnippet infoSnippet = info.getInfoSnippet();
		String infocat = (String) infoSnippet.getMainstruct().get("infocat");
		if(TimeFlowBusUtils.isTodoOrMemorial(infocat)) {
			// An infocat containing [2005] loads source data as type 3, otherwise as type 1. These
			// are the same codes TimeFlowExplorerManager uses for process and memorial info.
			boolean todo = infocat.contains("[2005]");
			String snippetId = infoSnippet.getId();
			String srcId = null;
			Object srcObject = info.getInfoSourceMap().get("srcId");
			srcId = srcObject != null ? (String) srcObject : null;
			// A stored source row may already hold a srcId for this snippet id, so it is loaded
			// before falling back to the snippet id.
			if(snippetId != null && srcId == null) {
				business.loadInfoSourceMap(info, (todo ? 3 : 1));
				Object newSrcObject = info.getInfoSourceMap().get("srcId");
				srcId = newSrcObject != null ? (String) newSrcObject : null;
			}
			if(snippetId == null && srcId == null) {
				String id = DataStoreUtil.createGlobalID();
				infoSnippet.setId(id);
				info.getInfoSourceMap().put("srcId", id);
			} else if(snippetId != null && srcId == null) {
				info.getInfoSourceMap().put("srcId", snippetId);
			} else if(snippetId == null && srcId != null) {
				infoSnippet.setId(srcId);
			}
		}
	}

}
