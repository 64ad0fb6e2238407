package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.explorer.widget.commu.util.CommuCache;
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

import org.apache.commons.lang.StringUtils;

/**
 * Listeners receive events on the thread that fires them: the event thread for load results and
 * today changes, and the calling thread for LOADING, CURRENT_CHANGED, SELECTION_CHANGED and the
 * edge events sent from tryLoad.
 */
public class TileViewModel {

    /**
     * Property names carried by the fired events. LOADING carries the force flag as both old and
     * new value. TODAY_CHANGED carries the pixel shift as its new value. CURRENT_CHANGED carries
     * the current block's start day.
     */
    public static final String PROPERTY_LOADING = "loading";
    public static final String PROPERTY_LOAD_FINISH = "finish";
    public static final String PROPERTY_FUTURE_EDGE = "future_edge";
    public static final String PROPERTY_PAST_EDGE = "past_edge";
    public static final String PROPERTY_MODE_CHANGED = "model_changed";
    public static final String PROPERTY_TODAY_CHANGED = "today_changed";
    public static final String PROPERTY_CURRENT_CHANGED = "current_changed";
    public static final String PROPERTY_SELECTION_CHANGED = "selection_changed";

    // data attribute
    private Date dataStart;
    /**
     * Together with dataStart, this is the day range covered by the loaded blocks. tryLoad starts
     * older loads from dataStart and newer loads from dataEnd. A non-forced add can only widen the
     * range, while a forced add replaces it.
     */
    private Date dataEnd;
    /**
     * Anchor date of the last applied load. Direction 3 uses it to pick the current block and the
     * scroll position.
     */
    private Date pointDate;
    /**
     * Direction of the last applied load (1, 2 or 3). calculateScrollBarValue and
     * updateHeightWidthFillSpace branch on it.
     */
    private int direct;
    /**
     * Block at the scroll position. getCurrentDate and the refresh without arguments derive their
     * date from it.
     */
    private Block currentBlock;
    /**
     * Pixel offset of the scroll position inside currentBlock. updateCurrentBlock resets it to
     * TileViewUtil.titleHeight whenever the current day changes.
     */
    private int currentOffset;
    /**
     * Loaded blocks, newest start first. The searches in updateCurrentBlock, addEmptyBlock and
     * calculateScrollBarValue rely on this order. updateData replaces the whole list with the one
     * built in add.
     */
    private List<Block> data;
    /**
     * The placeholder block for today that was last inserted, remembered so that the next rebuild
     * or day change can take it out again. This keeps at most one such placeholder in data.
     */
    private Block emptyBlock;
    /**
     * The day last treated as today. tryUpdateToday compares it with the real date to detect a day
     * change while the view is open.
     */
    private Date todayDate;

    private Thread dataLoadThread;

    /**
     * Edge flags are only changed through their setters. tryLoad reads them to decide between
     * loading and re-sending an edge event.
     */
    boolean futureEdge = false;
    boolean pastEdge = false;

    // listener
    private List<PropertyChangeListener> pListeners;

    /**********************************************************************************************/
    private boolean selection;
    private boolean selectAll;
    /**
     * Selected nodes. A split item may appear several times, once for each loaded piece that
     * shares its tfId.
     */
    private List<TimeFlowISNode> selectedList;

    private CalendarComparator calendarComparator;
    private BlockComparator blockComparator;

    /**
     * Becomes true once the first load result has been published by updateData.
     */
    private boolean init;

    /**
     * Records whether the last updateHeightWidthFillSpace call padded the height.
     */
    private boolean fillSpace;

    /**
     * True until the first load result is published. While it is true, refreshData clears bReset
     * and bForceUpdate.
     */
    private boolean bInit = true;
    /**
     * Set when the user scrolls into another block or a refresh targets a day that differs from
     * the cache's today anchor. It is only cleared in refreshData.
     */
    private boolean bReset;
    private boolean bForceUpdate;

    /**
     * Pending load requests. The list is guarded by lock, and the worker only ever runs the newest
     * entry.
     */
    private List<Task> tasks;
    private Thread taskThread;
    /**
     * Monitor that guards tasks. The worker waits on it and addTask notifies it.
     */
    private Object lock;

    public TileViewModel() {
        this.data = Collections.synchronizedList(new ArrayList<>());
        this.selectedList = Collections.synchronizedList(new ArrayList<>());
        // Starts as the current instant, not the start of the day. tryUpdateToday compares it with
        // TileViewUtil.oneBlock.
        this.todayDate = new Date();
        pListeners = new ArrayList<>();
        tasks = new ArrayList<>();
        lock = new Object();
        calendarComparator = new CalendarComparator();
        blockComparator = new BlockComparator();
    }

