/*
 * Draws a button that starts hidden, showing a future-item image with a red count badge over its
 * top-left corner and a hover image while the mouse is inside. Counts above 99 show an ellipsis.
 * setFutureCount hides the button at zero and is ignored while the past-time flag is set.
 * setInPastTime sets that flag, and the button is visible only when the flag is false.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

public class FutureButton extends JButton{
	private int count;
	private BufferedImage backgroundImage;
	private BufferedImage hoverBackgroundImage;
	private boolean hover;
	private int space = 15;
	private boolean inPastTime;
	public FutureButton(){
		setVisible(false);
		backgroundImage =  (BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/future/futureButton.png");
		hoverBackgroundImage =  (BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/future/futureButton_hover.png");
		
		// Each axis gets space extra pixels because the image is drawn that far in from the
		// top-left, leaving room for the badge.
		setSize(backgroundImage.getWidth()+space,backgroundImage.getHeight()+space);
		setContentAreaFilled(false);
		
		addMouseListener(new MouseAdapter(){

			@Override
			public void mouseEntered(MouseEvent e) {
				hover = true;
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover = false;
			}
		});
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		Color clr = g2d.getColor();
		if(hover){
			g.drawImage(hoverBackgroundImage, space, space,this);
		}else{
			g.drawImage(backgroundImage, space, space,this);
		}
		String num = null;
		if(count>99){
			num ="···"; 
		}else{
			num = count+"";
		}
		g2d.setColor(Color.red);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.fillOval(0, 0, 2*space, 2*space);
		g2d.setColor(Color.WHITE);
		g2d.setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT"));
		int textHeight = g2d.getFontMetrics().getHeight();
		int textWidth = g2d.getFontMetrics().stringWidth(num);
		// The badge circle is 30 pixels across with its centre at (15,15). A 10-pixel-wide string
		// gets x = (30-10)/2 = 10, and its baseline sits at 15 plus the ascent minus half the line
		// height.
		int x = (2*space-textWidth)/2;
		int y = (space)+
				(g2d.getFontMetrics().getAscent()-textHeight/2);
		g2d.drawString(num, x, y);
		g2d.setColor(clr);
	}
	
	@Override
	protected void paintBorder(Graphics g) {
		
	}

	public boolean contains(int x, int y) {
		// Only the image rectangle counts as inside, so the badge corner outside it takes no mouse
		// input.
		Rectangle rect = new Rectangle(space,space,backgroundImage.getWidth(),backgroundImage.getHeight());
		return rect.contains(x, y);
	}

	public int getCount() {
		return count;
	}

	public void setFutureCount(int count) {
		if(!inPastTime){
			this.count = count;
			if(count==0){
				setVisible(false);
			}else{
				setVisible(true);
			}
			repaint();
		}
	}

	public void setInPastTime(boolean b) {
		inPastTime = b;
		setVisible(!b);
		repaint();
	}
	
}
