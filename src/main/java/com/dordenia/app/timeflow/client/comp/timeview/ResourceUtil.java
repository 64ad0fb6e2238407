/*
 * Holds the shared drawing resources for the time view, meaning card colors, icons, fonts and
 * sizes, and offers two ways to order time-area nodes by their on-screen point. All resources are
 * static final fields filled from the UIAdapterUtil singleton when the class loads, so nothing
 * here holds per-instance state. The two sort methods use the same rule to pick a node's point:
 * the first entry of getLocations for a TimeFlowISNode, otherwise getLocation. They then order by
 * x and y in opposite directions, with nodes that have no point at opposite ends.
 */
package com.dordenia.app.timeflow.client.comp.timeview;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;

/**
 * 资源管理
 */
public class ResourceUtil {
    /**
     * Every constant below is read from the adapter once, when this class is first loaded. Later
     * changes in the adapter are not picked up, and the adapter must be ready before any of these
     * fields is first touched.
     */
    public static final UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Colors for plain to-do cards come as a background, title and border set; the anchor,
     * completed, commemorate, valid and info groups below follow the same three-part pattern.
     */
    public static final Color TODO_BG_COLOR = adapter.getLocalColor("TODO_BG_COLOR");
    public static final Color TODO_TITLE_COLOR = adapter.getLocalColor("TODO_TITLE_COLOR");
    public static final Color TODO_BORDER_COLOR = adapter.getLocalColor("TODO_BORDER_COLOR");
    public static final Color TODO_OUTSIDE_TITLE_COLOR = adapter.getLocalColor("TODO_OUTSIDE_TITLE_COLOR");

    /**
     * Anchor variant of the to-do set, read from its own keys so anchored cards can be colored
     * apart from plain ones.
     */
    public static final Color TODO_ANCHOR_BG_COLOR = adapter.getLocalColor("TODO_ANCHOR_BG_COLOR");
    public static final Color TODO_ANCHOR_TITLE_COLOR = adapter.getLocalColor("TODO_ANCHOR_TITLE_COLOR");
    public static final Color TODO_ANCHOR_BORDER_COLOR = adapter.getLocalColor("TODO_ANCHOR_BORDER_COLOR");

    /**
     * Colors for to-do cards in the completed state.
     */
    public static final Color TODO_COMPLETED_BG_COLOR = adapter.getLocalColor("TODO_COMPLETED_BG_COLOR");
    public static final Color TODO_COMPLETED_TITLE_COLOR = adapter.getLocalColor("TODO_COMPLETED_TITLE_COLOR");
    public static final Color TODO_COMPLETED_BORDER_COLOR = adapter.getLocalColor("TODO_ANCHOR_BORDER_COLOR");

    public static final Color COMMEMORATE_BG_COLOR = adapter.getLocalColor("COMMEMORATE_BG_COLOR");
    public static final Color COMMEMORATE_TITLE_COLOR = adapter.getLocalColor("COMMEMORATE_TITLE_COLOR");
    public static final Color COMMEMORATE_BORDER_COLOR = adapter.getLocalColor("COMMEMORATE_BORDER_COLOR");

    /**
     * Colors for the valid card kind, again a background, title and border set.
     */
    public static final Color VALID_BG_COLOR = adapter.getLocalColor("VALID_BG_COLOR");
    public static final Color VALID_TITLE_COLOR = adapter.getLocalColor("VALID_TITLE_COLOR");
    public static final Color VALID_BORDER_COLOR = adapter.getLocalColor("VALID_BORDER_COLOR");

    /**
     * Info cards have a plain set here and an anchor set just below, mirroring the to-do split.
     */
    public static final Color INFO_BG_COLOR = adapter.getLocalColor("INFO_BG_COLOR");
    public static final Color INFO_TITLE_COLOR = adapter.getLocalColor("INFO_TITLE_COLOR");
    public static final Color INFO_BORDER_COLOR = adapter.getLocalColor("INFO_BORDER_COLOR");

    public static final Color INFO_ANCHOR_BG_COLOR = adapter.getLocalColor("INFO_ANCHOR_BG_COLOR");
    public static final Color INFO_ANCHOR_TITLE_COLOR = adapter.getLocalColor("INFO_ANCHOR_TITLE_COLOR");
    public static final Color INFO_ANCHOR_BORDER_COLOR = adapter.getLocalColor("INFO_ANCHOR_BORDER_COLOR");

    // 大尺寸字体颜色
    public static final Color LARGE_SCALE_TODO_TITLE_FONT_COLOR = adapter.getLocalColor("LARGE_SCALE_TODO_TITLE_FONT_COLOR");
    /**
     * Title font colors used when cards are drawn at the large scale, one per card kind plus a
     * default.
     */
    public static final Color LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR = adapter.getLocalColor("LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR");
    public static final Color LARGE_SCALE_COMMEMORATE_TITLE_FONT_COLOR = adapter.getLocalColor("LARGE_SCALE_COMMEMORATE_TITLE_FONT_COLOR");
    public static final Color LARGE_SCALE_VALID_TITLE_FONT_COLOR = adapter.getLocalColor("LARGE_SCALE_VALID_TITLE_FONT_COLOR");
    public static final Color LARGE_SCALE_DEFAULT_TITLE_FONT_COLOR = adapter.getLocalColor("LARGE_SCALE_DEFAULT_TITLE_FONT_COLOR");

