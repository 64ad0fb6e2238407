/*
 * Base for layout managers that ignore component names and constraints. Adding and removing
 * components do nothing, and the preferred and minimum sizes both equal the container's current
 * size, so subclasses only need to implement layoutContainer.
 */
package com.dordenia.framework.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * 布局管理器基类：子类只需实现layoutContainer，首选与最小尺寸取容器当前尺寸
 */
public abstract class DefaultLayoutManager implements LayoutManager {

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		return parent.getSize();
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
}
