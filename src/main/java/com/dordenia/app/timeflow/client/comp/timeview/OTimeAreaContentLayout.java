/*
 * Lays out timeline nodes into three layers above the time axis: a high row of markers, a middle
 * area where overlapping cards are stacked upward, and a low group that is only split into past
 * and future buckets here. Each layout call stores the geometry and dates, derives pixels per
 * minute, clears the previous lists and computes the layer baselines. It then sorts the caller's
 * nodes and distributes them by priority, groups the middle nodes into overlap blocks, splits
 * blocks that are too tall, and writes sizes and positions back onto the nodes. All intermediate
 * lists are instance state reused across calls, so layouts run one at a time through the
 * synchronized methods.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode.NodeDisplayType;
import com.dordenia.app.timeflow.client.comp.interfaces.TimeAreaContentLayout;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 时间轴内容区域布局操作类
 * <p>
 * 描述：用于对时间轴内容区域的布局
 */
public class OTimeAreaContentLayout implements TimeAreaContentLayout {

    // 内部管理节点的总数量
    private int curr_size = 0;

    /**
     * Content area size in pixels, stored by each layout call. The width sets the
     * pixels-per-minute density and the height sets the layer baselines.
     */
    private int width;

    private int height;

    public OTimeAreaContentLayout() {
        super();
        init();
    }

    // 时间轴展示的开始时间和结束时间
    private Date dtStart;
    private Date dtEnd;

    // 视图展示的开始时间、结束时间
    private Date viewStart;
    private Date viewEnd;

    // 视图展示的开始时间、结束时间(暂时用于重要节点显示)
    private Date viewEnd_temp;

    // 用户注册时间
    private Date regTime;

    // 高层展示区域节点块区域存放Map
    private Map<Integer, List<OTimeAreaINode>> highBlockAreaMap;

    // 中层展示区域节点块区域存放List
    private List<List<OTimeAreaINode>> middleBlockAreaList;

    // 低层展示区域节点块区域存放Map(第一个列表为前期，第二个为近期)
    private Map<Integer, List<OTimeAreaINode>> lowBlockAreaMap;

    // 高层展示OTimeAreaINode列表
    private List<OTimeAreaINode> highNodeList;

    // 中层展示OTimeAreaINode列表
    private List<OTimeAreaINode> middleNodeList;

    // 低层展示OTimeAreaINode列表
    private List<OTimeAreaINode> lowNodeList;

    // 展示密度
    private Double timeDensity;

    // 高层展示区域基准高度
    private int highBaseY;

    // 中层展示区域基准高度
    private int middleBaseY;

    private UIAdapterUtil adapter;

    /**
     * Horizontal gap between successive high-layer markers that lie past viewEnd; read once in
     * init.
     */
    private int stepWidth;

    /**
     * Number of cards that fit in the middle area at the default step. Set by initField and
     * compared with block sizes in calcMoveUpValue and splitBlock.
     */
    private int max;

    /**
     * Smallest y a stacked middle card may take, which is the top limit of the middle area.
     */
    private int middleMaxY;

    /**
     * Default vertical step between stacked middle cards.
     */
    private int defaultMoveUpValue;

    /**
     * Vertical room between middleBaseY and middleMaxY.
     */
    private int dispHeight;

    /**
     * Granularity passed to layout. At 50400 or more, cards shrink to a third of the card width
     * and use the circle diameter as their height.
     */
    private long timeGranular;

    /**
     * 初始化操作
     */
    private void init() {
        this.adapter = UIAdapterUtil.getInstance();

        this.stepWidth = this.adapter.getLocalBaseSize("TIMEFLOW_LAYOUT_FESTIVALS_FUTURE_WIDTH");
        // These collections are created once and only cleared by initDataCollections on each
        // layout, so nodes from an earlier call do not carry into the next.
        this.highBlockAreaMap = new HashMap<Integer, List<OTimeAreaINode>>();
        this.middleBlockAreaList = new ArrayList<List<OTimeAreaINode>>();
        this.lowBlockAreaMap = new HashMap<Integer, List<OTimeAreaINode>>();

        this.highNodeList = new ArrayList<OTimeAreaINode>();
        this.middleNodeList = new ArrayList<OTimeAreaINode>();
        this.lowNodeList = new ArrayList<OTimeAreaINode>();
    }

