/*
 * One panel instance paints every list row: getListCellRendererComponent picks the row's colors
 * and stores its text, then paint draws that text centered in the row. Separator rows get a new
 * JSeparator instead. As a mouse listener on the list, it also commits presses on selectable rows
 * to the editor and tracks the hovered row. It keeps the last committed row in currentItem and the
 * hovered row and its index in currentHover and indexHover.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * @ClassName: DateTimeItemListCellRenderer
 * @Description:下拉列表项渲染器
 * 
 */
public class DateTimeItemListCellRenderer extends JPanel implements ListCellRenderer, 
                                                   MouseListener, MouseMotionListener {
	//列表项正常背景色
	private Color itemNormalBackColor =UIAdapterUtil.getInstance().getGlobalColor("WHITE");
	//列表项选中背景色
	private Color itemSelectedBackColor =UIAdapterUtil.getInstance().getGlobalColor("WHITE");
	//列表项悬停背景色
	private Color itemHoverBackColor = UIAdapterUtil.getInstance().getGlobalColor("LIGHT_BLUE");
	//列表项不可选择背景色
	private Color itemNoAvailableBackColor =UIAdapterUtil.getInstance().getGlobalColor("WHITE");
	//正常字体颜色
	private Color itemTextNormalColor=UIAdapterUtil.getInstance().getGlobalColor("BLACK");
	//选中字体颜色
	private Color itemTextSelectedColor =UIAdapterUtil.getInstance().getGlobalColor("BACKGROUND_BLUE");
	//悬停字体颜色
	private Color itemTextHoverColor=UIAdapterUtil.getInstance().getGlobalColor("BLACK");
	//列表项不可选择字体颜色
	private Color itemTextNoAvailableColor=UIAdapterUtil.getInstance().getGlobalColor("TEXT_LIGHT_GRAY");
	
	//绘制字符串起始x坐标
	private int offsetX;
	//绘制字符串起始y坐标
	private int offsetY;
	//滚动条的宽度
	private int scrollBarWidth;
	
	//字体
	private Font itemFont=UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT");

	//当前被选中的项
	private Object currentItem;
	
	//即将绘制的字符串
	private String item;
	
	//鼠标移动时所悬停的项
	private Object currentHover;    
	
	//鼠标悬停项的位置
	private int indexHover;
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// Only DateTimeItemListCell values are rendered; any other value yields null.
		if(value instanceof DateTimeItemListCell){			
			// currentItem is seeded once from the list's selection, so mousePressed has a row to
			// restore after a press on a disabled row.
			if(currentItem==null){
				currentItem=(DateTimeItemListCell)list.getSelectedValue();
			}
			DateTimeItemListCell cell=(DateTimeItemListCell)value;
			// The text is kept in a field because paint reads it; this works since the list paints
			// the returned component right after this call for the same row.
			item=cell.getShowText();			
			if(cell.isLineEnabled()){
				// A separator row returns a fresh JSeparator, so none of this panel's colors or
				// text apply to it.
				return new JSeparator(SwingConstants.HORIZONTAL);
			}
			// Precedence is disabled, then hover, then selected, then normal; a hovered selected
			// row shows hover colors.
			if(!cell.isSelectEnabled()){
				setBackground(getItemNoAvailableBackColor());
				setForeground(getItemTextNoAvailableColor());
			}else if(cell.isIsHover()){
				setBackground(getItemHoverBackColor());
				setForeground(getItemTextHoverColor());
			}else if(cell.isIsSelected()){
				setBackground(getItemSelectedBackColor());
				setForeground(getItemTextSelectedColor());
			}else{
				setBackground(getItemNormalBackColor());
				setForeground(getItemTextNormalColor());
			}
			return this;
		}
		return null;
	}
	
	@Override
	public void paint(Graphics g) {
		// super.paint fills the background chosen in getListCellRendererComponent before the text
		// goes on top.
		super.paint(g);
		FontMetrics ft=g.getFontMetrics(itemFont);
		//计算横坐标
		offsetX=(getWidth()-getScrollBarWidth()-ft.stringWidth(item))/2;
		// Example: width 120, scroll bar 10, text 40 gives (120-10-40)/2 = 35; text wider than the
		// space would go negative and is pinned to 0.
		if(offsetX<0){
			offsetX=0;
		}
		//计算纵坐标
		offsetY=getHeight()-(getHeight()-ft.getHeight())/2-1;
		// Baseline example: row height 30, font height 16 gives 30 - 7 - 1 = 22.
		if(offsetY<0){
			offsetY=0;
		}
		Graphics2D g2d=(Graphics2D)g;
		g2d.setFont(itemFont);
		g2d.setColor(getForeground());
		// The foreground set in getListCellRendererComponent colors the text.
		OriPainter.drawString(g2d, item, offsetX, offsetY);
	}

	public Color getItemNormalBackColor() {
		return itemNormalBackColor;
	}

	public void setItemNormalBackColor(Color itemNormalBackColor) {
		this.itemNormalBackColor = itemNormalBackColor;
	}

	public Color getItemSelectedBackColor() {
		return itemSelectedBackColor;
	}

	public void setItemSelectedBackColor(Color itemSelectedBackColor) {
		this.itemSelectedBackColor = itemSelectedBackColor;
	}

	public Color getItemHoverBackColor() {
		return itemHoverBackColor;
	}

	public void setItemHoverBackColor(Color itemHoverBackColor) {
		this.itemHoverBackColor = itemHoverBackColor;
	}

	public Color getItemTextNormalColor() {
		return itemTextNormalColor;
	}

	public void setItemTextNormalColor(Color itemTextNormalColor) {
		this.itemTextNormalColor = itemTextNormalColor;
	}

	public Color getItemTextSelectedColor() {
		return itemTextSelectedColor;
	}

	public void setItemTextSelectedColor(Color itemTextSelectedColor) {
		this.itemTextSelectedColor = itemTextSelectedColor;
	}

	public Color getItemTextHoverColor() {
		return itemTextHoverColor;
	}

	public void setItemTextHoverColor(Color itemTextHoverColor) {
		this.itemTextHoverColor = itemTextHoverColor;
	}

	public Color getItemNoAvailableBackColor() {
		return itemNoAvailableBackColor;
	}

	public void setItemNoAvailableBackColor(Color itemNoAvailableBackColor) {
		this.itemNoAvailableBackColor = itemNoAvailableBackColor;
	}

	public Color getItemTextNoAvailableColor() {
		return itemTextNoAvailableColor;
	}

	public void setItemTextNoAvailableColor(Color itemTextNoAvailableColor) {
		this.itemTextNoAvailableColor = itemTextNoAvailableColor;
	}

	public int getScrollBarWidth() {
		return scrollBarWidth;
	}

	public void setScrollBarWidth(int scrollBarWidth) {
		// The editor's init sets this from its UI's scroll bar width.
		this.scrollBarWidth = scrollBarWidth;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		JList list=(JList)e.getSource();
		Component parent=list.getParent();
		// Climbs from the list through its enclosing containers until it reaches the editor.
		while(!(parent instanceof DateTimeItemEditor)){
			parent=parent.getParent(); 
		}		
		DateTimeItemEditor itemEditor=(DateTimeItemEditor)parent;
		DateTimeItemListCell selectObject=(DateTimeItemListCell)list.getSelectedValue();
		// A selectable, non-separator row is committed to the editor and remembered; "hide" then
		// lets the controller's mousePressed close the list.
		if(selectObject.isSelectEnabled()&&!selectObject.isLineEnabled()){
			itemEditor.setSelectedItem(selectObject);
			selectObject=itemEditor.getSelectedItem();
			currentItem=selectObject;
			list.setName("hide");
		}else{
			// Any other row puts the list back on the last committed row and leaves the name
			// "show" so the list stays open.
			itemEditor.setSelectedItem((DateTimeItemListCell)currentItem);
			list.setName("show");
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		JList list=(JList)e.getSource();
		// The index is the row nearest the point, so a point below the last row maps to the last
		// row.
		int index=list.locationToIndex(e.getPoint());
		DateTimeItemListCell cell=(DateTimeItemListCell)list.getModel().getElementAt(index);
		
		// Hand cursor over selectable rows, default cursor elsewhere.
		if(cell.isSelectEnabled()){
			list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}else{
			list.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
		// The first move seeds the tracker with the current row.
		if(currentHover==null){
			currentHover=cell;
			indexHover=index;
		}
		//仍在同一项上则标记悬停并重绘该项，否则清除上一悬停项的状态并重绘
		if(currentHover.equals(cell)){
			cell.setIsHover(true);	
			Rectangle rect=list.getCellBounds(index, index);
			list.repaint(rect);
		}else{
			((DateTimeItemListCell)currentHover).setIsHover(false);
			Rectangle rect=list.getCellBounds(indexHover, indexHover);
			list.repaint(rect);
		}
		// Recorded after the branch, so when the pointer moves from row 2 to row 3, the first
		// event clears row 2 and row 3 is marked only on the next event inside it.
		currentHover=cell;
		indexHover=index;
	}
}
