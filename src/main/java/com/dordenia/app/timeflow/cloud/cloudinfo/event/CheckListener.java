/*
 * Callback contract for receiving check-state change events.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.event;

public interface CheckListener {
    public void checkChanged(CheckEvent ce);
}
