/*
 * Adapts a rename-conflict entry to the conflict-resolve model: the constructor pulls the
 * conflicting topic and the list of existing topics out of the RENAME data, and later calls read
 * those two fields. Title and version getters derive display text from the conflicting topic's
 * map, while the check methods scan the existing topics for a matching title or version. Replacing
 * the topic through the setter changes what the getters and the version check report afterwards.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PipsConflictResolveModel extends BasicConflictResolveModel {
	private HashMap<String, Object> topic;
	private List<HashMap<String, Object>> existtopics;

	public PipsConflictResolveModel(
			Map<ConflictResolutionEx.ResolutionType, Boolean> mapResolutionType,
			Map<ConflictResolutionEx.ResolutionType, Object> mapResolutionData) {
		// The RENAME entry must be a map holding a "filter" list of existing topics and a
		// "conflict" topic map; without it this constructor throws.
		super(mapResolutionType, mapResolutionData);
		HashMap<String, Object> rename = (HashMap<String, Object>) getMapResolutionData()
				.get(ConflictResolutionEx.ResolutionType.RENAME);
		existtopics = (List<HashMap<String, Object>>) rename.get("filter");
		topic = (HashMap<String, Object>) rename.get("conflict");
	}

	@Override
	public String getWholeTitle() {
		String title = (String) topic.get("localtitle");
		if (topic.get("serialno") != null) {
			// With localtitle "Pump", serialno 3 and version "V2", the result is "Pump_3_V2"; each
			// missing part drops its suffix and underscore.
			title = title + "_" + String.valueOf(topic.get("serialno"));
		}
		if (topic.get("version") != null) {
			title = title + "_" + topic.get("version");
		}
		return title;
	}

	@Override
	public String getSimpleTitle() {
		return (String) topic.get("localtitle");
	}

	@Override
	public String getVersion() {
		Object verObj = topic.get("version");
		if (verObj != null) {
			return verObj.toString();
		}
		// A topic without a version yields an empty string rather than null.
		return "";
	}

	@Override
	public String getConflictTip() {
		String text = UIAdapterUtil.getInstance().getLocalString(
				"ISEditor_PipsConflict_Tip");
		return text;
	}

	public void setConfilctTopic(HashMap<String, Object> topic) {
		this.topic = topic;
	}

	public HashMap<String, Object> getConfilctTopic() {
		return this.topic;
	}

	public List<HashMap<String, Object>> getExistTopics() {
		return this.existtopics;
	}

	/**
	 * Matching is exact and case-sensitive on localtitle; existing topics without a title never
	 * match, and an empty filter list reports no conflict.
	 */
	@Override
	public boolean checkTitleConflict(String conflictTitle) {
		List<HashMap<String, Object>> existTopics = getExistTopics();
		for (int i = 0; i < existTopics.size(); i++) {
			HashMap<String, Object> existTopic = existTopics.get(i);
			String title = (String) existTopic.get("localtitle");
			if (conflictTitle.equals(title)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean checkVersionConflict(String version) {
		List<HashMap<String, Object>> existTopics = getExistTopics();
		for (int i = 0; i < existTopics.size(); i++) {
			HashMap<String, Object> existTopic = existTopics.get(i);
			Object verObj = existTopic.get("version");
			if (verObj != null) {
				String ver = verObj.toString();
				// Versions are compared by their string form, so a numeric 2 on the existing topic
				// matches "2".
				if (version.equals(ver)) {
					return true;
				}
			} else {
				// An existing topic with no version counts as a conflict when the candidate
				// version equals the conflicting topic's own local title.
				if (getSimpleTitle().equals(version)) {
					return true;
				}
			}
		}
		return false;
	}

}
