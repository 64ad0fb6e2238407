package com.dordenia.app.explorer.widget.mainstruct.event;

/**
 * Marks a mainstruct editor whose value is the lessons of a curriculum (value List<Lesson>); OISEditorTool converts it by this type.
 */
public interface LessonSupport {
}
