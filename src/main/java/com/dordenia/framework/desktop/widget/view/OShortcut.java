/*
 * Swing component that draws a desktop shortcut as a translucent rounded tile. Inside it sits a
 * solid rounded square with an icon above a white caption, and a dark overlay appears while the
 * mouse is over it. The component listens to its own mouse events: entering and leaving toggle the
 * hover flag and repaint, and moving sets a hand cursor. A click with any button except the right
 * one notifies every registered listener. The icon and text must be set before the first paint.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * 桌面快捷方式UI项
 * 
 */
public class OShortcut extends JComponent implements MouseListener, MouseMotionListener{
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	/**
	 * Base spacing from UI settings. It sizes the inner square and shifts the icon and caption.
	 */
	private int space = 0;
	private BufferedImage icon;
	private String text;
	private Color outerBgColor;
	private Color innerBgColor;
	private List<ODesktopShortcutListener> shortcutListenerList = new ArrayList<>();
	private Object shortcutInfo;
	private boolean hovered;
	private Font font;
	
	public OShortcut(){
		space = adapterUtil.getGlobalBaseSize("SPACING");
		font = adapterUtil.getGlobalFont("SMALL_DESC_FONT");
		
		setBackground(Color.LIGHT_GRAY);
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	

	/**
	 * 添加快捷方式单击事件监听器
	 * 
	 * @param listener
	 */
	public void addShortcutListener(final ODesktopShortcutListener listener){
		shortcutListenerList.add(listener);
	}
	
	/**
	 * 触发快捷方式单击事件
	 * 
	 * @param e
	 */
	public void fireShortcutClicked(final ODesktopShortcutEvent e){
		// Listeners run on the calling thread in the order they were added, and one that throws
		// stops the rest.
		for(ODesktopShortcutListener l : shortcutListenerList){
			l.clickODesktopShortcut(e);
		}
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		int width = getWidth();
		int height  = getHeight();
		// An arc equal to the width rounds the corners as far as the width allows.
		int outerArc = width;
		
		RoundRectangle2D rect = new RoundRectangle2D.Double(0.0, 0.0, width, height, outerArc, outerArc);
		OriPainter.fillAreaWithSingleColor(g, new Area(rect), getBackground(), 80);
		
		// The inner square is 2.6 spacings narrower than the tile and uses the same offset on both
		// axes. For example, width 100 and space 10 give innerWidth 74 and offset 13.
		int innerWidth = (int)(width - 2.6 * space);
		int innerHeight = innerWidth;
		int innerArc = innerWidth;
		int offset = (width - innerWidth) / 2;
		rect = new RoundRectangle2D.Double(offset, offset, innerWidth, innerHeight, innerArc, innerArc);
		OriPainter.fillAreaWithSingleColor(g, rect, getBackground());
		
		if(hovered){
			OriPainter.fillAreaWithSingleColor(g, new Area(rect), Color.BLACK,80);
		}
		
		int iconX = (width - icon.getWidth())/2;
		// The icon's bottom edge sits space/2 below the vertical centre. For example, height 120,
		// icon height 40 and space 10 give iconY 60-40+5=25.
		int iconY = (height)/2 - icon.getHeight() + space / 2;
		g.drawImage(icon, iconX, iconY, null);
		
		g.setColor(Color.WHITE);
		g.setFont(font);
		int textX = (width - g.getFontMetrics().stringWidth(text))/2;
		// The caption is centred in the lower half, then raised by space plus 2 pixels. For
		// example, height 120, font height 16, ascent 12 and space 10 give 60+22+12-10-2=82.
		int textY = height/2 + (height/2 - g.getFontMetrics().getHeight())/2 + g.getFontMetrics().getAscent() - space - 2;
		OriPainter.drawString(g2d, text, textX, textY);
	}


	public BufferedImage getIcon() {
		return icon;
	}


	public void setIcon(BufferedImage icon) {
		this.icon = icon;
	}


	public String getText() {
		return text;
	}


	public void setText(String text) {
		this.text = text;
	}


	public Color getOuterBgColor() {
		return outerBgColor;
	}


	public void setOuterBgColor(Color outerBgColor) {
		this.outerBgColor = outerBgColor;
	}


	public Color getInnerBgColor() {
		return innerBgColor;
	}


	public void setInnerBgColor(Color innerBgColor) {
		this.innerBgColor = innerBgColor;
	}


	@Override
	public void mouseClicked(MouseEvent e) {
		if(SwingUtilities.isRightMouseButton(e)){
			return;
		}
		
		ODesktopShortcutEvent event = new ODesktopShortcutEvent(this);
		fireShortcutClicked(event);
	}


	@Override
	public void mousePressed(MouseEvent e) {
	}


	@Override
	public void mouseDragged(MouseEvent e) {
		
	}


	@Override
	public void mouseMoved(MouseEvent e) {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		repaint();
	}


	@Override
	public void mouseReleased(MouseEvent e) {
		
	}


	@Override
	public void mouseEntered(MouseEvent e) {
		hovered = true;
		repaint();
	}


	@Override
	public void mouseExited(MouseEvent e) {
		hovered = false;
		repaint();
	}


	public Object getShortcutInfo() {
		return shortcutInfo;
	}


	/**
	 * 设置快捷方式信息
	 *
	 */
	public void setShortcutInfo(Object shortcutInfo) {
		this.shortcutInfo = shortcutInfo;
	}

}
