/*
 * Conflict-resolution model for a file whose name clashes with existing files. The constructor
 * reads the clashing name and the list of existing names from the RENAME entry's "conflict" and
 * "filter" keys. Simple titles and conflict checks pass names through OFileTool.getFileNameNoEx,
 * and title length is measured in GBK bytes.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindowsConflictResolveModel extends BasicConflictResolveModel {
	private String fileName;
	private List<String> existFileNames;

	public WindowsConflictResolveModel(
			Map<ConflictResolutionEx.ResolutionType, Boolean> mapResolutionType,
			Map<ConflictResolutionEx.ResolutionType, Object> mapResolutionData) {
		super(mapResolutionType, mapResolutionData);
		HashMap<String, Object> rename = (HashMap<String, Object>) getMapResolutionData()
				.get(ConflictResolutionEx.ResolutionType.RENAME);
		existFileNames = (List<String>) rename.get("filter");
		fileName = (String) rename.get("conflict");
	}

	@Override
	public String getWholeTitle() {
		return fileName;
	}

	@Override
	public String getSimpleTitle() {
		return OFileTool.getFileNameNoEx(fileName);
	}

	@Override
	public String getConflictTip() {
		return UIAdapterUtil.getInstance().getLocalString(
				"ISEditor_WindowsConflict_Tip");
	}

	@Override
	public boolean checkTitleLenth(String title) {
		try {
			// Over 250 GBK bytes counts as too long; Chinese characters take two bytes each, so
			// 130 of them (260 bytes) exceed the limit while 130 ASCII letters do not.
			int charlen = title.getBytes("GBK").length;
			if (charlen > 250) {
				return true;
			}
		} catch (UnsupportedEncodingException ex) {
		}
		return false;
	}

	@Override
	public boolean checkTitleConflict(String conflictTitle) {
		for (int i = 0; i < existFileNames.size(); i++) {
			// Comparison ignores case, so "REPORT" matches an existing name whose getFileNameNoEx
			// result is "report".
			if (conflictTitle.equalsIgnoreCase(OFileTool
					.getFileNameNoEx(existFileNames.get(i)))) {
				return true;
			}
		}
		return false;
	}
}
