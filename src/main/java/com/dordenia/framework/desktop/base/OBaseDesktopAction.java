/*
 * Action map that registers each method declared on its runtime class as a named
 * ApplicationAction, which calls that method on this instance.
 */
package com.dordenia.framework.desktop.base;

import com.dordenia.framework.desktop.common.ApplicationAction;

import java.lang.reflect.Method;

import javax.swing.ActionMap;

public class OBaseDesktopAction extends ActionMap {
    public OBaseDesktopAction() {
        // getDeclaredMethods skips inherited methods. Overloads share one name, so a later put
        // replaces an earlier one.
        final Method methods[] = getClass().getDeclaredMethods();
        for (final Method m : methods) {
            final ApplicationAction appAction = new ApplicationAction(this, m);
            put(m.getName(), appAction);
        }
    }

    public void openAction(final String appName, final String actionId,
            final Object[] data, final boolean openFlag) {
    }

    public void openApplication(final String appName, final Object[] data) {
    }
}