    /**
     * 布局方法
     * <p>
     * 描述：以时间轴的开始和结束时间作为视图展示的开始和结束时间进行布局
     * 
     * @param tfdl 节点数据列表
     * @param width 内容区域宽度
     * @param height 内容区域高度
     * @param start 时间轴开始时间
     * @param end 时间轴结束时间
     * @param timeGranular 时间粒度
     */
    public synchronized void layout(final List<OTimeAreaINode> tfdl, final Integer width, final Integer height,
            final Date start, final Date end, final long timeGranular) {
        // Uses the whole timeline span as the view, so the view edges map to x = 0 and to about x
        // = width.
        layout(tfdl, width, height, start, end, start, end, timeGranular);

    }

    /**
     * 布局方法
     * <p>
     * 描述：同上面布局方法相同，但单独指定视图展示的开始和结束时间
     * 
     * @param tfdl
     * @param width
     * @param height
     * @param start
     * @param end
     * @param viewStart
     * @param viewEnd
     */
    public synchronized void layout(final List<OTimeAreaINode> tfdl, final Integer width, final Integer height,
            final Date start, final Date end, final Date viewStart, final Date viewEnd, final long timeGranular) {
        // Every helper below reads these fields, and the steps run in a fixed order. The density
        // must exist before any x is computed. The lists must be cleared before they are refilled.
        // The baselines must be set before initField, called from initBlockAreaMap, derives
        // middleMaxY and max from them.
        this.width = width;
        this.height = height;

        this.dtStart = start;
        this.dtEnd = end;

        this.viewStart = viewStart;
        this.viewEnd = viewEnd;

        this.timeGranular = timeGranular;

        this.regTime = PipsUserManageService.getInstance().getCurrentUser().getRegDate();

        // 首先计算展示密度
        calculateTimeDensity();

        // 初始化数据结构
        initDataCollections();

        // 计算三层面基准Y值
        calculateBaseY();

        // 计算显示部分节点
        initPriorityNodeList(tfdl);

        // 计算分块内容
        initBlockAreaMap();

        // 计算显示位置
        if (this.middleNodeList.size() > 0) {
            // Middle blocks are sorted ascending by start date, with TFComparator's tie rules,
            // because a card's index inside its block decides how high it is stacked.
            for (List<OTimeAreaINode> list : this.middleBlockAreaList) {
                Collections.sort(list, new TFComparator());
            }

            middleCalculatePosition();
        }
        // High nodes keep the latest-first order set by initPriorityNodeList. Low nodes are only
        // bucketed here and get no position.
        if (this.highNodeList.size() > 0) {
            highCalculatePosition();
        }

    }

