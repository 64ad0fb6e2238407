/*
 * Renders a table column of archive entry paths as a name beside an icon.
 * getTableCellRendererComponent splits the path on "/", sets a folder icon for null, "/" or paths
 * ending in "/", and otherwise a file icon chosen by the last component's extension; it also sets
 * a striped or selection background. paintComponent then draws that state itself: background fill,
 * icon, then text shifted right by the icon width.
 */
package com.dordenia.tool.zip.renderer;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 文件名称列:渲染器
 *
 */
public class NameColRenderer extends JLabel implements TableCellRenderer{
	
	/**
	 * Overwritten on every cell render, so the constructor's value only lasts until the first cell
	 * is drawn.
	 */
	private Color bgColor;
	private Color selectedColor;
	/**
	 * Left margin from the global SPACING size; paintComponent puts the icon at space+5 and the
	 * text at space+10 plus the icon width.
	 */
	private int space;
	private UIAdapterUtil uIAdapterUtil=UIAdapterUtil.getInstance();
   /**
    * <p>Description:构造函数 </p>
    */
	public NameColRenderer() {
		selectedColor=uIAdapterUtil.getGlobalColor("SOFT_BLUE1");
		bgColor=uIAdapterUtil.getGlobalColor("WHITE");
		setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		space=uIAdapterUtil.getGlobalBaseSize("SPACING");
	}
	/**
	 * 根据后缀名 获取图片
	 * @param type "file" 按后缀名取图标, 其他取文件夹图标
	 * @param ext 后缀名
	 * @return 图标, 无图片时为 null
	 */
	 private Icon getIconByExt(String type,String ext){
		 Icon icon=null;
		 BufferedImage  image=null;
		 if(type.equals("file")){
				 image=FileIconUtil.getSmallIconByExt(ext);
		 }else{
				 // Non-file types query FileIconUtil with a null extension, so the ext argument is
				 // ignored on this branch.
				 image=FileIconUtil.getSmallIconByExt(null);
		 }
		if(image!=null){
			icon=new ImageIcon(image);
		}
		return icon;
	 }
	 
	 @Override
	 public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
		 // Even rows get WHITE and odd rows SOFT_BLUE, e.g. row 3 gives 3%2=1, so SOFT_BLUE;
		 // selection then overrides it below.
		 bgColor=row%2==0? uIAdapterUtil.getGlobalColor("WHITE"):uIAdapterUtil.getGlobalColor("SOFT_BLUE");
		 setOpaque(true);
		 setBackground(bgColor);
		 if(isSelected){
			 setBackground(selectedColor); 
		 }
		 String filename = (String)value;
		 String[] tmp = null;
		 // A null value or the root "/" shows a single space beside the folder icon.
		 if (filename == null || filename.equals("/")) {
			 setText(" ");
			 setIcon(getIconByExt("folder",""));
	        } else if(filename != null) { //get the name component
	            tmp = filename.split("/");
	            if(filename.endsWith("/")) {
	            	setIcon(getIconByExt("folder",""));
	            	// split drops trailing empty strings, so "a/b/" gives ["a","b"] and the last
	            	// element is the folder's own name.
	            	setText(tmp[tmp.length - 1]);
	            } else { //fileICON
	                 // The extension is taken from the last name component only:
	                 // "a/b.txt" gives "txt", "dir/readme" gives "".
	                 String name = tmp[tmp.length - 1];
	                 int dot = name.lastIndexOf(".");
	                 String ext = dot >= 0 ? name.substring(dot + 1) : "";
	                 setIcon(getIconByExt("file",ext));
	                 setText(tmp[tmp.length - 1]);
	            }
	     } 
		// One label serves every cell, so each call must reset text, icon and background.
		return this;
	}
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		Color color = g2d.getColor();
		g2d.setColor(getBackground());
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.setColor(color);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontMetrics fm=getFontMetrics(getFont());
		Icon icon = getIcon();
		int iconWidth = 0;
		if(icon != null){
			// Icons set in this class come only from getIconByExt, which builds ImageIcon, so the
			// cast matches them; the icon is centred vertically.
			g2d.drawImage(((ImageIcon)icon).getImage(),space+5,(getHeight()-icon.getIconHeight())/2,this);
			iconWidth = icon.getIconWidth();
		}
		// The baseline is the top of the centred text box plus the ascent, e.g. height 24, font
		// height 16, ascent 12 gives y=4+12=16.
		g2d.drawString(getText(),space+10+iconWidth,(getHeight()-fm.getHeight())/2+fm.getAscent());
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}
}
