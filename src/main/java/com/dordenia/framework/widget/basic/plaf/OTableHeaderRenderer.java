/*
 * Renders table header cells. getTableCellRendererComponent stores the header value and whether
 * this is the last column of the header's column model. paintComponent fills the background, draws
 * a two-tone divider on every column except the last, then draws a check box when the value's text
 * is "true" or "false", and the title text otherwise. The OTableHeader captured during rendering
 * is later used by inFilterArea to find a column's filter zone, so that method needs a render call
 * first. drawSortArrow and drawFilterArrow stroke small chevrons built from a 4·√2 side length.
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

/**
 * 表格头部渲染器
 *
 */
public class OTableHeaderRenderer extends JPanel implements TableCellRenderer
{
	private OTable table;
	/**
	 * This is set on each render call by casting the table's header, so the table must use an
	 * OTableHeader; inFilterArea reads it.
	 */
	private OTableHeader tableHeader;
	/**
	 * 值
	 */
	private Object value;
	/**
	 * 鼠标是否进入
	 */
	private boolean entered = false;

	/**
	 * 列类型
	 * 
	 *
	 */
	public enum HeaderType
	{
		// 布尔
		Boolean,
		// 字符串型
		String;
	}

	/**
	 * 排序类型
	 * 
	 *
	 */
	public enum SortType
	{
		// 正序
		Up,
		// 倒序
		Down;
	}

	/**
	 * 是否显示排序
	 */
	private boolean showSorter = false;

	/**
	 * 排序类型
	 */
	private SortType sortType = SortType.Down;

	/**
	 * 是否显示过滤
	 */
	private boolean showFilter;

	/**
	 * 是否启用过滤
	 */
	private boolean inFilter;

	/**
	 * 背景色
	 */
	private Color bgColor;

	/**
	 * 分隔线暗色
	 */
	private Color lineColorF;
	/**
	 * 分隔线亮色
	 */
	private Color lineColor;

	private UIAdapterUtil uIAdapterUtil;

	/**
	 * 空白
	 */
	private int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");

	/**
	 * 是否最后一列
	 */
	private Boolean isLast;

	/**
	 * 标题对齐方式，0为居中
	 */
	private int textAlign;

	/**
	 * 标题的字体颜色
	 */
	private Color textColor;

	public OTableHeaderRenderer()
	{
		uIAdapterUtil = UIAdapterUtil.getInstance();
		setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		bgColor = uIAdapterUtil.getGlobalColor("TABLE_HEADER_BLUE");
		lineColorF = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		lineColor = uIAdapterUtil.getGlobalColor("WHITE");
		isLast = false;
		// The default 2 is not 0, so titles are not centred unless setTextAlign(0) is called.
		textAlign = 2;
		textColor = uIAdapterUtil.getGlobalColor("BLACK");

	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		this.value = value;
		tableHeader = (OTableHeader) table.getTableHeader();
		// The last column is found by count: in a 4-column model, column 3 gives 3 + 1 == 4, so
		// only that column skips the divider.
		if (tableHeader.getColumnModel().getColumnCount() == column + 1)
		{
			isLast = true;
		}
		else
		{
			isLast = false;
		}
		return this;
	}

