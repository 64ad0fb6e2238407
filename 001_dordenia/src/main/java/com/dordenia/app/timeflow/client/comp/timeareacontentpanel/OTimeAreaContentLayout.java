/*
 * Places time-flow nodes on a canvas. Each layout call first stretches the span dtStart..dtEnd
 * across the canvas width. It then sorts the caller's list in place, latest start first, and
 * splits the nodes into high, middle and low priority lists. Each list is grouped into block maps
 * keyed by horizontal block index, and every node then gets a size and an X/Y location. Priority-1
 * nodes outside the view window are demoted to "2" and pinned to its edges with anchored display
 * types, while nodes inside keep their true time position. Most state lives in instance fields
 * refilled on every call, so the steps in layout run in a fixed order, synchronized on the
 * instance.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TimeAreaContentLayout;
import com.dordenia.framework.user.service.UserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Default implementation of how tasks are laid out on the canvas <br>
 */
public class OTimeAreaContentLayout implements TimeAreaContentLayout {

	/**
	 * Canvas width in pixels that the full span dtStart..dtEnd is stretched across.
	 */
	private int width;

	/**
	 * Canvas height, from which calculateBaseY derives the three area base lines.
	 */
	private int height;

	/**
	 * Start of the full timeline; X of 0 corresponds to this date.
	 */
	private Date dtStart;

	/**
	 * Visible window: nodes starting before it are pinned to its left edge, nodes after viewEnd to
	 * its right edge.
	 */
	private Date viewStart;

	private Date viewEnd;

	/**
	 * Current time plus three quarters of the view span; future anchored IS nodes starting after
	 * it are counted into curr_size.
	 */
	private Date viewEnd_temp;

	/**
	 * Origin for all block indices; only the seven-argument layout assigns it.
	 */
	private Date regTime;

	private Date dtEnd;

	// the array list cache by current 1st block,current 2cd block and current
	// 3rd block
	private Map<Integer, List<OTimeAreaINode>> highBlockAreaMap;

	/**
	 * Middle groups are formed by proximity in calculateMiddleNodeBlock, not by fixed block width
	 * like the high and low maps.
	 */
	private Map<Integer, List<OTimeAreaINode>> middleBlockAreaMap;

	private Map<Integer, List<OTimeAreaINode>> lowBlockAreaMap;

	/**
	 * Filled by initPriorityNodeList, then positioned list by list in calculatePosition.
	 */
	private List<OTimeAreaINode> highNodeList;

	private List<OTimeAreaINode> middleNodeList;

	private List<OTimeAreaINode> lowNodeList;

	/**
	 * Refreshed in initPriorityNodeList only while the current time is past the view's quarter
	 * mark, otherwise it keeps its earlier value; calculateCoordinateX scans this many leading
	 * entries of lowNodeList.
	 */
	private int curr_size = 0;

	// the time base width
	private Double timeDensity;

	/**
	 * Base lines per area; screen Y grows downward, so index 0 sits on the base line and larger
	 * indices move up.
	 */
	private int highBaseY;

	private int middleBaseY;

	private int lowBaseY;

	/** 页面排版服务类 * */
	private UIAdapterUtil adapter;
	/**
	 * Horizontal gap between successive nodes pinned to the right edge of the view.
	 */
	private final int stepWidth = 70;
	/**
	 * The initial index of calculating the future IS NODE coordination
	 */
	private int pastISNodeCount = 0;
	/**
	 * Per-pass counters: calculateCoordinateX increments them and calculateCoordinateY reads them
	 * right after for the same node.
	 */
	private int futureISNodeCount = 0;
	/**
	 * Totals of demoted past and future nodes from initPriorityNodeList, used as stack height for
	 * low-area Y spacing.
	 */
	private int pastISNodeCount_curr = 0;
	private int futureISNodeCount_curr = 0;
	private int futureFestivalNodeCount = 0;
	/**
	 * Counts process IS nodes across all three calculatePosition calls; only initDataCollections
	 * resets it.
	 */
	private int processISNodeVisibleCount = 0;

	private static Logger logger = Logger.getLogger(OTimeAreaContentLayout.class);

