/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. There is no SWT on this machine, so no native event loop runs.
 */
package chrriis.dj.nativeswing;

import java.awt.Component;

public class NativeComponentWrapper {

	private final Component component;

	public NativeComponentWrapper(Component component) {
		this.component = component;
	}

	/**
	 * The wrapped component is a plain Swing component here and is embedded as it is.
	 */
	public Component createEmbeddableComponent(NSOption[] options) {
		return component;
	}
}
