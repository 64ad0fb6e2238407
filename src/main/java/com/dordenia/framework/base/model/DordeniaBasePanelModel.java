package com.dordenia.framework.base.model;

/**
 * 面板模型基类
 */
public class DordeniaBasePanelModel {

	public DordeniaBasePanelModel() {
	}
}
