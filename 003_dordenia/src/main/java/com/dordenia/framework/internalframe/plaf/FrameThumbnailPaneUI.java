/*
 * Swing UI delegate that lays out and paints a horizontal row of frame thumbnails for a
 * FrameThumbnailPane. The constructor installs a new FrameThumbnailPaneModel on the pane, loads
 * sizes, colours and close icons, and registers one Handler for mouse and change events. A change
 * event of type 1 only repaints; any other type runs updatePaneSize, which rebuilds entityAreas
 * from the model's entity list and resizes the pane. Painting and every mouse hit test read
 * entityAreas, so they reflect the list only after such a rebuild. A click marks the entity as
 * chosen in the model and fires an "icon" action, or a "close" action when it lands on a closable
 * entity's close icon.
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
 * 帧缩略图面板的UI，负责各Entity缩略图的布局和绘制
 * 
 */
public class FrameThumbnailPaneUI extends BasicPanelUI {
	private FrameThumbnailPane thumbnailPane;
	private FrameThumbnailPaneModel model;

	private int entityWidth, entityHeight;
	/**
	 * Maps each entity to its bounds in pane coordinates; paint and the hit tests iterate it in
	 * HashMap order.
	 */
	private Map<FrameThumbnailPaneEntity, Rectangle> entityAreas;

	/**
	 * Close icon images for the default, hover and pressed states; paintX casts them to
	 * BufferedImage.
	 */
	private Image close_default, close_in, close_press;

	private int marginX, marginY, imageRectangleWidth, imageRectangleHeight, closeIconWidth, closeIconHeight, margin,
			marginIn;

	private Color borderColor, backColor, changeColor, textColor;

	private Font textFont;

	private UIAdapterUtil uiAdapterUtil;

	public static FrameThumbnailPaneUI createUI(JComponent c) {
		return new FrameThumbnailPaneUI(c);
	}

	public FrameThumbnailPaneUI(JComponent com1) {
		thumbnailPane = (FrameThumbnailPane) com1;
		this.model = new FrameThumbnailPaneModel();
		thumbnailPane.setModel(model);

		init();

		installListeners(thumbnailPane);
	}

	private void init() {
		uiAdapterUtil = UIAdapterUtil.getInstance();
		// 初始化关闭图标
		close_default = uiAdapterUtil.getGlobalImage("/desktop/taskbar/close_default.png");
		close_in = uiAdapterUtil.getGlobalImage("/desktop/taskbar/close_in.png");
		close_press = uiAdapterUtil.getGlobalImage("/desktop/taskbar/close_press.png");

		entityWidth = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_WIDTH");
		entityHeight = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_HEIGHT");
		marginX = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_MARGIN_X");
		marginY = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_MARGIN_Y");
		// The image area is the entity width without a marginX on each side.
		imageRectangleWidth = entityWidth - 2 * marginX;
		imageRectangleHeight = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_IMAGE_RECTANGLE_HEIGHT");
		closeIconWidth = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_CLOSE_ICON_WIDTH");
		// The close icon is square.
		closeIconHeight = closeIconWidth;
		margin = uiAdapterUtil.getGlobalBaseSize("FRAME_PANE_MARGIN");
		marginIn = uiAdapterUtil.getGlobalBaseSize("FRAME_PANE_MARGIN_IN");
		textColor = uiAdapterUtil.getGlobalColor("WHITE");
		borderColor = uiAdapterUtil.getGlobalColor("BACKGROUND_BLUE");
		backColor = uiAdapterUtil.getGlobalColor("BRIGHT_BLUE");
		changeColor = uiAdapterUtil.getGlobalColor("DEEP_BLUE");
		textFont = uiAdapterUtil.getGlobalFont("SMALL_FONT");

		entityAreas = new HashMap<FrameThumbnailPaneEntity, Rectangle>();

	}

	protected void installListeners(FrameThumbnailPane pane) {
		Handler handler = new Handler();
		// The handler is never null here, so all three listeners are always registered.
		if (handler != null) {
			pane.addChangeListener(handler);
			pane.addMouseListener(handler);
			pane.addMouseMotionListener(handler);
		}
	}

