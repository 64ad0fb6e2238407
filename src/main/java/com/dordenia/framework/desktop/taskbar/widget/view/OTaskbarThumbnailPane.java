/*
 * A thumbnail strip panel that shows one tile for each OTaskbarModel in its
 * OTaskbarThumbnailModel, placed left to right. When an entity is added, it replaces any existing
 * entry with the same id and keeps that entry's selection; otherwise it is appended as the only
 * selected tile. Each add or remove rebuilds the tile rectangles and the panel size in
 * updateFramePaneSize. Hit-testing in selectFrameEntity and proceMouseClick reads those
 * rectangles, so they are only accurate after that rebuild. Mouse and motion events go to an
 * OTaskbarThumbnailController built around this panel.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.base.event.DordeniaBaseObjectEvent;
import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.desktop.taskbar.widget.controller.OTaskbarThumbnailController;
import com.dordenia.framework.desktop.taskbar.widget.model.OTaskbarThumbnailModel;
import com.dordenia.framework.desktop.taskbar.widget.plaf.OTaskbarThumbnailPaneUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * File Name：OTaskbarThumbnailPane
 * 
 * @description 任务栏缩略图面板
 * 
 */
public class OTaskbarThumbnailPane extends DordeniaBasePanel {
	private static final long serialVersionUID = 8216005853152498924L;
	/**
	 * 模型
	 */
	private OTaskbarThumbnailModel model;
	/**
	 * UI实现类ID
	 */
	private static final String uiClassID = "DordeniaTaskbarThumbnailPaneUI";
	/**
	 * 关闭按钮未选中状态
	 */
	private boolean iconOver = false;
	/**
	 * 关闭按钮选中状态
	 */
	private boolean iconPress = false;
	// 管理器
	private OTaskbarThumbnailController manager;

	public OTaskbarThumbnailPane() {
		super();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The background set below comes from this default model, so a later setModel does not
		// change the colour.
		model = new OTaskbarThumbnailModel();
		setVisible(true);
		setLayout(new BorderLayout());
		manager = new OTaskbarThumbnailController(this);
		addMouseListener(manager);
		addMouseMotionListener(manager);
		setBackground(model.getBackColor());
	}

	public void setModel(OTaskbarThumbnailModel model) {
		this.model = model;
	}

	public OTaskbarThumbnailModel getModel() {
		return model;
	}

	public void setUI(OTaskbarThumbnailPaneUI ui) {
		super.setUI(ui);
	}

	public OTaskbarThumbnailPaneUI getUI() {
		return (OTaskbarThumbnailPaneUI) ui;
	}

	/**
	 * Description: 添加窗体实体对象
	 * 
	 * @param entity
	 */
	public void addFrameEntity(OTaskbarModel entity) {
		// The list is updated first, then the tile areas and size are recomputed, then the panel
		// repaints.
		removeDuplicate(entity);
		updateFramePaneSize();
		repaint();
	}

	/**
	 * Description: 移除缩略图中的重复项名
	 * 
	 * @param entity
	 */
	private void removeDuplicate(OTaskbarModel entity) {
		OTaskbarModel dupEn = getSameEntity(entity);
		if (dupEn != null) {
			// The old selection flag is read before clearnSelection wipes every flag, including
			// the old entry's, and is then given to the replacement.
			boolean select = dupEn.isSelected();
			clearnSelection();
			int index = model.getFrameEntities().indexOf(dupEn);
			entity.setSelected(select);
			// The replacement is inserted at the old entry's index before the old object is
			// removed, so its place in the strip is taken over.
			model.getFrameEntities().add(index, entity);
			model.getFrameEntities().remove(dupEn);
		} else {
			clearnSelection();
			// A new id deselects every other tile and is appended as the selected one.
			entity.setSelected(true);
			model.getFrameEntities().add(entity);
		}
	}

	/**
	 * Description: 清楚所有选项状态
	 */
	private void clearnSelection() {
		List<OTaskbarModel> entities = model.getFrameEntities();
		for (OTaskbarModel fe : entities) {
			fe.setSelected(false);
		}
	}

	/**
	 * Description: 获取与指定对象相同标记的实体对象
	 * 
	 * @param entity
	 */
	private OTaskbarModel getSameEntity(OTaskbarModel entity) {
		List<OTaskbarModel> entities = model.getFrameEntities();
		for (OTaskbarModel fe : entities) {
			// The first entry with an equal id wins; the argument's id must not be null.
			if (entity.getId().equals(fe.getId())) {
				return fe;
			}
		}
		return null;
	}

	/**
	 * Description: 移除窗体实体对象
	 * 
	 * @param entity
	 */
	public void removeFrameEntity(OTaskbarModel entity) {
		// Unlike addFrameEntity, this does not repaint.
		model.getFrameEntities().remove(entity);
		updateFramePaneSize();
	}

	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * Description: 更新Frame面板的大小
	 */
	public void updateFramePaneSize() {
		List<OTaskbarModel> frameEntities = getModel().getFrameEntities();
		// The map is rebuilt from scratch, so removed entities lose their hit areas.
		model.getEntityAreas().clear();
		int entityWidth = model.getEntityWidth();
		int entityHeight = model.getEntityHeight();
		int margin = model.getMargin();
		int marginIn = model.getMarginIn();
		int x = margin;
		int y = margin;
		for (int i = 0; i < frameEntities.size(); i++) {
			Rectangle area = new Rectangle(x, y, entityWidth, entityHeight);
			model.getEntityAreas().put(frameEntities.get(i), area);
			// The last tile is followed by the outer margin and the others by marginIn. With two
			// tiles, margin 5, width 100 and marginIn 10: x goes 5 → 115 → 220, so the width is
			// 220. An empty list gives a width of just margin.
			if (i == frameEntities.size() - 1) {
				x = x + entityWidth + margin;
			} else {
				x = x + entityWidth + marginIn;
			}
		}
		int width = x;
		int height = entityHeight + 2 * margin;
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
	}

