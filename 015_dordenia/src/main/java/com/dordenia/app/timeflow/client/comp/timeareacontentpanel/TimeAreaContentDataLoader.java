/*
 * Loads the to-do items and festivals for one visible time window through the controller and turns
 * each into a timeline node that carries a renderer built from the view size and time scale.
 * loadData clears the shared node list, then appends all to-do nodes followed by all festival
 * nodes, so getData returns them in that order. Both loadData and getData are synchronized on the
 * loader, and the list itself is a synchronized wrapper. If no controller has been set, both
 * fetches fall back to empty lists. A separate map stores filter conditions keyed by filter type.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 数据加载器
 */
public class TimeAreaContentDataLoader implements TAINDataLoader{
    private Logger logger = OriLog.getLogger(TimeAreaContentDataLoader.class);

	/**
	 * 所有节点
	 */
	private List<OTimeAreaINode> nodes; 
	/**
	 * 控件宽度
	 */
	private int viewWidth;
	/**
	 * 控件高度
	 */
	private int viewHeight;
	
	/**
	 * Passed to every renderer and to the festival fetch.
	 */
	private int timeScale;
	/**
	 * Maps a filter type to its condition values; this class only stores and returns it.
	 */
	private Map<String, List<Object>> conditionMap;
	private TAINController mController;
	
	public TimeAreaContentDataLoader() {
		super();
	}
	
	
	public TimeAreaContentDataLoader(int viewWidth,int viewHeight,int timeScale) {
		super();
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.timeScale = timeScale;
		// Each add or clear on the wrapper is atomic on its own, while loadData also holds the
		// loader's lock for the whole reload.
		this.nodes = Collections.synchronizedList((new ArrayList<OTimeAreaINode>()));
		conditionMap = new HashMap<String, List<Object>>();
	}


	public void setController(TAINController controller){
		this.mController = controller;
	}
	
	@Override
	public synchronized void loadData(Date dtSlideStart,Date dtSlideEnd) {
		// Clearing first makes a reload replace the previous window's nodes instead of appending
		// to them.
		nodes.clear();
		
		loadTimeFlowISDate(dtSlideStart, dtSlideEnd);
		
		loadFestivalsDate(dtSlideStart, dtSlideEnd);
	}
	
	private void loadTimeFlowISDate(Date dtSlideStart,Date dtSlideEnd){
		// New renderers are created for each load, and one instance of each kind is shared by all
		// to-do nodes of that load.
		AbstractTAINodeRender render4is = new TimeFlowISRender(viewWidth, viewHeight,timeScale); // 待办渲染器
		AbstractTAINodeRender renderex4is = new TimeFlowISRenderEx(viewWidth, viewHeight,timeScale); // 待办时间段渲染器
		// 待办数据
		List<TimeFlowIS> icals =null;
		
		// A null result from the controller is tolerated by the check below, which then adds no
		// to-do nodes.
		icals = mController!=null?mController.doFetchToDoData(dtSlideStart,dtSlideEnd):new ArrayList<TimeFlowIS>();
		
		if(icals!=null){
			for(TimeFlowIS ical:icals){
				TimeFlowISNode node = new TimeFlowISNode();
				node.setId(ical.getISID());
				node.setTfId(ical.getID());
				node.setCid(ical.getTPID());
				node.setTitle(ical.getTITLE());
				node.setStartDate(ical.getSTARTTIME());
				node.setEndDate(ical.getENDTIME());
				// Priority is fixed to "1" whatever the source item holds.
				node.setPriority("1");
				node.setCategories(ical.getInfocat());
				node.setAddress(ical.getLabeladdress());
				node.setSrcType(ical.getSrcType());
				node.setSrcChannel(ical.getSrcChannel());
				node.setSource(ical.getSource());
				// A past-anchor item gets both the anchor flag and the past-anchor display type.
				if(ical.isPastAnchor()){
					node.setAnchor(true);
				}
				if(ical.isPastAnchor()){
				    node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE);
				}
				node.setTfisType(ical.getTYPE());
				node.setDraggable(false);
				// Items with an end date are drawn by the time-span renderer, and items with only
				// a start time by the point renderer.
				if(node.getEndDate() != null){
					node.setRender(renderex4is);
				}else{
					node.setRender(render4is);
				}
				node.setCalendarType(ical.getCalendarType());
				nodes.add(node);
			}
		}
	}

	private void loadFestivalsDate(Date dtSlideStart,Date dtSlideEnd){
		AbstractTAINodeRender render4fs = new TFFestivalRender(viewHeight,timeScale);
		List<TimeFlowFestivals> festivals = mController!=null?mController.doFetchFestivalsDate(dtSlideStart,dtSlideEnd,timeScale):new ArrayList<TimeFlowFestivals>();
		// A null festival list leaves only the to-do nodes loaded.
		if(festivals == null) return;
		for(TimeFlowFestivals fs : festivals){
			TFFestivalNode node = new TFFestivalNode();
			node.setFlag(false);
			node.setFestivals(fs);
			node.setRender(render4fs);
			nodes.add(node);
		}
	}
	
	/**
	 * Returns the live list rather than a copy, so a later loadData clears what the caller holds.
	 */
	@Override
    public synchronized List<OTimeAreaINode> getData() {
		return nodes;
	}


	public Map<String, List<Object>> getConditionMap() {
		return conditionMap;
	}
	
	/**
	 * A second call with the same filter type replaces the earlier condition list.
	 */
	public void addFilterCondition(String filterType,List<Object> Condition){
		conditionMap.put(filterType, Condition);
	}
	
}
