/*
 * Holds the sizes, colors, font, icons and per-level state that a path selector view reads and
 * writes. The constructor pulls each size, color, font and icon once from the shared UIAdapterUtil
 * instance, so that adapter must be ready before a model is created. Arrows are kept in a map
 * keyed by level, which initArrows fills from 1 upward. Hit rectangles are kept in maps keyed by
 * Arrow or by an integer. Node objects are kept in a map keyed by an integer. The arrow-area,
 * hotspot and shown-path collections are created lazily by their getters, so callers should read
 * them through the getters rather than assume the field is non-null.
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

public class OPathSelectorModel {
	// view宽度
	private int width = 500;
	// 元素高度
	private int height;
	// 边框
	private int border;
	// 左右外边距
	private int margin_x;
	// 右边外边距
	private int marginRight;
	// 箭头离左右边界距离
	private int arrowMargin;
	// 间距
	private int space;
	// 字体
	private Font font;
	// 背景色
	private Color backgroundcolor;
	// 文本色
	private Color textColor;
	// 文本色-hover
	private Color textColorHover;
	// 圆角
	private int cornerRadius;
	// 边界色
	private Color borderColor;
	// 阴影色
	private static Color SHADOWCOLOR = new Color(0, 0, 0, .4f);
	// 箭头图标
	private Image defaultArrowIcon;
	// 箭头鼠标悬浮
	private Image mouseInArrowIcon;
	// 箭头鼠标点击
	private Image mouseClickArrowIcon;
	// 历史下拉箭头
	private Image historyArrow;
	// 历史下拉箭头-hover
	private Image mouseOnHistoryArrow;
	// 历史下拉箭头-click
	private Image clickHistoryArrow;
	// 返回图标
	private Image backArrow;
	// 返回图标-hover
	private Image mouseOnBackArrow;
	// 返回图标的宽度
	private int hideHeadPathArrowW;
	// 箭头集合
	private Map<Integer, Arrow> arrows = new HashMap<Integer, Arrow>();
	// 箭头热点区域
	private Map<Arrow, Rectangle> arrowAreas;
	// 元素热点区域
	private Map<Integer, Rectangle> hotspots;
	// 当前路径的实例对象
	private Map<Integer, Object> mapNodes = new HashMap<Integer, Object>();
	// 当前层级
	private int level;
	// 子目录全路径
	private String path;
	// 子目录名称
	private String fullname;
	// 显示的路径集合
	private List<String> showPathes;
	// 是否显示模型组
	private boolean showGroup;
	// 模型组ID
	private String groupid;
	// 隐藏头目录功能
	private boolean hideHeadPath;
	// 头目录隐藏级别
	private int hideHeadPathLevel;
	// 隐藏头目录后显示的文本
	private String hideHeadPathStr;

	/**
	 * Shared adapter fetched in init and used for the size, color and font lookups there.
	 */
	private UIAdapterUtil adapter;

	/**
	 * All styling is read at construction, so later changes to the adapter do not reach an
	 * existing model; only the setters change it afterwards.
	 */
	public OPathSelectorModel() {
		init();
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();
		// Spacing comes from the global size table, while the remaining sizes below come from the
		// local one.
		this.space = adapter.getGlobalBaseSize("SPACING");
		this.height = adapter.getLocalBaseSize("OPATHSELECTOR_HEIGHT");
		this.cornerRadius = adapter
				.getLocalBaseSize("OPATHSELECTOR_CORNER_ROUND");
		this.setBorder(adapter.getLocalBaseSize("OPATHSELECTOR_BORDER"));
		// The left/right margin and the right margin read the same key, so both start equal.
		this.setMargin_x(adapter.getLocalBaseSize("OPATHSELECTOR_MARGIN_X"));
		// marginRight has no setter, so it keeps the adapter value even if setMargin_x changes
		// margin_x later.
		this.marginRight = adapter.getLocalBaseSize("OPATHSELECTOR_MARGIN_X");
		this.setArrowMargin(adapter
				.getLocalBaseSize("OPATHSELECTOR_MARGIN_ARROW"));
		// Border color and hover text color share the same global color, so they match unless one
		// is reset through a setter.
		this.borderColor = adapter.getGlobalColor("DEEP_BLUE");
		this.textColorHover = adapter.getGlobalColor("DEEP_BLUE");
		this.textColor = adapter.getGlobalColor("BLACK");
		this.backgroundcolor = adapter.getGlobalColor("WHITE");
		this.font = adapter.getGlobalFont("DESCRIPTION_FONT");
		// Each icon lookup is cast to BufferedImage, which throws ClassCastException if the
		// adapter returns another Image type; a null result passes the cast unchanged.
		this.defaultArrowIcon = (BufferedImage) (UIAdapterUtil.getInstance()
				.getLocalImage("/isEditor/defaultArrow.png"));
		this.mouseInArrowIcon = (BufferedImage) (UIAdapterUtil.getInstance()
				.getLocalImage("/isEditor/mouseOnArrow.png"));
		this.mouseClickArrowIcon = (BufferedImage) (UIAdapterUtil.getInstance()
				.getLocalImage("/isEditor/clickArrow.png"));
		this.historyArrow = (BufferedImage) (UIAdapterUtil.getInstance()
				.getLocalImage("/isEditor/historyArrow.png"));
		this.mouseOnHistoryArrow = (BufferedImage) (UIAdapterUtil.getInstance()
				.getLocalImage("/isEditor/mouseOnHistoryArrow.png"));
		this.clickHistoryArrow = (BufferedImage) (UIAdapterUtil.getInstance()
				.getLocalImage("/isEditor/clickHistoryArrow.png"));
		this.backArrow = (BufferedImage) (UIAdapterUtil.getInstance()
				.getLocalImage("/isEditor/back.png"));
		this.mouseOnBackArrow = (BufferedImage) (UIAdapterUtil.getInstance()
				.getLocalImage("/isEditor/back_hover.png"));
		// The back icon's width is measured once here with a null observer; if the back icon
		// lookup returned null, this line throws NullPointerException and the constructor fails.
		this.hideHeadPathArrowW = backArrow.getWidth(null);
		// Group display and head-path hiding start off; when hiding is turned on, the defaults are
		// level 2 and the placeholder text "...".
		this.showGroup = false;
		this.hideHeadPath = false;
		this.hideHeadPathLevel = 2;
		this.hideHeadPathStr = "...";
	}

	/**
	 * Width is the only size not read from the adapter; it stays 500 until setWidth is called.
	 */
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

	public Map<Integer, Arrow> getArrows() {
		return arrows;
	}

	/**
	 * The given map is kept as is, so a later initArrows clears and refills the caller's own map.
	 */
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
	 * Created on first access; after setArrowAreas(null) the next call returns a fresh empty map.
	 */
	public Map<Arrow, Rectangle> getArrowAreas() {
		if (arrowAreas == null)
			arrowAreas = new HashMap<Arrow, Rectangle>();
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

	/**
	 * Created on first access, so the result is never null, even after setShowPathes(null).
	 */
	public List<String> getShowPathes() {
		if (showPathes == null)
			showPathes = new ArrayList<String>();
		return showPathes;
	}

	public void setShowPathes(List<String> showPathes) {
		this.showPathes = showPathes;
	}

	/**
	 * Rebuilds the arrow map in place, so references obtained earlier from getArrows see the new
	 * content. Example: size 3 gives keys 1, 2, 3; levels 1 and 2 get the default arrow icon and
	 * level 3 gets the history arrow icon. A size of 0 or less leaves the map empty.
	 */
	public void initArrows(int size) {
		this.arrows.clear();
		for (int i = 0; i < size; i++) {
			// This local shadows the level field, so the model's current level is not changed
			// here.
			int level = i + 1;
			Arrow arrow = new Arrow(level);
			// Only the last arrow in the sequence gets the history arrow icon.
			if (level == size)
				arrow.setIcon(historyArrow);
			else
				arrow.setIcon(defaultArrowIcon);
			arrows.put(level, arrow);
		}
	}

	/**
	 * Created eagerly, unlike the hotspot map, so this returns null only after setMapNodes(null).
	 */
	public Map<Integer, Object> getMapNodes() {
		return mapNodes;
	}

	public void setMapNodes(Map<Integer, Object> mapNodes) {
		this.mapNodes = mapNodes;
	}

	/**
	 * Created on first access, so the result is never null, even after setHotspots(null).
	 */
	public Map<Integer, Rectangle> getHotspots() {
		if (hotspots == null)
			hotspots = new HashMap<Integer, Rectangle>();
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

	public boolean isShowGroup() {
		return showGroup;
	}

	public void setShowGroup(boolean showGroup) {
		this.showGroup = showGroup;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public boolean isHideHeadPath() {
		return hideHeadPath;
	}

	public void setHideHeadPath(boolean hideHeadPath) {
		this.hideHeadPath = hideHeadPath;
	}

	public int getHideHeadPathLevel() {
		return hideHeadPathLevel;
	}

	public void setHideHeadPathLevel(int hideHeadPathLevel) {
		this.hideHeadPathLevel = hideHeadPathLevel;
	}

	public String getHideHeadPathStr() {
		return hideHeadPathStr;
	}

	public void setHideHeadPathStr(String hideHeadPathStr) {
		this.hideHeadPathStr = hideHeadPathStr;
	}

	/**
	 * The back icons have no setters; they keep the images loaded in init.
	 */
	public Image getBackArrow() {
		return backArrow;
	}

	public Image getMouseOnBackArrow() {
		return mouseOnBackArrow;
	}

	public Color getTextColorHover() {
		return textColorHover;
	}

	public int getSpace() {
		return space;
	}

	public int getMarginRight() {
		return marginRight;
	}

	/**
	 * Fixed at construction from the back icon's width; it does not follow any later icon change.
	 */
	public int getHideHeadPathArrowW() {
		return hideHeadPathArrowW;
	}

}
