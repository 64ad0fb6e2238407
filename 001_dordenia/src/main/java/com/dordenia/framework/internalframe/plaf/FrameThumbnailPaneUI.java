/*
 * Paints a horizontal strip with one entry per entity in the pane's model, and turns mouse input
 * into hover state and "close"/"icon" action events. The constructor installs a new model on the
 * pane, loads sizes, colours and images, then registers one Handler for change, mouse and motion
 * events. Entry rectangles are kept in entityAreas, which updatePaneSize rebuilds from the model's
 * list on a change event whose type is not 1. Painting and hit testing read only that map, so an
 * entry is not drawn or clickable until such a rebuild. Per-entry hover flags live on the
 * entities, while close-icon hover and press flags live on the shared model.
 */
package com.dordenia.framework.internalframe.plaf;

import com.dordenia.framework.internalframe.FrameThumbnailPane;
import com.dordenia.framework.internalframe.controller.FrameThumbnailPaneChangeEvent;
import com.dordenia.framework.internalframe.model.FrameThumbnailPaneEntity;
import com.dordenia.framework.internalframe.model.FrameThumbnailPaneModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 窗体缩略图绘制类
 * 
 */
public class FrameThumbnailPaneUI extends BasicPanelUI {
	/**
	 * 电池栏UI对应的电池栏组件
	 */
	private FrameThumbnailPane thumbnailPane;

	/**
	 * 电池栏模型
	 */
	private FrameThumbnailPaneModel model;

	/**
	 * 每一个子窗体在电池栏的入口的宽度
	 */
	private int entityWidth;

	/**
	 * 每一个子窗体在电池栏的入口的高度
	 */
	private int entityHeight;

	/**
	 * 电池栏中子元素对应区域的Map
	 */
	private Map<FrameThumbnailPaneEntity, Rectangle> entityAreas;

	/**
	 * 关闭图标默认显示
	 */
	private Image close_default;

	/**
	 * 关闭图标悬浮显示的效果
	 */
	private Image close_in;

	/**
	 * 关闭图标点击时的显示效果
	 */
	private Image close_press;

	/**
	 * 子元素在x轴上的边距
	 */
	private int marginX;

	/**
	 * 窗体缩略图在Y轴的外边距
	 */
	private int marginY;

	/**
	 * 窗体缩略图标准宽度
	 */
	private int imageRectangleWidth;

	/**
	 * 窗体缩略图标准容器高度
	 */
	private int imageRectangleHeight;

	/**
	 * 关闭窗口的图标的宽度
	 */
	private int closeIconWidth;

	/**
	 * 关闭窗口的图标的高度
	 */
	private int closeIconHeight;

	/**
	 * 整个电池栏和外围组件之间形成的间距
	 */
	private int margin;

	/**
	 * 每一个电池栏的入口之间的间隔
	 */
	private int marginIn;

	/**
	 * 子窗体缩略图边框
	 */
	private Color borderColor;

	/**
	 * 背景颜色
	 */
	private Color backColor;

	/**
	 * 切换背景的颜色
	 */
	private Color changeColor;

	/**
	 * 字体颜色
	 */
	private Color textColor;

	/**
	 * 字体
	 */
	private Font textFont;

	/**
	 * 工具类
	 */
	private UIAdapterUtil uiAdapterUtil;

	/**
	 * 用户来创建电池栏UI
	 */
	public static FrameThumbnailPaneUI createUI(JComponent c) {
		// Each call builds a new UI, and through the constructor replaces whatever model the pane
		// had.
		return new FrameThumbnailPaneUI(c);
	}

	public FrameThumbnailPaneUI(JComponent component) {
		thumbnailPane = (FrameThumbnailPane) component;
		// The model is set on the pane before listeners are attached, so every later event sees
		// this model.
		model = new FrameThumbnailPaneModel();
		thumbnailPane.setModel(model);
		init();
		installListeners(thumbnailPane);
	}

