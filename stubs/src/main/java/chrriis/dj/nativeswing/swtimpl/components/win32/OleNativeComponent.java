/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. The Windows ActiveX controls (Windows Media Player, the Office
 * document container) do not exist on this machine: the control is a plain Swing label that names
 * what it was asked to show.
 */
package chrriis.dj.nativeswing.swtimpl.components.win32;

import java.awt.Color;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/** The place of an ActiveX control: it answers every OLE call with no result. */
public class OleNativeComponent extends JLabel {

	private final String control;

	OleNativeComponent(String control) {
		this.control = control;
		setHorizontalAlignment(SwingConstants.CENTER);
		setOpaque(true);
		setBackground(Color.WHITE);
		show(null);
	}

	/** Names the file the control would show, and that the control is missing. */
	void show(String path) {
		String name = path == null || path.isEmpty() ? "" : new File(path).getName() + ": ";
		setText("<html><center>" + name + control + " is not available here</center></html>");
	}

	/** Runs an OLE method of the control: there is none, so nothing happens. */
	public void invokeOleFunction(String name, Object[] args) {
		invokeOleFunctionWithResult(name, args);
	}

	/** Runs an OLE method of the control: "Open" names the file; no method gives a result. */
	public Object invokeOleFunctionWithResult(String name, Object[] args) {
		if ("Open".equals(name) && args != null && args.length > 0) {
			show(String.valueOf(args[0]));
		}
		return null;
	}

	public void hideOLE() {
		setVisible(false);
	}

	public void showOLE() {
		setVisible(true);
	}
}
