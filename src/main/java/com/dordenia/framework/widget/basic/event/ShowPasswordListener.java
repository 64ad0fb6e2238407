/*
 * Callback invoked when the user asks for the password to be shown.
 */
package com.dordenia.framework.widget.basic.event;

public interface ShowPasswordListener {
    void showPassword(ShowPasswordEvent e);
}
