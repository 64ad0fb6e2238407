/*
 * Loads two JSON layout files into one lazily created shared instance and answers lookups against
 * them. Entries in attachinfo.json pair a srcpercpath fragment with a relation string and a
 * destpercpath string; both are split on "/" into segments that line up by index, and relation
 * segments are split again on ",". If a file fails to load, the error is logged and its field
 * stays null.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class AttachInfoParser {
	private Logger log = OriLog.getLogger(AttachInfoParser.class);
	private static AttachInfoParser parser;
	private JSONArray arrayLayoutName;
	private JSONObject arrayRelationship;

	private AttachInfoParser() {
		if (arrayLayoutName == null) {
			try {
				String filepath = "layout/attachinfo.json";
				String encoding = OFileTool.detectEncoding(filepath);
				String jsonString = FileUtils.getDataFromFile(filepath,
						encoding);

				arrayLayoutName = new JSONArray(jsonString);
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		}

		if (arrayRelationship == null) {
			try {
				String filepath = "layout/relation.json";
				String encoding = OFileTool.detectEncoding(filepath);
				String jsonString = FileUtils.getDataFromFile(filepath,
						encoding);

				arrayRelationship = new JSONObject(jsonString);
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		}
	}

	public static AttachInfoParser getInstance() {
		if (parser == null) {
			parser = new AttachInfoParser();
		}

		return parser;
	}

	/**
	 * Only the first entry whose srcpercpath occurs inside the given path is used. For relation
	 * "a,b/c" this returns [a, b, c]. A relation with no "/", such as "a,b", is added as one
	 * element. An empty relation returns an empty list.
	 */
	public List<String> getRelations(String srcpercpath) {
		List<String> ret = new ArrayList<String>();

		ArrayList list = arrayLayoutName.getList();
		for (int i = 0; i < list.size(); i++) {
			JSONObject json = (JSONObject) list.get(i);
			String path = json.optString("srcpercpath");
			if (!srcpercpath.contains(path)) {
				continue;
			}

			String relation = json.optString("relation");
			if (relation.isEmpty()) {
				break;
			}

			String[] relations = relation.split("/");
			if (relations.length == 1) {
				ret.add(relation);
			} else {
				for (int j = 0; j < relations.length; j++) {
					String[] split = relations[j].split(",");
					ret.addAll(Arrays.asList(split));
				}
			}
			break;
		}

		return ret;
	}

	/**
	 * Take an entry with relation "a,b/c" and destpercpath "X/Y": asking for "c" finds it in
	 * segment 1 and returns "Y". A null or empty relation returns the first match's whole
	 * template. Matches without the name are passed over, and null is returned if none has it.
	 */
	public String getDestPercpath(String srcpercpath, String relation) {

		ArrayList list = arrayLayoutName.getList();
		for (int i = 0; i < list.size(); i++) {
			JSONObject json = (JSONObject) list.get(i);
			String path = json.optString("srcpercpath");
			if (!srcpercpath.contains(path)) {
				continue;
			}

			String destpercpathTpl = json.optString("destpercpath");
			if (relation == null || relation.isEmpty()) {
				return destpercpathTpl;
			}

			String relationTpl = json.optString("relation");
			String[] relationTpls = relationTpl.split("/");
			String[] destpercpathTpls = destpercpathTpl.split("/");

			for (int j = 0; j < relationTpls.length; j++) {
				String[] split = relationTpls[j].split(",");
				for (int k = 0; k < split.length; k++) {
					if (split[k].equals(relation)) {
						return destpercpathTpls[j];
					}
				}
			}
		}

		return null;
	}

	public String getRelationShip(String relation) {
		String mapRel = arrayRelationship.optString(relation);

		return mapRel;
	}
}
