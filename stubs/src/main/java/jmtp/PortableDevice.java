/*
 * Stand-in for jmtp (access to phones and other portable devices over MTP, Windows only), which is not
 * served: only the members that the program calls. No device is ever attached here.
 */
package jmtp;

public interface PortableDevice {

	void open();

	void close();

	String getModel();

	PortableDeviceObject[] getRootObjects();

	PortableDeviceObject getPortableDeviceObjectsFromPersistentUniqueIDs(String persistentUniqueId);
}
