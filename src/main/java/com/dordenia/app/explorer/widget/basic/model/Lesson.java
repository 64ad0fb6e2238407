/*
 * Holds a lesson's id, title and list of times; clone builds a fresh list holding a clone of each
 * time, so the copy never shares the list itself.
 */
package com.dordenia.app.explorer.widget.basic.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One lesson of a curriculum: its title and the times it is held (OISEditorTool.transLessons*).
 */
public class Lesson {
    private String id;
    private String localTitle;
    /**
     * Starts as an empty list, but setLessonTimes can replace it with null.
     */
    private List<LessonTime> lessonTimes = new ArrayList<LessonTime>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalTitle() {
        return localTitle;
    }

    public void setLocalTitle(String localTitle) {
        this.localTitle = localTitle;
    }

    public List<LessonTime> getLessonTimes() {
        return lessonTimes;
    }

    public void setLessonTimes(List<LessonTime> lessonTimes) {
        this.lessonTimes = lessonTimes;
    }

    @Override
    public Lesson clone() {
        Lesson lesson = new Lesson();
        lesson.setId(id);
        lesson.setLocalTitle(localTitle);
        List<LessonTime> times = new ArrayList<LessonTime>();
        // A null list gives the copy an empty list, so a cloned lesson's getLessonTimes is never
        // null.
        if (lessonTimes != null) {
            for (LessonTime t : lessonTimes) {
                times.add(t.clone());
            }
        }
        lesson.setLessonTimes(times);
        return lesson;
    }
}
