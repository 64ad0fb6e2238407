/*
 * Computes layout and hit-testing geometry for time-flow list cards, and regroups node data into
 * card arrays. Sizes and icon images are static fields loaded once from UIAdapterUtil; every
 * geometry method reads them at call time. getRelativePoint places a card inside its cell.
 * contains uses the config's function list and the node to find which action icon, if any, lies
 * under a point. transferData builds the List<TimeFlowISNode[]> in which each array is one card,
 * optionally merging quick-do nodes that share an id.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig.FunctionEnum;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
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
import java.util.Map.Entry;

import javax.swing.JLabel;

/**
 * 时光流列表工具集
 */
public class TimeFlowListUtil {

    /**
     * Shared adapter used by contains to fetch the small date font; the size and image fields
     * below call UIAdapterUtil.getInstance() directly instead.
     */
    public static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Returns the top-left offset of a card inside a cell of width cellWidth, centering the card
     * horizontally and leaving room for a checkbox when the config shows one. moreOne widens the
     * card by space before centering.
     */
    public static Point getRelativePoint(TimeFlowListConfig config, boolean moreOne) {
        int x = 0, y = 0;
        // gap is twice the global spacing and is the unit for all padding here; y is always two
        // gaps.
        int gap = space * 2;

        int realCellWidth = cellWidth;
        int realCardWidth = cardWidth;
        int checkBoxWidth = checkBoxNo.getWidth();
        if (moreOne) {
            realCardWidth += space;
        }

        if (config.isShowCheck()) {
            // The checkbox, three gaps and the card are centered as a block, then x skips the
            // checkbox and two gaps. Example: cellWidth 300, cardWidth 200, space 5 (gap 10),
            // checkbox 20 gives (300-250)/2 + 40 = 65.
            x = (realCellWidth - (checkBoxWidth + (gap * 3) + realCardWidth)) / 2 + (checkBoxWidth + (gap * 2));
            y = (gap * 2);
        } else {
            // Without a checkbox the card is simply centered. Example: (300-200)/2 = 50.
            x = (realCellWidth - realCardWidth) / 2;
            y = gap * 2;
        }

        return new Point(x, y);
    }