    /**
     * 中层位置
     */
    private void middleCalculatePosition() {

        // Gives the x of the view's left and right edges: minutes from dtStart times pixels per
        // minute. With density 0.5, a view starting 600 minutes after dtStart begins at x = 300.
        // Spanning nodes are clipped to these edges.
        Long start_Diff = OriDate.dateDiff(this.dtStart, this.viewStart, Calendar.MINUTE);
        Long end_Diff = OriDate.dateDiff(this.dtStart, this.viewEnd, Calendar.MINUTE);
        Double pos_StartView = this.timeDensity * start_Diff;
        Double pos_EndView = this.timeDensity * end_Diff;

        for (List<OTimeAreaINode> list : this.middleBlockAreaList) {
            int blockCount = list.size();

            // One vertical step per block, chosen from its size: the default step while the block
            // fits max cards, otherwise the display height spread over the gaps.
            int offset = calcMoveUpValue(blockCount);

            // Counts spanning nodes pinned to the left edge on the baseline. They take no stack
            // level, so later cards use i - temp.
            int temp = 0;

            for (int i = 0; i < list.size(); i++) {
                OTimeAreaINode node = list.get(i);

                // 计算显示大小
                if (timeGranular >= 50400L) {
                    // At large granularity a card becomes a circle-sized shape a third of the card
                    // width wide; otherwise it gets full card size.
                    node.setSize(ResourceUtil.CARD_WIDTH / 3, ResourceUtil.LARGE_SCALE_CIRCLE_DIAMETER);
                } else {
                    node.setSize(ResourceUtil.CARD_WIDTH, ResourceUtil.CARD_HEIGHT);
                }

                Long diff = null;
                Double x = null;

                // Nodes of tfisType 3 or 5 become a two-point span: a start point and an end point
                // at the same y.
                if (checkIsProcessISNode(node)) {
                    TimeFlowISNode _node = (TimeFlowISNode) node;
                    List<Point> locations = new ArrayList<>();

                    // A span that began before viewStart and continues past it is pinned at the
                    // left view edge on the baseline instead of being stacked. A span starting
                    // exactly at viewStart is not before it, so it takes the normal path.
                    if (_node.getStartDate().before(this.viewStart) && _node.getEndDate().after(this.viewStart)) {
                        locations.add(new Point(pos_StartView.intValue(), this.middleBaseY));
                        temp++;
                    } else {
                        diff = OriDate.dateDiff(this.dtStart, node.getStartDate(), Calendar.MINUTE);
                        x = this.timeDensity * diff;

                        // Stacks upward one step per earlier card in the block, never above
                        // middleMaxY. With middleBaseY 500, step 40, i = 2 and temp = 0, y is 420.
                        // A computed y of 100 with middleMaxY 120 is raised to 120.
                        int tmpY = this.middleBaseY - (i - temp) * offset;
                        if (tmpY < this.middleMaxY) tmpY = this.middleMaxY;
                        locations.add(new Point(x.intValue(), tmpY));
                    }

                    // End points past viewEnd are clipped to the right view edge.
                    if (_node.getEndDate().after(this.viewEnd)) {
                        locations.add(new Point(pos_EndView.intValue(), locations.get(0).y));

                    } else {
                        Long enddiff = OriDate.dateDiff(this.dtStart, _node.getEndDate(), Calendar.MINUTE);
                        Double end = this.timeDensity * enddiff;
                        locations.add(new Point(end.intValue(), locations.get(0).y));
                    }

                    _node.setLocations(locations);

                } else {
                    diff = OriDate.dateDiff(this.dtStart, node.getStartDate(), Calendar.MINUTE);
                    x = this.timeDensity * diff;

                    int tmpY = this.middleBaseY - (i - temp) * offset;
                    if (tmpY < this.middleMaxY) tmpY = this.middleMaxY;
                    node.setLocation(x.intValue(), tmpY);

                }
            }
        }
    }

    /**
     * 高层位置
     */
    private void highCalculatePosition() {
        Long end_Diff = OriDate.dateDiff(this.dtStart, this.viewEnd, Calendar.MINUTE);
        Double pos_EndView = this.timeDensity * end_Diff;

        int offset = this.adapter.getLocalBaseSize("TIMEFLOW_LAYOUT_FESTIVALS_FUTURE_HEIGHT");
        for (int i = 0; i < this.highNodeList.size(); i++) {
            OTimeAreaINode node = this.highNodeList.get(i);

            // Markers beyond viewEnd cannot sit at their time, so they are lined up leftward from
            // the right view edge, one stepWidth apart and raised by the future height. Because
            // the list is latest-first, these markers come first and their i runs 0, 1, 2 without
            // gaps. The furthest one lands nearest the edge: with an edge of 1000 and stepWidth
            // 50, i = 0 sits at 950 and i = 1 at 900.
            if (node.getStartDate().after(this.viewEnd)) {
                node.setLocation(pos_EndView.intValue() - (i + 1) * this.stepWidth, this.highBaseY - offset);
            } else {
                Long diff = OriDate.dateDiff(this.dtStart, node.getStartDate(), Calendar.MINUTE);
                Double x = this.timeDensity * diff;
                node.setLocation(x.intValue(), this.highBaseY);
            }
        }
    }

