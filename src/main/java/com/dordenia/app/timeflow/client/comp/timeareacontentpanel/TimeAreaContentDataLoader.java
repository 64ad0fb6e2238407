/*
 * Builds the list of timeline nodes for one view. loadData clears the shared node list, then asks
 * the controller for time cards in the slide range and for festivals in the festival range. Each
 * result is wrapped in a node whose render is sized from the view dimensions and time scale.
 * getData hands out that same list, so the next loadData clears what earlier callers hold. A
 * filter map filled by addFilterCondition is kept alongside.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.AbstractTAINodeRender;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TimeAreaContentDataLoader implements TAINDataLoader {

	private Logger logger = OriLog.getLogger(TimeAreaContentDataLoader.class);
	private List<OTimeAreaINode> nodes;
	private int viewHeight;
	private int viewWidth;
	private int timeScale;
	private Map<String, List<Object>> conditionMap;

	private TAINController mController;

	public TimeAreaContentDataLoader() {
	}

	public TimeAreaContentDataLoader(int viewWidth, int viewHeight, int scale) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.timeScale = scale;
		// The list is wrapped so element access is synchronized, and loadData and getData also
		// lock on the loader itself.
		nodes = Collections.synchronizedList(new ArrayList<OTimeAreaINode>());

		conditionMap = new HashMap<String, List<Object>>();
	}

	public void setController(TAINController controller) {
		this.mController = controller;
	}

	@Override
	public synchronized void loadData(Date dtSlideStart, Date dtSlideEnd,
			Date festivalsStart, Date festivalsEnd) {
		nodes.clear();
		if (dtSlideStart != null && dtSlideEnd != null) {
			// Cards load only when both slide dates are set, while festivals are requested
			// regardless, with whatever dates were passed.
			loadTimeFlowISDate(dtSlideStart, dtSlideEnd);
		}
		loadFestivalsDate(festivalsStart, festivalsEnd);
	}

	private void loadTimeFlowISDate(Date dtSlideStart, Date dtSlideEnd) {
		// One render instance is shared by every card node built in this pass.
		AbstractTAINodeRender renderex4is = new TimeFlowISRenderEx(viewWidth,
				viewHeight, timeScale);
		// With no controller the result is an empty list, so no cards are added, and a null from
		// the controller skips cards entirely.
		List<TimeCard> icals = mController != null ? mController
				.doFetchToDoData(dtSlideStart, dtSlideEnd)
				: new ArrayList<TimeCard>();
		if (icals == null) {
			return;
		}
		for (TimeCard ical : icals) {
			TimeFlowISNode node = new TimeFlowISNode();
			// The node id comes from getIsid, while getId goes to tfId.
			node.setId(ical.getIsid());
			node.setTfId(ical.getId());
			node.setCid(ical.getTpid());
			node.setTitle(ical.getTitle());
			node.setStartDate(ical.getStart());
			node.setEndDate(ical.getEnd());
			node.setPriority("1");
			node.setCategories(ical.getInfocat());
			node.setAddress(ical.getAddress());
			node.setSrcType(ical.getSrcType());
			node.setSrcChannel(ical.getSrcChannel());
			node.setSource(ical.getSource());
			if (Boolean.TRUE.equals(ical.getAnchor())) {
				node.setAnchor(true);
			}
			// Anchor cards get PAST_ANCHOR_NODE, and other cards keep the NONE type set by the
			// node constructor.
			if (Boolean.TRUE.equals(ical.getAnchor())) {
				node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE);
			}
			node.setTfisType(ical.getType());
			// Overrides the constructor default of true, so loaded cards cannot be dragged.
			node.setDraggable(false);
			if (node.getEndDate() != null) {
				node.setRender(renderex4is);
			} else {
				node.setRender(renderex4is);
			}
			node.setCalendarType(ical.getCalendarType());
			node.setOrigin(ical.getOrigin());
			nodes.add(node);
		}
	}

	private void loadFestivalsDate(Date dtSlideStart, Date dtSlideEnd) {
		// Festival renders take only height and scale, not view width.
		AbstractTAINodeRender render4fs = new TFFestivalRender(viewHeight,
				timeScale);

		List<TimeFlowFestivals> festivals = mController != null ? mController
				.doFetchFestivalsDate(dtSlideStart, dtSlideEnd, timeScale)
				: new ArrayList<TimeFlowFestivals>();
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
		// A second call with the same filterType replaces the earlier list.
		conditionMap.put(filterType, Condition);
	}
}
