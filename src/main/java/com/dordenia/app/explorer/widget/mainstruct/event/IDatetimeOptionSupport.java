package com.dordenia.app.explorer.widget.mainstruct.event;

/**
 * Marks a mainstruct editor whose value is an optional date-time (value map with date and type); OISEditorTool converts it by this type.
 */
public interface IDatetimeOptionSupport {
}