	public OTimeAreaContentLayout() {
		init();
	}

	// 初始化方法
	private void init() {
		// The adapter supplies every block size and area height used below, looked up by key.
		this.adapter = UIAdapterUtil.getInstance();
	}

	/**
	 * Layout the tasks on the canvas.
	 */
	@Override
	public synchronized void layout(List<OTimeAreaINode> nodes, Integer width, Integer height, Date start, Date end) {
		// Both overloads run the same pipeline: density, fresh collections, sort and split,
		// grouping, base lines, then positions. This one sets the view to the full span and leaves
		// regTime as an earlier seven-argument call set it.
		this.width = width;
		this.height = height;
		this.dtStart = start;
		this.dtEnd = end;
		this.viewStart = start;
		this.viewEnd = end;
		calculateTimeDensity();
		initDataCollections();
		initPriorityNodeList(nodes);
		initBlockAreaMap();
		calculateBaseY();
		// Each list is positioned separately; calculatePosition resets the past, future and
		// festival counters at its start, so edge stacking restarts per list.
		if (lowNodeList.size() > 0) {
			calculatePosition(lowNodeList);

		}
		if (middleNodeList.size() > 0) {
			calculatePosition(middleNodeList);
		}
		if (highNodeList.size() > 0) {
			calculatePosition(highNodeList);
		}
	}

	@Override
	public synchronized void layout(List<OTimeAreaINode> nodes, Integer width, Integer height, Date startTime, Date endTime, Date viewStart, Date viewEnd) {
		// Same pipeline, but the view can be narrower than the full span, and regTime is reloaded
		// from the current user's registration date before any block index is computed.
		this.width = width;
		this.height = height;
		this.dtStart = startTime;
		this.dtEnd = endTime;
		this.viewStart = viewStart;
		this.viewEnd = viewEnd;
		UserManageService.getInstance().getCurrentUser();
		this.regTime = UserManageService.getInstance().getCurrentUser().getRegDate();
		calculateTimeDensity();
		initDataCollections();
		initPriorityNodeList(nodes);
		initBlockAreaMap();
		calculateBaseY();
		if (lowNodeList.size() > 0) {
			calculatePosition(lowNodeList);
		}
		if (middleNodeList.size() > 0) {
			calculatePosition(middleNodeList);
		}
		if (highNodeList.size() > 0) {
			calculatePosition(highNodeList);
		}
	}

