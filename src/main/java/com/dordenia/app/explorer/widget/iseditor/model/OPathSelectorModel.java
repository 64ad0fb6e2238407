/*
 * Keeps the state of a path selector bar: the path strings to show, one Arrow per path level, the
 * screen rectangles of those arrows, the chosen level, the current path and full name, and the
 * look of the bar. The constructor loads sizes, colours, font and six arrow icons once from the
 * UIAdapterUtil singleton, while width starts at 500 rather than coming from the adapter.
 * initArrows can only run after construction because it reads the default and history icons that
 * init loaded, and it fills the arrows map by level starting at 1. The arrows and mapNodes maps
 * exist from the start, while showPathes, arrowAreas and hotspots are created empty on first get;
 * every getter returns the live collection.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.widget.iseditor.view.comp.Arrow;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责整体上的model控制
 * 
 */
public class OPathSelectorModel {
    /**
     * Read through isShowGroup and written through setShowGroup; false until set.
     */
    private boolean showGroup;
    private String groupid;
    private boolean hideHeadPath;

    /** 展示的路径集合 */
    private List<String> showPathes;

    /** 存储Arrow组件节点信息 */
    private Map<Integer, Object> mapNodes = new HashMap<Integer, Object>();

    /** 点击的Arrow节点的层级 */
    private int level;

    /** Arrow对应的区域 */
    private Map<Arrow, Rectangle> arrowAreas;

    /** arrow区域信息 */
    private Map<Integer, Rectangle> hotspots;

    /** 记录当前输入的点或选择的边的路径 */
    private String path;

    /** 记录当前输入的点或选择的边的全路径 */
    private String fullname;

    /** 按层级存放的路径节点Arrow对象 */
    private Map<Integer, Arrow> arrows = new HashMap<Integer, Arrow>();

    /** 宽 */
    private int width = 500;

    /** 高 */
    private int height;

    /** 边框宽 */
    private int border;

    /** 横向缩进 */
    private int margin_x;

    /** 箭头缩进 */
    private int arrowMargin;

    /** 字体 */
    private Font font;

    /** 背景颜色 */
    private Color backgroundcolor;

    /** 默认箭头图标 */
    private Image defaultArrowIcon;

    /** 鼠标移入的箭头图标 */
    private Image mouseInArrowIcon;

    /** 鼠标点击的箭头图标 */
    private Image mouseClickArrowIcon;

    /** 历史箭头图标 */
    private Image historyArrow;

    /**
     * History-arrow icon for the mouse-over state, loaded in init from mouseOnHistoryArrow.png.
     */
    private Image mouseOnHistoryArrow;

    /**
     * History-arrow icon for the clicked state, loaded in init from clickHistoryArrow.png.
     */
    private Image clickHistoryArrow;

    /** 文本颜色 */
    private Color textColor;

    /** 圆角 */
    private int cornerRadius;

    /** 边框颜色 */
    private Color borderColor;

    /** 阴影颜色 */
    private static Color SHADOWCOLOR = new Color(0.0f, 0.0f, 0.0f, 0.4f);

    // UI环境适配器
    private UIAdapterUtil adapter;

    /**
     * Every style value and icon is read once here, so a model keeps what the adapter gave at
     * construction until a setter replaces it.
     */
    public OPathSelectorModel() {
        init();
    }

