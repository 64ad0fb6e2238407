/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. There is no SWT on this machine, so no native event loop runs.
 */
package chrriis.dj.nativeswing.swtimpl;

import chrriis.dj.nativeswing.NSOption;

public class NSPanelComponent {

	public static NSOption constrainVisibility() {
		return new NSOption();
	}
}
