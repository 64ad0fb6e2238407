/*
 * Callback invoked when the search control of a field is clicked.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface SearchFieldMouseListener extends EventListener{
    void mouseClickSearch(SearchFieldMouseEvent e);
}
