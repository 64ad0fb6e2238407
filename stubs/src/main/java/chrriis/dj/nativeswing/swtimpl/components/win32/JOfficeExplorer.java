/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. The Windows ActiveX controls (Windows Media Player, the Office
 * document container) do not exist on this machine: the control is a plain Swing label that names
 * what it was asked to show.
 */
package chrriis.dj.nativeswing.swtimpl.components.win32;

import java.awt.Component;

import javax.swing.JPanel;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NSPanelComponent;

/** The Office document container (an ActiveX control on Windows). */
public class JOfficeExplorer extends JPanel {

	protected final OleNativeComponent nativeComponent = new OleNativeComponent("Microsoft Office / WPS");
	protected final Component officeComponent = nativeComponent;

	public JOfficeExplorer(NSOption... options) {
	}

	public static NSOption constrainVisibility() {
		return NSPanelComponent.constrainVisibility();
	}
}
