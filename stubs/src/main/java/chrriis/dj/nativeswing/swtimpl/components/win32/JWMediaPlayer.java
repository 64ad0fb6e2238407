/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. The Windows ActiveX controls (Windows Media Player, the Office
 * document container) do not exist on this machine: the control is a plain Swing label that names
 * what it was asked to show.
 */
package chrriis.dj.nativeswing.swtimpl.components.win32;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NSPanelComponent;

/** Windows Media Player (an ActiveX control on Windows). */
public class JWMediaPlayer extends JPanel {

	protected final OleNativeComponent nativeComponent = new OleNativeComponent("Windows Media Player");
	protected final Component playerComponent = nativeComponent;
	private final WMPControls controls = new WMPControls();

	public JWMediaPlayer(NSOption... options) {
		super(new BorderLayout());
		add(playerComponent, BorderLayout.CENTER);
	}

	public static NSOption constrainVisibility() {
		return NSPanelComponent.constrainVisibility();
	}

	/** Full-screen play is the native player's own; the label has none. */
	public void setFullScreen(boolean fullScreen) {
	}

	/** Names the file the player would play. */
	public void load(String resourceLocation) {
		nativeComponent.show(resourceLocation);
	}

	public WMPControls getWMPControls() {
		return controls;
	}

	/** The player's transport controls. */
	public class WMPControls {

		public void stop() {
		}
	}
}