    /**
     * Runs on the worker thread. It derives the day range of the new items, builds blocks, merges
     * them with the loaded list, and prepares everything off the event thread. It only hands the
     * finished list to updateData for publishing. The map must hold non-null lists under key_card
     * and key_festival, because both are dereferenced without checks.
     */
    private void add(Map<String, Object> data, int direction, Date pointDate, boolean force) {
        List<TimeFlowISNode> cardList = (List) data.get("key_card");
        List<TFFestivalNode> festivalList = (List) data.get("key_festival");

        Date start = null;
        Date end = null;
        // find start and end date in data set
        if (!cardList.isEmpty()) {
            start = cardList.get(0).getStartDate();
            end = cardList.get(cardList.size() - 1).getStartDate();
        }

        // Festivals can only widen the range. For example, cards from day 3 to day 5 and festivals
        // from day 1 to day 4 give a range from day 1 to day 5.
        if (!festivalList.isEmpty()) {
            Date sDate = festivalList.get(0).getStartDate();
            if (start == null || start.after(sDate)) {
                start = sDate;
            }

            Date eDate = festivalList.get(festivalList.size() - 1).getStartDate();
            if (end == null || end.before(eDate)) {
                end = eDate;
            }
        }
        // avoid no data situation
        if (start == null) {
            start = pointDate;
        }
        if (end == null) {
            end = pointDate;
        }
        // Widen the range to whole days, so that splitting and the today check work on day
        // boundaries.
        Date scopeStart = TimeFlowUtils.getBeginOfDay(start);
        Date scopeEnd = TimeFlowUtils.getEndOfDay(end);
        List<OTimeAreaINode> splitedData = splitData(data, scopeStart, scopeEnd);

        List<Block> blockData = TileViewUtil.convertBlock(splitedData, blockComparator);
        // Merging happens before deduplication, so blocks that were already loaded are filtered
        // again together with the new ones.
        List<Block> mergeList = mergeData(blockData, direction, force);

        List<Block> removeRepeatList = removeRepeat(mergeList);

        // For a non-forced load, the stored range is widened to also cover the old dataStart and
        // dataEnd. A forced load keeps only the new range.
        if (!force) {
            if (scopeStart.after(dataStart)) {
                scopeStart = dataStart;
            }
            if (scopeEnd.before(dataEnd)) {
                scopeEnd = dataEnd;
            }
        }
        // Read flags are recomputed over every kept block, not only the new ones.
        updateReadStatus(removeRepeatList);

        Date current = TimeFlowUtils.getBeginOfDay(new Date());
        // The old placeholder is removed before a new one is considered. addEmptyBlock then sees
        // only real blocks and can skip today when a real block already exists for it.
        Block removeEmptyBlock = removeEmptyBlock(removeRepeatList, current);
        Block addEmptyBlock = addEmptyBlock(removeRepeatList, scopeStart, scopeEnd, current);

        // blockData, the new blocks before deduplication, is passed separately. updateData uses it
        // to detect an edge (no new blocks) and to re-press selected items.
        updateData(removeRepeatList, blockData, scopeStart, scopeEnd, pointDate, direction,
                removeEmptyBlock, addEmptyBlock);
    }

    /**
     * Puts cards, festivals and across items into one list, which must all be non-null. It lets
     * TileViewUtil.splitItems split them against the day range, then sorts the result newest start
     * first.
     */
    private List<OTimeAreaINode> splitData(Map<String, Object> data, Date scopeStart,
            Date scopeEnd) {
        List<TimeFlowISNode> cardList = (List) data.get("key_card");
        List<TFFestivalNode> festivalList =
                (List) data.get("key_festival");
        List<TimeFlowISNode> acrossList =
                (List) data.get("key_across");

        List<OTimeAreaINode> allData = new ArrayList<>();
        allData.addAll(cardList);
        allData.addAll(festivalList);
        allData.addAll(acrossList);

        List<OTimeAreaINode> splitedData = TileViewUtil.splitItems(allData, scopeStart, scopeEnd);
        Collections.sort(splitedData, calendarComparator);
        return splitedData;
    }

