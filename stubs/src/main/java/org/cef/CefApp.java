/*
 * Stand-in for JCEF (Chromium Embedded Framework for Java), which is not served: only the members
 * that the program calls. There is no Chromium renderer on this machine: CefApp.getInstance fails
 * with UnsupportedOperationException, which WebClientManager.initClient catches and logs.
 */
package org.cef;

import org.cef.handler.CefAppHandler;

public class CefApp {

	public static void addAppHandler(CefAppHandler appHandler) {
	}

	public static CefApp getInstance(CefSettings settings) {
		throw new UnsupportedOperationException("no Chromium renderer on this machine");
	}

	public CefClient createClient() {
		throw new UnsupportedOperationException("no Chromium renderer on this machine");
	}
}
