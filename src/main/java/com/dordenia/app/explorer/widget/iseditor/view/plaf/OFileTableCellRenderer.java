/*
 * Paints one cell of a file table. getTableCellRendererComponent only stores the value and its
 * selection state and picks the background color. paintComponent fills the whole cell with that
 * color and then draws by the value's type. FileTitle and PerTitle values show an icon followed by
 * a name. FileModifyTime, FileType and FileSize values show their text. Values of any other type
 * show only the background.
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

public class OFileTableCellRenderer extends JLabel implements TableCellRenderer{
	private Object value;
	private boolean isSelected;
	
	private Color bgColor;
	private int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
	
	public OFileTableCellRenderer(){
		this.setBackground(Color.WHITE);
		this.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		this.value = value;
		this.isSelected = isSelected;
		if(isSelected){
			bgColor  = UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE");
		}else{
			// Unselected rows alternate colors: row 0 is white and row 1 is SOFT_BLUE.
			bgColor  = row%2 == 0 ? Color.WHITE:UIAdapterUtil.getInstance().getGlobalColor("SOFT_BLUE");
		}
		return this;
	}
	
	@Override
	public void paintComponent(Graphics g){
		int width = this.getWidth();
		int height = this.getHeight();
		
		Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
		Area area = new Area(rect);
		OriPainter.fillAreaWithSingleColor(g, area, bgColor);
		rect = null;area = null;
		
		// A null value leaves only the background fill.
		if(value == null){
			return;
		}
		
		if(value instanceof FileTitle || value instanceof PerTitle){//标题部分需要显示图标和文本
			Image icon;
			if(value instanceof FileTitle){
				icon = ((FileTitle)value).getIcon();
			}else{
				icon = ((PerTitle)value).getIcon();
			}
			// Without an icon both sizes stay 0, so the name starts at two spacings from the left
			// edge.
			int iconWidth = 0, iconHeight = 0;
			if(icon != null){
				iconWidth = icon.getWidth(null);
				iconHeight = icon.getHeight(null);
			}
			String name = "";
			if(value instanceof FileTitle){
				name = ((FileTitle)value).getFileName();
			}else{
				name = ((PerTitle)value).getPerPath().getPathShowName();
			}
			
			if(icon != null){
				// Vertically centers the icon. For example, a 24-pixel row with a 16-pixel icon
				// puts it at y = 4.
				rect = new Rectangle(space, (height-iconHeight)/2, iconWidth, iconHeight);
				area = new Area(rect);
				
				OriPainter.drawFitImage(g, (BufferedImage)icon, area);
				rect = null;area = null;
			}
			// The name starts two spacings plus the icon width from the left. For example, with a
			// spacing of 5 and a 16-pixel icon, it starts at x = 26.
			rect = new Rectangle(space*2+ iconWidth, 0, width-space-iconWidth, height);//留出间隔
			area = new Area(rect);
			
			if(isSelected){
				OriPainter.drawString(g, this.getFont(), area, name, Color.WHITE);
			}else{
				OriPainter.drawString(g, this.getFont(), area, name, Color.BLACK);
			}
			rect = null;area = null;
		}else{//其他部分显示文本
			rect = new Rectangle(space*2, 0, width, height); //距离左边留出space*2个像素的空白
			area = new Area(rect);
			// Stays empty for types not listed below, so only the background shows.
			String text = "";
			if(value instanceof FileModifyTime){
				text = ((FileModifyTime)value).getModifyTime();
			}else if(value instanceof FileType){
				text = ((FileType)value).getFileType();
			}else if(value instanceof FileSize){
				text = ((FileSize)value).getSize();
			}
			if(isSelected){
				OriPainter.drawString(g, this.getFont(), area, text, Color.WHITE);
			}else{
				OriPainter.drawString(g, this.getFont(), area, text, Color.BLACK);
			}
			rect = null;area = null;
		}
	}

	
}
