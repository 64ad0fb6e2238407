/*
 * Lays out a tile view of time items grouped by calendar day. Sizes, fonts, images and date
 * formats are read once from the UI adapter when the class loads. splitItems first cuts items at
 * day boundaries, so a multi-day item appears once per day inside the visible scope. convertBlock
 * then groups same-day neighbours into blocks, each sorted by the caller's comparator, and
 * layoutBlock places each block and its cards on a grid below the previous block. getDateTitle
 * builds the heading text for a day, and createEmptyBlock makes a flagged placeholder for a day
 * with no items.
 */
package com.dordenia.app.timeflow.client.comp.tileview;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.common.date.ChineseCalendarUtils;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

public class TileViewUtil {
    // 常量
    public static final int DIRECTION_FUTURE = 1;
    public static final int DIRECTION_PAST = 2;
    public static final int DIRECTION_BIDI = 3;

    /**
     * All static size, font and image fields below are read from this adapter once, at class
     * initialisation, so later changes in the adapter do not reach them.
     */
    public static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    public static final BufferedImage ANIMATE_ANCHOR = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/animate_anchor.png");
    public static int space = adapter.getGlobalBaseSize("SPACING");
    public static int cellWidth = adapter.getLocalBaseSize("TF_LIST_BLOCK_WIDTH_TILE");
    public static int cellHeight = adapter.getLocalBaseSize("TF_LIST_BLOCK_HEIGHT_TILE");
    public static int cardWidth = adapter.getLocalBaseSize("TF_LIST_CARD_TILE_WIDTH");
    public static int cardHeight = adapter.getLocalBaseSize("TF_LIST_CARD_TILE_HEIGHT");
    public static int statusHeight = adapter.getLocalBaseSize("TF_TILE_STATUS_HEIGHT");
    public static int titleHeight = adapter.getLocalBaseSize("TF_TILE_TITLE_HEIGHT");
    public static int leftWidth = adapter.getLocalBaseSize("TF_TILE_LEFT_WIDTH");
    public static int lineX = adapter.getLocalBaseSize("TF_TILE_LINE_X");
    /**
     * Both are derived from the shared spacing with integer division: a spacing of 9 gives a line
     * width of 4 and a dot radius of 9.
     */
    public static int lineWidth = space / 2;
    public static int dotRadius = space;
    public static Font statusTitleFont = adapter.getLocalFont("TILE_TITLE_FONT_BOLD");
    public static Font headTitleFont = adapter.getLocalFont("TILE_DESC_FONT_BOLD");
    public static Font titleFont = adapter.getLocalFont("CARD_TITLE_FONT");
    public static Font contentFont = adapter.getLocalFont("CARD_BODY_FONT");
    public static BufferedImage pointImg = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tile/point.png");
    public static BufferedImage checkYesImg = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/checked.png");
    public static BufferedImage checkNoImg = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/unchecked.png");
    public static BufferedImage checkDisabledImg = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/unchecked.png");
    public static float alpha1 = .5F;
    public static float alpha2 = .8F;
    public static SimpleDateFormat format1 = new SimpleDateFormat(adapter.getLocalString("TimeFlow_Date_Format"));
    public static SimpleDateFormat format2 = new SimpleDateFormat(adapter.getLocalString("TimeFlow_Date_Format2"));
    public static SimpleDateFormat format3 = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss SSS");

    public static int row = 3;


