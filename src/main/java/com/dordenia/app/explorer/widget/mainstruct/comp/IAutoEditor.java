/*
 * Declares an empty marker interface with no methods.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

public interface IAutoEditor {
}
