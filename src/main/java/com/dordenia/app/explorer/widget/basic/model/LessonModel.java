/*
 * Wraps a Lesson together with the settings used to edit its lesson times: the school timetables,
 * the number of weeks in the term, a maximum lesson count and a learnPeriod code. createLessonTime
 * builds a new LessonTime, copying values from the last existing entry or filling defaults from
 * these settings. addLessonTime then inserts or replaces that entry by id, and getLessonTime and
 * removeLessonTime find entries by id. getSchoolTimeTable and getSchoolTime look up a timetable by
 * id and a slot within it by lesson index. The lesson-time methods dereference lesson, so it must
 * be set first.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.explorer.data.entity.ISInitFieldValue;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

public class LessonModel {

    private Lesson lesson;

    /**
     * Only read by createLessonTime, where a value above 1 allows a two-lesson default.
     */
    private int maxLessonNum;

    private List<SchoolTimeTable> schoolTimeTables;

    /**
     * Sets the length of the default week array in createLessonTime.
     */
    private int schoolWeekNum;

    private String learnPeriod;

    /**
     * Only stored and returned here.
     */
    private List<String> otherLessonNameList;


    public LessonModel() {

    }

    public LessonModel(Lesson lesson, List<SchoolTimeTable> schoolTimeTables, int maxLessonNum, int schoolWeekNum, String learnPeriod) {
        this.lesson = lesson;
        this.schoolTimeTables = schoolTimeTables;
        this.maxLessonNum = maxLessonNum;
        this.schoolWeekNum = schoolWeekNum;
        this.learnPeriod = learnPeriod;
    }

    /**
     * The result is not added to the lesson; pass it to addLessonTime to store it.
     */
    public LessonTime createLessonTime(String lessonTimeId) {
        LessonTime lessonTime = new LessonTime();
        lessonTime.setId(lessonTimeId);
        List<LessonTime> lessonTimeList = lesson.getLessonTimes();
        if (lessonTimeList != null && lessonTimeList.size() > 0) {
            // Copies from the last entry in the list. Week index and lesson indexes are reset to
            // null, and the week array and contact list are the same objects as the previous
            // entry's, not copies.
            LessonTime lessonTimePrevious = lessonTimeList.get(lessonTimeList.size() - 1);
            lessonTime.setLessonWeeks(lessonTimePrevious.getLessonWeeks());
            lessonTime.setLessonWeekIndex(null);
            lessonTime.setLessonIndex(null);
            lessonTime.setSchoolTimeTableId(lessonTimePrevious.getSchoolTimeTableId());
            lessonTime.setBeforeRemindMinutes(lessonTimePrevious.getBeforeRemindMinutes());
            lessonTime.setLabelAddress(lessonTimePrevious.getLabelAddress());
            lessonTime.setLabelPersonName(lessonTimePrevious.getLabelPersonName());


            lessonTime.setListContactPersonName(lessonTimePrevious.getListContactPersonName());
        } else {
            // Default weeks run from 1 to schoolWeekNum, e.g. 3 gives {1, 2, 3}. A value of 0
            // gives an empty array, and a negative value throws NegativeArraySizeException.
            int[] lessonWeeks = new int[schoolWeekNum];
            for (int i = 0; i < lessonWeeks.length; i++) {
                lessonWeeks[i] = i + 1;
            }
            lessonTime.setLessonWeeks(lessonWeeks);

            lessonTime.setLessonWeekIndex("1");

            // With learnPeriod "1" and maxLessonNum 8 the default is lessons {1, 2}. With
            // maxLessonNum 1, or any other learnPeriod, it is {1}.
            if ("1".equals(learnPeriod) && maxLessonNum > 1) {
                lessonTime.setLessonIndex(new int[]{1, 2});
            } else {
                lessonTime.setLessonIndex(new int[]{1});
            }
            // Uses the first timetable's id; with no timetables the id stays null.
            if (schoolTimeTables != null && schoolTimeTables.isEmpty() == false) {
                lessonTime.setSchoolTimeTableId(schoolTimeTables.get(0).getId());
            }
            // Takes the reminder minutes from an initial field value. Integer.parseInt throws
            // NumberFormatException if that value is not an integer, and a missing value gives -1.
            ISInitFieldValue isInitFieldValue = OISEditorProcessor.getISInitFieldValue("1583", "lessons.lessontimes.beforeremindminutes");
            if(isInitFieldValue!=null){
                lessonTime.setBeforeRemindMinutes(Integer.parseInt(isInitFieldValue.getFieldvalue()));
            }else{
                lessonTime.setBeforeRemindMinutes(-1);
            }
            // The contact list stays null in this branch.
            lessonTime.setLabelAddress(null);
            lessonTime.setLabelPersonName(null);
        }
        return lessonTime;
    }

    /**
     * Returns the first entry whose id equals lessonTimeId, or null. Each stored entry needs a
     * non-null id, because getId().equals is called on it.
     */
    public LessonTime getLessonTime(String lessonTimeId) {
        List<LessonTime> lessonTimeList = lesson.getLessonTimes();
        if (lessonTimeList != null && lessonTimeList.isEmpty() == false) {

            for (LessonTime lessonTime : lessonTimeList) {
                if (lessonTime.getId().equals(lessonTimeId)) {
                    return lessonTime;
                }
            }
        }
        return null;
    }

    public void addLessonTime(LessonTime lessonTime) {
        if (lessonTime == null || lessonTime.getId() == null) {
            return;
        }
        // Creates the list and attaches it to the lesson when it is missing, so the first add
        // works on a fresh lesson.
        List<LessonTime> lessonTimes = lesson.getLessonTimes();
        if (lessonTimes == null) {
            lessonTimes = new ArrayList<>();
            lesson.setLessonTimes(lessonTimes);
        }
        // 如果存在就更新，不存在就添加
        int index = -1;
        // Looks for an entry with the same id. A match is replaced in place, which keeps its
        // position in the list; otherwise the item is appended.
        for (int i = 0; i < lessonTimes.size(); i++) {
            if (lessonTimes.get(i).getId().equals(lessonTime.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            lessonTimes.set(index, lessonTime);
        } else {
            lessonTimes.add(lessonTime);
        }
    }

    /**
     * Returns true only when an entry with this id was found and removed. Returning straight after
     * remove keeps the for-each loop from continuing over the changed list.
     */
    public boolean removeLessonTime(String lessonTimeId) {
        List<LessonTime> lessonTimes = lesson.getLessonTimes();
        if (lessonTimes != null && lessonTimes.isEmpty() == false) {

            for (LessonTime lessonTime : lessonTimes) {
                if (lessonTime.getId().equals(lessonTimeId)) {
                    return lessonTimes.remove(lessonTime);
                }
            }
        }
        return false;
    }


    /**
     * Returns null when there are no timetables or no id matches.
     */
    public SchoolTimeTable getSchoolTimeTable(String timeTableId) {
        if (schoolTimeTables != null && schoolTimeTables.isEmpty() == false) {

            for (SchoolTimeTable schoolTimeTable : schoolTimeTables) {
                if (schoolTimeTable.getId().equals(timeTableId)) {
                    return schoolTimeTable;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first slot whose lesson index equals lessonIndex, or null. A timetable that is
     * found must have a non-null slot list, or the loop throws.
     */
    public SchoolTime getSchoolTime(String timeTableId, int lessonIndex) {
        SchoolTimeTable schoolTimeTable = getSchoolTimeTable(timeTableId);
        if (schoolTimeTable != null) {
            List<SchoolTime> schoolTimes = schoolTimeTable.getSchoolTimes();
            for (SchoolTime schoolTime : schoolTimes) {
                if (schoolTime.getLessonIndex() == lessonIndex) {
                    return schoolTime;
                }
            }
        }
        return null;

    }


    public String getLearnPeriod() {
        return learnPeriod;
    }

    public void setLearnPeriod(String learnPeriod) {
        this.learnPeriod = learnPeriod;
    }

    public Lesson getLesson() {
        return lesson;
    }

    public void setLesson(Lesson lesson) {
        this.lesson = lesson;
    }

    public int getMaxLessonNum() {
        return maxLessonNum;
    }

    public void setMaxLessonNum(int maxLessonNum) {
        this.maxLessonNum = maxLessonNum;
    }

    public List<SchoolTimeTable> getSchoolTimeTables() {
        return schoolTimeTables;
    }

    public void setSchoolTimeTables(List<SchoolTimeTable> schoolTimeTables) {
        this.schoolTimeTables = schoolTimeTables;
    }

    public int getSchoolWeekNum() {
        return schoolWeekNum;
    }

    public void setSchoolWeekNum(int schoolWeekNum) {
        this.schoolWeekNum = schoolWeekNum;
    }

    public List<String> getOtherLessonNameList() {
        return otherLessonNameList;
    }

    public void setOtherLessonNameList(List<String> otherLessonNameList) {
        this.otherLessonNameList = otherLessonNameList;
    }
}
