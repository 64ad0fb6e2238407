/*
 * Holds the time-flow view state (granularity, filter ids, view and period dates, and a move
 * time). Granularity and filters start from stored properties. Each setter updates its field under
 * the model's monitor and then calls every registered ChangeListener on the calling thread while
 * that lock is held. The TimeFlowModelChangeEvent it sends carries only the part that changed.
 * Granularity and filter changes are also saved in the background on FixedThreadPool as the
 * "timescale" and "filter" properties.
 */
package com.dordenia.app.timeflow.client.model;

import com.dordenia.app.timeflow.client.comp.timescale.TimeGranularity;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeFlowModel {

	private TimeGranularity granular;
	private List<Integer> filters;

	private Date dtTimeViewStart;
	private Date dtTimeViewEnd;
	private Date dtTimePeriodStart;
	private Date dtTimePeriodEnd;
	Double moveTime;

	/**
	 * Notified in registration order; a listener added twice is called twice, and
	 * removeChangeListener drops only its first occurrence.
	 */
	protected List<ChangeListener> listeners;

	public TimeFlowModel(){
		init();
	}

	private void init(){
		listeners = new ArrayList<ChangeListener>();

		// granular must be non-null before setTimeScope runs, since that method calls
		// granular.getValue().
		granular = TimeFlowUtils.getScaleProperty();
		filters = TimeFlowUtils.getFiltersProperty();
	}

	public synchronized TimeGranularity getGranular() {
		return granular;
	}

	public synchronized void setGranular(TimeGranularity gr) {
		// Reference comparison: passing the current instance sends no event and saves nothing; gr
		// must be non-null because getValue() runs right after assignment.
		if(granular != gr){
			granular = gr;

			fireStateChanged(new TimeFlowModelChangeEvent(this, granular.getValue()));

			FixedThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String value = TimeFlowUtils.transTimeGranularToValue(granular);
					// A null mapping means nothing is written to the property store.
					if(value != null){
						TimeFlowServiceUtils.setProperty(new AppProperty("timescale", value));
					}
				}
			});
		}

	}

	public synchronized List<Integer> getFilters() {
		return new ArrayList<Integer>(filters);
	}

	public synchronized void setFilters(List<Integer> list) {
		List<Integer> old = filters;
		// The event below carries the caller's list rather than the internal one; list must be
		// non-null or addAll throws.
		if(filters == null){
			filters = new ArrayList<Integer>();
		}else{
			filters.clear();
		}
		filters.addAll(list);

		fireStateChanged(new TimeFlowModelChangeEvent(this, list));

		// The snapshot is taken under the lock, so the background save writes exactly the values
		// just notified even if setFilters runs again.
		final List<Integer> saved = new ArrayList<Integer>(filters);

		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				StringBuilder proValue = new StringBuilder();
				// Comma-joined, so [3, 7, 9] is saved as "3,7,9" and an empty list as an empty
				// string.
				for(int i=0;i<saved.size();i++){
					if(i == 0){
						proValue.append(saved.get(i));
					}else{
						proValue.append(",").append(saved.get(i));
					}
				}
				AppProperty property = new AppProperty("filter", proValue.toString());
                
                TimeFlowServiceUtils.setProperty(property);
			}
		});
	}

	public synchronized void setTimeScope(Date dtTimeViewStart,Date dtTimeViewEnd,
			   		Date dtTimePeriodStart, Date dtTimePeriodEnd){
		this.dtTimeViewStart = dtTimeViewStart;
		this.dtTimeViewEnd = dtTimeViewEnd;
		this.dtTimePeriodStart = dtTimePeriodStart;
		this.dtTimePeriodEnd = dtTimePeriodEnd;

		fireStateChanged(new TimeFlowModelChangeEvent(this, dtTimeViewStart,
				dtTimeViewEnd, dtTimePeriodStart, dtTimePeriodEnd, granular.getValue()));
	}

	public synchronized void setMoveTime(Double moveTime) {
		this.moveTime = moveTime;
		fireStateChanged(new TimeFlowModelChangeEvent(this, moveTime));
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	protected void fireStateChanged(ChangeEvent e) {
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}
}
