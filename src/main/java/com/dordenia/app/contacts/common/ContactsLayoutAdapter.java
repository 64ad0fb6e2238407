/*
 * Reports a zero preferred and minimum size for every container and never moves or resizes
 * children, so components keep whatever bounds they are given elsewhere.
 */
package com.dordenia.app.contacts.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * A LayoutManager that does nothing; subclasses override the methods they need.
 */
public class ContactsLayoutAdapter implements LayoutManager {

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		// A fresh Dimension each call, so callers may modify it without affecting later results.
		return new Dimension(0, 0);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	/**
	 * Children never given bounds stay at their default size of zero.
	 */
	@Override
	public void layoutContainer(Container parent) {
	}
}
