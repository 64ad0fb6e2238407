/*
 * Callback invoked when the contents of a file tree pane change.
 */
package com.dordenia.framework.widget.basic.event;

public interface FileTreePaneListener{
    void treeChange(FileTreePaneEvent evt);
}
