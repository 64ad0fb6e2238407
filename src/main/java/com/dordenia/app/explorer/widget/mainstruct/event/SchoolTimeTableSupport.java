package com.dordenia.app.explorer.widget.mainstruct.event;

/**
 * Marks a mainstruct editor whose value is school time tables (value List<SchoolTimeTable>); OISEditorTool converts it by this type.
 */
public interface SchoolTimeTableSupport {
}