	/**
	 * Check whether the node is a process type IS-Node
	 *
	 * @param node
	 * @return boolean
	 */
	private boolean checkIsProcessISNode(OTimeAreaINode node) {
		// Only a TimeFlowISNode of type 3 counts as a process node; any other node gives false.
		if (node instanceof TimeFlowISNode) {
			if (((TimeFlowISNode) node).getTfisType() == 3) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Doing the job of layout with a list of priority
	 *
	 * @param nodes
	 *            TaskNode list that need to be layout
	 */
	private void calculatePosition(List<OTimeAreaINode> nodes) {

		// nodeIndex is seeded from the group of the first node while negative, then counts down
		// once per node; e.g. a group of three gets indices 2, 1, 0, after which the next node
		// reseeds it.
		int nodeIndex = -1;
		// Reset these variables
		this.pastISNodeCount = 0;
		this.futureFestivalNodeCount = 0;
		this.futureISNodeCount = 0;
		for (int i = 0; i < nodes.size(); i++) {
			OTimeAreaINode node = nodes.get(i);
			String priority = node.getPriority();

			if (this.checkIsProcessISNode(node)) {
				this.processISNodeVisibleCount++;
			}

			if ("1".equals(priority)) {

				if (nodeIndex < 0) {
					nodeIndex = this.calculateListSize(node) - 1;
				}
				// Size is set before calculateCoordinateX because its past-anchor branch offsets
				// by node.getWidth() / 5.
				node.setSize(adapter.getLocalBlockParams("TIMEFLOW.MIDDLE_BLOCK_SIZE").width, adapter.getLocalBlockParams("TIMEFLOW.MIDDLE_BLOCK_SIZE").height);
			} else if ("2".equals(priority)) {

				if (nodeIndex < 0) {
					int curIndex = this.calculateNodeBlock(node);
					nodeIndex = lowBlockAreaMap.get(curIndex).size() - 1;
				}

				node.setSize(adapter.getLocalBlockParams("TIMEFLOW.LOW_BLOCK_SIZE").width, adapter.getLocalBlockParams("TIMEFLOW.LOW_BLOCK_SIZE").height);
			} else {
				if (nodeIndex < 0) {
					int curIndex = this.calculateNodeBlock(node);
					nodeIndex = highBlockAreaMap.get(curIndex).size() - 1;
				}
				node.setSize(adapter.getLocalBlockParams("TIMEFLOW.HIGH_BLOCK_SIZE").width, adapter.getLocalBlockParams("TIMEFLOW.HIGH_BLOCK_SIZE").height);
			}

			// X must come before Y: calculateCoordinateX bumps the anchor counters and sets future
			// festival nodes to priority "0", and calculateCoordinateY reads both, so such a node
			// takes the high-area Y branch.
			int nodeX = calculateCoordinateX(node);
			int nodeY = calculateCoordinateY(node, nodeIndex);

			// Calculate the end point,when the node is process ISNode and endDate is not null
			if (node instanceof TimeFlowISNode) {
				TimeFlowISNode _node = (TimeFlowISNode) node;
				// If is Process Type IS-Node
				if (_node.getTfisType() == 3) {
					// A process IS node with an end date and priority "1" gets two points at the
					// same Y, start X and end X; every other node gets a single location.
					if (node.getEndDate() != null && node.getPriority().equalsIgnoreCase("1")) {
						List<Point> locations = new ArrayList<Point>();
						locations.add(new Point(nodeX, nodeY));
						int nodeX2 = calculateCoordinateX4End(node);
						locations.add(new Point(nodeX2, nodeY));
						((TimeFlowISNode) node).setLocations(locations);
						nodeIndex--;
					} else {
						node.setLocation(nodeX, nodeY);
						nodeIndex--;
					}
				} else {
					node.setLocation(nodeX, nodeY);
					nodeIndex--;
				}
			} else {
				node.setLocation(nodeX, nodeY);
				nodeIndex--;
			}
		}
	}

	/**
	 * calculate the coordination X through time density and the time of node
	 *
	 * @param node
	 * @return int
	 */
	public int calculateCoordinateX(OTimeAreaINode node) {
		// pos_unit equals timeDensity; e.g. width 1200 over a span of 600 units gives 2.0, so a
		// node starting 150 units after dtStart gets X 300.
		Long total = OriDate.dateDiff(dtStart, dtEnd, 12);
		Double pos_unit = width * 1.0 / total;
		Long midDiff = OriDate.dateDiff(dtStart, viewStart, 12);
		Double pos_midView = pos_unit * midDiff;

		Long diff1_ = OriDate.dateDiff(dtStart, node.getStartDate(), 12);
		Double pos_1 = pos_unit * diff1_;

		Long lDateDiff = OriDate.dateDiff(viewStart, viewEnd, 12);
		lDateDiff = lDateDiff / 4;
		// dtCurMiddle is the view's quarter mark: for a view span of 400 it is viewStart + 100.
		// pos is the pixel distance from it to now, negative while now is before it.
		Date dtCurMiddle = OriDate.dateAdd(viewStart, 12, lDateDiff.intValue());
		Date curDate = new java.util.Date();
		Long diff = OriDate.dateDiff(dtCurMiddle, curDate, 12);
		Double _pos = pos_unit * diff;

		int pos = _pos.intValue();
		// minutes has the sign of diff and decides below whether right-edge IS nodes are shifted
		// by pos.
		Double minutes = 1.0 * OriDate.dateDiff(dtCurMiddle, curDate, 12);
		// If the node starts inside the view area
		if (node.getStartDate().after(this.viewStart) && node.getStartDate().before(this.viewEnd)) {
			// Switch the node's display type to CURRENT_VIEW_NODE
			if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE) || node instanceof TFFestivalNode) {
				node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.CURRENT_VIEW_NODE);
			}

			// Inside the view the node keeps its true X; a start exactly equal to viewStart or
			// viewEnd matches no branch and yields -1.
			return pos_1.intValue();
		}
		// If the node starts on the left side of the view area
		else if (node.getStartDate().before(this.viewStart)) {
			// Past anchored IS-Node which also ends before the view's START_DATE
			if (node instanceof TimeFlowISNode && node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) {
				if (node.getEndDate() != null && node.getEndDate().before(this.viewStart)) {
					this.pastISNodeCount++;
					// Shifted right by a fifth of the node width, e.g. width 100 gives viewStart X
					// + 20, so these nodes sit beside the plain pinned ones.
					return pos_midView.intValue() + node.getWidth() / 5;
				}
			}
			return pos_midView.intValue();
		}
		// If the node is after the view area which START_DATE after the view's END_DATE
		else if (node.getStartDate().after(this.viewEnd)) {
			Long widthDiff = OriDate.dateDiff(dtStart, this.viewEnd, 12);
			Double pos_viewWidth = pos_unit * widthDiff;

			// Switch the node's display type to FUTURE_ANCHOR_NODE
			node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE);
			// If is Festival Node
			if (node instanceof TFFestivalNode) {
				node.setPriority("0");
				this.futureFestivalNodeCount++;
				// Festival nodes stack leftward from the right edge: with viewEnd X 900, the first
				// lands at 830 and the second at 760.
				return pos_viewWidth.intValue() - this.futureFestivalNodeCount * this.stepWidth;
			}
			// If is IS Node
			if (node instanceof TimeFlowISNode) {
				if (minutes > 0) {
					// While now is past the quarter mark, only nodes among the first curr_size
					// entries of lowNodeList are placed, shifted by pos; other nodes here, and
					// non-IS nodes, fall through to -1.
					if (curr_size != 0) {
						for (int i = 0; i < curr_size; i++) {
							if (lowNodeList.get(i).equals(node)) {
								this.futureISNodeCount++;
								return pos_viewWidth.intValue() - this.futureISNodeCount * this.stepWidth + pos;
							}
						}
					}
				} else {
					this.futureISNodeCount++;
					return pos_viewWidth.intValue() - this.futureISNodeCount * this.stepWidth;
				}
			}
		}

		return -1;

	}

	/**
	 * calculate the coordination X through time density and the end time of node
	 *
	 * @param node
	 * @return int
	 */
	public int calculateCoordinateX4End(OTimeAreaINode node) {
		// End X is clamped like start X: inside the view its true X, before it viewStart X, after
		// it viewEnd X; an end equal to either bound gives -1.
		Long total = OriDate.dateDiff(dtStart, dtEnd, 12);
		Double pos_unit = width * 1.0 / total;
		// If the node is in the view area
		if (node.getEndDate().after(this.viewStart) && node.getEndDate().before(this.viewEnd)) {
			Long diff = OriDate.dateDiff(dtStart, node.getEndDate(), 12);
			Double pos = pos_unit * diff;
			return pos.intValue();
		}
		// If the node is in the left side of the view area
		else if (node.getEndDate().before(this.viewStart)) {
			Long baseViewDiff = OriDate.dateDiff(dtStart, this.viewStart, 12);
			Double pos_baseViewX = pos_unit * baseViewDiff;
			// If the fictitious start point is after the END_DATE of the nodde
			// Then will be return the start base coordinate X
			return pos_baseViewX.intValue();
		}
		// If the node is after the view area
		else if (node.getEndDate().after(this.viewEnd)) {
			Long widthDiff = OriDate.dateDiff(dtStart, this.viewEnd, 12);
			Double pos_viewWidth = pos_unit * widthDiff;
			return pos_viewWidth.intValue();
		}

		return -1;
	}

	/**
	 * calculate the coordination Y through the block of priority
	 *
	 * @param node
	 *            the node to place
	 * @param index
	 *            the index of the node in its block
	 * @return int
	 */
	private int calculateCoordinateY(OTimeAreaINode node, int index) {
		String priority = node.getPriority();

		int blockIndex = 0;
		int blockCount = 8;
		int specialIndex = 8;
		int offset = 0;
		if ("1".equals(priority)) {

			// At least 8 keeps the divisor blockCount - 1 at 7 or more, so a group of one does not
			// divide by zero. E.g. area 300, head 20, arc 20 gives 270 / 7 = 38, so index 2 lands
			// at middleBaseY - 76.
			blockCount = this.calculateListSize(node);
			blockCount = blockCount < specialIndex ? specialIndex : blockCount;
			offset = (adapter.getLocalBlockParams("TIMEFLOW.MIDDLE_AREA_LAYOUT").height - adapter.getLocalBaseSize("TF_LAYOUT_MIDDLE_BLOCK_HEAD_HEIGHT") - adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH") / 2)
					/ (blockCount - 1);
			int posY = middleBaseY - index * offset;
			return posY;
		} else if ("2".equals(priority)) {
			if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE)) {
				specialIndex = 5;
				// Y counts from the canvas top: the n-th pinned node gets n * offset, clamped to
				// lowBaseY. futureISNodeCount already includes this node, and the floor of 5 keeps
				// the divisor nonzero.
				blockCount = this.futureISNodeCount_curr < specialIndex ? specialIndex : this.futureISNodeCount_curr;
				offset = (adapter.getLocalBlockParams("TIMEFLOW.LOW_AREA_LAYOUT").height - adapter.getLocalBaseSize("TF_LAYOUT_LOW_BLOCK_HEAD_HEIGHT") - adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH") / 2)
						/ (blockCount - 1);
				int posY = this.futureISNodeCount * offset;
				return posY > lowBaseY ? lowBaseY : posY;
			} else if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE)) {
				specialIndex = 5;
				// pastISNodeCount counts only IS nodes ending before the view, so any other past
				// node reuses the current count.
				blockCount = this.pastISNodeCount_curr < specialIndex ? specialIndex : this.pastISNodeCount_curr;
				offset = (adapter.getLocalBlockParams("TIMEFLOW.LOW_AREA_LAYOUT").height - adapter.getLocalBaseSize("TF_LAYOUT_LOW_BLOCK_HEAD_HEIGHT") - adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH") / 2)
						/ (blockCount - 1);
				int posY = this.pastISNodeCount * offset;
				return posY > lowBaseY ? lowBaseY : posY;
			}

			// Priority-2 nodes with any other display type get no valid Y.
			return -1;
		} else {
			blockIndex = this.calculateNodeBlock(node);
			// Group size comes from the same calculateNodeBlock key used when initBlockAreaMap
			// filled the high map.
			blockCount = this.highBlockAreaMap.get(blockIndex).size();
			blockCount = blockCount < specialIndex ? specialIndex : blockCount;
			offset = (adapter.getLocalBlockParams("TIMEFLOW.HIGH_AREA_LAYOUT").height - adapter.getLocalBaseSize("TF_LAYOUT_HIGH_BLOCK_HEAD_HEIGHT")) / (blockCount - 1);
		}
		// 放置日历的逻辑
		if (node instanceof TFFestivalNode) {
			// 长远期节日放置在high区域,显示在整个面板的靠下部分，以免遮挡住当前任务
			if (node.getStartDate().after(this.viewEnd)) {
				// Festival nodes ignore index: those after the view sit two offsets above
				// highBaseY, the rest a tenth of an offset above it.
				return highBaseY - offset * 2;
			} else {
				return highBaseY - offset / 10;
			}
		}

		return highBaseY - index * offset;
	}

	/**
	 * 将nodeList的节点分别放入hashmap里，按块索引分组
	 */
	private void initBlockAreaMap() {
		// Walking backwards visits the middle list earliest start first, so each group's first
		// entry is the node calculateMiddleNodeBlock measures later nodes against.
		for (int i = middleNodeList.size() - 1; i >= 0; i--) {
			OTimeAreaINode node = middleNodeList.get(i);
			int blockIndex = this.calculateMiddleNodeBlock(node);
			List<OTimeAreaINode> tmpList_midd;
			if (middleBlockAreaMap.containsKey(blockIndex)) {
				tmpList_midd = middleBlockAreaMap.get(blockIndex);
				tmpList_midd.add(node);
			} else {
				tmpList_midd = new ArrayList<OTimeAreaINode>();
				tmpList_midd.add(node);
				middleBlockAreaMap.put(blockIndex, tmpList_midd);
			}
		}

		// Low and high nodes are grouped by fixed block width in sorted order.
		for (OTimeAreaINode node : lowNodeList) {
			int blockIndex = this.calculateNodeBlock(node);
			List<OTimeAreaINode> tmpList_low;
			if (lowBlockAreaMap.containsKey(blockIndex)) {
				tmpList_low = lowBlockAreaMap.get(blockIndex);
				tmpList_low.add(node);
			} else {
				tmpList_low = new ArrayList<OTimeAreaINode>();
				tmpList_low.add(node);
				lowBlockAreaMap.put(blockIndex, tmpList_low);
			}
		}

		for (OTimeAreaINode node : highNodeList) {
			int blockIndex = this.calculateNodeBlock(node);
			List<OTimeAreaINode> tmpList_high;
			if (highBlockAreaMap.containsKey(blockIndex)) {
				tmpList_high = highBlockAreaMap.get(blockIndex);
				tmpList_high.add(node);
			} else {
				tmpList_high = new ArrayList<OTimeAreaINode>();
				tmpList_high.add(node);
				highBlockAreaMap.put(blockIndex, tmpList_high);
			}
		}
	}

	private synchronized void initPriorityNodeList(List<OTimeAreaINode> nodeList) {
		// Reset here because the demotion cases below increment them.
		pastISNodeCount_curr = 0;
		futureISNodeCount_curr = 0;
		// Locks the caller's list while sorting it in place and reading it.
		synchronized (nodeList) {
			Collections.sort(nodeList, new CalendarComparator());
			for (OTimeAreaINode node : nodeList) {
				String priority = node.getPriority();
				if ("1".equals(priority)) {

					// 情况1：节点的StartDate在View_Start以前，但是EndDate大于View_Start
					if (node.getEndDate() != null && node.getStartDate().before(this.viewStart) && node.getEndDate().after(this.viewStart)) {
						middleNodeList.add(node);
					}

					// 情况2：节点的StartDate已经超过viewEnd时间
					else if (node.getStartDate().after(viewEnd)) {
						node.setPriority("2");
						node.setNodeDisplayType(OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE);
						futureISNodeCount_curr++;
						lowNodeList.add(node);
					}

					// 情况3：节点的StartDate在view_Start和viewEnd之间
					else if (node.getStartDate().after(viewStart) && node.getStartDate().before(viewEnd)) {
						middleNodeList.add(node);
					}
					// 情况4：节点的StartDate在view_start以前，EndDate也在view_start以前
					// 但DisplayType 为PAST_ANCHOR_NODE
					else if (node.getNodeDisplayType().equals(OTimeAreaINode.NodeDisplayType.PAST_ANCHOR_NODE) && node.getEndDate() != null) {
						if (node.getEndDate().before(this.viewStart)) {
							node.setPriority("2");
							pastISNodeCount_curr++;
							lowNodeList.add(node);
						} else {
							middleNodeList.add(node);
						}
					}

				} else if ("2".equals(priority)) {
					// Priority-2 nodes go straight to the low list uncounted; a priority-1 node
					// matching none of the cases above is in no list and gets no position this
					// pass.
					lowNodeList.add(node);
				} else {
					// Any other priority, including null, goes to the high list.
					highNodeList.add(node);
				}

			}
			Long lDateDiff = OriDate.dateDiff(viewStart, viewEnd, 12);
			lDateDiff = lDateDiff / 4;
			Date dtCurMiddle = OriDate.dateAdd(viewStart, 12, lDateDiff.intValue());
			Date curDate = new java.util.Date();
			viewEnd_temp = OriDate.dateAdd(curDate, 12, lDateDiff.intValue() * 3);
			Double minutes = 1.0 * OriDate.dateDiff(dtCurMiddle, curDate, 12);
			// With a view span of 400, the mark is viewStart + 100 and viewEnd_temp is now + 300;
			// curr_size is only recounted once now is past that mark.
			if (minutes > 0) {
				curr_size = 0;
				for (int i = 0; i < lowNodeList.size(); i++) {
					if ((lowNodeList.get(i) instanceof TimeFlowISNode) && lowNodeList.get(i).getNodeDisplayType() == OTimeAreaINode.NodeDisplayType.FUTURE_ANCHOR_NODE && lowNodeList.get(i).getStartDate().after(viewEnd_temp)) {
						curr_size++;
					}
				}
			}
		}
	}

	/**
	 * Orders latest start first; the raw Comparator casts its arguments, so anything other than an
	 * OTimeAreaINode throws ClassCastException.
	 */
	static class CalendarComparator implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {// 实现接口中的方法
			OTimeAreaINode p1 = (OTimeAreaINode) object1; // 强制转换
			OTimeAreaINode p2 = (OTimeAreaINode) object2;
			return p2.getStartDate().compareTo(p1.getStartDate());
		}
	}

	private void initDataCollections() {
		// New collections on every call keep groupings from one layout out of the next.
		this.highBlockAreaMap = new HashMap<Integer, List<OTimeAreaINode>>();
		this.middleBlockAreaMap = new HashMap<Integer, List<OTimeAreaINode>>();
		this.lowBlockAreaMap = new HashMap<Integer, List<OTimeAreaINode>>();
		this.highNodeList = new ArrayList<OTimeAreaINode>();
		this.middleNodeList = new ArrayList<OTimeAreaINode>();
		this.lowNodeList = new ArrayList<OTimeAreaINode>();
		// Reset the processISNodeVisibleCount variable
		this.processISNodeVisibleCount = 0;
	}

	/**
	 * Calculate the block index of the node through the density of time
	 *
	 * @param node
	 * @return
	 */
	private int calculateNodeBlock(OTimeAreaINode node) {
		// Pixel offset of the node's start from regTime, turned into a block index; e.g. block
		// width 100 and offset 250 give 2, offset -50 gives -1.
		Long diff = OriDate.dateDiff(regTime, node.getStartDate(), 12);// 时间轴计算
		Double total = diff * timeDensity;
		return this.calculateBlockIndex((double) adapter.getLocalBaseSize("TF_LAYOUT_BLOCK_WIDTH"), total);
	}

	private int calculateListSize(OTimeAreaINode node) {

		for (List<OTimeAreaINode> tmpList_midd : middleBlockAreaMap.values()) {
			for (int i = 0; i < tmpList_midd.size(); i++) {
				// Matches by identity; returns the size of the group holding the node, or 0, which
				// makes nodeIndex -1 in calculatePosition.
				if (node == tmpList_midd.get(i)) {
					return tmpList_midd.size();
				}
			}
		}
		return 0;
	}

	private int calculateMiddleNodeBlock(OTimeAreaINode node) {

		Long diff_curr = OriDate.dateDiff(regTime, node.getStartDate(), 12);// 时间轴计算
		Double total_curr = diff_curr * timeDensity;
		int node_width = adapter.getLocalBlockParams("TIMEFLOW.MIDDLE_BLOCK_SIZE").width;
		Double temp = node_width * 1.2;
		// The first group ever formed uses the plain block index. Later nodes join an existing
		// group if close to it, where temp is 1.2 node widths.
		if (middleBlockAreaMap.isEmpty()) {
			return calculateBlockIndex((double) adapter.getLocalBaseSize("TF_LAYOUT_BLOCK_WIDTH"), total_curr);
		} else {
			// HashMap key order is unspecified; only the first-node-after case always returns, so
			// the loop continues only past groups lying well before the node.
			for (int key : middleBlockAreaMap.keySet()) {
				List<OTimeAreaINode> tmpList = middleBlockAreaMap.get(key);
				OTimeAreaINode node_first = tmpList.get(0);
				Long diff_first = OriDate.dateDiff(regTime, node_first.getStartDate(), 12);
				Double total_first = diff_first * timeDensity;
				if (total_first > total_curr) {
					// E.g. node width 100 gives temp 120: a group starting at 500 takes a node at
					// 450, but a node at 300 gets its own block index.
					if (total_first >= total_curr + temp) {
						int key_temp = calculateBlockIndex((double) adapter.getLocalBaseSize("TF_LAYOUT_BLOCK_WIDTH"), total_curr);
						return key_temp;
					} else {
						return key;
					}
				} else if (total_first < total_curr) {
					if (total_curr < total_first + temp) {
						return key;
					} else {
						// A node beyond temp still joins if within one node width of the group's
						// last node, or of its fourth node once the group holds five or more.
						if (tmpList.size() < 5) {
							OTimeAreaINode node_last = tmpList.get(tmpList.size() - 1);
							Long diff_last = OriDate.dateDiff(regTime, node_last.getStartDate(), 12);
							Double total_last = diff_last * timeDensity;
							if (total_curr < total_last + node_width) {
								return key;
							}
						} else {
							OTimeAreaINode node_four = tmpList.get(3);
							Long diff_four = OriDate.dateDiff(regTime, node_four.getStartDate(), 12);
							Double total_four = diff_four * timeDensity;
							if (total_curr < total_four + node_width) {
								return key;
							}
						}
					}
				} else {
					return key;
				}
			}

		}
		// No group is near enough, so the node gets the block index of its own position.
		return calculateBlockIndex((double) adapter.getLocalBaseSize("TF_LAYOUT_BLOCK_WIDTH"), total_curr);

	}

	private void calculateBaseY() {

		// The high area sits lowest on screen, the middle above it with a fixed 50-pixel shift
		// down, and the low area on top.
		int offset = (adapter.getLocalBlockParams("TIMEFLOW.MAIN_VIEW_MIDDLE").height - adapter.getLocalBaseSize("TF_LAYOUT_NODES_AREA_HEIGHT")) / 2;
		int baseY = height - (adapter.getLocalBlockParams("TIMEFLOW.MAIN_VIEW_BOTTOM").height - adapter.getGlobalBaseSize("TASKBAR_HEIGHT")) - offset;

		highBaseY = baseY - adapter.getLocalBaseSize("TF_LAYOUT_HIGH_BLOCK_HEAD_HEIGHT");
		middleBaseY = baseY - adapter.getLocalBlockParams("TIMEFLOW.HIGH_AREA_LAYOUT").height - adapter.getLocalBaseSize("TF_LAYOUT_MIDDLE_BLOCK_HEAD_HEIGHT") - adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH") / 2 + 50;
		lowBaseY = baseY - adapter.getLocalBlockParams("TIMEFLOW.HIGH_AREA_LAYOUT").height - adapter.getLocalBlockParams("TIMEFLOW.MIDDLE_AREA_LAYOUT").height - adapter.getLocalBaseSize("TF_LAYOUT_LOW_BLOCK_HEAD_HEIGHT")
				- adapter.getLocalBaseSize("TF_LAYOUT_ARC_WIDTH") / 2;
	}

	/**
	 * 计算整数增量，用来决定div在哪个位置
	 *
	 * @param standard
	 * @param target
	 * @return
	 */
	private int calculateBlockIndex(Double standard, Double target) {
		// For a positive standard this acts as floor: with standard 100, target -150 gives -2.5
		// truncated to -2, target 50 gives 0, target 250 gives 2.
		if (target < standard) {
			if (target % standard != 0) {
				return (int) (target / standard - 1);
			} else {
				return (int) (target / standard);
			}
		} else {
			return (int) (target / standard);
		}
	}

	/**
	 * Calculate the density of time
	 */
	private void calculateTimeDensity() {
		Long total = OriDate.dateDiff(dtStart, dtEnd, 12);
		// Pixels per date unit; a zero-length span makes this double division yield Infinity, or
		// NaN when width is also 0.
		timeDensity = width * 1.0 / total;
	}

	/**
	 * Get the value of time density
	 *
	 * @return Double
	 */
	public Double getTimeDensity() {
		return timeDensity;
	}

}
