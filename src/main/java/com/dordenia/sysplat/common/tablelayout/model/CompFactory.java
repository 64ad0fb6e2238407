/*
 * Contract for creating a Swing component from a layout cell and exposing components by string
 * key.
 */
package com.dordenia.sysplat.common.tablelayout.model;

import java.util.Map;

import javax.swing.JComponent;

/**
 * 组件工厂接口，返回不同组件对应的组件对象
 */
public interface CompFactory {
	JComponent createComponent(Td td);

	Map<String, JComponent> getCompMap();
}
