/*
 * Implemented by components that VipFrameCache notifies when VIP status is refreshed.
 */
package com.dordenia.app.explorer.widget.basic.event;

public interface VipStatusChangeListener {
    void refreshVipStatus();
}
