/*
 * Defines the callback through which modules are told of communication state changes.
 */
package com.dordenia.framework.commu.listener;

public interface CommuListener {
   public void notifyCommuStateChanged(CommuEvent event);
}
