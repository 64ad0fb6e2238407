/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. There is no SWT on this machine, so no native event loop runs.
 */
package chrriis.dj.nativeswing.swtimpl.components;

/** A new window is opening. */
public class WebBrowserWindowOpeningEvent extends WebBrowserEvent {

	public WebBrowserWindowOpeningEvent(JWebBrowser webBrowser) {
		super(webBrowser);
	}
}
