/*
 * An empty class that, unlike MobileDataSynchronizer, does not extend DataSynchronizer.
 */
package com.dordenia.framework.datasync.synchronizer;

public class CloudDataSynchronizer {

}
