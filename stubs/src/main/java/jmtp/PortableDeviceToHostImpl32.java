/*
 * Stand-in for jmtp (access to phones and other portable devices over MTP, Windows only), which is not
 * served: only the members that the program calls. No device is ever attached here.
 */
package jmtp;

import be.derycke.pieter.com.COMException;

public class PortableDeviceToHostImpl32 {

	public void copyFromPortableDeviceToHost(String objectId, String destPath, PortableDevice device) throws COMException {
		throw new COMException("no portable device attached");
	}

	public void getThrumbNailFromPortableDeviceToHost(String objectId, String destPath, PortableDevice device) throws COMException {
		throw new COMException("no portable device attached");
	}
}
