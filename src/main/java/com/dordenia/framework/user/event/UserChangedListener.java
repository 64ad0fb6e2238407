/*
 * Callback contract for code that must react when user state changes.
 */
package com.dordenia.framework.user.event;

public interface UserChangedListener {
    void userStateChanged(UserChangedEvent event);
}
