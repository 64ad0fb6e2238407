/*
 * Single-method contract for editors that are torn down through destory.
 */
package com.dordenia.app.explorer.widget.mainstruct.event;

public interface BussinessEditor {
	/**
	 * 销毁
	 */
	public void destory();

}