    /**
     * Places the block at vertical offset h with full width w and lays its elements on a grid that
     * starts after leftWidth and below titleHeight. It returns the block height so the caller can
     * add it to h for the next block. Precondition: w - leftWidth must be at least cellWidth,
     * otherwise column is zero and the division throws ArithmeticException.
     */
    public static int layoutBlock(TileViewModel.Block block, int w, int h) {
        block.setLocation(0, h);

        int size = block.getElements().size();
        int realWidth = w - leftWidth;
        // Example: w 500, leftWidth 100 and cellWidth 120 give realWidth 400 and 3 columns. Seven
        // elements give 7/3 = 2 full rows plus 1 for the remainder, so 3 rows. This local row
        // hides the static field of the same name.
        int column = realWidth / cellWidth;
        int mod = size % column > 0 ? 1 : 0;
        int row = size / column + mod;

        int height = row * cellHeight + titleHeight;
        block.setSize(w, height);

        int x = 0, y = 0;

        for (int i = 0; i < block.getElements().size(); i++) {
            // Elements fill rows left to right. With 3 columns, element 4 lands at column 1, row
            // 1, which is x = cellWidth + leftWidth and y = cellHeight + titleHeight. Every card
            // gets the same fixed card size.
            x = i % column;
            y = i / column;
            block.getElements().get(i).setLocation(x * cellWidth + leftWidth, y * cellHeight + titleHeight);
            block.getElements().get(i).setSize(cardWidth, cardHeight);
        }
        return height;
    }