    /**
     * Text colors for festival names, lunar dates and line labels; the WEST_ set below gives the
     * same three roles for the Western calendar.
     */
    public static final Color FESTIVAL_FONT_COLOR = adapter.getLocalColor("FESTIVAL_FONT_COLOR");
    public static final Color LUNAR_FONT_COLOR = adapter.getLocalColor("LUNAR_FONT_COLOR");
    public static final Color LINE_FONT_COLOR = adapter.getLocalColor("LINE_FONT_COLOR");

    //西历相关
    public static final Color WEST_FESTIVAL_FONT_COLOR = adapter.getLocalColor("WEST_FESTIVAL_FONT_COLOR");
    public static final Color WEST_LUNAR_FONT_COLOR = adapter.getLocalColor("WEST_LUNAR_FONT_COLOR");
    public static final Color WEST_LINE_FONT_COLOR = adapter.getLocalColor("WEST_LINE_FONT_COLOR");

    // 图标
    public static final BufferedImage ANIMATE_ANCHOR = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/animate_anchor.png");
    /**
     * These casts run during class initialization. A non-null image that is not a BufferedImage
     * throws ClassCastException there, which surfaces as ExceptionInInitializerError and leaves
     * the whole class unusable; a null result passes the cast and the field stays null.
     */
    public static final BufferedImage ANIMATE_NOTIME = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/animate_notime.png");

    /**
     * Action icons shown on a card: mark, unmark, share, delete, more, and the outside marker.
     */
    public static final BufferedImage ANCHOR_ON_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_marked_hover.png");
    public static final BufferedImage ANCHOR_OFF_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_unmark_hover.png");
    public static final BufferedImage SHARE_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_share_hover.png");
    public static final BufferedImage DELETE_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_delete_hover.png");
    public static final BufferedImage MORE_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/func_more.png");
    public static final BufferedImage OUTSIDE_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_outside.png");

    /**
     * Icons keyed by the kind of item a card comes from, each loaded from its own resource path.
     */
    public static final BufferedImage DAI_BAN_SHI_YI_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_daibanshixiang.png");
    public static final BufferedImage LESSON_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_lesson.png");
    public static final BufferedImage TONG_ZHI_TONG_GAO_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_tongzhitonggao.png");
    public static final BufferedImage TONG_XUN_LU_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_tongxunlu.png");
    public static final BufferedImage SHI_JIAN_JI_HUA_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_shijianjihua.png");
    public static final BufferedImage BEI_WANG_ZA_JI_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_memorial.png");
    public static final BufferedImage REN_WU_DANG_AN_ZI_LIAO_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_renwudanganziliao.png");
    public static final BufferedImage ZHANG_HU_ZI_LIAO_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/icon_zhanghuziliao.png");

    // 字体
    public static final Font TITLE_FONT = adapter.getLocalFont("CARD_TITLE_FONT");
    /**
     * Bold counterpart of TITLE_FONT, read from a separate key.
     */
    public static final Font TITLE_FONT_BOLD = adapter.getLocalFont("CARD_TITLE_FONT_BOLD");
    /**
     * Title and body text both read the global WHITE color, so changing that one global entry
     * recolors both.
     */
    public static final Color TITLE_FONT_COLOR = adapter.getGlobalColor("WHITE");

    public static final Font BODY_FONT = adapter.getLocalFont("CARD_BODY_FONT");
    public static final Color BODY_FONT_COLOR = adapter.getGlobalColor("WHITE");

    // 尺寸
    public static final int SPACE = adapter.getGlobalBaseSize("SPACING");

    /**
     * Default card size in base units from the local size table.
     */
    public static final int CARD_WIDTH = adapter.getLocalBaseSize("TF_COMMON_CARD_WIDTH");
    public static final int CARD_HEIGHT = adapter.getLocalBaseSize("TF_COMMON_CARD_HEIGHT");

    /**
     * Corner size for card outlines, read once like the rest.
     */
    public static final int CARD_ARC_SIZE = adapter.getLocalBaseSize("CARD_ARC_SIZE");

    public static final int CARD_TRIANGLE_WIDTH = adapter.getLocalBaseSize("CARD_TRIANGLE_WIDTH"); // 三角形左右宽度
    public static final int CARD_TRIANGLE_HEIGHT = adapter.getLocalBaseSize("CARD_TRIANGLE_HEIGHT"); // 三角形上下高度

    public static final int CARD_BORDER_SIZE = adapter.getLocalBaseSize("CARD_BORDER_SIZE"); // 边框宽度

