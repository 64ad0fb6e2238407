/*
 * Change notification sent by TimeFlowModel, carrying whichever slice of model state changed. Each
 * constructor fills a subset of the fields and leaves the others null, so a receiver can tell the
 * kind of change from which getters return non-null values. The window dates correspond to the
 * model's view start and end. No setters exist, so the fields are fixed once the event is built.
 */
package com.dordenia.app.timeflow.client.model;

import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;

public class TimeFlowModelChangeEvent extends ChangeEvent {
	
	private Date dtTimePeriodStart;
	private Date dtTimePeriodEnd;
	private Date dtTimeWindowStart;
	private Date dtTimeWindowEnd;
	/**
	 * Granularity as its numeric value, as produced by TimeGranularity.getValue() in the model.
	 */
	private Long lTimeGranular;
	private List<Integer> filters;
	private Double time;

	/**
	 * The only constructor that sets every field at once.
	 */
	public TimeFlowModelChangeEvent(Object source, Date dtTimeWindowStart,Date dtTimeWindowEnd,
			   		Date dtTimePeriodStart, Date dtTimePeriodEnd,Long lTimeGranular,List<Integer> filters,Double time) {
		super(source);
		this.dtTimePeriodEnd = dtTimePeriodEnd;
		this.dtTimePeriodStart = dtTimePeriodStart;
		this.dtTimeWindowStart = dtTimeWindowStart;
		this.dtTimeWindowEnd = dtTimeWindowEnd;
		this.lTimeGranular = lTimeGranular;
		// Stored by reference, not copied; the model passes the caller's list.
		this.filters = filters;
		this.time = time;
	}
	
	/**
	 * Move-time change; all other fields stay null.
	 */
	public TimeFlowModelChangeEvent(Object source, Double time) {
		super(source);
		this.time = time;
	}
	
	/**
	 * Granularity change only.
	 */
	public TimeFlowModelChangeEvent(Object source, Long lTimeGranular) {
		super(source);
		this.lTimeGranular = lTimeGranular;
	}
	
	/**
	 * Filter change only; the list is shared with whoever built the event.
	 */
	public TimeFlowModelChangeEvent(Object source, List<Integer> filters) {
		super(source);
		this.filters = filters;
	}
	
	/**
	 * Time-scope change as sent by setTimeScope; filters and time stay null.
	 */
	public TimeFlowModelChangeEvent(Object source, Date dtTimeWindowStart,Date dtTimeWindowEnd,
			   		Date dtTimePeriodStart, Date dtTimePeriodEnd,Long lTimeGranular) {
		super(source);
		this.dtTimePeriodEnd = dtTimePeriodEnd;
		this.dtTimePeriodStart = dtTimePeriodStart;
		this.dtTimeWindowStart = dtTimeWindowStart;
		this.dtTimeWindowEnd = dtTimeWindowEnd;
		this.lTimeGranular = lTimeGranular;
	}
	
	public Date getDtTimePeriodStart() {
		return dtTimePeriodStart;
	}

	public Date getDtTimePeriodEnd() {
		return dtTimePeriodEnd;
	}

	public Date getDtTimeWindowStart() {
		return dtTimeWindowStart;
	}

	public Date getDtTimeWindowEnd() {
		return dtTimeWindowEnd;
	}

	public Long getlTimeGranular() {
		return lTimeGranular;
	}

	public List<Integer> getFilters() {
		return filters;
	}
	
	public Double getTime() {
		return time;
	}
}