    /**
     * Returns a new list in input order. Each TimeFlowISNode whose end falls on a later calendar
     * day than its start is replaced by its per-day pieces from splitItem. Other nodes, including
     * ones with a null end, pass through unchanged.
     */
    public static List<OTimeAreaINode> splitItems(List<OTimeAreaINode> items, Date scopeStart, Date scopeEnd) {
        List<OTimeAreaINode> result = new ArrayList<OTimeAreaINode>();

        for (OTimeAreaINode node : items) {

            if ((node instanceof TimeFlowISNode) && node.getEndDate() != null && !oneBlock(node.getStartDate(), node.getEndDate())) {
                TimeFlowISNode inode = (TimeFlowISNode) node;
                List<TimeFlowISNode> nodes = splitItem(inode, scopeStart, scopeEnd);
                result.addAll(nodes);
            } else {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Cuts the item, clamped to the scope, into one clone per calendar day, each marked as split.
     * Example: Monday 10:00 to Wednesday 15:00 gives Monday 10:00–23:59, Tuesday 00:00–23:59 and
     * Wednesday 00:00–15:00. The item's own dates stay as they are; only the clones carry the new
     * ones.
     */
    public static List<TimeFlowISNode> splitItem(TimeFlowISNode item, Date scopeStart, Date scopeEnd) {
        List<TimeFlowISNode> result = new ArrayList<TimeFlowISNode>();

        Date startDate = item.getStartDate();
        Date endDate = item.getEndDate();

        if (startDate.before(scopeStart)) {
            startDate = scopeStart;
        }

        if (endDate.after(scopeEnd)) {
            endDate = scopeEnd;
        }

        // The calendar starts at the midnight after the clamped start day and advances one day per
        // pass, giving the cut points.
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(startDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);

        Date newEnd = calendar.getTime();
        Date newStart = startDate;
        try {
            // This is a do-while, so at least one piece is made even when the clamped start is not
            // before the clamped end.
            do {
                TimeFlowISNode clone = (TimeFlowISNode) item.clone();
                clone.setStartDate(newStart);

                if (newEnd.after(endDate)) {
                    clone.setEndDate(endDate);
                } else {
                    clone.setEndDate(newEnd);
                }

                // A piece ending exactly at the next midnight would count as two days; pulling its
                // end back one minute keeps it inside its own day.
                if (!oneBlock(clone.getStartDate(), clone.getEndDate())) {
                    clone.setEndDate(DateUtils.addMinutes(clone.getEndDate(), -1));
                }

                clone.setSplit(true);

                result.add(clone);

                // The loop ends once the next piece would start at or after the clamped end. Any
                // exception from clone or the date calls ends it too, and the pieces built so far
                // are returned.
                newStart = newEnd;

                calendar.add(Calendar.DATE, 1);
                newEnd = calendar.getTime();
            }
            while (newStart.before(endDate));
        } catch (Exception pe) {
        }

        return result;
    }

    /**
     * Builds one block per run of neighbouring items whose start falls on the same calendar day as
     * the run's first item. Null or empty data gives an empty list. Grouping looks only at
     * neighbours, so a day whose items are not adjacent in data yields more than one block.
     */
    public static List<TileViewModel.Block> convertBlock(List<OTimeAreaINode> data,
                                                         Comparator<OTimeAreaINode> comparator) {
        List<TileViewModel.Block> result = new ArrayList<TileViewModel.Block>();

        if (data != null && !data.isEmpty()) {

            // The list keeps the blocks in the order the groups appear in data.
            List<ArrayList<OTimeAreaINode>> groupList = new ArrayList<ArrayList<OTimeAreaINode>>();

            ArrayList<OTimeAreaINode> preList = new ArrayList<OTimeAreaINode>();
            OTimeAreaINode item = null;
            Date preStart = data.get(0).getStartDate();
            preList.add(data.get(0));
            groupList.add(preList);

            for (int i = 1; i < data.size(); i++) {
                item = data.get(i);

                if (oneBlock(item.getStartDate(), preStart)) {
                    preList.add(item);
                } else {
                    preStart = item.getStartDate();
                    preList = new ArrayList<OTimeAreaINode>();
                    preList.add(item);
                    groupList.add(preList);
                }
            }

            for (List<OTimeAreaINode> value : groupList) {

                // Sorting happens in place inside each group only, so block order stays the order
                // of the runs in data.
                Collections.sort(value, comparator);

                TileViewModel.Block block = new TileViewModel.Block(value);
                result.add(block);
            }
        }
        return result;
    }

    /**
     * Compares calendar days in the default time zone, ignoring time of day. The commons-lang
     * isSameDay throws IllegalArgumentException if either date is null.
     */
    public static boolean oneBlock(Date t1, Date t2) {
        return DateUtils.isSameDay(t1, t2);
    }

    /**
     * The placeholder holds one node whose start, end and old start and end all equal date, so the
     * block still has a day for its heading and layout. The empty flag tells it apart from real
     * content.
     */
    public static TileViewModel.Block createEmptyBlock(Date date) {
        TimeFlowISNode node = new TimeFlowISNode();
        node.setStartDate(date);
        node.setEndDate(date);
        node.setOldStart(date);
        node.setOldEnd(date);

        List<OTimeAreaINode> nodeList = new ArrayList<OTimeAreaINode>();
        nodeList.add(node);

        TileViewModel.Block block = new TileViewModel.Block(nodeList);
        block.setEmpty(true);

        return block;
    }

    /**
     * The heading starts with an optional today, tomorrow or yesterday label and a separator. Then
     * comes the date in format2 for the current year or format1 otherwise, followed by the weekday
     * and the Chinese calendar month and day. The relative labels compare against the clock at
     * call time.
     */
    public static String getDateTitle(Date date) {
        StringBuilder sb = new StringBuilder();
        Date today = new Date();
        Date tomorrow = DateUtils.addDays(today, 1);
        Date yesterday = DateUtils.addDays(today, -1);
        if (oneBlock(today, date)) {
            sb.append(adapter.getLocalString("TimeFlow_Tile_Label_Today")).append("，");
        } else if (oneBlock(tomorrow, date)) {
            sb.append(adapter.getLocalString("TimeFlow_Tile_Label_Tomorrow")).append("，");
        } else if (oneBlock(yesterday, date)) {
            sb.append(adapter.getLocalString("TimeFlow_Tile_Label_Yesterday")).append("，");
        }
        if (TimeFlowUtils.isThisYear(date)) {
            sb.append(format2.format(date));
        } else {
            sb.append(format1.format(date));
        }
        sb.append(" ").append(TimeFlowUtils.dateToWeek(date));
        sb.append(" ").append(ChineseCalendarUtils.getChineseMonthAndDay(date));
        return sb.toString();
    }

    /**
     * On equal dates both helpers return date2; a null date1 throws NullPointerException.
     */
    public static Date minDate(Date date1, Date date2) {
        return date1.before(date2) ? date1 : date2;
    }

    public static Date maxDate(Date date1, Date date2) {
        return date1.after(date2) ? date1 : date2;
    }
}
