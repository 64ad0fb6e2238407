/*
 * Holds the nodes shown in a horizontally scrolling time view and answers geometry questions about
 * them. setTimeArea and refreshData queue a Task, and one background thread runs only the newest
 * queued task. That task loads cards and festivals from TimeCardCache, lays them out over a slide
 * range twelve times the view span, and marks unread nodes. It then hands the result to the Swing
 * event thread, where the view dates, node list and x-coordinate index are replaced together.
 * Listeners get a change event when loading starts and when it ends, and the hit-test methods use
 * calcViewStart to convert between content pixels and the visible viewport.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.explorer.widget.commu.util.CommuCache;
import com.dordenia.app.timeflow.cache.TimeCardCache;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TimeAreaContentLayout;
import com.dordenia.app.timeflow.client.util.ViewItemConvertor;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import java.util.Calendar;

public class OTimeAreaContentPanelModel {

	/**
	 * 日志
	 */
	private static Logger logger = Logger.getLogger(OTimeAreaContentPanelModel.class);

	private UIAdapterUtil adapter;

	/**
	 * Nodes drawn by the view, filled on the event thread by addDataElement, which leaves out
	 * priority "2" nodes even though those still go into mIndex.
	 */
	private List<OTimeAreaINode> nodes;

	private SortedMap<Integer, List<OTimeAreaINode>> mIndex; // 数据以x坐标为索引方便查找

	private Date dtTimePeriodStart; // 客户关注期间的起始点

	private Date dtTimePeriodEnd; // 客户关注期间的终止点

	/**
	 * View range currently shown; only updateData sets it, together with the slide and period
	 * dates, so all of them move together.
	 */
	private Date dtTimeViewStart;

	private Date dtTimeViewEnd;

	/**
	 * Slide range, twelve view lengths centred on the view (see calSlideDate); it maps onto the
	 * full viewWholeSize width.
	 */
	private Date dtTimeSlideStart;

	private Date dtTimeSlideEnd;

	private Integer maxWidth; // 记录 blockPanel 内 TimeAreaINode 最大长度，确保鼠标选取是落在范围内

	private TimeAreaContentLayout layout; // 内容布局器

	private Dimension viewWholeSize; // 定义整体内容界面宽度、高度，在目前设计中，是用于横坐标的缩放

	private boolean needDrawTimeline = false;

	private int timeLinePosFromLeft;

	/**
	 * Granularity of the last applied load; at 50400 or more, node hit areas become a fixed
	 * 24-pixel square and the icon tests are switched off.
	 */
	private long timeGranular;

	protected List<ChangeListener> listeners;

	private ChangeEvent event;

	/**
	 * Loading and force flags from the latest setLoadingState call; listeners read them through
	 * isLoadingData and isForce.
	 */
	private boolean isLoadingData;

	private boolean force;

	/**
	 * Becomes true the first time a load result is applied on the event thread.
	 */
	private boolean init;

	/**
	 * Worker started lazily by the first asynLoadData; it loops forever.
	 */
	private Thread taskThread;

	/**
	 * Pending tasks, guarded by lock; consumeTask keeps only the last one.
	 */
	private List<Task> tasks;

	private Object lock;

	public OTimeAreaContentPanelModel() {
		adapter = UIAdapterUtil.getInstance();

		listeners = new ArrayList<>();
		event = new ChangeEvent(this);
		nodes = new ArrayList<>();
		tasks = new ArrayList<>();
		lock = new Object();
		mIndex = new TreeMap<>();

		viewWholeSize = new Dimension(11520, 1010);
		layout = new OTimeAreaContentLayout();
		maxWidth = 0;
		init = false;
	}

	/**
	 * Queues a load; asynLoadData takes the view dates first, while this method takes the period
	 * dates first.
	 */
	public void setTimeArea(Date dtTimePeriodStart, Date dtTimePeriodEnd, Date dtTimeViewStart, Date dtTimeViewEnd,
			Long lTimeGranular, boolean forceUpdate) {
		asynLoadData(dtTimeViewStart, dtTimeViewEnd, dtTimePeriodStart, dtTimePeriodEnd, lTimeGranular, forceUpdate);
	}

	/**
	 * Reloads with the dates and granularity last published by updateData; before the first load
	 * is applied these are still null.
	 */
	public void refreshData(boolean forceUpdate) {
		asynLoadData(dtTimeViewStart, dtTimeViewEnd, dtTimePeriodStart, dtTimePeriodEnd, timeGranular, forceUpdate);
	}

	/**
	 * Marks loading and notifies listeners on the caller's thread, queues the task, then starts
	 * the worker if none exists; being synchronized keeps two callers from starting two workers.
	 */
	private synchronized void asynLoadData(final Date start, final Date end, final Date periodS, final Date periodE,
			final Long granular, final boolean force) {

		setLoadingState(true, force);

		Task newTask = new Task(start, end, periodS, periodE, granular, force);
		this.addTask(newTask);

		if (taskThread == null) {
			// Takes the newest task or, when none is pending, waits on lock until addTask's
			// notifyAll wakes it; exceptions from wait are swallowed and the loop tries again.
			taskThread = new Thread(() -> {
				while (true) {
					Task task = consumeTask();
					if (task == null) {
						synchronized (lock) {
							try {
								// 仅在确实没有新任务时等待，避免错过通知
								if (tasks.isEmpty()) {
									lock.wait();
								}
							} catch (Exception e) {
							}
						}
					} else {
						// execute runs on this worker thread, so loading, layout and read-state
						// checks stay off the event thread.
						task.execute();
					}
				}
			});
			taskThread.setName("TF_TIMEVIEW_REFRESH");
			taskThread.start();
		}
	}

	/**
	 * Runs on the worker: derives the slide range from the view range, lays out the data across
	 * viewWholeSize with it, sets unread flags, then publishes. Layout must come before updateData
	 * because addDataElement indexes each node by the location layout gives it.
	 */
	private void preparedDate(List<OTimeAreaINode> data, Date start, Date end, Date periodS, Date periodE, Long granular,
			boolean force) {
		Date slideStart = calSlideDate(start, end, 0);
		Date slideEnd = calSlideDate(start, end, 1);
		layout.layout(data, viewWholeSize.width, viewWholeSize.height, slideStart, slideEnd, start, end,
				granular.longValue());
		setReadStatus(data);
		updateData(data, start, end, slideStart, slideEnd, periodS, periodE, granular, force);
	}

	private void updateData(final List<OTimeAreaINode> data, final Date start, final Date end, final Date slideStart,
			final Date slideEnd, final Date periodS, final Date periodE, final Long granular, final boolean force) {
		// All model fields change on the event thread in one Runnable, so painting there never
		// sees a new view range with the old nodes. The index is rebuilt from scratch and never
		// merged with earlier data.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				init = true;
				dtTimeViewStart = start;
				dtTimeViewEnd = end;
				dtTimeSlideStart = slideStart;
				dtTimeSlideEnd = slideEnd;
				dtTimePeriodStart = periodS;
				dtTimePeriodEnd = periodE;
				timeGranular = granular;
				nodes.clear();
				mIndex.clear();
				maxWidth = 0;
				addDataElements(data);
				// Fired last so listeners see the new nodes and dates.
				setLoadingState(false, force);
			}
		});

	}

	/**
	 * Changes the existing Dimension in place; the next layout and every calcViewStart use the new
	 * size.
	 */
	public void setWholeViewSize(int width, int height) {
		this.viewWholeSize.width = width;
		this.viewWholeSize.height = height;
	}

	public boolean isLoadingData() {
		return isLoadingData;
	}

	public boolean isForce() {
		return force;
	}

	/**
	 * Fires synchronously on the caller's thread: the caller of asynLoadData when loading starts,
	 * the event thread when it ends.
	 */
	private void setLoadingState(boolean loading, boolean force) {
		isLoadingData = loading;
		this.force = force;
		fireChangeEvent();
	}

	/**
	 * First clears unread on every TimeFlowISNode. It then sets unread again on nodes whose id is
	 * among the info ids of a room that CommuService reports as not read, unless that room's frame
	 * from CommuCache exists and is selected. So a node in an unread room stays unread only while
	 * that room's frame is absent or not selected.
	 */
	private void setReadStatus(List<OTimeAreaINode> data) {
		if (data != null && !data.isEmpty()) {
			for (OTimeAreaINode node : data) {
				if (node instanceof TimeFlowISNode) {
					TimeFlowISNode tfNode = (TimeFlowISNode) node;
					tfNode.setUnread(false);
				}
			}
		}

		List<CommuRoom> rooms = CommuService.getInstance().getAllRooms();
		if (rooms != null && !rooms.isEmpty()) {
			for (CommuRoom room : rooms) {
				boolean read = CommuService.getInstance().isRoomAlRead(room.getRoomId());
				List<String> infoIds = CommuService.getInstance().getInfoIdsByRoomId(room.getRoomId());
				if (!read) {
					if (CommuCache.getCommuFrame(room.getRoomId() + "") == null
							|| !CommuCache.getCommuFrame(room.getRoomId() + "").isSelected()) {
						for (OTimeAreaINode node : data) {
							if (node instanceof TimeFlowISNode) {
								TimeFlowISNode tfNode = (TimeFlowISNode) node;
								String id = tfNode.getId();
								if (id != null && infoIds.contains(id)) {
									tfNode.setUnread(true);
								}
							}
						}
					}
				}
			}
		}
	}

	public long getTimeGranular() {
		return timeGranular;
	}

	// ========================================================================
	// ==================== Time Info Data Method ===========================
	// ========================================================================

	private void addDataElement(OTimeAreaINode element) {
		// Nodes without a location cannot be placed in the x index, so they are dropped entirely.
		if (element.getLocation() == null) {
			return;
		}

		// Priority "2" nodes are left out of nodes, and so out of hasData, but they are still
		// indexed and still widen maxWidth, so hit tests and sub-element queries still find them.
		if (!element.getPriority().equals("2")) {
			nodes.add(element);
		}

		updateIndex(element, false);

		// maxWidth is the widest node seen since the last clear; hit tests search this far on each
		// side of the point.
		if (maxWidth < element.getWidth()) {
			maxWidth = element.getWidth();
		}
	}

	private void addDataElements(List<OTimeAreaINode> elements) {
		for (OTimeAreaINode element : elements) {
			addDataElement(element);
		}
	}

	/**
	 * With needClear true it removes the node from the list under its current x and leaves that
	 * list in place, even if empty; otherwise it adds the node under that x.
	 */
	private void updateIndex(OTimeAreaINode node, Boolean needClear) {
		if (needClear) { // 需要清空node的位置索引
			Integer key = node.getLocation().x;

			if (mIndex.containsKey(key)) {
				List<OTimeAreaINode> col = mIndex.get(key);
				if (col != null) {
					col.remove(node);
				}
			}
		} else {
			updateNodeIndexByX(node, node.getLocation().x);
		}
	}

	/**
	 * Nodes sharing an x coordinate share one list, kept in insertion order.
	 */
	private void updateNodeIndexByX(OTimeAreaINode node, int index) {
		Integer x = index;

		if (mIndex.containsKey(x)) {
			mIndex.get(x).add(node);
		} else {
			List<OTimeAreaINode> col = new ArrayList<OTimeAreaINode>();
			col.add(node);
			mIndex.put(x, col);
		}
	}

	/**
	 * 判断当前模型是否初始化了数据
	 *
	 * @return
	 */
	public boolean isInit() {
		return init;
	}

	public boolean hasData() {
		return nodes.size() > 0;
	}

	public List<OTimeAreaINode> getNodes() {
		return nodes;
	}

	/**
	 * 判断鼠标点是否落在某个 TimeAreaINode 内
	 */
	public OTimeAreaINode fakeChooseElement(Point pt) {
		// Turns the viewport point into content x by adding the scroll offset, then takes every
		// node whose x lies within maxWidth on either side; subMap leaves out the upper end.
		// Example: pt.x 100, scroll 5280 and maxWidth 120 give keys 5260 to 5499. The first
		// TimeFlowISNode in the sorted list whose hit area holds the point wins, and null is
		// returned if none does.
		int scrollPos = calcViewStart(); // get ScrollPane Horizontal scroll pos.
		Integer start = pt.x + scrollPos - maxWidth;
		Integer end = pt.x + scrollPos + maxWidth;
		List<OTimeAreaINode> subnodes = getSubElements(start, end);

		OTimeAreaINode ret = null;
		ResourceUtil.sortByAsc(subnodes);
		for (OTimeAreaINode node : subnodes) {
			if (node instanceof TimeFlowISNode && isNodeAreaContainsPoint((TimeFlowISNode) node, pt)) {
				ret = node;
				break;
			}
		}

		return ret;
	}

	/**
	 * 判断 pt 是否落在 node 相应的区域内。 首先判断 pt 是否在 node 的整个区域内
	 *
	 * @param node
	 * @param pt
	 * @return
	 */
	public boolean isNodeAreaContainsPoint(TimeFlowISNode node, Point pt) {
		return isRectangleContainsPoint(node.getLocation(), node.getWidth(), node.getHeight(), pt);
	}

	/**
	 * 判断 pt 是否在 rectStart, nodeW, nodeH 组成矩形区域内
	 *
	 * @param rectStart : the left top point of the rectangle
	 * @param nodeW
	 * @param nodeH
	 * @param pt
	 * @return
	 */
	private boolean isRectangleContainsPoint(Point rectStart, int nodeW, int nodeH, Point pt) {
		// The hit box starts a fifth of the width left of the location, so a node of width 100 at
		// x 500 covers 480 up to 580 before scrolling.
		int scrollPos = calcViewStart(); // get ScrollPane Horizontal scroll pos.
		Rectangle rect = new Rectangle(rectStart.x - nodeW / 5, rectStart.y, nodeW, nodeH); // pt 判断区域

		// From 50400 upward the node is tested as a 24 by 24 square, centred horizontally on its x
		// and hanging down from its y.
		if (timeGranular >= 50400) {
			int outerDiameter = 24;
			rect = new Rectangle(rectStart.x - outerDiameter / 2, rectStart.y, outerDiameter, outerDiameter);
		}

		// Content coordinates are shifted left by the scroll offset so they can be compared with
		// the viewport point.
		rect.translate(-scrollPos, 0); // 平移
		if (rect.contains(pt)) {
			return true;
		}

		return false;
	}

	public OTimeAreaINode fakeClickMarkerIcon(Point pt) {
		// Icons are not hit-tested at the coarser granularities, matching
		// isMarckIconContainsPoint.
		if (timeGranular >= 50400) {
			return null;
		}

		int scrollPos = calcViewStart(); // get ScrollPane Horizontal scroll pos.
		Integer start = pt.x + scrollPos - maxWidth;
		Integer end = pt.x + scrollPos + maxWidth;
		List<OTimeAreaINode> subnodes = getSubElements(start, end);

		OTimeAreaINode ret = null;
		BufferedImage nodeMarkIcon = (BufferedImage) adapter
				.getLocalImage("/timeflow/content/block/func_marked_hover.png");

		ResourceUtil.sortByAsc(subnodes);
		// The list is walked from the end of the ascending sort, the reverse of fakeChooseElement.
		Collections.reverse(subnodes);
		for (OTimeAreaINode node : subnodes) {
			if (node instanceof TimeFlowISNode) {
				// For tfisType 3 nodes the marker is first tried half a step right of the
				// location, the step being the x gap between the first two getLocations entries;
				// with fewer than two entries the shift is 0. Example: locations at x 200 and 260
				// give a shift of 30.
				if (((TimeFlowISNode) node).getTfisType() == 3) {
					List<Point> locations = ((TimeFlowISNode) node).getLocations();
					int stepX = locations.size() >= 2 ? (locations.get(1).x - locations.get(0).x) / 2 : 0;
					Point rectStart = new Point(node.getLocation().x + stepX, node.getLocation().y);
					if (isMarckIconContainsPoint(rectStart, node.getWidth(), node.getHeight(), pt)) {
						return node;
					}
				}
			}

			// Every node, of any type, is also tested at its own location.
			if (isMarckIconContainsPoint(node.getLocation(), node.getWidth(), node.getHeight(), pt)) {
				return node;
			}
		}

		return ret;
	}

	public OTimeAreaINode fakeClickDelIcon(Point pt) {
		if (timeGranular >= 50400) {
			return null;
		}

		int scrollPos = calcViewStart(); // get ScrollPane Horizontal scroll pos.
		Integer start = pt.x + scrollPos - maxWidth;
		Integer end = pt.x + scrollPos + maxWidth;
		List<OTimeAreaINode> subnodes = getSubElements(start, end);

		OTimeAreaINode ret = null;
		BufferedImage nodeMarkIcon = (BufferedImage) adapter
				.getLocalImage("/timeflow/content/block/func_marked_hover.png");

		ResourceUtil.sortByAsc(subnodes);
		Collections.reverse(subnodes);
		// Only TimeFlowISNode entries are tested, each at its own location.
		for (OTimeAreaINode node : subnodes) {
			if (node instanceof TimeFlowISNode) {
				Point rectStart = new Point(node.getLocation().x, node.getLocation().y);
				if (isDelIconContainsPoint(rectStart, node.getWidth(), node.getHeight(), pt)) {
					return node;
				}
			}
		}

		return ret;
	}

	public boolean isMarckIconContainsPoint(Point loc, int nodeW, int nodeH, Point pt) {
		if (timeGranular >= 50400) {
			return false;
		}

		int scrollPos = calcViewStart(); // get ScrollPane Horizontal scroll pos.
		BufferedImage nodeMarkIcon = ResourceUtil.ANCHOR_ON_ICON;
		// The card's upper band is a third of its height plus two borders. The mark icon is
		// right-aligned in the card, inset by PADDINGRIGHT and one border, at the top of that
		// band. Example: a node of width 100 at x 500 has its right edge at 580, so the icon ends
		// PADDINGRIGHT plus one border left of 580.
		int upperHeight = (nodeH / 3) + 2 * ResourceUtil.CARD_BORDER_SIZE;
		int nodeMarkX = loc.x - nodeW / 5 + nodeW - nodeMarkIcon.getWidth() - ResourceUtil.PADDINGRIGHT
				- ResourceUtil.CARD_BORDER_SIZE;
		int nodeMarkY = (loc.y + ResourceUtil.CARD_BORDER_SIZE);

		// 如果高度不够，则居中显示
		if (nodeMarkIcon.getHeight() < upperHeight) {
			// Centring happens only when the icon is shorter than the band; a taller icon stays
			// top-aligned and reaches below the band.
			int padding = (upperHeight - nodeMarkIcon.getHeight()) / 2;
			nodeMarkY += padding;
		}

		Rectangle rect = new Rectangle(nodeMarkX, nodeMarkY, nodeMarkIcon.getWidth(), nodeMarkIcon.getHeight());
		rect.translate(-scrollPos, 0); // 平移

		if (rect.contains(pt)) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the same viewport rectangle that isMarckIconContainsPoint tests, or null from
	 * granularity 50400 upward.
	 */
	public Rectangle getMarkIconArea(Point loc, int nodeW, int nodeH) {
		if (timeGranular >= 50400) {
			return null;
		}

		int scrollPos = calcViewStart(); // get ScrollPane Horizontal scroll pos.
		BufferedImage nodeMarkIcon = ResourceUtil.ANCHOR_ON_ICON;
		int upperHeight = (nodeH / 3) + 2 * ResourceUtil.CARD_BORDER_SIZE;
		int nodeMarkX = loc.x - nodeW / 5 + nodeW - nodeMarkIcon.getWidth() - ResourceUtil.PADDINGRIGHT
				- ResourceUtil.CARD_BORDER_SIZE;
		int nodeMarkY = (loc.y + ResourceUtil.CARD_BORDER_SIZE);

		// 如果高度不够，则居中显示
		if (nodeMarkIcon.getHeight() < upperHeight) {
			int padding = (upperHeight - nodeMarkIcon.getHeight()) / 2;
			nodeMarkY += padding;
		}

		Rectangle rect = new Rectangle(nodeMarkX, nodeMarkY, nodeMarkIcon.getWidth(), nodeMarkIcon.getHeight());
		rect.translate(-scrollPos, 0); // 平移
		return rect;
	}

	/**
	 * The share icon sits in the first of two equal rows below the upper band. Example: if nodeH
	 * were 90 and CARD_BORDER_SIZE 2, the band is 34 high and each row is (90-4-34)/2 = 26, so
	 * that row starts 36 below loc.y.
	 */
	public boolean isShareIconContainsPoint(Point loc, int nodeW, int nodeH, Point pt) {
		if (timeGranular >= 50400) {
			return false;
		}

		int scrollPos = calcViewStart(); // get ScrollPane Horizontal scroll pos.
		BufferedImage nodeShareIcon = ResourceUtil.SHARE_ICON;
		int upperHeight = (nodeH / 3) + 2 * ResourceUtil.CARD_BORDER_SIZE;
		int rowHeight = (nodeH - 2 * ResourceUtil.CARD_BORDER_SIZE - upperHeight) / 2;
		int nodeShareX = loc.x - nodeW / 5 + nodeW - nodeShareIcon.getWidth() - ResourceUtil.PADDINGRIGHT
				- ResourceUtil.CARD_BORDER_SIZE;
		int nodeShareY = (loc.y + upperHeight + ResourceUtil.CARD_BORDER_SIZE);

		// 如果高度不够，则居中显示
		if (nodeShareIcon.getHeight() < rowHeight) {
			int padding = (rowHeight - nodeShareIcon.getHeight()) / 2;
			nodeShareY += padding;
		}

		Rectangle rect = new Rectangle(nodeShareX, nodeShareY, nodeShareIcon.getWidth(), nodeShareIcon.getHeight());
		rect.translate(-scrollPos, 0); // 平移
		if (rect.contains(pt)) {
			return true;
		}

		return false;
	}

	/**
	 * The delete icon sits in the second row, one rowHeight below the share icon's row, and is
	 * centred in it when it is shorter than the row.
	 */
	public boolean isDelIconContainsPoint(Point loc, int nodeW, int nodeH, Point pt) {
		if (timeGranular >= 50400) {
			return false;
		}

		int scrollPos = calcViewStart(); // get ScrollPane Horizontal scroll pos.
		BufferedImage nodeDeleteIcon = ResourceUtil.DELETE_ICON;
		int upperHeight = (nodeH / 3) + 2 * ResourceUtil.CARD_BORDER_SIZE;
		int rowHeight = (nodeH - 2 * ResourceUtil.CARD_BORDER_SIZE - upperHeight) / 2;
		int nodeDelX = loc.x - nodeW / 5 + nodeW - nodeDeleteIcon.getWidth() - ResourceUtil.PADDINGRIGHT
				- ResourceUtil.CARD_BORDER_SIZE;
		int nodeDelY = (loc.y + upperHeight + rowHeight + ResourceUtil.CARD_BORDER_SIZE);

		// 如果高度不够，则居中显示
		if (nodeDeleteIcon.getHeight() < rowHeight) {
			int padding = (rowHeight - nodeDeleteIcon.getHeight()) / 2;
			nodeDelY += padding;
		}

		Rectangle rect = new Rectangle(nodeDelX, nodeDelY, nodeDeleteIcon.getWidth(), nodeDeleteIcon.getHeight());
		rect.translate(-scrollPos, 0); // 平移
		if (rect.contains(pt)) {
			return true;
		}

		return false;
	}

	/**
	 * Uses the same second-row placement as isDelIconContainsPoint; the two areas differ only by
	 * the dimensions of MORE_ICON and DELETE_ICON.
	 */
	public boolean isMoreIconContainsPoint(Point loc, int nodeW, int nodeH, Point pt) {
		if (timeGranular >= 50400) {
			return false;
		}

		int scrollPos = calcViewStart(); // get ScrollPane Horizontal scroll pos.
		BufferedImage nodeMoreIcon = ResourceUtil.MORE_ICON;
		int upperHeight = (nodeH / 3) + 2 * ResourceUtil.CARD_BORDER_SIZE;
		int rowHeight = (nodeH - 2 * ResourceUtil.CARD_BORDER_SIZE - upperHeight) / 2;
		int nodeMoreX = loc.x - nodeW / 5 + nodeW - nodeMoreIcon.getWidth() - ResourceUtil.PADDINGRIGHT
				- ResourceUtil.CARD_BORDER_SIZE;
		int nodeMoreY = (loc.y + upperHeight + rowHeight + ResourceUtil.CARD_BORDER_SIZE);

		// 如果高度不够，则居中显示
		if (nodeMoreIcon.getHeight() < rowHeight) {
			int padding = (rowHeight - nodeMoreIcon.getHeight()) / 2;
			nodeMoreY += padding;
		}
		Rectangle rect = new Rectangle(nodeMoreX, nodeMoreY, nodeMoreIcon.getWidth(), nodeMoreIcon.getHeight());
		rect.translate(-scrollPos, 0); // 平移

		if (rect.contains(pt)) {
			return true;
		}

		return false;
	}

	/**
	 * Collects every node whose x key lies from start inclusive to end exclusive, in ascending x
	 * order; TreeMap.subMap throws if start is greater than end.
	 */
	public synchronized List<OTimeAreaINode> getSubElements(final Integer start, final Integer end) {
		List<OTimeAreaINode> ret = new ArrayList<>();
		SortedMap<Integer, List<OTimeAreaINode>> subVal = mIndex.subMap(start, end);

		if (subVal != null) {
			for (Integer key : subVal.keySet()) {
				List<OTimeAreaINode> val = subVal.get(key);
				if (val != null) {
					ret.addAll(val);
				}
			}
		}
		return ret;
	}

	/**
	 * Like getSubElements but keeps only TFFestivalNode entries; a null list under a key ends the
	 * scan.
	 */
	public synchronized List<OTimeAreaINode> getFestivalSubElements(final Integer start, final Integer end) {
		List<OTimeAreaINode> ret = new ArrayList<>();
		SortedMap<Integer, List<OTimeAreaINode>> subVal = mIndex.subMap(start, end);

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
	 * Keeps only TimeFlowISNode entries in the same half-open x range.
	 */
	public synchronized List<OTimeAreaINode> getTimeFlowISSubElements(final Integer start, final Integer end) {
		List<OTimeAreaINode> ret = new ArrayList<>();
		SortedMap<Integer, List<OTimeAreaINode>> subVal = mIndex.subMap(start, end);

		if (subVal == null) {
			return ret;
		}

		for (Integer key : subVal.keySet()) {
			List<OTimeAreaINode> val = subVal.get(key);
			for (OTimeAreaINode node : val) {
				if (node instanceof TimeFlowISNode) {
					ret.add(node);
				}
			}
		}

		return ret;
	}

	/**
	 * Halves the view length to find its middle, then steps six view lengths either way, which
	 * gives a slide range twelve view lengths wide centred on the view. Example: a 60-minute view
	 * starting at 10:00 has its middle at 10:30, so type 0 gives 04:30 and any other type gives
	 * 16:30.
	 */
	public Date calSlideDate(Date viewStart, Date viewEnd, int type) {
		Long lDateDiff = OriDate.dateDiff(viewStart, viewEnd, Calendar.MINUTE);
		Double lDateGap = (lDateDiff * 12 * 1.0) / 2;
		lDateDiff = lDateDiff / 2;
		Date dtCurMiddle = OriDate.dateAdd(viewStart, Calendar.MINUTE, lDateDiff.intValue());
		if (type == 0) {
			return OriDate.dateAdd(dtCurMiddle, Calendar.MINUTE, -lDateGap.intValue());
		} else {
			return OriDate.dateAdd(dtCurMiddle, Calendar.MINUTE, lDateGap.intValue());
		}
	}

	/**
	 * 获取当前TimeArea的TimeGap. 返回值单位：分钟
	 *
	 * @return
	 */
	public Long getTimeAreaGap() {
		return OriDate.dateDiff(dtTimeViewStart, dtTimeViewEnd, Calendar.MINUTE);
	}

	/**
	 * Maps x, out of width pixels, linearly onto the view range and truncates to whole minutes; x
	 * 480 of 960 on a 60-minute view gives the view start plus 30 minutes.
	 */
	public Date calcTime(int x, int width) {
		Long minutes = OriDate.dateDiff(dtTimeViewStart, dtTimeViewEnd, Calendar.MINUTE);
		Double gap = (1.0 * x / width) * minutes;

		return OriDate.dateAdd(dtTimeViewStart, Calendar.MINUTE, gap.intValue());
	}

	/**
	 * Pixel offset of the view start within the slide range: pixels per minute across the whole
	 * width, times the minutes from slide start to view start. With width 11520 and a 720-minute
	 * slide range that is 16 pixels per minute, so a view starting 330 minutes in gives 5280.
	 */
	public Integer calcViewStart() {
		Integer width = viewWholeSize.width;
		Long minutes = OriDate.dateDiff(dtTimeSlideStart, dtTimeSlideEnd, Calendar.MINUTE);
		Double block = width * 1.0 / minutes;

		Long diff = OriDate.dateDiff(dtTimeSlideStart, dtTimeViewStart, Calendar.MINUTE);
		Double ret = block * diff;
		return ret.intValue();
	}

	/**
	 * Only ever sets needDrawTimeline to true, when now lies strictly inside the view; it is
	 * cleared only through setNeedDrawTimeLine. The position is computed either way: 15 minutes
	 * into a 60-minute view at width 960 gives 240.
	 */
	public void calc4Timeline(int viewWidth) {
		Date current = new Date();
		Long diffLeft = OriDate.dateDiff(dtTimeViewStart, current, Calendar.MINUTE);
		Long diffRight = OriDate.dateDiff(current, dtTimeViewEnd, Calendar.MINUTE);

		if (diffLeft > 0 && diffRight > 0) {
			this.needDrawTimeline = true;
		}

		Long diffTotal = OriDate.dateDiff(dtTimeViewStart, dtTimeViewEnd, Calendar.MINUTE);
		Double dLeft = 1.0 * viewWidth / diffTotal * diffLeft;
		timeLinePosFromLeft = dLeft.intValue();
	}

	public Boolean isNeedDrawTimeline() {
		return needDrawTimeline;
	}

	public void setNeedDrawTimeLine(boolean isNeedDrawTimeline) {
		this.needDrawTimeline = isNeedDrawTimeline;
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

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/**
	 * Listeners are called in registration order on whichever thread fires.
	 */
	protected void fireChangeEvent() {
		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}
	}

	private void addTask(Task task) {
		synchronized (lock) {
			tasks.add(task);
			// Wakes the worker if it is waiting in its loop.
			lock.notifyAll();
		}
	}

	private Task consumeTask() {
		synchronized (lock) {
			if (tasks.isEmpty()) {
				return null;
			}

			// Only the newest pending task is returned and older ones are discarded, so rapid
			// requests collapse into one load of the latest range.
			Task task = tasks.get(tasks.size() - 1);
			tasks.clear();
			return task;
		}
	}

	/**
	 * Holds the arguments of one load request until execute runs it on the worker thread.
	 */
	class Task {

		private Date taskStart;

		private Date taskEnd;

		private Date taskPeriodS;

		private Date taskPeriodE;

		private Long taskGranular;

		private boolean taskForce;

		public Task(Date start, Date end, Date periodS, Date periodE, Long granular, boolean force) {
			taskStart = start;
			taskEnd = end;
			taskPeriodS = periodS;
			taskPeriodE = periodE;
			taskGranular = granular;
			taskForce = force;
		}

		/**
		 * 立即执行数据更新
		 */
		public void execute() {
			TimeCardCache cacheMgr = TimeCardCache.getInstance();

			// Without an app model, or when loading throws, nothing is published and the loading
			// state is cleared on the EDT.
			try {
			if (TimeFlowCacheManager.getAppModel() != null) {
				Date festivalBegin = taskStart;
				Date festivalFinish = taskEnd;

				// Below granularity 525600 the festival range starts at the view start and ends
				// 43200 minutes (12 times 3600) plus a quarter of the view length later; otherwise
				// it equals the view range. Example: a 60-minute view gives an end 43215 minutes
				// after the start.
				if (taskGranular < 525600) {
					long lDateDiff = OriDate.dateDiff(taskStart, taskEnd, Calendar.MINUTE) / 4;
					int festivalSpan = 12 * 3600;
					festivalFinish = OriDate.dateAdd(taskStart, Calendar.MINUTE,
							(int) (festivalSpan + lDateDiff));
				}

				// The result map is read under "key_card" and "key_festival", and cards come
				// before festivals in the merged list.
				Map<String, Object> newLoadData = cacheMgr.getInfoCacheByTime(taskStart, taskEnd, festivalBegin,
						festivalFinish, TimeFlowCacheManager.getAppModel().getFilters(), taskForce);
				List<OTimeAreaINode> mergeList = new ArrayList<OTimeAreaINode>();
				mergeList.addAll(ViewItemConvertor.convertCardData((List) newLoadData.get("key_card")));
				mergeList.addAll(ViewItemConvertor.convertFestivalData((List) newLoadData.get("key_festival")));

				// preparedDate publishes on the event thread and clears the loading state there,
				// so this path returns without reaching the fallback below.
				preparedDate(mergeList, taskStart, taskEnd, taskPeriodS, taskPeriodE, taskGranular, taskForce);
				return;
			}
			} catch (RuntimeException ex) {
				logger.error(ex);
			}
			SwingUtilities.invokeLater(() -> setLoadingState(false, taskForce));
		}
	}

}