    private void init() {

        adapter = UIAdapterUtil.getInstance();

        // Height comes from the adapter, unlike width, which keeps its field default of 500.
        height = adapter.getLocalBaseSize("OPATHSELECTOR_HEIGHT");

        cornerRadius = adapter.getLocalBaseSize("OPATHSELECTOR_CORNER_ROUND");

        setBorder(adapter.getLocalBaseSize("OPATHSELECTOR_BORDER"));

        setMargin_x(adapter.getLocalBaseSize("OPATHSELECTOR_MARGIN_X"));

        setArrowMargin(adapter.getLocalBaseSize("OPATHSELECTOR_MARGIN_ARROW"));

        borderColor = adapter.getGlobalColor("DEEP_BLUE");

        textColor = adapter.getGlobalColor("BLACK");

        backgroundcolor = adapter.getGlobalColor("WHITE");

        font = adapter.getGlobalFont("DESCRIPTION_FONT");

        // Each icon is cast to BufferedImage: a returned image of another Image type throws
        // ClassCastException here, while null passes the cast and is stored as null.
        defaultArrowIcon = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/defaultArrow.png");

        mouseInArrowIcon = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/mouseOnArrow.png");

        mouseClickArrowIcon = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/clickArrow.png");

        // historyArrow is the icon initArrows gives to the last level, so it has to be loaded
        // before initArrows runs.
        historyArrow = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/historyArrow.png");

        mouseOnHistoryArrow = (BufferedImage) UIAdapterUtil.getInstance()
                .getLocalImage("/isEditor/mouseOnHistoryArrow.png");

        clickHistoryArrow = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/clickHistoryArrow.png");

    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Returns the live map that initArrows fills; keys are levels from 1 up to the size last
     * passed, not 0-based indexes.
     */
    public Map<Integer, Arrow> getArrows() {
        return arrows;
    }

    public void setArrows(Map<Integer, Arrow> arrows) {
        this.arrows = arrows;
    }

    public Color getBackgroundcolor() {
        return backgroundcolor;
    }

    public void setBackgroundcolor(Color backgroundcolor) {
        this.backgroundcolor = backgroundcolor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Image getDefaultArrowIcon() {
        return defaultArrowIcon;
    }

    public void setDefaultArrowIcon(Image defaultArrowIcon) {
        this.defaultArrowIcon = defaultArrowIcon;
    }

    public Image getMouseInArrowIcon() {
        return mouseInArrowIcon;
    }

    public void setMouseInArrowIcon(Image mouseInArrowIcon) {
        this.mouseInArrowIcon = mouseInArrowIcon;
    }

    public Image getMouseClickArrowIcon() {
        return mouseClickArrowIcon;
    }

    public void setMouseClickArrowIcon(Image mouseClickArrowIcon) {
        this.mouseClickArrowIcon = mouseClickArrowIcon;
    }

    public int getBorder() {
        return border;
    }

    public void setBorder(int border) {
        this.border = border;
    }

    public int getMargin_x() {
        return margin_x;
    }

    public void setMargin_x(int margin_x) {
        this.margin_x = margin_x;
    }

    public int getArrowMargin() {
        return arrowMargin;
    }

    public void setArrowMargin(int arrowMargin) {
        this.arrowMargin = arrowMargin;
    }

    public Image getHistoryArrow() {
        return historyArrow;
    }

    public void setHistoryArrow(Image historyArrow) {
        this.historyArrow = historyArrow;
    }

    public Image getMouseOnHistoryArrow() {
        return mouseOnHistoryArrow;
    }

    public void setMouseOnHistoryArrow(Image mouseOnHistoryArrow) {
        this.mouseOnHistoryArrow = mouseOnHistoryArrow;
    }

    public Image getClickHistoryArrow() {
        return clickHistoryArrow;
    }

    public void setClickHistoryArrow(Image clickHistoryArrow) {
        this.clickHistoryArrow = clickHistoryArrow;
    }

    /**
     * Never returns null: a null field, at first use or after setArrowAreas(null), is replaced by
     * an empty HashMap that is then kept and returned.
     */
    public Map<Arrow, Rectangle> getArrowAreas() {
        if (arrowAreas == null) {
            arrowAreas = new HashMap<Arrow, Rectangle>();
        }
        return arrowAreas;
    }

    public void setArrowAreas(Map<Arrow, Rectangle> arrowAreas) {
        this.arrowAreas = arrowAreas;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Whether a group is open as the last path segment (goIntoGroup). */
    public boolean isShowGroup() {
        return showGroup;
    }

    public void setShowGroup(boolean showGroup) {
        this.showGroup = showGroup;
    }

    /** The group open as the last path segment. */
    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    /** Whether the head of the path is hidden while a group is open. */
    public void setHideHeadPath(boolean hideHeadPath) {
        this.hideHeadPath = hideHeadPath;
    }

    /**
     * Same lazy rule as getArrowAreas, yielding an empty ArrayList that is kept and returned.
     */
    public List<String> getShowPathes() {

        if (showPathes == null) {
            showPathes = new ArrayList<String>();
        }

        return showPathes;
    }

    public void setShowPathes(List<String> showPathes) {
        this.showPathes = showPathes;
    }

    /**
     * 存放Arrow对象到集合
     */
    public void initArrows(int size) {

        // With size 0 or less the loop body never runs and the arrows map is left as it was.
        for (int i = 0; i < size; i++) {
            int level = i + 1;

            // Each call builds new Arrow objects; put replaces any arrow already stored at the
            // same level, but levels above size left from an earlier, larger call stay in the map.
            Arrow arrow = new Arrow(level);

            // 默认图标
            if (level == size) {
                // Only level == size takes the history icon: for size 3, levels 1 and 2 get
                // defaultArrowIcon and level 3 gets historyArrow.
                arrow.setIcon(historyArrow);
            } else {
                // The icon passed is the one the model holds at this moment; a later
                // setDefaultArrowIcon or setHistoryArrow only changes the model's field.
                arrow.setIcon(defaultArrowIcon);
            }

            // 存放
            arrows.put(level, arrow);
        }

    }

    /**
     * Created with the object, so unlike hotspots it is never lazily rebuilt; after
     * setMapNodes(null) this returns null.
     */
    public Map<Integer, Object> getMapNodes() {
        return mapNodes;
    }

    public void setMapNodes(Map<Integer, Object> mapNodes) {
        this.mapNodes = mapNodes;
    }

    /**
     * Lazy like getArrowAreas; this map keys rectangles by level number, while arrowAreas keys
     * them by Arrow object.
     */
    public Map<Integer, Rectangle> getHotspots() {

        if (hotspots == null) {
            hotspots = new HashMap<Integer, Rectangle>();
        }

        return hotspots;
    }

    public void setHotspots(Map<Integer, Rectangle> hotspots) {
        this.hotspots = hotspots;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

}
