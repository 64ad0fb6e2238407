/*
 * Listener contract for receiving FolderUpdateEvent notifications.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.event;

import java.util.EventListener;

public interface FolderUpdateListener extends EventListener {

    void folderUpdate(FolderUpdateEvent fe);
}
