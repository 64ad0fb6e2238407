/*
 * Declares a single no-argument callback, ok(), for implementations to supply.
 */
package com.dordenia.app.recyclebin.event;

public interface ConfirmCallBack {
	public void ok();
}
