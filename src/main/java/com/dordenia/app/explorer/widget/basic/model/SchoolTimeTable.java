/*
 * Describes one school timetable: its id, name, lesson length in minutes, a flag for a uniform
 * lesson length, and the list of SchoolTime slots. LessonModel.getSchoolTime searches that list by
 * lesson index, and clone copies the scalar fields and clones each slot.
 */
package com.dordenia.app.explorer.widget.basic.model;

import java.util.ArrayList;
import java.util.List;

public class SchoolTimeTable {
    private String id;
    private String timeTableName;
    private int lessonMinutes; //课时分钟时长，单位：分钟
    private boolean sameLessonMinutes;//是否统一课时时长

    private List<SchoolTime> schoolTimes; // 学校每天时间表(一天可有有多时间段列表)

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLessonMinutes() {
        return lessonMinutes;
    }

    public void setLessonMinutes(int lessonMinutes) {
        this.lessonMinutes = lessonMinutes;
    }

    public boolean isSameLessonMinutes() {
        return sameLessonMinutes;
    }

    public void setSameLessonMinutes(boolean sameLessonMinutes) {
        this.sameLessonMinutes = sameLessonMinutes;
    }

    public List<SchoolTime> getSchoolTimes() {
        return schoolTimes;
    }

    public void setSchoolTimes(List<SchoolTime> schoolTimes) {
        this.schoolTimes = schoolTimes;
    }

    public String getTimeTableName() {
        return timeTableName;
    }

    public void setTimeTableName(String timeTableName) {
        this.timeTableName = timeTableName;
    }

    /**
     * Gives a copy whose slot list and slots are new objects, made with SchoolTime.clone.
     * schoolTimes must not be null here, or the loop throws NullPointerException.
     */
    @Override
    public SchoolTimeTable clone() {
        SchoolTimeTable timeTable = new SchoolTimeTable();
        timeTable.setId(id);
        timeTable.setLessonMinutes(lessonMinutes);
        timeTable.setSameLessonMinutes(sameLessonMinutes);
        timeTable.setTimeTableName(timeTableName);
        List<SchoolTime> sTime=new ArrayList<>();
        for (SchoolTime schoolTime : schoolTimes) {
            sTime.add(schoolTime.clone());
        }
        timeTable.setSchoolTimes(sTime);
        return timeTable;
    }
}
