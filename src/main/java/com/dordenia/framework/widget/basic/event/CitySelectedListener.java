/*
 * Callback invoked when a city has been selected.
 */
package com.dordenia.framework.widget.basic.event;

public interface CitySelectedListener {
    void citySelected(CitySelectedEvent e);
}
