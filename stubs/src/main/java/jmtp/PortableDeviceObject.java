/*
 * Stand-in for jmtp (access to phones and other portable devices over MTP, Windows only), which is not
 * served: only the members that the program calls. No device is ever attached here.
 */
package jmtp;

import java.math.BigInteger;
import java.util.Date;

public interface PortableDeviceObject {

	String getID();

	String getName();

	String getOriginalFileName();

	String getPersistentUniqueIdentifier();

	Date getDateModified();

	BigInteger getSize();

	boolean isHidden();

	PortableDeviceObject getParent();
}
