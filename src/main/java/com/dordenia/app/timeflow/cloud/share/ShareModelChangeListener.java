/*
 * Callback that ShareModel.fireShareModelChanged calls on every registered listener.
 */
package com.dordenia.app.timeflow.cloud.share;

public interface ShareModelChangeListener {

    public void fireShareModelChanged(ShareModelChangeEvent modelChangeEvent);
}
