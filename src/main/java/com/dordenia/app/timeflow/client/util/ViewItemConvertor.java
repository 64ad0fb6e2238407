/*
 * Turns stored time cards and festival records into view nodes for the time-flow display. Each
 * overload of convertData builds one node from one entity, and the list helpers map each element
 * through it in input order. No state is shared between calls.
 */
package com.dordenia.app.timeflow.client.util;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;

import java.util.ArrayList;
import java.util.List;

public class ViewItemConvertor {
    /**
     * Copies the card's fields onto a new node; priority is always "1" and the node is never
     * draggable, whatever the card holds.
     */
    public static TimeFlowISNode convertData(TimeCard card){
        TimeFlowISNode node = new TimeFlowISNode();
        node.setId(card.getIsid());
        node.setTfId(card.getId());
        node.setCid(card.getTpid());
        node.setPipsid(card.getPipsid());
        node.setTitle(card.getTitle());
        node.setStartDate(card.getStart());
        // The old start and old end start out equal to the current start and end.
        node.setOldStart(card.getStart());
        node.setStartType(card.getStartTimeType());
        node.setEndDate(card.getEnd());
        node.setOldEnd(card.getEnd());
        node.setEndType(card.getEndTimeType());
        node.setPriority("1");
        node.setCategories(card.getInfocat());
        node.setAddress(card.getAddress());
        node.setCompleted(card.getCompleted());
        node.setSrcType(card.getSrcType());
        node.setSrcChannel(card.getSrcChannel());
        node.setSource(card.getSource());
        // A null deleted value on the card becomes false, so the node's delete flag is always set.
        if(card.getDeleted()!=null){
            node.setDelete(card.getDeleted());
        }else{
            node.setDelete(false);
        }
        // When the card is not an anchor, the anchor flag and display type are left at the node's
        // defaults.
        if (card.getAnchor()) node.setAnchor(true);
        if (card.getAnchor()) node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE);
        node.setCycleInfo(card.getCycle());
        node.setTfisType(card.getType());
        node.setDraggable(false);
        node.setCalendarType(card.getCalendarType());
        node.setOrigin(card.getOrigin());
        node.setColor(card.getColor());
        node.setCreateTime(card.getCreateTime());
        node.setUpdateTime(card.getUpdateTime());
        // 标记人员
        node.setLabelPersonName(card.getLabelPersonName());
        //经办人
        node.setDestpersonname(card.getDestPersonName());
        // 时间段信息
        node.setSection(card.getSection());
        // The node name comes from the card's categories, not from its title.
        node.setNodeName(TimeFlowServiceUtils.getNodeName(card.getInfocat(), false));
        return node;
    }
    /**
     * A festival becomes a one-day node: start and end are both the festival date, and the whole
     * entity is attached to the node.
     */
    public static TFFestivalNode convertData(TimeFlowFestivals festival){
        TFFestivalNode node = new TFFestivalNode();
        node.setFlag(false);
        node.setStartDate(festival.getDate());
        node.setEndDate(festival.getDate());
        node.setFestivals(festival);
        return node;
    }
    /**
     * Returns a new list of the same size and order; an empty input gives an empty list.
     */
    public static List<TimeFlowISNode> convertCardData(List<TimeCard> cards){
        List<TimeFlowISNode> nodes = new ArrayList<>();
        for(TimeCard card: cards){
            nodes.add(convertData(card));
        }
        return nodes;
    }
    /**
     * Same mapping for festivals, one node per record in input order.
     */
    public static List<TFFestivalNode> convertFestivalData(List<TimeFlowFestivals> festivals){
        List<TFFestivalNode> nodes = new ArrayList<>();
        for(TimeFlowFestivals festival: festivals){
            nodes.add(convertData(festival));
        }
        return nodes;
    }
}
