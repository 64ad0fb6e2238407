/*
 * Paints table header cells as a sort arrow followed by the column title.
 * getTableCellRendererComponent reads the table's first sort key to pick the arrow icon. It also
 * flags whether this is the last column and stores the title text. paintComponent then fills an
 * optional background and draws a one- or two-line separator on the right edge, except on the last
 * column. After that it draws the arrow, vertically centred, and the text after it. Antialiasing
 * is switched on for the paint and set to off at its end.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;

/**
 * 表头渲染器
 * 负责渲染表头内容 ----（图标+文字）
 */
public class DetailTablelHeaderRenderer extends JLabel implements TableCellRenderer
{
	
	private UIAdapterUtil adapter;
	//-----------以下是表头的渲染属性----------
	private ImageIcon iconUpArrow; // 箭头朝上的图标
	private ImageIcon iconDownArrow; // 箭头朝下的图标
	/**
	 * Set per column on each configure call; null means no arrow is drawn and the text starts at
	 * textSpace.
	 */
	private ImageIcon iconCurArrow; // 当前箭头图标
	private String text; // 标题文本
	private Color textColor; // 文本颜色
	private Color bgColor;
	private Font textFont; // 文本字体
	private Color firstLineColor; // cell间的分隔线的第一条线颜色
	private Color secondLineColor; // cell间的分隔线的第二条线颜色
	private boolean paintSingleLine; // 是否画单线
	/**
	 * Used in paint as the top and bottom gap of the separator line, not as a horizontal offset.
	 */
	private int space; //上下间距
	private int textSpace; //左侧间距
	private boolean isLastCell; //最后一个单元格
	
	public DetailTablelHeaderRenderer(){
		super();
		setOpaque(false);
		initResouse();
	}
	
	/**
	 * 初始化资源属性
	 */
	private void initResouse(){
		adapter = UIAdapterUtil.getInstance();
		iconDownArrow = new ImageIcon(adapter.getGlobalImage("basic/widget/arrow/sort_desc_black.png")); 
		iconUpArrow = new ImageIcon(adapter.getGlobalImage("basic/widget/arrow/sort_asc_black.png")); 
				
		//字体
		textColor = Color.BLACK;
		textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		
		firstLineColor = adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
		secondLineColor = adapter.getGlobalColor("WHITE");
		paintSingleLine = false;
		
		//上下间距
		space = adapter.getGlobalBaseSize("SPACING");
		textSpace = adapter.getGlobalBaseSize("SPACING");
		isLastCell=false;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable _table, Object _value, boolean _isSelected, boolean _hasFocus, int _row,
			int _column)
	{
		
		//获取当前列的排序方式
		SortOrder order = DetailTablelHeaderRenderer.getColumnSortOrder(_table, _column);
		if( order != null){
			// SortOrder ordinals: 0 is ASCENDING and selects iconDownArrow, 1 is DESCENDING and
			// selects iconUpArrow, and UNSORTED gets no arrow.
			int sortType = order.ordinal();
			if(sortType == 0 ){
				iconCurArrow = iconDownArrow;
			}else if(sortType == 1 ){
				iconCurArrow = iconUpArrow;
			}else{
				iconCurArrow = null;
			}
		}else{
			iconCurArrow = null;
		}		
		
		//判断是否为最后一个表头
		if ( _column == (_table.getColumnModel().getColumnCount() -1)){
			isLastCell = true;
		}else{
			isLastCell = false;
		}
			
		text = (_value == null ? "" : _value.toString());
		
		return this;
	}

	
	@Override
	public void paintComponent(Graphics _g)
	{
		Graphics2D gd=(Graphics2D)_g;
		gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        
		if ( bgColor != null){
			gd.setColor(bgColor);        
			gd.fillRect(0, 0, getWidth(), getHeight());
		}
		
		int x = space;
		int y = 0;
		//只画右侧的边框
		if(isLastCell == false){
			if ( paintSingleLine){
				gd.setColor(firstLineColor);
				// In single-line mode only the darker line, two pixels in from the right edge, is
				// drawn.
				gd.drawLine(getWidth()-2, x, getWidth()-2, getHeight()-x);
			}else{
				gd.setColor(firstLineColor);
				gd.drawLine(getWidth()-2, x, getWidth()-2, getHeight()-x);
				
				// The second line, in secondLineColor, sits in the last pixel column next to the
				// first.
				gd.setColor(secondLineColor);
				gd.drawLine(getWidth()-1, x, getWidth()-1, getHeight()-x);
			}
		}
				
		//绘制排序箭头
		x = textSpace;
		if (iconCurArrow != null){
			Image image=iconCurArrow.getImage();
			// Centres the arrow: a header height of 24 with a 12 px image gives y = 6.
			y = (getHeight() - image.getHeight(this)) / 2;
			gd.drawImage(image, x, y, this);
			
			x += image.getWidth(this)+ adapter.getGlobalBaseSize("SPACING");
		}
		
		//绘制文本
		if (text != null){
			gd.setFont(textFont);
			gd.setColor(textColor);
			
			FontMetrics fm = gd.getFontMetrics();
			// Vertically centred baseline: height 24, font height 16 and ascent 12 give 4 + 12 =
			// 16.
			y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
			gd.drawString(text, x, y);
		}
		
		// Sets antialiasing to off rather than restoring the caller's earlier hint.
		gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
	}
	
	
	/**
	 * 获取表格的指定列的排序类型
	 */
	public static SortOrder getColumnSortOrder(JTable _table, int _col) {
		SortOrder sortOrder = null;
		// Returns null when there is no table or no row sorter, which the caller treats as no
		// arrow.
		if(_table == null || _table.getRowSorter() == null) return sortOrder;
		List<? extends  RowSorter.SortKey> sortKeys = _table.getRowSorter().getSortKeys();
		// Only the primary sort key counts, and its column is a model index, so the view column is
		// converted before comparing.
		if (sortKeys.size() > 0 && sortKeys.get(0).getColumn() == _table.convertColumnIndexToModel(_col)) {
			sortOrder = sortKeys.get(0).getSortOrder();
		}
		return sortOrder;
	}


