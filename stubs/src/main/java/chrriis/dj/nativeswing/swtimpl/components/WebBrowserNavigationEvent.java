/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. There is no SWT on this machine, so no native event loop runs.
 */
package chrriis.dj.nativeswing.swtimpl.components;

/** A navigation of a JWebBrowser to a new location. */
public class WebBrowserNavigationEvent extends WebBrowserEvent {

	private final String newResourceLocation;

	public WebBrowserNavigationEvent(JWebBrowser webBrowser, String newResourceLocation) {
		super(webBrowser);
		this.newResourceLocation = newResourceLocation;
	}

	public String getNewResourceLocation() {
		return newResourceLocation;
	}
}
