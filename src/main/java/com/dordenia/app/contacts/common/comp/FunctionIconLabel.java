/*
 * Paints a centered icon with a caption under it and an optional tip line at the top, and acts as
 * a button over the icon-and-caption area. Each paint records that area in functionRect, and the
 * mouse Handler reads it to switch between hand and default cursor and, on a click inside it,
 * sends an ActionEvent with the set command to every registered listener. All mouse handling is
 * ignored unless setFunctionable(true) has been called.
 */
package com.dordenia.app.contacts.common.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.apache.commons.lang.StringUtils;

public class FunctionIconLabel extends JComponent {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private String text;
	private String tip;
	private BufferedImage iconImage;
	private Font font;
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	/**
	 * The click area from the last paint; it stays empty until both icon and text have been
	 * painted, so earlier clicks hit nothing.
	 */
	private Rectangle functionRect;
	private int iconTextGap;
	private List<ActionListener> listeners;
	private Handler handler;
	private boolean functionable;
	private String command;
	/**
	 * The number of pixels by which the icon, and the caption that follows it, is raised above
	 * vertical center.
	 */
	private int offsetY;
	

	public FunctionIconLabel() {
		super();
		font = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
		iconTextGap = 2 * space;
		offsetY=0;
		functionRect = new Rectangle();
		listeners = new ArrayList<ActionListener>();
		handler = new Handler();
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}

	@Override
	protected void paintComponent(Graphics g) {

		// Without both an icon and non-empty text nothing is drawn, and functionRect keeps its
		// previous bounds.
		if (iconImage == null || StringUtils.isEmpty(text)) {
			return;
		}

		int width = getWidth();
		int height = getHeight();
		g.setFont(font);
		g.setColor(Color.BLACK);
		
		if(!StringUtils.isEmpty(tip)){
			// The tip is centered horizontally, with its top one spacing below the top edge.
			int tipX = (width - g.getFontMetrics().stringWidth(tip)) / 2;
			int tipY = space + g.getFontMetrics().getAscent();
			OriPainter.drawString((Graphics2D) g, tip, tipX, tipY);
		}

		int imgWidth = iconImage.getWidth();
		int imgHeight = iconImage.getHeight();
		int imgX = (width - imgWidth) / 2;
		// For a 200 px tall label and a 48 px icon, imgY = 76 - offsetY.
		int imgY = (height - imgHeight) / 2-offsetY;
		OriPainter.drawImage(g, iconImage, imgX, imgY);

		int textWidth = g.getFontMetrics().stringWidth(text);
		int textX = (width - textWidth) / 2;
		// The caption's top starts iconTextGap (two spacings) below the icon, and the ascent is
		// added to reach its baseline.
		int textY = imgY + imgHeight + iconTextGap + g.getFontMetrics().getAscent();
		OriPainter.drawString((Graphics2D) g, text, textX, textY);

		// Both parts are centered, so the leftmost x and the wider width span them both: a width
		// of 200 with a 48 px icon and 80 px of text gives x = 60 and width 80.
		functionRect.x = Math.min(imgX, textX);
		functionRect.y = imgY;
		functionRect.width = Math.max(imgWidth, textWidth);
		functionRect.height = imgHeight + iconTextGap
				+ g.getFontMetrics().getHeight();
	}
	
	public void addActionListener(ActionListener actionListener){
		// Duplicates are skipped, so each listener gets an event once.
		if(!listeners.contains(actionListener)){
			listeners.add(actionListener);
		}
	}
	
	public void removeActionListener(ActionListener actionListener){
		listeners.remove(actionListener);
	}
	
	protected void fireActionEvent(ActionEvent e){
		for(ActionListener l:listeners){
			l.actionPerformed(e);
		}
	}
	
	

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		revalidate();
		repaint();
	}
	
	public BufferedImage getIconImage() {
		return iconImage;
	}

	public void setIconImage(BufferedImage iconImage) {
		this.iconImage = iconImage;
		revalidate();
		repaint();
	}
	
	class Handler extends MouseAdapter{

		@Override
		public void mouseClicked(MouseEvent e) {
			if (!functionable) {
				return;
			}
			
			if(functionRect.contains(e.getPoint())){
				// The event takes the mouse event's id, and its command is null if setCommand was
				// never called.
				ActionEvent event = new ActionEvent(FunctionIconLabel.this, e.getID(), command);
				fireActionEvent(event);
			}
			
		}

		@Override
		public void mouseExited(MouseEvent e) {
			if (!functionable) {
				return;
			}
			FunctionIconLabel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			FunctionIconLabel.this.repaint();
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			if (!functionable) {
				return;
			}

			boolean showHandCusor = functionRect.contains(e.getPoint());
			FunctionIconLabel.this.setCursor(showHandCusor?Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
					:Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			FunctionIconLabel.this.repaint();
		}
		
	}

	public boolean isFunctionable() {
		return functionable;
	}

	public void setFunctionable(boolean functionable) {
		this.functionable = functionable;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}


}
