/*
 * Stand-in for JCEF (Chromium Embedded Framework for Java), which is not served: only the members
 * that the program calls. There is no Chromium renderer on this machine: CefApp.getInstance fails
 * with UnsupportedOperationException, which WebClientManager.initClient catches and logs.
 */
package org.cef;

public class CefSettings {

	public enum LogSeverity {
		LOGSEVERITY_DEFAULT, LOGSEVERITY_VERBOSE, LOGSEVERITY_INFO, LOGSEVERITY_WARNING, LOGSEVERITY_ERROR, LOGSEVERITY_DISABLE
	}

	public class ColorType {
		private final int argb;

		public ColorType(int alpha, int red, int green, int blue) {
			argb = (alpha << 24) | (red << 16) | (green << 8) | blue;
		}

		public int getColor() {
			return argb;
		}
	}

	public boolean windowless_rendering_enabled = true;

	public ColorType background_color;

	public String cache_path;
}
