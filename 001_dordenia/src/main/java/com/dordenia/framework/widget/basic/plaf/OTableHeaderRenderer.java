/*
 * Renders every header cell of an OTable with one shared JPanel. getTableCellRendererComponent
 * records the cell value, the header and whether the column is the rightmost, then returns this
 * panel. paintComponent reads those fields to fill the background, draw a column divider and show
 * either a checkbox or text. The chevron helpers and the filter hit test use the same cell
 * geometry, and inFilterArea relies on the header captured by an earlier render call.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.OTableHeader;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OTableHeaderRenderer extends JPanel implements TableCellRenderer {
	private OTable table;
	private OTableHeader tableHeader;
	private Object value;
	private boolean entered = false;
	public enum HeaderType{
		Boolean,
		String,
	}
	public enum SortType{
		Up, Down,
	}
	private boolean showSorter;
	private SortType sortType = SortType.Down;
	/**
	 * Font and background colour are read from the global settings once here, and paintComponent
	 * reuses them for every cell.
	 */
	public OTableHeaderRenderer(){
		showSorter = false;
		uIAdapterUtil = UIAdapterUtil.getInstance();
		setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		bgColor = uIAdapterUtil.getGlobalColor("TABLE_HEADER_BLUE");
		isLast = false;
	}
	private boolean showFilter;
	private boolean inFilter;
	private Color bgColor;
    private UIAdapterUtil uIAdapterUtil;
    /**
     * Pixel inset for the text margin, the checkbox corner and the sort arrow's top, read from the
     * global SPACING size when the renderer is built.
     */
    private int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
    private Boolean isLast;
    
    
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// All cells share this renderer, so these fields describe only the cell most recently
		// handed over and must be set before each paint.
		this.value = value;
		tableHeader = (OTableHeader) table.getTableHeader();
		// The rightmost column gets no divider: with 3 columns, column 2 gives 2 + 1 == 3 and sets
		// isLast.
		if(tableHeader.getColumnModel().getColumnCount() == column + 1)
			isLast = true;
		else
			isLast = false;

		return this;
	}
	
	@Override
	public void paintComponent(Graphics g){
		// + -- 背景绘制 ----------------------------------------- //
		int width = getWidth();
		int height = getHeight();
		
		// 1. 绘制背景画笔
		Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
		Area area = new Area(rect);
		OriPainter.fillAreaWithSingleColor(g, area, bgColor);
		// - -------------------------------------------------- //
		
		// + -- 绘制间隔线 ----------------------------------------- //
		rect = null;
		area = null;
		// The divider is a two-pixel pair at the right edge, dark at width-2 and white at width-1,
		// running from y 2 to height-4.
		if(!isLast){
			g.setColor(uIAdapterUtil.getGlobalColor("DEEP_BLUE"));
			g.drawLine(width-2, 2, width-2, height - 4);
			g.setColor(uIAdapterUtil.getGlobalColor("WHITE"));
			g.drawLine(width-1, 2, width-1, height - 4);
		}
		// - -------------------------------------------------- //
		
		rect = new Rectangle(space, 1, width - 2 * space, height - 2);
		area = new Area(rect);
		// 绘制值。
		if(getClassType(value).equals(Boolean.class)){
			// 得到复选框尺寸
			int cWidth = height - 2 * space;
			// A child Graphics translated to the box corner lets the box be drawn at 0,0. It is a
			// separate copy and is disposed after use.
			Graphics cg = g.create(space, space, cWidth, cWidth);
			Point ltCorner = new Point(0, 0);
			OriPainter.drawGradidentRoundRect(
					cg, 
					ltCorner, 
					cWidth, 6, 
					uIAdapterUtil.getGlobalColor("DEEP_BLUE"), 
					uIAdapterUtil.getGlobalColor("DEEP_BLUE"), 
					1.8f);
			// Only the text true ticks the box, and false leaves it empty.
			if(Boolean.valueOf(this.value.toString())){
				OriPainter.drawCheckMark(
						cg, 
						new Rectangle(ltCorner.x, ltCorner.y, cWidth, cWidth), 
						uIAdapterUtil.getGlobalColor("DEEP_BLUE"), 
						2.6f);
			}
			cg.dispose();
		}else if(getClassType(value).equals(String.class)){
			OriPainter.drawString(
					g, 
					getFont(), 
					area, 
					value.toString(), 
					uIAdapterUtil.getGlobalColor("BLACK"));
			if(showSorter){
				
			}
		}
		// 回收内存
		rect = null;
		area = null;
	}
	/**
	 * Draws a small chevron centred horizontally with its top at space. Each arm runs about 4
	 * pixels across and down, 4√2 at 45 degrees, and it points down for Down and up otherwise.
	 */
	public void drawSortArrow(Graphics g, Color clr, float lwidth, SortType type){
		GeneralPath path = new GeneralPath();
		double len = 4d * Math.sqrt(2d);
		int width = getWidth();
		int x = width / 2;
		if(type.equals(SortType.Down)){
			path.moveTo(x - (int)(len * Math.cos(Math.PI / 4)), space);
			path.lineTo(x, (int)(len * Math.sin(Math.PI / 4)) + space);
			path.lineTo(x + (int)(len * Math.cos(Math.PI / 4)), space);
		}else{
			path.moveTo(x - (int)(len * Math.cos(Math.PI / 4)), (int)(len * Math.sin(Math.PI / 4)) + space);
			path.lineTo(x, space);
			path.lineTo(x + (int)(len * Math.cos(Math.PI / 4)), (int)(len * Math.sin(Math.PI / 4)) + space);
		}
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setPaint(clr);
		g2d.setStroke(new BasicStroke(lwidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		g2d.draw(path);
		path = null;
	}
	/**
	 * Draws a downward chevron of the same size at mid-height, centred in the last fWidth pixels
	 * of the cell. fWidth is (int)(4√2) * 4 = 5 * 4 = 20, so the centre is 10 pixels from the
	 * right edge.
	 */
	public void drawFilterArrow(Graphics g, Color clr, float lwidth){
		GeneralPath path = new GeneralPath();
		double len = 4d * Math.sqrt(2d);
		int fWidth = (int) (4d * Math.sqrt(2d)) * 4;
		int x = getWidth() - fWidth / 2;
		path.moveTo(x - (int)(len * Math.cos(Math.PI / 4)), getHeight() / 2);
		path.lineTo(x, (int)(len * Math.sin(Math.PI / 4)) + getHeight() / 2);
		path.lineTo(x + (int)(len * Math.cos(Math.PI / 4)), getHeight() / 2);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setPaint(clr);
		g2d.setStroke(new BasicStroke(lwidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		g2d.draw(path);
		path = null;
	}
	/**
	 * Classifies by text alone: exactly true or false, case-sensitive, gives Boolean.class and
	 * anything else gives String.class, so a String holding true is also drawn as a checkbox.
	 */
	public Class getClassType(Object value){
		if(value.toString().equals("false")
				|| value.toString().equals("true")){
			return Boolean.class;
		}
		return String.class;
	}
	/**
	 * 判定这个点是否在筛选的通道内。这个是针对鼠标的pressed消息和hover消息。
	 */
	public boolean inFilterArea(Point point, int index){
		// This is the same 20-pixel strip that drawFilterArrow uses, measured here in header
		// coordinates.
		int fWidth = (int) (4d * Math.sqrt(2d)) * 4;
		int x = 0;
		// Summing the widths of columns 0 to index gives the right edge of that column, e.g.
		// widths 100 and 80 with index 1 give x = 180 and a strip from 160 to 180 over the full
		// header height.
		for(int i = 0; i <= index; i ++){
			// tableHeader is set only by getTableCellRendererComponent, so at least one cell must
			// have been rendered first.
			TableColumn column = tableHeader.getColumnModel().getColumn(i);
			x += column.getWidth();
		}
		Rectangle filterRect = new Rectangle(x - fWidth, 0, fWidth, tableHeader.getHeight());
		return filterRect.contains(point);
	}
	
	/*---------------------------------------------
	 * getters & setters
	---------------------------------------------*/
	public boolean isShowSorter() {
		return showSorter;
	}
	public void setShowSorter(boolean showSorter) {
		this.showSorter = showSorter;
	}
	public SortType getSortType() {
		return sortType;
	}
	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}
	public boolean isShowFilter() {
		return showFilter;
	}
	public void setShowFilter(boolean showFilter) {
		this.showFilter = showFilter;
	}
	public boolean isEntered() {
		return entered;
	}
	public void setEntered(boolean entered) {
		this.entered = entered;
	}
	public boolean isInFilter() {
		return inFilter;
	}
	public void setInFilter(boolean inFilter) {
		this.inFilter = inFilter;
	}
}
