/*
 * Supplies colors and two small hit areas for an info list panel: a minus block and a plus block
 * placed from the SPACING base size. calLocations must run before the block getters return
 * anything but null, and it rebuilds both blocks on each call. BaseBlock is an inner class so its
 * hover, pressed and disabled setters can notify the enclosing model's listeners through
 * fireStateChanged.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

public class OInfoListPanelModel extends OBaseModel {

	/**
	 * 基础功能区域
	 * 
	 */
	public class BaseBlock {

		private Rectangle rect = new Rectangle(0, 0, 0, 0);

		private boolean hover = false;
		private boolean pressed = false;
		private boolean selected = false;
		private boolean visible = true;
		private boolean disabled = false;
		private boolean active = true;

		/**
		 * Only moves the rectangle; no state change is fired.
		 */
		public void setBlockBounds(int x, int y, int width, int height) {
			rect.setBounds(x, y, width, height);
		}

		public boolean isHover() {
			return hover;
		}

		public void setHover(boolean hover) {
			this.hover = hover;

			fireStateChanged();
		}

		public boolean isPressed() {
			return pressed;
		}

		public void setPressed(boolean pressed) {
			this.pressed = pressed;

			fireStateChanged();
		}

		public boolean contains(Point pt) {
			return rect.contains(pt);
		}

		public boolean isSelected() {
			return selected;
		}

		/**
		 * Unlike hover, pressed and disabled, this setter and those for visible and active change
		 * the flag without firing a state change.
		 */
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean isDisabled() {
			return disabled;
		}

		public void setDisabled(boolean disabled) {
			this.disabled = disabled;
			fireStateChanged();
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public Rectangle getRect() {
			return rect;
		}

	}

	/**
	 * 变化区域加号或者减号区域对象
	 */
	public class ChangeAreaBlock extends BaseBlock {

		/** 是否为加号区域 */
		private boolean isPlus;

		public ChangeAreaBlock(boolean isPlus) {
			super();
			this.isPlus = isPlus;
		}

		public boolean isIsPlus() {
			return isPlus;
		}
	}

	/** 属性适配器 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/** 默认的间隔(基准尺寸) */
	private int space = adapter.getGlobalBaseSize("SPACING");

	/** 未被激活状态的标题正常模式下的字体颜色 */
	private Color itemNonActiveTitleNormalColor;
	/** 变化区域 */
	private ChangeAreaBlock lChangeBlock;
	private ChangeAreaBlock rChangeBlock;
	/** 项条目在被选中(激活)状态下的背景色 */
	private Color itemSelectedBackColor;

	/**
	 * 构造器
	 */
	public OInfoListPanelModel() {
		itemNonActiveTitleNormalColor = adapter
				.getGlobalColor("DATETIME_DISABLED_LIGHT_GRAY");
		itemSelectedBackColor = adapter.getGlobalColor("LIGHT_BLUE");
	}

	/**
	 * 计算相关位置区域
	 * 
	 * @param width
	 * @param height
	 */
	public void calLocations(int width, int height) {
		int x = 0;
		int y = 2 * space;

		// Example with space 4 and width 200: y is 8, the plus block sits at x 164 (200 - 12 - 24)
		// sized 12 by 24, and the minus block at x 140, leaving a 12 pixel gap between them and 24
		// pixels at the right edge.
		x = width - 3 * space - 6 * space;
		// New block objects replace the old ones, so hover or pressed state and references taken
		// earlier from the getters are lost after each relayout.
		rChangeBlock = new ChangeAreaBlock(true);
		rChangeBlock.setBlockBounds(x, y, 3 * space, 6 * space);

		x = x - 3 * space - 3 * space;
		lChangeBlock = new ChangeAreaBlock(false);
		lChangeBlock.setBlockBounds(x, y, 3 * space, 6 * space);
	}

	public UIAdapterUtil getAdapter() {
		return adapter;
	}

	public void setAdapter(UIAdapterUtil adapter) {
		this.adapter = adapter;
	}

	public Color getItemNonActiveTitleNormalColor() {
		return itemNonActiveTitleNormalColor;
	}

	public void setItemNonActiveTitleNormalColor(
			Color itemNonActiveTitleNormalColor) {
		this.itemNonActiveTitleNormalColor = itemNonActiveTitleNormalColor;
	}

	public ChangeAreaBlock getlChangeBlock() {
		return lChangeBlock;
	}

	public void setlChangeBlock(ChangeAreaBlock lChangeBlock) {
		this.lChangeBlock = lChangeBlock;
	}

	public ChangeAreaBlock getrChangeBlock() {
		return rChangeBlock;
	}

	public void setrChangeBlock(ChangeAreaBlock rChangeBlock) {
		this.rChangeBlock = rChangeBlock;
	}

	public Color getItemSelectedBackColor() {
		return itemSelectedBackColor;
	}

	public void setItemSelectedBackColor(Color itemSelectedBackColor) {
		this.itemSelectedBackColor = itemSelectedBackColor;
	}

	public int getSpace() {
		return space;
	}

	/**
	 * space is read from SPACING once when the model is created; a new value here only affects
	 * later calLocations calls.
	 */
	public void setSpace(int space) {
		this.space = space;
	}

}
