/*
 * Carries the same period, window, granularity and new-area values as TimeAxisChangeEvent, fixed
 * at construction and exposed only through getters. It extends ChangeEvent directly rather than
 * TimeAxisChangeEvent, so an instanceof check for one type does not match the other.
 */
package com.dordenia.app.timeflow.client.comp.timeaxis;

import java.util.Date;

import javax.swing.event.ChangeEvent;

/**
 * 时间轴改变事件;
 */
public class TimeAxisLightChangeEvent extends ChangeEvent {
	//时间轴周期开始日期
	private Date dtTimePeriodStart;

	//时间轴周期结束日期
	private Date dtTimePeriodEnd;

	//时间轴窗口开始日期
	private Date dtTimeWindowStart;

	//时间轴窗口结束日期
	private Date dtTimeWindowEnd;

	//当前时间刻度;
	private Long lTimeGranular;

	// 是不是变化了时间区域参数
	private Boolean isNewTimeArea;

	/**
	 * Dates are kept by reference and no argument is checked, so null values pass straight through
	 * to the getters.
	 */
	public TimeAxisLightChangeEvent(
		Object source,
		Date dtTimePeriodStart,
		Date dtTimePeriodEnd,
		Date dtTimeWindowStart,
		Date dtTimeWindowEnd,
		Long lTimeGranular,
		Boolean isNewTimeArea) {
		super(source);
		this.dtTimePeriodEnd = dtTimePeriodEnd;
		this.dtTimePeriodStart = dtTimePeriodStart;
		this.dtTimeWindowStart = dtTimeWindowStart;
		this.dtTimeWindowEnd = dtTimeWindowEnd;
		this.lTimeGranular = lTimeGranular;
		this.isNewTimeArea = isNewTimeArea;
	}

	public Date getDtTimePeriodEnd() {
		return dtTimePeriodEnd;
	}

	public Date getDtTimePeriodStart() {
		return dtTimePeriodStart;
	}

	public Date getDtTimeWindowEnd() {
		return dtTimeWindowEnd;
	}

	public Date getDtTimeWindowStart() {
		return dtTimeWindowStart;
	}

	public Long getlTimeGranular() {
		return lTimeGranular;
	}

	public Boolean getIsNewTimeArea() {
		return isNewTimeArea;
	}

}
