package com.dordenia.app.timeflow.data.entity;

/**
 * Links an info snippet to a time card with the occurrence count and the most recent year (timeflow.timecardrelation).
 */
public class TimeCardRelation {

	private String id;
	private String isid;
	private String timecardid;
	private int count;
	private int recentYear;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIsid() {
		return isid;
	}
	public void setIsid(String isid) {
		this.isid = isid;
	}
	public String getTimecardid() {
		return timecardid;
	}
	public void setTimecardid(String timecardid) {
		this.timecardid = timecardid;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getRecentYear() {
		return recentYear;
	}
	public void setRecentYear(int recentYear) {
		this.recentYear = recentYear;
	}
}
