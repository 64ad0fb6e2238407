/*
 * Callback invoked when the local file selection window completes.
 */
package com.dordenia.framework.widget.basic.event;

public interface OLocalSelectFilesWindowListener {

    void actionCompleted(OLocalSelectFilesWindowEvent e);
}