    /**
     * 初始化块区域Map
     */
    private void initBlockAreaMap() {
        // initField must run first. splitBlock and calcMoveUpValue rely on the max, dispHeight and
        // defaultMoveUpValue it sets, and those need middleBaseY.
        initField();

        ArrayList<OTimeAreaINode> block = new ArrayList<>();
        List<List<OTimeAreaINode>> tempBlocks = new ArrayList<>();

        tempBlocks.add(block);

        // middleNodeList is latest-first, so walking it backwards visits nodes in ascending start
        // order. Each node is compared with the last one added to the current block, so a chain of
        // close cards joins one block even when its two ends are far apart.
        for (int i = middleNodeList.size() - 1; i >= 0; i--) {
            OTimeAreaINode node = this.middleNodeList.get(i);
            // A node starting before viewStart always gets a block of its own. A fresh empty block
            // is opened after it so the next node cannot join it.
            if (node.getStartDate().before(viewStart)) {
                if (block.isEmpty()) {
                    block.add(node);
                } else {
                    block = new ArrayList<>();
                    block.add(node);
                    tempBlocks.add(block);
                }

                block = new ArrayList<>();
                tempBlocks.add(block);
            } else {
                if (block.isEmpty()) {
                    block.add(node);
                } else {
                    if (isOverlap(block.get(block.size() - 1), node)) {
                        block.add(node);
                    } else {
                        block = new ArrayList<>();
                        block.add(node);
                        tempBlocks.add(block);
                    }
                }
            }
        }

        // Skips the empty blocks left by the loop above; any other block may be split into several
        // if it is too tall.
        for (List<OTimeAreaINode> tempBlock : tempBlocks) {
            if (tempBlock.isEmpty()) {
                continue;
            } else {
                middleBlockAreaList.addAll(splitBlock(tempBlock));
            }
        }

        // 暂时处理节点
        Map<String, TimeFlowISNode> futherNodes = new HashMap<>();
        Map<String, TimeFlowISNode> pastNodes = new HashMap<>();
        List<TimeFlowISNode> deleteNodes = new ArrayList<>();

        // For low nodes of tfisType 3 or 5, or tfisType 1 with the "[2003]" category, only one
        // node per id is kept in each direction. Future anchors keep the earliest start and past
        // ones keep the latest; on equal starts the first one seen stays. For example, future
        // nodes with one id starting at minute 500 and then at minute 300: the first is stored,
        // then replaced by the second and deleted. Other low nodes are never deduplicated.
        for (int i = 0; i < this.lowNodeList.size(); i++) {
            if (this.lowNodeList.get(i) instanceof TimeFlowISNode) {
                TimeFlowISNode tmp_node = (TimeFlowISNode) lowNodeList.get(i);
                if ((tmp_node.getTfisType() == 3) || (tmp_node.getTfisType() == 5)
                        || ((tmp_node.getTfisType() == 1) && tmp_node.getCategories().contains("[2003]"))) {
                    if (NodeDisplayType.FUTURE_ANCHOR_NODE.equals(tmp_node.getNodeDisplayType())) {
                        TimeFlowISNode tfNode = futherNodes.get(tmp_node.getId());

                        if ((tfNode != null) && !tfNode.getStartDate().after(tmp_node.getStartDate())) {
                            deleteNodes.add(tmp_node);
                        } else {
                            futherNodes.put(tmp_node.getId(), tmp_node);

                            if (tfNode != null) {
                                deleteNodes.add(tfNode);
                            }
                        }
                    } else {
                        TimeFlowISNode tfNode = pastNodes.get(tmp_node.getId());

                        if ((tfNode != null) && !tfNode.getStartDate().before(tmp_node.getStartDate())) {
                            deleteNodes.add(tmp_node);
                        } else {
                            pastNodes.put(tmp_node.getId(), tmp_node);

                            if (tfNode != null) {
                                deleteNodes.add(tfNode);
                            }
                        }
                    }
                }
            }
        }

        // remove(Object) drops the first element equal to each chosen node.
        for (TimeFlowISNode node : deleteNodes) {
            this.lowNodeList.remove(node);
        }

        futherNodes.clear();
        futherNodes = null;
        pastNodes.clear();
        pastNodes = null;
        deleteNodes.clear();
        deleteNodes = null;

        // Bucket 1 holds future anchors and bucket 0 holds all other low nodes. A bucket key
        // exists only if some node falls into it.
        for (OTimeAreaINode node : lowNodeList) {
            int blockIndex = 0;
            if (NodeDisplayType.FUTURE_ANCHOR_NODE.equals(node.getNodeDisplayType())) {
                blockIndex = 1;
            } else {
                blockIndex = 0;
            }

            if (this.lowBlockAreaMap.containsKey(blockIndex)) {
                this.lowBlockAreaMap.get(blockIndex).add(node);
            } else {
                ArrayList<OTimeAreaINode> tmpList_low = new ArrayList<OTimeAreaINode>();
                tmpList_low.add(node);
                this.lowBlockAreaMap.put(blockIndex, tmpList_low);
            }
        }
    }

