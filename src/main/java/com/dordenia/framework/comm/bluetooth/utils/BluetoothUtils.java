/*
 * Both doSomething overloads return an empty string whatever the input; both fields start empty.
 */
package com.dordenia.framework.comm.bluetooth.utils;

public class BluetoothUtils {
	public static String doSomething(String s, int index) {
		return "";
	}

	public String doSomething(String s) throws Exception {
		return "";
	}
	
	private static String fieldId = "";
	private String fieldName = "";

}