	/*
	 * 处理鼠标事件，模型变化时重绘或更新大小
	 */
	private class Handler implements MouseInputListener, ChangeListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			// Besides finding the entity, this call also updates the hover flag on every entity.
			FrameThumbnailPaneEntity entity = hoverThumbnailEntity(e);
			if (entity == null) {
				return;
			}
			Rectangle rect = entityAreas.get(entity);
			Point p = e.getPoint();
			Rectangle cr = getCloseIconRectangle(rect);
			// 点选了
			model.setChoosedEntity(entity);
			// A click on the close icon of an entity that cannot close fires no action, though the
			// entity is still marked chosen.
			if (cr.contains(p)) {
				if (entity.isCanClose()) {
					ActionEvent event = new ActionEvent(thumbnailPane, 0, "close");
					thumbnailPane.fireActionPerformed(event);
				}
			} else {
				ActionEvent event = new ActionEvent(thumbnailPane, 0, "icon");
				thumbnailPane.fireActionPerformed(event);
			}
			unHoverAll();
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// The pressed state lasts only until the next mouseMoved, which clears it.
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
			FrameThumbnailPaneChangeEvent event = (FrameThumbnailPaneChangeEvent) e;
			// Change type 1 only repaints; every other type recomputes entity bounds and the pane
			// size.
			if (event.getChangeType() == 1) {
				thumbnailPane.repaint();
			} else {
				updatePaneSize();
			}
		}
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		g.setColor(backColor);
		// The whole pane is filled with backColor first, so areas not covered by entities keep the
		// background.
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
		Iterator<FrameThumbnailPaneEntity> iter = entityAreas.keySet().iterator();
		while (iter.hasNext()) {
			FrameThumbnailPaneEntity entity = iter.next();
			drawEntity(g, entityAreas.get(entity), entity);
		}
	}

	/**
	 * 绘制单个缩略图实体
	 * 
	 * @param g
	 * @param rect
	 * @param entity
	 */
	private void drawEntity(Graphics g, Rectangle rect, FrameThumbnailPaneEntity entity) {
		Area area = new Area(rect);
		// Selected and hovered entities get the same fill and border, but only a hovered entity
		// that can close shows the close icon.
		if (entity.isSelected() && !entity.isHover()) {
			// 在没有鼠标覆盖状态下,缩略图保持选中状态
			OriPainter.fillAreaWithSingleColor(g, area, changeColor);
			OriPainter.drawAreaBorderWithSingleColor(g, area, borderColor, 1.2f);
		} else if (entity.isHover()) {
			OriPainter.fillAreaWithSingleColor(g, area, changeColor);
			OriPainter.drawAreaBorderWithSingleColor(g, area, borderColor, 1.2f);
			// 鼠标覆盖时，判断缩略图是否可关闭，如可关闭，图标显示关闭X
			if (entity.isCanClose()) {
				paintX(g, rect);
			}
		} else {
			OriPainter.fillAreaWithSingleColor(g, area, backColor);
		}
		// 显示缩略图
		Image tImg = entity.getThumbnailImage();
		if (tImg != null) {
			drawImage(g, rect, tImg);
		}
		// 显示frame名称
		drawFrameName(g, entity, rect, textFont, textColor);
	}

	private void drawImage(Graphics g, Rectangle rect, Image icon) {
		// The thumbnail is centred in the entity and then moved up by marginY.
		int x = rect.x + (rect.width - icon.getWidth(thumbnailPane)) / 2;
		int y = rect.y + (rect.height - icon.getHeight(thumbnailPane)) / 2 - marginY;
		g.drawImage(icon, x, y, thumbnailPane);
	}

	private void drawFrameName(Graphics g, FrameThumbnailPaneEntity entity, Rectangle rect, Font textFont, Color color) {
		Rectangle rectString = new Rectangle(rect);
		int height = imageRectangleHeight;
		// The name occupies the strip below the image area plus marginY, down to the bottom of the
		// entity.
		rectString.y = rect.y + height + marginY;
		rectString.height = rect.height - height - marginY;

		Area areaString = new Area(rectString);

		g.setFont(textFont);
		FontMetrics fm = g.getFontMetrics();
		if (entity.getFrameName() != null) {
			// The name is passed through fetchReadStringInArea with a width of the strip width
			// minus six marginX before being centred.
			String frameName = OPaintTool.fetchReadStringInArea(entity.getFrameName(), rectString.width - marginX * 6, fm);
			OriPainter.drawStringInAreaCenter(g, areaString, frameName, textFont, color);
		}
	}

	public void paintX(Graphics g, Rectangle rect) {
		BufferedImage image = null;
		// Hover is checked before press. Because mousePressed clears hover, the pressed image
		// shows from a press until the next mouse move.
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

	private void updatePaneSize() {
		List<FrameThumbnailPaneEntity> frameEntities = thumbnailPane.getModel().getEntityList();
		// The map is cleared first, so entities no longer in the list lose their areas.
		entityAreas.clear();

		int x, y;
		x = margin;
		y = margin;
		// Example with margin 10, entityWidth 100 and marginIn 5 for two entities: the first is at
		// x=10 and x becomes 115; the second is at 115 and, being last, x becomes 225. The pane is
		// then 225 wide and entityHeight + 20 high. With no entities, the width is just margin.
		for (int i = 0; i < frameEntities.size(); i++) {
			Rectangle area = new Rectangle(x, y, entityWidth, entityHeight);
			entityAreas.put(frameEntities.get(i), area);
			/*
			 * frame的显示规则;<br/>
			 * 1.frame之间的间隔大小为marginIn;frame与外缘大小为margin;
			 */

			if (i == frameEntities.size() - 1) {
				x = x + entityWidth + margin;
			} else {
				x = x + entityWidth + marginIn;
			}
		}

		int width = x;
		int height = entityHeight + 2 * margin;
		thumbnailPane.setSize(width, height);
		// The preferred size is set as well as the size, so a parent layout also sees the new
		// width.
		thumbnailPane.setPreferredSize(new Dimension(width, height));
	}

	// 鼠标指向的实体
	private FrameThumbnailPaneEntity hoverThumbnailEntity(MouseEvent e) {
		Point p = e.getPoint();
		Iterator<FrameThumbnailPaneEntity> iter = entityAreas.keySet().iterator();
		FrameThumbnailPaneEntity result = null;
		// Every entity is visited: the one containing the point gets hover true and all others get
		// false, a side effect that mouseMoved and mouseEntered rely on.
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

	private void unHoverAll() {
		Iterator<FrameThumbnailPaneEntity> iter = entityAreas.keySet().iterator();
		while (iter.hasNext()) {
			FrameThumbnailPaneEntity entity = iter.next();
			entity.setHover(false);
		}
	}

	/**
	 * 获取关闭图标所占区域的rectangle
	 * 
	 * @param rect
	 *            帧缩略图entity的的区域
	 */
	private Rectangle getCloseIconRectangle(Rectangle rect) {
		int width = imageRectangleWidth;
		int height = imageRectangleHeight;

		// The close icon sits below the image area, vertically centred in the remaining strip,
		// with its right edge at rect.x + marginX + imageRectangleWidth. Example with entityHeight
		// 100, image height 70, marginY 5 and icon size 12: y = rect.y + 75 + (100 - 5 - 70 - 12)
		// / 2 = rect.y + 81.
		int y = rect.y + height + marginY + (entityHeight - marginY - height - closeIconHeight) / 2;
		Rectangle cr = new Rectangle(rect.x + width + marginX - closeIconWidth, y, closeIconWidth, closeIconHeight);
		return cr;
	}

	public boolean isInCloseIcon(MouseEvent e) {
		// Like mouseClicked, this updates every entity's hover flag as a side effect of the hit
		// test.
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
}
