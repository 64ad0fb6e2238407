/*
 * Plain holder for one slot's index and times; clone returns a new SchoolTime with the same index
 * and the same start and end strings.
 */
package com.dordenia.app.explorer.widget.basic.model;

/**
 * One lesson slot of a school day: its index and its start and end time ("HH:mm").
 */
public class SchoolTime {
    private int lessonIndex;
    /**
     * Times are kept as strings; nothing here parses them or checks their format, or that start
     * comes before end.
     */
    private String startTime;
    private String endTime;

    public int getLessonIndex() {
        return lessonIndex;
    }

    public void setLessonIndex(int lessonIndex) {
        this.lessonIndex = lessonIndex;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public SchoolTime clone() {
        SchoolTime st = new SchoolTime();
        st.setLessonIndex(lessonIndex);
        st.setStartTime(startTime);
        st.setEndTime(endTime);
        return st;
    }
}
