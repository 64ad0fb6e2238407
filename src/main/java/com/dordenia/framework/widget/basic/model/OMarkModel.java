/*
 * Holds a list of mark labels plus the font, colours, spacing, border size and delete icon used to
 * draw them. Each MarkBean is an inner instance tied to this model and carries a name, a hover
 * flag, and rectangles for the whole mark, its delete button and its name text. Replacing or
 * appending labels, changing the delete image or background colour, and toggling a bean's hover
 * all call fireStateChanged; the other setters only store values.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签模型类
 *
 */
public class OMarkModel extends OBaseModel{
	
	/**
	 * Starts empty. The list overload of setListMarkLabel stores the given reference without
	 * copying.
	 */
	private List<MarkBean> listMarkLabel;
	private Font txtFont;
	private Color txtColor;
	private Color titleColor;
	private Color labelColor;
	private int borderSize;
	private int space;
	private Color backGroundColor;
	private BufferedImage delImage;
	
	private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
	
	public OMarkModel(){
		listMarkLabel = new ArrayList<MarkBean>();
		// 初始化常量
		txtFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		txtColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		// The cast requires the theme image to be a BufferedImage.
		delImage = (BufferedImage) uIAdapterUtil.getGlobalImage("/basic/widget/delete.png");	//删除图标
		backGroundColor = uIAdapterUtil.getGlobalColor("WHITE_PER4");
		titleColor = uIAdapterUtil.getGlobalColor("WHITE");
		labelColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
	}

	public Font getTxtFont() {
		return txtFont;
	}

	public void setTxtFont(Font txtFont) {
		this.txtFont = txtFont;
	}

	public Color getTxtColor() {
		return txtColor;
	}

	public void setTxtColor(Color txtColor) {
		this.txtColor = txtColor;
	}

	public int getBorderSize() {
		return borderSize;
	}

	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}
	
	
	public List<MarkBean> getListMarkLabel() {
		return listMarkLabel;
	}

	public void setListMarkLabel(List<MarkBean> listMarkLabel) {
		this.listMarkLabel = listMarkLabel;
		fireStateChanged();
	}

	/**
	 * This overload appends one bean to the current list instead of replacing it, and a null bean
	 * is appended as well.
	 */
	public void setListMarkLabel(MarkBean bean) {
		listMarkLabel.add(bean);
		fireStateChanged();
	}
	
	/**
	 * MarkBean is a non-static inner class, so outside callers create beans through this model.
	 * Each bean's hover changes then fire this model's events.
	 */
	public MarkBean createMarkBean(){
		return new MarkBean();
	}

	public BufferedImage getDelImage() {
		return delImage;
	}

	public void setDelImage(BufferedImage delImage) {
		this.delImage = delImage;
		fireStateChanged();
	}

	public Color getBackGroundColor() {
		return backGroundColor;
	}

	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
		fireStateChanged();
	}
	
	
	public Color getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(Color titleColor) {
		this.titleColor = titleColor;
	}

	public Color getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}

	/**
	 * 标签bean
	 *
	 */
	public class MarkBean{
		private String MarkLabelName;
		private boolean hover ;
		private Rectangle markRect;
		private Rectangle delRect;
		private Rectangle nameRect;
		/**
		 * The rectangles start empty, so they contain no point until their setters give them a
		 * size.
		 */
		public MarkBean(){
			hover = false;
			markRect = new Rectangle(0,0,0,0);
			delRect = new Rectangle(0,0,0,0);
			nameRect = new Rectangle(0,0,0,0);
			
		}
		public String getMarkLabelName() {
			return MarkLabelName;
		}

		public void setMarkLabelName(String MarkLabelName) {
			this.MarkLabelName = MarkLabelName;
		}

		public Rectangle getMarkRect() {
			return markRect;
		}

		/**
		 * setBounds changes the existing Rectangle, so references already taken from getMarkRect
		 * see the new bounds.
		 */
		public void setMarkRect(int x, int y, int width, int height) {
			this.markRect.setBounds(x, y, width, height);
		}

		public Rectangle getDelRect() {
			return delRect;
		}

		public void setDelRect(int x, int y, int width, int height) {
			this.delRect.setBounds(x, y, width, height);
		}

		public Rectangle getNameRect() {
			return nameRect;
		}

		public void setNameRect(int x, int y, int width, int height) {
			this.nameRect.setBounds(x, y, width, height);
		}

		public boolean isHover() {
			return hover;
		}

		/**
		 * Fires the enclosing model's change event even when the value is unchanged.
		 */
		public void setHover(boolean hover) {
			this.hover = hover;
			fireStateChanged();
		}
		
	}

}
