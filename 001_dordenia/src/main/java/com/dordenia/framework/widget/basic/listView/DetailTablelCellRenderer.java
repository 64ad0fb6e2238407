/*
 * Paints one body cell of a detail table in two steps that share state through fields. First Swing
 * calls getTableCellRendererComponent, which casts the table to DetailTable and asks its
 * DetailTablelModel for this column's value out of the whole row object. It stores that value as
 * text and picks colours from selection, row parity and the hovered row. Then paintComponent reads
 * those fields to fill the background, draw an optional image and draw the text. Each paint
 * therefore reflects the most recent configure call.
 */
package com.dordenia.framework.widget.basic.listView;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 表格样式的 Label渲染器，用于渲染 表格列样式的 Label
 */
public class DetailTablelCellRenderer extends JLabel implements TableCellRenderer
{
	/**
	 * Shared singleton that supplies the named colours, fonts and sizes used below.
	 */
	public UIAdapterUtil adapter; // 全局的UI适配器
	
	private Insets insets; // 边框，定义了边框位置
	private Color background; // 背景色 （用于画背景）
	private Color foreground; // 前景色 （用于画文本）
	private Color borderColor; // 边框色
	private float backgroudAlph; // 背景透明度 0-1 （用于画背景）
	private float borderAlph; // 边框透明度 0-1
	private float textAlph = 1; // 文本透明度 0-1
	private Object content; // 显示内容, 可能是文本或图片或两者结合
	private Font textFont; // 文本字体
	
	private Color normalBackground; // 常规背景色
	private Color normalForeground; // 常规前景色
	private Color selectBackground; // 选中背景色
	private Color selectForeground; // 选中前景色
	private Color hoverBackground; // 悬停背景色
	private Color hoverForeground; // 悬停前景色
	private Color normalBorderColor; // 正常边界颜色
	private Color hoverBorderColor; // 鼠标悬停边界颜色
	private Color selectBorderColor; // 选中时边界颜色
	private float border;//边框背景透明度
	private float selectBorderAlph;//选中时边界透明度
	private float hoverBorderAlph;//鼠标悬停时边界透明度
	private float normalBorderAlph;//正常时边界透明度
	
	private float selectAlph;
	private float hoverAlph;
	private float normalAlph;
	
	private DetailTable detailTable;
	private DetailTablelModel model;
	
	
	/**
	 * 构造
	 */
	public DetailTablelCellRenderer()
	{
		super();
		setOpaque(false);
		initResouse();
	}
	
	//初始化
	private void initResouse(){
		// The adapter must be set before the font and colour lookups that follow, since they all
		// go through it.
		adapter = UIAdapterUtil.getInstance();
		
		insets = new Insets(0, 0, 0, 0);
		textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		
		selectBackground = adapter.getGlobalColor("WHITE");
		selectForeground = adapter.getGlobalColor("BLACK");
		hoverBackground = adapter.getGlobalColor("WHITE");
		hoverForeground = adapter.getGlobalColor("BLACK");
		normalBackground = adapter.getGlobalColor("WHITE");
		normalForeground = adapter.getGlobalColor("BLACK");
		backgroudAlph = 1;	 // 全不透明背景
			
	}
	
	
	@Override
	public Component getTableCellRendererComponent(JTable _table, Object _value,
			boolean _isSelected, boolean _hasFocus, int _row, int _column)
	{
		// Requires a DetailTable and a DetailTableData row value, or the casts throw
		// ClassCastException; the model's getValueAt hands back the whole row object, not a cell.
		detailTable = (DetailTable) _table;
		model = detailTable.getDataModel();
		//表格样式 不考虑no title group 
		Object colValue = model.getColumnContent(_column, (DetailTableData) _value);
		// A null column value becomes "", so paint still takes the text path and draws an empty
		// string instead of returning early.
		content = (colValue == null ? "" : colValue.toString());
		
		// Selection wins over everything: the hover check below sits only in the unselected
		// branch.
		if (_isSelected){
			background = adapter.getGlobalColor("DEEP_BLUE");
			foreground = selectForeground;
			
		}else{
			// Zebra striping: row 0 gets SOFT_BLUE, row 1 gets normalBackground, row 2 gets
			// SOFT_BLUE again, and so on.
			if (_row % 2 == 0){
				background = adapter.getGlobalColor("SOFT_BLUE"); 
			}else{
				background =  normalBackground;
			}
			// Runs after the stripe choice, so the hovered row turns green whatever its parity.
			if (detailTable.getHoverRowIndex() == _row)
			{
				background = Color.GREEN;
			}

			foreground =  normalForeground;
		}
		
		return this;
		
	}
	
	
	@Override
	public void paintComponent(Graphics _g)
	{
		Graphics2D g2d 		= (Graphics2D) _g;
		
		int x = 0;
		int y = 0;
								
		int width = getWidth();
		int height = getHeight();
		
		g2d.setFont(textFont);
		
		// 画背景
		if (background != null)
		{
			g2d.setColor(background);
			
			//获取未修改时的透明度
			Composite cst = g2d.getComposite();
			//设置统一的透明度
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroudAlph));
			