    /**
     * 判断两个节点是否重叠
     * 
     * @param first
     * @param secondToJu
     * @return
     */
    private boolean isOverlap(OTimeAreaINode first, OTimeAreaINode secondToJu) {
        // Two cards overlap when the pixel distance between their start points is at most the card
        // width plus 2 percent, or a third of the width at large granularity. With density 0.5 and
        // width 120, the threshold is 122.4 px: starts 200 minutes apart (100 px) overlap, while
        // starts 300 minutes apart (150 px) do not.
        Long gap = OriDate.dateDiff(first.getStartDate(), secondToJu.getStartDate(), Calendar.MINUTE);
        Double gappx = gap * this.timeDensity;
        int node_width = ResourceUtil.CARD_WIDTH;
        if (timeGranular >= 50400L) {
            node_width = node_width / 3;
        }
        Double temp = node_width * 1.02;
        if (gappx <= temp) {
            return true;
        }

        return false;
    }

    /**
     * Derives the middle-area stacking limits for the current granularity and baseline;
     * calculateBaseY must already have set middleBaseY.
     */
    private void initField() {
        int screen_height;

        // 要考虑超过大展示卡片情况
        int node_title_height = 0;
        if (timeGranular >= 50400L) {
            int node_height = ResourceUtil.LARGE_SCALE_CIRCLE_DIAMETER;
            node_title_height = node_height + ResourceUtil.CARD_BORDER_SIZE * 2;
            // The default step is the circle diameter plus two borders at large granularity, or a
            // third of the card height plus two borders otherwise. Three spacings are then added
            // in both cases.
            this.defaultMoveUpValue = node_title_height + ResourceUtil.SPACE * 3;
        } else {
            int node_height = ResourceUtil.CARD_HEIGHT;
            node_title_height = node_height / 3 + ResourceUtil.CARD_BORDER_SIZE * 2;
            this.defaultMoveUpValue = node_title_height + ResourceUtil.SPACE * 3;
        }

        BufferedImage futureIcon = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
                "/timeflow/content/future/futureButton.png");
        // The top limit sits below the future button image: 30 plus the image height plus two
        // spacings.
        this.middleMaxY = 30 + futureIcon.getHeight() + ResourceUtil.SPACE * 2;

        this.dispHeight = this.middleBaseY - this.middleMaxY;
        screen_height = this.dispHeight;

