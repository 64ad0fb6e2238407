/*
 * Adds nothing to OBaseModel except a public no-argument constructor.
 */
package com.dordenia.framework.base.model;

import com.dordenia.framework.widget.basic.model.OBaseModel;

/**
 * 面板模型基类：数据变化时通知视图(ChangeListener)
 */
public class DordeniaBasePanelModel extends OBaseModel {

	public DordeniaBasePanelModel() {
	}
}