	public void paintComponent(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		// 填充背景
		Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
		Area area = new Area(rect);
		OriPainter.fillAreaWithSingleColor(g, area, bgColor);
		rect = null;
		area = null;
		// 分隔线
		if (!isLast)
		{
			g.setColor(lineColorF);
			// Two adjacent 1 px lines, dark at width - 2 and light at width - 1, make a raised
			// divider from y 2 to height - 4.
			g.drawLine(width - 2, 2, width - 2, height - 4);
			g.setColor(lineColor);
			g.drawLine(width - 1, 2, width - 1, height - 4);
		}
		// 文字宽度
		int conW = width;
		// Padding is removed only when the cell is wider than twice the spacing: width 120 with
		// space 8 gives conW 104, while width 10 keeps conW 10.
		if (width > 2 * space)
		{
			conW = width - 2 * space;
		}
		// 文字区域
		rect = new Rectangle(space, 1, conW, height - 2);
		area = new Area(rect);
		// The header value must not be null, because getClassType calls toString on it. The branch
		// is chosen by the text, not by the value's real type.
		if (getClassType(value).equals(Boolean.class))
		{
			// 圆区
			int cWidth = height - 2 * space;
			// Drawing through a child Graphics placed at the box origin lets the outline and check
			// mark use local coordinates from (0, 0). It is disposed straight after.
			Graphics cg = g.create(space, space, cWidth, cWidth);
			Point ltCorner = new Point(0, 0);
			OriPainter.drawGradidentRoundRect(cg, ltCorner, cWidth, 6, uIAdapterUtil.getGlobalColor("DEEP_BLUE"), uIAdapterUtil.getGlobalColor("DEEP_BLUE"), 1.8f);
			// Only text equal to "true", ignoring case, adds the check mark, so a "false" header
			// draws an empty box.
			if (Boolean.valueOf(value.toString()))
			{
				OriPainter.drawCheckMark(cg, new Rectangle(ltCorner.x, ltCorner.y, cWidth, cWidth), uIAdapterUtil.getGlobalColor("DEEP_BLUE"), 2.6f);
			}
			cg.dispose();
		}
		else if (getClassType(value).equals(String.class))
		{
			// 标题在中间时候
			if (textAlign == 0)
			{
				int valueW = uIAdapterUtil.getStringW(getFont(), value.toString());
				// Centring applies only when the measured text is narrower than the padded area.
				// Longer titles use drawString, as in the non-centred case.
				if (valueW < area.getBounds().width)
				{
					OriPainter.drawStringInAreaCenter(g, area, value.toString(), getFont(), textColor);
				}
				else
				{
					OriPainter.drawString(g, getFont(), area, value.toString(), textColor);
				}
			}
			else
			{
				OriPainter.drawString(g, getFont(), area, value.toString(), textColor);
			}
			if (showSorter)
			{
			}
		}
		rect = null;
		area = null;
	}

