/*
 * Builds the node list for the time area content panel from data fetched through a controller.
 * loadData empties the shared list. It then adds one TimeFlowISNode for each time card in the
 * slide range and one TFFestivalNode for each festival in the festival range. Each node is bound
 * to a render built from the stored view size and time scale. getData returns that same list, so
 * its contents change on the next loadData call, and without a controller both fetches give empty
 * lists.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 消息时间线内容区数据加载器
 */
public class TimeAreaContentDataLoader implements TAINDataLoader{

	private Logger logger = OriLog.getLogger(TimeAreaContentDataLoader.class);

	/**
	 * Synchronized list that loadData fills and getData returns as is; callers that keep nodes
	 * across loads must copy them.
	 */
	private List<OTimeAreaINode> nodes;

	private int viewHeight, viewWidth;

	private int timeScale;

	/**
	 * Filter lists keyed by filter type; addFilterCondition replaces any list already stored under
	 * the same key.
	 */
	private Map<String, List<Object>> conditionMap;
	
	private TAINController mController;

	public TimeAreaContentDataLoader() {

	}

	public TimeAreaContentDataLoader(int viewWidth, int viewHeight, int timeScale) {

		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.timeScale = timeScale;
		nodes = Collections.synchronizedList(new ArrayList<OTimeAreaINode>());
		conditionMap = new HashMap<String, List<Object>>();

	}
	
	
	public void setController(TAINController controller){
		mController = controller;
	}
	
	
	/**
	 * Clearing first makes each call a full replacement, with card nodes listed before festival
	 * nodes. Cards are skipped unless both slide dates are set, but festivals are always
	 * requested, and null bounds pass unchanged to the controller.
	 */
	@Override
	public synchronized void loadData(Date dtSlideStart, Date dtSlideEnd, Date festivalsStart, Date festivalsEnd) {
		nodes.clear();

		if (dtSlideStart != null && dtSlideEnd != null) {

			loadTimeFlowISDate(dtSlideStart, dtSlideEnd);
		}

		loadFestivalsDate(festivalsStart, festivalsEnd);


	}

	private void loadTimeFlowISDate(Date dtSlideStart, Date dtSlideEnd) {
		// One render instance is shared by every card node built in this call.
		AbstractTAINodeRender renderex4is = new TimeFlowISRenderEx(viewWidth, viewHeight, timeScale);
		List<TimeCard> icals = (mController != null)? mController.doFetchToDoData(dtSlideStart, dtSlideEnd) : new ArrayList<TimeCard>();
		
		if(icals != null){
			for (TimeCard ical : icals) {
				TimeFlowISNode node = new TimeFlowISNode();
				node.setId(ical.getIsid());
				node.setTfId(ical.getId());
				node.setCid(ical.getTpid());
				node.setPipsid(ical.getPipsid());
				node.setTitle(ical.getTitle());
				node.setStartDate(ical.getStart());
				node.setStartType(ical.getStartTimeType());
				node.setEndDate(ical.getEnd());
				node.setEndType(ical.getEndTimeType());
				// Every card node gets priority "1" and is made non-draggable below, overriding
				// the node constructor's draggable default.
				node.setPriority("1");
				node.setCategories(ical.getInfocat());
				node.setAddress(ical.getAddress());
				node.setCompleted(ical.getCompleted());
				node.setSrcType(ical.getSrcType());
				node.setSrcChannel(ical.getSrcChannel());
				node.setSource(ical.getSource());
				// Anchor cards get both the anchor flag and the past-anchor display type; other
				// cards keep the NONE type set by the node constructor.
				if (ical.getAnchor()) {
					node.setAnchor(true);
				}
				// set node background
				if(ical.getAnchor()) {
					node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE);
				}
				// 设置 type 
				node.setTfisType(ical.getType());
				// 设置 draggable
				node.setDraggable(false);
				// 设置 render
				if(node.getEndDate() != null) {
					node.setRender(renderex4is);
				} else {
					node.setRender(renderex4is);
				}
				// set type, create_time, update_time, labelPersonName, section
				node.setCalendarType(ical.getCalendarType());
				node.setOrigin(ical.getOrigin()); 
				node.setCreateTime(ical.getCreateTime());
				node.setUpdateTime(ical.getUpdateTime());
				node.setLabelPersonName(ical.getLabelPersonName());
				node.setSection(ical.getSection());

				nodes.add(node);

			}
		
		}

		
	}

	private void loadFestivalsDate(Date dtSlideStart, Date dtSlideEnd) {

		// Festival nodes share one render built from the view height and time scale only.
		AbstractTAINodeRender render4fs = new TFFestivalRender(viewHeight, timeScale);
		List<TimeFlowFestivals> festivals = (mController != null)? mController.doFetchFestivalsDate(dtSlideStart, dtSlideEnd, timeScale) : new ArrayList<TimeFlowFestivals>();
		
		// A null result adds no festivals and leaves the card nodes already added in place.
		if (festivals == null) {
			return;
		}

		
		for (TimeFlowFestivals fs : festivals) {

			TFFestivalNode node = new TFFestivalNode();
			node.setFlag(false);
			node.setFestivals(fs);
			node.setRender(render4fs);
			nodes.add(node);
		}

	}

	@Override
	public synchronized List<OTimeAreaINode> getData() {

		return nodes;
	}

	public Map<String, List<Object>> getConditionMap() {

		return conditionMap;
	}

	public void addFilterCondition(String filterType, List<Object> Condition) {
		conditionMap.put(filterType, Condition);
	}

}
