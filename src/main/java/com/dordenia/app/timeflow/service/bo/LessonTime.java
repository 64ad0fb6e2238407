/*
 * Holds one timetable slot as a mutable bean: week and slot strings, start and end times with
 * their type codes, a before-time length, teacher, room, lesson id and name, and a beginDate. An
 * instance is either built empty and filled through setters or filled in one step by the
 * fourteen-argument constructor. Neither path validates or copies its values.
 */
package com.dordenia.app.timeflow.service.bo;

import java.util.Date;

public class LessonTime {
    private String id;
    private String lessonWeeks;
    private String lessonWeekIndex;
    private String lessonIndex;
    private Date startTime;
    /**
     * startTimeType, endTimeType and beforeTimeLen are primitive ints, while the matching fields
     * on TFServiceBizData are Integers. Passing a null Integer from there into these setters
     * throws NullPointerException on unboxing.
     */
    private int startTimeType;
    private Date endTime;
    private int endTimeType;
    private int beforeTimeLen;
    private String teacher;
    private String classRoom;
    private String lessonId;
    private String lessonName;

    /**
     * Leaves every reference field null and every int 0, for code that fills the object through
     * setters afterwards.
     */
    public LessonTime(){

    }

    /**
     * Each argument is stored in the field of the same name, except the last one, beginTime, which
     * goes to beginDate. Several neighbouring parameters share a type, such as the String runs and
     * the Date/int pairs, so swapping two at a call site still compiles; keep the argument order
     * exact.
     */
    public LessonTime(String id, String lessonWeeks, String lessonWeekIndex, String lessonIndex, Date startTime,
                      int startTimeType, Date endTime, int endTimeType, int beforeTimeLen, String teacher, String classRoom, String lessonId, String lessonName, Date beginTime) {
        this.id = id;
        this.lessonWeeks = lessonWeeks;
        this.lessonWeekIndex = lessonWeekIndex;
        this.lessonIndex = lessonIndex;
        this.startTime = startTime;
        this.startTimeType = startTimeType;
        this.endTime = endTime;
        this.endTimeType = endTimeType;
        this.beforeTimeLen = beforeTimeLen;
        this.teacher = teacher;
        this.classRoom = classRoom;
        this.lessonId = lessonId;
        this.lessonName = lessonName;
        this.beginDate = beginTime;
    }

    public int getBeforeTimeLen() {
        return beforeTimeLen;
    }

    public void setBeforeTimeLen(int beforeTimeLen) {
        this.beforeTimeLen = beforeTimeLen;
    }

    public String getClassRoom() {
        return classRoom;
    }

    public void setClassRoom(String classRoom) {
        this.classRoom = classRoom;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getEndTimeType() {
        return endTimeType;
    }

    public void setEndTimeType(int endTimeType) {
        this.endTimeType = endTimeType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonIndex() {
        return lessonIndex;
    }

    public void setLessonIndex(String lessonIndex) {
        this.lessonIndex = lessonIndex;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getLessonWeekIndex() {
        return lessonWeekIndex;
    }

    public void setLessonWeekIndex(String lessonWeekIndex) {
        this.lessonWeekIndex = lessonWeekIndex;
    }

    public String getLessonWeeks() {
        return lessonWeeks;
    }

    public void setLessonWeeks(String lessonWeeks) {
        this.lessonWeeks = lessonWeeks;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public int getStartTimeType() {
        return startTimeType;
    }

    public void setStartTimeType(int startTimeType) {
        this.startTimeType = startTimeType;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    /**
     * This is an ordinary instance field even though it is declared after the accessors. The
     * constructor's last argument sets it.
     */
    private Date beginDate;

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }
}
