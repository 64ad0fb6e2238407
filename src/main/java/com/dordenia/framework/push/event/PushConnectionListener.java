/*
 * Callback for push connection state, given as a PushConstants code.
 */
package com.dordenia.framework.push.event;

public interface PushConnectionListener {

  void pushConnectionStateChanged(int connectionState);
}
