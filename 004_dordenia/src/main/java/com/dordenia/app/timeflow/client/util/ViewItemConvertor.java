/*
 * Turns time-flow entities into view nodes: each TimeCard becomes a TimeFlowISNode and each
 * TimeFlowFestivals becomes a TFFestivalNode. The list versions map every element, in order,
 * through the single-item converters into a new ArrayList. Each call builds fresh nodes from the
 * entity's fields, and no state is shared between calls.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;

import java.util.ArrayList;
import java.util.List;

/**
 * DataItems convertor
 * 
 * */
public class ViewItemConvertor {

	/**
	 * Entity to view object
	 * 
	 * @param timeCard
	 * @return view node of the card
	 */
	public static TimeFlowISNode convertData(TimeCard timeCard) {
		// The node's id is taken from the card's isid, while the card's own id goes into tfId, so
		// the two must not be swapped.
		TimeFlowISNode vo = new TimeFlowISNode();
		vo.setId(timeCard.getIsid());
		vo.setTfId(timeCard.getId());
		vo.setCid(timeCard.getTpid());
		vo.setPipsid(timeCard.getPipsid());
		vo.setTitle(timeCard.getTitle());
		vo.setStartDate(timeCard.getStart());
		// Start and end are each copied into both the current and the old field, so every new node
		// starts with them equal.
		vo.setOldStart(timeCard.getStart());
		vo.setStartType(timeCard.getStartTimeType());
		vo.setEndDate(timeCard.getEnd());
		vo.setOldEnd(timeCard.getEnd());
		vo.setEndType(timeCard.getEndTimeType());
		// Priority is fixed at "1" whatever the card holds.
		vo.setPriority("1");
		vo.setCategories(timeCard.getInfocat());
		vo.setAddress(timeCard.getAddress());
		vo.setCompleted(timeCard.getCompleted());
		vo.setSrcType(timeCard.getSrcType());
		vo.setSrcChannel(timeCard.getSrcChannel());
		vo.setSource(timeCard.getSource());
		// Anchor and the PAST_ANCHOR_NODE display type are set only for anchored cards; other
		// cards keep the node's defaults.
		if (timeCard.getAnchor())
			vo.setAnchor(true);
		if (timeCard.getAnchor())
			vo.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE);
		vo.setCycleInfo(timeCard.getCycle());
		vo.setTfisType(timeCard.getType());
		// Nodes built from cards are never draggable.
		vo.setDraggable(false);
		vo.setCalendarType(timeCard.getCalendarType());
		vo.setOrigin(timeCard.getOrigin());
		vo.setCreateTime(timeCard.getCreateTime());
		vo.setUpdateTime(timeCard.getUpdateTime());
		vo.setLabelPersonName(timeCard.getLabelPersonName());
		vo.setSection(timeCard.getSection());
		return vo;
	}

	/**
	 * A festival becomes a one-day node: start and end both take the festival's date, and the
	 * entity itself is kept on the node.
	 */
	public static TFFestivalNode convertData(TimeFlowFestivals festival) {
		TFFestivalNode vo = new TFFestivalNode();
		vo.setFlag(false);
		vo.setStartDate(festival.getDate());
		vo.setEndDate(festival.getDate());
		vo.setFestivals(festival);

		return vo;
	}

	public static List<TimeFlowISNode> convertCardData(List<TimeCard> timecards) {
		List<TimeFlowISNode> tfis = new ArrayList<TimeFlowISNode>(); 
		// An empty list gives an empty result; a null list throws NullPointerException in the
		// loop.
		for (TimeCard timeCard:timecards)
			tfis.add(convertData(timeCard)); 
		return tfis;
	}

	public static List<TFFestivalNode> convertFestivalData(List<TimeFlowFestivals> festivals) {
			List<TFFestivalNode> nodes = new ArrayList<TFFestivalNode>();
		for (TimeFlowFestivals festival:festivals)
			nodes.add(convertData(festival));
		return nodes;
	}

}
