/*
 * Shared string constants for the office event-type key, its open and save values, and three
 * document type labels.
 */
package com.dordenia.tool.office.util;

public class OfficeConstants {

    public static final String KEY_EVENT_TYPE = "office_event_type";
    public static final String EVENT_TYPE_OPEN = "open";
    public static final String EVENT_TYPE_SAVE = "save";
    public static final String DOCTYPE_WORD = "Word";
    public static final String DOCTYPE_EXCEL = "Excel";
    public static final String DOCTYPE_PPT = "PowerPoint";
}
