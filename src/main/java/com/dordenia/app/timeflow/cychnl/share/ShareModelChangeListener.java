/*
 * Callback that ShareModel invokes on each registered listener for every event it fires.
 */
package com.dordenia.app.timeflow.cychnl.share;

public interface ShareModelChangeListener {

	public void fireShareModelChanged(ShareModelChangeEvent modelChangeEvent);

}
