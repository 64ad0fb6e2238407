/*
 * Single-method callback through which listeners receive AppModelEvent notifications.
 */
package com.dordenia.app.channel.event;

public interface AppModelListener {

    public void appModelChange(AppModelEvent e);

}