			//画背景
			g2d.fillRect(x, y, width, height);
			
			//恢复透明度
			g2d.setComposite(cst);
		}
		
		// Left padding, applied before the image or text positions are worked out.
		x += adapter.getGlobalBaseSize("SPACING");
		
		if (content == null){
			return ;
		}
		
		Image img = null;
		String text = null;
		// Local copy of the field, used for the text composite below.
		float textAlph = this.textAlph;
		// A Map content supplies an image under "IMAGE" and a label under "NAME"; either may be
		// absent. Other types besides String and Long leave text null, so nothing is drawn.
		if (content instanceof Map<?, ?>){
			Map<?, ?> map = (Map<?, ?>) content;
			img = (Image) map.get("IMAGE");
			text = (String) map.get("NAME");
		}else if (content != null)
		{
			if (content instanceof String){
				text = ((String)content);
			}else if (content instanceof Long){
				text = content + "";
			}
		}
		
		//绘制图像
		if (img != null){
			// Centres the image vertically, e.g. a cell height of 30 with a 16 px image gives y =
			// 7.
			y = (height - img.getHeight(this)) / 2;
			g2d.drawImage(img, x, y, this);
			
			//调整位置
			x += img.getWidth(this) + adapter.getGlobalBaseSize("SPACING");
			
		}
		
		//绘制文本
		if (text != null)
		{
			g2d.setColor(foreground);
											
			//获得字符串长度，计算位置
			FontMetrics fm = g2d.getFontMetrics();
			// Baseline for the text: with height 30, font height 16 and ascent 12 this is 30 - 7 -
			// 3 = 20.
			y = height - (height - fm.getHeight()) / 2 - fm.getAscent() / 4 ;
			
			//设置透明度，并画上字符串
			Composite cst = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, textAlph));
			g2d.drawString(text, x, y);
			g2d.setComposite(cst);
		}				
	}

	/**
	 * Overrides JComponent so the renderer reports the zero insets set in initResouse.
	 */
	public Insets getInsets()
	{
		return insets;
	}

	public void setInsets(Insets insets)
	{
		this.insets = insets;
	}
	
	/**
	 * Returns the colour chosen per cell, not the one stored by JComponent, because setBackground
	 * below only writes the field.
	 */
	public Color getBackground()
	{
		return background;
	}

	public void setBackground(Color background)
	{
		this.background = background;
	}

	public Color getForeground()
	{
		return foreground;
	}

	public void setForeground(Color foreground)
	{
		this.foreground = foreground;
	}

	public Color getBorderColor()
	{
		return borderColor;
	}

	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	}

	public float getBackgroudAlph()
	{
		return backgroudAlph;
	}

	public void setBackgroudAlph(float backgroudAlph)
	{
		this.backgroudAlph = backgroudAlph;
	}

	public float getBorderAlph()
	{
		return borderAlph;
	}

	public void setBorderAlph(float borderAlph)
	{
		this.borderAlph = borderAlph;
	}

	public float getTextAlph()
	{
		return textAlph;
	}

	public void setTextAlph(float textAlph)
	{
		this.textAlph = textAlph;
	}

	public Object getContent()
	{
		return content;
	}

	/**
	 * Replaced again on the next getTableCellRendererComponent call, which always stores a String.
	 */
	public void setContent(Object content)
	{
		this.content = content;
	}

	public Font getTextFont()
	{
		return textFont;
	}

	public void setTextFont(Font textFont)
	{
		this.textFont = textFont;
	}

	
}