    /**
     * Hit-tests p against the icon rectangle of each configured function, in config order, and
     * returns the first that contains it. Returns None when p is null, nothing matches, or the
     * list is empty. Each function's position in the array is its row on the card.
     */
    public static FunctionEnum contains(TimeFlowListConfig config, TimeFlowISNode node, Point p) {
        FunctionEnum ret = FunctionEnum.None;
        if (p != null) {
            FunctionEnum[] functions = config.getFunctions();
            int row = config.getFunctions().length;
            // When Talk is configured and the node can be shared, this is the pixel width of "99"
            // in the small date font. It moves icons below the first row left and widens the Talk
            // rectangle to cover a counter; otherwise it is 0.
            int talkNumW = 0;
            if (hasFunc(functions, FunctionEnum.Talk) && shareEnable(node)) {
                JLabel tempLbl = new JLabel();
                talkNumW = tempLbl.getFontMetrics(adapter.getGlobalFont("DATE_SMALL_FONT"))
                        .stringWidth("99");
            }
            Rectangle rect = null;
            // Each helper gets the same row count and talkNumW, so all icons share one row layout.
            for (int i = 0; i < functions.length; i++) {
                switch (functions[i]) {
                    case Delete:
                        rect = getDeleteRect(row, i, cardWidth, cardHeight, talkNumW);
                        if (rect.contains(p)) {
                            return FunctionEnum.Delete;
                        }
                        break;
                    case Share:
                        rect = getShareRect(row, i, cardWidth, cardHeight, talkNumW);
                        if (rect.contains(p)) {
                            return FunctionEnum.Share;
                        }
                        break;
                    case Talk:
                        rect = getTalkRect(row, i, cardWidth, cardHeight, talkNumW);
                        if (rect.contains(p)) {
                            return FunctionEnum.Talk;
                        }
                        break;
                    case Quickdo:
                        rect = getQuickdoRect(row, i, cardWidth, cardHeight, talkNumW);
                        if (rect.contains(p)) {
                            return FunctionEnum.Quickdo;
                        }
                        break;
                    case Anchor:
                        rect = getAnchorRect(row, i, cardWidth, cardHeight, talkNumW);
                        if (rect.contains(p)) {
                            return FunctionEnum.Anchor;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Reached only when no rectangle matched; ret still holds None.
        return ret;
    }

    /**
     * Icon rectangle for Anchor at row index. The first row is a taller title row of
     * cardHeight/row + space. The remaining height is split evenly over row-1 rows. Icons are
     * right-aligned space pixels from the card edge.
     */
    private static Rectangle getAnchorRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {
        // Example: cardHeight 120, row 3, space 5 gives titleRowH 45 and rowH (120-45)/2 = 37.
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0, y = 0;
        if (index == 0) {
            // The title row icon is not shifted by talkNumW and is centered vertically in the
            // title row.
            x = cardWidth - space - markImage.getWidth();
            y = (titleRowH - markImage.getHeight()) / 2;
        } else {
            x = cardWidth - space - markImage.getWidth() - talkNumW;
            // Centered in its own row below the title. Example with the numbers above, a 16 px
            // icon and index 2: (37-16)/2 + 45 + 37 = 92.
            y = (rowH - markImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        return new Rectangle(x, y, markImage.getWidth(), markImage.getHeight());
    }

    /**
     * Same row layout as getAnchorRect, sized by shareImage.
     */
    private static Rectangle getShareRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0, y = 0;
        if (index == 0) {
            x = cardWidth - space - shareImage.getWidth();
            y = (titleRowH - shareImage.getHeight()) / 2;
        } else {
            x = cardWidth - space - shareImage.getWidth() - talkNumW;
            y = (rowH - shareImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        return new Rectangle(x, y, shareImage.getWidth(), shareImage.getHeight());
    }

    /**
     * Same row layout as getAnchorRect, sized by talkImage, but the hit area is wider (see the
     * return).
     */
    private static Rectangle getTalkRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0, y = 0;
        if (index == 0) {
            x = cardWidth - space - TimeFlowListUtil.talkImage.getWidth();
            y = (titleRowH - talkImage.getHeight()) / 2;
        } else {
            x = cardWidth - space - TimeFlowListUtil.talkImage.getWidth() - talkNumW;
            y = (rowH - TimeFlowListUtil.talkImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        // Width grows by talkNumW so the counter text after the icon also counts as a Talk hit.
        return new Rectangle(x, y, talkImage.getWidth() + talkNumW, talkImage.getHeight());
    }

    /**
     * Same row layout as getAnchorRect, sized by deleteImage.
     */
    private static Rectangle getDeleteRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0, y = 0;
        if (index == 0) {
            x = cardWidth - space - TimeFlowListUtil.deleteImage.getWidth();
            y = (titleRowH - deleteImage.getHeight()) / 2;
        } else {
            x = cardWidth - space - TimeFlowListUtil.deleteImage.getWidth() - talkNumW;
            y = (rowH - TimeFlowListUtil.deleteImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        return new Rectangle(x, y, deleteImage.getWidth(), deleteImage.getHeight());
    }

    /**
     * Same row layout as getAnchorRect, sized by quickdoImage.
     */
    private static Rectangle getQuickdoRect(int row, int index, int cardWidth, int cardHeight, int talkNumW) {
        int titleRowH = cardHeight / row + space;
        int rowH = (cardHeight - titleRowH) / (row - 1);
        int x = 0, y = 0;
        if (index == 0) {
            x = cardWidth - space - TimeFlowListUtil.quickdoImage.getWidth();
            y = (titleRowH - quickdoImage.getHeight()) / 2;
        } else {
            x = cardWidth - space - TimeFlowListUtil.quickdoImage.getWidth() - talkNumW;
            y = (rowH - quickdoImage.getHeight()) / 2 + titleRowH + rowH * (index - 1);
        }
        return new Rectangle(x, y, quickdoImage.getWidth(), quickdoImage.getHeight());
    }

    /**
     * Linear search by identity; true if destFunc appears at least once in functions.
     */
    public static boolean hasFunc(FunctionEnum[] functions, FunctionEnum destFunc) {
        for (FunctionEnum func : functions) {
            if (func == destFunc) {
                return true;
            }
        }
        return false;
    }

    /**
     * 块宽度
     */
    public static int cellWidth = UIAdapterUtil.getInstance().getLocalBaseSize(//
            "TF_LIST_BLOCK_WIDTH");
    /**
     * 块宽度(搜索框弹出界面)
     */
    public static int cellWidthSearch = UIAdapterUtil.getInstance().getLocalBaseSize(//
            "TF_LIST_BLOCK_WIDTH_SEARCH");
    /**
     * 块高
     */
    public static int cellHeight = UIAdapterUtil.getInstance().getLocalBaseSize(//
            "TF_LIST_BLOCK_HEIGHT");
    /**
     * 卡片宽(搜索框弹出界面)
     */
    public static int cardWidthSearch = UIAdapterUtil.getInstance().getLocalBaseSize(//
            "TF_LIST_CARD_WIDTH_SEARCH");
    /**
     * 卡片高
     */
    public static int cardHeight = UIAdapterUtil.getInstance().getLocalBaseSize(//
            "TF_LIST_CARD_HEIGHT");
    /**
     * 卡片宽
     */
    public static int cardWidth = UIAdapterUtil.getInstance().getLocalBaseSize(//
            "TF_LIST_CARD_WIDTH");

    /**
     * 删除按钮图片
     */
    public static BufferedImage deleteImage = (BufferedImage) UIAdapterUtil.getInstance()//
        .getLocalImage("/timeflow/content/block/func_delete_hover.png");
    /**
     * 分享按钮图片
     */
    public static BufferedImage shareImage = (BufferedImage) UIAdapterUtil.getInstance()//
        .getLocalImage("/timeflow/content/block/func_share_hover.png");
    /**
     * 标记按钮图片
     */
    public static BufferedImage markImage = (BufferedImage) UIAdapterUtil.getInstance()//
        .getLocalImage("/timeflow/content/block/func_marked_hover.png");
    /**
     * 说一句按钮图片
     */
    public static BufferedImage talkImage = (BufferedImage) UIAdapterUtil.getInstance()//
        .getLocalImage("/timeflow/content/commu/card_talk.png");
    /**
     * 速做按钮图片
     */
    public static BufferedImage quickdoImage = (BufferedImage) UIAdapterUtil.getInstance()//
        .getLocalImage("/timeflow/content/block/func_toset_hover.png");
    /**
     * checkBox图片(未选中)
     */
    public static BufferedImage checkBoxNo = (BufferedImage) UIAdapterUtil.getInstance()//
        .getLocalImage("/timeflow/content/block/unchecked.png");
    /**
     * checkBox标记(选中)
     */
    public static BufferedImage checkBoxYes = (BufferedImage) UIAdapterUtil.getInstance()//
        .getLocalImage("/timeflow/content/block/unchecked.png");
    /**
     * 间距
     */
    public static int space = UIAdapterUtil.getInstance().getGlobalBaseSize(//
            "SPACING");
    /**
     * 块的边缘宽
     */
    public static int margin = UIAdapterUtil.getInstance().getLocalBaseSize(//
            "TF_LIST_BLOCK_MARGIN");

    /**
     * 标记功能是否可用
     * 
     * @param is
     * @return
     */
    public static boolean anchorEnable(TimeFlowISNode is) {
        // Integer.valueOf(3) is unboxed for the comparison, so this is a plain int test: only type
        // 3 enables anchoring.
        int is_type = is.getTfisType();
        if (is_type == Integer.valueOf(3)) {
            return true;
        }
        return false;
    }

    /**
     * 分享功能是否可用
     * 
     * @param is
     * @return
     */
    public static boolean shareEnable(TimeFlowISNode is) {
        int is_type = is.getTfisType();
        // Sharing is enabled for type 3, or for type 1 when its categories contain "[2003]"; all
        // other types return false.
        if (is_type == Integer.valueOf(3) || (is_type == 1 && (is.getCategories().contains("[2003]")))) {
            return true;
        }
        return false;
    }

    /**
     * 速做功能是否可用
     * 
     * @param is
     * @return
     */
    public static boolean quickdoEnable(TimeFlowISNode is) {
        // Quick-do availability depends only on the node's categories, via the same check
        // transferData uses for merging.
        return TimeFlowUtil.checkTodo(is.getCategories());
    }

    /**
     * 将后台传递过来的数据重新转换
     * 
     * @param nodes
     * @param merge 是否合并速做的任务
     * @return
     */
    public static List<TimeFlowISNode[]> transferData(List<TimeFlowISNode> nodes, boolean merge) {
        // Each array in ret becomes one card: a single node, or all merged quick-do nodes that
        // share one id. Null nodes fails in the for-each; an empty list returns an empty result.
        List<TimeFlowISNode[]> ret = new ArrayList<TimeFlowISNode[]>();
        Map<String, List<TimeFlowISNode>> map = new HashMap<String, List<TimeFlowISNode>>();
        for (TimeFlowISNode node : nodes) {
            // 速做任务
            if (TimeFlowUtil.checkTodo(node.getCategories()) && merge) {
                // Quick-do nodes are grouped by getId() only when merge is true. Nodes that share
                // an id keep their input order until sorted below.
                List<TimeFlowISNode> nodeList = map.get(node.getId());
                if (nodeList == null) {
                    nodeList = new ArrayList<TimeFlowISNode>();
                    nodeList.add(node);
                    map.put(node.getId(), nodeList);
                } else {
                    nodeList.add(node);
                }
            }
            // 其他
            else {
                // Every other node, or any node when merge is false, becomes a one-element array
                // in input order.
                TimeFlowISNode[] arr = new TimeFlowISNode[1];
                arr[0] = node;
                ret.add(arr);
            }
        }
        // When nothing was merged, ret keeps input order and is not sorted.
        if (!map.isEmpty()) {

            // 将结果进行一次汇总
            Comparator comparator = new Comparator() {
                // Raw comparator shared by both sorts. It orders by start date, newest first.
                @Override
                public int compare(Object o1, Object o2) {
                    if (o1 instanceof TimeFlowISNode) {
                        TimeFlowISNode node1 = (TimeFlowISNode) o1, node2 = (TimeFlowISNode) o2;
                        // Within a group, node2 is compared to node1, so later start dates come
                        // first.
                        return node2.getStartDate().compareTo(node1.getStartDate());
                    } else if (o1 instanceof TimeFlowISNode[]) {
                        TimeFlowISNode[] node1 = (TimeFlowISNode[]) o1, node2 = (TimeFlowISNode[]) o2;
                        // Arrays are ordered by their last element, which after the group sort is
                        // the oldest node. A merged card is placed by its earliest start.
                        return node2[node2.length - 1].getStartDate().compareTo(node1[node1.length - 1].getStartDate());
                    }
                    // Fallback for other element types; neither sort here passes any.
                    return 1;
                }
            };
            for (Entry<String, List<TimeFlowISNode>> entry : map.entrySet()) {
                List<TimeFlowISNode> value = entry.getValue();
                // Single-node groups need no sorting.
                if (value.size() > 1) {
                    Collections.sort(value, comparator);
                }
                // Groups are appended after all single cards in HashMap iteration order; the final
                // sort fixes their position.
                ret.add(value.toArray(new TimeFlowISNode[0]));
            }
            Collections.sort(ret, comparator);
        }
        // Returned list is newly built here and can be modified freely by the caller.
        return ret;
    }

}
