/*
 * Carries only its source, so listeners must ask that model what changed.
 */
package com.dordenia.app.setting.event;

import java.util.EventObject;

/**
 * 设置页模型的变化事件（OBaseSettingModel.fireModelChanged 传给 ModelChangeListener）
 */
public class ModelChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ModelChangeEvent(Object source) {
		super(source);
	}
}
