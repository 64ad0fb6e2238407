/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. There is no SWT on this machine, so no native event loop runs.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.util.EventObject;

/** An event of a JWebBrowser, its source. */
public class WebBrowserEvent extends EventObject {

	public WebBrowserEvent(JWebBrowser webBrowser) {
		super(webBrowser);
	}

	public JWebBrowser getWebBrowser() {
		return (JWebBrowser) getSource();
	}
}
