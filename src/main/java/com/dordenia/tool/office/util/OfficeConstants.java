/*
 * Holds the event-type key and its open and save values for office events.
 */
package com.dordenia.tool.office.util;

public class OfficeConstants {

    public static final String KEY_EVENT_TYPE = "office_event_type";

    public static final String EVENT_TYPE_OPEN = "open";

    public static final String EVENT_TYPE_SAVE = "save";
}
