/*
 * Keeps the editable list of lessons for one timetable group and tells Swing ChangeListeners
 * whenever that list changes. Each change to a lesson (adding, merging, removing) or to the
 * reference data (school timetables, week count) sets the dirty flag and fires one shared
 * ChangeEvent. Lowering the school week count trims each lesson time's weeks to the new limit and
 * drops any time or lesson left empty. Replacing the timetable list points each lesson time at a
 * timetable that still exists. Callers read isDirty and reset it with clearDirty or setDirty,
 * which fire no event.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.datastore.util.DataStoreUtil;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LessonGroupModel {
    /**
     * Lesson order is insertion order; a replaced lesson keeps its slot, and lookups match on id
     * or local title.
     */
    private List<Lesson> lessons;

    private List<SchoolTimeTable> schoolTimeTables;

    private int maxLessonNum;

    private int schoolWeekNum;

    private String learnPeriod;

    /**
     * Set by every mutation that fires an event; cleared only through clearDirty or setDirty.
     */
    private boolean dirty;

    /**
     * Starts at 1 in the constructor; the model itself never reads it.
     */
    private int row;

    private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    /**
     * One event instance, created once with this model as its source, is reused for every
     * notification.
     */
    private ChangeEvent event;

    private List<PropertyChangeListener> propertyListeners;

    public LessonGroupModel() {
        this.lessons = new ArrayList<Lesson>();
        this.event = new ChangeEvent(this);
        this.row = 1;
    }

    /**
     * Replaces the lesson with the same id in place, otherwise appends it, so ids stay unique.
     * Stored lessons must have a non-null id because their getId() is the receiver of equals.
     */
    public void addLesson(Lesson lesson) {
        boolean ret = false;
        if (this.lessons != null) {
            for (int i = 0; i < this.lessons.size(); i++) {
                if (this.lessons.get(i).getId().equals(lesson.getId())) {
                    this.lessons.set(i, lesson);
                    ret = true;
                    break;
                }
            }

            // ArrayList.add returns true, so the dirty flag and the event follow both the replace
            // path and the append path.
            if (!ret) {
                ret = lessons.add(lesson);
            }

            if (ret) {
                this.dirty = true;

                this.fireChangeEvent();
            }
        }
    }

    /**
     * Finds the first stored lesson whose local title equals the incoming one and appends all the
     * incoming lesson's times to it. Times are not de-duplicated. If no title matches, the
     * incoming lesson is not added and no event fires.
     */
    public void mergeLesson(Lesson lesson) {
        Lesson ln = null;
        if (this.lessons != null && !this.lessons.isEmpty()) {
            for (Lesson l : this.lessons) {
                if (l.getLocalTitle().equals(lesson.getLocalTitle())) {
                    ln = l;
                    break;
                }
            }
        }

        if (ln != null) {
            for (LessonTime time : lesson.getLessonTimes()) {
                ln.getLessonTimes().add(time);
            }

            this.dirty = true;
            this.fireChangeEvent();
        }
    }

    /**
     * Linear search by id; returns the first match, or null when the list is empty or nothing
     * matches.
     */
    public Lesson getLesson(String id) {
        Lesson lesson = null;
        if (this.lessons != null && !this.lessons.isEmpty()) {
            for (Lesson ln : this.lessons) {
                if (ln.getId().equals(id)) {
                    lesson = ln;
                    break;
                }
            }
        }

        return lesson;
    }

    /**
     * Removes only the first lesson with this id and returns whether one was found; the event
     * fires only on success.
     */
    public boolean removeLesson(String id) {
        boolean ret = false;
        if (this.lessons != null && !this.lessons.isEmpty()) {
            for (int i = 0; i < this.lessons.size(); i++) {
                if (this.lessons.get(i).getId().equals(id)) {
                    this.lessons.remove(i);
                    ret = true;
                    break;
                }
            }

            if (ret) {
                this.dirty = true;

                this.fireChangeEvent();
            }
        }

        return ret;
    }

    /**
     * Treats the last entry of each time's lessonIndex as that time's end and returns the largest
     * end above the given limit, or null if none exceeds it. Example with limit 8 and indices
     * {3,4}, {9,10}, {7,9}: ends are 4, 10 and 9, so it returns 10.
     */
    public Integer getOccupyLessonNum(int maxLessonNum) {
        Integer it = null;
        if (this.lessons != null) {
            for (Lesson lesson : this.lessons) {
                List<LessonTime> times = lesson.getLessonTimes();
                if (times != null) {
                    for (LessonTime time : times) {
                        int[] lessonIndex = time.getLessonIndex();
                        if (lessonIndex != null && lessonIndex.length > 0) {
                            int end = lessonIndex[lessonIndex.length - 1];
                            if (end > maxLessonNum) {
                                // it stays null until the first end beyond the limit is found,
                                // which lets null mean nothing exceeds the limit.
                                if (it == null || it.intValue() < end) {
                                    it = end;
                                }
                            }
                        }
                    }
                }
            }
        }

        return it;
    }

    /**
     * Runs in two passes. The first keeps only weeks up to schoolWeekNum in each lesson time and
     * deletes times left without weeks. The second deletes lessons left without times. Example:
     * with 16 weeks, {1,15,17} becomes {1,15} and {17,18} is removed.
     */
    private void changeSchoolWeekNum() {
        boolean change = false;
        if (this.lessons != null) {
            //清理大于最大周数的课程周
            for (int i = 0; i < this.lessons.size(); i++) {
                List<LessonTime> times = this.lessons.get(i).getLessonTimes();
                if (times != null) {
                    List<Integer> list = new ArrayList<Integer>();
                    for (int j = 0; j < times.size(); j++) {
                        list.clear();

                        int[] lessonWeeks = times.get(j).getLessonWeeks();
                        if (lessonWeeks != null && lessonWeeks.length > 0) {
                            for (int k = 0; k < lessonWeeks.length; k++) {
                                // Weeks are compared as 1-based numbers against the inclusive
                                // limit.
                                if (lessonWeeks[k] <= this.schoolWeekNum) {
                                    list.add(lessonWeeks[k]);
                                }
                            }

                            if (list.isEmpty()) {
                                times.remove(j);
                                // Stepping j back after remove(j) keeps the loop on the element
                                // that moved into slot j.
                                j--;
                                change = true;
                            } else {
                                // Copies the kept weeks into a new int array, because the list is
                                // reused for the next time.
                                int[] array = new int[list.size()];
                                for (int k = 0; k < list.size(); k++) {
                                    array[k] = list.get(k);
                                }
                                times.get(j).setLessonWeeks(array);
                            }
                        } else {
                            // A time with a null or empty week array is removed as well.
                            times.remove(j);
                            j--;
                            change = true;
                        }
                    }
                }
            }

            //清理课程周全部被移除的课程
            for (int i = 0; i < this.lessons.size(); i++) {
                // A lesson whose times list is null counts as empty here too; i-- keeps the index
                // aligned after each removal.
                List<LessonTime> times = this.lessons.get(i).getLessonTimes();
                if (times == null || times.isEmpty()) {
                    this.lessons.remove(i);
                    i--;
                    change = true;
                }
            }
        }

        if (change) {
            this.dirty = true;
            this.fireChangeEvent();
        }
    }

    /**
     * With no timetables, it blanks every non-empty timetable id. Otherwise, any time whose id is
     * blank or not among the given tables is reassigned to the first table's id. Example: tables A
     * and B; times with ids A, C and "" end up as A, A and A.
     */
    private void changeSchoolTimeTable(List<SchoolTimeTable> schoolTimeTables) {
        boolean change = false;
        if (this.lessons != null && !this.lessons.isEmpty()) {
            boolean isEmpty = false;
            // A null list and an empty list are handled the same way.
            if (schoolTimeTables == null || schoolTimeTables.isEmpty()) {
                isEmpty = true;
            }
            for (Lesson lesson : this.lessons) {
                List<LessonTime> lessonTimes = lesson.getLessonTimes();
                if (lessonTimes != null && !lessonTimes.isEmpty()) {
                    for (LessonTime time : lessonTimes) {
                        if (isEmpty) {
                            String schoolTimeTableId = time.getSchoolTimeTableId();
                            if (schoolTimeTableId != null && !schoolTimeTableId.isEmpty()) {
                                time.setSchoolTimeTableId("");
                                change = true;
                            }
                        } else {
                            String id = time.getSchoolTimeTableId();
                            // Whitespace-only ids count as unset and go to the else branch, which
                            // assigns the first table.
                            if (id != null && !id.trim().isEmpty()) {
                                boolean hasTable = false;

                                for (SchoolTimeTable table : schoolTimeTables) {
                                    if (id.equals(table.getId())) {
                                        hasTable = true;
                                    }
                                }

                                // get(0) is safe here because isEmpty was false, so the list has
                                // at least one table.
                                if (!hasTable) {
                                    //设置为第一个作息时间表时间
                                    time.setSchoolTimeTableId(schoolTimeTables.get(0).getId());
                                    change = true;
                                }
                            } else {
                                //设置为第一个作息时间表时间
                                time.setSchoolTimeTableId(schoolTimeTables.get(0).getId());
                                change = true;
                            }
                        }
                    }
                }
            }
        }

        if (change) {
            this.dirty = true;
            this.fireChangeEvent();
        }
    }

    /**
     * Only creates a Lesson with a fresh global id; it is not added to the list and no event
     * fires.
     */
    public Lesson createDefaultLesson() {
        Lesson lesson = new Lesson();
        lesson.setId(DataStoreUtil.createGlobalID());

        return lesson;
    }

    //获取除当前课程外的课程名称列表
    public List<String> getOtherLessonNameList(String id) {
        List<String> list = new ArrayList<String>();

        if (this.lessons != null && !this.lessons.isEmpty()) {
            for (Lesson lesson : this.lessons) {
                String title = lesson.getLocalTitle();
                // Blank titles and the lesson with the given id are left out; stored lessons need
                // non-null ids.
                if (title != null && !title.trim().isEmpty() && !lesson.getId().equals(id)) {
                    list.add(title);
                }
            }
        }

        return list;
    }

    public void addChangeListener(ChangeListener l) {
        this.listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        this.listeners.remove(l);
    }

    /**
     * Listeners are called in registration order on the caller's thread.
     */
    private void fireChangeEvent() {
        for (ChangeListener l : this.listeners) {
            l.stateChanged(this.event);
        }
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Neither this nor clearDirty notifies listeners.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    /**
     * Replaces the list reference without setting dirty or firing an event; passing null disables
     * most other methods, which guard on a null list.
     */
    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    public String getLearnPeriod() {
        return learnPeriod;
    }

    public void setLearnPeriod(String learnPeriod) {
        this.learnPeriod = learnPeriod;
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

    /**
     * Stores the list, then reconciles every lesson time's timetable id against it through
     * changeSchoolTimeTable.
     */
    public void setSchoolTimeTables(List<SchoolTimeTable> schoolTimeTables) {
        this.schoolTimeTables = schoolTimeTables;

        // With no timetables, it also sets beforeRemindMinutes to -1 on every time before the ids
        // are cleared. This loop reads this.lessons directly, so the list must not be null.
        if (this.schoolTimeTables == null || this.schoolTimeTables.isEmpty()) {
            for (Lesson lesson : this.lessons) {
                List<LessonTime> lessonTimes = lesson.getLessonTimes();
                if (lessonTimes != null && !lessonTimes.isEmpty()) {
                    for (LessonTime time : lessonTimes) {
                        time.setBeforeRemindMinutes(-1);
                    }
                }
            }
        }

        this.changeSchoolTimeTable(schoolTimeTables);
    }

    public int getSchoolWeekNum() {
        return schoolWeekNum;
    }

    /**
     * Pruning runs only when the count decreases. Equal or larger values are just stored. Example:
     * going from 20 to 16 strips weeks 17 to 20; going from 16 to 20 changes nothing.
     */
    public void setSchoolWeekNum(int schoolWeekNum) {
        if (schoolWeekNum != this.schoolWeekNum) {
            int oldSchoolWeekNum = this.schoolWeekNum;
            this.schoolWeekNum = schoolWeekNum;
            if (oldSchoolWeekNum > this.schoolWeekNum) {
                this.changeSchoolWeekNum();
            }
        }
    }
}
