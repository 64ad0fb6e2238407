/*
 * Keeps a single lazily created instance behind a private constructor, created under a class lock
 * after a second null check.
 */
package com.dordenia.app.explorer.percept.processor;

public class NavigationPanelFactory {

	private static NavigationPanelFactory factory = null;

	public static NavigationPanelFactory getInstance() {
		if (factory == null) {
			synchronized (NavigationPanelFactory.class) {
				if (factory == null) {
					factory = new NavigationPanelFactory();
				}
			}
		}
		return factory;
	}

	private NavigationPanelFactory() {
	}
}