	public ImageIcon getIconUpArrow()
	{
		return iconUpArrow;
	}


	public void setIconUpArrow(ImageIcon iconUpArrow)
	{
		this.iconUpArrow = iconUpArrow;
	}


	public ImageIcon getIconDownArrow()
	{
		return iconDownArrow;
	}


	public void setIconDownArrow(ImageIcon iconDownArrow)
	{
		this.iconDownArrow = iconDownArrow;
	}


	public ImageIcon getIconCurArrow()
	{
		return iconCurArrow;
	}


	public void setIconCurArrow(ImageIcon iconCurArrow)
	{
		this.iconCurArrow = iconCurArrow;
	}


	/**
	 * Overrides JLabel.setText and writes only this field, which paintComponent draws; the
	 * JLabel's own text is not updated here.
	 */
	public void setText(String text)
	{
		this.text = text;
	}


	public Color getTextColor()
	{
		return textColor;
	}


	public void setTextColor(Color textColor)
	{
		this.textColor = textColor;
	}


	public Font getTextFont()
	{
		return textFont;
	}


	public void setTextFont(Font textFont)
	{
		this.textFont = textFont;
	}


	public Color getFirstLineColor()
	{
		return firstLineColor;
	}


	public void setFirstLineColor(Color firstLineColor)
	{
		this.firstLineColor = firstLineColor;
	}


	public Color getSecondLineColor()
	{
		return secondLineColor;
	}


	public void setSecondLineColor(Color secondLineColor)
	{
		this.secondLineColor = secondLineColor;
	}


	public Color getBgColor()
	{
		return bgColor;
	}


	public void setBgColor(Color bgColor)
	{
		this.bgColor = bgColor;
	}


	public boolean isPaintSingleLine()
	{
		return paintSingleLine;
	}


	public void setPaintSingleLine(boolean paintSingleLine)
	{
		this.paintSingleLine = paintSingleLine;
	}


	public int getSpace()
	{
		return space;
	}


	public void setSpace(int space)
	{
		this.space = space;
	}


	public int getTextSpace()
	{
		return textSpace;
	}


	public void setTextSpace(int textSpace)
	{
		this.textSpace = textSpace;
	}



	
}
