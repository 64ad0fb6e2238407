/*
 * Builds the canvas node list for a time window. Each load clears the list, then adds one IS node
 * per to-do item and then one festival node per festival, so IS nodes always precede festivals.
 * Both fetches go through the controller; without one they yield empty lists and the canvas stays
 * empty. loadData and getData synchronize on the loader and the list is a synchronized wrapper.
 * getData returns the live list, so holders see every later reload.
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
 * 画布内容<i>Panel</i>数据加载器
 */
public class TimeAreaContentDataLoader implements TAINDataLoader {

    private Logger logger = OriLog.getLogger(TimeAreaContentDataLoader.class);
    /**
     * 画布中元素列表。多线程安全的。
     */
    private List<OTimeAreaINode> nodes;

    /**
     * 可显示区域高度
     */
    private int viewHeight;

    /**
     * 可显示区域宽度
     */
    private int viewWidth;

    /**
     * 时间刻度
     */
    private int timeScale;

    /**
     * 过滤条件表
     */
    private Map<String, List<Object>> conditionMap;

    /**
     * 日历面板控制器
     */
    private TAINController mController;

    /**
     * Ctor&nbsp;&middot;&nbsp;无参构造器
     */
    public TimeAreaContentDataLoader() {
    }

    /**
     * Only this constructor creates the node list and condition map.
     */
    public TimeAreaContentDataLoader(int viewWidth, int viewHeight, int timeScale) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.timeScale = timeScale;

        // 多线程安全
        nodes = Collections.synchronizedList(new ArrayList<OTimeAreaINode>());

        conditionMap = new HashMap<String, List<Object>>();
    }

    /**
     * Until this is called, every load produces no nodes.
     */
    public void setController(TAINController controller) {
        this.mController = controller;
    }

    /**
     * Clearing first drops the previous window's nodes; a null result from either fetch just skips
     * that kind of node.
     */
    @Override
    public synchronized void loadData(Date dtSlideStart, Date dtSlideEnd) {

        /*
         * 清空画布列表
         */
        nodes.clear();

        loadTimeFlowISDate(dtSlideStart, dtSlideEnd);

        loadFestivalsDate(dtSlideStart, dtSlideEnd);
    }

    /**
     * Nodes without an end date share one render instance, while each node with an end date gets
     * its own TimeFlowISRenderEx.
     */
    private void loadTimeFlowISDate(Date dtSlideStart, Date dtSlideEnd) {

            // 创建画布列表ISNode渲染模式，可以根据需要替换
        AbstractTAINodeRender render4is = new TimeFlowISRender(viewWidth, viewHeight, timeScale);

        // 取得列表数据
        List<TimeFlowIS> icals = mController != null ?
                mController.doFetchToDoData(dtSlideStart, dtSlideEnd) : new ArrayList<TimeFlowIS>();

        // A null list adds no IS nodes but still lets loadData go on to the festivals.
        if(icals == null){
            return;
        }

        // 构造ISNode
        for(TimeFlowIS ical : icals){

            TimeFlowISNode node = new TimeFlowISNode();

            // id
            node.setId(ical.getISID());
            // classid
            node.setCid(ical.getTPID());
            // title
            node.setTitle(ical.getTITLE());
            // 起始时间
            node.setStartDate(ical.getSTARTTIME());
            // 结束时间
            node.setEndDate(ical.getENDTIME());
            // 优先级
            node.setPriority("1");
            // 分类
            node.setCategories(ical.getInfocat());
            // 地址
            node.setAddress(ical.getLabeladdress());
            // 源类型
            node.setSrcType(ical.getSrcType());
            // 源渠道
            node.setSrcChannel(ical.getSrcChannel());

            // Nodes not flagged as past anchors keep the node's default display type.
            if (ical.isPastAnchor()) {
                node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE);
            }
            // 事件类型
            node.setTfisType(ical.getTYPE());
            // 节点不可拖拽
            node.setDraggable(false);
            /*
             * 有结束时间的节点使用扩展渲染器
             */
            if(node.getEndDate() !=  null){
                AbstractTAINodeRender renderex4is = new TimeFlowISRenderEx(viewWidth, viewHeight, timeScale);
                node.setRender(renderex4is);
            }else
                node.setRender(render4is);

            nodes.add(node);
        }
    }

    /**
     * One festival render instance is shared by all festival nodes of this load.
     */
    private void loadFestivalsDate(Date dtSlideStart, Date dtSlideEnd) {

        // 创建节日节点渲染模式，可以根据需要替换
        AbstractTAINodeRender render4fs = new TFFestivalRender( viewHeight, timeScale);

        // 取得列表数据
        List<TimeFlowFestivals> festivals = mController != null ?
                mController.doFetchFestivalsDate(dtSlideStart, dtSlideEnd, timeScale) : new ArrayList<TimeFlowFestivals>();

        if(festivals == null){
            return;
        }

        // 构造节日节点
        for(TimeFlowFestivals fs : festivals){

            TFFestivalNode node = new TFFestivalNode();
            // 标志
            node.setFlag(false);
            // 数据
            node.setFestivals(fs);
            // 渲染对象
            node.setRender(render4fs);
            // 列表添加
            nodes.add(node);

        }

    }

    /**
     * Iterating the returned synchronized list still needs the caller to synchronize on the list
     * itself, as Collections.synchronizedList requires.
     */
    @Override
    public synchronized List<OTimeAreaINode> getData() {
        return nodes;
    }

    public Map<String, List<Object>> getConditionMap() {
        return conditionMap;
    }

    /**
     * A second call with the same filter type replaces the earlier list.
     */
    public void addFilterCondition(String filterType, List<Object> Condition) {
        this.conditionMap.put(filterType, Condition);
    }

}