	/**
	 * 绘制排序箭头
	 * 
	 * @param g
	 * @param clr   箭头线条颜色
	 * @param lwidth 箭头线条宽度
	 * @param type 箭头类型
	 */
	public void drawSortArrow(Graphics g, Color clr, float lwidth, SortType type)
	{
		GeneralPath path = new GeneralPath();
		// 边长
		double len = 4 * Math.sqrt(2);
		// 宽
		int width = getWidth();
		// X
		int x = width / 2;
		// len·cos(π/4) and len·sin(π/4) are about 4, so each arm spans roughly 4 px across and
		// down. The arrow is centred at width / 2 and starts space pixels from the top. Down puts
		// the apex at the bottom; any other type puts it at the top.
		if (type.equals(SortType.Down))
		{
			// 左上顶点
			path.moveTo(x - ((int) (len * Math.cos(Math.PI / 4))), space);
			// 底点
			path.lineTo(x, ((int) (len * Math.sin(Math.PI / 4))) + space);
			// 右上顶点
			path.lineTo(x + ((int) (len * Math.cos(Math.PI / 4))), space);
		}
		else
		{
			// 左下顶点
			path.moveTo(x - ((int) (len * Math.cos(Math.PI / 4))), ((int) (len * Math.sin(Math.PI / 4))) + space);
			// 上点
			path.lineTo(x, space);
			// 右下顶点
			path.lineTo(x + ((int) (len * Math.cos(Math.PI / 4))), ((int) (len * Math.sin(Math.PI / 4))) + space);
		}
		//绘制面板设置为画刷
		Graphics2D g2d = (Graphics2D) g;
		//设置抗锯齿
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		//设置画刷颜色
		g2d.setPaint(clr);
		//设置画刷样式
		g2d.setStroke(new BasicStroke(lwidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		//绘制箭头
		g2d.draw(path);
		// The antialiasing hint, paint and stroke set above stay on the caller's Graphics after
		// this returns.
		path = null;
	}

	/**
	 * 绘制漏斗箭头
	 * 
	 * @param g
	 * @param clr 线条颜色
	 * @param lwidth 线条宽度
	 */
	public void drawFilterArrow(Graphics g, Color clr, float lwidth)
	{
		// fWidth below is (int)(4√2) * 4 = 5 * 4 = 20, so the chevron is centred at width - 10 and
		// hangs down from the vertical midpoint. Its arms are the same length as the sort arrow's.
		GeneralPath path = new GeneralPath();
		// 边长
		double len = 4 * Math.sqrt(2);
		// 底点宽
		int fWidth = ((int) (4 * Math.sqrt(2))) * 4;
		// X
		int x = getWidth() - fWidth / 2;
		// 左尖
		path.moveTo(x - ((int) (len * Math.cos(Math.PI / 4))), getHeight() / 2);

		path.lineTo(x, ((int) (len * Math.sin(Math.PI / 4))) + getHeight() / 2);

		path.lineTo(x + ((int) (len * Math.cos(Math.PI / 4))), getHeight() / 2);

		// 绘制面板设置为画刷
		Graphics2D g2d = (Graphics2D) g;
		// 设置抗锯齿
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// 设置画刷颜色
		g2d.setPaint(clr);
		// 设置画刷样式
		g2d.setStroke(new BasicStroke(lwidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		// 绘制箭头
		g2d.draw(path);
		path = null;
	}

	/**
	 * 获取值对应的字段类型
	 * 
	 * @param value
	 */
	public Class getClassType(Object value)
	{
		// Classification uses the text only. Boolean true and false, and the strings "true" and
		// "false", map to Boolean. "True" or any other text maps to String.
		if (value.toString().equals("false") || value.toString().equals("true"))
		{
			return Boolean.class;
		}
		return String.class;
	}

	/**
	 * 鼠标是否在过滤区域
	 * 
	 * @param point
	 * @param index
	 * @return 是否在过滤区域内
	 */
	public boolean inFilterArea(Point point, int index)
	{
		// 底点宽
		int fWidth = ((int) (4 * Math.sqrt(2))) * 4;
		// x adds up the widths of columns 0 through index, which gives that column's right edge.
		// The filter zone is the last 20 px before it, across the header height. Widths 100 and 80
		// with index 1 give x 180 and a zone from 160 to 180. tableHeader must already be set by a
		// render call.
		int x = 0;
		for (int i = 0; i <= index; i++)
		{
			TableColumn column = tableHeader.getColumnModel().getColumn(i);
			x = x + column.getWidth();
		}
		Rectangle filterRect = new Rectangle(x - fWidth, 0, fWidth, tableHeader.getHeight());
		return filterRect.contains(point);
	}

	public boolean isShowSorter()
	{
		return showSorter;
	}

	public void setShowSorter(boolean showSorter)
	{
		this.showSorter = showSorter;
	}

	public SortType getSortType()
	{
		return sortType;
	}

	public void setSortType(SortType sortType)
	{
		this.sortType = sortType;
	}

	public boolean isShowFilter()
	{
		return showFilter;
	}

	public void setShowFilter(boolean showFilter)
	{
		this.showFilter = showFilter;
	}

	public boolean isEntered()
	{
		return entered;
	}

	public void setEntered(boolean entered)
	{
		this.entered = entered;
	}

	public boolean isInFilter()
	{
		return inFilter;
	}

	public void setInFilter(boolean inFilter)
	{
		this.inFilter = inFilter;
	}

	public Color getBgColor()
	{
		return bgColor;
	}

	public void setBgColor(Color bgColor)
	{
		this.bgColor = bgColor;
	}

	public Color getLineColor()
	{
		return lineColor;
	}

	public void setLineColor(Color lineColor)
	{
		this.lineColor = lineColor;
	}

	public int getTextAlign()
	{
		return textAlign;
	}

	/**
	 * Only 0 turns on centring in paintComponent; any other value draws the title through
	 * drawString.
	 */
	public void setTextAlign(int textAlign)
	{
		this.textAlign = textAlign;
	}

	public Color getTextColor()
	{
		return textColor;
	}

	public void setTextColor(Color textColor)
	{
		this.textColor = textColor;
	}

	public Color getLineColorF()
	{
		return lineColorF;
	}

	public void setLineColorF(Color lineColorF)
	{
		this.lineColorF = lineColorF;
	}
}
