/*
 * Callback contract for receiving DetailEvent notifications about an item.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.event;

public interface DetailListener {

    public void detailChanged(DetailEvent ce);

}
