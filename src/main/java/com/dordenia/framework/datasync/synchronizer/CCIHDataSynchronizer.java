/*
 * Synchronizer that only sets its identifying name in the constructor.
 */
package com.dordenia.framework.datasync.synchronizer;

public class CCIHDataSynchronizer extends DataSynchronizer {

    public CCIHDataSynchronizer() {
        name = "cloud-client-internet-http";
    }
}
