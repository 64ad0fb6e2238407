/*
 * Declares what an element in a block layout must support: absolute location, drawing, mouse event
 * handling, occupied size and layout direction. It also covers expanding and collapsing, showing
 * and hiding, and editing through an attached additional editor. Each element exposes its
 * container and the column adjustment model it belongs to, so layout code can move, size and
 * redraw elements through this interface alone.
 */
package com.dordenia.framework.widget.basic.element;

import com.dordenia.framework.widget.basic.event.MouseEventExtend;
import com.dordenia.framework.widget.basic.model.OElementColAdjustModel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Block布局中的原件实现
 */
public interface BlockElement {
	
	/**
	 * Direction in which the element lays out its content, as returned by getLayoutDirection.
	 */
	public enum LayoutDirection {HORIZONTAL, VERTICAL};
	/**
	 *  获取当前原件的绝对左上角坐标
	 * @return
	 */
	public Point getLocation();	
	/**
	 * 设置当前原件的绝对左上角坐标
	 * @param location
	 */
	public void setLocation(Point location);
	public Long getUniLocation();
	public void draw(Graphics2D g2d);
	public BlockElement procMouseEvent(MouseEvent e,int offset, MouseEventExtend otherInfo,boolean procedArea);	
	/**
	 * 获取当前元件所占据的大小
	 * @return
	 */
	public Dimension getBlockArea();
	/**
	 * 获取该布局的对齐方向
	 * @return
	 */
	public LayoutDirection getLayoutDirection();	
	public Boolean isMouseOver();
	public void setMouseOver(Boolean transOrOver);
	/**
	 * 获取当前原件对应的模型数据
	 * @return
	 */
	public OElementColAdjustModel getAttachedModel();	
	/**
	 * 是否需要展开
	 * @return
	 */
	public Boolean isExpanded();
	public int getExpandedSize();
	public void appendOrCollapse();	
	public void setMousePoint(Point point);
	public void adjustLocation(int offset);
	public void resetFuncs();
	public Container getContainer();
	public Boolean canEditing();
	public BlockEleAdditionEditor getAddEditor();
	public void setAddEditor(BlockEleAdditionEditor additionEditor);	
	public void stopEdit();
	public Boolean startEdit(int additionEditorStyle);
	public Boolean editorHasFocus(int additionEditorStyle, Point offsetPoint);
	public void showOrHide(Boolean isexpand,int ofset);
	public Boolean isHide();
	public void setHide();	

}
