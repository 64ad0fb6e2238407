/*
 * Holds the data and time windows behind a scrollable timeline panel and tells Observable
 * listeners when they change. Three time ranges are kept. The period is set only on forced
 * updates. The view is the visible range. The slide window is a wider buffer centred on the view.
 * When the view leaves the slide window, forceLoadData recomputes the buffer and starts a
 * TAINDataLoaderWrapper thread. doRealDataPreparing takes a loaded list, lays it out and rebuilds
 * the node lists and an x-keyed TreeMap index. The hit-test methods search that index around a
 * screen point shifted by calcViewStart into layout coordinates.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TAINDataLoader;
import com.dordenia.app.timeflow.client.comp.interfaces.TimeAreaContentLayout;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import java.util.Calendar;

public class OTimeAreaContentPanelModel extends Observable {
	private static Logger logger = Logger.getLogger(OTimeAreaContentPanelModel.class);

	public static final Stroke TIP_LINE_STOKE = new BasicStroke(1f,
			BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[] {
					3f, 3f }, 0f);
	public static final Color TIMELINE_COLOR = new Color(0, 0, 0, 60);
	public static final Color HISTORY_AREA_MASK_COLOR = new Color(0f, 0f, 0f,
			0.2f);
	public static final Color DISABLE_BACKGROUND_COLOR = new Color(0f, 0f, 0f,
			0.6f);

	private List<OTimeAreaINode> nodes;
	/**
	 * Holds TimeFlowISNode elements with priority "2". getSubElements appends all of them to every
	 * result, whatever the x range.
	 */
	private List<OTimeAreaINode> LowNodes;
	private List<TimeFlowISNode> markedCards;
	private List<TimeFlowISNode> futureCards;
	/**
	 * Maps a node's layout x coordinate to every node placed at that x. Being sorted lets
	 * getSubElements take a range with subMap.
	 */
	private SortedMap<Integer, List<OTimeAreaINode>> mIndex;

	private Date dtTimePeriodStart; // 选择时间段的起始时间（不变）
	private Date dtTimePeriodEnd; // 选择时间段的结束时间（不变）

	private Date dtTimeViewStart; // 视图内第一块的起始时间
	private Date dtTimeViewEnd; // 视图内最后一块的结束时间

	private Date dtTimeSlideStart; // 主视图可用区域（播放、前一页、后一页、首页、末页）
	private Date dtTimeSlideEnd; // 主视图可用区域（播放、前一页、后一页、首页、末页）

	/**
	 * Largest width of any added node. Hit tests widen their x search by this amount on each side,
	 * so a node whose x lies left of the point but whose body reaches it is still found.
	 */
	private Integer maxWidth;

	private boolean isLoadingData = false;
	private TAINDataLoader dataLoader;
	private TAINDataLoaderWrapper dataLoadThread;
	private TimeAreaContentLayout layout;
	private Dimension viewWholeSize;

	private boolean needDrawTimeline = false;// 是否需要画时间轴
	private int timeLinePosFromLeft;// 时间轴距离画布左侧的水平距离
	private int viewType = 0;
	private long timeGranular;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public OTimeAreaContentPanelModel() {

		LowNodes = new ArrayList<OTimeAreaINode>();
		markedCards = new ArrayList<TimeFlowISNode>();
		futureCards = new ArrayList<TimeFlowISNode>();
		nodes = new ArrayList<OTimeAreaINode>();
		mIndex = new TreeMap<Integer, List<OTimeAreaINode>>();
		// Default layout width and height, used by layout and calcViewStart until setWholeViewSize
		// replaces them.
		viewWholeSize = new Dimension(11520, 1010);
		maxWidth = 0;
		viewType = 0;
	}

	public void setDataLoader(TAINDataLoader loader) {
		dataLoader = loader;
	}

	public void setLayout(TimeAreaContentLayout layout) {
		this.layout = layout;
	}

	public long getTimeGranular() {
		return timeGranular;
	}

	public void setTimeGranular(long timeGranular) {
		this.timeGranular = timeGranular;
	}

	public boolean isLoadingData() {
		return isLoadingData;
	}

	public void addDataElement(OTimeAreaINode element) {
		// Nodes without a location cannot be indexed by x, so they are dropped. This is why layout
		// must set locations before elements are added.
		if (element.getLocation() == null) {
			return;
		}
		if (element instanceof TimeFlowISNode
				&& element.getPriority().equals("2")) {
			LowNodes.add(element);
		} else {
			nodes.add(element);
		}
		updateIndex(element, false);
		// 更新 节点集合 中节点的最大宽度
		if (maxWidth < element.getWidth()) {
			maxWidth = element.getWidth();
		}
	}

	public void removeDataElement(OTimeAreaINode element) {
		if (nodes.contains(element)) {
			nodes.remove(element);
		}
	}

	public synchronized void addDataElements(List<OTimeAreaINode> elements) {
		synchronized (elements) {
			for (OTimeAreaINode element : elements) {
				addDataElement(element);
			}
		}
	}

	// 更新索引
	public synchronized void updateIndex(OTimeAreaINode node, Boolean remove) {
		if (remove) {
			// 如果标记为remove,从现有索引中查找
			Integer key = node.getLocation().x;
			if (mIndex.containsKey(key)) {
				List<OTimeAreaINode> col = mIndex.get(key);
				if (col != null) {
					col.remove(node);
				}
			}
		} else {
			// 否则认为是新添加的
			updateNodeIndexByX(node, node.getLocation().x);
		}
	}

	private void updateNodeIndexByX(OTimeAreaINode node, int index) {
		Integer x = Integer.valueOf(index);
		if (mIndex.containsKey(x)) {
			mIndex.get(x).add(node);
		} else {
			List<OTimeAreaINode> col = new ArrayList<OTimeAreaINode>();
			col.add(node);
			mIndex.put(x, col);
		}
	}

	public synchronized void updateNodeStartDate(OTimeAreaINode node) {
	}

	public Iterator<OTimeAreaINode> iterator() {
		return nodes.iterator();
	}

	public boolean hasData() {
		return nodes.size() > 0;
	}

	public List<OTimeAreaINode> getNodes() {
		return nodes;
	}

	/**
	 * 根据屏幕坐标pt查找对应的节点.<br>
	 * fake表示和业务无关，仅根据坐标查出对应的点击事件圆点（mock节点）
	 * 
	 */
	public OTimeAreaINode fakeChooseElement(Point pt) {
		// scrollPos converts screen x to layout x. For example, pt.x 100 with scrollPos 5280 and
		// maxWidth 80 searches keys in [5300, 5460).
		int scrollPos = calcViewStart();
		// 根据选择的元素的逻辑坐标，还原出备选元素的逻辑坐标区域
		// 保证在被选元素的逻辑坐标区域内的点，在平面上的合集
		Integer start = pt.x + scrollPos - maxWidth, end = pt.x + scrollPos
				+ maxWidth;
		List<OTimeAreaINode> subnodes = getSubElements(start, end);

		OTimeAreaINode ret = null;
		// Candidates are sorted by their own compareTo order, and the first hit in that order is
		// returned.
		Collections.sort(subnodes);
		for (OTimeAreaINode node : subnodes) {
			// 由内部节点坐标pt进行判定。
			if (node instanceof TimeFlowISNode
					&& isNodeAreaContainsPoint(((TimeFlowISNode) node), pt)) {
				ret = node;
				break;
			}
		}
		return ret;
	}

	public boolean isNodeAreaContainsPoint(TimeFlowISNode node, Point pt) {
		return isRectangleContainsPoint(node.getLocation(), node.getWidth(),
				node.getHeight(), pt);
	}

	private boolean isRectangleContainsPoint(Point rectStart, int nodeW,
			int nodeH, Point pt) {
		int scrollPos = calcViewStart();
		// The default box starts a fifth of the width left of the node's x. For example, x 500 and
		// width 100 span 480 to 580 before the scroll shift.
		Rectangle rect = new Rectangle(rectStart.x - nodeW / 5, rectStart.y,
				nodeW, nodeH);
		// At a granularity of 50400 or more, a node is hit-tested as a 24-pixel square centred
		// horizontally on its x instead.
		if (timeGranular >= 50400L) {
			int outerDiameter = 24;// 点的外围直径
			rect = new Rectangle(rectStart.x - outerDiameter / 2, rectStart.y,
					outerDiameter, outerDiameter);
		}
		// The box is in layout coordinates, and pt is in screen coordinates, so the box is shifted
		// left by the scroll position.
		rect.translate(-scrollPos, 0);
		if (rect.contains(pt)) {
			return true;
		}
		return false;
	}

	public OTimeAreaINode fakeClickMarkerIcon(Point pt) {
		// No icons are hit-testable at a granularity of 50400 or more, matching
		// isMarckIconContainsPoint.
		if (timeGranular >= 50400L) {
			return null;
		}
		int scrollPos = calcViewStart();
		Integer start = pt.x + scrollPos - maxWidth, end = pt.x + scrollPos
				+ maxWidth;
		List<OTimeAreaINode> subnodes = getSubElements(start, end);
		OTimeAreaINode ret = null;
		BufferedImage nodeMarkIcon = (BufferedImage) adapter
				.getLocalImage("/timeflow/content/block/marked.png");
		Collections.sort(subnodes);
		// Sorting and then reversing means candidates are tried from the end of the compareTo
		// order.
		Collections.reverse(subnodes);
		for (OTimeAreaINode node : subnodes) {
			// 选中提醒时，坐标取  提醒时间对应的坐标。
			if (node instanceof TimeFlowISNode
					&& ((TimeFlowISNode) node).getTfisType() == 3) {

				List<Point> locations = ((TimeFlowISNode) node).getLocations();
				// For a type-3 node, the mark icon is first tested half the distance between its
				// first two locations to the right. With locations at 400 and 460, the test point
				// moves 30 pixels right. A node with fewer than two locations is tested at its own
				// x.
				int stepX = locations.size() >= 2 ? (locations.get(1).x - locations
						.get(0).x) / 2
						: 0;
				Point rectStart = new Point(node.getLocation().x + stepX,
						node.getLocation().y);
				if (isMarckIconContainsPoint(rectStart, node.getWidth(), pt)) {
					return node;
				}
			}
			// Every candidate, including a type-3 node that missed at the shifted point, is also
			// tested at its own location.
			if (isMarckIconContainsPoint(node.getLocation(), node.getWidth(), pt)) {
				return node;
			}
		}
		return ret;
	}

	public OTimeAreaINode fakeClickDelIcon(Point pt) {
		if (timeGranular >= 50400L) {
			return null;
		}
		int scrollPos = calcViewStart();
		Integer start = pt.x + scrollPos - maxWidth, end = pt.x + scrollPos
				+ maxWidth;
		List<OTimeAreaINode> subnodes = getSubElements(start, end);
		OTimeAreaINode ret = null;
		BufferedImage nodeMarkIcon = (BufferedImage) adapter
				.getLocalImage("/timeflow/content/block/marked.png");
		Collections.sort(subnodes);
		Collections.reverse(subnodes);

		for (OTimeAreaINode node : subnodes) {
			if (node instanceof TimeFlowISNode) {
				// 选中删除时，坐标一直都是节点坐标。
				Point rectStart = new Point(node.getLocation().x,
						node.getLocation().y);
				if (isDelIconContainsPoint(rectStart, node.getWidth(),
						node.getHeight(), pt)) {
					return node;
				}
			}
		}
		return ret;
	}

	/**
	 * 判断点(pt)是否落在节点(loc、nodeW)的星标图标区域上
	 * 
	 */
	public boolean isMarckIconContainsPoint(Point loc, int nodeW, Point pt) {
		if (timeGranular >= 50400L) {
			return false;
		}
		int scrollPos = calcViewStart();
		BufferedImage nodeMarkIcon = (BufferedImage) adapter
				.getLocalImage("/timeflow/content/block/marked.png");
		// The mark, share and delete icons share one column, starting an icon width left of the
		// node box's right edge and spanning one and a half icon widths. With nodeW 100 and a
		// 16-pixel icon, it covers loc.x+64 to loc.x+88.
		Rectangle rect = new Rectangle(loc.x - nodeW / 5 + nodeW
				- nodeMarkIcon.getWidth(), loc.y, nodeMarkIcon.getWidth() * 3
				/ 2, nodeMarkIcon.getHeight());
		rect.translate(-scrollPos, 0);
		if (rect.contains(pt)) {
			return true;
		}
		return false;
	}

	public boolean isShareIconContainsPoint(Point loc, int nodeW, int nodeH,
			Point pt) {
		if (timeGranular >= 50400L) {
			return false;
		}
		int scrollPos = calcViewStart();
		BufferedImage nodeMarkIcon = (BufferedImage) adapter
				.getLocalImage("/timeflow/content/block/marked.png");
		// Sits one icon height below the mark icon.
		Rectangle rect = new Rectangle(loc.x - nodeW / 5 + nodeW
				- nodeMarkIcon.getWidth(),
				loc.y + nodeMarkIcon.getHeight(),
				nodeMarkIcon.getWidth() * 3 / 2, nodeMarkIcon.getHeight());
		rect.translate(-scrollPos, 0);
		if (rect.contains(pt)) {
			return true;
		}
		return false;
	}

	/**
	 * 判断点（pt）是否落在 节点（loc、nodeW、nodeH）的删除图标区域 上
	 */
	public boolean isDelIconContainsPoint(Point loc, int nodeW, int nodeH,
			Point pt) {
		if (timeGranular >= 50400L) {
			return false;
		}
		int scrollPos = calcViewStart();
		BufferedImage nodeMarkIcon = (BufferedImage) adapter
				.getLocalImage("/timeflow/content/block/marked.png");

		// Sits two thirds of the way down the node height.
		Rectangle rect = new Rectangle(loc.x - nodeW / 5 + nodeW
				- nodeMarkIcon.getWidth(),
				loc.y + nodeH * 2 / 3, nodeMarkIcon.getWidth() * 3
						/ 2, nodeMarkIcon.getHeight());
		rect.translate(-scrollPos, 0);
		if (rect.contains(pt)) {
			return true;
		}
		return false;
	}

	/**
	 * 根据坐标区间获取 坐标子集区间，子集区间内所有对象的坐标，都落在目标区间内（左闭右开）
	 * 
	 */
	public synchronized List<OTimeAreaINode> getSubElements(Integer start,
			Integer end) {
		List<OTimeAreaINode> ret = new ArrayList<OTimeAreaINode>();
		// subMap is half-open, so end is excluded. Since maxWidth is never negative, start never
		// exceeds end. When maxWidth is 0, the range is empty and only LowNodes are returned.
		SortedMap<Integer, List<OTimeAreaINode>> subVal = mIndex.subMap(start,
				end);
		if (subVal != null) {
			for (Integer key : subVal.keySet()) {
				List<OTimeAreaINode> val = subVal.get(key);
				if (val != null) {
					ret.addAll(val);
				}
			}
		}
		if (LowNodes.size() > 0) {
			ret.addAll(LowNodes);
		}
		return ret;
	}

	/**
	 * 根据坐标区间[start,end)获取 坐标子集区间，子集区间内所有对象的坐标，都落在目标区间内<br>
	 * 查找“节日”
	 * 
	 */
	public synchronized List<OTimeAreaINode> getFestivalSubElements(
			Integer start, Integer end) {
		List<OTimeAreaINode> ret = new ArrayList<OTimeAreaINode>();
		SortedMap<Integer, List<OTimeAreaINode>> subVal = mIndex.subMap(start,
				end);
		if (subVal == null) {
			return ret;
		}
		for (Integer key : subVal.keySet()) {
			List<OTimeAreaINode> val = subVal.get(key);
			if (val == null) {
				break;
			}
			for (OTimeAreaINode node : val) {
				if (node instanceof TFFestivalNode) {
					ret.add(node);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns only TimeFlowISNode entries from the index range, without appending LowNodes.
	 */
	public synchronized List<OTimeAreaINode> getTimeFlowISSubElements(
			Integer start, Integer end) {
		List<OTimeAreaINode> ret = new ArrayList<OTimeAreaINode>();
		SortedMap<Integer, List<OTimeAreaINode>> subVal = mIndex.subMap(start,
				end);
		if (subVal != null) {
			for (Integer key : subVal.keySet()) {
				List<OTimeAreaINode> val = subVal.get(key);
				for (OTimeAreaINode node : val) {
					if (node instanceof TimeFlowISNode) {
						ret.add(node);
					}
				}
			}
		}

		return ret;
	}

	/**
	 * 在切换 时间周期粒度，改变 时间视图区域（向前、向后移动） 时设置 组件 时间参数
	 * 
	 */
	public void setTimeArea(Date dtTimePeriodStart, Date dtTimePeriodEnd,
			Date dtTimeViewStart, Date dtTimeViewEnd, Long lTimeGranular,
			Boolean forceUpdated) {
		this.dtTimeViewStart = dtTimeViewStart;
		this.dtTimeViewEnd = dtTimeViewEnd;

		// A forced update replaces the period and always reloads. Otherwise, a reload happens only
		// if the new view extends past either edge of the current slide window.
		if (forceUpdated) {
			this.dtTimePeriodEnd = dtTimePeriodEnd;
			this.dtTimePeriodStart = dtTimePeriodStart;
			forceLoadData();
		} else {
			// The slide window is null until the first forced load, so until then an unforced
			// change only notifies observers.
			if ((dtTimeSlideStart != null && dtTimeSlideEnd != null)
					&& (OriDate.dateDiff(dtTimeSlideStart, dtTimeViewStart, Calendar.MINUTE) < 0L || OriDate
							.dateDiff(dtTimeViewEnd, dtTimeSlideEnd, Calendar.MINUTE) < 0L)) {
				forceLoadData();
			} else {
				setChanged();
				notifyObservers(this);
			}
		}
	}

	/**
	 * 强制加载可视区附近的显示
	 * 
	 */
	public void forceLoadData() {
		// The slide window must be set before prepareData, because the loader thread is given
		// these two dates.
		dtTimeSlideStart = calSlideDate(0);
		dtTimeSlideEnd = calSlideDate(1);
		prepareData();
	}

	/**
	 * 设置可视视图 可用 宽度、高度
	 * 
	 */
	public void setWholeViewSize(int width, int height) {
		viewWholeSize.width = width;
		viewWholeSize.height = height;
	}

	/**
	 * 数据加载前的必要准备
	 * 
	 */
	private synchronized void prepareData() {
		// Observers are notified while the flag is true, so they can show the loading state before
		// the thread starts.
		isLoadingData = true;
		setChanged();
		notifyObservers(this);// 正在加载数据中…
		if (dataLoadThread != null) {
			try {
				// Waits at most 5 ms for the previous loader before replacing the reference, so a
				// new load is never blocked for long.
				dataLoadThread.join(5);
			} catch (InterruptedException ex) {
				logger.error(ex);
			}
			dataLoadThread = null;
		}
		dataLoadThread = new TAINDataLoaderWrapper(dataLoader,
				dtTimeSlideStart, dtTimeSlideEnd, this);
		dataLoadThread.setName("TF_LOADING_RANGE_DATA");
		dataLoadThread.start();
	}

	/**
	 * 批量添加 add 数据、计算布局、标记未来、标记锚定
	 * 
	 */
	public synchronized void doRealDataPreparing(List<OTimeAreaINode> data) {
		// Empty or null input still resets the lists, layout and index, so the panel shows nothing
		// rather than the previous nodes.
		if ((data == null) || (data.isEmpty())) {
			isLoadingData = false;
			notifyObservers(this);//隐藏"正在加载中…"提示
			data = new ArrayList<OTimeAreaINode>();
		}
		markedCards.clear();
		futureCards.clear();

		if (data != null) {
			for (OTimeAreaINode element : data) {
				if (element instanceof TimeFlowISNode) {
					TimeFlowISNode eNode = (TimeFlowISNode) element;
					if (eNode.isAnchor())
						markedCards.add(eNode);
					// A card is future if it starts after the later of the view end and now plus
					// three quarters of the view length. For a 120-minute view, the limit is 90
					// minutes from now unless the view ends later. Integer division truncates: a
					// 10-minute view gives 6 minutes.
					Long lDateDiff = OriDate.dateDiff(dtTimeViewStart,
							dtTimeViewEnd, Calendar.MINUTE);
					Long temp = lDateDiff / 4;
					Date curDate = new Date();
					Date viewEnd_temp = OriDate.dateAdd(curDate, Calendar.MINUTE,
							temp.intValue() * 3);// 在本页显示总时间粒度的3/4范围内
					if (dtTimeViewEnd.after(viewEnd_temp))
						viewEnd_temp = dtTimeViewEnd;
					if (eNode.getStartDate().after(viewEnd_temp))
						futureCards.add(eNode);
				}
			}
		}
		// Layout runs before indexing because addDataElement keys each node by the location that
		// layout assigns.
		layout.layout(data, viewWholeSize.width, viewWholeSize.height,
				dtTimeSlideStart, dtTimeSlideEnd, dtTimeViewStart,
				dtTimeViewEnd, timeGranular);
		// The old lists, index and maxWidth are cleared only after layout, then rebuilt from the
		// new data.
		LowNodes.clear();
		nodes.clear();
		mIndex.clear();
		maxWidth = 0;
		addDataElements(data);
		isLoadingData = false;
		setChanged();
		notifyObservers(this);
	}

	/**
	 * 获取滑动区时间边界：<br>
	 * type==0 返回起始时间，否则返回结束时间
	 * 
	 */
	public Date calSlideDate(int type) {
		Long lDateDiff = OriDate.dateDiff(dtTimeViewStart, dtTimeViewEnd, Calendar.MINUTE);
		// Each side of the slide window is six view lengths from the view midpoint. For a
		// 60-minute view starting at S, the window runs from S-330 to S+390, which is 720 minutes
		// or twelve view lengths.
		Double lDateGap = lDateDiff * 12.0 / 2.0;
		lDateDiff = lDateDiff / 2;
		Date dtCurMiddle = OriDate.dateAdd(dtTimeViewStart, Calendar.MINUTE, lDateDiff.intValue());
		Date ret;
		if (type == 0) {
			ret = OriDate.dateAdd(dtCurMiddle, Calendar.MINUTE, -lDateGap.intValue());
		} else {
			ret = OriDate.dateAdd(dtCurMiddle, Calendar.MINUTE, lDateGap.intValue());
		}
		return ret;
	}

	/**
	 * 当前可视区时间区间长度
	 */
	public Long getTimeAreaGap() {
		return OriDate.dateDiff(dtTimeViewStart, dtTimeViewEnd, Calendar.MINUTE);
	}

	/**
	 * 求映射到某点(x)的时间
	 */
	public Date calcTime(int x, int width) {
		Date cur;
		Long minutes = OriDate.dateDiff(dtTimeViewStart, dtTimeViewEnd, Calendar.MINUTE);
		// The fraction of width is scaled to view minutes and truncated. With x 300, width 1200
		// and a 120-minute view, the result is 30 minutes after the view start.
		Double gap = 1.0 * x / width * minutes;
		cur = OriDate.dateAdd(dtTimeViewStart, Calendar.MINUTE, gap.intValue());

		return cur;
	}

	/**
	 * 求出可视区时间段dtTimeViewStart在视图中的起点位置。
	 */
	public Integer calcViewStart() {
		Integer width = viewWholeSize.width;
		Long minutes = OriDate.dateDiff(dtTimeSlideStart, dtTimeSlideEnd, Calendar.MINUTE);
		// Pixels per minute across the slide window times the minutes from slide start to view
		// start. With width 11520, a 720-minute window and the view 330 minutes in, the result is
		// 16 × 330 = 5280.
		Double block = width * 1.0 / minutes;
		Long diff = OriDate.dateDiff(dtTimeSlideStart, dtTimeViewStart, Calendar.MINUTE);
		Double ret = block * diff;
		return ret.intValue();
	}

	public void calc4Timeline(int viewWidth) {
		Date current = new Date();
		Long diffLeft = OriDate.dateDiff(dtTimeViewStart, current, Calendar.MINUTE);
		Long diffRight = OriDate.dateDiff(current, dtTimeViewEnd, Calendar.MINUTE);
		// Sets the flag only when now lies strictly inside the view. The flag is never cleared
		// here; setNeedDrawTimeLine does that.
		if (!(diffLeft <= 0 || diffRight <= 0)) {
			needDrawTimeline = true;
		}

		Long diffTotal = OriDate.dateDiff(dtTimeViewStart, dtTimeViewEnd, Calendar.MINUTE);
		// The position is computed even when now lies outside the view. For a 1200-pixel view of
		// 120 minutes with now 30 minutes in, the position is 300.
		Double dLeft = 1.0 * viewWidth / diffTotal * diffLeft;
		timeLinePosFromLeft = dLeft.intValue();
	}

	public Boolean isNeedDrawTimeline() {
		return needDrawTimeline;
	}

	public void setNeedDrawTimeLine(boolean isNeedDrawTimeline) {
		needDrawTimeline = isNeedDrawTimeline;
	}

	public Integer getTimeLinePos() {
		return timeLinePosFromLeft;
	}

	public Integer getMaxNodeSize() {
		return maxWidth;
	}

	public Date getDtTimePeriodEnd() {
		return dtTimePeriodEnd;
	}

	public void setDtTimePeriodEnd(Date dtTimePeriodEnd) {
		this.dtTimePeriodEnd = dtTimePeriodEnd;
	}

	public Date getDtTimePeriodStart() {
		return dtTimePeriodStart;
	}

	public void setDtTimePeriodStart(Date dtTimePeriodStart) {
		this.dtTimePeriodStart = dtTimePeriodStart;
	}

	public Date getDtTimeSlideEnd() {
		return dtTimeSlideEnd;
	}

	public void setDtTimeSlideEnd(Date dtTimeSlideEnd) {
		this.dtTimeSlideEnd = dtTimeSlideEnd;
	}

	public Date getDtTimeSlideStart() {
		return dtTimeSlideStart;
	}

	public void setDtTimeSlideStart(Date dtTimeSlideStart) {
		this.dtTimeSlideStart = dtTimeSlideStart;
	}

	public Date getDtTimeViewEnd() {
		return dtTimeViewEnd;
	}

	public void setDtTimeViewEnd(Date dtTimeViewEnd) {
		this.dtTimeViewEnd = dtTimeViewEnd;
	}

	public Date getDtTimeViewStart() {
		return dtTimeViewStart;
	}

	public void setDtTimeViewStart(Date dtTimeViewStart) {
		this.dtTimeViewStart = dtTimeViewStart;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * 水平移动
	 */
	public void scrollView(Double time) {
		// Both view bounds move by the same whole number of minutes, so the view length is kept.
		dtTimeViewStart = OriDate.dateAdd(dtTimeViewStart, Calendar.MINUTE, time.intValue());
		dtTimeViewEnd = OriDate.dateAdd(dtTimeViewEnd, Calendar.MINUTE, time.intValue());
		if ((dtTimeSlideStart != null && dtTimeSlideEnd != null)
				&& (OriDate.dateDiff(dtTimeSlideStart, dtTimeViewStart, Calendar.MINUTE) < 0L || OriDate
						.dateDiff(dtTimeViewEnd, dtTimeSlideEnd, Calendar.MINUTE) < 0L)) {
			// When the slide window already starts at the period start, no reload happens even
			// though the view has left the window.
			if (dtTimeSlideStart.compareTo(dtTimePeriodStart) == 0) {
				return;
			}
			forceLoadData();
		}

	}

	public List<TimeFlowISNode> getFutureCards() {
		// Returns a copy, so callers can change it without touching the list that
		// doRealDataPreparing clears.
		List<TimeFlowISNode> results = new ArrayList<TimeFlowISNode>();
		results.addAll(futureCards);
		return results;
	}

	public void setFutureCards(List<TimeFlowISNode> futureCards) {
		// Stores the given list itself, so a later doRealDataPreparing clears the caller's list.
		this.futureCards = futureCards;
	}

	public List<TimeFlowISNode> getMarkedCards() {
		List<TimeFlowISNode> results = new ArrayList<TimeFlowISNode>();
		results.addAll(markedCards);
		return results;
	}

	public void setMarkedCards(List<TimeFlowISNode> markedCards) {
		// Stores the given list itself, so it is cleared by the next doRealDataPreparing like
		// futureCards.
		this.markedCards = markedCards;
	}

}
