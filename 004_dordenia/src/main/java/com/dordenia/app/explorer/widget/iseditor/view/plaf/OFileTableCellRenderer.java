/*
 * Renders one file-table cell by painting it directly rather than through the label's own text.
 * getTableCellRendererComponent stores the cell value and selection state, picks a background
 * colour, and returns this same label. paintComponent later reads those fields to fill the
 * background, then draws either an icon plus a name for title values or a single text for time,
 * type and size values. Because one instance serves every cell, each paint depends on the fields
 * set by the call just before it.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.model.PerTitle;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.FileModifyTime;
import com.dordenia.framework.widget.basic.element.FileSize;
import com.dordenia.framework.widget.basic.element.FileTitle;
import com.dordenia.framework.widget.basic.element.FileType;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 文件表格单元格的渲染器
 */
public class OFileTableCellRenderer extends JLabel implements TableCellRenderer{

	/** 单元格值 */
	private Object value;
	/** 是否被选中 */
	private boolean isSelected;
	/** 背景颜色 */
	private Color bgColor;
	/** 间隔 */
	private int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
	
	/**
	 * 构造方法
	 */
	public OFileTableCellRenderer(){
		setBackground(Color.WHITE);
		setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
			final Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column){
		this.value = value;
		this.isSelected = isSelected;
		
		// Selected rows use the deep blue background, and the others alternate, so row 0 is white,
		// row 1 soft blue and row 2 white again.
		if(isSelected){
			bgColor = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");
		}
		else{
			bgColor = row % 2 == 0 ? Color.WHITE : UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE");
		}
		
		return this;
	}
	
	@Override
	public void paintComponent(Graphics g){
		int width = getWidth();
		int height = getHeight();
		Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
		Area area = new Area(rect);
		
		// The background is filled before the null check, so an empty cell still shows its row
		// colour.
		OriPainter.fillAreaWithSingleColor(g, area, bgColor);
		
		rect = null;
		area = null;
		
		//值判断
		if(null == value){
			return;
		}
		if((value instanceof FileTitle) || (value instanceof PerTitle)){
			Image icon;
			if(value instanceof FileTitle){
				icon = ((FileTitle)value).getIcon();
			}
			else{
				icon = ((PerTitle)value).getIcon();
			}
			
			int iconWidth = 0;
			int iconHeight = 0;
			
			if(null != icon){
				iconWidth = icon.getWidth(null);
				iconHeight = icon.getHeight(null);
			}
			
			String name = "";
			if(value instanceof FileTitle){
				name = ((FileTitle)value).getFileName();
			}
			else{
				name = ((PerTitle)value).getPerPath().getPathShowName();
			}
			// The icon sits at x = space and is centred vertically, so a 16-pixel icon in a
			// 24-pixel row starts at y = 4. With no icon, iconWidth stays 0 and the text starts at
			// space * 2.
			if (null != icon) {
				rect = new Rectangle(space,
						(height - iconHeight) / 2,
						iconWidth,
						iconHeight);
				area = new Area(rect);
				OriPainter.drawFitImage(g, (BufferedImage)icon, area);
				rect = null;
				area = null;
			}
			
			// With a 4-pixel space and a 16-pixel icon, the text area starts at x = 4 * 2 + 16 =
			// 24.
			rect = new Rectangle(space * 2 + iconWidth,
					0,
					width - space - iconWidth,
					height);
			area = new Area(rect);
			
			// White text on selected rows contrasts with the deep blue fill, and black text is
			// used on the white and soft blue rows.
			if(isSelected){
				OriPainter.drawString(g, getFont(), area, name, Color.WHITE);
			}
			else{
				OriPainter.drawString(g, getFont(), area, name, Color.BLACK);
			}
			
			rect = null;
			area = null;
		}
		else{
			//其他东西
			rect = new Rectangle(space * 2,
					0,
					width,
					height);
			area = new Area(rect);
			// A value of any other type leaves text empty, so only the background is visible.
			String text = "";
			if(value instanceof FileModifyTime){
				text = ((FileModifyTime)value).getModifyTime();
			}
			else if(value instanceof FileType){
				text = ((FileType)value).getFileType();
			}
			else if(value instanceof FileSize){
				text = ((FileSize)value).getSize();
			}
			if(isSelected){
				OriPainter.drawString(g, getFont(), area, text, Color.WHITE);
			}
			else{
				OriPainter.drawString(g, getFont(), area, text, Color.BLACK);
			}
			
			rect = null;
			area = null;
		}
	}
}
