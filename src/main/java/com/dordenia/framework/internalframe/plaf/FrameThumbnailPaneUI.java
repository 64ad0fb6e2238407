/*
 * Lays out and paints a strip of frame thumbnails and turns mouse input on it into action events.
 * init reads sizes, colors, the font and the close-button images from UIAdapterUtil, and a Handler
 * registered in the constructor listens for change events and mouse input. A change event either
 * just repaints or runs updatePaneSize, which rebuilds entityAreas, the entity-to-rectangle map
 * that painting, hit testing and click handling all read. Hover, close-icon hover and press state
 * live on the entities and the shared model, and the Handler updates them before each repaint. A
 * click sets the chosen entity on the model and then fires "close" or "icon" on the pane.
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

public class FrameThumbnailPaneUI extends BasicPanelUI {

	private FrameThumbnailPane thumbnailPane = null;
	private FrameThumbnailPaneModel model;

	private int entityWidth;
	private int entityHeight;
	/**
	 * 实体区域
	 */
	private Map<FrameThumbnailPaneEntity, Rectangle> entityAreas;

	// 默认叉图标
	private Image close_default;

	// 进入时背影叉图标
	private Image close_in;

	// 按下时背影叉图标
	private Image close_press;

	/**
	 * marginX narrows the image area (entityWidth minus twice marginX) and the title width.
	 * marginY lifts the thumbnail and separates it from the title band.
	 */
	private int marginX;
	private int marginY;

	private int imageRectangleWidth;
	private int imageRectangleHeight;
	private int closeIconWidth;
	private int closeIconHeight;
	/**
	 * margin is the outer padding around the strip; marginIn is the gap between neighboring
	 * entities.
	 */
	private int margin;
	private int marginIn;

	private Color borderColor;
	private Color backColor;
	private Color changeColor;
	private Color textColor;
	private Font textFont;

	private UIAdapterUtil uiAdapterUtil;

	public static FrameThumbnailPaneUI createUI(JComponent c) {
		return new FrameThumbnailPaneUI(c);
	}

	public FrameThumbnailPaneUI(JComponent component) {
		this.thumbnailPane = (FrameThumbnailPane) component;

		// The UI creates its own model and installs it on the pane, so building this UI replaces
		// the pane's model.
		model = new FrameThumbnailPaneModel();

		thumbnailPane.setModel(model);

		init();

		// Listeners are installed from the constructor, not from installUI.
		installListeners(thumbnailPane);
	}

	private void init() {
		uiAdapterUtil = UIAdapterUtil.getInstance();

		close_default = uiAdapterUtil
				.getGlobalImage("/desktop/taskbar/close_default.png");

		close_in = uiAdapterUtil.getGlobalImage("/desktop/taskbar/close_in.png");

		close_press = uiAdapterUtil
				.getGlobalImage("/desktop/taskbar/close_press.png");

		entityWidth = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_WIDTH");
		entityHeight = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_HEIGHT");

		marginX = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_MARGIN_X");
		marginY = uiAdapterUtil.getGlobalBaseSize("FRAME_ENTITY_MARGIN_Y");

		imageRectangleWidth = entityWidth - 2 * marginX;
		imageRectangleHeight = uiAdapterUtil
				.getGlobalBaseSize("FRAME_ENTITY_IMAGE_RECTANGLE_HEIGHT");

		closeIconWidth = uiAdapterUtil
				.getGlobalBaseSize("FRAME_ENTITY_CLOSE_ICON_WIDTH");

		// The close icon is square: its height is taken from the width setting.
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
		if (handler != null) {
			pane.addChangeListener(handler);
			pane.addMouseListener(handler);
			pane.addMouseMotionListener(handler);
		}
	}

	@Override
	public void paint(Graphics g, JComponent c) {

		g.setColor(backColor);
		g.fillRect(0, 0, c.getWidth(), c.getHeight());

		// entityAreas is a HashMap, so entities are painted in hash order rather than in list
		// order.
		Iterator<FrameThumbnailPaneEntity> iter = entityAreas.keySet()
				.iterator();

		while (iter.hasNext()) {
			FrameThumbnailPaneEntity entity = iter.next();

			drawEntity(g, entityAreas.get(entity), entity);
		}
	}

	private void drawEntity(Graphics g, Rectangle rect,
			FrameThumbnailPaneEntity entity) {
		Area area = new Area(rect);

		// Hover takes precedence over selection. A hovered entity also gets the close icon when it
		// can close, while a selected entity that is not hovered gets only the fill and border.
		if (entity.isSelected() && !entity.isHover()) {
			// 填充背景
			OriPainter.fillAreaWithSingleColor(g, area, changeColor);

			// 加粗边框
			OriPainter.drawAreaBorderWithSingleColor(g, area, borderColor, 1.2f);
		} else if (entity.isHover()) {
			// 填充背景并绘制边框

			OriPainter.fillAreaWithSingleColor(g, area, changeColor);
			OriPainter.drawAreaBorderWithSingleColor(g, area, borderColor, 1.2f);

			// 画叉
			if (entity.isCanClose())
				paintX(g, rect);
		} else {
			// 填充背景
			OriPainter.fillAreaWithSingleColor(g, area, backColor);

		}

		// 画缩略图
		Image tImg = entity.getThumbnailImage();
		if (tImg != null) {

			drawImage(g, rect, tImg);
		}

		drawFrameName(g, entity, rect, textFont, textColor);
	}

	private void drawImage(Graphics g, Rectangle rect, Image icon) {
		int x = rect.x + (rect.width - icon.getWidth(null)) / 2;

		// The image is centered in the entity rectangle, then raised by marginY to leave room for
		// the title below.
		int y = rect.y + (rect.height - icon.getHeight(null)) / 2 - marginY;

		g.drawImage(icon, x, y, thumbnailPane);
	}

	private void drawFrameName(Graphics g, FrameThumbnailPaneEntity entity,
			Rectangle rect, Font textFont, Color color) {
		Rectangle rectString = new Rectangle(rect);

		int height = imageRectangleHeight;

		// The title band starts imageRectangleHeight + marginY below the entity top and fills the
		// rest. For example, with height 90, image height 60 and marginY 5, the band is 25 px tall
		// and starts at y+65.
		rectString.y = rect.y + height + marginY;
		rectString.height = rect.height - height - marginY;

		Area areaString = new Area(rectString);

		g.setFont(textFont);
		FontMetrics fm = g.getFontMetrics();

		if (entity.getFrameName() != null) {
			// The name is shortened to fit the band width minus ten times marginX.
			String frameName = OPaintTool.fetchReadStringInArea(
					entity.getFrameName(), rectString.width - marginX * 10, fm);
			OriPainter.drawStringInAreaCenter(g, areaString, frameName,
					textFont, color);
		}
	}

	public void paintX(Graphics g, Rectangle rect) {

		BufferedImage image = null;

		// The hover image takes precedence over the press image; mouseMoved and mousePressed keep
		// at most one of the two flags true.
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
		List<FrameThumbnailPaneEntity> frameEntities = thumbnailPane.getModel()
				.getEntityList();

		entityAreas.clear();

		// Rectangles are laid out left to right starting at margin. Each step adds the entity
		// width plus marginIn, and the last step adds margin as right padding. With margin 4,
		// marginIn 2, width 100 and three entities, x runs 4, 106, 208 and the final width is 312.
		// An empty list gives a width of margin.
		int x = margin;
		int y = margin;
		for (int i = 0; i < frameEntities.size(); i++) {
			Rectangle area = new Rectangle(x, y, entityWidth, entityHeight);
			entityAreas.put(frameEntities.get(i), area);
			if (i == frameEntities.size() - 1) {
				x += (entityWidth + margin);
			} else {
				x += (entityWidth + marginIn);
			}

		}

		int width = x;
		int height = entityHeight + 2 * margin;

		// 设置图层大小
		thumbnailPane.setSize(width, height);
		thumbnailPane.setPreferredSize(new Dimension(width, height));
	}

	/**
	 * Returns the entity under the pointer, or null when the pointer is over none. As a side
	 * effect it sets hover on that entity and clears hover on every other entity.
	 */
	private FrameThumbnailPaneEntity hoverThumbnailEntity(MouseEvent e) {
		Point p = e.getPoint();
		Iterator<FrameThumbnailPaneEntity> iter = entityAreas.keySet()
				.iterator();

		FrameThumbnailPaneEntity result = null;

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
		Iterator<FrameThumbnailPaneEntity> iter = entityAreas.keySet()
				.iterator();

		while (iter.hasNext()) {
			FrameThumbnailPaneEntity entity = iter.next();
			entity.setHover(false);
		}
	}

	private Rectangle getCloseIconRectangle(Rectangle rect) {
		// The close icon sits in the bottom-right corner of the entity rectangle.
		int x = rect.x + rect.width - closeIconWidth;
		int y = rect.y + rect.height - closeIconHeight;

		return new Rectangle(x, y, closeIconWidth, closeIconHeight);
	}

	public boolean isInCloseIcon(MouseEvent e) {
		// The check goes through hoverThumbnailEntity, so it also updates the hover flags.
		FrameThumbnailPaneEntity entity = hoverThumbnailEntity(e);
		if (entity == null)
			return false;

		Rectangle rect = entityAreas.get(entity);
		Point p = e.getPoint();
		Rectangle cr = getCloseIconRectangle(rect);

		if (cr.contains(p)) {
			return true;
		} else {
			return false;
		}
	}

	private class Handler implements MouseInputListener, ChangeListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			FrameThumbnailPaneEntity entity = hoverThumbnailEntity(e);
			if (entity == null)
				return;

			Rectangle rect = entityAreas.get(entity);
			Point p = e.getPoint();

			Rectangle cr = getCloseIconRectangle(rect);
			// The choice is recorded before either event fires, so a listener handling the event
			// can look it up.
			model.setChoosedEntity(entity);

			// Clicking the close icon of an entity that cannot close fires nothing; clicking
			// elsewhere in the rectangle fires "icon".
			if (cr.contains(p)) {
				if (entity.isCanClose()) {
					// 点击了叉
					ActionEvent event = new ActionEvent(thumbnailPane, 0, "close");
					thumbnailPane.fireActionPerformed(event);
				}
			} else {
				ActionEvent event = new ActionEvent(thumbnailPane, 0, "icon");
				thumbnailPane.fireActionPerformed(event);
			}
			// Hover flags are cleared after every click that lands on an entity.
			unHoverAll();
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Pressing switches the close icon to its pressed image. Release does nothing, so the
			// pressed image stays until the next mouse move.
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
			// This pane-level hover flag is what keeps the thumbnail pane open in the button
			// listener's showMenu check.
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

			// Each move recomputes hover and resets the close-icon state, dropping any pressed
			// look.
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
			// Change events from the pane must be FrameThumbnailPaneChangeEvent; any other
			// ChangeEvent fails this cast.
			FrameThumbnailPaneChangeEvent event = (FrameThumbnailPaneChangeEvent) e;

			// 类型1只需重绘，其余需重新布局
			if (event.getChangeType() == FrameThumbnailPaneChangeEvent.UPDATE_FRAMETHUMBNAIL) {
				thumbnailPane.repaint();
			} else {
				updatePaneSize();
			}
		}

	}
}