    /**
     * Paddings follow SPACING. With SPACING 4, the left padding is 8 and the right padding is 4.
     */
    public static final int PADDINGLEFT = SPACE * 2;
    public static final int PADDINGRIGHT = SPACE;

    /**
     * This uses integer division, so SPACING 4 and SPACING 5 both give a gap of 2, and SPACING 1
     * gives 0.
     */
    public static final int TITLEGAP = SPACE / 2;

    //大尺寸时相关尺寸和坐标
    public static final int LARGE_SCALE_CIRCLE_DIAMETER = adapter.getLocalBaseSize("LARGE_SCALE_CIRCLE_DIAMETER");

    //排序
    /**
     * 根据节点位置（有多个位置时取第一个）排序。
     * 排序方式按照x降序，y升序排列，无位置的节点排在最后。
     */
    public static void sortByDesc(List<OTimeAreaINode> nodes) {

        // Sorts in place, so the list must be modifiable and must hold no null nodes. The sort is
        // stable: nodes at the same point, or nodes that both lack a location, keep their input
        // order.
        Collections.sort(nodes, (o1, o2) -> {
            // getLocation may be null; such a node counts as having no location unless the
            // TimeFlowISNode branch below finds a point.
            Point p1 = o1.getLocation();
            Point p2 = o2.getLocation();

            // For a TimeFlowISNode, the first entry of getLocations takes precedence over
            // getLocation. A null or empty list falls back to getLocation.
            if (o1 instanceof TimeFlowISNode) {
                // Only the first point is used, so a node drawn at several places sorts by its
                // first place alone.
                List<Point> ps = ((TimeFlowISNode) o1).getLocations();
                if (ps != null && !ps.isEmpty()) {
                    p1 = ps.get(0);
                }
            }

            if (o2 instanceof TimeFlowISNode) {
                List<Point> ps = ((TimeFlowISNode) o2).getLocations();
                if (ps != null && !ps.isEmpty()) {
                    p2 = ps.get(0);
                }
            }

            // Example result: (50,10), (50,20), (30,5), then the nodes without a location.
            if (p1 != null && p2 != null) {
                // Point.getX and getY widen int coordinates to double, so these comparisons are
                // exact.
                if (p1.getX() > p2.getX()) {
                    return -1;
                } else if (p1.getX() < p2.getX()) {
                    return 1;
                } else {
                    // With equal x the smaller y comes first, giving (50,10) before (50,20).
                    if (p1.getY() < p2.getY()) {
                        return -1;
                    } else if (p1.getY() > p2.getY()) {
                        return 1;
                    }
                    // Identical points compare equal, so the stable sort keeps such nodes in input
                    // order.
                    return 0;
                }
            } else {
                // A node without a point always sorts after one with a point; when both lack one,
                // 0 keeps their input order.
                if (p1 == null && p2 != null) {
                    return 1;
                } else if (p1 != null && p2 == null) {
                    return -1;
                }

                return 0;
            }
        });


    }

    /**
     * 根据节点位置（有多个位置时取第一个）排序。
     * 排序方式按照x升序，y降序排列，无位置的节点排在最前。
     */
    public static void sortByAsc(List<OTimeAreaINode> nodes) {

        // For nodes at distinct points this gives the reverse of sortByDesc: (30,5), (50,20),
        // (50,10), with the location-less nodes first. The same in-place, stable and non-null
        // rules apply.
        Collections.sort(nodes, (o1, o2) -> {
            // Starts from getLocation exactly as sortByDesc does, so a null here marks a
            // location-less node.
            Point p1 = o1.getLocation();
            Point p2 = o2.getLocation();

            // Uses the same location choice as sortByDesc, so the two orders stay mirror images.
            if (o1 instanceof TimeFlowISNode) {
                List<Point> ps = ((TimeFlowISNode) o1).getLocations();
                if (ps != null && !ps.isEmpty()) {
                    p1 = ps.get(0);
                }
            }

            if (o2 instanceof TimeFlowISNode) {
                List<Point> ps = ((TimeFlowISNode) o2).getLocations();
                if (ps != null && !ps.isEmpty()) {
                    p2 = ps.get(0);
                }
            }

            // The same x/y comparison as sortByDesc with every sign flipped.
            if (p1 != null && p2 != null) {
                // Larger x sorts later, so x runs ascending: (30,5) comes before (50,…).
                if (p1.getX() > p2.getX()) {
                    return 1;
                } else if (p1.getX() < p2.getX()) {
                    return -1;
                } else {
                    // With equal x the larger y comes first, giving (50,20) before (50,10).
                    if (p1.getY() < p2.getY()) {
                        return 1;
                    } else if (p1.getY() > p2.getY()) {
                        return -1;
                    }
                    // Equal points return 0 and keep their input order.
                    return 0;
                }
            } else {
                // Location-less nodes move to the front, the opposite of sortByDesc.
                if (p1 == null && p2 != null) {
                    return -1;
                } else if (p1 != null && p2 == null) {
                    return 1;
                }

                // Two location-less nodes stay in their input order.
                return 0;
            }

        });


    }
}
