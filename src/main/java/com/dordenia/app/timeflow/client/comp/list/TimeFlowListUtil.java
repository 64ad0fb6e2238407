package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig.FunctionEnum;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class TimeFlowListUtil {
    /**
     * These sizes are non-final statics filled at class initialisation, so every caller shares the
     * same values and any reassignment affects all cards.
     */
    public static int cellWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_WIDTH");

    public static int cellWidthSearch = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_WIDTH_SEARCH");

    public static int cellHeight = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_HEIGHT");

    public static int cardWidthSearch = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_CARD_WIDTH_SEARCH");

    public static int cardHeight = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_CARD_HEIGHT");

    public static int cardWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_CARD_WIDTH");

    /**
     * The cast assumes the adapter hands back a BufferedImage; each icon's width and height become
     * the clickable area that the matching rectangle helper returns.
     */
    public static BufferedImage deleteImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
            "/timeflow/content/block/func_delete_hover.png");

    public static BufferedImage moreImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
            "/timeflow/content/block/func_more.png");

    public static BufferedImage shareImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
            "/timeflow/content/block/func_share_hover.png");
    
    public static BufferedImage markImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
            "/timeflow/content/block/func_marked_hover.png");

    public static BufferedImage talkImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
            "/timeflow/content/commu/card_talk.png");
    
    public static BufferedImage quickdoImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
            "/timeflow/content/block/func_toset_hover.png");

    public static BufferedImage checkBoxNo = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
            "/timeflow/content/block/unchecked.png");

    public static BufferedImage checkBoxYes = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
            "/timeflow/content/block/checked.png");

    /**
     * The global spacing unit; it pads icons from the card's right edge and, doubled, gives the
     * gap used in getRelativePoint.
     */
    public static int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");

    public static int margin = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_MARGIN");

    /**
     * Used in contains to look up the font that measures the talk count.
     */
    public static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * 获得卡片左上角轴心点位置（区分是否开启checkbox）
     * 
     * @param config
     * @param moreOne
     * @return
     */
    public static Point getRelativePoint(TimeFlowListConfig config, boolean moreOne) {
        int x = 0;
        int y = 0;
        // gap is two spacing units, so with space 5 the gap is 10.
        int gap = space * 2;
        int realCellWidth = cellWidth;
        int realCardWidth = cardWidth;
        int checkBoxWidth = checkBoxNo.getWidth();
        // When moreOne is set, the card is treated as one spacing unit wider before centring.
        if (moreOne) {
            realCardWidth = realCardWidth + space;
        }
        if (config.isShowCheck()) {
            // The cell holds the checkbox, three gaps and the card; half of the leftover width
            // becomes the left margin, and the card starts after the checkbox and two gaps.
            // Example: cell 400, card 300, checkbox 20, space 5 gives (400 - 350) / 2 + 20 + 20 =
            // 65.
            x = (realCellWidth - (checkBoxWidth + gap * 3 + realCardWidth)) / 2 + checkBoxWidth + gap * 2;
            y = gap * 2;
        }
        else {
            // With no checkbox the card is simply centred, for example (400 - 300) / 2 = 50. In
            // both branches y is four spacing units.
            x = (realCellWidth - realCardWidth) / 2;
            y = gap * 2;
        }
        return new Point(x, y);
    }

    /**
     * 判断传入坐标属于哪种业务功能
     * 
     * @param config
     * @param node
     * @param p
     * @return
     */
    public static FunctionEnum contains(TimeFlowListConfig config, TimeFlowISNode node, Point p) {
        // None comes back when p is null or when no enabled icon's rectangle contains p. The
        // rectangles start at the card's own origin, so p must be given relative to the card's
        // top-left corner.
        FunctionEnum ret = FunctionEnum.None;
        if (p != null) {
            FunctionEnum[] functions = config.getFunctions();
            // row is the number of configured functions. It sets the row layout, so a function's
            // position in the config array decides which row its icon occupies.
            int row = config.getFunctions().length;
            int talkNumW = 0;
            // Space for the talk count is reserved only if Talk is configured and the node allows
            // it. The width of "99" in the small date font then shifts every non-title icon left
            // and widens the talk rectangle.
            if (hasFunc(functions, FunctionEnum.Talk) && talkEnable(node)) {
                JLabel tempLbl = new JLabel();
                talkNumW = tempLbl.getFontMetrics(adapter.getGlobalFont("DATE_SMALL_FONT")).stringWidth("99");
            }
            Rectangle rect = null;
            // Functions are tested in config order and the first rectangle that contains p wins.
            // Delete and More are not gated by the node, while the other four cases need their
            // enable predicate.
            for (int i = 0; i < functions.length; i++) {
                switch (functions[i]) {
                case Anchor:
                    if (anchorEnable(node)){
                        rect = getAnchorRect(row, i, cardWidth, cardHeight,talkNumW);
                        if (rect.contains(p)) {
                            return FunctionEnum.Anchor;
                        }
                    }
                    break;
                case Delete:
                    rect = getDeleteRect(row, i, cardWidth, cardHeight, talkNumW);
                    if (rect.contains(p)) {
                        return FunctionEnum.Delete;
                    }
                    break;
                case More:
                    rect = getMoreRect(row, i, cardWidth, cardHeight, talkNumW);
                    if (rect.contains(p)) {
                        return FunctionEnum.More;
                    }
                    break;
                case Talk:
                    if (talkEnable(node)){
                        rect = getTalkRect(row, i, cardWidth, cardHeight, talkNumW);
                        if (rect.contains(p)) {
                            return FunctionEnum.Talk;
                        }
                    }
                    break;
                case Share:
                    if (shareEnable(node)) {
                        rect = getShareRect(row, i, cardWidth, cardHeight, talkNumW);
                        if (rect.contains(p)) {
                            return FunctionEnum.Share;
                        }
                    }
                    break;
                case Quickdo:
                    if (quickdoEnable(node)) {
                        rect = getQuickdoRect(row, i, cardWidth, cardHeight, talkNumW);
                        if (rect.contains(p)) {
                            return FunctionEnum.Quickdo;
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Each predicate tests the node's categories through TimeFlowUtil checks; anchor is offered
     * for process-type or lesson nodes.
     */
    public static boolean anchorEnable(TimeFlowISNode is) {
        if (TimeFlowUtil.checkProcessType(is.getCategories()) || TimeFlowUtil.checkLesson(is.getCategories())) {
            return true;
        }
        return false;
    }

    public static boolean shareEnable(TimeFlowISNode is) {
        if (TimeFlowUtil.checkProcessType(is.getCategories()) || TimeFlowUtil.checkMemorialDay(is.getCategories()) || TimeFlowUtil.checkLesson(is.getCategories())) {
            return true;
        }
        return false;
    }
    
    /**
     * Besides gating the Talk icon, this decides in contains whether the talk-count width is
     * reserved for all icons.
     */
    public static boolean talkEnable(TimeFlowISNode is) {
        if (TimeFlowUtil.checkTodo(is.getCategories()) || TimeFlowUtil.checkMemorialDay(is.getCategories())) {
            return true;
        }
        return false;
    }
    
    public static boolean quickdoEnable(TimeFlowISNode is) {
        if (TimeFlowUtil.checkTodo(is.getCategories())) {
            return true;
        }
        return false;
    }

   /**
    * 取锚点所在矩形，用于安装鼠标点击事件
    * @param row
    * @param index
    * @param cardWidth
    * @param cardHeight
    * @param talkNumW
    * @return
    */
    private static Rectangle getAnchorRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {
        // The title row takes cardHeight / row plus one spacing unit, and the rest is split evenly
        // over row - 1 rows. row must be at least 2, because with one function the division by
        // zero throws ArithmeticException. Example: height 100, row 4, space 5 gives a title row
        // of 30 and rows of 70 / 3 = 23.
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0;
        int y = 0;
        // Index 0 sits in the title row, right-aligned one spacing unit from the edge and
        // vertically centred. Later indexes are centred in their own row below the title row, for
        // example index 2 at y = (23 - h) / 2 + 30 + 23.
        if (index == 0) {
            x = cardWidth - space - markImage.getWidth();
            y = (titleRowH - markImage.getHeight()) / 2;
        }
        else {
            x = cardWidth - space - markImage.getWidth() - talkNumW;
            y = (rowH - markImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        return new Rectangle(x, y, markImage.getWidth(), markImage.getHeight());
    }

    /**
     * 取分享按钮所在矩形
     */
    private static Rectangle getShareRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {
        // Uses the same row layout as getAnchorRect, sized to the share icon.
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0;
        int y = 0;
        if (index == 0) {
            x = cardWidth - space - shareImage.getWidth();
            y = (titleRowH - shareImage.getHeight()) / 2;
        }
        else {
            x = cardWidth - space - shareImage.getWidth() - talkNumW;
            y = (rowH - shareImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        return new Rectangle(x, y, shareImage.getWidth(), shareImage.getHeight());
    }

    /**
     * 取讨论按钮所在矩形，宽度包含讨论数字的宽度
     */
    private static Rectangle getTalkRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {
        // Same layout again, but this rectangle is widened by talkNumW, so clicks on the count
        // drawn to the right of the talk icon also count as Talk.
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0;
        int y = 0;
        if (index == 0) {
            x = cardWidth - space - talkImage.getWidth();
            y = (titleRowH - talkImage.getHeight()) / 2;
        }
        else {
            x = cardWidth - space - talkImage.getWidth() - talkNumW;
            y = (rowH - talkImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        return new Rectangle(x, y, talkImage.getWidth() + talkNumW, talkImage.getHeight());
    }

    /**
     * 取删除按钮所在矩形
     */
    private static Rectangle getDeleteRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {
        // Same row layout, sized to the delete icon.
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0;
        int y = 0;
        if (index == 0) {
            x = cardWidth - space - deleteImage.getWidth();
            y = (titleRowH - deleteImage.getHeight()) / 2;
        }
        else {
            x = cardWidth - space - deleteImage.getWidth() - talkNumW;
            y = (rowH - deleteImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        return new Rectangle(x, y, deleteImage.getWidth(), deleteImage.getHeight());
    }

    /**
     * 取更多按钮所在矩形
     */
    private static Rectangle getMoreRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {

        // Same row layout, sized to the more icon.
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0;
        int y = 0;
        if (index == 0) {
            x = cardWidth - space - moreImage.getWidth();
            y = (titleRowH - moreImage.getHeight()) / 2;
        }
        else {
            x = cardWidth - space - moreImage.getWidth() - talkNumW;
            y = (rowH - moreImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        return new Rectangle(x, y, moreImage.getWidth(), moreImage.getHeight());
    }
    /**
     * 取快速处理按钮所在矩形
     */
    private static Rectangle getQuickdoRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {
        // Same row layout, sized to the quick-do icon.
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0;
        int y = 0;
        if (index == 0) {
            x = cardWidth - space - quickdoImage.getWidth();
            y = (titleRowH - quickdoImage.getHeight()) / 2;
        }
        else {
            x = cardWidth - space - quickdoImage.getWidth() - talkNumW;
            y = (rowH - quickdoImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        return new Rectangle(x, y, quickdoImage.getWidth(), quickdoImage.getHeight());
    }

    /**
     * Linear scan that stops at the first identity match; an empty array gives false.
     */
    public static boolean hasFunc(FunctionEnum[] functions, FunctionEnum destFunc) {
        boolean ret = false;
        for (FunctionEnum func : functions) {
            if (func == destFunc) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * 
     * 对数据源进行转换：1）将待办类型，课程类型的节点按pipsid归总到同一组下
     * 
     * 
     * 2）根据开始时间排序根节点、子节点
     * 
     * @param is 原始数据
     * @param makeUp - 是否转换数据成TimeFlowISNode[]结构
     * @return
     */
    @SuppressWarnings( { "rawtypes", "unchecked" })
    public static List<TimeFlowISNode[]> transferData(List<TimeFlowISNode> is, boolean makeUp) {

        // Ungrouped nodes go in as one-element arrays and grouped nodes as one array per pipsid,
        // so every entry is a non-empty array.
        List<TimeFlowISNode[]> ret = new ArrayList<TimeFlowISNode[]>();

        Map<String, List<TimeFlowISNode>> map = new HashMap<String, List<TimeFlowISNode>>();
        for (TimeFlowISNode node : is) {
            if ((TimeFlowUtil.checkTodo(node.getCategories()) || TimeFlowUtil.checkLesson(node.getCategories()))
                    && makeUp) {
                // HashMap accepts a null key, so grouped nodes without a pipsid all land in the
                // same group.
                List<TimeFlowISNode> nodeList = map.get(node.getPipsid());
                if (nodeList == null) {
                    nodeList = new ArrayList<TimeFlowISNode>();
                    nodeList.add(node);
                    map.put(node.getPipsid(), nodeList);
                }
                else {
                    nodeList.add(node);
                }
            }
            else {
                TimeFlowISNode[] arr = new TimeFlowISNode[1];
                arr[0] = node;
                ret.add(arr);
            }
        }
        if (!map.isEmpty()) {
            // 日期降序比较器
            Comparator comparator = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // Orders by start date, latest first. For arrays it compares the last
                    // elements, which after the per-group sort hold each group's earliest start
                    // date. Any other type compares as greater.
                    if (o1 instanceof TimeFlowISNode) {
                        TimeFlowISNode node1 = (TimeFlowISNode) o1;
                        TimeFlowISNode node2 = (TimeFlowISNode) o2;
                        return node2.getStartDate().compareTo(node1.getStartDate());
                    }
                    else if (o1 instanceof TimeFlowISNode[]) {
                        TimeFlowISNode[] node1 = (TimeFlowISNode[]) o1;
                        TimeFlowISNode[] node2 = (TimeFlowISNode[]) o2;
                        return node2[node2.length - 1].getStartDate().compareTo(node1[node1.length - 1].getStartDate());
                    }
                    else {
                        return 1;
                    }
                }
            };
            // HashMap iteration order is unspecified; the closing sort of ret decides the final
            // order.
            for (Map.Entry<String, List<TimeFlowISNode>> entry : map.entrySet()) {
                List<TimeFlowISNode> value = entry.getValue();
                // 给根目录下的任务类节点根据时间降序排序
                if (value.size() > 1) {
                    // Sorts each group latest first. Example: starts 9:00 and 11:00 become [11:00,
                    // 9:00].
                    Collections.sort(value, comparator);
                }
                // The array is built from the already sorted list, so the group's last element is
                // its earliest node.
                ret.add(value.toArray(new TimeFlowISNode[0]));
            }
            // 归总以后，给所有节点根据时间降序排序
            Collections.sort(ret, comparator);
        }
        // When any group was formed, ret has been sorted by each entry's last start date, latest
        // first, and Collections.sort is stable, so ties keep their order. Otherwise the
        // singletons stay in input order.
        return ret;
    }
}
