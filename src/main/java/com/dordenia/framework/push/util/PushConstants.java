/*
 * Connection state codes sent to PushConnectionListener: failed 0, succeeded 1.
 */
package com.dordenia.framework.push.util;

public class PushConstants {

  public final static int CONNECTION_FAILED = 0;
  public final static int CONNECTION_SUCCEED = 1;
}
