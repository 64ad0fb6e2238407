/*
 * Extends CloudClientListener and overrides notifyPostBinaryProcess with an empty body, so that
 * notification does nothing.
 */
package com.dordenia.framework.datasync.comm;

import com.dordenia.framework.cloud.CloudClientEvent;
import com.dordenia.framework.cloud.CloudClientListener;

public class CDCCloudClientListener extends CloudClientListener {
  @Override
  public void notifyPostBinaryProcess(CloudClientEvent event) {
  }
}
