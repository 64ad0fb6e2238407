/*
 * Callback that receives each push event decoded from the broker.
 */
package com.dordenia.framework.push.event;

public interface PushListener {

  void pushReceived(PushEvent pushEvent);
}
