/*
 * Keeps the nodes of a scrollable time area and answers hit tests against them. setTimeArea or
 * refreshData starts a background thread that fetches card and festival data from TimeCardCache,
 * converts the data to nodes, lays them out and flags unread ones. The result then goes to the
 * Swing event thread, which replaces the node list and the x-coordinate index and records the new
 * view, slide and period dates. Each load start and finish fires a ChangeEvent through
 * setLoadingState. The hit-test methods find candidate nodes by x in the index and compare screen
 * points after shifting by calcViewStart, so they depend on the dates set by a published load.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.timeflow.cache.TimeCardCache;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.comp.interfaces.TimeAreaContentLayout;
import com.dordenia.app.timeflow.client.util.ViewItemConvertor;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class OTimeAreaContentPanelModel {

	private static Logger logger = Logger
			.getLogger(OTimeAreaContentPanelModel.class);

	private UIAdapterUtil adapter;

	/**
	 * Nodes the view shows. Nodes with priority "2" are kept out of this list but still go into
	 * mIndex.
	 */
	private List<OTimeAreaINode> nodes;
	
	/**
	 * Maps a node's layout x coordinate to every node at that x. The sorted keys let
	 * getSubElements pick a horizontal range with subMap.
	 */
	private SortedMap<Integer, List<OTimeAreaINode>> mIndex;

	/**
	 * bottom line span
	 */
	private Date dtTimePeriodStart;
	private Date dtTimePeriodEnd;
	private Date dtTimeViewStart;
	private Date dtTimeViewEnd;
	private Date dtTimeSlideStart;
	private Date dtTimeSlideEnd;

	/**
	 * Widest node width since the last publish. Hit tests widen their x search by this much on
	 * each side, so a node that starts left of the point is still a candidate.
	 */
	private Integer maxWidth;

	private Thread dataLoadThread;

	/**
	 * Id of the newest load thread, or -1 while an older one is dropped. Results and loading-state
	 * clears from any other thread are ignored.
	 */
	private long threadId;
	private TimeAreaContentLayout layout;

	/**
	 * Full canvas size given to the layout and used by calcViewStart to turn time into pixels. It
	 * stays 11520 by 1010 until setWholeViewSize changes it.
	 */
	private Dimension viewWholeSize;

	/**
	 * Only calc4Timeline sets this to true; only setNeedDrawTimeLine sets it back to false.
	 */
	private boolean needDrawTimeline = false;
	private int timeLinePosFromLeft;

	
	private long timeGranular;
	
	protected List<ChangeListener> listeners;

	private ChangeEvent event;
	
	private boolean isLoadingData;
	private boolean force;
	/**
	 * Turns true when the first load result is published.
	 */
	private boolean init;

	public OTimeAreaContentPanelModel() {
		adapter = UIAdapterUtil.getInstance();
		listeners = new ArrayList<ChangeListener>();
		event = new ChangeEvent(this);

		nodes = new ArrayList<OTimeAreaINode>();
		mIndex = new TreeMap<Integer, List<OTimeAreaINode>>();
		viewWholeSize = new Dimension(11520, 1010);
		layout = new OTimeAreaContentLayout();
		maxWidth = 0;
		init = false;
	}

	/**
	 * The view and period dates are passed on in a different argument order. The fields change
	 * only when the load publishes, so until then the getters return the previous dates.
	 */
	public void setTimeArea(Date dtTimePeriodStart, Date dtTimePeriodEnd,Date dtTimeViewStart,
			Date dtTimeViewEnd,Long lTimeGranular,boolean forceUpdate) {
		asynLoadData(dtTimeViewStart,dtTimeViewEnd, dtTimePeriodStart, dtTimePeriodEnd, lTimeGranular,forceUpdate);
	}

	/**
	 * Reloads the range and granularity of the last published load.
	 */
	public void refreshData(boolean forceUpdate) {
		asynLoadData(dtTimeViewStart,dtTimeViewEnd, dtTimePeriodStart, dtTimePeriodEnd, timeGranular,forceUpdate);
	}

	/**
	 * Synchronized on the same monitor as the event-thread publish blocks, so swapping threadId
	 * cannot interleave with a publish. The previous thread gets only 5 ms to finish and is not
	 * stopped. It may keep running, but its result is dropped because threadId no longer matches.
	 */
	private synchronized void asynLoadData(Date start,Date end,Date periodS,Date periodE,Long granular,final boolean force) {
		// Fired before the thread starts, so listeners see loading=true at once, on the caller's
		// thread.
		setLoadingState(true,force);
		if (dataLoadThread != null) {
			try {
				dataLoadThread.join(5);
			} catch (InterruptedException ex) {
				logger.error(ex);
			}
			dataLoadThread = null;
			threadId = -1;
		}
		
		dataLoadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				TimeCardCache cacheMgr = TimeCardCache.getInstance();
				
				try {
				 if (TimeFlowCacheManager.getAppModel() != null) {
					 Date festivalBegin = start;
					 Date festivalFinish = end;
					 // Below a granularity of 365*24*60 = 525600, the festival range is cut short.
					 // It ends at start plus 43200 plus a quarter of the view span, in the same
					 // dateDiff unit. Example: a span of 4000 gives start + 44200.
					 if(granular < 365*24*60) {
						 long lDateDiff = OriDate.dateDiff(start, end, 12) / 4;
						 int festivalSpan = 12*60*60;
						 festivalFinish = OriDate.dateAdd(start, 12, (int)(festivalSpan + lDateDiff));
					 }

					Map<String, Object> newLoadData = cacheMgr.getInfoCacheByTime(
							start, end, festivalBegin, festivalFinish, 
							TimeFlowCacheManager.getAppModel().getFilters(), force);
					
					List<OTimeAreaINode> mergeList= new ArrayList<OTimeAreaINode>();

					// Cards and festivals are merged, so the layout and the index handle both
					// kinds together.
					mergeList.addAll(ViewItemConvertor.convertCardData((List)newLoadData.get("key_card")));
					mergeList.addAll(ViewItemConvertor.convertFestivalData((List)newLoadData.get("key_festival")));
					OTimeAreaContentPanelModel.this.preparedDate(mergeList, start, end,
							periodS, periodE,granular,force);
					// On success the loading flag is cleared by the publish in updateData, not by
					// clearLoadingState.
					return;
				}
				} catch (RuntimeException ex) {
					logger.error(ex);
				}
				// Reached when there is no app model or a RuntimeException was thrown. It clears
				// the loading flag and leaves the current nodes in place.
				clearLoadingState(Thread.currentThread().getId(), force);
			}
		});
		// Set before start(), so the new thread's own check in updateData can already match.
		threadId = dataLoadThread.getId();
    	dataLoadThread.setName("TF_LOADING_RANGE_DATA");
		dataLoadThread.start();
	}	

	/**
	 * Runs on the load thread. The layout assigns node locations, which addDataElement and the hit
	 * tests need. Read flags are set before the nodes are published.
	 */
	private void preparedDate(List<OTimeAreaINode> data, Date start, Date end,
			Date periodS, Date periodE,
			Long granular, boolean force) {

		// Type 0 and type 1 give a slide range twelve times the view span, centred on the view
		// (see calSlideDate).
		Date slideStart = calSlideDate(start, end, 0);
		Date slideEnd = calSlideDate(start, end, 1);

		layout.layout(data, viewWholeSize.width, viewWholeSize.height,
				slideStart, slideEnd, start, end, granular);

		 setReadStatus(data);

		updateData(data, start, end, slideStart, slideEnd, periodS, periodE,granular,force);
	}	

	/**
	 * The thread id is checked twice. Checking on the load thread skips scheduling stale results.
	 * The check on the event thread, under the lock, catches a newer load that started in between.
	 */
	private void updateData(final List<OTimeAreaINode> data, final Date start,
			final Date end, final Date slideStart, final Date slideEnd,
			final Date periodS, final Date periodE, final Long granular,
			final boolean force) {
		// Only the most recently started load thread publishes its result
		if (threadId == Thread.currentThread().getId()) {
			final long loadId = Thread.currentThread().getId();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					synchronized (OTimeAreaContentPanelModel.this) {
					if (threadId != loadId) {
						return;
					}
					init = true;
					OTimeAreaContentPanelModel.this.dtTimeViewStart = start;
					OTimeAreaContentPanelModel.this.dtTimeViewEnd = end;
					OTimeAreaContentPanelModel.this.dtTimeSlideStart = slideStart;
					OTimeAreaContentPanelModel.this.dtTimeSlideEnd = slideEnd;
					OTimeAreaContentPanelModel.this.dtTimePeriodStart = periodS;
					OTimeAreaContentPanelModel.this.dtTimePeriodEnd = periodE;
					OTimeAreaContentPanelModel.this.timeGranular = granular;
					
					// The list, index and maxWidth are rebuilt from scratch, so nodes from earlier
					// ranges do not linger.
					nodes.clear();
					mIndex.clear();
					maxWidth = 0;					
					
					addDataElements(data);

					setLoadingState(false, force);
					}
				}
			});

		}
	}	

	/**
	 * Clears the loading flag on the event thread, but only if no newer load has started since.
	 */
	private void clearLoadingState(final long loadId, final boolean force) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (OTimeAreaContentPanelModel.this) {
					if (threadId == loadId) {
						setLoadingState(false, force);
					}
				}
			}
		});
	}

	/**
	 * Applies to the next layout and at once to calcViewStart. Node locations already laid out are
	 * not recomputed.
	 */
	public void setWholeViewSize(int width, int height) {
		viewWholeSize.width = width;
		viewWholeSize.height = height;
	}	
	
	public boolean isLoadingData() {
		return isLoadingData;
	}

	public boolean isForce() {
		return force;
	}

	/**
	 * Listeners run on whichever thread calls this: the caller's thread in asynLoadData, the event
	 * thread on publish.
	 */
	private void setLoadingState(boolean loading, boolean force) {
		isLoadingData = loading;
		this.force = force;
		fireChangeEvent();
	}	

	/**
	 * First marks every TimeFlowISNode read. Then, for each unread communication room with no open
	 * frame, it marks unread each node whose tfId starts with the second underscore-separated part
	 * of the room's subject id. Example: subject "x_42_y" gives "42", which matches tfId "42-a".
	 */
	private void setReadStatus(List<OTimeAreaINode> data) 
	{
		DordeniaCloudUser currUser = CloudUserManageService.getInstance().getCurrentUser();
		String currUserId = null;
		if(currUser != null) 
			currUserId = currUser.getUserId();
		
		if(data != null && data.isEmpty() == false) 
		{
			for(OTimeAreaINode node : data) 
			{
				if( node instanceof TimeFlowISNode ) 
				{
					TimeFlowISNode tfNode = (TimeFlowISNode)node;
					tfNode.setUnread(false);
				}
			}
		}
		
		List<CommuRoom> rooms = CommuService.getInstance().getAllCommuRooms();		
		if(rooms != null && rooms.isEmpty() == false) 
		{
			for(CommuRoom room : rooms) {
			
				boolean read = CommuService.getInstance().isSubjectAlRead(room.getSubjectId());
				// Rooms whose frame is open are skipped. The split below expects at least one
				// underscore in the subject id.
				if( read == false && TimeFlowCacheManager.getCommuFrame(room.getSubjectId()) == null) 
				{
					String[] idArr = room.getSubjectId().split("_");
					String dataId = idArr[1];
					
					for(OTimeAreaINode node : data) 
					{
						if( node instanceof TimeFlowISNode ) 
						{
							TimeFlowISNode tfNode = (TimeFlowISNode)node;
							String id = tfNode.getTfId();
							if(id != null && id.startsWith(dataId)) 
							{
								tfNode.setUnread(true);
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


	/**
	 * Nodes the layout left without a location are dropped entirely. Priority "2" nodes are left
	 * out of nodes, but they are still indexed and counted in maxWidth, so the hit tests can still
	 * return them.
	 */
	private void addDataElement(OTimeAreaINode element) 
	{
		if (element.getLocation() == null)
			return;
		
		if( element.getPriority().equals("2") == false ) 
		{
			nodes.add(element);
		}
		
		updateIndex(element, false);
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
	 * Removal looks up the list under the node's current x, so it has to run before that location
	 * changes.
	 */
	private void updateIndex(OTimeAreaINode node, Boolean remove) {
		if (remove) {
			Integer key = node.getLocation().x;
			if (mIndex.containsKey(key)) {
				List<OTimeAreaINode> col = mIndex.get(key);
				if (col != null) {
					col.remove(node);
				}
			}
		} else {
			updateNodeIndexByX(node,node.getLocation().x);
		}
	}

	/**
	 * Appends to the list at x and creates the list on first use. A node added twice appears
	 * twice.
	 */
	private void updateNodeIndexByX(OTimeAreaINode node,int index)
	{		
		Integer x = index;
		if (mIndex.containsKey(x)) {
			mIndex.get(x).add(node);
		} else {
			List<OTimeAreaINode> col = new ArrayList<OTimeAreaINode>();
			col.add(node);
			mIndex.put(x, col);
		}
	}
	
	public boolean isInit() {
		return init;
	}

	public boolean hasData() {
		return nodes.size() > 0;
	}

	/**
	 * Returns the live list, which the event thread clears and refills at each publish.
	 */
	public List<OTimeAreaINode> getNodes() {
		return nodes;
	}

	/**
	 * pt is in visible coordinates; adding the scroll offset turns it into canvas x. Example: pt.x
	 * 100, scroll 2000 and maxWidth 150 search keys 1950 up to but not including 2250. The first
	 * TimeFlowISNode in sortByAsc order whose area holds pt wins, or null if none does.
	 */
	public OTimeAreaINode fakeChooseElement(Point pt) {
		int scrollPos = calcViewStart();
		Integer start = pt.x + scrollPos - maxWidth;
		Integer end = pt.x + scrollPos + maxWidth;
		List<OTimeAreaINode> subnodes = getSubElements(start, end);
		
		OTimeAreaINode ret = null;
		
		ResourceUtil.sortByAsc(subnodes);
		
		for (OTimeAreaINode node : subnodes) 
		{
			if( node instanceof TimeFlowISNode && isNodeAreaContainsPoint((TimeFlowISNode)node, pt)) {
				ret = node;
				break;
			}
		}
		
		return ret;
	}
	
	public boolean isNodeAreaContainsPoint(TimeFlowISNode node, Point pt) 
	{
		return isRectangleContainsPoint(node.getLocation(),
				node.getWidth(), node.getHeight(), pt);
	}

	/**
	 * The card area starts a fifth of the width left of location.x. Example: x 500 and width 200
	 * give 460 to 660. At granularity 50400 or above it is instead a 24 by 24 square centred on
	 * location.x. It is then shifted left by the scroll so it lines up with the visible pt.
	 */
	private boolean isRectangleContainsPoint(Point rectStart, int nodeW,
			int nodeH, Point pt) {
		int scrollPos = calcViewStart();
		Rectangle rect = new Rectangle(rectStart.x - nodeW / 5, rectStart.y,
				nodeW, nodeH);
		if(timeGranular >= 50400L) {
			int outerDiameter = 24;
			rect = new Rectangle(rectStart.x - outerDiameter/2, rectStart.y,
					outerDiameter, outerDiameter);
		}
		rect.translate(-scrollPos, 0);
		if (rect.contains(pt)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null at granularity 50400 or above. Candidates are tried in reverse sortByAsc order.
	 * For a type 3 node with at least two locations, the icon is first tried shifted right by half
	 * the gap between the first two locations (x 100 and 300 shift it by 100), then at the plain
	 * location.
	 */
	public OTimeAreaINode fakeClickMarkerIcon(Point pt) 
	{
		if(timeGranular >= 50400L) {
			return null;
		}
		
		int scrollPos = calcViewStart();
		Integer start = pt.x + scrollPos - maxWidth;
		Integer end = pt.x + scrollPos + maxWidth;
		List<OTimeAreaINode> subnodes = getSubElements(start, end);
		
		OTimeAreaINode ret = null;
		BufferedImage nodeMarkIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/func_marked_hover.png");
		
		ResourceUtil.sortByAsc(subnodes);
		Collections.reverse(subnodes);
		for (OTimeAreaINode node : subnodes) 
		{
			if( node instanceof TimeFlowISNode && ((TimeFlowISNode)node).getTfisType() == 3 ) {
				List<Point> locations = ((TimeFlowISNode)node).getLocations();
				int stepX = locations.size() >= 2 ? (locations.get(1).x - locations.get(0).x)/2 : 0;
				Point rectStart = new Point(node.getLocation().x + stepX, node.getLocation().y);
				if(isMarckIconContainsPoint(rectStart, node.getWidth(), node.getHeight(), pt))
				{
					return node;
				}				
			}
			
			if(isMarckIconContainsPoint(node.getLocation(), node.getWidth(), node.getHeight(), pt))
			{
				return node;
			}
			
			
			
		}
		
		return ret;		
	}
	
	/**
	 * Same search as fakeClickMarkerIcon, in reverse sortByAsc order. It returns the first
	 * TimeFlowISNode whose delete icon holds pt.
	 */
	public OTimeAreaINode fakeClickDelIcon(Point pt) 
	{
		if(timeGranular >= 50400L) {
			return null;
		}
		
		int scrollPos = calcViewStart();
		Integer start = pt.x + scrollPos - maxWidth;
		Integer end = pt.x + scrollPos + maxWidth;
		List<OTimeAreaINode> subnodes = getSubElements(start, end);
		
		OTimeAreaINode ret = null;
		BufferedImage nodeMarkIcon = (BufferedImage)adapter.getLocalImage("/timeflow/content/block/func_marked_hover.png");
		
		ResourceUtil.sortByAsc(subnodes);
		Collections.reverse(subnodes);
		for (OTimeAreaINode node : subnodes) 
		{
			if( node instanceof TimeFlowISNode ) {
				
				Point rectStart = new Point(node.getLocation().x, node.getLocation().y);
				if(isDelIconContainsPoint(rectStart, node.getWidth(), node.getHeight(), pt))
				{
					return node;
				}				
			}
			
		}
		
		return ret;			
	}	

	/**
	 * The icon is right-aligned in the card, whose left edge is loc.x - nodeW/5, inside the right
	 * padding and border. Vertically it sits in an upper band of height nodeH/3 plus two borders,
	 * centred there when the icon is shorter than the band.
	 */
	public boolean isMarckIconContainsPoint(Point loc, int nodeW,
			int nodeH, Point pt) 
	{
		if(timeGranular >= 50400L) {
			return false;
		}
		
		int scrollPos = calcViewStart();
		BufferedImage nodeMarkIcon = ResourceUtil.ANCHOR_ON_ICON;
		int upperHeight = (nodeH / 3) + 2 * ResourceUtil.CARD_BORDER_SIZE;
		int nodeMarkX = loc.x - nodeW / 5 + nodeW - nodeMarkIcon.getWidth()
				- ResourceUtil.PADDINGRIGHT - ResourceUtil.CARD_BORDER_SIZE;
		int nodeMarkY = loc.y + ResourceUtil.CARD_BORDER_SIZE;
		if (nodeMarkIcon.getHeight() < upperHeight) {
			int padding = (upperHeight - nodeMarkIcon.getHeight()) / 2;
			nodeMarkY += padding;
		}		
		Rectangle rect = new Rectangle(nodeMarkX, nodeMarkY,
				nodeMarkIcon.getWidth(), nodeMarkIcon.getHeight());
		rect.translate(-scrollPos, 0);
		if (rect.contains(pt)) {
			return true;
		}
		
		return false;		
	}

	/**
	 * Gives the same rectangle as isMarckIconContainsPoint, in visible coordinates, or null at
	 * granularity 50400 or above.
	 */
	public Rectangle getMarkIconArea(Point loc, int nodeW,
			int nodeH) 
	{
		if(timeGranular >= 50400L) {
			return null;
		}
		
		int scrollPos = calcViewStart();
		BufferedImage nodeMarkIcon = ResourceUtil.ANCHOR_ON_ICON;
		int upperHeight = (nodeH / 3) + 2 * ResourceUtil.CARD_BORDER_SIZE;
		int nodeMarkX = loc.x - nodeW / 5 + nodeW - nodeMarkIcon.getWidth()
				- ResourceUtil.PADDINGRIGHT - ResourceUtil.CARD_BORDER_SIZE;
		int nodeMarkY = loc.y + ResourceUtil.CARD_BORDER_SIZE;
		if (nodeMarkIcon.getHeight() < upperHeight) {
			int padding = (upperHeight - nodeMarkIcon.getHeight()) / 2;
			nodeMarkY += padding;
		}		
		Rectangle rect = new Rectangle(nodeMarkX, nodeMarkY,
				nodeMarkIcon.getWidth(), nodeMarkIcon.getHeight());
		rect.translate(-scrollPos, 0);
		
		
		return rect;		
	}
	
	/**
	 * Below the upper band, the card is split into two rows, and the share icon sits in the first
	 * one. Example with nodeH 90 and a border of 2: upper band 34, each row (90-4-34)/2 = 26, icon
	 * top at loc.y + 36 plus centring padding.
	 */
	public boolean isShareIconContainsPoint(Point loc, int nodeW, int nodeH,
			Point pt) 
	{
		if(timeGranular >= 50400L) {
			return false;
		}
		
		int scrollPos = calcViewStart();
		BufferedImage nodeShareIcon = ResourceUtil.SHARE_ICON;
		int upperHeight = (nodeH / 3) + 2 * ResourceUtil.CARD_BORDER_SIZE;
		int rowHeight = (nodeH - 2 * ResourceUtil.CARD_BORDER_SIZE - upperHeight) / 2;
		int nodeShareX = loc.x - nodeW / 5 + nodeW - nodeShareIcon.getWidth()
				- ResourceUtil.PADDINGRIGHT - ResourceUtil.CARD_BORDER_SIZE;
		int nodeShareY = loc.y + upperHeight
				+ ResourceUtil.CARD_BORDER_SIZE;
		if (nodeShareIcon.getHeight() < rowHeight) {
			int padding = (rowHeight - nodeShareIcon.getHeight()) / 2;
			nodeShareY += padding;
		}
		Rectangle rect = new Rectangle(nodeShareX, nodeShareY,
				nodeShareIcon.getWidth(), nodeShareIcon.getHeight());
		rect.translate(-scrollPos, 0);
		if (rect.contains(pt)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Same layout as the share icon, but in the second row: it starts rowHeight lower.
	 */
	public boolean isDelIconContainsPoint(Point loc, int nodeW, int nodeH,
			Point pt) 
	{
		if(timeGranular >= 50400L) {
			return false;
		}
		
		int scrollPos = calcViewStart();
		BufferedImage nodeDeleteIcon = ResourceUtil.DELETE_ICON;
		int upperHeight = (nodeH / 3) + 2 * ResourceUtil.CARD_BORDER_SIZE;
		int rowHeight = (nodeH - 2 * ResourceUtil.CARD_BORDER_SIZE - upperHeight) / 2;
		int nodeDelX = loc.x - nodeW / 5 + nodeW - nodeDeleteIcon.getWidth()
				- ResourceUtil.PADDINGRIGHT - ResourceUtil.CARD_BORDER_SIZE;
		int nodeDelY = loc.y + upperHeight + rowHeight
				+ ResourceUtil.CARD_BORDER_SIZE;
		if (nodeDeleteIcon.getHeight() < rowHeight) {
			int padding = (rowHeight - nodeDeleteIcon.getHeight()) / 2;
			nodeDelY += padding;
		}
		Rectangle rect = new Rectangle(nodeDelX, nodeDelY,
				nodeDeleteIcon.getWidth(), nodeDeleteIcon.getHeight());
		rect.translate(-scrollPos, 0);
		if (rect.contains(pt)) {
			return true;
		}
		
		return false;
	}	
	
	/**
	 * Same rectangle rules as the delete icon, so a point in that second-row spot matches both
	 * checks when the icons are the same size.
	 */
	public boolean isMoreIconContainsPoint(Point loc, int nodeW, int nodeH,
			Point pt) 
	{
		if(timeGranular >= 50400L) {
			return false;
		}
		
		int scrollPos = calcViewStart();
		BufferedImage nodeMoreIcon = ResourceUtil.MORE_ICON;
		int upperHeight = (nodeH / 3) + 2 * ResourceUtil.CARD_BORDER_SIZE;
		int rowHeight = (nodeH - 2 * ResourceUtil.CARD_BORDER_SIZE - upperHeight) / 2;
		int nodeMoreX = loc.x - nodeW / 5 + nodeW - nodeMoreIcon.getWidth()
				- ResourceUtil.PADDINGRIGHT - ResourceUtil.CARD_BORDER_SIZE;
		int nodeMoreY = loc.y + upperHeight + rowHeight
				+ ResourceUtil.CARD_BORDER_SIZE;
		if (nodeMoreIcon.getHeight() < rowHeight) {
			int padding = (rowHeight - nodeMoreIcon.getHeight()) / 2;
			nodeMoreY += padding;
		}
		Rectangle rect = new Rectangle(nodeMoreX, nodeMoreY,
				nodeMoreIcon.getWidth(), nodeMoreIcon.getHeight());
		rect.translate(-scrollPos, 0);
		if (rect.contains(pt)) {
			return true;
		}
		
		return false;
	}

	/**
	 * subMap includes start and excludes end; nodes come out in ascending x order. Synchronized so
	 * the read cannot overlap a publish rebuilding mIndex. subMap throws IllegalArgumentException
	 * when start is greater than end.
	 */
	public synchronized List<OTimeAreaINode> getSubElements(Integer start,
			Integer end) 
	{
		List<OTimeAreaINode> ret = new ArrayList<OTimeAreaINode>();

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
	 * Keeps only TFFestivalNode entries and stops at the first key whose list is null.
	 */
	public synchronized List<OTimeAreaINode> getFestivalSubElements(Integer start,
			Integer end) 
	{
		List<OTimeAreaINode> ret = new ArrayList<OTimeAreaINode>();

		SortedMap<Integer, List<OTimeAreaINode>> subVal = mIndex.subMap(start, end);
		
		if(subVal == null) {
			return ret;
		}
		
		for (Integer key : subVal.keySet()) {
			List<OTimeAreaINode> val = subVal.get(key);
			
			if (val == null)
				break;

			for(OTimeAreaINode node : val)
			{
				if( node instanceof TFFestivalNode )
				{
					ret.add(node);
				}
			}

		}

		return ret;
	}

	/**
	 * Keeps only TimeFlowISNode entries from the x range, in ascending x order.
	 */
	public synchronized List<OTimeAreaINode> getTimeFlowISSubElements(Integer start,
			Integer end) 
	{
		List<OTimeAreaINode> ret = new ArrayList<OTimeAreaINode>();

		SortedMap<Integer, List<OTimeAreaINode>> subVal = mIndex.subMap(start, end);
		
		if(subVal == null) {
			return ret;
		}
		
		for (Integer key : subVal.keySet()) {
			List<OTimeAreaINode> val = subVal.get(key);

			for(OTimeAreaINode node : val)
			{
				if( node instanceof TimeFlowISNode )
				{
					ret.add(node);
				}
			}

		}

		return ret;
	}	
	
	/**
	 * With D the dateDiff span, the middle is start + D/2 (integer division). Type 0 returns
	 * middle - 6D; any other type returns middle + 6D. Example: D 100 gives start-550 and
	 * start+650, twelve spans around the view.
	 */
	public Date calSlideDate(Date viewStart, Date viewEnd, int type) {
		Long lDateDiff = OriDate.dateDiff(viewStart, viewEnd, 12);
		Double lDateGap = lDateDiff * 12.0 / 2;
		lDateDiff = lDateDiff / 2;

		Date dtCurMiddle = OriDate.dateAdd(viewStart, 12,
				lDateDiff.intValue());
		if (type == 0) {
			return OriDate.dateAdd(dtCurMiddle, 12,
					-lDateGap.intValue());
		} else {
			return OriDate
					.dateAdd(dtCurMiddle, 12, lDateGap.intValue());
		}
	}

	/**
	 * Span of the published view in the same dateDiff unit used across this class.
	 */
	public Long getTimeAreaGap() {
		Long dateDiff = OriDate.dateDiff(dtTimeViewStart, dtTimeViewEnd,
				12);
		return dateDiff;
	}

	/**
	 * Maps x from 0..width linearly onto the view range and truncates. Example: width 1000, span
	 * 600 and x 250 give start + 150.
	 */
	public Date calcTime(int x, int width) {
		Long minutes = OriDate.dateDiff(dtTimeViewStart, dtTimeViewEnd,
				12);
		Double gap = 1.0 * x / width * minutes;
		Date cur = OriDate.dateAdd(dtTimeViewStart, 12,
				gap.intValue());

		return cur;
	}

	/**
	 * Pixels per unit is canvas width over slide span, and the result is the view start's distance
	 * from the slide start in pixels. Example: width 11520, slide span 1200 and offset 550 give
	 * 9.6 * 550 = 5280.
	 */
	public Integer calcViewStart() {
		Integer width = viewWholeSize.width;
		Long minutes = OriDate.dateDiff(dtTimeSlideStart, dtTimeSlideEnd,
				12);
		Double block = width * 1.0 / minutes;

		Long diff = OriDate.dateDiff(dtTimeSlideStart, dtTimeViewStart,
				12);
		Double ret = block * diff;

		return ret.intValue();
	}

	/**
	 * The flag is set only when now lies strictly inside the view. The position is computed anyway
	 * and can fall below 0 or beyond viewWidth when now is outside.
	 */
	public void calc4Timeline(int viewWidth) {
		Date current = new Date();

		Long diffLeft = OriDate.dateDiff(dtTimeViewStart, current,
				12);
		Long diffRight = OriDate.dateDiff(current, dtTimeViewEnd,
				12);

		if (diffLeft > 0 && diffRight > 0) {
			needDrawTimeline = true;
		}

		Long diffTotal = OriDate.dateDiff(dtTimeViewStart, dtTimeViewEnd,
				12);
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
	 * Reuses one event instance and calls listeners in registration order on the calling thread.
	 */
	protected void fireChangeEvent() {
		Iterator<ChangeListener> it = listeners.iterator();
		while (it.hasNext()) {
			((ChangeListener) it.next()).stateChanged(event);
		}
	}

}
