/*
 * Conflict-resolution model for a topic whose title clashes with existing topics. The constructor
 * reads the RENAME entry of the resolution data: its "conflict" value is the clashing topic map
 * and its "filter" value the list of existing topic maps. Titles come from each map's "localtitle"
 * key, and checkTitleConflict matches a candidate against them.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PipsGroupConflictResolveModel extends BasicConflictResolveModel {
	private HashMap<String, Object> topic;
	private List<HashMap<String, Object>> existtopics;

	public PipsGroupConflictResolveModel(
			Map<ConflictResolutionEx.ResolutionType, Boolean> mapResolutionType,
			Map<ConflictResolutionEx.ResolutionType, Object> mapResolutionData) {
		super(mapResolutionType, mapResolutionData);
		// Requires the RENAME entry to be a HashMap holding "filter" and "conflict"; a missing
		// entry throws here at construction.
		HashMap<String, Object> rename = (HashMap<String, Object>) getMapResolutionData()
				.get(ConflictResolutionEx.ResolutionType.RENAME);
		existtopics = (List<HashMap<String, Object>>) rename.get("filter");
		topic = (HashMap<String, Object>) rename.get("conflict");
	}

	@Override
	public String getWholeTitle() {
		return (String) topic.get("localtitle");
	}

	/**
	 * Whole and simple titles are the same "localtitle" value for topics.
	 */
	@Override
	public String getSimpleTitle() {
		return (String) topic.get("localtitle");
	}

	@Override
	public String getConflictTip() {
		String text = UIAdapterUtil.getInstance().getLocalString(
				"ISEditor_PipsGroupConflict_Tip");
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

	@Override
	public boolean checkTitleConflict(String conflictTitle) {
		List<HashMap<String, Object>> existTopics = getExistTopics();
		for (int i = 0; i < existTopics.size(); i++) {
			HashMap<String, Object> existTopic = existTopics.get(i);
			String title = (String) existTopic.get("localtitle");
			// Matching is exact and case-sensitive: "Plan" does not match an existing "plan".
			if (conflictTitle.equals(title)) {
				return true;
			}
		}
		return false;
	}

}
