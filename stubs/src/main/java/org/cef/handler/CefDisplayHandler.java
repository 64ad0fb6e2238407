/*
 * Stand-in for JCEF (Chromium Embedded Framework for Java), which is not served: only the members
 * that the program calls. There is no Chromium renderer on this machine: CefApp.getInstance fails
 * with UnsupportedOperationException, which WebClientManager.initClient catches and logs.
 */
package org.cef.handler;

import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefDisplayHandler {

	void onAddressChange(CefBrowser browser, CefFrame frame, String url);

	void onTitleChange(CefBrowser browser, String title);

	boolean onTooltip(CefBrowser browser, String text);

	void onStatusMessage(CefBrowser browser, String value);

	boolean onConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level, String message, String source, int line);

	boolean onCursorChange(CefBrowser browser, int cursorType);
}
