/*
 * Stand-in for JCEF (Chromium Embedded Framework for Java), which is not served: only the members
 * that the program calls. There is no Chromium renderer on this machine: CefApp.getInstance fails
 * with UnsupportedOperationException, which WebClientManager.initClient catches and logs.
 */
package org.cef.browser;

import java.awt.Component;

public interface CefBrowser {

	Component getUIComponent();

	void createImmediately();

	void loadURL(String url);

	String getURL();

	void executeJavaScript(String code, String url, int line);

	void close(boolean force);
}
