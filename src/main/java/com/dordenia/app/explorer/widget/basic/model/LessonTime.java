/*
 * Holds one scheduled slot of a lesson: an id, the term weeks it runs in, a week index string, the
 * lesson numbers within the day, a reminder offset in minutes, two label strings, a timetable id
 * and a list of contact items. The setters and getters keep arrays and lists by reference. clone
 * gives a copy whose arrays and contact list can be changed without affecting the original.
 */
package com.dordenia.app.explorer.widget.basic.model;

import java.util.ArrayList;
import java.util.List;

public class LessonTime {
    private String id;
    /**
     * Week numbers, e.g. {1, 2, 3}; LessonModel fills it with 1 to schoolWeekNum by default.
     */
    private int[] lessonWeeks;
    private String lessonWeekIndex;
    /**
     * Lesson numbers within the day, e.g. {1, 2}.
     */
    private int[] lessonIndex;
    /**
     * LessonModel sets -1 when no initial value is configured.
     */
    private int beforeRemindMinutes;
    private String labelPersonName;
    private String labelAddress;
    private String schoolTimeTableId;
    private List<OContactItem> listContactPersonName;

    public int getBeforeRemindMinutes() {
        return beforeRemindMinutes;
    }

    public void setBeforeRemindMinutes(int beforeRemindMinutes) {
        this.beforeRemindMinutes = beforeRemindMinutes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabelAddress() {
        return labelAddress;
    }

    public void setLabelAddress(String labelAddress) {
        this.labelAddress = labelAddress;
    }

    public String getLabelPersonName() {
        return labelPersonName;
    }

    public void setLabelPersonName(String labelPersonName) {
        this.labelPersonName = labelPersonName;
    }

    public int[] getLessonIndex() {
        return lessonIndex;
    }

    public void setLessonIndex(int[] lessonIndex) {
        this.lessonIndex = lessonIndex;
    }

    public String getLessonWeekIndex() {
        return lessonWeekIndex;
    }

    public void setLessonWeekIndex(String lessonWeekIndex) {
        this.lessonWeekIndex = lessonWeekIndex;
    }

    public int[] getLessonWeeks() {
        return lessonWeeks;
    }

    public void setLessonWeeks(int[] lessonWeeks) {
        this.lessonWeeks = lessonWeeks;
    }

    public String getSchoolTimeTableId() {
        return schoolTimeTableId;
    }

    public List<OContactItem> getListContactPersonName() {
        return listContactPersonName;
    }

    public void setListContactPersonName(List<OContactItem> listContactPersonName) {
        this.listContactPersonName = listContactPersonName;
    }

    public void setSchoolTimeTableId(String schoolTimeTableId) {
        this.schoolTimeTableId = schoolTimeTableId;
    }

    /**
     * Copies both arrays and builds a new contact list, but that list holds the same OContactItem
     * objects. Adding or removing items in the copy leaves the original alone, while editing an
     * item shows in both.
     */
    @Override
    public LessonTime clone() {
        LessonTime lessonTime = new LessonTime();
        lessonTime.setId(id);
        lessonTime.setLessonIndex(lessonIndex != null ? lessonIndex.clone() : null);
        lessonTime.setLessonWeeks(lessonWeeks != null ? lessonWeeks.clone() : null);
        lessonTime.setLabelAddress(labelAddress);
        lessonTime.setLabelPersonName(labelPersonName);
        lessonTime.setBeforeRemindMinutes(beforeRemindMinutes);
        lessonTime.setSchoolTimeTableId(schoolTimeTableId);
        lessonTime.setLessonWeekIndex(lessonWeekIndex);
        List<OContactItem> listContactPersonName = new ArrayList<>();

        // A null contact list becomes an empty list in the copy.
        if(this.listContactPersonName!=null){
            for (OContactItem item : this.listContactPersonName) {
                listContactPersonName.add(item);
            }
        }
        lessonTime.setListContactPersonName(listContactPersonName);
        return lessonTime;
    }
}