	/**
	 * Description: 根据鼠标位置选中FrameEntity
	 * 
	 * @param e
	 */
	public OTaskbarModel selectFrameEntity(MouseEvent e) {
		Point p = e.getPoint();
		Map<OTaskbarModel, Rectangle> map = model.getEntityAreas();
		Iterator<OTaskbarModel> iter = map.keySet().iterator();
		OTaskbarModel result = null;
		// Every entity's rollover flag is updated on each call. If areas overlap, the last one
		// iterated wins, and the iteration order depends on the map implementation.
		while (iter.hasNext()) {
			OTaskbarModel entity = iter.next();
			Rectangle area = map.get(entity);
			if (area.contains(p)) {
				result = entity;
				result.setRollover(true);
			} else {
				entity.setRollover(false);
			}
		}
		return result;
	}

	/**
	 * Description: 把所有的状态设置为不选中状态
	 */
	public void unrAll(int type) {
		List<OTaskbarModel> entitys = model.getFrameEntities();
		for (OTaskbarModel entity : entitys) {
			// Type 1 clears rollover and type 0 clears selection; any other value changes nothing.
			if (type == 1) {
				entity.setRollover(false);
			} else if (type == 0) {
				entity.setSelected(false);
			}
		}
	}

	/**
	 * Description: 单一选中给定的实体对象
	 */
	public void unrAllSelected(OTaskbarModel entity) {
		unrAll(0);
		entity.setSelected(true);
	}

	/**
	 * Description: 处理鼠标点击事件
	 * 
	 * @param event
	 */
	public int proceMouseClick(MouseEvent event) {
		// Returns -1 when no tile is hit; the hit-test also updates every rollover flag.
		OTaskbarModel entity = selectFrameEntity(event);
		if (entity == null) {
			return -1;
		}
		Rectangle rect = model.getEntityAreas().get(entity);
		Point p = event.getPoint();
		Rectangle cr = getCloseIconRectangle(rect);
		// The event's source becomes the hit entity, so code that later reads getSource gets the
		// model rather than this panel.
		event.setSource(entity);
		// A close-icon hit returns before the selection changes.
		if (cr.contains(p)) {
			return DordeniaBaseObjectEvent.KID_WINDOW_CLOSE;
		}
		unrAll(1);
		unrAllSelected(entity);
		return DordeniaBaseObjectEvent.KID_WINDOW_CLICK;
	}

	/**
	 * Description: 获取关闭图标所在的矩形
	 * 
	 * @param rect
	 */
	public Rectangle getCloseIconRectangle(Rectangle rect) {
		int width = model.getImageRectangleWidth();
		int height = model.getImageRectangleHeight();
		int marginX = model.getMarginX();
		int marginY = model.getMarginY();
		int entityHeight = model.getEntityHeight();
		int closeIconWidth = model.getCloseIconWidth();
		int closeIconHeight = model.getCloseIconHeight();
		// The icon is right-aligned to the image area and centred in the space below it. With
		// rect.y 0, image height 80, marginY 4, entityHeight 110 and icon height 16: y = 84 +
		// (110−4−80−16)/2 = 89, using integer division.
		int y = rect.y + height + marginY
				+ (entityHeight - marginY - height - closeIconHeight) / 2;
		Rectangle cr = new Rectangle(rect.x + width + marginX - closeIconWidth,
				y, closeIconWidth, closeIconHeight);
		return cr;
	}

	/**
	 * @return the iconOver
	 */
	public boolean isIconOver() {
		return iconOver;
	}

	/**
	 * @param iconOver
	 *            the iconOver to set
	 */
	public void setIconOver(boolean iconOver) {
		this.iconOver = iconOver;
	}

	/**
	 * Description: 根据实体大标移除指定对象
	 * 
	 * @param entId
	 */
	public void removeFrameEntity(String entId) {
		OTaskbarModel entity = null;
		List<OTaskbarModel> entities = model.getFrameEntities();
		// Only the first id match is removed, and entId must not be null. An unknown id leaves the
		// list and the size untouched.
		for (OTaskbarModel fe : entities) {
			if (entId.equals(fe.getId())) {
				entity = fe;
				break;
			}
		}
		if (entity != null) {
			entities.remove(entity);
			updateFramePaneSize();
		}
	}

	/**
	 * @return the iconPress
	 */
	public boolean isIconPress() {
		return iconPress;
	}

	/**
	 * @param iconPress
	 *            the iconPress to set
	 */
	public void setIconPress(boolean iconPress) {
		this.iconPress = iconPress;
	}
}
