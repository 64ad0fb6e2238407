/*
 * Callback invoked when the selection of a custom item changes.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface CustomItemSelectListener extends EventListener{
    void itemSelectChange(CustomItemEvent value);
}
