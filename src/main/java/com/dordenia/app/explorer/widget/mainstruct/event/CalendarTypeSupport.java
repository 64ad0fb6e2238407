/*
 * Marker interface with no methods, so implementing it adds no behavior.
 */
package com.dordenia.app.explorer.widget.mainstruct.event;

public interface CalendarTypeSupport {
}