	private void init() {
		uiAdapterUtil = UIAdapterUtil.getInstance();
		close_default = uiAdapterUtil
				.getGlobalImage("/desktop/taskbar/close_default.png");
		close_in = uiAdapterUtil
				.getGlobalImage("/desktop/taskbar/close_in.png");
		close_press = uiAdapterUtil
				.getGlobalImage("/desktop/taskbar/close_press.png");
		entityWidth = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_WIDTH");
		entityHeight = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_HEIGHT");
		marginX = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_MARGIN_X");
		marginY = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_MARGIN_Y");
		// The image area fills the entry minus a margin on each side; for example, entityWidth 160
		// and marginX 8 give 144.
		imageRectangleWidth = entityWidth - 2 * marginX;
		imageRectangleHeight = uiAdapterUtil
				.getGlobalBaseSize("FRAME_ENTITY_IMAGE_RECTANGLE_HEIGHT");
		closeIconWidth = uiAdapterUtil
				.getGlobalBaseSize("FRAME_ENTITY_CLOSE_ICON_WIDTH");
		// The close icon is treated as square, so only its width is configured.
		closeIconHeight = closeIconWidth;
		margin = uiAdapterUtil.getGlobalBaseSize("FRAME_PANE_MARGIN");
		marginIn = uiAdapterUtil.getGlobalBaseSize("FRAME_PANE_MARGIN_IN");
		textColor = uiAdapterUtil.getGlobalColor("WHITE");
		borderColor = uiAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
		backColor = uiAdapterUtil.getGlobalColor("BRIGHT_BLUE");
		changeColor = uiAdapterUtil.getGlobalColor("DEEP_BLUE");
		textFont = uiAdapterUtil.getGlobalFont("SMALL_FONT");
		// Entities are HashMap keys, so iteration order does not follow the model list, and a
		// duplicate entity keeps only the last rectangle put for it.
		entityAreas = new HashMap<FrameThumbnailPaneEntity, Rectangle>();
	}

	protected void installListeners(FrameThumbnailPane pane) {
        Handler handler = new Handler();
        if(handler != null) {
            pane.addChangeListener(handler);
            pane.addMouseListener(handler);
            pane.addMouseMotionListener(handler);
        }
    }

	@Override
	public void paint(Graphics g, JComponent c) {
		// The whole component is cleared to the background colour before the entries are drawn on
		// top.
		g.setColor(backColor);
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
		Iterator<FrameThumbnailPaneEntity> iter = entityAreas.keySet()
				.iterator();
		while (iter.hasNext()) {
			FrameThumbnailPaneEntity entity = iter.next();
			drawEntity(g, entityAreas.get(entity), entity);
		}
	}

	private void drawEntity(Graphics g, Rectangle rect,
			FrameThumbnailPaneEntity entity) {
		Area a = new Area(rect);
		// A selected entry that is not hovered and a hovered entry share the same fill and border,
		// but only the hovered one can show the close icon; all other entries get the plain
		// background fill.
		if (entity.isSelected() && !entity.isHover()) {
			OriPainter.fillAreaWithSingleColor(g, a, changeColor);
			OriPainter.drawAreaBorderWithSingleColor(g, a, borderColor, 1.2f);
		} else if (entity.isHover()) {
			OriPainter.fillAreaWithSingleColor(g, a, changeColor);
			OriPainter.drawAreaBorderWithSingleColor(g, a,
					borderColor, 1.2f);
			if (entity.isCanClose()) {
				paintX(g, rect);
			}
		} else {
			OriPainter.fillAreaWithSingleColor(g, a, backColor);
		}
		drawImage(g, rect, entity.getThumbnailImage());
		drawFrameName(g, entity, rect, textFont, textColor);
	}

	private void drawImage(Graphics g, Rectangle rect, Image icon) {
		if (icon == null) {
			return;
		}
		// The image is centred in the entry and then raised by marginY; for example, rect.y 5,
		// rect height 120, image height 80 and marginY 10 give y = 5 + 20 - 10 = 15.
		int x = rect.x + (rect.width - icon.getWidth(thumbnailPane)) / 2;
		int y = rect.y + (rect.height - icon.getHeight(thumbnailPane)) / 2
				- marginY;
		g.drawImage(icon, x, y, thumbnailPane);
	}