        // Counts the cards that fit at the default step, plus one because the first card sits on
        // the baseline without a step. With dispHeight 300 and step 40 this gives 300 / 40 + 1 =
        // 8.
        this.max = screen_height / defaultMoveUpValue + 1;
    }

    /**
     * Returns the vertical step for a stack of cardNumber cards. Up to max cards it is the default
     * step; beyond that, dispHeight is shared among cardNumber - 1 gaps with a floor of 1 px. With
     * dispHeight 300, max 8 and 11 cards the step is 300 / 10 = 30. The cardNumber == 1 guard only
     * matters when max is below 1, and it avoids dividing by zero.
     */
    private int calcMoveUpValue(int cardNumber) {

        int screen_height = this.dispHeight;

        if (cardNumber > max) {
            if (cardNumber == 1) {
                return defaultMoveUpValue;
            }
            int retVal = screen_height / (cardNumber - 1);
            if (retVal <= 0) {
                retVal = 1;
            }

            return retVal;
        } else {
            return defaultMoveUpValue;
        }
    }

    /**
     * Splits a block that reaches max cards into consecutive sub-blocks that are stacked
     * separately, recursing on the remainder; smaller blocks come back whole. The sub-blocks are
     * subList views backed by the given list, not copies.
     */
    private List<List<OTimeAreaINode>> splitBlock(List<OTimeAreaINode> block) {
        List<List<OTimeAreaINode>> results = new ArrayList<>();

        if (block.size() < max) {
            results.add(block);
            return results;
        }

        int node_height = ResourceUtil.CARD_HEIGHT;
        if (timeGranular >= 50400L) {
            node_height = ResourceUtil.LARGE_SCALE_CIRCLE_DIAMETER;
        }

        OTimeAreaINode first = block.get(0);
        OTimeAreaINode last = null;

        int splitIndex = -1;

        // The first node overlaps itself with a zero gap, so the first i that fails the overlap
        // test against block[0] is at least 1, and block[i - 1] exists. Each such i is a candidate
        // split point.
        for (int i = 0; i < block.size(); i++) {
            if (!isOverlap(first, block.get(i))) {
                int moveUpValue = calcMoveUpValue(i);
                last = block.get(i - 1);

                // Walks the nodes from i on that still overlap block[i - 1]. Here h is the height
                // a second stack of j - i + 1 cards would reach and number is how many first-stack
                // steps that covers. The split holds only while block[number] lies inside the
                // first part and does not overlap block[j]; node height 60, steps 40, i = 5 and j
                // - i = 2 give h = 140 and number = 3. The first node past the overlap run
                // confirms the split, while a failed check drops this i and the outer loop tries
                // the next one.
                for (int j = i; j < block.size(); j++) {
                    if (isOverlap(last, block.get(j))) {
                        int tmpMoveUpValue = calcMoveUpValue(j - i + 1);
                        int h = node_height + ((j - i) * tmpMoveUpValue);
                        int number = h / moveUpValue;

                        if ((number < i) && !isOverlap(block.get(number), block.get(j))) {
                            splitIndex = i;
                        } else {
                            splitIndex = -1;
                            break;
                        }
                    } else {
                        splitIndex = i;
                        break;
                    }
                }

                if ((splitIndex > 0) && (splitIndex < block.size())) {
                    break;
                }
            }
        }

        // Without a usable split point the block stays whole, even though it holds max or more
        // cards.
        if ((splitIndex > 0) && (splitIndex < block.size())) {
            results.add(block.subList(0, splitIndex));
            results.addAll(splitBlock(block.subList(splitIndex, block.size())));
        } else {
            results.add(block);
        }

        return results;
    }

    /**
     * 初始化显示优先级列表(同时确认显示类型)
     * 
     * @param nodeList 节点列表
     */
    private synchronized void initPriorityNodeList(List<OTimeAreaINode> nodeList) {
        // Locks the caller's list while sorting it in place, latest start first, and distributing
        // it into the high, middle and low lists, which inherit that order.
        synchronized (nodeList) {
            // 首先对该数组进行排序
            Collections.sort(nodeList, new CalendarComparator());

            // 高、中、低的阀值(按比例)
            Long viewRange = OriDate.dateDiff(this.viewStart, this.viewEnd, Calendar.MINUTE);
            // viewRange becomes a quarter of the view span in minutes, used three times over for
            // the threshold below.
            viewRange = viewRange / 4;

            viewEnd_temp = new Date();

            // 最右边
            viewEnd_temp = OriDate.dateAdd(viewEnd_temp, Calendar.MINUTE, viewRange.intValue() * 3);

            // Priority "1" nodes are placed by time. Those starting past viewEnd_temp drop to the
            // low layer as future anchors, and those between viewEnd and that limit enter no list.
            // Past ones enter the low layer only if they are already past anchors and otherwise
            // enter no list. The rest overlap the view and go to the middle layer. Priority "2"
            // always goes low, and any other priority, null included, goes high only when it
            // starts after viewStart.
            for (OTimeAreaINode node : nodeList) {
                String priority = node.getPriority();
                // 判断超出右边边缘部分的高显示
                if ("1".equals(priority)) {
                    // 对未来的节点进行判断
                    if (node.getStartDate().after(this.viewEnd)) {
                        // 该判断视图的右侧临界值viewEnd_temp用于标识迁移到低节点的时间重要节点
                        if (node.getStartDate().after(this.viewEnd_temp)) {
                            // 优先级降低==>迁移到低显示层
                            node.setPriority("2");
                            node.setNodeDisplayType(NodeDisplayType.FUTURE_ANCHOR_NODE);

                            this.lowNodeList.add(node);
                        }
                    } else if ((null != node.getEndDate()) && node.getEndDate().before(this.viewStart)
                            || ((null == node.getEndDate()) && node.getStartDate().before(this.viewStart))) {
                        if ((node.getNodeDisplayType().equals(NodeDisplayType.PAST_ANCHOR_NODE))) {
                            node.setPriority("2");
                            this.lowNodeList.add(node);
                            continue;
                        }
                    } else {
                        // 节点显示优先级到达中层
                        if (!NodeDisplayType.PAST_ANCHOR_NODE.equals(node.getNodeDisplayType())) {
                            // A past anchor keeps its type even in the middle layer.
                            node.setNodeDisplayType(NodeDisplayType.CURRENT_VIEW_NODE);
                        }
                        this.middleNodeList.add(node);
                    }
                } else if ("2".equals(priority)) {
                    this.lowNodeList.add(node);

                } else {
                    // A high-layer candidate starting at or before viewStart is left out of every
                    // list.
                    if (node.getStartDate().after(this.viewStart)) {
                        if (node.getStartDate().after(this.viewEnd)) {
                            node.setNodeDisplayType(NodeDisplayType.FUTURE_ANCHOR_NODE);
                        } else {
                            node.setNodeDisplayType(NodeDisplayType.CURRENT_VIEW_NODE);
                        }

                        this.highNodeList.add(node);
                    }
                }
            }
        }
    }

    /**
     * 初始化数据集合对象
     */
    private void initDataCollections() {
        this.highBlockAreaMap.clear();
        this.middleBlockAreaList.clear();
        this.lowBlockAreaMap.clear();

        this.highNodeList.clear();
        this.middleNodeList.clear();
        this.lowNodeList.clear();
    }

    /**
     * 计算三层面区域基准值
     */
    private void calculateBaseY() {
        // Each baseline lies at a smaller y than the one below it. The time axis block height is
        // taken off the content height, the high row sits above that, and the middle baseline sits
        // above the high row by three configured sizes.
        int baseY = this.height - this.adapter.getLocalBlockParams("TIMEFLOW.TIME_AXIS").height;
        this.highBaseY = baseY - this.adapter.getLocalBaseSize("TIMEFLOW_LAYOUT_FESTIVALS_NORMAL_HEIGHT");
        this.middleBaseY = this.highBaseY
                - this.adapter.getLocalBaseSize("TIMEFLOW_LAYOUT_FESTIVALS_FUTURE_HEIGHT")
                - this.adapter.getLocalBaseSize("TIMEFLOW_LAYOUT_CARD_HEIGHT")
                - this.adapter.getLocalBaseSize("TF_COMMON_CARD_HEIGHT");

    }

    /**
     * 计算块区域索引值
     * 
     * @param standard
     * @param target
     * @return
     */
    private int calculateBlockIndex(Double standard, Double target) {
        if ((target < standard) && (target % standard != 0)) {
            return (int) ((target / standard) - 1);
        } else {
            return (int) (target / standard);
        }
    }

    /**
     * 计算展示密度
     */
    private void calculateTimeDensity() {
        Long total = OriDate.dateDiff(this.dtStart, this.dtEnd, Calendar.MINUTE);
        // Pixels per minute over the whole timeline, not just the view. A width of 1000 over 14400
        // minutes gives about 0.0694, so a node 2880 minutes after dtStart lands at x = 200. A
        // zero-minute span yields Infinity or NaN, since this is double division.
        this.timeDensity = this.width * 1.0 / total;
    }

    /**
     * 获取时间密度
     * <p>
     * 描述：获取时间密度
     * 
     * @return
     */
    public Double getTimeDensity() {
        return this.timeDensity;
    }

    /**
     * 节点优先级比较器
     */
    static class CalendarComparator implements Comparator {
        /**
         * Orders nodes latest start first.
         */
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            OTimeAreaINode p1 = (OTimeAreaINode) object1; // 强制转换
            OTimeAreaINode p2 = (OTimeAreaINode) object2;
            return p2.getStartDate().compareTo(p1.getStartDate());
        }
    }

    /**
     * True for TimeFlowISNodes of tfisType 3 or 5, which the middle layer draws as start-to-end
     * spans.
     */
    private boolean checkIsProcessISNode(OTimeAreaINode node) {
        if ((node instanceof TimeFlowISNode)
                && ((((TimeFlowISNode) node).getTfisType() == 3) || (((TimeFlowISNode) node).getTfisType() == 5))) {
            return true;
        }

        return false;
    }

    static class TFComparator implements Comparator<OTimeAreaINode> {
        /**
         * Sorts ascending by start date. On equal starts between two TimeFlowISNodes, startType 0
         * comes first, and within startType 0 the earlier createTime comes first. Among other
         * start types, tfisType 5 comes first, and two nodes of type 5 are ordered by section.
         */
        public int compare(OTimeAreaINode o1, OTimeAreaINode o2) {// 实现接口中的方法
            if (o1.getStartDate().equals(o2.getStartDate())) {
                if ((o1 instanceof TimeFlowISNode) && (o2 instanceof TimeFlowISNode)) {
                    TimeFlowISNode node1 = (TimeFlowISNode) o1;
                    TimeFlowISNode node2 = (TimeFlowISNode) o2;

                    if (node1.getStartType() == node2.getStartType()) {
                        if (node1.getStartType() == 0) {
                            Date createTime1 = node1.getCreateTime();
                            Date createTime2 = node2.getCreateTime();

                            if ((createTime1 != null) && (createTime2 != null)) {
                                return node1.getCreateTime().compareTo(node2.getCreateTime());
                            } else {
                                return -1;
                            }
                        } else {
                            if ((node1.getTfisType() == 5) && (node2.getTfisType() == 5)) {
                                if ((node1.getSection() != null) && (node2.getSection() != null)) {
                                    return node1.getSection().compareTo(node2.getSection());
                                } else {
                                    return -1;
                                }
                            } else {
                                if (node2.getTfisType() == 5) {
                                    return 1;
                                } else if (node1.getTfisType() == 5) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            }
                        }
                    } else {
                        if (node2.getStartType() == 0) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                } else {
                    return -1;
                }
            } else {
                return o1.getStartDate().compareTo(o2.getStartDate());
            }
        }
    }
}
