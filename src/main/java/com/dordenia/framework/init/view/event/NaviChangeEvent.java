/*
 * Immutable navigation event carrying one integer action code, set at construction.
 */
package com.dordenia.framework.init.view.event;

public class NaviChangeEvent {
    private int actionType;

    public NaviChangeEvent(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return this.actionType;
    }
}