	private void drawFrameName(Graphics g, FrameThumbnailPaneEntity entity,
			Rectangle rect, Font textFont, Color color) {
		Rectangle rectString = new Rectangle(rect);
		// The name band starts below the image area plus marginY and takes the rest of the entry;
		// with entityHeight 120, imageRectangleHeight 80 and marginY 10 it is 30 pixels tall,
		// starting 90 below the entry's top.
		int height = imageRectangleHeight;
		rectString.y = rect.y + height + marginY;
		rectString.height = rect.height - height - marginY;
		Area areaString = new Area(rectString);
		g.setFont(textFont);
		FontMetrics fm = g.getFontMetrics();
		// With a null name, no text is drawn; otherwise the text is fitted to the entry width
		// minus four times marginX.
		if (entity.getFrameName() != null) {
			String frameName = OPaintTool.fetchReadStringInArea(
					entity.getFrameName(), rectString.width - marginX * 4, fm);
			OriPainter.drawStringInAreaCenter(g,
					areaString, frameName, textFont, color);
		}
	}

	public void paintX(Graphics g, Rectangle rect) {
		BufferedImage image = null;
		// The close-icon state is a single flag pair on the model, not per entry, and hover is
		// checked before press.
		if (model.isHoverCloseIcon()) {
			image = (BufferedImage) close_in;
		} else if (model.isPressCloseIcon()) {
			image = (BufferedImage) close_press;
		} else {
			image = (BufferedImage) close_default;
		}
		Rectangle rectIcon = getCloseIconRectangle(rect);
		Area area = new Area(rectIcon);
		OriPainter.drawFitImage(g, image, area);
	}

	/**
	 * 更新窗体大小
	 */
	private void updatePaneSize() {
		List<FrameThumbnailPaneEntity> frameEntities = thumbnailPane.getModel()
				.getEntityList();
		// The old rectangles are dropped first, so entities removed from the model stop being
		// painted and hit-tested.
		entityAreas.clear();
		int x = margin;
		int y = margin;
		for (int i = 0; i < frameEntities.size(); i++) {
			Rectangle area = new Rectangle(x, y, entityWidth, entityHeight);
			entityAreas.put(frameEntities.get(i), area);
			// The last entry is followed by margin rather than marginIn, so the width is 2*margin
			// + n*entityWidth + (n-1)*marginIn; with margin 5, entityWidth 160, marginIn 4 and
			// three entries, x ends at 5+160+4+160+4+160+5 = 498. With no entries the width is
			// just margin.
			if (i == (frameEntities.size() - 1)) {
				x = x + entityWidth + margin;
			} else {
				x = x + entityWidth + marginIn;
			}
		}
		int width = x;
		int height = entityHeight + 2 * margin;
		// Both the current size and the preferred size are set, so the new size applies at once
		// and also survives layout by a parent.
		thumbnailPane.setSize(width, height);
		thumbnailPane.setPreferredSize(new Dimension(width, height));
	}

	/**
	 * 判断鼠标位于哪一个入口点上
	 * 
	 * @return 鼠标点中的入口点所关联的子窗体，如果未在任何区域内，则返回null
	 */
	private FrameThumbnailPaneEntity hoverThumbnailEntity(MouseEvent e) {
		Point p = e.getPoint();
		Iterator<FrameThumbnailPaneEntity> iter = entityAreas.keySet()
				.iterator();
		FrameThumbnailPaneEntity result = null;
		// Each entry's hover flag is rewritten on every call: true for the one containing the
		// point, false for the rest, so this lookup also updates hover state.
		while (iter.hasNext()) {
			FrameThumbnailPaneEntity entity = iter.next();
			Rectangle area = entityAreas.get(entity);
			if (area.contains(p)) {
				result = entity;
				result.setHover(true);
			} else {
				entity.setHover(false);
			}
		}
		return result;
	}

	/**
	 * 取消所有的悬浮效果
	 */
	private void unHoverAll() {
		Iterator<FrameThumbnailPaneEntity> iter = entityAreas.keySet()
				.iterator();
		while (iter.hasNext()) {
			FrameThumbnailPaneEntity entity = iter.next();
			entity.setHover(false);
		}
	}

