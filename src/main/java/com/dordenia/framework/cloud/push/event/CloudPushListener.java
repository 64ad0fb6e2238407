/*
 * Receives each parsed push event; the push manager calls it from a pool thread.
 */
package com.dordenia.framework.cloud.push.event;

public interface CloudPushListener {

    void pushReceived(PushEvent pushEvent);
}
