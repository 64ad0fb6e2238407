/*
 * Computes screen positions for time-flow nodes in three horizontal bands. layout is the entry
 * point. It stores sizes and date ranges, derives pixels per minute from the whole range, and
 * computes the band baselines. It sorts nodes newest first and splits them by priority and date
 * into high, middle and low lists. Overlapping middle nodes are grouped into stacked blocks, then
 * middle and high nodes are placed: x is minutes since dtStart times the density, and y steps
 * upward from a baseline. Low nodes are only deduplicated and grouped by anchor type here. All
 * working state is in fields that are reset on each call, and nodes are changed in place.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TimeAreaContentLayout;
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

public class OTimeAreaContentLayout implements TimeAreaContentLayout {

    private int width;
    private int height;

    private Date dtStart;
    private Date dtEnd;
    private Date viewStart;
    private Date viewEnd;
    /**
     * Cut-off set three quarters of the view span after the current time. Priority-1 nodes
     * starting after viewEnd but not after this cut-off go into no list.
     */
    private Date viewEnd_temp;
    private Date regTime;

    private Map<Integer, List<OTimeAreaINode>> highBlockAreaMap;
    private List<List<OTimeAreaINode>> middleBlockAreaList;
    private Map<Integer, List<OTimeAreaINode>> lowBlockAreaMap;

    private List<OTimeAreaINode> highNodeList;
    private List<OTimeAreaINode> middleNodeList;
    private List<OTimeAreaINode> lowNodeList;

    private int curr_size = 0;
    /**
     * Pixels per minute across dtStart to dtEnd. Every x coordinate is minutes from dtStart times
     * this value.
     */
    private Double timeDensity;

    private int highBaseY;
    private int middleBaseY;
    private int lowBaseY;

    private UIAdapterUtil adapter;

    /**
     * 未来节点默认横向间距
     */
    private final int stepWidth = 70;
    /**
     * How many middle cards fit stacked at defaultMoveUpValue within dispHeight. Blocks of this
     * size or more are split, and larger stacks are compressed.
     */
    private int max;
    /**
     * Smallest y a middle card may take, which keeps stacks below the future button image.
     */
    private int middleMaxY;
    /**
     * Vertical step between stacked middle cards when there is enough room.
     */
    private int defaultMoveUpValue;
    /**
     * Vertical room for middle stacks, from middleMaxY down to middleBaseY.
     */
    private int dispHeight;

    // 一格的时间间隔
    private long timeGranular;

    public OTimeAreaContentLayout() {
        this.init();
    }

    private void init() {
        this.adapter = UIAdapterUtil.getInstance();
        highBlockAreaMap = new HashMap<Integer, List<OTimeAreaINode>>();
        middleBlockAreaList = new ArrayList<List<OTimeAreaINode>>();
        lowBlockAreaMap = new HashMap<Integer, List<OTimeAreaINode>>();
        highNodeList = new ArrayList<OTimeAreaINode>();
        middleNodeList = new ArrayList<OTimeAreaINode>();
        lowNodeList = new ArrayList<OTimeAreaINode>();
    }

    public synchronized void layout(List<OTimeAreaINode> nodes, Integer width,
                                    Integer height, Date start, Date end, long timeGranular) {
        // Passes the full range as the view, so the view edges and the range edges coincide.
        this.layout(nodes, width, height, start, end, start, end, timeGranular);
    }

    public synchronized void layout(List<OTimeAreaINode> nodes, Integer width,
                                    Integer height, Date start, Date end, Date viewStart,
                                    Date viewEnd, long timeGranular) {
        this.width = width;
        this.height = height;
        this.dtStart = start;
        this.dtEnd = end;
        this.viewStart = viewStart;
        this.viewEnd = viewEnd;
        this.timeGranular = timeGranular;

        this.regTime = PipsUserManageService.getInstance().getCurrentUser()
                .getRegDate();

        // The order matters: initBlockAreaMap needs timeDensity for its overlap test and
        // middleBaseY for initField. The blocks must exist before middle positions are computed.
        calculateTimeDensity();

        initDataCollections();
        calculateBaseY();

        // 按优先级添加到高优先级, 中优先级, 低优先级列表
        initPriorityNodeList(nodes);
        // 计算块
        initBlockAreaMap();

        if (lowNodeList.size() > 0) {
        }
        if (middleNodeList.size() > 0) {
            middleCalculatePosition();
        }
        if (highNodeList.size() > 0) {
            highCalculatePosition();
        }
    }

    /**
     * Places middle nodes block by block. x comes from the start time, and y rises one block step
     * per card, clamped at middleMaxY.
     */
    private void middleCalculatePosition() {
        // Converts the view edges to x, so a process node that runs past either edge can be cut
        // there.
        Long start_Diff = OriDate.dateDiff(dtStart, viewStart, Calendar.MINUTE);
        Long end_Diff = OriDate.dateDiff(dtStart, viewEnd, Calendar.MINUTE);
        Double pos_StartView = timeDensity * start_Diff;
        Double pos_EndView = timeDensity * end_Diff;
        for (List<OTimeAreaINode> list : middleBlockAreaList) {
            int blockCount = list.size();
            // One step per block. If the block has more cards than max, the step shrinks so the
            // stack fits dispHeight.
            int offset = calcMoveUpValue(blockCount);
            // for processing node
            int temp = 0;
            for (int i = 0; i < list.size(); i++) {
                OTimeAreaINode node = list.get(i);
                // 如果时间粒度较大
                if (this.timeGranular >= 50400L) {
                    node.setSize(ResourceUtil.CARD_WIDTH / 3,
                            ResourceUtil.LARGE_SCALE_CIRCLE_DIAMETER);
                } else {
                    node.setSize(ResourceUtil.CARD_WIDTH,
                            ResourceUtil.CARD_HEIGHT);
                }
                Long diff = null;
                Double x = null;
                if (checkIsProcessISNode(node)) {
                    TimeFlowISNode _node = (TimeFlowISNode) node;
                    List<Point> locations = new ArrayList<Point>();
                    // A process node already running at viewStart is pinned to the left edge on
                    // the baseline. temp is raised so the later cards in this block stack as if it
                    // took no level.
                    if (_node.getStartDate().before(viewStart)
                        && _node.getEndDate().after(viewStart)) {
                        locations.add(new Point(pos_StartView.intValue(),
                                middleBaseY));
                        temp++;
                    } else {
                        diff = OriDate.dateDiff(dtStart, node.getStartDate(), Calendar.MINUTE);
                        x = timeDensity * diff;
                                // Each later card sits one step higher, meaning a smaller y. With
                                // middleBaseY 400, step 40 and i - temp = 2, y is 320, unless that
                                // is above middleMaxY.
                                int tmpY = middleBaseY - (i - temp) * offset;
                        // 避免折返区域
                        if (tmpY < this.middleMaxY) {
                            tmpY = this.middleMaxY;
                        }
                        locations.add(new Point(x.intValue(), tmpY));
                    }
                    // The end point takes the start point's y, so the process draws as a
                    // horizontal span; it is cut at the view's right edge.
                    if (_node.getEndDate().after(viewEnd)) {
                        locations.add(new Point(pos_EndView.intValue(),
                                locations.get(0).y));
                    } else {
                        Long enddiff = OriDate.dateDiff(dtStart, _node.getEndDate(),
                                Calendar.MINUTE);
                        Double end = timeDensity * enddiff;
                        locations.add(new Point(end.intValue(), locations.get(0).y));
                    }
                    _node.setLocations(locations);
                } else {
                    // Other nodes get a single location with the same x and stacking rule.
                    diff = OriDate.dateDiff(dtStart, node.getStartDate(),
                            Calendar.MINUTE);
                    x = timeDensity * diff;
                            int tmpY = middleBaseY - (i - temp) * offset;
                    // 避免折返区域
                    if (tmpY < this.middleMaxY) {
                        tmpY = this.middleMaxY;
                    }
                    node.setLocation(x.intValue(), tmpY);
                }
            }
        }
    }

    private void highCalculatePosition() {

        Long end_Diff = OriDate.dateDiff(dtStart, viewEnd, Calendar.MINUTE);
        Double pos_EndView = timeDensity * end_Diff;
        // The high band height minus its head is divided into seven steps. For example, 150 px
        // with a 10 px head gives an offset of 20.
        int specialIndex = 8;
        int offset = (this.adapter.getLocalBlockParams(
                "TIMEFLOW.HIGH_AREA_LAYOUT").height - this.adapter
                .getLocalBaseSize("TF_LAYOUT_HIGH_BLOCK_HEAD_HEIGHT"))
                / (specialIndex - 1);

        for (int i = 0; i < highNodeList.size(); i++) {
            OTimeAreaINode node = highNodeList.get(i);
            // Nodes beyond the view are lined up leftward from its right edge, 70 px per index,
            // and raised two steps. For example, index 2 sits at the viewEnd x minus 210.
            if (node.getStartDate().after(viewEnd)) {
                node.setLocation(pos_EndView.intValue() - (i + 1) * stepWidth,
                        highBaseY - offset * 2);
            } else {
                Long diff = OriDate.dateDiff(dtStart, node.getStartDate(), Calendar.MINUTE);
                Double x = timeDensity * diff;
                // Nodes inside the view sit at their start time, raised by a tenth of a step.
                node.setLocation(x.intValue(), highBaseY - offset / 10);
            }
        }
    }

    /**
     * Builds middle blocks and low groups. initField runs first so that max and the step sizes
     * used by splitBlock are set.
     */
    private void initBlockAreaMap() {
        initField();

        ArrayList<OTimeAreaINode> block = new ArrayList<OTimeAreaINode>();
        List<List<OTimeAreaINode>> tempBlocks = new ArrayList<List<OTimeAreaINode>>();
        tempBlocks.add(block);
        // Walks from the end of the list, which after the newest-first sort means oldest first.
        for (int i = (middleNodeList.size() - 1); i >= 0; i--) {
            OTimeAreaINode node = middleNodeList.get(i);
            // A node that started before viewStart gets a block to itself, and a new empty block
            // is opened after it so later nodes never join it.
            if (node.getStartDate().before(viewStart)) {
                if (block.isEmpty()) {
                    block.add(node);
                } else {
                    block = new ArrayList<OTimeAreaINode>();
                    block.add(node);
                    tempBlocks.add(block);
                }
                block = new ArrayList<OTimeAreaINode>();
                tempBlocks.add(block);
            } else if (block.isEmpty()) {
                block.add(node);
            } else if (isOverlap(block.get(block.size() - 1), node)) {
                block.add(node);
            } else {
                block = new ArrayList<OTimeAreaINode>();
                block.add(node);
                tempBlocks.add(block);
            }
        }
        for (List<OTimeAreaINode> tempBlock : tempBlocks) {
            // Empty blocks left by the walk are skipped. Each other block may be cut further by
            // splitBlock.
            if (tempBlock.isEmpty()) {
                continue;
            } else {
                this.middleBlockAreaList.addAll(splitBlock(tempBlock));
            }

        }
        // 去除未来锚点和过去锚点中同一ID的重复节点
        Map<String, TimeFlowISNode> futherNodes = new HashMap<String, TimeFlowISNode>();
        Map<String, TimeFlowISNode> pastNodes = new HashMap<String, TimeFlowISNode>();
        List<TimeFlowISNode> deleteNodes = new ArrayList<TimeFlowISNode>();
        for (int i = 0; i < lowNodeList.size(); i++) {
            if (!(lowNodeList.get(i) instanceof TimeFlowISNode)) {
                continue;
            }
            TimeFlowISNode tmp_node = (TimeFlowISNode) lowNodeList.get(i);
            // Only nodes of type 3, or type 1 with the category marker, are deduplicated by id;
            // all other nodes stay.
            if (tmp_node.getTfisType() == 3
                || (tmp_node.getTfisType() == 1 && tmp_node.getCategories()
                    .contains("[2003]"))) {
                // future node
                if (OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE
                        .equals(tmp_node.getNodeDisplayType())) {
                    TimeFlowISNode tfNode = futherNodes.get(tmp_node.getId());
                    if (tfNode == null
                        || tfNode.getStartDate().after(tmp_node.getStartDate())) {
                        futherNodes.put(tmp_node.getId(), tmp_node);
                        if (tfNode != null) {
                            deleteNodes.add(tfNode);
                        }
                    } else {
                        deleteNodes.add(tmp_node);
                    }
                } else {
                    TimeFlowISNode tfNode = pastNodes.get(tmp_node.getId());
                    if (tfNode == null
                        || tfNode.getStartDate().before(tmp_node.getStartDate())) {
                        pastNodes.put(tmp_node.getId(), tmp_node);
                        if (tfNode != null) {
                            deleteNodes.add(tfNode);
                        }
                    } else {
                        deleteNodes.add(tmp_node);
                    }
                }
            }
        }
        // Removal waits until the scan ends, so lowNodeList does not change while it is being
        // indexed.
        for (TimeFlowISNode node : deleteNodes) {
            lowNodeList.remove(node);
        }
        futherNodes.clear();
        futherNodes = null;
        pastNodes.clear();
        pastNodes = null;
        deleteNodes.clear();
        deleteNodes = null;
        int blockIndex = 0;
        // Low nodes are grouped under key 1 for future anchors and key 0 for the rest. Each group
        // keeps lowNodeList's order.
        for (OTimeAreaINode node : lowNodeList) {
            blockIndex = 0;
            // 未来锚点放到1
            // 其它锚点放到0
            if (OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE.equals(node
                    .getNodeDisplayType())) {
                blockIndex = 1;
            } else {
                blockIndex = 0;
            }
            if (this.lowBlockAreaMap.containsKey(blockIndex)) {
                this.lowBlockAreaMap.get(blockIndex).add(node);
            } else {
                ArrayList<OTimeAreaINode> tmpList_low = new ArrayList<>();
                tmpList_low.add(node);
                this.lowBlockAreaMap.put(blockIndex, tmpList_low);
            }
        }
    }

    private boolean isOverlap(OTimeAreaINode first, OTimeAreaINode second) {
        // Converts the start-time gap to pixels. For example, density 0.5 and a gap of 100 minutes
        // give 50 px, which overlaps a 120 px card because it is within 122.4 px, the card width
        // plus 2% slack.
        Long gap = OriDate.dateDiff(first.getStartDate(), second.getStartDate(),
                Calendar.MINUTE);
        Double gappx = gap * timeDensity;
        int node_width = ResourceUtil.CARD_WIDTH;
        // 如果时间粒度较大
        if (this.timeGranular >= 50400L) {
            node_width = node_width / 3;
        }
        Double temp = node_width * 1.02;
        return gappx <= temp;
    }

    private void initField() {
        int node_title_height;
        int node_height;
        // 如果时间粒度较大
        if (this.timeGranular >= 50400L) {
            // The step is the visible head of a card plus three spacings. When compact, the head
            // is the whole circle plus two borders; otherwise it is a third of the card height
            // plus two borders.
            node_height = ResourceUtil.LARGE_SCALE_CIRCLE_DIAMETER;
            node_title_height = node_height + ResourceUtil.CARD_BORDER_SIZE * 2;
            this.defaultMoveUpValue = node_title_height + ResourceUtil.SPACE
                                                          * 3;
        } else {
            node_height = ResourceUtil.CARD_HEIGHT;
            node_title_height = node_height / 3 + ResourceUtil.CARD_BORDER_SIZE
                                                  * 2;
            this.defaultMoveUpValue = node_title_height + ResourceUtil.SPACE
                                                          * 3;
        }
        BufferedImage futureIcon = (BufferedImage) UIAdapterUtil.getInstance()
                .getLocalImage("/timeflow/content/future/futureButton.png");
        // This reads middleBaseY, so calculateBaseY must have run first.
        this.middleMaxY = 30 + futureIcon.getHeight() + ResourceUtil.SPACE * 2;
        this.dispHeight = this.middleBaseY - this.middleMaxY;
        int screen_height = this.dispHeight;
        // For example, a dispHeight of 300 and a step of 40 give 300 / 40 + 1 = 8 cards.
        this.max = screen_height / this.defaultMoveUpValue + 1;

    }

    private int calcMoveUpValue(int cardNumber) {
        int screen_height = this.dispHeight;
        // Above max, the stack is spread over dispHeight. For example, 11 cards in 300 px give a
        // step of 300 / 10 = 30, never less than 1.
        if (cardNumber > this.max) {
            if (cardNumber == 1) {
                return this.defaultMoveUpValue;
            }
            int retVal = screen_height / (cardNumber - 1);
            if (retVal <= 0) {
                retVal = 1;
            }
            return retVal;
        } else {
            return this.defaultMoveUpValue;
        }
    }

    // recursively split block by dynamic size and area of the block
    private List<List<OTimeAreaINode>> splitBlock(List<OTimeAreaINode> block) {
        List<List<OTimeAreaINode>> results = new ArrayList<List<OTimeAreaINode>>();
        // Blocks with fewer than max cards fit without splitting and are returned whole.
        if (block.size() < this.max) {
            results.add(block);
            return results;
        } else {
            int node_height = ResourceUtil.CARD_HEIGHT;
            // 如果时间粒度较大
            if (this.timeGranular >= 50400L) {
                node_height = ResourceUtil.LARGE_SCALE_CIRCLE_DIAMETER;
            }
            OTimeAreaINode first = block.get(0);
            OTimeAreaINode last = null;
            int splitIndex = -1;

            // Searches for a cut point i: the first node that no longer overlaps the block's first
            // node. The nodes before i form a head stack.
            for (int i = 0; i < block.size(); i++) {
                // 找到第一个不与首节点重叠的节点
                if (!isOverlap(first, block.get(i))) {
                    int moveUpValue = calcMoveUpValue(i);
                    last = block.get(i - 1);
                    // Tests the tail from i. The cut is accepted once a tail node clears the
                    // head's last node. It is rejected when the tail's stack height h reaches head
                    // level i or more, or when the head card at that level overlaps the tail node
                    // in time. A rejected i lets the search try the next index.
                    for (int j = i; j < block.size(); j++) {
                        if (!isOverlap(last, block.get(j))) {
                            splitIndex = i;
                            break;
                        }
                        int tmpMoveUpValue = calcMoveUpValue(j - i + 1);
                        int h = node_height + (j - i) * tmpMoveUpValue;
                        int number = h / moveUpValue;
                        if (number >= i
                            || isOverlap(block.get(number), block.get(j))) {
                            splitIndex = -1;
                            break;
                        }
                        splitIndex = i;
                    }
                }
                if (splitIndex > 0 && splitIndex < block.size()) {
                    break;
                }
            }

            if (splitIndex > 0 && splitIndex < block.size()) {
                // The head goes into the result and the tail is split again recursively. Both are
                // subList views backed by the block.
                results.add(block.subList(0, splitIndex));
                results.addAll(splitBlock(block.subList(splitIndex,
                        block.size())));
            } else {
                results.add(block);
            }
            return results;
        }
    }

    private synchronized void initPriorityNodeList(List<OTimeAreaINode> nodeList) {
        synchronized (nodeList) {
            // Sorts the caller's list in place, newest start first, while holding its lock.
            Collections.sort(nodeList, new CalendarComparator());
            Long lDateDiff = OriDate.dateDiff(viewStart, viewEnd, Calendar.MINUTE);
            lDateDiff = lDateDiff / 4;
            Date curDate = new Date();
            // For example, a 480-minute view gives 120, so the cut-off is 360 minutes after now.
            this.viewEnd_temp = OriDate.dateAdd(curDate, Calendar.MINUTE, lDateDiff.intValue() * 3);
            for (OTimeAreaINode node : nodeList) {
                String priority = node.getPriority();
                if ("1".equals(priority)) {
                    // Priority 1 inside or before the view: a finished node is kept only if it is
                    // a past anchor, and it is then demoted to priority 2 in the low list. A
                    // finished node has its end before viewStart, or no end and a start before
                    // viewStart. The rest go to the middle list.
                    if (!node.getStartDate().after(viewEnd)) {
                        if (node.getEndDate() != null
                            && node.getEndDate().before(viewStart)
                            || node.getEndDate() == null
                               && node.getStartDate().before(viewStart)) {
                            if (node.getNodeDisplayType()
                                    .equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) {
                                node.setPriority("2");
                                lowNodeList.add(node);
                            }
                        } else {
                            if (!OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE
                                    .equals(node.getNodeDisplayType())) {
                                node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE);
                            }
                            middleNodeList.add(node);
                        }
                    } else {
                        // Priority 1 after the view goes to the low list as a future anchor only
                        // if it starts past viewEnd_temp.
                        if (node.getStartDate().after(viewEnd_temp)) {
                            node.setPriority("2");
                            node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE);
                            lowNodeList.add(node);
                        }
                    }
                } else if ("2".equals(priority)) {
                    lowNodeList.add(node);
                } else {
                    // Any other priority enters the high list only when it starts after viewStart.
                    // It is marked future beyond viewEnd and current otherwise.
                    if (node.getStartDate().after(viewStart)) {
                        if (node.getStartDate().after(viewEnd)) {
                            node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE);
                        } else {
                            node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE);
                        }
                        highNodeList.add(node);
                    }
                }
            }
        }
    }

    private void initDataCollections() {
        highBlockAreaMap.clear();
        middleBlockAreaList.clear();
        lowBlockAreaMap.clear();
        highNodeList.clear();
        middleNodeList.clear();
        lowNodeList.clear();
    }

    private void calculateBaseY() {
        int offset = 0;
        // Half the middle view's height above the nodes area; it is subtracted from baseY below.
        offset = (this.adapter.getLocalBlockParams(
                "TIMEFLOW.MAIN_VIEW_MIDDLE").height - this.adapter
                .getLocalBaseSize("TF_LAYOUT_NODES_AREA_HEIGHT")) / 2;
        // baseY is the container height, less the bottom view's height beyond the taskbar and that
        // offset; the three baselines are measured up from it.
        int baseY = height
                    - (this.adapter.getLocalBlockParams("TIMEFLOW.MAIN_VIEW_BOTTOM").height - this.adapter
                .getGlobalBaseSize("TASKBAR_HEIGHT")) - offset;
        // 高优先区域为容器的底边
        highBaseY = baseY
                    - this.adapter.getLocalBaseSize("TF_LAYOUT_HIGH_BLOCK_HEAD_HEIGHT");
        // Sits above the high band, the middle head and half the arc width, then is moved 50 px
        // back down.
        middleBaseY = baseY
                      - this.adapter.getLocalBlockParams("TIMEFLOW.HIGH_AREA_LAYOUT").height
                      - this.adapter.getLocalBaseSize("TF_LAYOUT_MIDDLE_BLOCK_HEAD_HEIGHT")
                      - this.adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH")
                        / 2 + 50;
        lowBaseY = baseY
                   - this.adapter.getLocalBlockParams("TIMEFLOW.HIGH_AREA_LAYOUT").height
                   - this.adapter.getLocalBlockParams("TIMEFLOW.MIDDLE_AREA_LAYOUT").height
                   - this.adapter.getLocalBaseSize("TF_LAYOUT_LOW_BLOCK_HEAD_HEIGHT")
                   - this.adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH") / 2;
    }

    /**
     * With a positive standard this floors target / standard. For example, -5 over 10 gives -1,
     * and 25 over 10 gives 2.
     */
    private int calculateBlockIndex(Double standard, Double target) {
        if ((target < standard) && (target % standard != 0)) {
            return (int) ((target / standard) - 1);
        }
        return (int) (target / standard);
    }

    private void calculateTimeDensity() {
        Long total = OriDate.dateDiff(dtStart, dtEnd, Calendar.MINUTE);
        // For example, a 1440 px width over a 1440-minute range gives 1.0 px per minute.
        timeDensity = width * 1.0 / total;
    }

    public Double getTimeDensity() {
        return this.timeDensity;
    }

    private boolean checkIsProcessISNode(OTimeAreaINode node) {
        // Process nodes are TimeFlowISNode of type 3. They get a start point and an end point
        // instead of one location.
        if (node instanceof TimeFlowISNode
            && ((TimeFlowISNode) node).getTfisType() == 3) {
            return true;
        }
        return false;
    }

    static class CalendarComparator implements Comparator {

        public int compare(Object object1, Object object2) {// 实现接口中的方法

            OTimeAreaINode p1 = (OTimeAreaINode) object1; // 强制转换
            OTimeAreaINode p2 = (OTimeAreaINode) object2;
            // The arguments are swapped, so the order is by start date, newest first.
            return p2.getStartDate().compareTo(p1.getStartDate());
        }

    }
}
