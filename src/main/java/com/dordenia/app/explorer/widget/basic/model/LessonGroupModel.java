/*
 * Holds a timetable's lessons together with its school timetables and term week count, and keeps
 * them consistent. Adding, merging or removing lessons, shrinking the week count and reconciling
 * timetables each mark the model dirty and notify ChangeListeners with one shared ChangeEvent.
 * setSchoolWeekNum trims lesson weeks beyond the new limit and drops emptied entries, and
 * setSchoolTimeTables reassigns each lesson time's timetable id. Callers read isDirty and reset it
 * with clearDirty or setDirty.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.datastore.util.DataStoreUtil;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LessonGroupModel {

	private List<Lesson> lessons;
	private List<SchoolTimeTable> schoolTimeTables;
	/**
	 * This value is only stored; getOccupyLessonNum takes its limit as a parameter instead.
	 */
	private int maxLessonNum;
	private int schoolWeekNum;
	private String learnPeriod;
	
	private boolean dirty;
	//编辑行号
	private int row;
	
	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	
	/**
	 * Created once in the constructor and reused for every notification, with this model as its
	 * source.
	 */
	private ChangeEvent event;
	private List<PropertyChangeListener> propertyListeners;
	
	public LessonGroupModel() {
		lessons = new ArrayList<Lesson>();
		event = new ChangeEvent(this);
		// Rows are counted from 1.
		row = 1;
	}
	
	/**
	 * Replaces the lesson with the same id in place, or appends the lesson; ids must be non-null.
	 * Because List.add returns true, every call on a non-null list sets dirty and fires an event,
	 * while after setLessons(null) the call does nothing.
	 */
	public void addLesson(Lesson lesson) {
		//添加时覆盖相同ID
		boolean ret = false;
		if(lessons != null) {
			for(int i=0;i<lessons.size();i++) {
				if(lessons.get(i).getId().equals(lesson.getId())) {
					lessons.set(i, lesson);
					ret = true;
					break;
				}
			}
			if(!ret) {
				ret = lessons.add(lesson);
			}
			if(ret) {
				dirty = true;
				this.fireChangeEvent();
			}
		}
	}
	
	/**
	 * Appends the incoming lesson's times to the first stored lesson with the same local title.
	 * The incoming lesson itself is not stored, and without a match nothing changes or fires.
	 */
	public void mergeLesson(Lesson lesson) {
		//合并只能发生在相同的课程名之间
		Lesson ln = null;
		if(lessons != null && !lessons.isEmpty()) {
			for(Lesson l : lessons) {
				if(l.getLocalTitle() != null && l.getLocalTitle().equals(lesson.getLocalTitle())) {
					ln = l;
					break;
				}
			}
		}
		if(ln != null) {
			for(LessonTime time : lesson.getLessonTimes()) {
				ln.getLessonTimes().add(time);
			}
			dirty = true;
			this.fireChangeEvent();
		}
		
	}
	
	public Lesson getLesson(String id) {
		Lesson lesson = null;
		if(lessons == null || (lessons != null && lessons.isEmpty())) {
			return lesson;
		}
		for(Lesson ln : lessons) {
			if(ln.getId().equals(id)) {
				lesson = ln;
				break;
			}
		}
		return lesson;
	}
	
	/**
	 * Removes only the first lesson with this id, and fires an event only when a lesson was
	 * removed.
	 */
	public boolean removeLesson(String id) {
		boolean ret = false;
		if(lessons == null || (lessons != null && lessons.isEmpty())) {
			return ret;
		}
		
		for(int i=0;i<lessons.size();i++) {
			if(lessons.get(i).getId().equals(id)) {
				lessons.remove(i);
				ret = true;
				break;
			}
		}
		if(ret) {
			dirty = true;
			this.fireChangeEvent();
		}
		return ret;
	}
	
	/**
	 * Returns the largest final lesson index that exceeds the given limit, or null when none does:
	 * with limit 8 and times ending at 6, 10 and 9, it returns 10. Only the last element of each
	 * index array is examined.
	 */
	public Integer getOccupyLessonNum(int maxLessonNum)
	{
		Integer it = null;
		if(lessons == null) return it;
		for(Lesson lesson : lessons)
		{
			List<LessonTime> times = lesson.getLessonTimes();
			if(times != null)
			{
				for(LessonTime time : times)
				{
					int[] lessonIndex = time.getLessonIndex();
					if(lessonIndex != null && lessonIndex.length > 0 && lessonIndex[lessonIndex.length - 1] > maxLessonNum )
					{
						int end = lessonIndex[lessonIndex.length - 1];
						if(it == null || it < end )
						{
							it =  end;
						}
					}
				}
			}
		}
		
		return it;
	}
	
	// 因为开学周发生变动，对lessons中的周次数组校验。<br>
	// 周次的覆盖主要已LessonTime为单位，而不是Lesson，所以逻辑中要做两层处理。
	private void changeSchoolWeekNum()
	{
		// Works on each LessonTime: weeks above schoolWeekNum are dropped, so with 16 weeks [14,
		// 16, 18] becomes [14, 16]. A time left with no weeks, or with none to begin with, is
		// removed. A second pass then removes lessons that have no times, and change makes at most
		// one event fire.
		boolean change = false;
		if(lessons == null) return;
		for(int i = 0; i < lessons.size(); i++)
		{
			
			List<LessonTime> times = lessons.get(i).getLessonTimes();
			if(times != null)
			{
				List<Integer> list = new ArrayList<Integer>();
				for(int j = 0; j < times.size(); j++)
				{
					
					list.clear();
					int[] lessonWeeks = times.get(j).getLessonWeeks();
					if(lessonWeeks != null && lessonWeeks.length > 0)
					{
						// 当lessonWeekNum大于开学周数的时候，修剪lessonWeeks。
						
						for(int k = 0; k < lessonWeeks.length; k++)
						{
							if(lessonWeeks[k] <= schoolWeekNum)
							{
								list.add(lessonWeeks[k]);
							}
						}
						if(list.isEmpty())
						{
							// 如果lessonWeeks为空了，那就下一个LessonTime
							// 因为最外层是Lesson里面的LessonTime数组遍历，所以直接remove一个LessonTime，修改index以保证遍历的连续性。
							times.remove(j);
							j--;
							change = true;
						}
						else
						{
							int[] array = new int[list.size()];
							for(int k = 0; k < list.size(); k++ )
							{
								array[k] = (int)list.get(k);
							}
							times.get(j).setLessonWeeks(array);
							// Only a shorter array counts as a change; writing back an array of
							// the same length does not.
							if(array.length != lessonWeeks.length) {
								change = true;
							}
						}
					}
					else
					{
						// 如果lessonWeeks为空了，那就下一个LessonTime
						// 因为最外层是Lesson里面的LessonTime数组遍历，所以直接remove一个LessonTime，修改index以保证遍历的连续性。
						times.remove(j);
						j--;
						change = true;
					}
					
				}
				
			}

			
		}
		
		// 如果一个lesson里面的lessonTime数组为空了，直接remove该lesson
		for(int i = 0; i < lessons.size(); i++)
		{
			// This pass runs after the first so that it catches lessons emptied there, as well as
			// lessons whose times were null.
			List<LessonTime> times = lessons.get(i).getLessonTimes();
			if(times == null || times.isEmpty())
			{
				lessons.remove(i);
				i--;
				change = true;
			}
		}
		
		if(change) {
			dirty = true;
			this.fireChangeEvent();
		}
	}
	
	/**
	 * With no timetables, every set id is cleared to "". Otherwise, any blank id, or any id
	 * matching no timetable, is pointed at the first timetable. One event fires if any id changed.
	 */
	private void changeSchoolTimeTable(List<SchoolTimeTable> schoolTimeTables)
	{
		boolean change = false;

		if(lessons == null || (lessons != null && lessons.isEmpty())) {
			return;
		}else {
			boolean isEmpty = false;
			if (schoolTimeTables == null || schoolTimeTables.isEmpty()) {
				isEmpty = true;
			}
			
			for(Lesson lesson : lessons) {
				List<LessonTime> lessonTimes = lesson.getLessonTimes();
				if(lessonTimes != null && !lessonTimes.isEmpty()) {
					for(LessonTime time : lessonTimes) {
						if(isEmpty) {
							String schoolTimeTableId = time.getSchoolTimeTableId();
							if(schoolTimeTableId != null && !schoolTimeTableId.isEmpty()) {
								time.setSchoolTimeTableId("");
								change = true;
							}
						}else {
							String id = time.getSchoolTimeTableId();
							if(id == null || id.trim().isEmpty()) {
								time.setSchoolTimeTableId(schoolTimeTables.get(0).getId());
								change = true;
							}else {
								boolean hasTable = false;
								for(SchoolTimeTable table : schoolTimeTables) {
									if(id.equals(table.getId())) {
										hasTable = true;
									}
								}
								if(!hasTable) {
									time.setSchoolTimeTableId(schoolTimeTables.get(0).getId());
									change = true;
								}
							}
						}
					}
				}
			}
		}
		
		if(change) {
			dirty = true;
			this.fireChangeEvent();
		}
	}
	
	/**
	 * The new lesson gets a fresh global id but is not added to the model.
	 */
	public Lesson createDefaultLesson() {
		Lesson lesson = new Lesson();
		lesson.setId(DataStoreUtil.createGlobalID());
		return lesson;
	}
	
	/**
	 * Collects the non-blank titles of every lesson except the one with the given id.
	 */
	public List<String> getOtherLessonNameList(String id){
		List<String> list = new ArrayList<String>();
		if(lessons == null || lessons.isEmpty()) {
			return list;
		}
		for(Lesson lesson : lessons) {
			String title = lesson.getLocalTitle();
			if(title != null && !title.trim().isEmpty()) {
				if(!lesson.getId().equals(id)) {
					list.add(title);
				}
			}
		}
		return list;
	}
	
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}
	
	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}
	
	private void fireChangeEvent() {
		for(ChangeListener listener : listeners) {
			listener.stateChanged(event);
		}
	}

	public boolean isDirty() {
		return dirty;
	}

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
		dirty = false;
	}
	
	public List<Lesson> getLessons() {
		return lessons;
	}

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

	public void setSchoolTimeTables(List<SchoolTimeTable> schoolTimeTables) {
		this.schoolTimeTables = schoolTimeTables;
		// When the timetables are cleared, each lesson time's reminder is set to -1, and lessons
		// must be non-null here. This reset alone does not set dirty; only id changes made by
		// changeSchoolTimeTable do.
		if(this.schoolTimeTables == null || this.schoolTimeTables.isEmpty()) {
			for(Lesson lesson : lessons) {
				List<LessonTime> lessonTimes = lesson.getLessonTimes();
				if(lessonTimes != null && !lessonTimes.isEmpty()) {
					for(LessonTime time : lessonTimes) {
						time.setBeforeRemindMinutes(-1);
					}
				}
			}
		}
		changeSchoolTimeTable(schoolTimeTables);
	}

	public int getSchoolWeekNum() {
		return schoolWeekNum;
	}

	/**
	 * Growing or keeping the week count only stores the new value; lessons are trimmed only when
	 * the count shrinks, for example from 20 to 16.
	 */
	public void setSchoolWeekNum(int schoolWeekNum) {
		if(schoolWeekNum != this.schoolWeekNum) {
			int oldSchoolWeekNum = this.schoolWeekNum;
			this.schoolWeekNum = schoolWeekNum;
			// 如果原schoolNum比新的大，才需要修剪数据
			if(oldSchoolWeekNum > this.schoolWeekNum)
			{
				changeSchoolWeekNum();
			}
		}
	}
	
	/**
	 * Returns the largest final week number across all lesson times, or 0 when there are none; the
	 * result is never null, unlike getOccupyLessonNum.
	 */
	public Integer getOccupySchoolWeekNum()
	{
		Integer it = 0;
		if(lessons == null) return it;
		for(Lesson lesson : lessons)
		{
			List<LessonTime> times = lesson.getLessonTimes();
			if(times != null)
			{
				for(LessonTime time : times)
				{
					int[] lessonWeeks = time.getLessonWeeks();
					if(lessonWeeks != null && lessonWeeks.length > 0)
					{
						int end = lessonWeeks[lessonWeeks.length - 1];
						if(it == null || it < end)
						{
							it = end;
						}
					}
				}
			}
		}
		return it;
	}
}
