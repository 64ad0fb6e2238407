/*
 * A small tip that shows a date as MM/dd(E) text on a shaded strip, with a triangle image at its
 * right end. loadRes loads the sizes, format and image from UIAdapterUtil, and it must run before
 * the date is formatted and the size is computed. setListCurrentDate reformats the text and
 * repaints.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

public class ChannelListDateTip extends JPanel{
	private UIAdapterUtil adapterUtil;
	private int space;
	private int compHeight;
	/**
	 * The E field gives the day name in the default locale.
	 */
	private SimpleDateFormat dateFormat;
	private Date listCurrentDate; 
	private String listCurrentDateStr;
	private Image triangleImage;
	
	
	/**
	 * listCurrentDate must be non-null, because it is formatted right away.
	 */
	public ChannelListDateTip(Date listCurrentDate){
		setLayout(null);
		setOpaque(false);
		loadRes();
		
		this.listCurrentDate=listCurrentDate;
		listCurrentDateStr=dateFormat.format(listCurrentDate);
		initDefaultSize();
	}

	private void initDefaultSize() {
		// The width is a local margin size plus seven spacing units, and the height is the global
		// COMP_HEIGHT.
		Dimension compSize=new Dimension(adapterUtil.getLocalBaseSize("CHANNEL_CONTACT_INFO_BTN_RIGHT_MARGIN")+space*7,compHeight);
		setSize(compSize);
		setPreferredSize(compSize);
	}
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		Object hint = g2d
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		
		// The strip rectangle leaves room at the right for the triangle's width plus half a
		// spacing unit.
		Rectangle rect=new Rectangle(0, 0, getWidth()-triangleImage.getWidth(this)-space/2, getHeight());
		
		OriPainter.fillAreaWithSingleColor(g2d,rect, adapterUtil.getGlobalColor("BLACK_PER5"));
		
		
		Color strCol=adapterUtil.getGlobalColor("WHITE");
		g2d.setColor(strCol);
		g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		FontMetrics fmt=g2d.getFontMetrics();
		
		// This centers the text vertically and uses 85% of the font height as the baseline. For
		// example, a 30-pixel strip and a 16-pixel font give 7 + 13.6 = 20.6, which truncates to
		// 20.
		Double  offsety=rect.y+(rect.height-fmt.getHeight())/2+fmt.getHeight()*0.85;
		int offsetx=rect.x+((rect.width-fmt.stringWidth(listCurrentDateStr))/2);
		OriPainter.drawString(g2d,listCurrentDateStr, offsetx, offsety.intValue());
		
		offsety=rect.y+((rect.height-triangleImage.getHeight(this))/2.0);
		// This puts the triangle's left edge exactly at the right edge of the strip.
		offsetx=rect.x+getWidth()-triangleImage.getWidth(this)-space/2;
		g2d.drawImage(triangleImage,offsetx,offsety.intValue(),this);
		
		// The shared Graphics is changed directly, not copied, so the caller's antialias hint is
		// restored here.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,hint); 
		
	}
	private void loadRes() {
		adapterUtil = UIAdapterUtil.getInstance();
		  space = adapterUtil.getGlobalBaseSize("SPACING");
		  compHeight=adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		  dateFormat=new SimpleDateFormat("MM/dd(E)");
		  triangleImage = adapterUtil.getLocalImage("channel/content/list/datetips.png");
	}
	public Date getListCurrentDate() {
		return listCurrentDate;
	}
	public void setListCurrentDate(Date listCurrentDate) {
		this.listCurrentDate = listCurrentDate;
		listCurrentDateStr=dateFormat.format(listCurrentDate);
		repaint();
	}

}
