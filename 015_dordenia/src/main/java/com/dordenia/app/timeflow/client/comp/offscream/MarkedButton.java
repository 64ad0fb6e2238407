/*
 * Draws a button that starts hidden, showing a marked-item image with a red count badge centred on
 * the image's right edge and a hover image while the mouse is inside. setMarkedCount stores the
 * count, shows the button only when the count is non-zero and repaints. setCount changes the count
 * only when it differs and leaves visibility alone. Mouse hits count only inside the ellipse
 * inscribed in the image.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

public class MarkedButton extends JButton{
	private int count;
	private BufferedImage backgroundImage;
	private BufferedImage hoverBackgroundImage;
	private boolean hover;
	private int space = 15;
	public MarkedButton(){
		setVisible(false);
		backgroundImage =  (BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/mark/markButton.png");
		hoverBackgroundImage =  (BufferedImage)UIAdapterUtil.getInstance().getLocalImage("/timeflow/content/mark/markButton_hover.png");
		
		// The extra width lets the badge overhang the image's right edge by 15 pixels. The extra
		// height matches the image being drawn 15 pixels down.
		setSize(backgroundImage.getWidth()+space,backgroundImage.getHeight()+space);
		setContentAreaFilled(false);
		addMouseMotionListener(new MouseAdapter(){
			@Override
			public void mouseMoved(MouseEvent e) {
				// The hand cursor is set on every mouse move, not only when the mouse enters.
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			
		});
		addMouseListener(new MouseAdapter(){

			@Override
			public void mouseEntered(MouseEvent e) {
				hover = true;
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hover = false;
			}
		});
	}
	
	public void setMarkedCount(int count) {
		this.count = count;
		if(count==0){
			setVisible(false);
		}else{
			setVisible(true);
		}
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		Color clr = g2d.getColor();
		if(hover){
			g.drawImage(hoverBackgroundImage, 0, space,this);
		}else{
			g.drawImage(backgroundImage, 0, space,this);
		}
		String num = null;
		if(count>99){
			num ="···"; 
		}else{
			num = count+"";
		}
		g2d.setColor(Color.red);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.fillOval(backgroundImage.getWidth()-space, space, 2*space, 2*space);
		g2d.setColor(Color.WHITE);
		g2d.setFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT"));
		int textHeight = g2d.getFontMetrics().getHeight();
		int textWidth = g2d.getFontMetrics().stringWidth(num);
		// The badge spans x from image width minus 15 to image width plus 15, and y from 15 to 45.
		// With a 40-pixel image and a 10-pixel string, x = 25 + (30-10)/2 = 35, and the baseline
		// is centred near y = 30.
		int x = backgroundImage.getWidth()-space +
				(2*space-textWidth)/2;
		int y = (g2d.getFontMetrics().getAscent()-textHeight/2)+2*space;
		g2d.drawString(num, x, y);
		g2d.setColor(clr);
	}
	
	@Override
	protected void paintBorder(Graphics g) {
		
	}

	public boolean contains(int x, int y) {
		Shape shape = null;
		if (shape == null) {
			// The ellipse starts at (0,15) and has exactly the image's size, because both width
			// and height exceed the image by space.
			shape = new Ellipse2D.Float(0,space, getWidth()-space,getHeight()-space);
		}
		return shape.contains(x, y);
	}

	public int getCount() {
		return count;
	}

	/**
	 * Unlike setMarkedCount, this method never shows or hides the button.
	 */
	public void setCount(int count) {
		if(count!=this.count){
			this.count = count;
			
			revalidate();
			repaint();
		}
	}
	
}
