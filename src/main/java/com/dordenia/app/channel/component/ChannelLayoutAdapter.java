package com.dordenia.app.channel.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * An empty LayoutManager to subclass: it places nothing and asks for no more room than the borders.
 * Users override layoutContainer (and the sizes where they need them).
 */
public class ChannelLayoutAdapter implements LayoutManager {

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return minimumLayoutSize(parent);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		return new Dimension(insets.left + insets.right, insets.top + insets.bottom);
	}

	@Override
	public void layoutContainer(Container parent) {
	}
}