    /**
     * First marks every TimeFlowISNode in a non-empty block as read. Then, for each room that is
     * not marked read and whose chat frame is absent or not selected, it marks the nodes whose id
     * is listed for that room as unread. So a node ends up unread only when such a room lists its
     * id.
     */
    private void updateReadStatus(List<Block> blocks){
        List<OTimeAreaINode> data = new ArrayList<>();
        if(blocks != null){
            for(Block block:blocks){
                if(!block.isEmpty()) {
                    data.addAll(block.getElements());
                }
            }
        }
        DordeniaCloudUser currUser = CloudUserManageService.getInstance()
                .getCurrentUser();
        String currUserId = null;
        if (null != currUser) {
            currUserId = currUser.getUserId();
        }
        // update the read status
        if (null != data && !data.isEmpty()) {
            for (OTimeAreaINode node : data) {
                if (node instanceof TimeFlowISNode) {
                    TimeFlowISNode tfNode = (TimeFlowISNode) node;
                    tfNode.setUnread(false);
                }
            }
        }
        // Each room costs two service calls, one for the read state and one for its info ids.
        List<CommuRoom> rooms = CommuService.getInstance().getAllRooms();
        if (null != rooms && rooms.size() > 0) {
            for (CommuRoom room : rooms) {
                boolean read = CommuService.getInstance().isRoomAlRead(
                        room.getRoomId());
                List<String> infoIds = CommuService.getInstance()
                        .getInfoIdsByRoomId(room.getRoomId());
                // An open frame that is selected does not count as unread, even when the room
                // itself is not marked read.
                if (!read && (CommuCache.getCommuFrame(room.getRoomId() + ""
                ) == null || !CommuCache.getCommuFrame(room.getRoomId() + ""
                ).isSelected())) {
                    for (OTimeAreaINode node : data) {

                        if (node instanceof TimeFlowISNode) {
                            TimeFlowISNode tfNode = (TimeFlowISNode)node;
                            String id = tfNode.getId();
                            if (null != id && infoIds.contains(id)) {
                                tfNode.setUnread(true);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * remove repeat todo Node
     */
    private List<Block> removeRepeat(List<Block> blocks) {
        List<Block> removeRepeatList = new ArrayList<>();
        if (blocks != null && !blocks.isEmpty()) {
            for (Block block : blocks) {
                List<OTimeAreaINode> elements = block.getElements();// the block
                                                                    // elements
                if (elements != null) {
                    Map<String, List<TimeFlowISNode>> removeRepeatMap =
                            new HashMap<>();
                    for (OTimeAreaINode node : elements) {
                        if (node instanceof TimeFlowISNode) {
                            if (!StringUtils.isEmpty(node.getId()) && TimeFlowUtil.isTodo(((TimeFlowISNode)node).getCategories())) {
                                TimeFlowISNode tNode = (TimeFlowISNode)node;
                                List<TimeFlowISNode> list =
                                        removeRepeatMap.get(tNode.getId());
                                if (list != null) {
                                    list.add(tNode);
                                } else {
                                    list = new ArrayList<>();
                                    list.add(tNode);
                                    removeRepeatMap.put(tNode.getId(), list);
                                }
                            }
                        }
                    }
                    if (!removeRepeatMap.isEmpty()) {
                        TimeFlowISNode showNode;
                        for (Map.Entry<String, List<TimeFlowISNode>> entry : removeRepeatMap
                                .entrySet()) {
                            List<TimeFlowISNode> value = entry.getValue();
                            showNode = null;
                            // Two copies: a keeper is chosen only if their time spans overlap.
                            // This means the first starts after the second starts but not after it
                            // ends, or both start together, or the first starts earlier and does
                            // not end before the second starts.
                            if (value.size() == 2) {
                                if (value.get(0).getStartDate()
                                        .after(value.get(1).getStartDate())
                                        && !value
                                                .get(0)
                                                .getStartDate()
                                                .after(value.get(1)
                                                        .getEndDate())
                                        || value
                                                .get(0)
                                                .getStartDate()
                                                .equals(value.get(1)
                                                        .getStartDate())
                                        || value
                                                .get(0)
                                                .getStartDate()
                                                .before(value.get(1)
                                                        .getStartDate())
                                        && !value.get(0).getEndDate()
                                                .before(value.get(1)
                                                        .getStartDate())) {

                                    // The copy whose tfId compares larger wins. For example, spans
                                    // from day 1 to day 3 and from day 2 to day 4 overlap, so of
                                    // the tfIds t1 and t2, t2 is kept.
                                    if (value
                                            .get(0)
                                            .getTfId()
                                            .compareTo(
                                                    value.get(1).getTfId()) > 0) {
                                        showNode = value.get(0);
                                    } else {
                                        showNode = value.get(1);
                                    }
                                }
                            } else if (value.size() > 2) {
                                for (TimeFlowISNode temp : value) {
                                    if (showNode == null) {
                                        showNode = temp;
                                    } else {
                                        if (showNode.getTfId().compareTo(
                                                temp.getTfId()) < 0) {
                                            showNode = temp;
                                        }
                                    }
                                }
                            }
                            // With a keeper, every other copy is removed, and so is the keeper
                            // itself if it is flagged deleted.
                            if (showNode != null) {
                                for (TimeFlowISNode nd : value) {
                                    if (nd.isDelete()
                                            || !nd.equals(showNode)) {
                                        elements.remove(nd);
                                    }
                                }
                            } else {
                                for (TimeFlowISNode nd : value) {
                                    if (nd.isDelete()) {
                                        elements.remove(nd);
                                    }
                                }
                            }
                        }
                    }
                }
                // A block whose elements were all removed is dropped from the result.
                if (elements.size() > 0) {
                    removeRepeatList.add(block);
                }
            }
        }

        return removeRepeatList;
    }

    /**
     * merge data to initial list
     */
    private List<Block> mergeData(List<Block> blocks, int direction, boolean force) {
        // Forced loads and direction 3 use the new blocks alone. Direction 2 appends the new
        // blocks after the loaded ones, and direction 1 puts them in front, which keeps the list
        // newest first. Any other direction on a non-forced load yields an empty list.
        List<Block> newBlock = new ArrayList<>();
        if (force || 3 == direction) {
            newBlock.addAll(blocks);
        } else {
            if (2 == direction) {
                newBlock.addAll(data);
                newBlock.addAll(blocks);
            } else if (1 == direction) {
                newBlock.addAll(blocks);
                newBlock.addAll(data);
            }
        }
        return newBlock;
    }

    /**
     * Removes the remembered placeholder from the given list and returns it, or null when there
     * was none. It does not clear emptyBlock, so callers must reassign that field.
     */
    private Block removeEmptyBlock(List<Block> blocks, Date current) {
        Block removeEmptyBlock = null;
        if (emptyBlock != null) {
            blocks.remove(emptyBlock);
            removeEmptyBlock = emptyBlock;
        }
        return removeEmptyBlock;
    }

    private Block addEmptyBlock(List<Block> blocks, Date start, Date end, Date current) {
        Block addEmptyBlock = null;
        // only when there are no items or today lies inside the start-end period
        if (!blocks.isEmpty() && (current.before(start) || !current.before(end))) {
            return addEmptyBlock;
        }
        // Scans newest first. A real block that starts exactly today makes the placeholder
        // unnecessary. Otherwise the placeholder goes before the first block that starts earlier
        // than today, or at the end when no block does. For example, with blocks for day 9, day 7
        // and day 4 and today being day 6, it is inserted at index 2.
        int size = blocks.size();
        int index = -1;
        for (int i = 0; i < size; i++) {
            Block b = blocks.get(i);
            if (b.getBlockStart().equals(current)) {
                return addEmptyBlock;
            } else if (b.getBlockStart().before(current)) {
                index = i;
                break;
            }
        }
        addEmptyBlock = TileViewUtil.createEmptyBlock(current);
        if (index == -1) {
            blocks.add(addEmptyBlock);
        } else {
            blocks.add(index, addEmptyBlock);
        }
        return addEmptyBlock;
    }

    /**
     * Runs on the Swing event thread. All fields read by the view change together there, before
     * any event is fired. bInit becomes false here, so later refreshData calls no longer clear the
     * flags on their own.
     */
    private void updateData(final List<Block> mergeData, final List<Block> newData,
            final Date start, final Date end, final Date point, final int direction,
            final Block removeEmptyBlock, final Block addEmptyBlock) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                bInit = false;
                data = mergeData;
                dataStart = start;
                dataEnd = end;
                pointDate = point;
                direct = direction;
                // Overwritten even when null, so a rebuild without a placeholder forgets the old
                // one.
                emptyBlock = addEmptyBlock;
                init = true;
                // Re-presses the new nodes that belong to selected items, so the new pieces of a
                // selected item show as pressed.
                updateSelected(newData);

                // Loads toward either side that bring no new blocks fire the matching edge event
                // instead of a model change. Direction 3 first moves the current block to the
                // anchor date. LOAD_FINISH always follows.
                switch (direction) {
                    case 1:
                        if (newData == null || newData.isEmpty()) {
                            firePropertyChange(new PropertyChangeEvent(TileViewModel.this,
                                    PROPERTY_FUTURE_EDGE, data, data));
                        } else {
                            firePropertyChange(new PropertyChangeEvent(TileViewModel.this,
                                    PROPERTY_MODE_CHANGED, data, data));
                        }
                        break;
                    case 2:
                        if (newData == null || newData.isEmpty()) {
                            firePropertyChange(new PropertyChangeEvent(TileViewModel.this,
                                    PROPERTY_PAST_EDGE, data, data));
                        } else {
                            firePropertyChange(new PropertyChangeEvent(TileViewModel.this,
                                    PROPERTY_MODE_CHANGED, data, data));
                        }
                        break;
                    case 3:
                        updateCurrentBlock(data, pointDate);
                        firePropertyChange(new PropertyChangeEvent(TileViewModel.this,
                                PROPERTY_MODE_CHANGED, data, data));
                        break;

                    default:
                        break;
                }

                firePropertyChange(new PropertyChangeEvent(TileViewModel.this, PROPERTY_LOAD_FINISH,
                        data, data));
            }
        });
    }

    /**
     * Must be called with a non-empty list. After a forced load this holds, because addEmptyBlock
     * inserts a placeholder when nothing else remains. It picks the block nearest to pointDate,
     * resets the offset when the day changes, and always fires CURRENT_CHANGED.
     */
    public void updateCurrentBlock(List<Block> blocks, Date pointDate) {
        int size = blocks.size();
        int index = size;
        Block tmpBlock = null;
        // The first block that does not start after pointDate is the block for that day or the
        // nearest older one.
        for (int i = 0; i < size; i++) {
            Block b = data.get(i);
            if (!b.getBlockStart().after(pointDate)) {
                index = i;
                break;
            }
        }

        // Index 0 means every block is at or before the point, so the newest block is used. Index
        // size means every block is later, so the oldest block is used.
        if (index == 0) {
            tmpBlock = blocks.get(index);
        } else if (index == size) {
            tmpBlock = blocks.get(index - 1);
        } else {
            // Chooses between the newer neighbour and the older block by their distance from the
            // point. The older block wins only when it is strictly closer. For a newer block on
            // day 10, an older block on day 4 and a point on day 8, pre is 2 days and pos is 4
            // days, so day 10 is chosen. A tie also goes to the newer block.
            long pre = data.get(index - 1).getBlockStart().getTime() - pointDate.getTime();
            long pos = pointDate.getTime() - data.get(index).getBlockStart().getTime();
            if (pre > pos) {
                tmpBlock = data.get(index);
            } else {
                tmpBlock = data.get(index - 1);
            }
        }

        if (currentBlock == null || !currentBlock.getBlockStart().equals(tmpBlock.getBlockStart())) {
            this.currentOffset = TileViewUtil.titleHeight;
        }
        currentBlock = tmpBlock;
        firePropertyChange(new PropertyChangeEvent(this, PROPERTY_CURRENT_CHANGED,
                currentBlock.getBlockStart(), currentBlock.getBlockStart()));
    }

    /**
     * For each selected node, it drops the node if the app model's current filters now hide it.
     * Otherwise it presses every node in newData with the same tfId. The i-- keeps the index on
     * the element that moved into the removed slot.
     */
    public void updateSelected(List<Block> newData) {
        for (int i = 0; i < selectedList.size(); i++) {
            TimeFlowISNode node = selectedList.get(i);
            List<Integer> filters = new ArrayList<>();
            if (TimeFlowCacheManager.getAppModel() != null)
            filters.addAll(TimeFlowCacheManager.getAppModel()
                    .getFilters());
            if (TimeFlowUtils.isShowNodeFiltered(node, filters)) {
                selectedList.remove(i);// filtered
                i--;
            } else {
                String id = node.getTfId();
                node.getStartDate();
                for (Block b : newData) {
                    for (OTimeAreaINode inode : b.getElements()) {
                    	if (inode instanceof TimeFlowISNode) {
                            TimeFlowISNode tNode = (TimeFlowISNode)inode;
	                    	if(tNode.getTfId().equals(id)){
	                    		tNode.setPressed(true);
	                    	}
                    	}
                    }
                }
            }
        }
    }

    /**
     * Only the loaded blocks are affected. Selecting all rebuilds selectedList from every
     * TimeFlowISNode, and deselecting clears the list and unpresses those nodes. Placeholder
     * blocks are skipped.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
        if (this.selectAll) {
            selectedList.clear();
            for (Block b : data) {
                if (!b.isEmpty()) {
                    for (OTimeAreaINode ele : b.getElements()) {
                    	if (ele instanceof TimeFlowISNode) {
                            TimeFlowISNode node = (TimeFlowISNode)ele;
	                        node.setPressed(true);
	                        selectedList.add(node);
                    	}
                    }
                }
            }
        } else {
            selectedList.clear();
            for (Block b : data) {
                if (!b.isEmpty()) {
                    for (OTimeAreaINode ele : b.getElements()) {
                    	if (ele instanceof TimeFlowISNode) {
                            TimeFlowISNode node = (TimeFlowISNode)ele;
                            node.setPressed(false);
                        }
                    }
                }
            }
        }
    }

    public boolean isSelectAll() {
        return this.selectAll;
    }

    /**
     * Fires LOADING on the caller's thread, queues the request, and starts the worker on the first
     * call. The worker runs forever: it takes the newest task, or it waits on lock when none is
     * queued.
     */
    private void asyncLoadData(final Date begin, final int direction, final boolean force) {
        firePropertyChange(new PropertyChangeEvent(this, PROPERTY_LOADING, force, force));

        Task newTask = new Task(begin, direction, force);
        addTask(newTask);

        if (taskThread == null) {
            taskThread = new Thread(() -> {
                while (true) {
                    Task task = consumeTask();
                    if (task == null) {
                        // Checking tasks again under the lock prevents a lost wake-up when addTask
                        // ran between consumeTask and wait.
                        synchronized (lock) {
                            try {
                                if (tasks.isEmpty()) {
                                    lock.wait();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // A runtime failure in one load is printed, and the worker continues with
                        // the next task.
                        try {
                            task.execute();
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            taskThread.setName("TF_TILEVIEW_REFRESH");
            taskThread.start();
        }
    }

    /**
     * Returns the blocks that overlap the pixel window [offset, offset+length), using the
     * positions from layout. It first checks for a day change, which can schedule a placeholder
     * update on the event thread.
     */
    public List<Block> fetchViewData(int offset, int length) {
        tryUpdateToday();

        List<Block> result = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return result;
        }
        int offset1 = offset;
        int offset2 = offset + length;
        int scope1, scope2;
        for (Block block : data) {
            scope1 = block.getY();
            scope2 = scope1 + block.getHeight();
            // y grows down the list, so the first block starting at or below the window's end ends
            // the scan. For blocks at 0–100, 100–250 and 250–400, offset 120 with length 100
            // returns only the middle block.
            if (offset2 <= scope1) {
                return result;
            } else if (!(scope1 >= offset2 || scope2 <= offset1)) {
                result.add(block);
            }
        }
        return result;
    }

    /**
     * Gives the scroll value that keeps the view anchored after the last load. The reference date
     * is the current block's day, or pointDate when there is no current block. Direction 1 takes
     * the top of the first block not after that date, and falls back to the oldest block.
     * Direction 2 scans from the oldest end for the first block not before that date and adds
     * currentOffset.
     */
    public int calculateScrollBarValue(int paneHeight) {
        Block tmpBlock;
        int size, index, barValue;
        Date pDate;
        switch (direct) {
            case 1:
                size = data.size();
                index = size - 1;
                pDate = pointDate;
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
                return data.get(index).getY();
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
                return data.get(index).getY() + currentOffset;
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
                // As in updateCurrentBlock: the newest block, or the oldest when every block is
                // later, is used directly; otherwise the nearer of the two neighbours is taken.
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
                // The saved offset inside the block is kept only when both the previous current
                // block and the chosen block are the anchor's block, as TileViewUtil.oneBlock
                // decides. Otherwise the value skips just the title.
                if (currentBlock != null
                        && TileViewUtil.oneBlock(currentBlock.getBlockStart(), pointDate)
                        && TileViewUtil.oneBlock(tmpBlock.getBlockStart(), pointDate)) {
                    barValue = barValue + currentOffset;
                } else {
                    barValue = barValue + TileViewUtil.titleHeight;
                }
                return barValue;
            default:
                break;
        }
        return 0;
    }

    /**
     * Non-forced load that extends the list. Direction 2 grows from dataStart and direction 1 from
     * dataEnd. When the matching edge flag is set, it re-sends the edge event instead of loading.
     * Other directions do nothing.
     */
    public void tryLoad(int direction) {
        if (direction == 2) {
            if (!isPastEdge()) {
                asyncLoadData(dataStart, direction, false);
            } else {
                firePropertyChange(new PropertyChangeEvent(this, PROPERTY_PAST_EDGE, isPastEdge(),
                        isPastEdge()));
            }
        } else if (direction == 1) {
            if (!isFutureEdge()) {
                asyncLoadData(dataEnd, direction, false);
            } else {
                firePropertyChange(new PropertyChangeEvent(this, PROPERTY_FUTURE_EDGE,
                        isFutureEdge(), isFutureEdge()));
            }
        }
    }

    public void refreshData(Date pointDate, boolean forceUpdate) {
        // Flags are cleared only before the first load, on a forced call, or when bForceUpdate was
        // set. Otherwise bReset keeps its value unless it is set below.
        if (bInit || bForceUpdate || forceUpdate) {
            bReset = false;
            bForceUpdate = false;
        }
        TimeCardCache cacheMgr = TimeCardCache.getInstance();
        // The app model is dereferenced without a check, so it must exist before a refresh.
        Date todayAfterTime = cacheMgr.getTodayAfterTime(TimeFlowCacheManager.getAppModel()
                .getFilters());
        if (todayAfterTime == null) {
            todayAfterTime = new Date();
        }
        Date begin = pointDate;
        // For today, the load starts at the cache's today anchor, or at the current time when the
        // cache has none. Any other date that is not on the anchor's day marks a reset.
        if (TimeFlowUtils.isSameDay(begin, new Date())) {
            begin = todayAfterTime;
        } else if (!TimeFlowUtils.isSameDay(begin, todayAfterTime)) {
            bReset = true;
        }

        // Refreshes are always forced direction-3 loads from the start of the chosen day, so they
        // replace data instead of merging with it.
        asyncLoadData(TimeFlowUtils.getBeginOfDay(begin), 3, true);
    }

    public void refreshData() {
        refreshData(getCurrentDate(), false);
    }

    /**
     * The offset survives only if the load lands on the same current day. Otherwise
     * updateCurrentBlock replaces it with the title height.
     */
    public void reset(Date date, int offset) {
        currentOffset = offset;
        refreshData(date, true);
    }

    /**
     * Stacks the blocks top to bottom, passing each one the running height as its y and adding the
     * height that layoutBlock returns. The total is the content height.
     */
    public int layout(int w) {
        int height = 0;
        for (Block block : data) {
            height += TileViewUtil.layoutBlock(block, w, height);
        }
        return height;
    }

    /**
     * data must be non-empty, and currentBlock must be set when direct is 3. Padding makes the
     * height equal to the last block's top plus min, so the last block can scroll up under the
     * title. For example, with the last block at y 300 and height 100, compHeight 500 and
     * titleHeight 30, min is 530 and the height becomes 830.
     */
    public int updateHeightWidthFillSpace(int compHeight, boolean edge) {
        // all block height
        Block last = data.get(data.size() - 1);
        int height = last.getY() + last.getHeight();
        int min = TileViewUtil.titleHeight + compHeight;
        if (height <= min) {
            height += min - data.get(data.size() - 1).getHeight();
            fillSpace = true;
        } else if (direct == 3) {
            // When refreshed, the content below the current block's top must also fill a pane, or
            // the current block could not be scrolled to the top.
            int currentToBottom = height - currentBlock.getY();
            if (currentToBottom <= min) {
                height += min - data.get(data.size() - 1).getHeight();
                fillSpace = true;
            } else {
                fillSpace = false;
            }
        } else if (edge && direct == 2) {
            height += min - data.get(data.size() - 1).getHeight();
            fillSpace = true;
        } else {
            fillSpace = false;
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
     * Called on each fetch. It schedules the placeholder update only when the real day no longer
     * matches todayDate.
     */
    private void tryUpdateToday() {
        final Date current = TimeFlowUtils.getBeginOfDay(new Date());
        if (!TileViewUtil.oneBlock(current, todayDate)) {
            updateTodayBlock(current);
        }
    }

    /**
     * Runs on the event thread and edits the live data list directly. It moves the placeholder to
     * the new day and counts the net placeholders added or removed above the current block, which
     * are newer in this order. It reports diff multiplied by one placeholder's height (titleHeight
     * plus cellHeight) as the pixel shift. Removing one above and adding one above gives 0.
     */
    private void updateTodayBlock(final Date current) {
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
                Block remove = removeEmptyBlock(data, current);
                if (remove != null) {
                    if (currentDate != null && currentDate.before(remove.getBlockStart())) {
                        diff--;
                    }
                }
                Block add = addEmptyBlock(data, dataStart, dataEnd, current);
                if (currentDate != null && add != null && currentDate.before(add.getBlockStart())) {
                    diff++;
                }
                emptyBlock = add;
                if (remove != null || add != null) {
                    fireChange = true;
                }

                // When the placeholder is the only block, the covered range becomes just the new
                // day.
                if (data.size() == 1 && data.get(0) == add) {
                    dataStart = TimeFlowUtils.getBeginOfDay(current);
                    dataEnd = TimeFlowUtils.getEndOfDay(current);
                }
                if (fireChange) {
                    int emptyBlockHeight = TileViewUtil.titleHeight + TileViewUtil.cellHeight;
                    firePropertyChange(new PropertyChangeEvent(TileViewModel.this,
                            PROPERTY_TODAY_CHANGED, data, diff * emptyBlockHeight));
                }
            }
        });
    }

    /**
     * Updates the anchor from a scroll offset. Inside the current block, only the offset changes.
     * Otherwise it finds the block containing the offset and marks a reset. When no block contains
     * it, the previous block stays, or the first block is used if there was none. For blocks at
     * 0–100 and 100–250, offset 130 selects the second block with offset 30.
     */
    public void tryUpdateCurrentBlock(int offset) {
        if (currentBlock == null || offset < currentBlock.getY()
                || offset >= currentBlock.getY() + currentBlock.getHeight()) {
            for (Block b : data) {
                if (offset >= b.getY() && offset < b.getY() + b.getHeight()) {
                    currentBlock = b;
                    break;
                }
            }
            if (currentBlock == null) {
                currentBlock = data.get(0);
            }
            currentOffset = offset - currentBlock.getY();
            bReset = true;
            firePropertyChange(new PropertyChangeEvent(this, PROPERTY_CURRENT_CHANGED,
                    currentBlock.getBlockStart(), currentBlock.getBlockStart()));
        } else {
            currentOffset = offset - currentBlock.getY();
        }
    }

    /**
     * Before any current block exists, the current instant is used.
     */
    public Date getCurrentDate() {
        if (currentBlock != null) {
            return currentBlock.getBlockStart();
        }
        return new Date();
    }

    public List<TimeFlowISNode> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(List<TimeFlowISNode> selectedList) {
        // The given list is stored as is, without wrapping it in a synchronized list.
        this.selectedList = selectedList;
    }

    /**
     * Uses the node's pressed state as the wanted state. When pressing a split item, every loaded
     * piece with the same tfId is pressed and added. Otherwise only the node is added. When
     * releasing, every selected entry with that tfId is released and removed, and for a split item
     * the loaded pieces are released too.
     */
    public void setSelectItem(TimeFlowISNode node) {
    	
        boolean selected = node.isPressed();
        List<TimeFlowISNode> selectNodes = new ArrayList<>();
        if (selected) {
            if (node.isSplit()) {
                for (Block block : data) {
                    if (!block.isEmpty()) {
                        for (OTimeAreaINode nd : block.getElements()) {
                        	if (nd instanceof TimeFlowISNode) {
                                TimeFlowISNode tfnd = (TimeFlowISNode)nd;
		                            if (tfnd.getTfId().equals(node.getTfId())) {
		                                nd.setPressed(selected);
		                                selectNodes.add((TimeFlowISNode)nd);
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
            for (TimeFlowISNode nd : selectedList) {
                if (nd.getTfId().equals(node.getTfId())) {
                    nd.setPressed(selected);
                    selectNodes.add(nd);
                }
            }
            selectedList.removeAll(selectNodes);

            if (node.isSplit()) {
                for (Block block : data) {
                    if (!block.isEmpty()) {
                        for (OTimeAreaINode nd : block.getElements()) {
                        	if (nd instanceof TimeFlowISNode) {
                                TimeFlowISNode tfnd = (TimeFlowISNode)nd;
		                            if (tfnd.getTfId().equals(node.getTfId())) {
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
     * Releases every selected node before emptying the list, so no node stays drawn as pressed.
     */
    public void clearSelectItem() {
        for (TimeFlowISNode node : selectedList) {
            node.setPressed(false);
        }
        selectedList.clear();
    }

    /**
     * Delivers the event synchronously, in registration order, on the calling thread.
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

    /**
     * Returns the live list, which updateData replaces after each load.
     */
    public List<Block> getData() {
        return data;
    }

    public boolean isSelection() {
        return selection;
    }

    /**
     * Leaving selection mode releases every selected node. The event is fired in both directions.
     */
    public void setSelection(boolean selection) {
        this.selection = selection;
        if (!this.selection) {
            clearSelectItem();
        }
        firePropertyChange(new PropertyChangeEvent(this, PROPERTY_SELECTION_CHANGED, selection,
                selection));
    }

    public boolean isFillSpace() {
        return fillSpace;
    }

    public void setFillSpace(boolean fillSpace) {
        this.fillSpace = fillSpace;
    }

    /************************************************************************************/

    class CalendarComparator implements Comparator<OTimeAreaINode> {
        /**
         * Used in splitData so that blocks are built newest first.
         */
        @Override
        public int compare(OTimeAreaINode object1, OTimeAreaINode object2) {
            // newest start date first
            OTimeAreaINode p1 = object1;
            OTimeAreaINode p2 = object2;
            return p2.getStartDate().compareTo(p1.getStartDate());
        }
    }

    /**
     * Orders the elements inside a block. TimeFlowISNodes come before other nodes, incomplete
     * before completed, and timed before untimed. Timed nodes compare by start date, or by end
     * date when their startType is not 0, with ties broken by create time. Untimed pairs of
     * lessons compare by section, and other untimed pairs by start date, then create time. Two
     * non-TimeFlowISNodes compare equal.
     */
    class BlockComparator implements Comparator<OTimeAreaINode> {

        @Override
        public int compare(OTimeAreaINode object1, OTimeAreaINode object2) {
            if (object1 instanceof TimeFlowISNode
                    && object2 instanceof TimeFlowISNode) {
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
                        int result = time1.compareTo(time2);
                        return result == 0 ? node1.getCreateTime().compareTo(
                                node2.getCreateTime()) : result;
                    } else if (hasTime(node1) && !hasTime(node2)) {
                        return -1;
                    } else if (!hasTime(node1) && hasTime(node2)) {
                        return 1;
                    } else {
                        if (TimeFlowUtil.isLesson(node1.getCategories())
                                && TimeFlowUtil.isLesson(node2.getCategories())) {
                            return node1.getSection().compareTo(
                                    node2.getSection());
                        }
                        int result = node1.getStartDate().compareTo(
                                node2.getStartDate());
                        return result == 0 ? node1.getCreateTime().compareTo(
                                node2.getCreateTime()) : result;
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
                        int result = time1.compareTo(time2);
                        return result == 0 ? node1.getCreateTime().compareTo(
                                node2.getCreateTime()) : result;
                    } else if (hasTime(node1) && !hasTime(node2)) {
                        return -1;
                    } else if (!hasTime(node1) && hasTime(node2)) {
                        return 1;
                    } else {
                        if (TimeFlowUtil.isLesson(node1.getCategories())
                                && TimeFlowUtil.isLesson(node2.getCategories())) {
                            return node1.getSection().compareTo(
                                    node2.getSection());
                        }
                        int result = node1.getStartDate().compareTo(
                                node2.getStartDate());
                        return result == 0 ? node1.getCreateTime().compareTo(
                                node2.getCreateTime()) : result;
                    }
                }
            } else if (!(object1 instanceof TimeFlowISNode)
                    && object2 instanceof TimeFlowISNode) {
                return 1;
            } else if (object1 instanceof TimeFlowISNode
                    && !(object2 instanceof TimeFlowISNode)) {
                return -1;
            }
            return 0;
        }

        public boolean hasTime(TimeFlowISNode node) {
            String infocat = node.getCategories();
            if (TimeFlowUtil.isTodo(infocat)
                    || TimeFlowUtil.isLesson(infocat)) {
            	if(node.getStartType() == 0 || node.getEndType() == 0){
            		return true;
            	} else {
                	return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Listeners can read this to tell whether the anchor moved since the last refresh.
     */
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
     * One day of elements plus its layout geometry. The constructor takes the day from the first
     * element's start date, so the list must not be empty.
     */
    public static class Block {
        // block params
        private Date blockStart;
        private Date blockEnd;
        private List<OTimeAreaINode> elements;
        // location params
        private int x;
        private int y;
        private int width;
        private int height;

        /**
         * Blocks flagged empty are skipped wherever the model walks elements for selection or read
         * state.
         */
        private boolean empty;

        /**
         * Starts as (-1, -1, -1, -1) until setCheckArea is called.
         */
        private Rectangle checkArea;

        public Block(List<OTimeAreaINode> data) {
            elements = data;
            Date date = elements.get(0).getStartDate();
            this.blockStart = TimeFlowUtils.getBeginOfDay(date);
            this.blockEnd = TimeFlowUtils.getEndOfDay(date);
            checkArea = new Rectangle(-1, -1, -1, -1);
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

        /**
         * sets the block check area
         */
        public void setCheckArea(int x, int y, int w, int h) {
            checkArea.setBounds(x, y, w, h);
        }

        public Rectangle getCheckArea() {
            return checkArea;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return null;
        }
    }

    /**
     * notifyAll wakes the worker if it is waiting in the loop of asyncLoadData.
     */
    private void addTask(Task task) {
        synchronized (lock) {
            tasks.add(task);
            lock.notifyAll();
        }
    }

    /**
     * Latest request wins: the newest task is returned and all older ones are dropped. If A, B and
     * C are queued before the worker wakes, only C runs.
     */
    private Task consumeTask() {
        synchronized (lock) {
            if (tasks.isEmpty()) {
                return null;
            }
            Task task = tasks.get(tasks.size() - 1);
            tasks.clear();
            return task;
        }

    }

    /**
     * Holds the arguments of one load, so the worker can run it later.
     */
    public class Task {

        private Date taskBegin;
        private int taskDirection;
        private boolean forceUpdate;

        public Task(Date begin, int direction, boolean forceUpdate) {
            super();
            this.taskBegin = begin;
            this.taskDirection = direction;
            this.forceUpdate = forceUpdate;
        }

        /**
         * Runs on the worker thread. When the app model is missing, nothing is loaded, and no
         * LOAD_FINISH follows the earlier LOADING event.
         */
        public void execute() {
            // connect cache
            TimeCardCache cacheMgr = TimeCardCache.getInstance();
            if (null != TimeFlowCacheManager.getAppModel()) {
            // Asks the cache with a count of 20 for items around the start date in the given
            // direction, using the current filters. The force flag is passed on to the cache.
            Map<String, Object> newLoadData = cacheMgr.getInfoCacheByCount(taskBegin, 20,
                            taskDirection, TimeFlowCacheManager.getAppModel().getFilters(),
                    forceUpdate);
            // Each raw list is converted into view nodes under the same key, which gives add and
            // splitData the input shape they expect.
            Map<String, Object> convertData = new HashMap<>();
            convertData.put("key_card",
                    ViewItemConvertor.convertCardData((List) newLoadData
                            .get("key_card")));
            convertData.put("key_festival",
                    ViewItemConvertor.convertFestivalData((List) newLoadData
                            .get("key_festival")));
            convertData.put("key_across",
                    ViewItemConvertor.convertCardData((List) newLoadData
                            .get("key_across")));

            add(convertData, taskDirection, taskBegin, forceUpdate);
            }

        }
    }

}
