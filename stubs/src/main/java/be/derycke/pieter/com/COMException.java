/*
 * Stand-in for jmtp (access to phones and other portable devices over MTP, Windows only), which is not
 * served: only the members that the program calls. No device is ever attached here.
 */
package be.derycke.pieter.com;

public class COMException extends Exception {

	private static final long serialVersionUID = 1L;

	public COMException(String message) {
		super(message);
	}
}
