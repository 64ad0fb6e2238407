/*
 * Holds the day-grouped data behind a scrolling tile view of cards and festivals, loads more of it
 * in the background, and tracks the current block, today's placeholder block and the selection. A
 * load starts in refreshData or tryLoad. asyncLoadData then runs a worker thread that reads
 * TimeCardCache, converts the result and calls add. add builds a date scope, splits and groups
 * items into Blocks, merges them with the existing list and hands the result to updateData on the
 * Swing thread, where only the latest loader's result is applied and listeners are notified. The
 * Block list is kept newest first. layout must run before fetchViewData, calculateScrollBarValue,
 * updateHeightWidthFillSpace or tryUpdateCurrentBlock, since those read each block's y and height.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.timeflow.cache.TimeCardCache;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.ViewItemConvertor;
import com.dordenia.app.timeflow.client.view.vo.TFFestivalNode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class TileViewModel {

	// declare property names
	public static final String PROPERTY_LOADING = "loading";
	/**
	 * Fired at the end of every applied load, after the direction-specific event; like the other
	 * events here, its old and new values are the same object, so listeners should switch on the
	 * property name.
	 */
	public static final String PROPERTY_LOAD_FINISH = "finish";
	/**
	 * Fired when an onward load brings no blocks, or by tryLoad when futureEdge is already set;
	 * PROPERTY_PAST_EDGE is the same for loads toward dataStart.
	 */
	public static final String PROPERTY_FUTURE_EDGE = "future_edge";
	public static final String PROPERTY_PAST_EDGE = "past_edge";
	/**
	 * Fired when an applied load brought new blocks, and always after a refresh (direction 3).
	 */
	public static final String PROPERTY_MODE_CHANGED = "model_changed";
	/**
	 * The new value of this event is the pixel shift of content above the current block, not a
	 * state.
	 */
	public static final String PROPERTY_TODAY_CHANGED = "today_changed";
	public static final String PROPERTY_CURRENT_CHANGED = "current_changed";
	public static final String PROPERTY_SELECTION_CHANGED = "selection_changed";

	// loaded data range and point date
	private Date dataStart;
	/**
	 * dataStart and dataEnd bound the loaded range. tryLoad continues past loads from dataStart
	 * and onward loads from dataEnd, and a non-forced add widens its scope to cover them.
	 */
	private Date dataEnd;
	private Date pointDate;
	/**
	 * Direction of the last applied load: 1 loads from dataEnd and puts its blocks in front, 2
	 * loads from dataStart and appends, 3 replaces everything around pointDate; scroll and height
	 * calculations branch on it.
	 */
	private int direct;
	
	// current block
	private Block currentBlock;
	// scroll offset inside the current block
	private int currentOffset;
	/**
	 * Blocks in display order, top first; replaced as a whole by updateData on the Swing thread.
	 */
	private List<Block> data;

	/**
	 * The placeholder block inserted for today when today has no block of its own; it is
	 * remembered so the next load or day change can take it out before inserting a fresh one.
	 */
	private Block emptyBlock;
	/**
	 * Day the placeholder was last built for; tryUpdateToday compares against it to detect a day
	 * change.
	 */
	private Date todayDate;

	// data load thread
	private volatile Thread dataLoadThread;

	/**
	 * Edge flags stop tryLoad from starting further loads in that direction; within this class
	 * they change only through their setters.
	 */
	boolean futureEdge = false;
	boolean pastEdge = false;

	// property change listeners
	private List<PropertyChangeListener> pListeners;

	// selection mode flag
	private boolean selection;
	private boolean selectAll;
	// selected nodes
	private List<TimeFlowISNode> selectedList;

	private CalendarComparator calendarComparator;

	private BlockComparator blockComparator;

	/**
	 * Becomes true once the first load result is applied.
	 */
	private boolean init;

	/**
	 * Set by updateHeightWidthFillSpace when it padded the height.
	 */
	private boolean fillSpace;
	
	/**
	 * True until the first load is applied; refreshData clears bReset and bForceUpdate while it or
	 * bForceUpdate is set.
	 */
	private boolean bInit = true;
	/**
	 * Set when refreshData targets a day other than todayAfterTime's, or when
	 * tryUpdateCurrentBlock moves to another block; cleared by refreshData on a first or forced
	 * load.
	 */
	private boolean bReset;
	private boolean bForceUpdate;

	/**
	 * dataStart, dataEnd and pointDate stay null until the first load is applied, so refreshData
	 * is expected before tryLoad.
	 */
	public TileViewModel() {
		data = Collections.synchronizedList(new ArrayList<>());
		selectedList = Collections.synchronizedList(new ArrayList<>());
		todayDate = new Date();
		pListeners = new ArrayList<>();
		calendarComparator = new CalendarComparator();

		blockComparator = new BlockComparator();

	}

	/**
	 * Runs on the loader thread: turns one converted cache result into a date scope, builds day
	 * blocks from it and queues the merged list for updateData. The map must hold lists under
	 * key_card and key_festival, and key_across for splitData. force true makes the new blocks
	 * replace the old ones rather than extend them.
	 */
	private void add(Map<String, Object> data, int direction, Date pointDate, boolean force) {

		List<TimeFlowISNode> cardList = (List<TimeFlowISNode>) data.get("key_card");
		List<TFFestivalNode> festivalList = (List<TFFestivalNode>) data.get("key_festival");

		Date today = new Date();
		Date todayStart = TimeFlowUtils.getBeginOfDay(today);
		Date todayEnd = TimeFlowUtils.getEndOfDay(today);

		Date start = null;
		Date end = null;

		// Only the first and last entries are read, so the scope assumes each list is ordered by
		// start date.
		if (!cardList.isEmpty()) {
			start = cardList.get(0).getStartDate();
			end = cardList.get(cardList.size() - 1).getStartDate();
		}

		// Festivals can only widen the card range: an earlier first festival moves start back, a
		// later last one moves end forward. When festivals are present, the widening toward today
		// and pointDate below is skipped.
		if (!festivalList.isEmpty()) {
			Date sDate = festivalList.get(0).getStartDate();
			if (start == null || start.after(sDate)) {
				start = sDate;
			}

			Date eDate = festivalList.get(festivalList.size() - 1).getStartDate();
			if (end == null || end.before(eDate)) {
				end = eDate;
			}
		} else {
			// Without festivals the range is stretched toward today and pointDate on a refresh, or
			// when fewer than the 20 items requested in asyncLoadData came back; a full page of
			// cards keeps its own range. An empty card list always enters here, since 0 < 20, so
			// start and end get set for directions 1 to 3.
			if (direction == 3 || cardList.size() < 20) {
				if (direction == 3) {
					if (start == null) {
						start = TileViewUtil.minDate(todayStart, pointDate);
					} else {
						Date min = TileViewUtil.minDate(start, todayStart);
						start = TileViewUtil.minDate(min, pointDate);
					}

					if (end == null) {
						end = TileViewUtil.maxDate(todayEnd, pointDate);
					} else {
						Date max = TileViewUtil.maxDate(end, todayEnd);
						end = TileViewUtil.maxDate(max, pointDate);
					}
				} else if (direction == 1) {
					// An onward load starts its scope exactly at pointDate, which tryLoad passes
					// as dataEnd, so the new scope begins where the loaded one ends.
					start = pointDate;
					
					if (end == null) {
						end = TileViewUtil.maxDate(todayEnd, pointDate);
					} else {
						Date max = TileViewUtil.maxDate(end, todayEnd);
						end = TileViewUtil.maxDate(max, pointDate);
					}
				} else if (direction == 2) {
					// A past load ends its scope at pointDate, which tryLoad passes as dataStart,
					// so the new scope meets the loaded one.
					end = pointDate;
					
					if (start == null) {
						start = TileViewUtil.minDate(todayStart, pointDate);
					} else {
						Date min = TileViewUtil.minDate(start, todayStart);
						start = TileViewUtil.minDate(min, pointDate);
					}
				}
			}
		}

		Date scopeStart = TimeFlowUtils.getBeginOfDay(start);
		Date scopeEnd = TimeFlowUtils.getEndOfDay(end);
		// pointDate may lie beyond the last item's day; the scope then runs through pointDate's
		// day, so items up to the 15th with pointDate on the 20th give a scope ending with the
		// 20th.
		if (pointDate != null && pointDate.after(scopeEnd)) {
			scopeEnd = TimeFlowUtils.getEndOfDay(pointDate);
		}

		// 分割事件
		List<OTimeAreaINode> splitedData = splitData(data, scopeStart, scopeEnd);

		// 按天分组，排序事件
		List<Block> blockData = TileViewUtil.convertBlock(splitedData, blockComparator);

		// 合并新老数据，形成新的列表
		List<Block> mergeData = mergeData(blockData, direction, force);

		// 非强制刷新时，范围扩展到已加载数据的最大最小日期
		if (!force) {
			// This widening happens after splitting, so items are cut only to the new scope, while
			// the stored range and the today check cover old and new data together.
			if (scopeStart.after(dataStart)) {
				scopeStart = dataStart;
			}
			if (scopeEnd.before(dataEnd)) {
				scopeEnd = dataEnd;
			}
		}

		// Unread flags are recomputed over all merged blocks, since the old blocks are carried
		// into the merged list.
		updateReadStatus(mergeData);

		// current is the start of today, the value addEmptyBlock compares against each blockStart.
		Date current = TimeFlowUtils.getBeginOfDay(new Date());

		// 移除当前空块
		Block removeEmptyBlock = removeEmptyBlock(mergeData, current);

		// 添加今天的空块
		Block addEmptyBlock = addEmptyBlock(mergeData, scopeStart, scopeEnd, current);

		// The previous placeholder is taken out before a new one is added, so one carried over
		// from old data does not sit beside a new one.
		updateData(mergeData, blockData, scopeStart, scopeEnd, pointDate, direction, removeEmptyBlock, addEmptyBlock);
	}

	/**
	 * Pools cards, festivals and cross-day items into one list, lets TileViewUtil.splitItems cut
	 * them to the scope, then sorts them latest start first with CalendarComparator before they
	 * are grouped into blocks.
	 */
	private List<OTimeAreaINode> splitData(Map<String, Object> data, Date scopeStart, Date scopeEnd) {
		List<TimeFlowISNode> cardList = (List<TimeFlowISNode>) data.get("key_card");
		List<TFFestivalNode> festivalList = (List<TFFestivalNode>) data.get("key_festival");
		List<TimeFlowISNode> acrossList = (List<TimeFlowISNode>) data.get("key_across");
		List<OTimeAreaINode> allData = new ArrayList<>();
		allData.addAll(cardList);
		allData.addAll(festivalList);
		allData.addAll(acrossList);
		List<OTimeAreaINode> splitedData = TileViewUtil.splitItems(allData, scopeStart, scopeEnd);
		Collections.sort(splitedData, calendarComparator);
		return splitedData;
	}

	/**
	 * Rebuilds every node's unread flag from scratch: all TimeFlowISNodes in non-empty blocks are
	 * cleared first, then a node is flagged again when some unread room refers to it.
	 */
	private void updateReadStatus(List<Block> mergeData) {

		// 显示未读小红点
		List<OTimeAreaINode> data = new ArrayList<OTimeAreaINode>();
		if (mergeData != null) {
			for (Block block : mergeData) {
				if (!block.isEmpty()) {
					data.addAll(block.getElements());
				}
			}
		}

		DordeniaCloudUser currUser = CloudUserManageService.getInstance().getCurrentUser();
		String currUserId = null;
		if (currUser != null) {
			currUserId = currUser.getUserId();
		}

		if (data != null && !data.isEmpty()) {
			for (OTimeAreaINode node : data) {
				if (node instanceof TimeFlowISNode) {
					TimeFlowISNode tfNode = (TimeFlowISNode) node;
					tfNode.setUnread(false);
				}
			}
		}

		List<CommuRoom> rooms = CommuService.getInstance().getAllCommuRooms();
		if (rooms != null && !rooms.isEmpty()) {
			for (CommuRoom room : rooms) {
				boolean read = CommuService.getInstance().isSubjectAlRead(room.getSubjectId());
				// A room counts only while it is unread and TimeFlowCacheManager holds no frame
				// for its subject. The subject id is split on underscores and its second part
				// matched as a tfId prefix, so A_B_C yields B; subject ids must contain an
				// underscore for idArr[1] to exist.
				if (!read && TimeFlowCacheManager.getCommuFrame(room.getSubjectId()) == null) {
					String[] idArr = room.getSubjectId().split("_");
					String dataId = idArr[1];
					for (OTimeAreaINode node : data) {
						if (node instanceof TimeFlowISNode) {
							TimeFlowISNode tfNode = (TimeFlowISNode) node;
							String id = tfNode.getTfId();
							if (id != null && id.startsWith(dataId)) {
								tfNode.setUnread(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds the list the view will show. Forced loads and refreshes use the new blocks alone;
	 * direction 2 puts them after the current blocks and direction 1 before them, matching
	 * newest-first order. Any other direction yields an empty list. Example: current [Mar 9, Mar
	 * 8] plus a direction 2 load of [Mar 7, Mar 6] gives [Mar 9, Mar 8, Mar 7, Mar 6].
	 */
	private List<Block> mergeData(List<Block> blockData, int direction, boolean force) {
		// 合并新老数据，
		List<Block> newBlock = new ArrayList<>();
		if (force || 3 == direction) {
			// 刷新时直接返回新表数据
			newBlock.addAll(blockData);
		} else {
			if (2 == direction) {
				newBlock.addAll(data);
				newBlock.addAll(blockData);
			} else if (1 == direction) {
				newBlock.addAll(blockData);
				newBlock.addAll(data);
			}
		}
		return newBlock;
	}

	/**
	 * Takes the remembered placeholder out of the given list and returns it, or null when none is
	 * remembered. Block does not override equals, so only that same instance is removed;
	 * emptyBlock is left for the caller to replace.
	 */
	private Block removeEmptyBlock(List<Block> data, Date current) {
		Block removeEmptyBlock = null;
		if (emptyBlock != null) {
			data.remove(emptyBlock);
			removeEmptyBlock = emptyBlock;
		}

		return removeEmptyBlock;
	}

	/**
	 * Inserts a placeholder for current when the list is empty or current lies in [scopeStart,
	 * scopeEnd), and returns it, or null when nothing was added. An empty list short-circuits the
	 * test, so null scope dates are never compared in that case.
	 */
	private Block addEmptyBlock(List<Block> data, Date scopeStart, Date scopeEnd, Date current) {
		Block addEmptyBlock = null;
		if (data.isEmpty() || (!(current.before(scopeStart) || !current.before(scopeEnd)))) {
			int size = data.size();
			int index = -1;
			// In the newest-first list the placeholder goes before the first block older than
			// today, or at the end if none is older. A block already starting at current means
			// today has one, and nothing is added. Example: blocks for the 10th, 9th and 7th with
			// today the 8th insert it at index 2.
			for (int i = 0; i < size; i++) {
				Block b = data.get(i);
				if (b.getBlockStart().equals(current)) {
					// 今天已有块，不再添加
					return addEmptyBlock;
				}
				if (b.getBlockStart().before(current)) {
					index = i;
					break;
				}
			}

			addEmptyBlock = TileViewUtil.createEmptyBlock(current);
			if (index == -1) {
				data.add(addEmptyBlock);
			} else {
				data.add(index, addEmptyBlock);
			}
		}

		return addEmptyBlock;
	}

	/**
	 * Applies a finished load on the Swing thread, so the model's fields and listener events
	 * change there. It receives the merged list, the new blocks alone for selection and edge
	 * checks, and the placeholder change.
	 */
	private void updateData(final List<Block> mergeData, final List<Block> newData, final Date start, final Date end,
			final Date point, final int direction, final Block removeEmptyBlock, final Block addEmptyBlock) {
		final Thread loader = Thread.currentThread();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// loader is the worker thread that ran add; if asyncLoadData has since replaced
				// dataLoadThread, this result is stale and dropped, so only the latest request
				// changes the model.
				if (loader != dataLoadThread) {
					return;
				}
				// 初始化工作
				bInit = false;

				// 准备数据
				data = mergeData;
				dataStart = start;
				dataEnd = end;
				pointDate = point;
				direct = direction;
				emptyBlock = addEmptyBlock;

				init = true;

				// Selection is reapplied only to the new blocks; blocks carried over keep their
				// nodes' pressed flags.
				updateSelected(newData);

				switch (direction) {
				case 1:
					// An onward load that produced no blocks is reported as the future edge
					// instead of a model change; the edge flags themselves are not set here.
					if (newData != null && !newData.isEmpty()) {
						firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_MODE_CHANGED, data,
								data));
					} else {
						firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_FUTURE_EDGE, data,
								data));
					}
					break;
				case 2:
					if (newData != null && !newData.isEmpty()) {
						firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_MODE_CHANGED, data,
								data));
					} else {
						firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_PAST_EDGE, data, data));
					}
					break;
				case 3:
					// A refresh picks the block nearest pointDate as current before listeners lay
					// out and scroll.
					updateCurrentBlock(TileViewModel.this.data, pointDate);

					firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_MODE_CHANGED, data, data));

					break;
				default:
					break;
				}

				firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_LOAD_FINISH, data, data));
			}
		});
	}

	/**
	 * Chooses the block nearest pointDate as currentBlock and fires CURRENT_CHANGED. It finds the
	 * first block starting on or before pointDate: at index 0 that block is used, if none
	 * qualifies the last block is used, otherwise the closer of it and the block before wins, ties
	 * going to the earlier index. The loop reads data, which updateData passes in, and the list
	 * must be non-empty.
	 */
	public void updateCurrentBlock(List<Block> mergeData, Date pointDate) {
		int size = mergeData.size();
		int index = size;
		Block tmpBlock = null;
		for (int i = 0; i < size; i++) {
			Block b = data.get(i);
			if (!b.getBlockStart().after(pointDate)) {
				index = i;
				break;
			}
		}

		if (index == 0) {
			tmpBlock = mergeData.get(index);
		} else if (index == size) {
			tmpBlock = mergeData.get(index - 1);
		} else {
			// Example: previous block on the 5th, pointDate the 3rd and found block the 2nd give
			// pre two days and pos one day, so the 2nd is chosen.
			long pre = data.get(index - 1).getBlockStart().getTime() - pointDate.getTime();
			long pos = pointDate.getTime() - data.get(index).getBlockStart().getTime();
			if (pre > pos) {
				tmpBlock = data.get(index);
			} else {
				tmpBlock = data.get(index - 1);
			}
		}

		// The in-block offset resets to titleHeight only when the current day changes, so an
		// offset set by reset survives a refresh that stays on the same day.
		if (currentBlock == null || !currentBlock.getBlockStart().equals(tmpBlock.getBlockStart())) {
			currentOffset = TileViewUtil.titleHeight;
		}

		currentBlock = tmpBlock;

		firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_CURRENT_CHANGED,
				currentBlock.getBlockStart(), currentBlock.getBlockStart()));

	}

	/**
	 * Re-syncs the selection with freshly loaded blocks. A selected node now hidden by the app
	 * model's filters is dropped; every other selected node's tfId presses each matching node in
	 * newData, since each load builds new node objects.
	 */
	public void updateSelected(List<Block> newData) {
		for (int i = 0; i < selectedList.size(); i++) {
			TimeFlowISNode node = selectedList.get(i);
			List<Integer> filters = new ArrayList<>();
			if (TimeFlowCacheManager.getAppModel() != null) {
				filters.addAll(TimeFlowCacheManager.getAppModel().getFilters());
			}

			// 更新已选状态，已筛选的忽略
			if (TimeFlowUtils.isShowNodeFiltered(node, filters)) {
				// 筛选后还是已选状态，算作未选
				selectedList.remove(i);
				// Stepping i back after the removal keeps the next element from being skipped.
				i--;
			} else {
				String id = node.getTfId();
				Date startDate = node.getStartDate();
				// 在新的数据中查找，找到则设置为已选择
				for (Block b : newData) {
					for (OTimeAreaINode inode : b.getElements()) {
						if (inode instanceof TimeFlowISNode) {
							TimeFlowISNode tNode = (TimeFlowISNode) inode;
							if (tNode.getTfId().equals(id)) {
								tNode.setPressed(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Both branches clear selectedList first. Selecting adds every TimeFlowISNode of every
	 * non-empty block, so an item split across days is listed once per piece.
	 */
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;

		if (selectAll) {
			// 选中所有包含的事件实例
			selectedList.clear();
			for (Block b : data) {
				if (!b.isEmpty()) {
					for (OTimeAreaINode ele : b.getElements()) {
						if (ele instanceof TimeFlowISNode) {
							TimeFlowISNode node = (TimeFlowISNode) ele;
							node.setPressed(true);
							selectedList.add(node);
						}
					}
				}
			}
		} else {
			// 取消选中所有包含的事件实例
			selectedList.clear();
			for (Block b : data) {
				if (!b.isEmpty()) {
					for (OTimeAreaINode ele : b.getElements()) {
						if (ele instanceof TimeFlowISNode) {
							TimeFlowISNode node = (TimeFlowISNode) ele;
							node.setPressed(false);
						}
					}
				}
			}
		}
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	/**
	 * Starts a worker thread that asks TimeCardCache for 20 items from begin in the given
	 * direction, converts them to view nodes and passes them to add. LOADING is fired first, on
	 * the caller's thread, with force as both values.
	 */
	private void asyncLoadData(final Date begin, final int direction, final boolean force) {
		// fire start loading property change
		firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_LOADING, force, force));

		// A running loader gets up to 100 ms to finish and is then replaced; updateData drops its
		// later result, because it no longer matches dataLoadThread.
		if (dataLoadThread != null) {
			try {
				dataLoadThread.join(100);
			} catch (InterruptedException e) {
			}

			dataLoadThread = null;
		}

		dataLoadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// load data from cache
				TimeCardCache cacheMgr = TimeCardCache.getInstance();

				// 调用模型，加载条件
				if (TimeFlowCacheManager.getAppModel() != null) {
					// Without an app model nothing is loaded, so LOADING is not followed by
					// LOAD_FINISH.
					Map<String, Object> newLoadData = cacheMgr.getInfoCacheByCount(begin, 20, direction,
							TimeFlowCacheManager.getAppModel().getFilters(), force);

					// convert cached data into view nodes
					Map<String, Object> convertData = new HashMap<>();
					convertData.put("key_card", ViewItemConvertor.convertCardData((List) newLoadData
							.get("key_card")));
					convertData.put("key_festival", ViewItemConvertor.convertFestivalData((List) newLoadData
							.get("key_festival")));
					// Cross-day items go through convertCardData like cards; splitData later pools
					// all three lists.
					convertData.put("key_across", ViewItemConvertor.convertCardData((List) newLoadData
							.get("key_across")));
					add(convertData, direction, begin, force);
				}
			}
		});

		dataLoadThread.setName("TF_LOADING_RANGE_DATA");
		dataLoadThread.start();
	}

	/**
	 * Returns the blocks overlapping the visible window [offset, offset + length), using y and
	 * height set by layout. The scan stops at the first block starting at or below the window's
	 * bottom, which relies on y rising along the list. Example: blocks at y 0 (height 100), 100
	 * (50) and 150 (80) with offset 120 and length 50 return the second and third.
	 */
	public List<Block> fetchViewData(int offset, int length) {

		// check today time block
		tryUpdateToday();

		List<Block> result = new ArrayList<>();

		if (data == null || data.isEmpty()) {
			return result;
		}

		int offset1 = offset;
		int offset2 = offset + length;

		for (Block block : data) {
			int scope1 = block.getY();
			int scope2 = scope1 + block.getHeight();

			if (offset2 <= scope1) {
				// end
				return result;
			} else {
				if (scope1 < offset2 && scope2 > offset1) {
					result.add(block);
				}
			}
		}

		return result;
	}

	/**
	 * Gives the scroll position that keeps the anchor date in view after the last load, chosen by
	 * its direction. data must be non-empty for directions 1 to 3; any other direction returns 0.
	 */
	public int calculateScrollBarValue(int paneHeight) {
		int barValue = 0;
		Block tmpBlock = null;

		switch (direct) {
		// Onward load: the view scrolls to the top of the first block on or before the anchor (the
		// current block's day, else pointDate), defaulting to the last block.
		case 1:

			int size = data.size();
			int index = size - 1;
			Date pDate = pointDate;
			if (currentBlock != null) {
				pDate = currentBlock.getBlockStart();
			}

			for (int i = 0; i < size; i++) {
				Block b = data.get(i);
				if (!b.getBlockStart().after(pDate)) {
					index = i;
					break;
				}
			}

			barValue = data.get(index).getY();
			break;
		// Past load: scanning from the bottom, the last block on or after the anchor is used,
		// defaulting to the first block.
		case 2:
			size = data.size();
			index = 0;
			pDate = pointDate;
			if (currentBlock != null) {
				pDate = currentBlock.getBlockStart();
			}

			for (int i = size - 1; i >= 0; i--) {
				Block b = data.get(i);
				if (!b.getBlockStart().before(pDate)) {
					index = i;
					break;
				}
			}
			barValue = data.get(index).getY();
			break;
		// Refresh: the same nearest-block choice as updateCurrentBlock, then the in-block offset
		// is added: currentOffset when oneBlock holds for pointDate with both the current and the
		// chosen block, otherwise titleHeight.
		case 3:
			size = data.size();
			index = size;
			for (int i = 0; i < size; i++) {
				Block b = data.get(i);
				if (!b.getBlockStart().after(pointDate)) {
					index = i;
					break;
				}
			}

			if (index == 0) {
				tmpBlock = data.get(index);
			} else if (index == size) {
				tmpBlock = data.get(index - 1);
			} else {
				long pre = data.get(index - 1).getBlockStart().getTime() - pointDate.getTime();
				long pos = pointDate.getTime() - data.get(index).getBlockStart().getTime();
				if (pre > pos) {
					tmpBlock = data.get(index);
				} else {
					tmpBlock = data.get(index - 1);
				}
			}

			barValue = tmpBlock.getY();
			if (currentBlock != null && TileViewUtil.oneBlock(currentBlock.getBlockStart(), pointDate)
					&& TileViewUtil.oneBlock(tmpBlock.getBlockStart(), pointDate)) {
				barValue += currentOffset;
			} else {
				barValue += TileViewUtil.titleHeight;
			}
			break;
		default:
			break;
		}

		return barValue;
	}

	/**
	 * Continues loading past (2) from dataStart or onward (1) from dataEnd, non-forced so results
	 * merge with the existing blocks; when the matching edge flag is set, only the edge event is
	 * repeated. Other directions do nothing.
	 */
	public void tryLoad(int direction) {
		if (direction == 2) {
			if (!pastEdge) {
				asyncLoadData(dataStart, direction, false);
			} else {
				// fire past edge
				firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_PAST_EDGE, pastEdge, pastEdge));
			}
		} else if (direction == 1) {
			if (!futureEdge) {
				asyncLoadData(dataEnd, direction, false);
			} else {
				// fire future edge
				firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_FUTURE_EDGE, futureEdge,
						futureEdge));
			}
		}
	}

	/**
	 * Forces a full reload (direction 3) around pointDate's day; force makes mergeData drop all
	 * old blocks.
	 */
	public void refreshData(Date pointDate, boolean forceUpdate) {
		
		// 初次加载或强制刷新时重置标记
		if (bInit || bForceUpdate || forceUpdate) {
			bReset = false;
			bForceUpdate = false;
		}
		TimeCardCache cacheMgr = TimeCardCache.getInstance();

		// The cache's todayAfterTime, or now when it has none, is where a refresh of today starts
		// loading.
		Date todayAfterTime = cacheMgr.getTodayAfterTime(TimeFlowCacheManager.getAppModel().getFilters());

		if (todayAfterTime == null) {
			todayAfterTime = new Date();
		}

		Date begin = pointDate;
		if (TimeFlowUtils.isSameDay(begin, new Date())) {
			// 在今天,从todayAfterTime开始加载
			begin = todayAfterTime;
		} else {
			// 在其他天
			if (!TimeFlowUtils.isSameDay(begin, todayAfterTime)) {
				// Refreshing a day other than todayAfterTime's day flags bReset.
				bReset = true;
			}
		}

		// begin is cut to the start of its day, which also becomes the pointDate add and
		// updateCurrentBlock work from.
		asyncLoadData(TimeFlowUtils.getBeginOfDay(begin), 3, true);
	}

	/**
	 * Reloads around the current block's day, or today when no block is current.
	 */
	public void refreshData() {
		Date cuurentDate = getCurrentDate();
		refreshData(cuurentDate, false);
	}

	/**
	 * currentOffset set here survives the forced refresh only when updateCurrentBlock lands on the
	 * same day as before.
	 */
	public void reset(Date date, int offset) {
		currentOffset = offset;
		refreshData(date, true);
	}

	/**
	 * Stacks blocks top to bottom in list order, handing each its running y to
	 * TileViewUtil.layoutBlock and adding the height it returns; the total is the content height.
	 */
	public int layout(int compWidth) {
		int height = 0;
		int blockHeight = 0;

		for (Block block : data) {
			// do layout in every block
			blockHeight = TileViewUtil.layoutBlock(block, compWidth, height);
			height += blockHeight;
		}

		return height;
	}

	/**
	 * Returns the scrollable height, padded when needed so the last block, or after a refresh the
	 * current block, can reach the top of the viewport. With min = titleHeight + compHeight, the
	 * padded height puts the last block's top exactly min above the bottom: height - last.y =
	 * last.height + min - last.height. data must be non-empty, and currentBlock set when direct is
	 * 3.
	 */
	public int updateHeightWidthFillSpace(int compHeight, boolean futureEdge) {
		Block last = data.get(data.size() - 1);
		int height = last.getY() + last.getHeight();
		int min = TileViewUtil.titleHeight + compHeight;

		// 页面不足一屏时，补充空白填满
		if (height <= min) {
			height = height + min - data.get(data.size() - 1).getHeight();
			fillSpace = true;

		}
		else {
			// After a refresh, padding is added only if the current block starts within min of the
			// content bottom; after a past load it depends on the futureEdge argument, not the
			// field.
			if(direct == 3) {
				int currentToBottom = height - currentBlock.getY();
				
				if(currentToBottom <= min) {
					//页面显示到最后的时候，currentBlock也要显示到首部
					height = height + min - data.get(data.size() - 1).getHeight();
					fillSpace = true;
				} else {
					fillSpace = false;
				}
			}else if (futureEdge && direct == 2){
				height = height + min - data.get(data.size() - 1).getHeight();
				fillSpace = true;
			} else {
				fillSpace = false;
			}
		}

		return height;
	}
	
	public int tryUpdateHeightInReset() {
		
		return 1;
		
	}
	
	public boolean isInit() {
		return init;
	}

	/**
	 * Detects, through oneBlock, that the day has changed since todayDate, and then queues a
	 * placeholder update.
	 */
	private void tryUpdateToday() {

		// check load today is over night
		Date current = TimeFlowUtils.getBeginOfDay(new Date());
		if (!TileViewUtil.oneBlock(current, todayDate)) {
			// create today empty block
			updateTodayBlock(current);
		}
	}

	/**
	 * On the Swing thread, replaces the old placeholder with one for the new day and reports how
	 * far content above the current block moved. diff counts placeholders added minus removed that
	 * start after the current day, which sit above it in newest-first order. Example: current
	 * block three days back, yesterday's placeholder removed and today's added give diff 0.
	 */
	private void updateTodayBlock(Date current) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				todayDate = current;
				
				Date currentDate = null;
				if (currentBlock != null) {
					currentDate = currentBlock.getBlockStart();
				}

				boolean fireChange = false;
				int diff = 0;
				// remove empty block already available
				Block remove = removeEmptyBlock(data, current);
				if (remove != null && currentDate != null && currentDate.before(remove.getBlockStart())) {
					diff--;
				}

				// add today empty spread time block
				Block add = addEmptyBlock(data, dataStart, dataEnd, current);
				if (currentDate != null && add != null && currentDate.before(add.getBlockStart())) {
					diff++;
				}

				emptyBlock = add;

				if (remove != null || add != null) {
					fireChange = true;
				}
				
				//特殊情况处理，已现有的empty block作为初始化
				if (data.size() == 1 && data.get(0) == add) {
					// When the new placeholder is the only block, the range becomes that day, so
					// later tryLoad calls start from it.
					dataStart = TimeFlowUtils.getBeginOfDay(current);
					dataEnd = TimeFlowUtils.getEndOfDay(current);
				}

				if (fireChange) {
					int emptyBlockHeight = TileViewUtil.titleHeight + TileViewUtil.cellHeight;
					// fire today change
					firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_TODAY_CHANGED, data, diff
							* emptyBlockHeight));
				}
			}
		});
	}

	/**
	 * Tracks scrolling with offset as a content y. Inside the current block only currentOffset
	 * changes, with no event; otherwise the block containing offset becomes current, bReset is set
	 * and CURRENT_CHANGED fires. Example: current at y 200, height 100, and offset 250 give
	 * currentOffset 50; offset 320 with a block at y 300 makes it current with offset 20.
	 */
	public void tryUpdateCurrentBlock(int offset) {
		// 如果已经存在，并且位置是在当前选中的track 的范围内，则更新currentOffset
		if (currentBlock != null && offset >= currentBlock.getY()
				&& offset < currentBlock.getY() + currentBlock.getHeight()) {
			currentOffset = offset - currentBlock.getY();
		} else {

			// 查找包含offset的Block，计算offset

			for (Block b : data) {

				if (offset >= b.getY() && offset < b.getY() + b.getHeight()) {
					currentBlock = b;
					break;
				}
			}

			// 还为空，默认第一个
			if (currentBlock == null) {
				currentBlock = data.get(0);
			}

			currentOffset = offset - currentBlock.getY();
			
			bReset = true;
			// fire current change
			firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_CURRENT_CHANGED, currentBlock
					.getBlockStart(), currentBlock.getBlockStart()));
		}
	}
	
	/**
	 * 获取当前可见的区域时间段节点
	 */
	public Date getCurrentDate() {
		
		if (currentBlock != null) {
			return currentBlock.getBlockStart();
		}
		else {
			return new Date();
		}
	}

	public List<TimeFlowISNode> getSelectedList() {
		return selectedList;
	}

	public void setSelectedList(List<TimeFlowISNode> selectedList) {
		this.selectedList = selectedList;
	}

	/**
	 * Applies a toggle the caller has already made to node.isPressed(), so every piece with the
	 * same tfId follows it. Selecting a split node presses and lists each matching piece in data;
	 * deselecting unpresses and unlists every listed entry with that tfId, then unpresses split
	 * pieces in data even if they were never listed.
	 */
	public void setSelectItem(TimeFlowISNode node) {
		boolean selected = node.isPressed();
		List<TimeFlowISNode> selectNodes = new ArrayList<>();
		if (selected) {
			// 查看是否包含跨天事件，均选择
			if (node.isSplit()) {
				for (Block block : data) {
					if (!block.isEmpty()) {
						for (OTimeAreaINode nd : block.getElements()) {
							if (nd instanceof TimeFlowISNode) {
								if (((TimeFlowISNode) nd).getTfId().equals(node.getTfId())) {
									nd.setPressed(selected);
									selectNodes.add((TimeFlowISNode) nd);
								}
							}
						}
					}
				}
			} else {
				selectNodes.add(node);
			}

			selectedList.addAll(selectNodes);
		} else {
			// 取消选择，同一事件的实例均取消选中
			for (TimeFlowISNode nd : selectedList) {
				if (nd.getTfId().equals(node.getTfId())) {
					nd.setPressed(selected);
					selectNodes.add(nd);
				}
			}

			// Removal waits until after the loop so selectedList is not changed while being
			// iterated.
			selectedList.removeAll(selectNodes);

			// 查看是否包含跨天事件，均取消选择
			if (node.isSplit()) {

				for (Block block : data) {
					if (!block.isEmpty()) {
						for (OTimeAreaINode nd : block.getElements()) {
							if (nd instanceof TimeFlowISNode) {
								if (((TimeFlowISNode) nd).getTfId().equals(node.getTfId())) {
									nd.setPressed(false);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only listed nodes are unpressed; pressed nodes outside selectedList keep their flag.
	 */
	public void clearSelectItem() {

		for (TimeFlowISNode node : selectedList) {
			node.setPressed(false);
		}

		selectedList.clear();
	}

	/**
	 * Calls each listener directly on the calling thread, in registration order, without the
	 * equal-value filtering of PropertyChangeSupport, so events whose old and new values are the
	 * same object still arrive.
	 */
	protected void firePropertyChange(PropertyChangeEvent e) {

		for (PropertyChangeListener l : pListeners) {
			l.propertyChange(e);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		pListeners.add(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		pListeners.remove(l);
	}

	public boolean isFutureEdge() {
		return futureEdge;
	}

	public void setFutureEdge(boolean futureEdge) {
		this.futureEdge = futureEdge;
	}

	public boolean isPastEdge() {
		return pastEdge;
	}

	public void setPastEdge(boolean pastEdge) {
		this.pastEdge = pastEdge;
	}

	public Date getPointDate() {
		return pointDate;
	}

	public int getDirect() {
		return direct;
	}

	public List<Block> getData() {
		return data;
	}

	public boolean isSelection() {
		return selection;
	}

	/**
	 * Leaving selection mode clears every selection; the event fires even when the flag did not
	 * change.
	 */
	public void setSelection(boolean selection) {
		this.selection = selection;

		if (!selection) {
			clearSelectItem();
		}

		firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_SELECTION_CHANGED, selection, selection));
	}

	public boolean isFillSpace() {
		return fillSpace;
	}

	public void setFillSpace(boolean fillSpace) {
		this.fillSpace = fillSpace;
	}

	/**
	 * Orders nodes by start date, latest first.
	 */
	class CalendarComparator implements Comparator<OTimeAreaINode> {
		@Override
		public int compare(OTimeAreaINode object1, OTimeAreaINode object2) {
			OTimeAreaINode p1 = (OTimeAreaINode) object1;
			OTimeAreaINode p2 = (OTimeAreaINode) object2;
			return p2.getStartDate().compareTo(p1.getStartDate());
		}
	}

	/**
	 * Orders items inside one day: TimeFlowISNodes before any other node, incomplete before
	 * completed, and within one completion state timed before untimed. Two timed nodes compare by
	 * start date, or by end date where startType is non-zero, then by createTime; two untimed
	 * lessons compare by section, other untimed pairs by start date then createTime. Two
	 * non-TimeFlowISNodes compare equal.
	 */
	class BlockComparator implements Comparator<OTimeAreaINode> {

		@Override
		public int compare(OTimeAreaINode object1, OTimeAreaINode object2) {

			// 未完成在前，完成在后；同类中有时间的在前；非事件节点（如节日）排在事件之后
			int result = -1;
			if (object1 instanceof TimeFlowISNode && object2 instanceof TimeFlowISNode) {
				TimeFlowISNode node1 = (TimeFlowISNode) object1;
				TimeFlowISNode node2 = (TimeFlowISNode) object2;
				if (node1.isCompleted() && node2.isCompleted()) {
					if (hasTime(node1) && hasTime(node2)) {
						Date time1 = node1.getStartDate();
						Date time2 = node2.getStartDate();

						if (node1.getStartType() != 0) {
							time1 = node1.getEndDate();
						}

						if (node2.getStartType() != 0) {
							time2 = node2.getEndDate();
						}

						result = time1.compareTo(time2);
						if (result == 0) {
							return node1.getCreateTime().compareTo(node2.getCreateTime());
						} else {
							return result;
						}
					} else if (hasTime(node1) && !hasTime(node2)) {
						return -1;
					} else if (!hasTime(node1) && hasTime(node2)) {
						return 1;
					} else {
						if (TimeFlowUtil.checkLesson(node1.getCategories())
								&& TimeFlowUtil.checkLesson(node2.getCategories())) {
							// 节次按照节次数字正序排列
							return node1.getSection().compareTo(node2.getSection());
						} else {
							result = node1.getStartDate().compareTo(node2.getStartDate());
							if (result == 0) {
								return node1.getCreateTime().compareTo(node2.getCreateTime());
							} else {
								return result;
							}
						}
					}
				} else if (!node1.isCompleted() && node2.isCompleted()) {
					return -1;
				} else if (node1.isCompleted() && !node2.isCompleted()) {
					return 1;
				} else {
					if (hasTime(node1) && hasTime(node2)) {
						Date time1 = node1.getStartDate();
						Date time2 = node2.getStartDate();

						if (node1.getStartType() != 0) {
							time1 = node1.getEndDate();
						}

						if (node2.getStartType() != 0) {
							time2 = node2.getEndDate();
						}

						result = time1.compareTo(time2);

						if (result == 0) {
							return node1.getCreateTime().compareTo(node2.getCreateTime());
						} else {
							return result;
						}
					} else if (hasTime(node1) && !hasTime(node2)) {
						return -1;
					} else if (!hasTime(node1) && hasTime(node2)) {
						return 1;
					} else {
						if (TimeFlowUtil.checkLesson(node1.getCategories())
								&& TimeFlowUtil.checkLesson(node2.getCategories())) {
							// 节次按照节次数字正序排列
							return node1.getSection().compareTo(node2.getSection());
						} else {
							result = node1.getStartDate().compareTo(node2.getStartDate());
							if (result == 0) {
								return node1.getCreateTime().compareTo(node2.getCreateTime());
							} else {
								return result;
							}
						}
					}
				}
			} else if (!(object1 instanceof TimeFlowISNode) && object2 instanceof TimeFlowISNode) {
				return 1;
			} else if (object1 instanceof TimeFlowISNode && !(object2 instanceof TimeFlowISNode)) {
				return -1;
			} else {
				return 0;
			}
		}

		public boolean hasTime(TimeFlowISNode node) {
			String infocat = node.getCategories();
			if (TimeFlowUtil.checkTodo(infocat) || TimeFlowUtil.checkLesson(infocat)) {
				if (node.getStartType() == 0 || node.getEndType() == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}
		}

	}
	
	public boolean isbReset() {
		return bReset;
	}
	
	public boolean isbForceUpdate() {
		return bForceUpdate;
	}
	
	public void setbForceUpdate(boolean bForceUpdate) {
		this.bForceUpdate = bForceUpdate;
	}

	/**
	 * One day's row in the tile view: its elements, the day bounds taken from the first element,
	 * layout geometry in content coordinates, an empty flag and a check rectangle.
	 */
	public static class Block {

		private Date blockStart;
		private Date blockEnd;
		private List<OTimeAreaINode> elements;

		/**
		 * Filled by setLocation and setSize; fetchViewData and the scroll methods read y as an
		 * offset from the top of the content.
		 */
		private int x;
		private int y;
		private int width;
		private int height;

		// 当前block是否为空
		private boolean empty;
		
		private Rectangle checkArea;

		/**
		 * The list must be non-empty and is stored as given; the day comes from its first
		 * element's start date.
		 */
		public Block(List<OTimeAreaINode> data) {
			this.elements = data;

			Date date = elements.get(0).getStartDate();

			blockStart = TimeFlowUtils.getBeginOfDay(date);
			blockEnd = TimeFlowUtils.getEndOfDay(date);
			
			// checkArea starts at -1 in every field until setCheckArea fills it, and getCheckArea
			// returns that same Rectangle.
			checkArea = new Rectangle(-1,-1,-1,-1);

		}

		public Date getBlockStart() {
			return blockStart;
		}

		public void setBlockStart(Date blockStart) {
			this.blockStart = blockStart;
		}

		public Date getBlockEnd() {
			return blockEnd;
		}

		public void setBlockEnd(Date blockEnd) {
			this.blockEnd = blockEnd;
		}

		public List<OTimeAreaINode> getElements() {
			return elements;
		}

		public void setElements(List<OTimeAreaINode> elements) {
			this.elements = elements;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public void setLocation(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public boolean isEmpty() {
			return empty;
		}

		public void setEmpty(boolean empty) {
			this.empty = empty;
		}

		public void setCheckArea(int x,int y,int w,int h) {
			this.checkArea.setBounds(x, y, w, h);
		}
		
		public Rectangle getCheckArea() {
			return this.checkArea;
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return null;
		}
		
	}
}
