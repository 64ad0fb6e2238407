/*
 * Supplies the Windows-specific texts and checks for a name-conflict dialog. The constructor pulls
 * the conflicting name and the list of existing names from the RENAME entry of the resolution
 * data. The title getters return that name whole or through OFileTool.getFileNameNoEx. The two
 * check methods judge a proposed new title by its GBK byte length and by a case-insensitive clash
 * with the existing names.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类功能说明：windows文件名/路径名冲突处理的主界面上的内容填充<br>
 * 详细描述：主要是处理名字的长度和组合之后的是否存在的判断<br>
 */
public class WindowsConflictResolveModel extends BasicConflictResolveModel {
	private String fileName;
	private List<String> existFileNames;

	/** 构造方法 */
	public WindowsConflictResolveModel(Map<ConflictResolutionEx.ResolutionType, Boolean> mapResolutionType, Map<ConflictResolutionEx.ResolutionType, Object> mapResolutionData) {
		super(mapResolutionType, mapResolutionData);
		
		// 重命名的选项
		HashMap<String, Object> rename = (HashMap<String, Object>) getMapResolutionData().get(ConflictResolutionEx.ResolutionType.RENAME);
		// If the RENAME entry is missing, rename is null and this line throws a
		// NullPointerException.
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
		return UIAdapterUtil.getInstance().getLocalString("ISEditor_WindowsConflict_Tip");
	}

	// 校验修改后标题长度是否过长
	@Override
	public boolean checkTitleLenth(String title) {
		try {
			// GBK编码下超过250字节视为过长
			int charlen = title.getBytes("GBK").length;
			if (charlen <= 250) {
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			return false;
		}

		return true;
	}

	// 校验修改后标题是否与其他标题重复
	@Override
	public boolean checkTitleConflict(String conflictTitle) {
		for (int i = 0; i < existFileNames.size(); i++)
			if (conflictTitle.equalsIgnoreCase(OFileTool.getFileNameNoEx(existFileNames.get(i)))) {
				return true;
			}

		return false;
	}
}
