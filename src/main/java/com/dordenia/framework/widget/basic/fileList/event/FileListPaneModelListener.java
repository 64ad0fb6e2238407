package com.dordenia.framework.widget.basic.fileList.event;

/**
 * A FileListPane listener to response the model change
 */
public interface FileListPaneModelListener {

    /**
     * Called once per model change; use getEventID to tell the kinds apart.
     */
    public void fileListPaneChanged(FileListPaneModelEvent e);
}
