/*
 * Stand-in for jmtp (access to phones and other portable devices over MTP, Windows only), which is not
 * served: only the members that the program calls. No device is ever attached here.
 */
package jmtp;

import java.util.Collections;
import java.util.Map;

public class PortableDeviceManager {

	public void refreshDeviceList() {
	}

	/** The attached devices by id: none. */
	public Map<String, PortableDevice> getDevices() {
		return Collections.emptyMap();
	}

	public String[] getDevicesId() {
		return new String[0];
	}
}
