/*
 * Holds the state of a conflict resolution dialog: which resolution types are offered, extra data
 * per type, the chosen type and a single-info flag. Both maps are kept by reference as passed in,
 * so changes the caller makes show through the getters. In this class the title, tip and version
 * getters return empty strings and the three check methods return false.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;

import java.util.Map;

/**
 * 冲突处理基础窗口数据模型对象
 */
public class BasicConflictResolveModel {

	/** 解决类型集合 */
	private Map<ResolutionType, Boolean> mapResolutionType;
	/** 解决类型对应数据集合，其中有部分没有 */
	private Map<ResolutionType, Object> mapResolutionData;
	/** 当前选择的解决类型，默认是重命名 */
	private ResolutionType selectedType;
	/**
	 * Stays false until setIsConflictSingleInfo is called.
	 */
	private boolean isConflictSingleInfo;

	public BasicConflictResolveModel(
			Map<ResolutionType, Boolean> mapResolutionType,
			Map<ResolutionType, Object> mapResolutionData) {

		this.mapResolutionType = mapResolutionType;
		this.mapResolutionData = mapResolutionData;
		// Every new model starts with RENAME chosen, whether or not mapResolutionType contains it.
		this.selectedType = ResolutionType.RENAME;
	}

	/**
	 * 获取完整的标题文本
	 * 
	 * @return
	 */
	public String getWholeTitle() {
		return "";
	}

	/**
	 * 获取简便的标题
	 * 
	 * @return
	 */
	public String getSimpleTitle() {
		return "";
	}

	/**
	 * 获取冲突提示
	 * 
	 * @return
	 */
	public String getConflictTip() {
		return "";
	};

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public String getVersion() {
		return "";
	}

	public ResolutionType getSelectedType() {
		return selectedType;
	}

	public boolean checkTitleLenth(String title) {
		return false;
	}

	public boolean checkTitleConflict(String conflictTitle) {
		return false;
	}

	public boolean checkVersionConflict(String conflictTitle) {
		return false;
	}

	/**
	 * Accepts any value, including null or a type absent from mapResolutionType, without checking.
	 */
	public void setSelectedType(ResolutionType selectedType) {
		this.selectedType = selectedType;
	}

	public Map<ResolutionType, Boolean> getMapResolutionType() {
		return mapResolutionType;
	}

	public void setMapResolutionType(
			Map<ResolutionType, Boolean> mapResolutionType) {
		this.mapResolutionType = mapResolutionType;
	}

	public Map<ResolutionType, Object> getMapResolutionData() {
		return mapResolutionData;
	}

	public void setMapResolutionData(
			Map<ResolutionType, Object> mapResolutionData) {
		this.mapResolutionData = mapResolutionData;
	}

	public boolean isConflictSingleInfo() {
		return isConflictSingleInfo;
	}

	public void setIsConflictSingleInfo(boolean isConflictSingleInfo) {
		this.isConflictSingleInfo = isConflictSingleInfo;
	}
	
	

}
