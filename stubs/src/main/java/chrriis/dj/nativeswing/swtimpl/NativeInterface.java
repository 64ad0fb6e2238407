/*
 * Stand-in for DJ Native Swing (native components on SWT inside Swing), which is not served: only
 * the members that the program calls. There is no SWT on this machine, so no native event loop runs.
 */
package chrriis.dj.nativeswing.swtimpl;

public class NativeInterface {

	private static volatile boolean open;

	public static void open() {
		open = true;
	}

	public static boolean isOpen() {
		return open;
	}

	public static void close() {
		open = false;
	}

	/**
	 * The Swing event thread carries the whole program: there is no native loop to pump, so this
	 * returns at once.
	 */
	public static void runEventPump() {
	}
}