	/**
	 * 获取关闭窗口图标的区域范围
	 * 
	 * @param rect
	 *            整个子窗口入口的区域范围
	 */
	private Rectangle getCloseIconRectangle(Rectangle rect) {
		int width = imageRectangleWidth;
		int height = imageRectangleHeight;
		// The icon sits in the band under the image area, centred vertically in it and
		// right-aligned at marginX from the entry's right edge; with rect.y 5, image height 80,
		// marginY 10, entityHeight 120 and icon size 16, y = 5 + 90 + (120 - 10 - 80 - 16) / 2 =
		// 102.
		int y = rect.y + height + marginY
				+ (entityHeight - marginY - height - closeIconHeight) / 2;
		Rectangle cr = new Rectangle(rect.x + width + marginX - closeIconWidth,
				y, closeIconWidth, closeIconHeight);
		return cr;
	}

	/**
	 * 判断鼠标是否位于某一个子窗体入口的关闭图标上
	 * 
	 * @return true--在,false--不在
	 */
	public boolean isInCloseIcon(MouseEvent e) {
		// Hit-testing the entry first also refreshes every hover flag, as a side effect.
		FrameThumbnailPaneEntity entity = hoverThumbnailEntity(e);
		if (entity == null) {
			return false;
		}
		Rectangle rect = entityAreas.get(entity);
		Point p = e.getPoint();
		Rectangle cr = getCloseIconRectangle(rect);
		if (cr.contains(p)) {
			return true;
		}
		return false;
	}

	/**
	 * One instance serves as the change, mouse and motion listener, so all of them share this UI's
	 * fields.
	 */
	private class Handler implements MouseInputListener, ChangeListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			FrameThumbnailPaneEntity entity = hoverThumbnailEntity(e);
			if (entity == null) {
				return;
			}
			Rectangle rect = entityAreas.get(entity);
			Point p = e.getPoint();
			Rectangle cr = getCloseIconRectangle(rect);
			// The clicked entity is stored on the model before the event fires, so action
			// listeners can read which entry was chosen.
			model.setChoosedEntity(entity);
			// A click on the close icon of an entry that cannot close fires nothing; a click
			// anywhere else in an entry fires "icon".
			if (cr.contains(p)) {
				if (entity.isCanClose()) {
					ActionEvent event = new ActionEvent(thumbnailPane, 0,
							"close");
					thumbnailPane.fireActionPerformed(event);
				}
			} else {
				ActionEvent event = new ActionEvent(thumbnailPane, 0,
						"icon");
				thumbnailPane.fireActionPerformed(event);
			}
			// Hover flags are cleared after dispatch, so the next move decides hover state afresh.
			unHoverAll();
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// The press flag set here stays on the model until mouseMoved clears it, because
			// mouseReleased does nothing.
			if (isInCloseIcon(e)) {
				model.setPressCloseIcon(true);
				model.setHoverCloseIcon(false);
				thumbnailPane.repaint();
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			hoverThumbnailEntity(e);
			// The pane-level hover flag is kept on the model, apart from the per-entity flags.
			model.setHover(true);
			thumbnailPane.repaint();
		}

		@Override
		public void mouseExited(MouseEvent e) {
			unHoverAll();
			model.setHover(false);
			thumbnailPane.repaint();
		}

		@Override
		public void mouseDragged(MouseEvent e) {
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			hoverThumbnailEntity(e);
			if (isInCloseIcon(e)) {
				// Both close-icon flags are written on every move, so a press shows only until the
				// pointer next moves.
				model.setPressCloseIcon(false);
				model.setHoverCloseIcon(true);
			} else {
				model.setPressCloseIcon(false);
				model.setHoverCloseIcon(false);
			}
			thumbnailPane.repaint();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			FrameThumbnailPaneChangeEvent event = ((FrameThumbnailPaneChangeEvent) e);
			// Type 1 only asks for a repaint; any other change type rebuilds the entry rectangles
			// and pane size from the model.
			if (event.getChangeType() == 1) {
				thumbnailPane.repaint();
			} else {
				updatePaneSize();
			}
		}

	}

}
