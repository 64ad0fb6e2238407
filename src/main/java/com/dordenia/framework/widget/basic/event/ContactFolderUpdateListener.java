/*
 * Callback invoked when a contact folder has been updated.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface ContactFolderUpdateListener extends EventListener {
    void folderUpdate(ContactFolderUpdateEvent value);
}
