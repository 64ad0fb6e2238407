/*
 * Callback invoked when the model of a type switch changes.
 */
package com.dordenia.framework.widget.basic.event;

public interface TypeSwitchModelListener {
    public void typeSwitchModelChange(TypeSwitchModelEvent value);
}
