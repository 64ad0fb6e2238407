/*
 * Callback invoked when the local file selection window is cancelled.
 */
package com.dordenia.framework.widget.basic.event;

public interface OLocalSelectFilesWindowCancelListener {

    void actionCancel(OLocalSelectFilesWindowEvent e);
}
