/*
 * Holds a JWebBrowser in a transparent BorderLayout panel, so the browser fills the panel.
 */
package com.dordenia.app.webbrowser.view;

import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JWebBrowserContainer extends JPanel {

	private JWebBrowser browser;

	public JWebBrowserContainer(JWebBrowser browser) {
		super();
		this.setLayout(new BorderLayout());
		this.setOpaque(false);
		this.setBrowser(browser);
		this.add(browser);
	}

	public final JWebBrowser getBrowser() {
		return browser;
	}

	/**
	 * Changes only the stored reference; the component added to the panel stays the same.
	 */
	public final void setBrowser(JWebBrowser browser) {
		this.browser = browser;
	}

}
